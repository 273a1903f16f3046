/*
 * Shows one student's attendance history for a single lecture. The header holds the lecture title,
 * meeting times, professors, phone numbers and attendance counts, and a paged list of records sits
 * below it. getView builds the header and the list. On first creation, init reads the arguments
 * and asks NetworkManager for page "0" with statusListener. handleHistory fills the header, adds
 * the returned rows to dataList, and calls updateListView, which shows the loading footer only
 * while more pages remain. Reaching the last row requests the next page, and pull-to-refresh
 * starts again from page "0".
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import app.attend.adapter.AttendHistoryAdapter;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import listener.OnLastItemListener;
import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.DayList;
import kr.ac.welvonix.attend.protocol.vo.ProfList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.AttendInfoButton;

public class AttendHistoryFragment extends BaseOptionsFragment implements
		View.OnClickListener {

	private String tag = AttendHistoryFragment.class.getSimpleName();

	private PullToRefreshListView listView;

	/**
	 * Shared with the adapter, which is built on this same list in initAdapter; handleHistory
	 * changes it in place, and updateListView then tells the adapter to redraw.
	 */
	private ArrayList dataList;

	private AttendHistoryAdapter listAdapter;

	private HeaderHolder headerHolder;

	private NetworkManager service;
	private String stdId;
	private String yearTerm;
	private String lectureId;
	/**
	 * Page that was last requested; "0" marks the first page and makes handleHistory clear
	 * dataList before adding rows.
	 */
	private String pageNum;
	private String domainCd;
	private String subjectNum;
	private String classNums;
	private String pracClass;
	/**
	 * Inflated in getView and attached to the list only while a further page exists.
	 */
	private View footerView;

	/**
	 * Last successful response; kept when the view is rebuilt and read by buildAttendSummary.
	 */
	private ResStudentAttendHistory attendHistory;

	private AttendInfoButton detailButton;

	/**
	 * One listener serves as the key for cancel and isRunning, so each new request first cancels
	 * any request this fragment still has running.
	 */
	private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onReceived(ResMsgHeader msgHeader, Object data) {
			handleHistory(msgHeader, (ResStudentAttendHistory) data);
		}

		@Override
		public void onSessionError(ResMsgHeader msgHeader) {
			hideLoading(tag);
			// getActivity() returns null once the fragment is detached, which would throw here;
			// the catch only prints the trace.
			try {
				showToast(msgHeader.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void handleHistory(ResMsgHeader msgHeader,
				ResStudentAttendHistory data) {
			// Only a result code of "000000" updates the header and the rows; any other code shows
			// the server's message instead.
			if (TextUtils.equals(msgHeader.resCd, "000000")) {

				// Clearing only on page "0" makes later pages append; for example, 20 rows on page
				// "0" and then 10 on the next page leave 30 rows.
				if (TextUtils.equals(pageNum, "0")) {
					dataList.clear();
				}
				headerHolder.titleView.setText(data.lectureNm);

				headerHolder.dayView.setText(buildLectureDayText(data.dayList));

				headerHolder.professorView.setText(buildProfessorNames(data.profList));

				headerHolder.numView.setText(buildPhoneNumbers(data.profList));

				attendHistory = data;

				dataList.addAll(data.studentList);

				updateListView(data.nextPageNum);

			} else {
				showToast(msgHeader.resMsg);
			}

			// The summary is rebuilt even after a failed response, from the previous
			// attendHistory, or from "-" placeholders if no response has succeeded yet.
			String content = buildAttendSummary();

			detailButton.setContent(Html.fromHtml(content));

			hideLoading(tag);
		}

	};
	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Pull-to-refresh starts again from the first page without showLoading; hideLoading
			// ends the refresh spinner when a response arrives.
			pageNum = "0";
			service.cancel(statusListener);
			service.getStudentAttendHistory(pageNum, stdId, lectureId,
					yearTerm, domainCd, subjectNum, classNums, pracClass, statusListener);
		}
	};
	private OnLastItemListener pageListener = new OnLastItemListener() {

		@Override
		public void onLastItem(String nextPageNum) {
			// An empty value or "E" (any case) means no further page, the same test updateFooter
			// uses.
			if (TextUtils.isEmpty(nextPageNum)
					|| nextPageNum.equalsIgnoreCase("E")) {
				return;
			}
			// a request for this listener is already running
			if (service.isRunning(statusListener)) {
				return;
			}
			// pageNum is set before the request so handleHistory sees a page other than "0" and
			// appends instead of clearing.
			pageNum = nextPageNum;
			service.cancel(statusListener);

			service.getStudentAttendHistory(pageNum, stdId, lectureId,
					yearTerm, domainCd, subjectNum, classNums, pracClass, statusListener);

		}
	};

	/**
	 * Adds the footer only when none is attached and removes it only when one is, so repeated
	 * calls never add it twice; the footer is added as not selectable.
	 */
	private void updateFooter(ListView listView, String nextPageNum) {
		int footerCount = listView.getFooterViewsCount();
		if (TextUtils.isEmpty(nextPageNum)
				|| nextPageNum.equalsIgnoreCase("E")) {
			if (footerCount >= 1) {
				listView.removeFooterView(footerView);
				setFooterLoading(footerView, false);
			}

		} else {
			if (footerCount < 1) {
				listView.addFooterView(footerView, null, false);
				setFooterLoading(footerView, true);
			}
		}

	}

	/**
	 * Writes every value into the caller's bundle; the keys must match the ones init reads,
	 * including the casing of "lecture_Id".
	 */
	public static AttendHistoryFragment newInstance(Bundle bundle,
			String stdId, String yearTerm, String lectureId, String term,
			String domainCd, String subjectNum, String classNums,
			String pracClass) {

		bundle.putString("std_id", stdId);
		bundle.putString("year_term", yearTerm);
		bundle.putString("lecture_Id", lectureId);
		bundle.putString("term", term);
		bundle.putString("domain_cd", domainCd);
		bundle.putString("subject_num", subjectNum);
		bundle.putString("classes", classNums);
		bundle.putString("prac_class", pracClass);

		AttendHistoryFragment fragment = new AttendHistoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds one line per DayList entry: the formatted day with start and end times, then the
	 * building and the room if present. Lines are joined by the carriage_return string, which is
	 * added only before the second and later entries because result is already non-empty. Returns
	 * null when the fragment is detached.
	 */
	private String buildLectureDayText(ArrayList list) {
		StringBuffer result = null;
		String format = null;
		String space = null;
		String crlf = null;

		if (getActivity() == null) {
			return null;
		}

		result = new StringBuffer();
		format = getString(R.string.format_lecture_day);
		space = getString(R.string.space);
		crlf = getString(R.string.carriage_return);

		for (Object anItemList : list) {
			DayList day = (DayList) anItemList;

			if (result.length() > 0) {
				result.append(crlf);
			}

			result.append(String.format(format, day.dayOfweek,
					DateUtils.formatTimeHourMinute(day.startTime),
					DateUtils.formatTimeHourMinute(day.endTime)));

			result.append(space);

			// BuildingNm 없을 수 있음.
			if (!TextUtils.isEmpty(day.buildingNm)) {
				result.append(day.buildingNm);

				result.append(space);
			}
			if(!TextUtils.isEmpty(day.roomNm)) {
				result.append(day.roomNm);
			}
		}

		return result.toString();
	}

	/**
	 * Joins each professor's phone number with the rest string and a space, for example three
	 * entries give "n1", rest, space, "n2", rest, space, "n3"; returns null when the fragment is
	 * detached.
	 */
	private String buildPhoneNumbers(ArrayList list) {

		StringBuffer result = null;
		String space = null;
		String rest = null;

		if (getActivity() == null) {
			return null;
		}

		result = new StringBuffer();
		space = getString(R.string.space);
		rest = getString(R.string.rest);

		for (Object anItemList : list) {
			ProfList prof = (ProfList) anItemList;

			if (result.length() > 0) {
				result.append(rest);

				result.append(space);
			}

			result.append(prof.phoneNum);
		}

		return result.toString();
	}

	private String buildProfessorNames(ArrayList list) {
		StringBuffer result = null;
		String space = null;
		String rest = null;

		if (getActivity() == null) {
			return null;
		}

		result = new StringBuffer();
		space = getString(R.string.space);
		rest = getString(R.string.rest);

		for (Object anItemList : list) {
			ProfList prof = (ProfList) anItemList;

			if (result.length() > 0) {
				result.append(rest);

				result.append(space);
			}

			// In English only the name is shown; in any other language a space and the professor
			// title string follow it.
			if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
				result.append(prof.profNm);
			} else {
				result.append(prof.profNm);

				result.append(space);

				result.append(getString(R.string.professor));
			}
		}

		return result.toString();

	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_attend_history_stu_lecture, container, false);

		listView = view
				.findViewById(R.id.ATTEND_HISTORY_STU_LECTURE_LIST);
		listView.getRefreshableView().setSelector(android.R.color.transparent);

		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.attend_info_main_for_stu, null);

		detailButton = header
				.findViewById(R.id.ATTEND_INFO_DETAIL_HISTORY);
		detailButton.getRightButtonView().setVisibility(View.GONE);
		detailButton.setVisibility(View.VISIBLE);

		// The id lets onClick recognise a click on the header.
		header.setId(R.id.ATTEND_INFO_MAIN);
		header.setOnClickListener(this);

		headerHolder = createHeaderHolder(header);

		// Added as not selectable, so the header responds only through its own click listener.
		listView.getRefreshableView().addHeaderView(header, null, false);

		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer, null);

		listView.setOnRefreshListener(refreshListener);

		// A kept attendHistory means only the view was rebuilt, so the held header and rows are
		// shown again without a new request.
		if (attendHistory != null) {
			headerHolder.titleView.setText(attendHistory.lectureNm);
			headerHolder.dayView.setText(buildLectureDayText(attendHistory.dayList));
			headerHolder.professorView.setText(buildProfessorNames(attendHistory.profList));
			headerHolder.numView.setText(buildPhoneNumbers(attendHistory.profList));
			detailButton.setContent(Html.fromHtml(buildAttendSummary()));
			updateListView(attendHistory.nextPageNum);
		} else {
			initAdapter();
			init();
		}

		return view;
	}

	/**
	 * Also ends pull-to-refresh, so cancel, failure, a received response and a session error all
	 * stop the refresh spinner.
	 */
	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);

		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Does nothing when the fragment is detached; otherwise it sets up dataList, the adapter and
	 * service, which init needs before it sends a request.
	 */
	private void initAdapter() {
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		dataList = new ArrayList();
		listAdapter = new AttendHistoryAdapter(getActivity(), dataList,
				pageListener);

		service = ((SCampusApplication) activity.getApplication()).getNetworkManager();
	}

	/**
	 * Formats the four counts (attend, late, early, absence) into the summary text, or four "-"
	 * while no response holding a studentList is kept.
	 */
	private String buildAttendSummary() {
		String format = getString(R.string.attend_history_content);
		String source = String.format(format, "-", "-", "-", "-");

		if (attendHistory != null && attendHistory.studentList != null) {
			String attend = getString(R.string.attend_status_attend);
			String late = getString(R.string.attend_status_late);
			String earlyLeave = getString(R.string.attend_status_early);
			String absence = getString(R.string.attend_status_absence);

			source = String.format(format, attendHistory.attendCnt,
					attendHistory.lateCnt, attendHistory.earlyCnt,
					attendHistory.absenceCnt);
		}

		SLog.d(tag, "source=" + source);

		return source;
	}

	private HeaderHolder createHeaderHolder(View headerView) {
		HeaderHolder holder = new HeaderHolder();

		holder.titleView = headerView
				.findViewById(R.id.ATTEND_INFO_MAIN_TITLE);
		holder.dayView = headerView
				.findViewById(R.id.ATTEND_INFO_MAIN_DAY);
		holder.professorView = headerView
				.findViewById(R.id.ATTEND_INFO_MAIN_PROFESSOR);
		holder.numView = headerView
				.findViewById(R.id.ATTEND_INFO_MAIN_NUM);

		return holder;
	}

	/**
	 * Updates the footer, passes the next page key to the adapter, then either redraws the adapter
	 * or sets it on the list the first time.
	 */
	private void updateListView(String nextPage) {
		updateFooter(listView.getRefreshableView(), nextPage);

		listAdapter.setSelectedKey(nextPage);

		if (listView.getRefreshableView().getAdapter() != null) {
			listAdapter.notifyDataSetChanged();
		} else {
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * start is posted to the view so it runs on a later pass of the UI thread, after the footer
	 * has been added; stop runs at once.
	 */
	private void setFooterLoading(View footerView, boolean isLoading) {
		View loadingView = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingView
				.getBackground();
		if (isLoading) {
			loadingView.post(new Runnable() {
				@Override
				public void run() {
					animationDrawable.start();
				}
			});
		} else {
			animationDrawable.stop();
		}

	}

	/**
	 * Without arguments no request is sent and no loading indicator is shown.
	 */
	private void init() {
		Bundle bundle = getArguments();

		if (bundle == null) {
			return;
		}

		stdId = bundle.getString("std_id");
		yearTerm = bundle.getString("year_term");
		lectureId = bundle.getString("lecture_Id");
		domainCd = bundle.getString("domain_cd");
		subjectNum = bundle.getString("subject_num");
		classNums = bundle.getString("classes");
		pracClass = bundle.getString("prac_class");

		showLoading(tag);

		// The first load always begins at page "0" and cancels any earlier request first.
		pageNum = "0";
		service.cancel(statusListener);
		service.getStudentAttendHistory(pageNum, stdId, lectureId, yearTerm,
				domainCd, subjectNum, classNums, pracClass, statusListener);

	}

	@Override
	public void onClick(View v) {
		// Returns early when canExcute reports false.
		if (!canExcute()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ATTEND_INFO_MAIN:
			// Adds the lecture info screen on top and pushes this fragment's name onto the back
			// stack, so Back returns here.
			FragmentTransaction transaction = fm.beginTransaction();
			AttendHistoryLectureInfoFragment lecFragment = AttendHistoryLectureInfoFragment
					.newInstance(new Bundle(), lectureId);

			transaction.add(getBaseContainerId(), lecFragment,
					lecFragment.getClass().getSimpleName());
			transaction.addToBackStack(AttendHistoryFragment.class.getSimpleName());
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels the running request so a late response does not reach the destroyed header views,
	 * and stops the footer animation.
	 */
	@Override
	public void onDestroyView() {
		hideLoading(tag);
		service.cancel(statusListener);
		setFooterLoading(footerView, false);
		super.onDestroyView();
	}

	/**
	 * Does nothing; reloading is done through pull-to-refresh.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Holds the four header TextViews, found once in createHeaderHolder and reused for every
	 * response.
	 */
	private class HeaderHolder {
		TextView titleView;
		TextView dayView;
		TextView professorView;
		TextView numView;
	}

}
