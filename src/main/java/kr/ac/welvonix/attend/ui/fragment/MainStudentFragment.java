/*
 * Shows a student's attendance screen: the current lecture's header and status icon, attendance
 * counts, the next lecture, and the buttons that start attendance certification. A status-refresh
 * response flows through applyRefresh, which fills the views and decides which buttons are enabled
 * and whether the certification dialog opens. A tap on the certification button or the status icon
 * starts a BLE scan. The scan listener keeps the strongest beacon and sends a certificate request,
 * and a successful answer calls reload, which fetches a new status and runs applyRefresh again.
 * loginId, term, lectureId, currentLecture and verifyType are written by applyRefresh and read by
 * the later requests and dialog callbacks.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.attend.adapter.QuickLinkAdapter;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.NetworkUtils;
import app.network.BaseNetworkManager;
import app.network.BleScanner;
import app.network.NetworkManager;
import dialog.CertificationDialog;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResInitStatus;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.activity.BaseSMActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.MainStuBottomItem;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/**
 * 학생 출결사항을 표시하는 메인화면
 */
public class MainStudentFragment extends BaseOptionsFragment implements
		View.OnClickListener {
	/**
	 * Key passed to showLoading and hideLoading, so this fragment's loading indicator is shown and
	 * hidden as a pair.
	 */
	private String tag = MainStudentFragment.class.getSimpleName();

	/**
	 * View holders are bound once in getView; applyRefresh writes into them, so they must exist
	 * before any refresh result is applied.
	 */
	private HeaderViews headerViews;
	private CountViews countViews;
	private BottomViews bottomViews;
	private ImageView refreshIcon;
	private TextView nextLectureView;

	/**
	 * Read from the fragment arguments in getView; loginData also supplies the term fallback and
	 * the attendStatus used when the status icon is tapped.
	 */
	private ResLogin loginData;
	private String loginId;
	private String baseTime;
	/**
	 * Set only when applyRefresh finds a lecture matching data.lectureId, so it keeps the previous
	 * match when a later refresh has none; the certificate handler reads its startDate and
	 * periodList.
	 */
	LectureList currentLecture = null;
	/**
	 * term and lectureId are overwritten on every applyRefresh and sent with every later refresh
	 * and certificate request.
	 */
	private String term;
	private String lectureId;

	/**
	 * Created on first use and then reused; later calls only update its lecture, day and time
	 * through setCertInfo.
	 */
	private CertificationDialog certDialog;
	private Dialog quickLinkDialog;

	private Handler handler;

	private NetworkManager attendService;
	private BleScanner bleService;
	/**
	 * Starts as "N" and is replaced on each applyRefresh; the dialog's confirm callback reads it
	 * at tap time, so the newest refresh decides whether the beacon screen ("B") or the student
	 * certification screen opens.
	 */
	private String verifyType = "N";

	/** 생성 직후 첫 onResume에서는 새로고침 스킵 */
	private boolean skipNextRefresh = false;

	/**
	 * Posted on handler with a delay computed from verifyTime; it closes certDialog only if it is
	 * still showing.
	 */
	private Runnable dismissDialogTask;

	private class HeaderViews {
		public TextView title;
		public TextView guide;
		public View lectureTimeContainer;
		public View timeContainer;
		public View professorContainer;
		public View lectureIdContainer;
		public TextView lectureTime;
		public TextView time;
		public TextView timeTitle;
		public TextView professor;
		public TextView lectureIdText;
		public ImageView statusIcon;
		public TextView week;
		public View weekSuffix;
		public View weekSuffixEn;
		public TextView location;
	}

	private class CountViews {
		public TextView attendCount;
		public TextView absenceCount;
		public TextView lateCount;
		public TextView earlyCount;
	}

	private class BottomViews {
		public MainStuBottomItem myCertification;
		public MainStuBottomItem proCertification;
		public MainStuBottomItem opposition;
		public MainStuBottomItem quickLink;
		public ImageButton refreshButton;
	}

	/**
	 * Title for the time row in the header; codes 2 to 5 from statusCodeOf get a label, while 0,
	 * 1, 6 and anything else get an empty string.
	 */
	private String statusLabel(int status) {
		switch (status) {
			case 2:
				return getString(R.string.main_stu_attend_time);
			case 3:
				return getString(R.string.main_stu_late_time);
			case 4:
				return getString(R.string.main_stu_early_time);
			case 5:
				return getString(R.string.main_stu_absence_time);
			default:
				return "";
		}
	}

	/**
	 * when is the time string the refresh is based on (the header's sysTime, or baseTime at first
	 * display); it feeds the attend-window check, the dialog's dismiss delay and the dialog's
	 * time. Returns early if detached because every step below needs string resources.
	 */
	private void applyRefresh(ResAttendStatusRefresh data, String when) {
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		// Sorting first makes periodList.get(0) the earliest period and the last entry the latest,
		// which the time ranges and the next-lecture search below depend on.
		for (LectureList lec : data.todayLectureList) {
			if (lec != null && lec.periodList != null) {
				Collections.sort(lec.periodList, periodComparator);
			}
		}

		// Only a BaseSMActivity host receives the raw status and time.
		if (activity instanceof BaseSMActivity) {
			BaseSMActivity sm = (BaseSMActivity) activity;
			sm.updateAttendStatus(data, when);
		}

		String weekFormat = getString(R.string.main_pro_week);

		// When the response has no term, the first entry of the login term list is used instead;
		// if that list is empty, term stays empty.
		term = data.term;
		if (TextUtils.isEmpty(term) && loginData != null && loginData.termList != null
				&& loginData.termList.size() > 0) {
			term = loginData.termList.get(0).yearTerm;
		}

		lectureId = data.lectureId;

		LectureList current = null;
		LectureList next = null;

		// The current lecture is the first one whose id equals data.lectureId; it is also stored
		// in currentLecture for onClick and the certificate handler.
		for (LectureList lec : data.todayLectureList) {
			if (TextUtils.equals(data.lectureId, lec.lectureId)) {
				current = lec;
				currentLecture = lec;
				break;
			}
		}

		// With a nextLectureId the next lecture is matched by id; without one, it is the first
		// lecture in list order whose first period starts later than the current lecture's. If no
		// lecture matches data.lectureId, time stays 0 and next stays null.
		if (!TextUtils.isEmpty(data.nextLectureId)) {
			for (LectureList lec : data.todayLectureList) {
				if (TextUtils.equals(data.nextLectureId, lec.lectureId)) {
					next = lec;
					break;
				}
			}
		} else if (TextUtils.isEmpty(data.nextLectureId)) {
			int time = 0;
			for (LectureList lec : data.todayLectureList) {
				if (TextUtils.equals(data.lectureId, lec.lectureId)) {
					// startTime is parsed as a plain integer, so "0930" becomes 930 and start
					// times compare as HHmm numbers, e.g. 1030 > 930.
					time = Integer.valueOf(lec.periodList.get(0).startTime);
					break;
				}
			}

			if (time > 0) {
				for (LectureList lec : data.todayLectureList) {
					if (Integer.valueOf(lec.periodList.get(0).startTime) > time) {
						next = lec;
						break;
					}
				}
			}
		}

		// beforeLecture ends up enabling the opposition button and reAttend the my-certification
		// button; the professor certification button is always disabled from here.
		boolean beforeLecture = false;
		boolean reAttend = false;

		if (next != null) {
			// Builds "name (month-day start ~ end)", a line break, then building and room, taking
			// the start of the first period and the end of the last.
			nextLectureView.setText(next.lectureNm
					+ " ("
					+ DateUtils.formatMonthDay(next.startDate)
					+ " "
					+ DateUtils.formatTimeHourMinute(next.periodList.get(0).startTime)
					+ " ~ "
					+ DateUtils.formatTimeHourMinute(next.periodList.get(next.periodList.size() - 1).endTime)
					+ ")"
					+ getString(R.string.carriage_return)
					+ next.buildingNm
					+ " "
					+ next.roomNm);
		} else {
			nextLectureView.setText("");
		}

		if (current != null) {
			String title = current.lectureNm;
			// weekFormat is filled with the current and total period counts and parsed as HTML.
			Spanned week = Html.fromHtml(String.format(weekFormat, current.currentPeriod, current.totalPeriod));
			String time = DateUtils.formatDateTime(activity, data.attendTime);
			int status = statusCodeOf(data.attendStatus, current.lectureProcStatus);
			// The date for the header is built by appending the first period's start time and "00"
			// to startDate before formatting, followed by the first start and last end times.
			String lectureTime = DateUtils.formatDateTimeAlt(
					activity,
					current.startDate
							+ current.periodList.get(0).startTime
							+ "00")
					+ " "
					+ DateUtils.formatTimeHourMinute(current.periodList.get(0).startTime)
					+ " ~ "
					+ DateUtils.formatTimeHourMinute(current.periodList.get(current.periodList.size() - 1).endTime);
			
			updateHeader(
					headerViews,
					title,
					lectureTime,
					current.subjectNum,
					current.classes,
					time,
					buildProfessorNames(current.profList),
					status,
					week,
					buildLocation(current.buildingNm, current.roomNm));

			// For every status except attend (2), opposition opens while the lecture is in
			// progress, or before it when isAttendWindowOpen allows it.
			if (status != 2) {
				if (TextUtils.equals(
						getString(R.string.ing_lecture),
						current.lectureProcStatus)) {
					beforeLecture = true;
				} else if (TextUtils.equals(
						getString(R.string.before_lecture),
						current.lectureProcStatus)) {
					beforeLecture = isAttendWindowOpen(
							when,
							current.attendStartTime,
							current.periodList);
				}
			}

			// An IllegalStateException from the support check counts as no Bluetooth, so BLE
			// re-attendance stays off.
			boolean bluetooth = false;
			try {
				bluetooth = CommonUtils.checkBluetoothSupport(activity);
			} catch (IllegalStateException e) {
			}

			// Re-attendance needs Bluetooth support, a status of 0 or 1, bleAttendYN "Y", and the
			// same in-progress or open-window condition as above.
			if (bluetooth
					&& (status == 0 || status == 1)
					&& TextUtils.equals(data.bleAttendYN, "Y")) {
				if (TextUtils.equals(
						getString(R.string.ing_lecture),
						current.lectureProcStatus)) {
					reAttend = true;
				} else if (TextUtils.equals(
						getString(R.string.before_lecture),
						current.lectureProcStatus)) {
					reAttend = isAttendWindowOpen(
							when,
							current.attendStartTime,
							current.periodList);
				}
			}
		} else {
			// With no current lecture the header is reset with status 0, which shows the default
			// title and guide and hides the lecture detail rows.
			updateHeader(headerViews, null, null, null, null, null, null, 0, null, null);
		}

		updateCounts(
				countViews,
				data.cntAttend,
				data.cntAbsence,
				data.cntLate,
				data.cntEarly);

		setBottomEnabled(bottomViews, reAttend, false, beforeLecture);

		// Stored before the dialog is shown, so a confirm tap on the dialog uses this refresh's
		// type.
		verifyType = data.verifyType;
		// The certification dialog appears when verifyYN is "Y", unless the current lecture is
		// marked as cancelled.
		if (TextUtils.equals(data.verifyYN, "Y") && (current == null ||
                !TextUtils.equals(getString(R.string.class_cancellation_fixed), current.lectureProcStatus))) {
			// The dialog closes after the time between verifyTime and when; the earlier pending
			// dismiss is removed first, so only one timer is pending at a time.
			long verifyTimeDiff = DateUtils.durationMillis(data.verifyTime, when);
			handler.removeCallbacks(dismissDialogTask);
			handler.postDelayed(dismissDialogTask, verifyTimeDiff);

			showCertDialog(
					data.verifyType,
					data.profNm,
					data.lectureId,
					data.day,
					when);
		}
	}

	/**
	 * Returns true only when every check passes; each failed check shows its own toast and returns
	 * false. The enabled check runs only on API 33 and above.
	 */
	private boolean checkBluetoothReady() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (adapter == null) {
			showToast(R.string.unsupport_bluetooth_guide);
			return false;
		}

		/* BLE와 Permission 상태 검사 */
		Activity activity = getActivity();
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		int api = Build.VERSION.SDK_INT;

		if (api >= Build.VERSION_CODES.TIRAMISU) {
			adapter = manager.getAdapter();
			if (!adapter.isEnabled()) {
				showToast(R.string.bluetooth_enable);
				return false;
			}
		}

		// On API 31 and above both BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted; below
		// that, fine location permission and location mode are checked instead.
		if (api >= Build.VERSION_CODES.S) {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(activity,
					Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				showToast(R.string.permission_bluetooth);
				return false;
			}
		} else {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
				showToast(R.string.permission_location);
				return false;
			}

			// A missing LOCATION_MODE setting is treated the same as location turned off.
			try {
				int mode = Settings.Secure.getInt(
						getActivity().getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				if (mode == Settings.Secure.LOCATION_MODE_OFF) {
					showToast(R.string.location_service);
					return false;
				}
			} catch (Settings.SettingNotFoundException e) {
				showToast(R.string.location_service);
				return false;
			}
		}

		return true;
	}

	/**
	 * Receives scan results from bleService after the my-certification tap; a failed or cancelled
	 * scan hides the loading indicator, and a failure also shows its message.
	 */
	private OnStatusListener bleCertListener = new OnStatusListener() {
		@Override
		public void onReceived(Object data) {
			onBleScanResult((ArrayList<BleList>) data);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(e.getMessage());
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void onBleScanResult(ArrayList<BleList> data) {
			ArrayList<BleList> list = new ArrayList<>();
			BleList maxed = null;
			int maxRssi = Integer.MIN_VALUE;

			// Keeps the single beacon with the highest nonzero RSSI; for -70, 0 and -55 the -55
			// beacon wins and the 0 is skipped. A non-numeric bleRssi makes Integer.valueOf throw
			// NumberFormatException.
			for (BleList item : data) {
				Integer r = Integer.valueOf(item.bleRssi);

				if (r != null && r != 0 && r > maxRssi) {
					maxed = item;
					maxRssi = r;
				}
			}

			// With no usable beacon the list stays empty, but the certificate request is still
			// sent.
			if (maxed != null) {
				list.add(maxed);
			}

			// Cancels anything still registered with certificateListener before issuing the new
			// request; the empty string is sent as the type argument.
			attendService.cancel(certificateListener);
			attendService.requestAttendCertificateForStu(
					loginId,
					term,
					null,
					"",
					lectureId,
					list,
					certificateListener);
		}
	};

	/**
	 * Same beacon selection as bleCertListener, but it sends "B" as the type argument.
	 */
	private OnStatusListener bleCertListenerB = new OnStatusListener() {
		@Override
		public void onReceived(Object data) {
			onBleScanResult((ArrayList<BleList>) data);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(e.getMessage());
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void onBleScanResult(ArrayList<BleList> data) {
			ArrayList<BleList> list = new ArrayList<>();
			BleList max = null;
			int maxRssi = Integer.MIN_VALUE;

			for (BleList item : data) {
				Integer r = Integer.valueOf(item.bleRssi);

				if (r != null && r != 0 && r > maxRssi) {
					max = item;
					maxRssi = r;
				}
			}

			if (max != null) {
				list.add(max);
			}

			attendService.cancel(certificateListener);
			attendService.requestAttendCertificateForStu(
					loginId,
					term,
					null,
					"B",
					lectureId,
					list,
					certificateListener);
		}
	};

	/**
	 * Same selection and request as bleCertListenerB, including the "B" type argument.
	 */
	private OnStatusListener bleCertListenerC = new OnStatusListener() {
		@Override
		public void onReceived(Object data) {
			onBleScanResult((ArrayList<BleList>) data);
		}

		@Override
		public void onFailed(Exception e) {
			hideLoading(tag);
			showToast(e.getMessage());
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void onBleScanResult(ArrayList<BleList> data) {
			ArrayList<BleList> list = new ArrayList<>();
			BleList result = null;
			int rssi = Integer.MIN_VALUE;

			for (BleList item : data) {
				Integer r = Integer.valueOf(item.bleRssi);

				if (r != null && r != 0 && r > rssi) {
					result = item;
					rssi = r;
				}
			}

			if (result != null) {
				list.add(result);
			}

			attendService.cancel(certificateListener);
			attendService.requestAttendCertificateForStu(
					loginId,
					term,
					null,
					"B",
					lectureId,
					list,
					certificateListener);
		}
	};

	/**
	 * Used by the status-icon tap; a failed or cancelled scan falls back to a plain status refresh
	 * instead of a toast.
	 */
	private OnStatusListener retryCertListener = new OnStatusListener() {
		@Override
		public void onReceived(Object data) {
			onBleScanResult((ArrayList<BleList>) data);
		}

		@Override
		public void onFailed(Exception e) {
			requestStatusRefresh(null);
		}

		@Override
		public void onCancelled() {
			requestStatusRefresh(null);
		}

		public void onBleScanResult(ArrayList<BleList> data) {
			ArrayList<BleList> list = new ArrayList<>();
			BleList maxed = null;
			int maxRssi = Integer.MIN_VALUE;

			for (BleList item : data) {
				Integer r = Integer.valueOf(item.bleRssi);

				if (r != null && r != 0 && r > maxRssi) {
					maxed = item;
					maxRssi = r;
				}
			}

			if (maxed != null) {
				list.add(maxed);
			}

			// Sends the chosen beacon through requestCertificate, which uses the empty type
			// argument.
			requestCertificate(list);
		}
	};

	/**
	 * Joins building and room with the space string resource; either part may be empty, e.g. only
	 * a room gives just the room. Returns null when detached.
	 */
	private String buildLocation(String bldg, String room) {
		Activity activity = getActivity();

		if (activity == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		if (!TextUtils.isEmpty(bldg)) {
			sb.append(bldg);
			sb.append(getString(R.string.space));
		}

		if (!TextUtils.isEmpty(room)) {
			sb.append(room);
		}

		return sb.toString();
	}

	/**
	 * Joins names with the comma and space resources; outside English mode each name is followed
	 * by a space and the professor title resource. Returns null for a null list or when detached.
	 */
	private String buildProfessorNames(ArrayList<LectureList.ProfList> list) {
		Activity activity = getActivity();

		if (activity == null || list == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		for (LectureList.ProfList p : list) {
			if (sb.length() > 0) {
				sb.append(getString(R.string.comma));
				sb.append(getString(R.string.space));
			}
            /* 영문 모드일때 교수 호칭 제외 */
			if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
				sb.append(p.profNm);
			} else {
				sb.append(p.profNm);
				sb.append(getString(R.string.space));
				sb.append(getString(R.string.professor));
			}
		}

		return sb.toString();
	}

	/**
	 * The cancellation check comes first, so a cancelled lecture is always 6 whatever attendStatus
	 * says; an unmatched status gives 0, which updateHeader treats as needing certification.
	 */
	private int statusCodeOf(String attendStatus, String procStatus) {
		if (TextUtils.equals(getString(R.string.class_cancellation_fixed), procStatus)) {
			return 6;
		} else if (TextUtils.equals(getString(R.string.attend_status_non_certified), attendStatus)) {
			return 1;
		} else if (TextUtils.equals(getString(R.string.attend_status_attend), attendStatus)) {
			return 2;
		} else if (TextUtils.equals(getString(R.string.attend_status_late), attendStatus)) {
			return 3;
		} else if (TextUtils.equals(getString(R.string.attend_status_early), attendStatus)) {
			return 4;
		} else if (TextUtils.equals(getString(R.string.attend_status_absence), attendStatus)) {
			return 5;
		} else {
			return 0;
		}
	}

	/**
	 * Codes 1 to 6 each have an icon; 0 and any other value use the first icon.
	 */
	private int statusIconRes(int status) {
		switch (status) {
			case 1:
				return R.drawable.main_icon_condition_stu_02;
			case 2:
				return R.drawable.main_icon_condition_stu_03;
			case 3:
				return R.drawable.main_icon_condition_stu_04;
			case 4:
				return R.drawable.main_icon_condition_stu_05;
			case 5:
				return R.drawable.main_icon_condition_stu_06;
			case 6:
				return R.drawable.main_icon_condition_stu_07;
			default:
				return R.drawable.main_icon_condition_stu_01;
		}
	}

	/**
	 * Builds one item per quick link from the application, all with the same icon; if detached,
	 * the adapter gets an empty list.
	 */
	private QuickLinkAdapter buildQuickLinkAdapter(ListDialog dialog) {
		List<QuickLinkAdapter.QuickLinkItem> items = new ArrayList<QuickLinkAdapter.QuickLinkItem>();
		Activity ac = getActivity();

		if (ac != null) {
			SCampusApplication app = (SCampusApplication) ac.getApplication();
			List<ResInitStatus.QuickLink> links = app.getQuickLinks();

			for (ResInitStatus.QuickLink l : links) {
				QuickLinkAdapter.QuickLinkItem item = new QuickLinkAdapter.QuickLinkItem();
				item.iconRes = R.drawable.icon_welvonix;
				item.label = l.title;
				item.packageName = l.packageName;
				items.add(item);
			}
		}

		return new QuickLinkAdapter(getActivity(), dialog, items);
	}

	/**
	 * true shows loading and requests a refresh without a beacon list; false goes through refresh,
	 * which does nothing when detached and otherwise calls reload(true).
	 */
	public void reload(boolean refresh) {
		if (refresh) {
			showLoading(tag);
			requestStatusRefresh(null);
		} else {
			refresh();
		}
	}

	/**
	 * Same request as bleCertListener sends: empty type argument, current term and lectureId.
	 */
	private void requestCertificate(ArrayList<BleList> list) {
		attendService.cancel(certificateListener);
		attendService.requestAttendCertificateForStu(
				loginId,
				term,
				null,
				"",
				lectureId,
				list,
				certificateListener);
	}

	/**
	 * Cancels any refresh still pending on refreshListener before the new request; the answer
	 * arrives in refreshListener.
	 */
	private void requestStatusRefresh(ArrayList<BleList> list) {
		attendService.cancel(refreshListener);
		attendService.getAttendStatusRefresh(loginId, term, list, refreshListener);
	}

	/**
	 * Takes characters 8 through 11 of currentTime as the current time of day and the first
	 * period's start, both reduced to seconds. The window is open when the gap to the start is at
	 * most attendStartTime minutes: with attendStartTime "10", max is 600, so a gap of 600 seconds
	 * is open and 601 is closed. A start already passed gives a negative gap and counts as open.
	 */
	private boolean isAttendWindowOpen(
	        String currentTime,
            String attendStartTime,
            ArrayList<PeriodList> periods) {
	    /* 현재 시간, 출석 시작 시간, 첫 차시 시작시간 */
		if (currentTime == null ||
                currentTime.length() < 12 ||
                periods == null ||
                periods.size() <= 0) {
			return false;
		}

		long begin = DateUtils.parseTimeOfDayMillis(currentTime.substring(8, 12)) / 1000;
		long end = DateUtils.parseTimeOfDayMillis(periods.get(0).startTime) / 1000;

		/* 출석/차시 시간 값 정상 검사 */
		try {
			// A non-numeric attendStartTime makes the window closed rather than throwing.
			long max = 60 * Integer.valueOf(attendStartTime);
			if (end - begin <= max) {
				return true;
			}
		} catch (NumberFormatException e) {
		}

		return false;
	}

	/**
	 * Sorts periods by the length of their period strings, then as text with the default locale's
	 * Collator, so numbers sort in order: "2" before "10".
	 */
	private final Comparator<PeriodList> periodComparator = new Comparator<PeriodList>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(PeriodList pl1, PeriodList pl2) {
			// Only strings of equal length, such as "09" and "10", reach the collator.
			if (pl1.period.length() != pl2.period.length()) {
				return pl1.period.length() - pl2.period.length();
			}
			return collator.compare(pl1.period, pl2.period);
		}
	};

	/**
	 * Puts the login data, id and base time into the caller's bundle under the keys getView reads
	 * back, then sets it as the arguments.
	 */
	public static MainStudentFragment newInstance(
			Bundle bundle,
			ResLogin loginData,
			String loginId,
			String when) {
		bundle.putParcelable("login_data", loginData);
		bundle.putString("login_id", loginId);
		bundle.putString("base_time", when);

		MainStudentFragment f = new MainStudentFragment();
		f.setArguments(bundle);

		return f;
	}

	@Override
	protected View getView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
		// Binds the views, fetches the network manager and BLE scanner from the application, reads
		// the arguments, then applies the login data so the screen is filled before any network
		// call. attendService and bleService stay null if there is no activity here.
		View view = inflater.inflate(R.layout.fragment_main_stu, viewGroup, false);

		headerViews = bindHeaderViews(view.findViewById(R.id.MAIN_STU_HEADER));
		countViews = bindCountViews(view.findViewById(R.id.MAIN_STU_MY_STATUS));
		bottomViews = bindBottomViews(view.findViewById(R.id.MAIN_STU_BOTTOM));
		refreshIcon = view.findViewById(R.id.MAIN_STU_REFRESH_ICON);
		nextLectureView = view.findViewById(R.id.MAIN_STU_HEADER_NEXT_LECTURE);

		// All bottom buttons start disabled until applyRefresh decides which ones apply.
		setBottomEnabled(bottomViews, false, false, false);
		headerViews.statusIcon.setOnClickListener(this);
		bottomViews.myCertification.setOnClickListener(this);
		bottomViews.proCertification.setOnClickListener(this);
		bottomViews.opposition.setOnClickListener(this);
		bottomViews.quickLink.setOnClickListener(this);
		bottomViews.refreshButton.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);

		Activity activity = getActivity();
		if (activity != null) {
			SCampusApplication app = (SCampusApplication) activity.getApplication();
			attendService = app.getNetworkManager();
			bleService = app.getBleScanner();
		}

		Bundle b = getArguments();
		if (b != null) {
			loginData = b.getParcelable("login_data");
			loginId = b.getString("login_id");
			baseTime = b.getString("base_time");
		}

		// The handler and the dismiss task are created only once, so the removeCallbacks calls in
		// applyRefresh and onDestroyView target the same Runnable across view recreations.
		if (handler == null) {
			handler = new Handler();
		}

		if (dismissDialogTask == null) {
			dismissDialogTask = new Runnable() {
				@Override
				public void run() {
					if (certDialog != null && certDialog.isShowing()) {
						certDialog.dismiss();
					}
				}
			};
		}

		// The login response is applied as a refresh result, with baseTime as its time.
		if (loginData != null) {
			applyRefresh(loginData, baseTime);
		}

		return view;
	}

	/**
	 * Shows the English week suffix in English mode and the other one otherwise; updateHeader
	 * later toggles whichever of the two is visible.
	 */
	private HeaderViews bindHeaderViews(View view) {
		HeaderViews views = new HeaderViews();

		views.title = view.findViewById(R.id.MAIN_STU_HEADER_TITLE);
		views.guide = view.findViewById(R.id.MAIN_STU_HEADER_GUIDE);
		views.lectureTimeContainer = view.findViewById(R.id.MAIN_STU_HEADER_LETCURE_TIME_CONTAINER);
		views.timeContainer = view.findViewById(R.id.MAIN_STU_HEADER_TIME_CONTAINER);
		views.professorContainer = view.findViewById(R.id.MAIN_STU_HEADER_PROFESSOR_CONTAINER);
		views.lectureIdContainer = view.findViewById(R.id.MAIN_STU_HEADER_LETCURE_ID_CONTAINER);
		views.lectureTime = view.findViewById(R.id.MAIN_STU_HEADER_LETCURE_TIME);
		views.time = view.findViewById(R.id.MAIN_STU_HEADER_TIME);
		views.timeTitle = view.findViewById(R.id.MAIN_STU_HEADER_TIME_TITLE);
		views.professor = view.findViewById(R.id.MAIN_STU_HEADER_PROFESSOR);
		views.lectureIdText = view.findViewById(R.id.MAIN_STU_HEADER_LETCURE_ID);
		views.statusIcon = view.findViewById(R.id.MAIN_STU_HEADER_STATUS_ICON);
		views.week = view.findViewById(R.id.MAIN_STU_HEADER_WEEK);
		views.weekSuffix = view.findViewById(R.id.MAIN_STU_HEADER_WEEK_SUFFIX);
		views.weekSuffixEn = view.findViewById(R.id.MAIN_STU_HEADER_WEEK_SUFFIX_EN);
		views.location = view.findViewById(R.id.MAIN_STU_HEADER_LOCATION);

		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
			views.weekSuffix.setVisibility(View.GONE);
			views.weekSuffixEn.setVisibility(View.VISIBLE);
		} else {
			views.weekSuffix.setVisibility(View.VISIBLE);
			views.weekSuffixEn.setVisibility(View.GONE);
		}

		return views;
	}

	private CountViews bindCountViews(View view) {
		CountViews views = new CountViews();

		views.attendCount = view.findViewById(R.id.MAIN_STU_COUNT1);
		views.absenceCount = view.findViewById(R.id.MAIN_STU_COUNT2);
		views.lateCount = view.findViewById(R.id.MAIN_STU_COUNT3);
		views.earlyCount = view.findViewById(R.id.MAIN_STU_COUNT4);

		// In English mode the count suffix views are hidden.
		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
			view.findViewById(R.id.MAIN_STU_COUNT1_SUFFIX).setVisibility(
					View.GONE);
			view.findViewById(R.id.MAIN_STU_COUNT2_SUFFIX).setVisibility(
					View.GONE);
			view.findViewById(R.id.MAIN_STU_COUNT3_SUFFIX).setVisibility(
					View.GONE);
			view.findViewById(R.id.MAIN_STU_COUNT4_SUFFIX).setVisibility(
					View.GONE);
		}

		return views;
	}

	private BottomViews bindBottomViews(View view) {
		BottomViews views = new BottomViews();

		views.myCertification = view.findViewById(R.id.MAIN_STU_MY_CERTIFICATION);
		views.proCertification = view.findViewById(R.id.MAIN_STU_PRO_CERTIFICATION);
		views.opposition = view.findViewById(R.id.MAIN_STU_OPPOSITION);
		views.quickLink = view.findViewById(R.id.MAIN_STU_QUICK_LINK);
		views.refreshButton = view.findViewById(R.id.MAIN_STU_REFRESH);

		return views;
	}

	/**
	 * Status 0 means the student still needs to certify: the generic title replaces the lecture
	 * name, the detail rows are hidden and the guide is shown.
	 */
	private void updateHeader(
			HeaderViews views,
			String title,
			String lectureTime,
			String subjectNum,
			String classes,
			String time,
			String professors,
			int status,
			Spanned week,
			String location) {
		boolean needCertify = status == 0;

		// An empty time becomes the default time string, but only while attached.
		if (TextUtils.isEmpty(time)) {
			if (getActivity() != null) {
				time = getString(R.string.main_stu_time_default);
			}
		}

		// Subject number and class are joined with a dash, e.g. "1234" and "01" give "1234-01"; an
		// empty class leaves the subject number alone.
		if (!TextUtils.isEmpty(classes)) {
			classes = subjectNum + "-" + classes;
		} else {
			classes = subjectNum;
		}

		views.title.setText(needCertify ? getString(R.string.main_stu_title) : title);
		views.lectureTime.setText(lectureTime);
		views.time.setText(time);
		views.timeTitle.setText(statusLabel(status));
		views.professor.setText(professors);
		views.lectureIdText.setText(classes);
		views.statusIcon.setBackgroundResource(statusIconRes(status));
		views.week.setText(week);
		views.location.setText(location);
		// Only the suffix currently visible is toggled, and it is hidden when week is empty.
		if (views.weekSuffixEn.getVisibility() == View.VISIBLE) {
			views.weekSuffixEn.setVisibility(TextUtils.isEmpty(week) ? View.GONE : View.VISIBLE);
		} else if (views.weekSuffix.getVisibility() == View.VISIBLE) {
			views.weekSuffix.setVisibility(TextUtils.isEmpty(week) ? View.GONE : View.VISIBLE);
		}
		views.timeContainer.setVisibility(needCertify ? View.GONE : View.VISIBLE);
		views.professorContainer.setVisibility(needCertify ? View.GONE : View.VISIBLE);
		views.lectureTimeContainer.setVisibility(needCertify ? View.GONE : View.VISIBLE);
		views.lectureIdContainer.setVisibility(needCertify ? View.GONE : View.VISIBLE);
		views.guide.setVisibility(needCertify ? View.VISIBLE : View.GONE);
	}

	private void updateCounts(CountViews views, String attend, String absence, String late, String early) {
		views.attendCount.setText(attend);
		views.absenceCount.setText(absence);
		views.lateCount.setText(late);
		views.earlyCount.setText(early);
	}

	/**
	 * Each flag maps to one button's enabled state; the refresh button and quick link are never
	 * disabled here.
	 */
	private void setBottomEnabled(BottomViews views, boolean myCert, boolean proCert, boolean opposition) {
		views.myCertification.setEnabled(myCert);
		views.proCertification.setEnabled(proCert);
		views.opposition.setEnabled(opposition);
	}

	@Override
	public void onClick(View view) {
		// When canExcute returns false, the tap is ignored.
		if (!canExcute()) {
			return;
		}

		int id = view.getId();

		// My certification needs a network and a ready Bluetooth setup, then starts a scan whose
		// results go to bleCertListener.
		if (id == R.id.MAIN_STU_MY_CERTIFICATION) {
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				showToast(getString(R.string.error_network));
				return;
			}

			if (checkBluetoothReady()) {
				showLoading(tag);
				bleService.cancel(bleCertListener);
				bleService.startScan(bleCertListener);
			}
		} else if (id == R.id.MAIN_STU_PRO_CERTIFICATION) {
			// Opens the student certification screen over the base container, on the back stack so
			// back returns here.
			FragmentTransaction ft = fm.beginTransaction();
			StudentCertificationFragment sub = StudentCertificationFragment.newInstance(
					new Bundle(),
					loginId,
					loginData.term,
					lectureId);
			ft.add(getBaseContainerId(), sub, sub.getClass().getSimpleName());
			ft.addToBackStack(MainStudentFragment.class.getSimpleName());
			ft.commit();
		} else if (id == R.id.MAIN_STU_OPPOSITION) {
			BaseActivity.UserType type = getUserType();
			Bundle bundle = new Bundle();
			bundle.putSerializable("type", type);

			Activity ac = getActivity();

			// Staff user types get the professor URL and STU gets the student URL; any other type
			// puts no url in the bundle.
			if (type == BaseActivity.UserType.PRO
					|| type == BaseActivity.UserType.MA
					|| type == BaseActivity.UserType.CH) {
				bundle.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_PRO_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(ac), CommonUtils.getUserTypeCode(type)));
			} else if (type == BaseActivity.UserType.STU) {
				bundle.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_STU_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(ac), CommonUtils.getUserTypeCode(type)));
			} else if (type == BaseActivity.UserType.AS
					|| type == BaseActivity.UserType.HPRO
					|| type == BaseActivity.UserType.DEP
					|| type == BaseActivity.UserType.DEAN
					|| type == BaseActivity.UserType.COD) {
				bundle.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_PRO_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(ac), CommonUtils.getUserTypeCode(type)));
			}

			Fragment f = new WebContainerFragment();
			f.setArguments(bundle);

			FragmentTransaction trans = fm.beginTransaction();
			trans.add(getBaseContainerId(), f, WebContainerFragment.class.getSimpleName());
			trans.addToBackStack(MainStudentFragment.class.getSimpleName());
			trans.commit();
		} else if (id == R.id.MAIN_STU_QUICK_LINK) {
			showQuickLinkDialog();
		} else if (id == R.id.MAIN_STU_REFRESH || id == R.id.MAIN_STU_REFRESH_ICON) {
			reload(true);
		} else if (id == R.id.MAIN_STU_HEADER_STATUS_ICON) {
			// The status is recomputed from the login data's attendStatus and currentLecture, not
			// from the latest refresh; any status other than 1 just triggers a refresh.
			int status = currentLecture == null ? 0 : statusCodeOf(loginData.attendStatus, currentLecture.lectureProcStatus);
			if (status != 1) {
				reload(true);
				return;
			}

			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				showToast(getString(R.string.error_network));
				return;
			}

			// For status 1 it rescans with retryCertListener, whose failures fall back to a
			// refresh.
			if (checkBluetoothReady()) {
				showLoading(tag);
				bleService.cancel(retryCertListener);
				bleService.startScan(retryCertListener);
			}
		}
	}

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);

		// getView already applies the login data, so the first onResume after creation skips its
		// refresh.
		skipNextRefresh = true;
	}

	@Override
	public void onDestroyView() {
		// Hides loading, closes both dialogs, cancels pending requests and scans, and removes the
		// pending dismiss before the view goes away.
		hideLoading(tag);

		if (quickLinkDialog != null && quickLinkDialog.isShowing()) {
			quickLinkDialog.dismiss();
		}

		attendService.cancel(refreshListener);
		attendService.cancel(certificateListener);
		bleService.cancel(bleCertListener);
		bleService.cancel(bleCertListenerB);
		bleService.cancel(retryCertListener);

		if (certDialog != null && certDialog.isShowing()) {
			certDialog.dismiss();
		}

		if (handler != null && dismissDialogTask != null) {
			handler.removeCallbacks(dismissDialogTask);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes only after the first resume, when no lock screen is showing and the host's
		// current fragment is of this type; the host is cast to BaseActivity.
		if (!skipNextRefresh &&
                !BaseOptionsFragment.isLockScreen(getActivity()) &&
                ((BaseActivity) getActivity()).currentFragment instanceof MainStudentFragment) {
			reload(true);
		}

		// Reset on every resume, so only the first resume after onCreate is skipped.
		skipNextRefresh = false;
	}

	@Override
	public void refresh() {
		// No effect when detached; otherwise it always does a full reload with loading shown.
		if (getActivity() == null) {
			return;
		}

		reload(true);
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(false);
		actionBar.setMenuVisible(true);

		// A "refresh" argument triggers one reload; both flags are cleared afterwards so the
		// reload does not repeat the next time the action bar is set.
		Bundle b = getArguments();
		if (b != null &&
                b.getBoolean("refresh")) {
			reload(b.getBoolean("refresh_skip_ble"));
			b.putBoolean("refresh", false);
			b.putBoolean("refresh_skip_ble", false);
		}
	}

	private HttpBaseConnectionTask.OnStatusListener refreshListener = new HttpBaseConnectionTask.OnStatusListener() {
		@Override
		public void onReceived(ResMsgHeader h, Object data) {
			handleRefresh(h, (ResAttendStatusRefresh) data);
		}

		public void handleRefresh(ResMsgHeader h, ResAttendStatusRefresh data) {
			hideLoading(tag);

			// Only resCd "000000" applies the data, using the header's sysTime as the refresh
			// time; any other code shows resMsg.
			if (TextUtils.equals(h.resCd, "000000")) {
				applyRefresh(data, h.sysTime);
			} else {
				showToast(h.resMsg);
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

		@Override
		public void onSessionError(ResMsgHeader h) {
			hideLoading(tag);

			// Shows the message and reports the expired session to the application; exceptions
			// here, such as a detached activity, are printed and not rethrown.
			try {
				showToast(h.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * bleTime receives the refresh time string. A dialog that is already showing only gets new
	 * cert info; its message and listener are set only when it is not showing.
	 */
	private void showCertDialog(
			String verifyType,
			String profNm,
			String lectureId,
			String day,
			String bleTime) {
		Activity activity = getActivity();

		if (activity == null) {
			return;
		}

		if (certDialog == null) {
			certDialog = new CertificationDialog(
					activity,
					lectureId,
					day,
					bleTime);
		} else {
			certDialog.setCertInfo(lectureId, day, bleTime);
		}

		if (!certDialog.isShowing()) {
			String format = String.format(
					getString(R.string.dialog_certification_forrmat),
					profNm);
			certDialog.setMessage(Html.fromHtml(format));

			certDialog.setListener(new CertificationDialog.OnConfirmListener() {
				@Override
				public void onConfirm(String lectureId, String day, String bleTime) {
					if (!canExcute()) {
						return;
					}

					// Reads the fragment's verifyType field rather than a parameter, so the latest
					// refresh chooses the beacon screen ("B") or the student certification screen.
					if ("B".equals(MainStudentFragment.this.verifyType)) {
						FragmentTransaction ft = fm.beginTransaction();
						BeaconCertificationFragment sub = BeaconCertificationFragment.newInstance(
								new Bundle(),
								loginId,
								loginData.term,
								lectureId);
						ft.add(getBaseContainerId(), sub, sub.getClass().getSimpleName());
						ft.addToBackStack(MainStudentFragment.class.getSimpleName());
						ft.commit();
					} else {
						FragmentTransaction ft = fm.beginTransaction();
						StudentCertificationFragment sub = StudentCertificationFragment.newInstance(
								new Bundle(),
								loginId,
								loginData.term,
								lectureId);
						ft.add(getBaseContainerId(), sub, sub.getClass().getSimpleName());
						ft.addToBackStack(MainStudentFragment.class.getSimpleName());
						ft.commit();
					}
				}
			});

			certDialog.show();
		}
	}

	private HttpBaseConnectionTask.OnStatusListener certificateListener = new HttpBaseConnectionTask.OnStatusListener() {
		@Override
		public void onReceived(ResMsgHeader h, Object data) {
			handleCertificate(h, (ResAttendCertificateForStu) data);
		}

		public void handleCertificate(ResMsgHeader h, ResAttendCertificateForStu data) {
			// On resCd "000000" the cached lecture data for the current lecture is cleared with
			// today's timestamp, then reload(true) shows loading again and fetches the new status.
			// This needs currentLecture to be set.
			if (TextUtils.equals(h.resCd, "000000")) {
				String today = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
				CommonUtils.clearLectureList(
						getActivity(),
						today,
						currentLecture.startDate,
						currentLecture.periodList);
				reload(true);
			} else {
				showToast(h.resMsg);
				hideLoading(tag);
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

		@Override
		public void onSessionError(ResMsgHeader h) {
			hideLoading(tag);

			try {
				showToast(h.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showQuickLinkDialog() {
		// An earlier dialog is dismissed and dropped so only one quick link dialog exists at a
		// time.
		if (quickLinkDialog != null) {
			quickLinkDialog.dismiss();
			quickLinkDialog = null;
		}

		String title = getString(R.string.quick_link_title);
		ListDialog dialog = new ListDialog(getActivity());
		dialog.setTitle(title);

		QuickLinkAdapter adapter = buildQuickLinkAdapter(dialog);
		dialog.setAdapter(adapter);
		// Item taps go to the adapter's own listener; the close button is hidden.
		dialog.setOnItemClickListener(adapter.itemClickListener);
		dialog.setShowClose(false);

		quickLinkDialog = dialog;
		quickLinkDialog.show();
	}
}
