/*
 * Shows one lecture's details: its title, weekly schedule, professors and phone numbers,
 * attendance rule texts, teaching assistants and an absence standards table. onCreateView inflates
 * the layout, binds the view holders and takes the network manager from the application. It then
 * either redraws the kept lectureDetail or calls init, which reads the lecture id from the
 * arguments and requests the detail through lectureListener. A successful response is stored and
 * passed to renderDetail, and every outcome hides the loading indicator. Build instances through
 * newInstance so the arguments carry the id, and refresh re-runs init.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import app.network.NetworkManager;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.DayList;
import kr.ac.welvonix.attend.protocol.vo.ProfList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureDetail;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.AbsenceTable;
import kr.ac.welvonix.attend.ui.component.AttendTATable;

public class SmartAttendInfoFragment extends BaseFragment {


	/**
	 * Key passed to both showLoading and hideLoading so the two calls pair up.
	 */
	private String tag = SmartAttendInfoFragment.class.getSimpleName();
	private String lectureId;
	
	private NetworkManager attendService;
	/**
	 * Set only on a success response; when non-null, onCreateView redraws from it without a new
	 * request.
	 */
	private ResLectureDetail lectureDetail;
	
	private InfoMainViews infoViews;
	private ConditionViews conditionViews;
	private AttendTATable taTable;
	private AbsenceTable absenceTable;

	private void init() {
		final Bundle args = getArguments();
		// With no arguments, no request is made and the views stay empty.
		if (args == null) return;
		
		lectureId = args.getString("lecture_Id");
		showLoading(tag);
		// refresh can call init again while an earlier load is still running, so the listener is
		// cancelled before the new request is issued.
		attendService.cancel(lectureListener);
		attendService.getLectureDetail(lectureId, lectureListener);
	}
	

	/**
	 * Writes the id into the caller's own bundle, which then becomes the fragment's arguments;
	 * args must be non-null, and the key must match the one init reads.
	 */
	public static SmartAttendInfoFragment newInstance(final Bundle args, final String lectureId) {
		args.putString("lecture_Id", lectureId);
		
		final SmartAttendInfoFragment f = new SmartAttendInfoFragment();
		f.setArguments(args);
		
		return f;		
	}

	/**
	 * Puts one line per DayList entry, joined by cr. Each line is formatMsg filled with the day
	 * and the start and end times, then a space, the building plus a space if present, and the
	 * room if present. Two entries give two lines; an empty list gives "", and a detached fragment
	 * gives null.
	 */
	private String formatLectureDays(final ArrayList<DayList> dayList) {
		Activity act = getActivity();
		if (act == null) return null;
		
		final StringBuffer buff = new StringBuffer();
		final String formatMsg = getString(R.string.format_lecture_day);
		final String space = getString(R.string.space);
		final String cr = getString(R.string.carriage_return);
		
		for (DayList item : dayList) {
			if (buff.length() > 0) {
				buff.append(cr);
			}
			
			buff.append(
					String.format(
								formatMsg,
								item.dayOfweek,
								DateUtils.formatTimeHourMinute(item.startTime),
								DateUtils.formatTimeHourMinute(item.endTime)
							)
						);
			
			buff.append(space);
			if (!TextUtils.isEmpty(item.buildingNm)) {
				buff.append(item.buildingNm);
				buff.append(space);
			}
			if (!TextUtils.isEmpty(item.roomNm)) {
				buff.append(item.roomNm);
			}
		}
		
		return buff.toString();
	}
	
	/**
	 * Joins numbers with sep and a space between entries, in the same order as
	 * formatProfessorNames. Returns null when detached and "" for an empty list.
	 */
	private String formatPhoneNumbers(final ArrayList<ProfList> list) {
		final Activity act = getActivity();
		if (act == null) return null;
		
		final StringBuffer buff = new StringBuffer();
		final String space = getString(R.string.space);
		final String sep = getString(R.string.rest);
		
		for (ProfList item : list) {
			if (buff.length() > 0) {
				buff.append(sep);
				buff.append(space);
			}
			
			buff.append(item.phoneNum);
		}
		return buff.toString();
	}
	
	private String formatProfessorNames(final ArrayList<ProfList> list) {
		final Activity act = getActivity();
		if (act == null) return null;
		
		final StringBuffer buff = new StringBuffer();
		final String space = getString(R.string.space);
		final String sep = getString(R.string.rest);
		
		for (ProfList item : list) {
			if (buff.length() > 0) {
				buff.append(sep);
				buff.append(space);
			}
			
			// English shows the bare name; other languages follow the name with a space and the
			// professor string.
			if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
				buff.append(item.profNm);
			} else {
				buff.append(item.profNm);
				buff.append(space);
				buff.append(getString(R.string.professor));
			}
		}
		return buff.toString();
	}
	
	private ConditionViews bindConditionViews(final View v) {
		final ConditionViews holder = new ConditionViews();
		holder.attendGuide = v.findViewById(R.id.ATTEND_CONDITION_ATTEND_GUIDE);
		holder.lateGuide = v.findViewById(R.id.ATTEND_CONDITION_LATE_GUIDE);
		holder.absenceGuide = v.findViewById(R.id.ATTEND_CONDITION_ABSENCE_GUIDE);
	
		return holder;
	}
	
	private InfoMainViews bindInfoViews(final View v) {
		final InfoMainViews h = new InfoMainViews();
		h.title = v.findViewById(R.id.ATTEND_INFO_MAIN_TITLE);
		h.day = v.findViewById(R.id.ATTEND_INFO_MAIN_DAY);
		h.professor = v.findViewById(R.id.ATTEND_INFO_MAIN_PROFESSOR);
		h.num = v.findViewById(R.id.ATTEND_INFO_MAIN_NUM);
		return h;
	}
	
	private void renderDetail(final ResLectureDetail detail) {
		// The formatters return null if the fragment is detached, and setText then receives null.
		infoViews.title.setText(detail.lectureNm);
		infoViews.day.setText(formatLectureDays(detail.dayList));
		infoViews.professor.setText(formatProfessorNames(detail.profList));
		infoViews.num.setText(formatPhoneNumbers(detail.profList));
		
		// A missing or non-numeric lateStartTime makes Integer.valueOf throw, leaving 0, so the
		// extra text is still appended; only a negative number skips it.
		int lateStart = 0;
		try {
			lateStart = Integer.valueOf(detail.lateStartTime); 
		} catch (NumberFormatException e) {}
		
		
		/// 출석유예, 지각
		String msg = String.format(
								getString(R.string.smart_attend_rule_attend),
								detail.attendStartTime,
								detail.lateStartTime
							);
		conditionViews.attendGuide.setText(msg);
		if (lateStart >= 0) {
			msg = String.format(getString(R.string.smart_attend_rule_append_data), lateStart);
			conditionViews.attendGuide.append(msg);
		}
		
		int lateEnd = 0;
		String absenceStart = detail.absenceStartTime;
		
		// An empty or "0" absence start means there is no late window. Absence then begins at the
		// late start, and the late guide is hidden. The kept detail stays as received, so a
		// recreated view draws the same.
		if (TextUtils.isEmpty(absenceStart) ||
				TextUtils.equals(absenceStart, "0")) {
			absenceStart = detail.lateStartTime;
			conditionViews.lateGuide.setVisibility(View.GONE);
		} else {
			try {
				// Same parsing as lateStart: for example, "15" gives 15, and text that isn't a
				// number gives 0.
				lateEnd = Integer.valueOf(detail.absenceStartTime);
			} catch (NumberFormatException e) {}
			msg = String.format(
									getString(R.string.smart_attend_rule_late),
									detail.lateStartTime,
									detail.absenceStartTime
								);
			conditionViews.lateGuide.setText(msg);
			if (lateEnd >= 0) {
				msg = String.format(getString(R.string.smart_attend_rule_append_data), (lateEnd));
				conditionViews.lateGuide.append(msg);
			}
			conditionViews.lateGuide.setVisibility(View.VISIBLE);
		}
		
		
		// absenceStart is absenceStartTime, or lateStartTime in the empty/"0" case: with "0" and
		// lateStartTime "10", the absence guide shows "10".
		msg = String.format(getString(R.string.smart_attend_rule_absence), absenceStart);
		conditionViews.absenceGuide.setText(msg);
		
		/// 조교
		taTable.clearItems();
		for (ResLectureDetail.AsistanceList item : detail.asistanceList) {
			taTable.addTA(item.college, item.name);
		}
		taTable.refresh();
		
		/// 결석테이블
		absenceTable.clearItems();
		msg = getString(R.string.absence_table_title);
		// Replaces the plain title set in onCreateView with one that includes finishStanWord.
		absenceTable.setTitle(String.format(msg, detail.finishStanWord));
		final String absenceFmt = getString(R.string.absence_table_standard_absence_fmt_value);
		final String lectureFmt = getString(R.string.absence_table_standard_lecture_fmt_value);
		// Any exception in the loop stops adding rows but keeps those already added, and refresh
		// still runs.
		try {
			for (ResLectureDetail.AttendBaseList item : detail.attendBaseList) {
				absenceTable.addAbsence(
						item.grade,
						String.format(absenceFmt, item.baseMinAbsence),
						String.format(lectureFmt, item.baseMinAttend, item.week)
				);
			}
		} catch (Exception e) {}
		absenceTable.refresh();
	}
	
	private class InfoMainViews {
		TextView title;
		TextView day;
		TextView professor;
		TextView num;
	}
	
	private class ConditionViews {
		TextView attendGuide;
		TextView lateGuide;
		TextView absenceGuide;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.fragment_smart_attend_info, container, false);
		infoViews = bindInfoViews(v.findViewById(R.id.ATTEND_INFO_MAIN));
		conditionViews = bindConditionViews(v.findViewById(R.id.ATTEND_CONDITION));
		taTable = v.findViewById(R.id.ATTEND_TA_TABLE);
		absenceTable = v.findViewById(R.id.ABSENCE_TABLE);

		taTable.setTitle(R.string.attend_ta_table_title);
		absenceTable.setTitle(R.string.absence_table_title);
		
		// attendService is set only while attached, and both init and onDestroyView call it.
		final Activity act = getActivity();
		if (act != null) {
			final SCampusApplication app = (SCampusApplication) act.getApplication();
			attendService = app.getNetworkManager();
		}
		
		if (lectureDetail != null) {
			renderDetail(lectureDetail);
		} else {
			init();
		}
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// Cancels the pending request when the views go away, since renderDetail writes into the
		// bound views.
		attendService.cancel(lectureListener);
		super.onDestroyView();
	}
	
	

	
	/**
	 * Each callback hides the loading indicator keyed by tag, matching the showLoading in init.
	 */
	private HttpBaseConnectionTask.OnStatusListener lectureListener = new HttpBaseConnectionTask.OnStatusListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceived(ResMsgHeader header, Object detail) {
			handleReceived(header, (ResLectureDetail) detail);
		}
		
		public void handleReceived(ResMsgHeader header, ResLectureDetail detail) {
			// "000000" is the success code; any other code shows the server message and keeps the
			// previous detail.
			if (TextUtils.equals(header.resCd, "000000")) {
				lectureDetail = detail;
				renderDetail(lectureDetail);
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
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			// Errors here, such as getActivity returning null after detach, are caught and
			// printed, not thrown.
			try {
				showToast(header.resMsg);
				((SCampusApplication)getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}
	};

	@Override
	public void refresh() {
		// Always fetches again, even with a kept detail; the kept detail changes only on success.
		init();
	}
	
}
