/*
 * Inflates a bottom-menu item made of an icon and a title, both read from the itemIcon and
 * itemTitle XML attributes. Its enabled state is passed on to the icon and title.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;
import app.attend.util.CommonUtils;

public class MainStuBottomItem extends LinearLayout
{
    protected TextView titleView;
    private ImageView iconView;


    public MainStuBottomItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Reads this item's own styleable attributes; a missing attribute leaves its value null.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainStuBottomItem, 0, 0);

        String title = null;
        Drawable icon = null;

        try
        {
            title = a.getString(R.styleable.MainStuBottomItem_itemTitle);
            icon = a.getDrawable(R.styleable.MainStuBottomItem_itemIcon);
        }
        finally
        {
            // Recycled in finally so the array is returned even if reading throws.
            a.recycle();
        }

        init(context, title, icon);
    }


    private void init(Context context, String title, Drawable icon)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.main_stu_bottom_item, this);

        this.titleView = findViewById(R.id.MAIN_STU_BOTOM_ITEM_TEXT);
        this.iconView = findViewById(R.id.MAIN_STU_BOTOM_ITEM_ICON);

        // A missing attribute leaves the layout's own icon or text unchanged.
        if (icon != null)
        {
            CommonUtils.setBackground(iconView, icon);
        }

        if (title != null)
        {
            titleView.setText(title);
        }
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // The null guards let this run before init has assigned the child views.
        if (titleView != null) this.titleView.setEnabled(enabled);
        if (iconView != null) this.iconView.setEnabled(enabled);
    }


    /**
     * Replaces the icon with a drawable resource after construction.
     */
    public void setIcon(int resid)
    {
        iconView.setBackgroundResource(resid);
    }


    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
