/*
 * A ScrollView whose height is capped by the scrollMaxHeight attribute, with the
 * dialog_simple_maxheight dimension as fallback. Shorter content wraps and taller content scrolls.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import kr.ac.welvonix.attend.R;

/** 스크롤뷰 높이 xml dimen으로 설정  dimen.xml(dialog_simple_maxheight) */
public class MaxHeightScrollView extends ScrollView
{
    private int maxHeight;


    public MaxHeightScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        readAttributes(context, attrs);
    }


    private void readAttributes(Context context, AttributeSet attrs)
    {
        // With no attributes maxHeight stays 0 and the cap in onMeasure is zero.
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);

        int fallback = context.getResources().getDimensionPixelSize(R.dimen.dialog_simple_maxheight);
        this.maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_scrollMaxHeight, fallback);
        a.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 초과된 영역 Scroll 살아나기.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);

        // The parent's height spec is replaced with AT_MOST maxHeight, so the view never measures
        // taller than the cap.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
