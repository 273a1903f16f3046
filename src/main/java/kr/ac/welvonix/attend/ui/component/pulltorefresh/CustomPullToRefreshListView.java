package kr.ac.welvonix.attend.ui.component.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import kr.ac.welvonix.attend.R;

public class CustomPullToRefreshListView extends ListView {

	public CustomPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEmptyView(context);
	}
	
	private void initEmptyView(Context context) {
		// Inflated with no parent. setEmptyView only toggles its visibility, so it shows once it
		// is placed in a layout.
		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty, null, false);
		setEmptyView(emptyView);
	}

	/**
	 * Always false. getRefreshableView returns this same list.
	 */
	public boolean isReadyForPullEnd() {
		return false;
	}
	
	public void resetEmptyState() { }
	
	public ListView getRefreshableView() {
		return this;
	}

}
