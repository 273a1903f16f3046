/*
 * Lists today's lectures for recertification and lets the user pick a method for a lecture in
 * progress. newInstance stores the user and term in the arguments. getView sets up the list, then
 * initAdapter creates the backing list, the adapter and the network manager before init issues the
 * status-refresh request. Each successful reply replaces lectureDay, authNumList and the lecture
 * rows, then redraws the list; pull-to-refresh and the adapter's last-item callback repeat the
 * same request. Tapping a lecture in progress opens a two-option dialog. The choice adds either
 * RecertificationFragment or RecertificationBeaconFragment on top, passing along the lecture and
 * the shared duration list.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import app.attend.adapter.BaseListAdapter;
import app.attend.adapter.QuickLinkAdapter;
import app.attend.adapter.QuickLinkAdapter.QuickLinkItem;
import app.attend.util.DateUtils;
import app.network.NetworkManager;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import listener.OnLastItemListener;

public class RecertificationListFragment extends BaseOptionsFragment {
	
	private String 						userId, yearTerm;

	/**
	 * The adapter holds this list. It is refilled in place, so the adapter sees the new rows.
	 */
	private ArrayList 					todayLectures;
	/**
	 * Durations from the last reply, handed on unchanged to whichever child fragment is opened.
	 */
	private ArrayList					authNumList;
	/**
	 * The day from the last reply; bindView formats its weekday for every row.
	 */
	private String 						lectureDay;

	private NetworkManager 				attendService;
	private CustomPullToRefreshListView listView;
	/**
	 * Loading footer, attached only while updateList receives a code other than empty or "E".
	 */
	private View 						footerView;
	private LectureListAdapter 			adapter;
	/**
	 * The method dialog now shown; lectureItemClickListener casts it to ListDialog and reads the
	 * lecture back from it.
	 */
	private Dialog 						dialog;
	private String 						tag = RecertificationListFragment.class.getSimpleName();

	/**
	 * Used by init, pull-to-refresh and the last-item callback, so every reply from those three
	 * requests arrives here.
	 */
	private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onReceived(ResMsgHeader resMsgHeader, Object body) {
			handleResponse(resMsgHeader, (ResAttendStatusRefresh)body);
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

		public void handleResponse(ResMsgHeader resMsgHeader, ResAttendStatusRefresh recertificationList) {
			// Only result code "000000" updates the data; any other code just shows the server
			// message.
			if (TextUtils.equals(resMsgHeader.resCd, "000000")) {
				lectureDay = recertificationList.day;
				authNumList = recertificationList.authNumList;
				// Clearing before adding makes each reply replace the rows instead of appending to
				// them.
				todayLectures.clear();
				todayLectures.addAll(recertificationList.todayLectureList);
				// "E" removes the loading footer and stops its animation.
				updateList("E");
			} else {
				showToast(resMsgHeader.resMsg);
			}

			hideLoading(tag);
		}

	};

	private AdapterView.OnItemClickListener lectureItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// packageName serves here only as the option id set by showMethodDialog: "0" for
			// number, "1" for beacon.
			QuickLinkItem info = (QuickLinkItem) ((QuickLinkAdapter)parent.getAdapter()).getItem(position);
			ListDialog listDialog = (ListDialog) dialog;
			// The tapped lecture was stored in the dialog's data bundle under "LectureList" by
			// showMethodDialog.
			LectureList lecture = (LectureList) listDialog.getData().getParcelable("LectureList");
			
			SLog.debug(tag, "++ lecture = " + lecture);

			FragmentTransaction ft = null;

			if ("0".equals(info.packageName)) {
				ft = fm.beginTransaction();

				// The lecture's startDate is passed as the lecture day. add keeps this list
				// beneath the new fragment, and the back stack entry lets back return here.
				RecertificationFragment fragment = RecertificationFragment.newInstance(new Bundle(), lecture.lectureId, lecture.startDate, authNumList, lecture.makeupYN, lecture.cancelSeq);
				ft.add(getBaseContainerId(), fragment, RecertificationFragment.class.getSimpleName());
				ft.addToBackStack(RecertificationListFragment.class.getSimpleName());
				ft.commit();
			} else if ("1".equals(info.packageName)) {
				ft = fm.beginTransaction();

				// The beacon option gets the same lecture values and duration list.
				RecertificationBeaconFragment fragment = RecertificationBeaconFragment.newInstance(new Bundle(), lecture.lectureId, lecture.startDate, authNumList, lecture.makeupYN, lecture.cancelSeq);
				ft.add(getBaseContainerId(), fragment, RecertificationFragment.class.getSimpleName());
				ft.addToBackStack(RecertificationListFragment.class.getSimpleName());
				ft.commit();

			}

			// Runs after either option, so the dialog closes once a choice is made.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	};

	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!canExcute()) {
				return;
			}

			// ListView positions include header views, so they are subtracted: with one header,
			// position 1 is row 0.
			final int headerCount = listView.getRefreshableView().getHeaderViewsCount();
			LectureList data = (LectureList) todayLectures.get(position - headerCount);

			// Only a lecture in progress opens the method dialog. Ended, not-yet-started and
			// cancelled lectures each show their own guide, and any other status gets the
			// not-started guide.
			if (TextUtils.equals(getString(R.string.terminated_lecture), data.lectureProcStatus)) {
				showToast(R.string.guide_recertification_check);
			} else if (TextUtils.equals(getString(R.string.before_lecture), data.lectureProcStatus)) {
				showToast(R.string.guide_recertification_before_lecture);
			} else if (TextUtils.equals(getString(R.string.class_cancellation_fixed), data.lectureProcStatus)) {
				showToast(R.string.guide_recertification_cancellation_check);
			} else if (TextUtils.equals(getString(R.string.ing_lecture), data.lectureProcStatus)) {
				showMethodDialog(data);
			} else {
				showToast(R.string.guide_recertification_before_lecture);
			}
		}

	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Repeats the load without showLoading; the reply's hideLoading also ends the pull
			// indicator.
			attendService.cancel(statusListener);
			attendService.getAttendStatusRefresh(userId, yearTerm, null, statusListener);
		}

	};

	private OnLastItemListener adapterStateListener = new OnLastItemListener() {

		@Override
		public void onLastItem(String state) {
			// Requests again only when the state is non-empty, is not "E" and no request is
			// running on the shared listener, so repeated end-of-list callbacks don't stack
			// requests.
			if (!TextUtils.isEmpty(state) && !state.equalsIgnoreCase("E") && !attendService.isRunning(statusListener)) {
				showLoading(tag);
				attendService.cancel(statusListener);
				attendService.getAttendStatusRefresh(userId, yearTerm, null, statusListener);
			}
		}

	};

	
	/*==================================================================================================
    	Class Main interface 
    ==================================================================================================*/

	@Override
	public void refresh() {
		// Reruns the first load: re-reads the arguments, shows loading and requests again.
		init();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.fragment_recertification_list, container, false);

		listView = layout.findViewById(R.id.RECERTIFICATION_LIST_LIST);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.setOnItemClickListener(listItemClickListener);
		listView.setOnRefreshListener(refreshListener);

		// Inflated once; updateFooter adds and removes this same view.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

		// initAdapter must run before init, because init uses the network manager that initAdapter
		// sets.
		initAdapter();
		init();

		return layout;
	}

	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);
		// Also ends the pull-to-refresh spinner, so every listener path that hides loading closes
		// it too.
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		// An open method dialog is dismissed so it does not outlive the view.
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}

		attendService.cancel(statusListener);
		// Stops the footer animation in case it is still running.
		setFooterLoading(footerView, false);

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

		userId = data.getString("user_id");
		yearTerm = data.getString("year_term");

		// The shared listener is cancelled before the load is issued with it.
		showLoading(tag);
		attendService.cancel(statusListener);
		attendService.getAttendStatusRefresh(userId, yearTerm, null, statusListener);
	}

	/**
	 * Writes into the caller's bundle; init reads the same two keys back.
	 */
	public static RecertificationListFragment newInstance(Bundle data, String userId, String yearTerm) {
		data.putString("user_id", userId);
		data.putString("year_term", yearTerm);

		RecertificationListFragment fragment = new RecertificationListFragment();
		fragment.setArguments(data);
		return fragment;
	}

	private void setFooterLoading(View itemView, boolean start) {
		final View progress = itemView.findViewById(R.id.LIST_FOOTER_LOADING);
		// The footer's progress view must have an AnimationDrawable background, or this cast
		// fails.
		final AnimationDrawable anim = (AnimationDrawable)progress.getBackground();

		if (start) {
			// Starting is posted to the view's message queue rather than run at once; stopping
			// happens immediately.
			progress.post(new Runnable() {
				@Override
				public void run() {
					anim.start();
				}
			});
		} else {
			anim.stop();
		}
	}

	private void initAdapter() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		// The adapter keeps this instance, and handleResponse refills it rather than replacing it.
		todayLectures = new ArrayList();
		adapter = new LectureListAdapter(getActivity(), todayLectures, adapterStateListener);
		attendService = ((SCampusApplication)activity.getApplication()).getNetworkManager();
	}

	private void updateList(String code) {
		updateFooter(listView.getRefreshableView(), code);
		adapter.setSelectedKey(code);

		// The first call attaches the adapter; later calls only notify it that the rows changed.
		if (listView.getRefreshableView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(adapter);
		}
	}

	private void updateFooter(ListView listView, String code) {
		int count = listView.getFooterViewsCount();

		// An empty code or "E" removes the footer; any other code adds it. The count checks stop
		// the footer from being added twice or removed when it is absent.
		if (TextUtils.isEmpty(code) || code.equalsIgnoreCase("E")) {
			if (count >= 1) {
				listView.removeFooterView(footerView);
				setFooterLoading(footerView, false);
			}
		} else {
			if (count < 1) {
				// Added as not selectable, with the loading animation started alongside.
				listView.addFooterView(footerView, null, false);
				setFooterLoading(footerView, true);
			}		
		}
	}

	private void showMethodDialog(LectureList dataVo) {
		// Only one dialog is kept: any earlier one is dismissed before the new one takes the
		// field.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		final String title = getString(R.string.recertification_header);
		ListDialog d = new ListDialog(getActivity());
		d.setTitle(title);
		// The lecture travels in the dialog's bundle for lectureItemClickListener to read.
		d.getData().putParcelable("LectureList", dataVo);
		dialog = d;

		List<QuickLinkItem> datas = new ArrayList<QuickLinkItem>();

		QuickLinkItem info = new QuickLinkItem();
		info.label = getString(R.string.attend_by_number);
		// packageName carries the option id that lectureItemClickListener checks.
		info.packageName = "0";
		datas.add(info);

		info = new QuickLinkItem();
		info.label = getString(R.string.attend_by_beacon);
		info.packageName = "1";
		datas.add(info);

		d.setAdapter(new QuickLinkAdapter(getActivity(), d, datas));
		d.setOnItemClickListener(lectureItemClickListener);
		d.setShowClose(false);
		d.show();
	}

	
	/*==================================================================================================
    	Class LectureListAdapter 
    ==================================================================================================*/
	
	private class LectureListAdapter extends BaseListAdapter {

		/**
		 * Status icons in statusIndex order: non-certified, before lecture, ended and in progress.
		 */
		private int[] 				icons = {R.drawable.icon_state_06, R.drawable.icon_state_07, R.drawable.icon_state_08, R.drawable.icon_state_09};
		private Context 			context;

		public LectureListAdapter(Context context, ArrayList items, OnLastItemListener listener) {
			super(items, listener);
			this.context = context;
		}

		@Override
		protected View createView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row and stores its child views in a holder under the R.id.holder
			// tag key for bindView.
			View v = LayoutInflater.from(context).inflate(R.layout.recertification_list_row, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.titleView = v.findViewById(R.id.RECERTIFICATION_LIST_ROW_TITLE);
			holder.timeView = v.findViewById(R.id.RECERTIFICATION_LIST_ROW_TIME);
			holder.locationView = v.findViewById(R.id.RECERTIFICATION_LIST_ROW_LOCATION);
			holder.statusView = v.findViewById(R.id.RECERTIFICATION_LIST_ROW_STATUS);

			v.setTag(R.id.holder, holder);
			return v;
		}

		@Override
		protected void bindView(int position, View v) {
			ViewHolder holder = (ViewHolder) v.getTag(R.id.holder);
			LectureList data = (LectureList) getItem(position);

			holder.titleView.setText(data.lectureNm);
			holder.timeView.setText(buildPeriodText(lectureDay, data.periodList));
			holder.locationView.setText(buildLocationText(data.buildingNm, data.roomNm));
			// statusIndex only returns 0 to 3, so this lookup stays inside the four-icon array.
			holder.statusView.setImageResource(icons[statusIndex(data.lectureProcStatus)]);
		}

		private String buildPeriodText(String lectureDay, ArrayList periodList) {
			StringBuffer buf = new StringBuffer();
			// Shows the weekday, then the first period's start and the last period's end joined by
			// the wave string. An empty period list gives an empty string.
			if (periodList.size() > 0) {
				buf.append(DateUtils.formatWeekday(lectureDay)).append(getString(R.string.space));
				buf.append(DateUtils.formatTimeHourMinute(((PeriodList)periodList.get(0)).startTime)).append(getString(R.string.wave));
				buf.append(DateUtils.formatTimeHourMinute(((PeriodList)periodList.get(periodList.size()-1)).endTime));
			}

			return buf.toString();
		}

		private String buildLocationText(String building, String room) {
			StringBuffer buf = new StringBuffer();
			// Empty parts are skipped: a building alone gives the building plus the space string,
			// and a room alone gives just the room.
			if (!TextUtils.isEmpty(building)) {
				buf.append(building).append(context.getString(R.string.space));
			}

			if (!TextUtils.isEmpty(room)) {
				buf.append(room);
			}

			return buf.toString();
		}

		private int statusIndex(String status) {
			// Any unmatched status shares index 0 with non-certified.
			if (TextUtils.equals(status, getString(R.string.attend_status_non_certified))) {
				return 0;
			} else if (TextUtils.equals(status, getString(R.string.before_lecture))) {
				return 1;
			} else if (TextUtils.equals(status, getString(R.string.terminated_lecture))) {
				return 2;
			} else if (TextUtils.equals(status, getString(R.string.ing_lecture))) {
				return 3;
			} else {
				return 0;
			}
		}

		private class ViewHolder {
			TextView titleView;
			TextView timeView;
			TextView locationView;
			ImageView statusView;
		}

	}

}
