/*
 * An expandable pull-to-refresh list that shows a shared empty layout when it has no items and
 * builds its loading headers with CustomLoadingLayout. The empty view is set once, right after the
 * base constructor runs.
 */
package kr.ac.welvonix.attend.ui.component.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import kr.ac.welvonix.attend.R;

public class CustomPullToRefreshExListView extends PullToRefreshExpandableListView {

	public CustomPullToRefreshExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEmptyView(context);
	}
	
	private void initEmptyView(Context context) {
		// Inflated with no parent; setEmptyView places it over the list, shown while the list is empty.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty, null, false);
		setEmptyView(emptyView);
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		// Orientation is fixed to vertical; only the mode and the attributes are passed through
		// from the caller.
		return new CustomLoadingLayout(context, mode, Orientation.VERTICAL, attrs);
	}

}
