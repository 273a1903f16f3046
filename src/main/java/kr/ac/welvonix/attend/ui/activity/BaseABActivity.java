/*
 * Wraps each subclass layout in a shared frame that holds a toolbar and the custom ActionBar.
 * onCreate inflates the frame, and the final setContentView overrides then place subclass content
 * inside its container view. Subclasses therefore have to call setContentView only after
 * super.onCreate has run.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.ui.component.ActionBar;

public abstract class BaseABActivity extends BaseActivity {

	protected Activity activity;
	private String tag = BaseABActivity.class.getSimpleName();

	private ActionBar actionBar;

	//
	// Public Methods
	//

	public ActionBar getCustomActionBar() {
		return actionBar;
	}

	//
	// Protected Methods
	//

	protected void addChildActivityContentView(View view) {
		SLog.e(tag, ">> addChildActivityContentView");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The layout from getLayoutResId must contain the id from getContainerId; subclasses that
		// override one must keep them consistent.
		FrameLayout container = findViewById(getContainerId());
		container.addView(view, params);
	}

	protected int getContainerId() {
		return R.id.BASE_CONTAINER;
	}
	
	protected int getLayoutResId() {
		return R.layout.activity_base_ab;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes to the superclass directly, because the overriding setContentView looks for a
		// container that is not inflated yet.
		super.setContentView(getLayoutResId());
		
		activity = this;
		
		Toolbar toolbar = findViewById(R.id.BASE_TOOLBAR);
		actionBar = findViewById(R.id.BASE_ACTIONBAR);

		// Zero insets let the custom bar span the full toolbar width.
		toolbar.setContentInsetsAbsolute(0,0);
		setSupportActionBar(toolbar);
	}
	
	@Override
	public final void setContentView(int layoutResID) {
		FrameLayout container = findViewById(getContainerId());
		LayoutInflater.from(this).inflate(layoutResID, container);
	}

	@Override
	public final void setContentView(View view) {
		addChildActivityContentView(view);
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		addChildActivityContentView(view);
	}
}
