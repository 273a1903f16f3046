/*
 * Info row with a title, a content text and an arrow image. Initial texts can come from the
 * infoTitle and infoContent XML attributes. The constructor reads those attributes, then inflates
 * the row layout and fills in whichever values are present. The setters replace the texts later.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import kr.ac.welvonix.attend.R;

public class AttendInfoArrow extends LinearLayout {
	
	private TextView titleView;
	private TextView contentView;
	private ImageView rightButton;
	
	public AttendInfoArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The TypedArray must be recycled, hence the finally block even if reading fails.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AttendInfoArrow, 0, 0);
		
		String title = null;
		String content = null;
		
		try {
			title = a.getString(R.styleable.AttendInfoArrow_infoTitle);
			content = a.getString(R.styleable.AttendInfoArrow_infoContent);
        } finally {
            a.recycle();
        }
		
		initView(context, title, content);
	}
	
	private void initView(Context context, String title, String content) {
		LayoutInflater.from(context).inflate(R.layout.attend_info_row_arrow, this);
		
		titleView = findViewById(R.id.ATTEND_INFO_ROW_ARROW_TITLE);
		contentView = findViewById(R.id.ATTEND_INFO_ROW_ARROW_CONTENT);
		rightButton = findViewById(R.id.ATTEND_INFO_ROW_ARROW);
		
		// A missing attribute leaves the layout's default text in place.
		if(title != null) titleView.setText(title);
		if(content != null) contentView.setText(content);

	}
	
	/**
	 * Returns the arrow image so callers can change it or attach their own handlers.
	 */
	public ImageView getRightButtonView() {
		return rightButton;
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
}
