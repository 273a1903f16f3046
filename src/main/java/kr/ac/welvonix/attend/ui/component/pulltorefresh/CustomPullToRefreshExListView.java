package kr.ac.welvonix.attend.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import kr.ac.welvonix.attend.R;

public class CustomPullToRefreshExListView extends ExpandableListView {

	public CustomPullToRefreshExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEmptyView(context);
	}
	
	private void initEmptyView(Context context) {
		// Inflated with no parent. setEmptyView only toggles its visibility, so it shows only once
		// it is added to a layout.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty, null, false);
		setEmptyView(emptyView);
	}

	/**
	 * Always false. getRefreshableView returns this list itself.
	 */
	public boolean isReadyForPullEnd() {
		return false;
	}
	
	public void resetEmptyState() {
	}
	
	public ExpandableListView getRefreshableView() {
		return this;
	}

}
