// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh 2.1.1, served only as an apklib):
// only the members the app uses.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** Header whose arrow flips once the pull is far enough to refresh on release. */
public class FlipLoadingLayout extends LoadingLayout {

	public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// The library leaves this empty and animates the flip on state change; this stub flips at
		// once.
		mHeaderImage.setRotation(scaleOfLayout >= 1f ? 180f : 0f);
	}

	/** The stand-in ships no drawable, so the plain header has no arrow image. */
	@Override
	protected int getDefaultDrawableResId() {
		return 0;
	}
}
