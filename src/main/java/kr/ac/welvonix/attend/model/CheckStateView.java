/*
 * A plain View that keeps a checked flag and reports it as the Android state_checked drawable
 * state, so state-list drawables on it follow setChecked.
 */
package kr.ac.welvonix.attend.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CheckStateView extends View {
     /** Checked state. */
	private static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
	private boolean checked = false;
	public CheckStateView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		
	}
	public boolean isChecked() {
		return checked;
	}
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for the single entry in
        // CHECKED_STATE_SET.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
	/**
     * Changes the checked state of this view.
     *
     * @param checked true to check the view, false to uncheck it
     */
	public void setChecked(boolean checked) {
		 if (checked != this.checked) {
	            this.checked = checked;
	            refreshDrawableState();
	     }
	}
}
