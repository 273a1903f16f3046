// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh 2.1.1, served only as an apklib):
// only the members the app uses, with a working pull-down gesture.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * A vertical layout of a header (the loading layout, hidden until pulled) above the refreshable view. Pulling down
 * while the view is at its start shows the header; released past the header's height it calls the OnRefreshListener
 * and stays shown until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only PULL_FROM_START exists here; the library's Mode also offers pulling from the end, both
	 * ends, disabled and manual refresh only.
	 */
	public enum Mode { PULL_FROM_START }

	public enum Orientation { VERTICAL }

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;

	private final LoadingLayout mHeaderLayout;
	private final T mRefreshableView;
	protected final FrameLayout mRefreshableViewWrapper;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mDownY;
	private int mPulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
		mHeaderLayout.setVisibility(View.GONE);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		// This stub always builds a FlipLoadingLayout; the library picks the header style from
		// attributes and defaults to a rotating arrow.
		return new FlipLoadingLayout(context, mode, Orientation.VERTICAL, attrs);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.reset();
			// The header is hidden at once here, while the library scrolls it back with an
			// animation.
			mHeaderLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mBeingDragged = false;
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			checkDragStart(event);
		}
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mBeingDragged = false;
			mDownY = event.getY();
			return !mRefreshing && isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			checkDragStart(event);
			if (mBeingDragged) {
				pullHeader(Math.max(0, (int) ((event.getY() - mDownY) / FRICTION)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && mPulled >= Math.max(mHeaderLayout.getContentSize(), mTouchSlop)) {
					startRefresh();
				} else {
					mHeaderLayout.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return false;
	}

	private void checkDragStart(MotionEvent event) {
		if (!mBeingDragged && !mRefreshing && event.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
			mBeingDragged = true;
			mPulled = 0;
		}
	}

	private void pullHeader(int height) {
		mPulled = height;
		int contentSize = mHeaderLayout.getContentSize();
		// The header's height is resized here; the library instead scrolls the whole layout to
		// reveal a header placed above it.
		mHeaderLayout.getLayoutParams().height = height;
		mHeaderLayout.setVisibility(View.VISIBLE);
		mHeaderLayout.requestLayout();
		mHeaderLayout.onPull(contentSize > 0 ? height / (float) contentSize : 1f);
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		mHeaderLayout.requestLayout();
		mHeaderLayout.refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
