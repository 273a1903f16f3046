/*
 * Turns a list of labels into a group of radio buttons styled as tabs and reports the chosen tab
 * by index. Labels come from a comma-separated XML attribute or from setLabels, and buildButtons
 * discards any earlier buttons before adding new ones. Each button's id is a fixed base plus its
 * index, so the checked-change listener, getCheckedButtonIndex and setChecked convert between id
 * and index by subtracting or adding that base. The listener also remembers the previously checked
 * id, so it can unbold that button when boldSelected is on.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import kr.ac.welvonix.attend.R;

public class TabButtonGroup extends RadioGroup {

	public interface OnSelectionChangeListener {
		public void onTabSelected(TabButtonGroup g, int selectedIndex);
	}

	private boolean boldSelected = false;
	private boolean widthByText = false;
	/**
	 * Resource ids read from XML, 0 when absent; they are kept so setLabels rebuilds the tabs with
	 * the same styling.
	 */
	private int firstBackgroundId, middleBackgroundId, lastBackgroundId, textColorId;
	private int selectedId;
	private OnSelectionChangeListener eventListener;

	public TabButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		String labelString = null;

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.TabButtonGroup, 0, 0);

		try {
			labelString = a.getString(R.styleable.TabButtonGroup_tabLabels);
			widthByText = a.getBoolean(R.styleable.TabButtonGroup_widthByText, false);
			firstBackgroundId = a.getResourceId(R.styleable.TabButtonGroup_firstBackground, 0);
			middleBackgroundId = a.getResourceId(R.styleable.TabButtonGroup_middleBackground, 0);
			lastBackgroundId = a.getResourceId(R.styleable.TabButtonGroup_lastBackground, 0);
			textColorId = a.getResourceId(R.styleable.TabButtonGroup_tabTextColor, 0);
			boldSelected = a.getBoolean(R.styleable.TabButtonGroup_boldSelected, false);
		} finally {
			a.recycle();
		}

		if(labelString != null)
			buildButtons(context, labelString.split(","),
					widthByText, firstBackgroundId, middleBackgroundId, lastBackgroundId, textColorId);

		attachCheckListener(context);
	}

	private void attachCheckListener(final Context context) {
		// Calls the RadioGroup implementation directly, so checks reach checkedChangeListener,
		// which drives bolding and the selection callback.
		super.setOnCheckedChangeListener(checkedChangeListener);
	}
	public void setLabels(Context context, String[] labels) {
		buildButtons(context, labels,
				widthByText, firstBackgroundId, middleBackgroundId, lastBackgroundId, textColorId);
	}

	public void buildButtons(Context context, String[] labels, boolean widthByText, 
			int firstBackgroundId, int middleBackgroundId, int lastBackgroundId, int textColorId) {

		removeAllViewsInLayout();
		// Reset so the unbold step never looks up a button from the previous set.
		selectedId = 0;

		int longestLabelLength = 0;
		// Lengths are counted in bytes of the default charset, which is UTF-8 on Android, so a
		// Hangul syllable counts 3 and an ASCII letter counts 1.
		for(String label : labels)
			if(longestLabelLength < label.getBytes().length)
				longestLabelLength = label.getBytes().length;

		for(int i=0; i<labels.length; i++) {
			String label = labels[i];
			RadioButton btn = new RadioButton(context);
			// button ids start at a fixed offset so the index can be derived from the id
			btn.setId(2131231213 + i);
			btn.setText(label);
			btn.setGravity(Gravity.CENTER);
			if(textColorId != 0)
				btn.setTextColor(context.getResources().getColorStateList(textColorId));

			// A single label gets the first background, two labels get first and last, and the
			// middle background is used only from three labels up.
			int backgroundId = i == 0 ? firstBackgroundId
					: i == labels.length - 1 ? lastBackgroundId 
							: middleBackgroundId;

			btn.setBackgroundResource(backgroundId);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimensionPixelSize(R.dimen.tab_button_text_size));
			btn.setMaxLines(2);
			btn.setEllipsize(TextUtils.TruncateAt.END);
			// no radio button look
			btn.setButtonDrawable(new StateListDrawable());

			// calculate layout_width by text width ratio
			int widthWeight = widthByText ? longestLabelLength + label.getBytes().length : 1;
			// Example with labels "A" and "BBB": the longest is 3, so the weights are 4 and 6;
			// with widthByText off, every weight is 1. A width of 0 lets the weight set each
			// button's share.
			RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT, widthWeight);
			btn.setLayoutParams(p);

			btn.setOnClickListener(itemClickListener);

			addView(btn);
		}
	}

	public View.OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	public OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// selectedId holds the previously checked id, not an index. A value of 0 means
			// nothing was checked yet.
			if(boldSelected && selectedId != 0)
				((RadioButton) group.getChildAt(selectedId - 2131231213))
					.setTypeface(Typeface.DEFAULT);

			selectedId = checkedId;
			// Example: checking the third button gives checkedId equal to the base plus 2, so the
			// index is 2.
			int index = checkedId - 2131231213;

			if(boldSelected) {
				((RadioButton) group.getChildAt(index)).setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			if(eventListener != null)
				eventListener.onTabSelected(TabButtonGroup.this, index);
		}
	};

	public int getCheckedButtonIndex() {
		// With nothing checked, RadioGroup reports -1, so this returns -1 minus the base, which is
		// -2131231214.
		return getCheckedRadioButtonId() - 2131231213;
	}

	public void setChecked(int index) {
		// An index with no matching button finds null and does nothing; a match fires
		// checkedChangeListener through the RadioGroup.
		RadioButton chkBtn = findViewById(index + 2131231213);
		if(chkBtn != null) {
			chkBtn.setChecked(true);
		}
	}
	public void setEventListener(OnSelectionChangeListener eventListener) {
		this.eventListener = eventListener;
	}
}
