/*
 * Builds a settings row with a title, a check view and a divider, taking the title and divider
 * color from XML attributes. Clicks on the check view pass through one internal listener, which
 * forwards them to the caller's OnRowClickListener along with the row itself and the check view's
 * checked state. The checked state is set from outside through setChecked, and the row keeps no
 * copy of it.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.model.CheckStateView;

public class SettingsSectionRow extends LinearLayout {
	
	public interface OnRowClickListener {
		public void onRowClicked(View v, boolean isChecked);
	}
	
	private TextView titleView;
	private CheckStateView checkView;
	private OnRowClickListener eventListener;
	
	/**
	 * Reports this row, not the check view, as the clicked view, and reads the checked state at
	 * the moment of the click; with no listener set, the click is ignored.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(eventListener != null)
				eventListener.onRowClicked(SettingsSectionRow.this, checkView.isChecked());
		}
	};
	
	public SettingsSectionRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		String title = null;
		// Zero means no color was given, so a transparent color in XML also keeps the layout's
		// divider color.
		int dividerColor = 0;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.SettingsSectionRow, 0, 0);
		try {
			title = a.getString(R.styleable.SettingsSectionRow_rowTitle);
			dividerColor = a.getColor(R.styleable.SettingsSectionRow_rowDividerColor, 0);
		} finally {
			a.recycle();
		}

		initView(context, title, dividerColor);
	}

	private void initView(Context context, String title, int dividerColor) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_row, this);
		titleView = findViewById(R.id.SETTINGS_SECTION_ROW_TITLE);
		checkView = findViewById(R.id.SETTINGS_SECTION_ROW_CHECK);
		View divider = findViewById(R.id.SETTINGS_SECTION_ROW_DIVIDER);
		// Only the check view is wired, so taps elsewhere on the row reach no listener.
		checkView.setOnClickListener(clickListener);
		
		if(title != null)
			titleView.setText(title);
		if(dividerColor != 0)
			divider.setBackgroundColor(dividerColor);
	}

	public void setChecked(boolean checked) {
		checkView.setChecked(checked);
	}
	public void setEventListener(OnRowClickListener listener) {
		this.eventListener = listener;
	}
	public void setTitle(String str) {
		if(titleView != null) {
			titleView.setText(str);
		}
	}

}
