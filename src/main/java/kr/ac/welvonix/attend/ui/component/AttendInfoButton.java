/*
 * Info row with a title, a content text and an image button. Initial texts can come from the
 * infoTitle and infoContent XML attributes. The constructor reads those attributes, recycles the
 * TypedArray, inflates the layout and sets any texts given. The button gets this view as its click
 * listener, and setters replace the texts later.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;


import kr.ac.welvonix.attend.R;

public class AttendInfoButton extends LinearLayout implements View.OnClickListener {
	
	private TextView titleView;
	private TextView contentView;
	private ImageButton rightButton;
	
	public interface AttendInfoButtonListener {
		
	}
	
	public AttendInfoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Uses the AttendInfoButton styleable; the attribute names match AttendInfoArrow's.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AttendInfoButton, 0, 0);

		String title = null;
		String content = null;

		try {
			title = a.getString(R.styleable.AttendInfoButton_infoTitle);
			content = a.getString(R.styleable.AttendInfoButton_infoContent);
        } finally {
            // Recycled in finally so the TypedArray is released even when reading throws.
            a.recycle();
        }
		
		initView(context, title, content);
	}
	
	private void initView(Context context, String title, String content) {
		LayoutInflater.from(context).inflate(R.layout.attend_info_row_btn, this);

		titleView = findViewById(R.id.ATTEND_INFO_ROW_BTN_TITLE);
		contentView = findViewById(R.id.ATTEND_INFO_ROW_BTN_CONTENT);
		rightButton = findViewById(R.id.ATTEND_INFO_ROW_BTN);

		// A view has one click listener, so setting another on getRightButtonView's button
		// replaces this one.
		rightButton.setOnClickListener(this);

		// A missing attribute keeps the layout's default text.
		if(title != null) titleView.setText(title);
		if(content != null) contentView.setText(content);

	}
	
	/**
	 * Returns the button so callers can style it or attach a listener.
	 */
	public ImageButton getRightButtonView() {
		return rightButton;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	public void setContent(int resId) {
		contentView.setText(resId);
	}
	
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * A Spanned keeps its styling spans when shown.
	 */
	public void setContent(Spanned content) {
		contentView.setText(content);
	}
	
	public void setEventListener(AttendInfoButtonListener listener) {
	}
}
