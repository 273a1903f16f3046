/*
 * Base for the app's fragments. It forwards toast, loading-overlay and keyboard requests to the
 * host activity, and each helper does nothing when the fragment is detached or the host is not the
 * expected activity type. It also holds a 500 ms click-debounce flag and reads the user type from
 * the arguments in onCreate. Subclasses must implement refresh.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Timer;
import java.util.TimerTask;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.activity.BaseSMActivity;

public abstract class BaseFragment extends Fragment {

	protected FragmentManager fm;

	/** event tab 제한  */
	private volatile boolean eventBlock = false;
	/** 사용자 타입 */
	private BaseActivity.UserType type = BaseActivity.UserType.NONE;

	public abstract void refresh();

	public String getCustomTag() {
		return getClass().getSimpleName();
	}

    public boolean interruptBack() {
        return false;
    }

	/** 중복 클릭 제한 */
	protected boolean canExcute() {

		if(eventBlock) return false;

		eventBlock = true;

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				eventBlock = false;
			}
		};

		new Timer().schedule(task, 500);

		return true;
	}

	/**
	 * Returns 0 when the fragment is detached or the host is not a BaseActivity.
	 */
	protected int getLoadingStackSize() {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity))
			return 0;

		return ((BaseActivity)activity).getLoadingCount();
	}

	protected void showToast(String message) {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity)) {
			return;
		}
		((BaseActivity) activity).showAlert(message);
	}

	protected void showToast(int res) {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity)) {
			return;
		}
		((BaseActivity) activity).showAlert(getString(res));
	}

	protected void showLoading(String tag) {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity))
			return;

		((BaseActivity)activity).showLoading(tag);
	}

	protected void showLoading(String tag, String message) {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity))
			return;

		((BaseActivity) activity).showLoadingMessage(tag, message);
	}

	protected void hideLoading(String tag) {
		FragmentActivity activity = getActivity();

		if(activity == null || !(activity instanceof BaseActivity))
			return;

		((BaseActivity)activity).hideLoading(tag);
	}

	/**
	 * new Handler() binds to the calling thread's Looper. The activity is looked up again when the
	 * 200 ms delay runs, so nothing is hidden if the fragment was detached by then.
	 */
	protected void hideLoadingDelayed(final String tag) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if (activity == null || !(activity instanceof BaseActivity)) {
					return;
				}
				((BaseActivity)activity).hideLoading(tag);
			}
		}, 200);
	}


	protected void hideSoftInput() {
		FragmentActivity activity = getActivity();

		// Unlike the other helpers, this one requires a BaseSMActivity host, not just a
		// BaseActivity.
		if(activity == null || !(activity instanceof BaseSMActivity)) {
			return;
		}

		((BaseSMActivity)activity).hideKeyboard();
		}

	protected int getBaseContainerId() {
		return R.id.BASE_CONTAINER;
	}

	protected BaseActivity.UserType getUserType() {
		return type;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the activity's fragment manager, not the child manager, so subclasses pop and look
		// up fragments at activity level.
		fm = getActivity().getSupportFragmentManager();

		Bundle bundle = getArguments();
		// With no arguments, type stays NONE. A bundle without a "type" entry sets it to null
		// instead.
		if (bundle != null) {
			type = (BaseActivity.UserType) bundle.getSerializable("type");
		}
	}
}
