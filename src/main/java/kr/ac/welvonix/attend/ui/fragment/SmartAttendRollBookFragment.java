/*
 * Shows a paged roll book of students' attendance for one lecture session and lets the user change
 * it. init reads the arguments, sorts the period list and requests page "0" through the
 * NetworkManager. handleLoaded clears the list for page "0" or appends later pages, then
 * updateAdapter derives the read-only and cancel flags from server time and shows or hides the
 * loading footer. Reaching the last row requests the next page, and pull-to-refresh restarts at
 * "0". A status tap sends one student's per-period codes, and the confirm button sends a request
 * for the whole class; modifyListener patches matching rows or reloads everything. initAdapter
 * must run before init because it creates attendApi and the adapter.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.attend.adapter.RollbookAdapter;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.request.ReqModifyAttendStatusForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro.StudentAttendList;
import kr.ac.welvonix.attend.protocol.vo.response.ResModifyAttendStatusForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResModifyAttendStatusForPro.StudentList;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import listener.OnLastItemListener;
import app.network.NetworkManager;
import app.attend.util.DateUtils;

public class SmartAttendRollBookFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Key passed to showLoading and hideLoading, so each spinner shown here is hidden under the
	 * same key.
	 */
	private String tag = SmartAttendRollBookFragment.class.getSimpleName();

	private Button confirmButton;

	private CustomPullToRefreshListView listView;
	private View footerView;

	/** HTTP Connection API. */
	private NetworkManager attendApi;

	/** Argument - String: 강의ID. */
	private String lectureId;
	/** Argument - String: 휴보강일련번호. */
	private String cancelSeq;
	/** Argument - String: 주차. */
	private String week;
	/** Argument - String: 휴보강일자. */
	private String day;
	/** Argument - String: 학년학기. */
	private String term;
	/** Argument - String: 영역코드. */
	private String domainCd;
	/** Argument - String: 과목번호. */
	private String subjectNum;
	/** Argument - String: 강의분반. */
	private String classes;
	/** Argument - String: 실험실습여부. */
	private String pracClass;
	/** Argument - List: 학정별시간표. */
	private ArrayList<PeriodList> periodList;
	/** Response - String: 서버시간. */
	private String sysTime;
	/** Argument - String: 검색조건. */
	private String searchType;
	/** Argument - String: 이름/학번. */
	private String stdInfo;
	/** 요청할 페이지번호. */
	private String pageNum;
	/** Argument - String: 강의상태. */
	public String lectureStatus;

	/** Response - object: 학생출석정보. */
	private ResLectureAttendStudentListForPro lectureAttendList;

	/** Adapter. */
	private RollbookAdapter adapter;
	/** 학생 목록. */
	private ArrayList<StudentAttendList> studentItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_smart_attend_rollbook, container, false);

		topBar = v.findViewById(R.id.ATTEND_ROLLBOOK_TOP);
		confirmButton = v.findViewById(R.id.ATTEND_ROLLBOOK_TOP_CONFIRM);
		confirmButton.setOnClickListener(this);
		listView = v.findViewById(R.id.ATTEND_ROLLBOOK_LIST);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.setOnRefreshListener(refreshListener);

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

		// A kept response means the view is being rebuilt, so the existing adapter and rows are
		// reattached without a new request. Otherwise the adapter and API are created first,
		// because init needs attendApi.
		if (lectureAttendList != null) {
			updateAdapter(lectureAttendList.nextPageNum, sysTime, day);
		} else {
			initAdapter();
			init();
		}

		// 검색 조건이 "0"이 아니거나 MA 사용자인 경우, 상단 영역 숨기기.
		BaseActivity.UserType type = getUserType();
		// A null searchType is not equal to "0", so it also hides the top bar.
		topBar.setVisibility(!TextUtils.equals(searchType, "0") || type == BaseActivity.UserType.MA ? View.GONE : View.VISIBLE);

		return v;
	}

	@Override
	public void onDestroyView() {
		hideLoading(tag);
		// Both pending requests are cancelled so their callbacks cannot touch the destroyed views.
		attendApi.cancel(loadListener);
		attendApi.cancel(modifyListener);

		setFooterLoading(footerView, false);

		super.onDestroyView();
	}

	@Override
	protected void hideLoading(String tag) {
		super.hideLoading(tag);

		// Every listener path calls hideLoading, so this also ends a pull-to-refresh gesture
		// however the request finishes.
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void refresh() {
		init();
	}

	private void init() {
		SLog.debug("SmartAttendRollBookFragment", ">> init()");
		final Bundle args = getArguments();
		if (args == null) {
			// Without arguments nothing is requested and the list stays empty.
			return;
		}
		lectureId = args.getString("lecture_Id");
		cancelSeq = args.getString("cancel_seq");
		week = args.getString("week");
		day = args.getString("day");
		term = args.getString("term");
		domainCd = args.getString("domain_cd");
		subjectNum = args.getString("subject_num");
		classes = args.getString("classes");
		pracClass = args.getString("prac_class");
		stdInfo = args.getString("stdInfo");
		searchType = args.getString("searchType");
		periodList = args.getParcelableArrayList("period_list");
		lectureStatus = args.getString("lectureStatus");

		 //교시 순서로 정렬
		if (periodList != null && periodList.size() > 0) {
			// The list must be in period order because the last entry's endTime and each index in
			// resolveStatus depend on it. A shorter period number sorts first, so "9" comes before
			// "10"; periods of equal length are compared by the default locale's collator.
			Collections.sort(periodList, periodComparator);
		}
		showLoading(tag);
		// Page "0" tells handleLoaded to clear the rows. The earlier load is cancelled so a stale
		// page cannot be appended after this one.
		pageNum = "0";
		attendApi.cancel(loadListener);
		attendApi.getLectureAttendStudentListForPro(lectureId, pageNum, week, day, term, cancelSeq, domainCd, subjectNum, classes, pracClass,
					searchType, stdInfo, loadListener);
	}

	private final Comparator<PeriodList> periodComparator = new Comparator<PeriodList>() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(PeriodList lhs, PeriodList rhs) {
			return comparePeriods(lhs, rhs);
		}

		public int comparePeriods(PeriodList a, PeriodList b) {
			// A null period throws here. Example: "2" and "11" give 1 - 2 = -1, so "2" sorts
			// first.
			if (a.period.length() != b.period.length()) {
				return a.period.length() - b.period.length();
			}
			return collator.compare(a.period, b.period);
		}
	};

	public String getSearchType() {
		return searchType;
	}

	public String getStdInfo() {
		return stdInfo;
	}

	public String getWeek() {
		return week;
	}

	private View topBar;

	/**
	 * Factory.
	 * @param args 인자를 담을 Bundle
	 * @param lectureId 강의ID
	 * @param cancelSeq 휴보강일련번호
	 * @param week 주차
	 * @param day 휴보강일자
	 * @param term 학년학기
	 * @param domainCd 영역코드
	 * @param subjectNum 과목번호
	 * @param classes 강의분반
	 * @param pracClass 실험실습여부
	 * @param periodList 학정별시간표
	 * @param stdInfo 이름/학번
	 * @param searchType 검색조건
	 * @param lectureStatus 강의상태
	 */
	public static SmartAttendRollBookFragment newInstance(Bundle args, String lectureId, String cancelSeq,
														  String week, String day, String term, String domainCd, String subjectNum,
														  String classes, String pracClass, ArrayList<PeriodList> periodList,
														  String stdInfo, String searchType, String lectureStatus) {
		// These keys must match the ones read in init.
		args.putString("lecture_Id", lectureId);
		args.putString("cancel_seq", cancelSeq);
		args.putString("week", week);
		args.putString("day", day);
		args.putString("term", term);
		args.putString("domain_cd", domainCd);
		args.putString("subject_num", subjectNum);
		args.putString("classes", classes);
		args.putString("prac_class", pracClass);
		args.putParcelableArrayList("period_list", periodList);
		args.putString("stdInfo", stdInfo);
		args.putString("searchType", searchType);
		args.putString("lectureStatus", lectureStatus);

		SmartAttendRollBookFragment f = new SmartAttendRollBookFragment();
		f.setArguments(args);
		return f;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ATTEND_ROLLBOOK_TOP_CONFIRM) {
			// Uses the last loaded response, so a tap before the first page has arrived does
			// nothing. A hold flag of "Y" blocks changing every student.
			if (lectureAttendList == null) {
				return;
			}
			if ("Y".equals(lectureAttendList.attendHoldYn)) {
				showToast(getString(R.string.absence_cant_change));
				return;
			}
			// Read-only is set in updateAdapter when the server time is earlier than the lecture
			// day.
			if (adapter.isReadOnly()) {
				showToast(getString(R.string.attend_cant_change));
				return;
			}

			final ListDialog dialog = new ListDialog(getActivity());
			dialog.setTitle(getString(R.string.alert));
			dialog.setContent(getString(R.string.attend_rollbook_all_attend_confirm));
			dialog.setListener(confirmListener);
			((SCampusApplication) getActivity().getApplication()).showDialog(dialog);
		}
	}

	private ListDialog.ListDialogListener confirmListener = new ListDialog.ListDialogListener() {

		@Override
		public void onConfirm(Bundle args) {
			if (!canExcute()) {
				return;
			}
			showLoading(tag);
			attendApi.cancel(modifyListener);
			// The whole-class request sends the flag "Y" and code "A" with no student list, while
			// the single-student path sends "N".
			attendApi.modifyAttendStatusForPro(lectureId, cancelSeq, "Y", day, "A", null, modifyListener);
		}

		@Override
		public void onClose(Bundle args) {
			canExcute();
		}

	};

	private HttpBaseConnectionTask.OnStatusListener loadListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onReceived(ResMsgHeader header, Object object) {
			handleLoaded(header, (ResLectureAttendStudentListForPro) object);
		}

		private void handleLoaded(ResMsgHeader header, ResLectureAttendStudentListForPro res) {
			// "000000" is the only success code; any other code shows the server's message and
			// leaves the rows unchanged.
			if (TextUtils.equals(header.resCd, "000000")) {
				// pageNum is the page that was requested, so "0" means replace the rows rather
				// than append.
				boolean firstPage = TextUtils.equals(pageNum, "0");

				// 최초 아이템 초기화.
				if (firstPage) {
					// 학생 아이템 삭제
					studentItems.clear();

					// The selection is reset because the old row positions no longer apply after
					// the clear.
					adapter.setSelectedPosition(-1);
					// 휴강 확정된 강의는 출석 체크를 잠금.
					if (TextUtils.equals(getString(R.string.class_cancellation_fixed), lectureStatus) || TextUtils.equals("휴강", lectureStatus)) {
						adapter.setCheckLocked(true);
					} else {
						adapter.setCheckLocked(false);
					}
					if (listView != null) {
						// Posted so the jump to the top runs after the list has taken in the new
						// data.
						listView.post(new Runnable() {

							@Override
							public void run() {
								listView.getRefreshableView().setSelection(0);
							}

						});
					}
					SLog.debug("SmartAttendRollBookFragment", "onReceived() items clear");
				}

				// 학생 아이템 추가
				lectureAttendList = res;
				sysTime = header.sysTime;
				
				ArrayList<StudentAttendList> list = res.studentAttendList;
				for (StudentAttendList item : list) {
					// Each row carries the hold flag of the page it arrived with.
					item.attendHoldYn = res.attendHoldYn;
				}
				studentItems.addAll(res.studentAttendList);
				SLog.debug("SmartAttendRollBookFragment", "onReceived() items added");

				// 아이템 새로 고침.
				updateAdapter(res.nextPageNum, sysTime, day);
				adapter.notifyDataSetChanged();
			} else {
				showToast(header.resMsg);
			}

			// Runs on both the success and error paths, so the spinner never outlives the
			// response.
			hideLoading(tag);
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

		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			try {
				// If the fragment is detached, getActivity() returns null; the resulting exception
				// is caught and printed.
				showToast(header.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private HttpBaseConnectionTask.OnStatusListener modifyListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onReceived(ResMsgHeader header, Object object) {
			handleModified(header, (ResModifyAttendStatusForPro) object);
		}

		private void handleModified(ResMsgHeader header, ResModifyAttendStatusForPro res) {
			if (TextUtils.equals(header.resCd, "000000")) {
				// A whole-class result reloads from page "0". refresh shows the loading indicator
				// again, and the load listener hides it later.
				if (TextUtils.equals(res.totalAttendYN, "Y")) {
					refresh();
					return;
				} else {
					// 아이템 새로고침
					ArrayList<StudentList> studentList = res.studentList;
					for (StudentList item : studentList) {
						for (StudentAttendList list : studentItems) {
							// Rows are matched by student ID and the search stops at the first
							// match; rows missing from the reply keep their status.
							if (TextUtils.equals(item.studentId, list.stdId)) {
								list.attendStatus = item.attendStatus;
								list.selected = false;
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				showToast(header.resMsg);
			}
			hideLoading(tag);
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

		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			try {
				showToast(header.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Unlike init, this keeps the current arguments and period order and shows no loading
			// dialog, because the pull indicator serves that role.
			pageNum = "0";
			attendApi.cancel(loadListener);
			attendApi.getLectureAttendStudentListForPro(lectureId, pageNum, week, day, term, cancelSeq, domainCd, subjectNum, classes, pracClass, searchType, stdInfo, loadListener);
		}
	};

	private void initAdapter() {
		final Activity a = getActivity();
		if (a == null) {
			// With no activity, attendApi and the adapter stay null.
			return;
		}

		if (studentItems == null) {
			// The list is kept across view rebuilds so the loaded rows survive.
			studentItems = new ArrayList<>();
		}
		attendApi = ((SCampusApplication) a.getApplication()).getNetworkManager();
		adapter = new RollbookAdapter(getActivity(), getUserType(), studentItems, searchListener, rowListener);
	}

	private void updateAdapter(String pageNum, String sysTime, String day) {
		SLog.debug("SmartAttendRollBookFragment", ">> setAdapter()");

		//is cancelable
		long tryDate = DateUtils.parseDateMillis(sysTime);
		long date = DateUtils.parseDateMillis(day);
		// cDate is the parsed server time minus the parsed lecture day. Example: server 500 ms
		// behind gives -500, which the next check turns into 0, so the roll book stays editable.
		long cDate = tryDate - date;
		if (cDate < 0 && cDate > -1000) {
			cDate = 0;
		}
		adapter.setReadOnly(cDate < 0);

		// Only when cDate is exactly 0, time of day is compared instead: sysTime from index 8
		// against the endTime of the last period, which is the latest because of the sort in init.
		if (cDate == 0 && periodList != null && periodList.size() > 0) {
			PeriodList lastPeriod = periodList.get(periodList.size() - 1);
			tryDate = DateUtils.parseTimeOfDayMillis(sysTime.substring(8));
			date = DateUtils.parseTimeOfDayMillis(lastPeriod.endTime);
			cDate = tryDate - date;
		}
		toggleFooter(listView.getRefreshableView(), pageNum);

		// Example: on the lecture day, with the server time before the last period's end, cDate is
		// negative and cancel-as-none is set.
		adapter.setCancelAsNone((cDate <= 0));

		adapter.setSelectedKey(pageNum);

		//adapter for refresh
		if (listView.getRefreshableView().getAdapter() != null) {
			if (!TextUtils.equals(this.pageNum, "0")) {
				adapter.notifyDataSetChanged();
				return;
			}
		}

		listView.setAdapter(adapter);
	}

	private void toggleFooter(ListView listView, String pageNum) {
		int footerCnt = listView.getFooterViewsCount();
		// An empty page number or "E" (any case) means there are no more pages. The footer is
		// added, not selectable, only when absent and removed only when present.
		if (TextUtils.isEmpty(pageNum) || pageNum.equalsIgnoreCase("E")) {
			if (footerCnt >= 1) {
				listView.removeFooterView(footerView);
				setFooterLoading(footerView, false);
			}
		} else {
			if (footerCnt < 1) {
				listView.addFooterView(footerView, null, false);
				setFooterLoading(footerView, true);
			}
		}
	}

	private void setFooterLoading(View v, boolean bind) {
		View loading = v.findViewById(R.id.LIST_FOOTER_LOADING);
		// The footer background must be an AnimationDrawable or this cast fails. Starting is
		// posted so it runs after the view is attached.
		final AnimationDrawable animation = (AnimationDrawable) loading.getBackground();
		if (bind) {
			loading.post(new Runnable() {

				@Override
				public void run() {
					animation.start();
				}
			});
		} else {
			animation.stop();
		}
	}

	private OnLastItemListener searchListener = new OnLastItemListener() {

		@Override
		public void onLastItem(String pageNum) {
			// Same end-of-pages test as toggleFooter. A load already in flight is not repeated,
			// which avoids requesting the same page twice.
			if (TextUtils.isEmpty(pageNum) || pageNum.equalsIgnoreCase("E")) {
				return;
			}

			if (attendApi.isRunning(loadListener)) {
				return;
			}

			final Bundle args = getArguments();
			if (args == null) {
				return;
			}
			// Set the next page number.
			SmartAttendRollBookFragment.this.pageNum = pageNum;

			// GetLectureStudentList.
			attendApi.cancel(loadListener);
			attendApi.getLectureAttendStudentListForPro(lectureId, SmartAttendRollBookFragment.this.pageNum, week, day, term, cancelSeq, domainCd, subjectNum, classes, pracClass,
					searchType, stdInfo, loadListener);
		}

	};

	/**
	 * 보기 클릭시
	 */
	private RollbookAdapter.RollbookListener rowListener = new RollbookAdapter.RollbookListener() {

		@Override
		public void onRowClicked(StudentAttendList item) {
			if (!canExcute()) {
				return;
			}

			FragmentTransaction t = fm.beginTransaction();
			AttendDetailFragment f = AttendDetailFragment.newInstance(new Bundle(), lectureId, week, day,
					term, cancelSeq, domainCd, subjectNum, classes, pracClass, item.stdId);
			// The detail screen is added on top with a back-stack entry, so Back returns to this
			// roll book with its rows intact.
			t.add(getBaseContainerId(), f, f.getClass().getSimpleName());
			t.addToBackStack(SmartAttendRollBookFragment.class.getSimpleName());
			t.commit();
		}

		@Override
		public void onAttendStatusSelected(int position, String studentId) {
			if (!canExcute()) {
				return;
			}

			ArrayList<ReqModifyAttendStatusForPro.StudentList> students = new ArrayList<>();

			ReqModifyAttendStatusForPro.StudentList student = new ReqModifyAttendStatusForPro.StudentList();
			student.studentId = studentId;
			student.yearTerm = term;

			// With no periods, the student is sent with no period entries.
			if (periodList != null && periodList.size() > 0) {
				// 교시가 하나뿐이면 상태 3은 선택할 수 없음.
				int size = periodList.size();
				// With a single period, status 3 is rejected before any request is sent.
				if (size == 1 && position == 3) {
					showToast(R.string.attend_cant_select_early);
					return;
				}
				for (int i = 0; i < size; i++) {
					PeriodList period = periodList.get(i);
					ReqModifyAttendStatusForPro.StudentList.AttendList attend = new ReqModifyAttendStatusForPro.StudentList.AttendList();
					attend.period = period.period;
					// Example with three periods: position 2 gives S, A, A; position 3 gives A, A,
					// O; position 4 gives C, C, C.
					attend.attendStatus = resolveStatus(i, size, position);
					student.attendList.add(attend);
				}
			}

			students.add(student);
			showLoading(tag);
			attendApi.cancel(modifyListener);
			// The request-level code comes from toStatusCode, and the "N" flag marks a
			// single-student change.
			attendApi.modifyAttendStatusForPro(lectureId, cancelSeq, "N", day, toStatusCode(position), students, modifyListener);
		}

		private String resolveStatus(int index, int count, int position) {
			// 상태 2는 첫 교시에만, 상태 3은 마지막 교시에만 적용하고 나머지 교시는 출석("A")으로 처리.
			if (position == 2 && index > 0) {
				return "A";
			}
			if (position == 3 && index < count - 1) {
				return "A";
			}
			return toStatusCode(position);
		}

		private String toStatusCode(int position) {
			String status = null;
			// Only positions 1 to 4 are mapped; any other position yields null.
			switch (position) {
			case 1:
				status = "A";
				break;
			case 4:
				status = "C";
				break;
			case 2:
				status = "S";
				break;
			case 3:
				status = "O";
				break;
			}
			return status;
		}

		@Override
		public void showMessage(String message) {
			showToast(message);
		}

	};

}
