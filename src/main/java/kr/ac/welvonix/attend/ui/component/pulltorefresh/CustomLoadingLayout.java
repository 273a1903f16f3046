/*
 * Restyles the library's flip loading header with smaller gray text, a custom progress animation,
 * no vertical padding and a fixed height taken from resources. While the user pulls, the header
 * text fades in as the pull grows, and the flip arrow uses the arrow drawable.
 */
package kr.ac.welvonix.attend.ui.component.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;

import kr.ac.welvonix.attend.R;

public class CustomLoadingLayout extends FlipLoadingLayout {

	@SuppressLint("NewApi")
	public CustomLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		mHeaderProgress.setIndeterminateDrawable(getResources().getDrawable(R.anim.anim_loading_small, null));
		mHeaderText.setTextColor(Color.parseColor("#555555"));
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.67f);
		mInnerLayout.setPadding(mInnerLayout.getPaddingLeft(),
			0, mInnerLayout.getPaddingRight(), 0);
		mInnerLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.header_pull_to_refresh_height);
		mHeaderImage.setPadding(0, 0, 0, 0);
	}
	
	@Override
	protected void onPullImpl(float scaleOfLayout) {
		super.onPullImpl(scaleOfLayout);
		
		mHeaderText.setTextColor(getHeaderTextColorBy(scaleOfLayout));
	}
	
	private int getHeaderTextColorBy(float scaleOfLayout) {
		// The scale is clamped at 3, which gives full opacity; for example, a scale of 1.5 gives
		// 0.5, an alpha of 127 and the color 0x7F555555.
		if(scaleOfLayout > 3f) scaleOfLayout = 3f;
		
		float percent = scaleOfLayout / 3f;
		int alpha = (int) (percent * 255);
		// Keeps the RGB of #555555 and puts the computed alpha in the top byte.
		return (alpha << 24) | 0x555555;
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.arrow;
	}

}
