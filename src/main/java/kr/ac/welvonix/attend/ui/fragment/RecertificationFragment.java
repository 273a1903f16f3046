/*
 * Shows a random four-digit code and two tab groups, then sends the chosen duration, the process
 * status and the code to the server as a certification request. The lecture identifiers and the
 * list of durations come from the arguments bundle that newInstance writes, and init reads them
 * back when the view is built. getView must create the digit views before init runs, because init
 * ends by generating the first code into them. One status listener receives every reply. On
 * success the whole back stack is popped; otherwise the server message is shown in a toast. The
 * loading indicator keyed by tag is hidden in every path.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.TabButtonGroup;

public class RecertificationFragment extends BaseOptionsFragment implements View.OnClickListener {
	
	/**
	 * Key passed to showLoading and hideLoading so they act on this fragment's indicator.
	 */
	private String 					tag = RecertificationFragment.class.getSimpleName();

	private String 					lectureId;
	private String					lectureDay;
	private String					makeupYn, cancelSeq;
	/**
	 * Raw list of ResAttendStatusRefresh.AuthNumList items. Each authNum is parsed as seconds for
	 * a tab label and is also the value sent on submit.
	 */
	private ArrayList 				authNumList;

	private NumberViews 			numberViews;
	private TabButtonGroup 			minuteTabs;
	private TabButtonGroup 			processTabs;

	/**
	 * The current code, always between 1000 and 9999 once generateAuthCode has run.
	 */
	private int 					authCode;
	/**
	 * Taken from the application; stays null if the view was built without an activity.
	 */
	private NetworkManager 			attendService;

	/**
	 * The same instance is used for every request, so onClick and onDestroyView can cancel pending
	 * work by passing it.
	 */
	private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onReceived(ResMsgHeader resMsgHeader, Object body) {
			handleResponse(resMsgHeader, (ResAttendCertificateForPro)body);
		}

		@Override
		public void onSessionError(ResMsgHeader resMsgHeader) {
			hideLoading(tag);
			// getActivity() returns null once the fragment is detached; the catch stops that case
			// from leaving the callback.
			try {
				showToast(resMsgHeader.resMsg);
				((SCampusApplication)getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void handleResponse(ResMsgHeader resMsgHeader, ResAttendCertificateForPro resAttendCertificateForPro) {
			// Only result code "000000" counts as success. Popping with a null name and the
			// inclusive flag clears every back stack entry. Any other code shows the server
			// message and leaves this screen open.
			if (TextUtils.equals(resMsgHeader.resCd, "000000")) {
				// pop the back stack inclusively
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				showToast(resMsgHeader.resMsg);
			}

			// Runs after both branches, so the indicator is cleared whatever the result.
			hideLoading(tag);
		}

	};
	
	
	/*==================================================================================================
	    	Class Main interface 
	==================================================================================================*/
	
	@Override
	public void refresh() {
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_recertification, container, false);

		// Must come before init(), because init calls generateAuthCode, which writes into these
		// views.
		numberViews = createNumberViews(layout);
		minuteTabs = layout.findViewById(R.id.RECERTIFICATION_MINUTE_TABS);
		processTabs = layout.findViewById(R.id.RECERTIFICATION_PROCESS_TABS);
		layout.findViewById(R.id.RECERTIFICATION_BTN_RECREATE).setOnClickListener(this);
		layout.findViewById(R.id.RECERTIFICATION_BTN_CANCEL).setOnClickListener(this);
		layout.findViewById(R.id.RECERTIFICATION_BTN_START).setOnClickListener(this);

		TextView guide1 = layout.findViewById(R.id.RECERTIFICATION_GUIDE1);
		TextView guide2 = layout.findViewById(R.id.RECERTIFICATION_GUIDE2);
		guide1.setText(Html.fromHtml(getString(R.string.recertification_guide1)));
		guide2.setText(Html.fromHtml(getString(R.string.recertification_guide2)));

		// Without an activity the layout is returned as inflated: no arguments are read, no code
		// is generated and the tabs keep their layout labels.
		Context context = getActivity();
		if (context == null) {
			return layout;
		}

		// Fetched before init; onClick and onDestroyView both use it.
		initAttendService();
		init();

		// tabs
		final String COMMA = context.getString(R.string.comma);
		StringBuffer labels = new StringBuffer();
		// Each duration becomes one label, e.g. authNum "90" becomes the 1 minute 30 seconds label
		// from formatElapsedTime. Labels are joined with the comma resource.
		if (authNumList != null) {
			for (Object  obj : authNumList) {
				ResAttendStatusRefresh.AuthNumList item = (ResAttendStatusRefresh.AuthNumList) obj;
				if (labels.length() > 0) {
					labels.append(COMMA);
				}
				labels.append(formatElapsedTime(item.authNum));
			}
		}
		// Labels are replaced only when at least one entry was built; otherwise the layout's own
		// labels stay.
		if (labels.length() > 0) {
			minuteTabs.setLabels(context, labels.toString().split(","));
		}
		// Both groups start at index 1. If the user changes nothing, the checked index read on
		// submit goes to getAuthNumAt and statusCode, where 1 maps to "U".
		minuteTabs.setChecked(1);
		processTabs.setChecked(1);

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Returns at once when canExcute() reports false, so none of the three buttons acts.
		if (!canExcute()) {
			return;
		}

		final int id = v.getId();
		if (id == R.id.RECERTIFICATION_BTN_RECREATE) {
			// Replaces the shown code; a later start sends this new value.
			generateAuthCode();
		} else if (id == R.id.RECERTIFICATION_BTN_CANCEL) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
		} else if (id == R.id.RECERTIFICATION_BTN_START) {
			Context context = getActivity();
			if (context != null) {
				final int minuteIndex = minuteTabs.getCheckedButtonIndex();
				final int processIndex = processTabs.getCheckedButtonIndex();
				// When the checked index is past the end of the list, getAuthNumAt falls back to a
				// string resource entry or "0".
				String authNum = getAuthNumAt(authNumList, minuteIndex);
				String status = statusCode(processIndex);

				showLoading(context.getString(R.string.recertification_loading), tag);
				// The shared listener is cancelled before the new request is issued with that same
				// listener.
				attendService.cancel(statusListener);
				// The code is sent as its decimal string, e.g. 1042 becomes "1042".
				attendService.requestAttendCertificateForPro(lectureId, lectureDay, "N", authNum, String.valueOf(authCode), status, makeupYn, cancelSeq, statusListener);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the indicator and cancels any request still tied to statusListener before the
		// view is torn down.
		hideLoading(tag);
		attendService.cancel(statusListener);

		super.onDestroyView();
	}


	/*==================================================================================================
	    	Utils 
	==================================================================================================*/

	private void init() {
		final Bundle data = getArguments();
		if (data == null) {
			return;
		}

		lectureId = data.getString("lecture_Id");
		lectureDay = data.getString("lecture_day");
		authNumList = data.getParcelableArrayList("auth_num_list");
		makeupYn = data.getString("lecture_makeup_yn");
		cancelSeq = data.getString("lecture_cancel_seq");
		// The first code is generated as soon as the arguments are loaded.
		generateAuthCode();
	}
	
	/**
	 * Writes into the caller's bundle and sets it as this fragment's arguments; init reads the
	 * same keys back.
	 */
	public static RecertificationFragment newInstance(Bundle data, String lectureId, String lectureDay, ArrayList authNumList, String makeupYn, String cancelSeq) {
		data.putString("lecture_Id", lectureId);
		data.putString("lecture_day", lectureDay);
		data.putParcelableArrayList("auth_num_list", authNumList);
		data.putString("lecture_makeup_yn", makeupYn);
		data.putString("lecture_cancel_seq", cancelSeq);
		RecertificationFragment fragment = new RecertificationFragment();
		fragment.setArguments(data);

		return fragment;
	}

	private void generateAuthCode() {
		Random r = new SecureRandom();
		// nextInt(10000) gives 0 to 9999. The loop lifts anything below 1000 into 1000 to 1999,
		// e.g. 42 becomes 1042, so the code always has four digits.
		authCode = r.nextInt(10000);
		while (authCode < 1000) {
			authCode += 1000;
		}

		// Each view shows one digit: for 1042 these give 1, 0, 4 and 2.
		numberViews.num1View.setText(String.valueOf(authCode/1000));
		numberViews.num2View.setText(String.valueOf(authCode/100%10));
		numberViews.num3View.setText(String.valueOf(authCode/10%10));
		numberViews.num4View.setText(String.valueOf(authCode%10));
	}

	private String formatElapsedTime(String second) {
		Context context = getActivity();
		if (context == null) {
			return null;
		}

		int time = 0;

		// A null or non-numeric input leaves time at 0, which gives a "0" seconds label.
		try {time = Integer.valueOf(second);} catch (NullPointerException e) {} catch (NumberFormatException e) {}
		StringBuffer buf = new StringBuffer();
		String unit;

		// Under 60 only seconds are shown, e.g. 45 gives 45 with the seconds unit.
		if (time < 60) {
			unit = context.getString(R.string.recertification_second);
			buf.append(String.valueOf(time)).append(unit);
		} else if (time < 3600) {
			unit = context.getString(R.string.recertification_minute);
			buf.append(String.valueOf(time/60)).append(unit);

			int sec = time%60;
			if (sec != 0) {
				unit = context.getString(R.string.recertification_second);
				buf.append(String.valueOf(sec)).append(unit);
			}
		} else {
			// From 3600 up, the whole value is shown in seconds.
			unit = context.getString(R.string.recertification_second);
			buf.append(String.valueOf(time)).append(unit);
		}

		return buf.toString();
	}

	private String getAuthNumAt(ArrayList authNumList, int index) {
		// Uses the list entry when the index is in range, e.g. index 1 of a three-item list
		// returns the second item's authNum.
		if ((authNumList != null) && (authNumList.size() > index)) {
			return ((ResAttendStatusRefresh.AuthNumList)authNumList.get(index)).authNum;
		}

		Context context = getActivity();
		if (context == null) {
			return "0";
		} else if (index < 3) {
			String[] vars = context.getString(R.string.recertification_minute_tabs_secs).split(",");
			return vars[index];
		} else {
			return "0";
		}
	}

	private void initAttendService() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		attendService = ((SCampusApplication)activity.getApplication()).getNetworkManager();
	}
	
	private NumberViews createNumberViews(View v) {
		NumberViews views = new NumberViews();
		views.num1View = v.findViewById(R.id.RECERTIFICATION_NUM1);
		views.num2View = v.findViewById(R.id.RECERTIFICATION_NUM2);
		views.num3View = v.findViewById(R.id.RECERTIFICATION_NUM3);
		views.num4View = v.findViewById(R.id.RECERTIFICATION_NUM4);

		return views;
	}
	
	private String statusCode(int i) {
		String v;
		
		// Maps the process tab index to one letter: 1 gives "U", 2 gives "C", and every other
		// index, including 0, gives "O".
		if (i == 1) {
			v = "U";
		} else if (i == 2) {
			v = "C";
		} else {
			v = "O";
		}
		
		return v;
	}

	
	/*==================================================================================================
	    	Class NumberViews 
	==================================================================================================*/
	
	private class NumberViews {
		/**
		 * Thousands digit; num2View to num4View hold the hundreds, tens and units digits.
		 */
		TextView num1View;
		TextView num2View;
		TextView num3View;
		TextView num4View;
	}

}
