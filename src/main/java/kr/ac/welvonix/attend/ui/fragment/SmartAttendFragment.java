/*
 * Drives a lecture's smart-attendance screen, which has a day header and three tabs. init requests
 * the lecture's week list. handleResponse sorts the days, selects the one equal to the lecture
 * start date, checks the current tab and fills the header. The header arrows step cyclically
 * through the days, and applyTerm rewrites the roll book's arguments and schedules a delayed
 * refresh while that tab is shown. The search tab's callback stores a filter and switches to the
 * roll book tab, where createTabFragment builds a new roll book when the week or the filter
 * differs from the existing one.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.TermUtils;
import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResWeekList;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.SectionHeader;
import kr.ac.welvonix.attend.ui.component.SectionHeaderForAttend;
import kr.ac.welvonix.attend.ui.component.TabButtonGroup;

public class SmartAttendFragment extends BaseOptionsFragment {
	/**
	 * Used as the key for showing and hiding this screen's loading view.
	 */
	private String tag = SmartAttendFragment.class.getSimpleName();
	private Handler handler;
	private NetworkManager service;
	private LectureList lecture;
	private ResWeekList weekList;
	private SectionHeaderForAttend headerView;
	private SectionHeader statusHeader;
	private TabButtonGroup tabGroup;
	/**
	 * Index into the sorted termList; the arrow handlers keep it between 0 and size-1.
	 */
	private int currentIndex;
	/**
	 * searchType and stdInfo hold the roll book filter; a day change or a switch to tab 0 or 1
	 * resets them to "0" and "".
	 */
	private String searchType = "0";
	private String stdInfo;
	/**
	 * Set by updateHeader and passed to each new roll book.
	 */
	private String lectureStatus;
	private int tabIndex = 0;
	private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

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

		@Override
		public void onReceived(ResMsgHeader header, Object resPacket) {
			handleResponse(header, (ResWeekList) resPacket);
		}

		@Override
		public void onFailed(Exception err) {

			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void handleResponse(ResMsgHeader header, ResWeekList response) {
			if (TextUtils.equals(header.resCd, "000000")) {
				// No lecture days: leave this screen
				if (response.termList == null || response.termList.size() == 0) {
					showToast(R.string.main_not_during_semester);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					fm.beginTransaction().remove(SmartAttendFragment.this).commit();
					fm.popBackStack();
					return;
				}
				weekList = response;

				// Days are ordered ascending by their day strings using the default-locale
				// Collator.
				Collections.sort(weekList.termList, comparator);
				// Select the day matching the lecture's start date
				for (int i = 0; i < weekList.termList.size(); i++) {
					ResWeekList.TermList termData = weekList.termList.get(i);
					if (TextUtils.equals(termData.day, lecture.startDate)) {
						currentIndex = i;
						tabGroup.setChecked(tabIndex);
						updateHeader(termData);
						hideLoadingDelayed(tag);
						return;
					}
				}
			} else {
				showToast(header.resMsg);
			}

			hideLoading(tag);
		}
	};
	private TabButtonGroup.OnSelectionChangeListener tabListener = new TabButtonGroup.OnSelectionChangeListener() {

		@Override
		public void onTabSelected(TabButtonGroup tabGroup, int index) {
			// The content container is replaced without a back-stack entry, so Back leaves the
			// screen instead of undoing tab switches.
			SLog.d(tag, "prev=" + tabIndex + ", index=" + index);
			tabIndex = index;
			hideSoftInput();
			Fragment fragment = createTabFragment(index);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.SMART_ATTEND_CONAINER, fragment, fragment.getClass().getSimpleName());
			transaction.commit();
		}
	};
	private SectionHeaderForAttend.AttendEventListener headerListener = new SectionHeaderForAttend.AttendEventListener() {

		@Override
		public void onLeftArrowClick() {
			// Wraps around: with 5 days, going left from 0 gives 4, and going right from 4 gives
			// 0.
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = weekList.termList.size() - 1;
			}
			hideSoftInput();
			applyTerm(currentIndex);
		}

		@Override
		public void onRightArrowClick() {
			currentIndex++;
			if (currentIndex >= weekList.termList.size()) {
				currentIndex = 0;
			}
			hideSoftInput();
			applyTerm(currentIndex);
		}
	};
	private LectureAttendSearchFragment.AttendFilterListener codeListener = new LectureAttendSearchFragment.AttendFilterListener() {

		@Override
		public void onSearch(String searchType, String stdInfo) {
			// The qualified this is needed because the parameters shadow the fields.
			SmartAttendFragment.this.searchType = searchType;
			SmartAttendFragment.this.stdInfo = stdInfo;
			// Switch to the roll book tab with the new filter
			tabIndex = 2;
			tabGroup.setChecked(tabIndex);

		}
	};
	private SmartAttendRollBookFragment recordFragment;
	private LectureAttendSearchFragment codeFragment;
	private SmartAttendInfoFragment statusFragment;
	/**
	 * A raw Comparator that casts both arguments to TermList; one Collator for the default locale
	 * is created and reused.
	 */
	private final Comparator comparator = new Comparator() {
		private final Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return compareTerms((ResWeekList.TermList) o1, (ResWeekList.TermList) o2);
		}

		public int compareTerms(ResWeekList.TermList term1, ResWeekList.TermList term2) {
			return collator.compare(term1.day, term2.day);
		}

	};

	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Reload the roll book if it is the visible tab
			if (tabGroup.getCheckedButtonIndex() == 2 && recordFragment != null) {

				if (recordFragment != null) {
					recordFragment.refresh();
				}
			}
		}
	};

	@Override
	public View getView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smart_attend, viewGroup, false);
		headerView = view.findViewById(R.id.SMART_ATTEND_HEADER);
		statusHeader = view.findViewById(R.id.SMART_ATTEND_STATUS);
		tabGroup = view.findViewById(R.id.SMART_ATTEND_TABS);

		headerView.setEventListener(headerListener);
		tabGroup.setEventListener(tabListener);

		init();
		return view;

	}

	@Override
	public void refresh() {
		init();
	}

	private void init() {
		Activity activity = getActivity();
		if (activity != null) {
			// A new Handler is created on each init, and applyTerm posts refreshTask to it.
			handler = new Handler();

			service = ((SCampusApplication) activity.getApplication()).getNetworkManager();
			Bundle bundle = getArguments();
			if (bundle != null) {
				// lecture must be present, since both the request and createTabFragment read its
				// fields.
				lecture = bundle.getParcelable("lecture_info");
				showLoading(tag);
				service.cancel(statusListener);
				service.getWeekList(lecture.lectureId, statusListener);
			}
		}
	}

	@Override
	public void onDestroyView() {

		hideLoading(tag);
		service.cancel(statusListener);
		// Clears the Universal Image Loader memory cache when the view is torn down.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroyView();
	}

	public static SmartAttendFragment newInstance(Bundle bundle, LectureList lecture) {
		bundle.putParcelable("lecture_info", lecture);
		SmartAttendFragment fragment = new SmartAttendFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void applyTerm(int index) {
		// An out-of-range index does nothing. Otherwise the filter is reset along with the header.
		if (weekList.termList.size() > index) {
			ResWeekList.TermList termData = weekList.termList.get(index);
			updateHeader(termData);
			searchType = "0";
			stdInfo = "";

			// Point the existing roll book at the newly selected day
			if (recordFragment != null) {
				// The existing roll book's own argument bundle is edited, so its next refresh
				// reads the new day, week, term and periods.
				Bundle bundle = recordFragment.getArguments();
				bundle.putString("cancel_seq", termData.cancelSeq);
				bundle.putString("week", termData.currentWeek);
				bundle.putString("day", termData.day);
				bundle.putString("term", termData.yearTerm);
				bundle.putString("stdInfo", "");
				bundle.putString("searchType", "0");
				bundle.putString("lectureStatus", termData.lectureStatus);
				bundle.putParcelableArrayList("period_list", termData.periodList);
				SLog.i("", "----->>  " + termData.day);
				SLog.i("", "----->>  " + termData.toString());
			}

			if (tabGroup.getCheckedButtonIndex() == 2) {
				// Removing the pending task first means rapid arrow clicks cause one refresh, 500
				// ms after the last click.
				handler.removeCallbacks(refreshTask);
				handler.postDelayed(refreshTask, 500);

			}
		}
	}

	// Builds the content fragment for the selected tab
	private Fragment createTabFragment(int index) {
		// The status and search fragments are created once and then reused; each new fragment's
		// bundle carries the user type under "type".
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", getUserType());
		switch (index) {
			case 0:
				if (statusFragment == null) {
					statusFragment = SmartAttendInfoFragment.newInstance(bundle, lecture.lectureId);
				}
				fragment = statusFragment;
				stdInfo = "";
				searchType = "0";
				break;
			case 1:
				if (codeFragment == null) {
					codeFragment = LectureAttendSearchFragment.newInstance(bundle, lecture.lectureId, codeListener);
				}
				fragment = codeFragment;
				stdInfo = "";
				searchType = "0";
				break;

			case 2:
				// Recreate the roll book only when the week or the filter changed
				if (weekList.termList.size() > currentIndex) {
					ResWeekList.TermList term = weekList.termList.get(currentIndex);
					// If the week, stdInfo and searchType all match, the existing roll book is
					// reused, so returning to tab 2 keeps it as it was.
					if (recordFragment == null || !TextUtils.equals(recordFragment.getWeek(), term.currentWeek) || !TextUtils.equals(recordFragment.getStdInfo(), stdInfo)
							|| !TextUtils.equals(recordFragment.getSearchType(), searchType)) {
						recordFragment = SmartAttendRollBookFragment.newInstance(bundle, lecture.lectureId, //
								term.cancelSeq, term.currentWeek, term.day, term.yearTerm, //
								lecture.domainCd, lecture.subjectNum, lecture.classes, lecture.pracClass, term.periodList, //
								stdInfo, searchType, lectureStatus);
					}
				}
				fragment = recordFragment;
				break;
		}

		return fragment;
	}

	private void updateHeader(ResWeekList.TermList term) {
		// Returns while detached, because the getString calls need a context.
		if (getActivity() == null)
			return;
		String time;

		StringBuilder sb = new StringBuilder();
		// English puts the week label before the number and the weekday before the month-day;
		// other languages reverse both pairs.
		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
			sb.append(TermUtils.formatShortYearTerm(getActivity(), term.yearTerm));
			sb.append(getString(R.string.space));
			sb.append(getString(R.string.main_pro_week_text));
			sb.append(term.currentWeek);
			sb.append(getString(R.string.rest_space));
			sb.append(DateUtils.formatWeekday(term.day));
			sb.append(DateUtils.formatMonthDay(term.day));

		} else {
			sb.append(TermUtils.formatShortYearTerm(getActivity(), term.yearTerm));
			sb.append(getString(R.string.space));
			sb.append(term.currentWeek);
			sb.append(getString(R.string.main_pro_week_text));
			sb.append(getString(R.string.rest_space));
			sb.append(DateUtils.formatMonthDay(term.day));
			sb.append(DateUtils.formatWeekday(term.day));

		}

		// Append the lecture status unless it is normal
		if (!TextUtils.equals(term.lectureStatus, getString(R.string.normal))) {
			sb.append(getString(R.string.rest_space));
			sb.append(term.lectureStatus);
		}

		time = sb.toString();
		headerView.setTime(time);

		String title = getString(R.string.smart_attend_status);

		try {
			String color = "#000000";
			// The color is chosen by matching the status against the localized start and cancel
			// strings; any other status keeps the default.
			if (TextUtils.equals(term.lectureStatus, getString(R.string.start_lecture))) {
				color = "#193296";
			} else if (TextUtils.equals(term.lectureStatus, getString(R.string.cancel_lecture))) {
				color = "#f65647";
			}
			// For example, status X appends a font tag wrapping "(X)" in the chosen color, which
			// Html.fromHtml renders below.
			title += String.format("<font color=\"%s\">(%s)</font>", color, term.lectureStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The displayed day's status is stored here for the next roll book that createTabFragment
		// builds.
		lectureStatus = term.lectureStatus;

		SLog.d(tag, "title=" + title);
		statusHeader.getTitleView().setText(Html.fromHtml(title));
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}


}
