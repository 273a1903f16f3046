/*
 * Builds a settings row from a layout resource, taking its title and divider color from XML
 * attributes read in the constructor. The attributes are read and recycled first, and only then is
 * the layout inflated, so initView works with plain values. After construction, callers change the
 * title, the option text and whether the arrow shows; each setter writes straight to a child view
 * cached during inflation.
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

public class SettingsSectionArrowRow extends LinearLayout {
	
	private TextView titleView, optionView;
	private View arrowView;
	
	public SettingsSectionArrowRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String title = null;
		// Zero doubles as "no color given", so an explicit fully transparent color in XML also
		// leaves the layout's own divider color in place.
		int dividerColor = 0;
		
		// The array is recycled even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.SettingsSectionArrowRow, 0, 0);
		try {
			title = a.getString(R.styleable.SettingsSectionArrowRow_rowTitle);
			dividerColor = a.getColor(R.styleable.SettingsSectionArrowRow_rowDividerColor, 0);
		} finally {
			a.recycle();
		}
		
		initView(context, title, dividerColor);
	}
	
	private void initView(Context context, String title, int dividerColor) {
		LayoutInflater.from(context).inflate(R.layout.settings_section_arrow_row, this);
		titleView = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_TITLE);
		optionView = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_OPTION);
		arrowView = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_ARROW);
		View divider = findViewById(R.id.SETTINGS_SECTION_ARROW_ROW_DIVIDER);
		
		if(title != null)
			titleView.setText(title);
		if(dividerColor != 0)
			divider.setBackgroundColor(dividerColor);
	}
	
	public void setArrowVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden arrow also gives up its space in the row.
		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setOption(String str) {
		optionView.setText(str);
	}
	public void setTitle(String str) {
		titleView.setText(str);
	}
	public void setOption(int textId) {
		optionView.setText(textId);
	}

}
