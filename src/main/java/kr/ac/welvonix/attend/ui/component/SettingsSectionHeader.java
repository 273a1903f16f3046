/*
 * Inflates a section header layout into this LinearLayout and sets its title from the headerTitle
 * XML attribute when one is given.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

public class SettingsSectionHeader extends LinearLayout {

	/**
	 * Public and assigned during construction, so outside code can change the header text directly
	 * once the view is built.
	 */
	public TextView titleView;

	public SettingsSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		String headerTitle = null;

		// Only the header title is read. A missing title leaves the layout's text in place.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.SettingsSectionHeader, 0, 0);
		try {
			headerTitle = a.getString(R.styleable.SettingsSectionHeader_headerTitle);
		} finally {
			a.recycle();
		}

		initView(context, headerTitle);
	}

	private void initView(Context context, String headerTitle) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_header, this);
		// Caches the title view in the field and keeps a local alias for the null-guarded text
		// update below.
		TextView tv = titleView = findViewById(R.id.SETTINGS_SECTION_HEADER_TITLE);

		if(headerTitle != null)
			tv.setText(headerTitle);
	}

}
