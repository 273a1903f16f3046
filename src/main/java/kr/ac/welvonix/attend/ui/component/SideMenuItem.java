/*
 * Side menu entry that inflates its own layout and applies the icon and title given as XML
 * attributes, when present. After construction, the setters can replace the icon and title; they
 * act on the child views cached in initView.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;
import app.attend.util.CommonUtils;

/**
 * Side menu entry with an icon and a title from XML attributes.
 */
public class SideMenuItem extends LinearLayout {
	
	private TextView titleView;
	private ImageView iconView;
	
	public SideMenuItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String title = null;
		Drawable drawable = null;
		
		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.SideMenuItem, 0, 0);
		try {
			title = a.getString(R.styleable.SideMenuItem_itemTitle);
			drawable = a.getDrawable(R.styleable.SideMenuItem_itemIcon);
		} finally {
			a.recycle();
		}
		
		initView(context, title, drawable);
	}
	
	private void initView(Context context, String title, Drawable icon) {
		LayoutInflater.from(context).inflate(R.layout.sidemenu_item, this);
		titleView = findViewById(R.id.SIDEMENU_ITEM_TITLE);
		iconView = findViewById(R.id.SIDEMENU_ITEM_ICON);
		
		// A missing attribute leaves the layout's own icon or title untouched rather than clearing
		// it.
		if(icon != null)
			CommonUtils.setBackground(iconView, icon);
		if(title != null)
			titleView.setText(title);
	}
	
	public void setIcon(int resId) {
		// Replaces the icon as the view's background rather than as an image source, which matches
		// how the XML icon is passed to CommonUtils.setBackground.
		iconView.setBackgroundResource(resId);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}

}
