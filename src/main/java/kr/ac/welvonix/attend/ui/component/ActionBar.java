/*
 * Custom action bar with a back button and a menu button that forward clicks to one optional
 * ActionBarListener. The constructor inflates the layout into this view and wires both buttons to
 * a shared click handler. That handler dispatches on the clicked view's id.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.ac.welvonix.attend.R;

public class ActionBar extends RelativeLayout {

	/**
	 * Receives clicks from the two buttons; set through setEventListener.
	 */
	public interface ActionBarListener {
		void onBackClicked();
		void onMenuClicked();
	}

	private ImageButton backButton;
	private ImageButton menuButton;

	private ActionBarListener listener;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {
		// Inflates into this RelativeLayout itself, so the buttons become its children.
		LayoutInflater.from(context).inflate(R.layout.actionbar, this);

		backButton = findViewById(R.id.ACTIONBAR_BACK);
		menuButton = findViewById(R.id.ACTIONBAR_MENU);

		// clickListener is a field initializer, so it is already assigned when the constructor
		// calls initView.
		backButton.setOnClickListener(clickListener);
		menuButton.setOnClickListener(clickListener);
	}

	public void setBackVisible(boolean visible) {
		// GONE also frees the button's layout space, unlike INVISIBLE.
		backButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setMenuVisible(boolean visible) {
		menuButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setEventListener(ActionBarListener listener) {
		this.listener = listener;
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ACTIONBAR_BACK) {
				// With no listener set, clicks are ignored.
				if (listener != null) listener.onBackClicked();
			} else if (id == R.id.ACTIONBAR_MENU) {
				if (listener != null) listener.onMenuClicked();
			}
		}
	};
}
