// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh 2.1.1, served only as an apklib):
// only the members the app uses; the header fields are protected so subclasses can style them.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The pull header: an arrow image and a spinner in one place, then a label, centered in mInnerLayout. */
public abstract class LoadingLayout extends FrameLayout {

	protected final FrameLayout mInnerLayout;
	protected final ImageView mHeaderImage;
	protected final ProgressBar mHeaderProgress;
	protected final TextView mHeaderText;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		// The header is built in code here; the library inflates it from an XML layout.
		mInnerLayout = new FrameLayout(context);
		addView(mInnerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		mInnerLayout.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		FrameLayout icon = new FrameLayout(context);
		row.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderImage = new ImageView(context);
		icon.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setIndeterminate(true);
		mHeaderProgress.setVisibility(View.GONE);
		icon.addView(mHeaderProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mHeaderText = new TextView(context);
		row.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int drawableResId = getDefaultDrawableResId();
		if (drawableResId != 0) {
			mHeaderImage.setImageResource(drawableResId);
		}
		reset();
	}

	/** Height of the header when fully shown: the pull needed to refresh. */
	public final int getContentSize() {
		// The library returns the inner layout's laid-out height; this stub measures it when no
		// height is set, so it has a size even before layout.
		int height = mInnerLayout.getLayoutParams().height;
		if (height <= 0) {
			mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = mInnerLayout.getMeasuredHeight();
		}
		return height;
	}

	/** scaleOfLayout is the pulled height over getContentSize(): 1 or more means a release refreshes. */
	public final void onPull(float scaleOfLayout) {
		// The labels are fixed English text here; the library takes them from string resources, so
		// they follow the device language.
		mHeaderText.setText(scaleOfLayout >= 1f ? "Release to refresh..." : "Pull to refresh...");
		onPullImpl(scaleOfLayout);
	}

	public final void refreshing() {
		mHeaderText.setText("Loading...");
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public final void reset() {
		mHeaderText.setText("Pull to refresh...");
		mHeaderImage.setRotation(0f);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract int getDefaultDrawableResId();
}
