// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh 2.1.1, served only as an apklib):
// only the members the app uses.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) getRefreshableView()).setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** Places the empty view over the refreshable view, which shows it while it has no items. */
	public final void setEmptyView(View emptyView) {
		// A null empty view throws here, while the library accepts null and just clears the empty
		// view.
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullStart() {
		T view = getRefreshableView();
		if (view.getAdapter() == null || view.getAdapter().isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}
}
