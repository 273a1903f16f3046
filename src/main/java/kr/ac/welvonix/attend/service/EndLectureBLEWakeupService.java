/*
 * Schedules and runs a beacon check near the end of the last period of a lecture, then sends an
 * attendance certificate request when a room beacon is found. The scheduling path reads the cached
 * timetable and calls makeSchedule, which sets an end-of-lecture alarm or requests a timetable
 * whose listener re-enters the same pair of calls. scheduleRepeatingCheck then finds a lecture
 * whose last period is running and posts WHAT_REPEAT messages; each of these messages starts a
 * scan whose result goes to bleListener. nearLecture and yearTerm are written by
 * scheduleRepeatingCheck and read by bleListener, so a scan result only counts after that call.
 * shutdown cancels every listener, releases the wake lock and stops the service.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import app.network.BleScanner;
import app.network.NetworkManager;
import app.network.PrefStore;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;

public class EndLectureBLEWakeupService extends CustomIntentService {

	private static final String TAG = "EndLectureBLEWakeupService";

	/**
	 * Message code for one scan step, with arg1 as the step index and arg2 as the step count;
	 * onHandleMessage sends any other code down the scheduling path.
	 */
	private static int WHAT_REPEAT = 3;
	/**
	 * Used only as JITTER_MAX_MS / 1000 = 10, the bound for nextInt, so the random delay is a
	 * whole number of seconds from 0 to 9.
	 */
	private static int JITTER_MAX_MS = 10 * 1000;
	/**
	 * 300000 ms, five minutes between scan steps, matching the divide by five that sets the step
	 * count.
	 */
	private static int REPEAT_DELAY_MS = 5 * 60 * 1000;

	/**
	 * Partial lock taken on the scheduling path and released only in shutdown.
	 */
	private PowerManager.WakeLock wakeLock;

	private NetworkManager networkManager = null;
	private BleScanner bleScanner = null;

	/**
	 * Copied from the timetable body in scheduleRepeatingCheck and sent with the certificate
	 * request.
	 */
	private String yearTerm;
	private ResTimeTable.LectureList nearLecture;
	/**
	 * Cleared on every scan result, so it holds at most one beacon, the strongest match from the
	 * latest scan.
	 */
	private ArrayList matchedBles = new ArrayList();

	private HttpBaseConnectionTask.OnStatusListener timeTableListener = new HttpBaseConnectionTask.OnStatusListener<ResTimeTable>() {
		@Override
		public void onReceived(ResMsgHeader header, ResTimeTable body) {
			onTimeTableReceived(header, body);
		}

		public void onTimeTableReceived(ResMsgHeader header, ResTimeTable body) {
			SLog.debug(TAG, "++ ResTimeTable onReceived resCd : " + header.resCd);
			// "000000" schedules; "000002" also cancels both alarms before stopping; any other
			// code just stops.
			if (TextUtils.equals(header.resCd, "000000")) {
				if (body != null) {
					// Periods are sorted first because lectureComparator reads each lecture's
					// first period, while makeSchedule and scheduleRepeatingCheck read the last
					// one.
					for (ResTimeTable.LectureList lec : body.lectureList) {
						if (lec.periodList != null) Collections.sort(lec.periodList, periodComparator);
					}
					Collections.sort(body.lectureList, lectureComparator);

					final Context context = EndLectureBLEWakeupService.this;

					String userId = PrefStore.getUserId(context);
					// Caches the table so the next scheduling pass can read it from
					// PrefStore.getTimeTable.
					PrefStore.saveTimeTable(context, userId, body);

					// Compact timestamp; makeSchedule takes its first eight characters as the date
					// for a timetable request.
					String sysTime = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
					// makeSchedule returns false when it has sent the request for today's table.
					// That response re-enters here, as does the next day's table.
					if (makeSchedule(sysTime, body)) {
						scheduleRepeatingCheck(sysTime, body);
					}
				}
			} else if (TextUtils.equals(header.resCd, "000002")){
				CommonUtils.cancelBleAlarm(EndLectureBLEWakeupService.this);
				CommonUtils.cancelEndLectureAlarm(EndLectureBLEWakeupService.this);
				shutdown("OnStatusListener<ResTimeTable> fail");
			} else {
				shutdown("OnStatusListener<ResTimeTable> fail");
			}
		}

		@Override
		public void onCancelled() {
			shutdown("OnStatusListener<ResTimeTable> onCancelled()");
		}

		@Override
		public void onFailed(Exception e) {
			shutdown("OnStatusListener<ResTimeTable> onFailed()");
		}

		@Override
		public void onSessionError(ResMsgHeader header) {
			CommonUtils.cancelBleAlarm(EndLectureBLEWakeupService.this);
			CommonUtils.cancelEndLectureAlarm(EndLectureBLEWakeupService.this);
			shutdown("OnStatusListener<ResTimeTable> onSessionError()");
		}
	};

	private OnStatusListener bleListener = new OnStatusListener<ArrayList>() {
		@Override
		public void onReceived(ArrayList body) {
			onBleListReceived(body);
		}

		public void onBleListReceived(ArrayList result) {
			SLog.debug(TAG,
					"++ onReceived nearLecture : " + nearLecture);
			SLog.debug(TAG, "++ onReceived result : " + result);
			SLog.debug(TAG, "++ onReceived result size : " + result.size());

			// Returns without stopping, so pending scan steps keep running even when there is no
			// lecture or beacon list to match against.
			if (nearLecture == null
					|| nearLecture.roomBleList == null
					|| nearLecture.roomBleList.size() == 0) {
				return;
			}

			final Context context = EndLectureBLEWakeupService.this;

			String userId = PrefStore.getUserId(context);
			if (TextUtils.isEmpty(userId)) {
				return;
			}

			matchedBles.clear();

			BleList matchedBle = null;

			// A bleRssi that Integer.valueOf cannot parse throws here; the loop ends and any match
			// found before it is still used.
			try {
				int localSize = result.size();

				// keep the strongest scanned beacon that belongs to the lecture room
				for (ResTimeTable.RoomBleList serverBle : nearLecture.roomBleList) {
					for (int i = 0, n = localSize; i < n; i++) {
						BleList ble = (BleList)result.get(i);

						SLog.debug(TAG, "++ onReceived serverBle bleUuid : " + serverBle.bleUuid);
						SLog.debug(TAG, "++ onReceived serverBle bleUuid : " + serverBle.bleMajor);
						SLog.debug(TAG, "++ onReceived serverBle bleUuid : " + serverBle.bleMinor);

						SLog.debug(TAG, "++ onReceived ble bleUuid : " + ble.bleUuid);
						SLog.debug(TAG, "++ onReceived ble bleUuid : " + ble.bleMajor);
						SLog.debug(TAG, "++ onReceived ble bleUuid : " + ble.bleMinor);

						if (TextUtils.equals(serverBle.bleUuid, ble.bleUuid)
								&& TextUtils.equals(serverBle.bleMajor, ble.bleMajor)
								&& TextUtils.equals(serverBle.bleMinor, ble.bleMinor)) {
							if (matchedBle != null) {
								// The higher RSSI wins: a kept match at -80 is replaced by a scan
								// at -65 because -80 < -65.
								if (Integer.valueOf(matchedBle.bleRssi) < Integer.valueOf(ble.bleRssi)) {
									matchedBle = ble;
								}
							} else {
								matchedBle = ble;
							}
						}
					}
				}

			} catch (Exception e) {
				SLog.debug(TAG + " Exception : ", e.getMessage());
			}

			if (matchedBle != null) {
				matchedBles.add(matchedBle);
			}

			if (matchedBles.size() > 0) {
				// Cancels any certificate request still in flight, so only the newest match is
				// sent.
				networkManager.cancel(certificationListener);
				networkManager.requestAttendCertificateForStu(userId, yearTerm, null, "",
						nearLecture.lectureId, matchedBles, certificationListener);
			}

			SLog.debug(TAG, "onReceived no mapping device");
		}

		@Override
		public void onFailed(Exception e) {
			shutdown("OnStatusListener<ArrayList<ContentValues>> onFailed");
		}

		@Override
		public void onCancelled() {
		}
	};

	/**
	 * Only code "000000" acts; cancel, failure, session error and other codes are logged only,
	 * which leaves the remaining scan steps in place.
	 */
	private HttpBaseConnectionTask.OnStatusListener certificationListener = new HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForStu>() {
		@Override
		public void onReceived(ResMsgHeader header, ResAttendCertificateForStu body) {
			if (TextUtils.equals(header.resCd, "000000")) {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps
				// it on for a while after the immediate release.
				PowerManager.WakeLock serviceLock = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK |
								PowerManager.ACQUIRE_CAUSES_WAKEUP |
								PowerManager.ON_AFTER_RELEASE, "EndLectureBLEWakeupService");
				serviceLock.acquire();
				serviceLock.release();

				 /*wake up device : vibrate unless the ringer is silent */
				if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
				}

				// Drops the pending scan step so no further scans follow a successful certificate.
				EndLectureBLEWakeupService.this.serviceHandler.removeMessages(WHAT_REPEAT);
				shutdown("OnStatusListener<ResAttendCertificateForStu> onCertificationStatusListener onReceived");
			}
			SLog.debug(TAG, "onCertificationStatusListener  onReceived");
		}

		@Override
		public void onCancelled() {
			SLog.debug(TAG, "onCertificationStatusListener  onCancelled");
		}

		@Override
		public void onFailed(Exception e) {
			SLog.debug(TAG, "onCertificationStatusListener  onFailed");
		}

		@Override
		public void onSessionError(ResMsgHeader header) {
			SLog.debug(TAG, "onCertificationStatusListener  onSessionError");
		}
	};

	/**
	 * Every outcome stops the service; shutdown and onDestroy cancel it from the scanner.
	 */
	private OnStatusListener updateListener = new OnStatusListener<ArrayList>() {
		@Override
		public void onReceived(ArrayList result) {
			onUpdateReceived(result);
		}

		public void onUpdateReceived(ArrayList result) {
			shutdown("OnUpdateStatusListener<ArrayList<ContentValues>> onReceived");
		}

		@Override
		public void onFailed(Exception e) {
			shutdown("OnUpdateStatusListener<ArrayList<ContentValues>> onFailed");
		}

		@Override
		public void onCancelled() {
			shutdown("OnUpdateStatusListener<ArrayList<ContentValues>> onCancelled");
		}
	};

	/**
	 * Orders periods by their period number: a shorter label first, then the Collator, so "9" comes
	 * before "10".
	 */
	private final Comparator periodComparator = new Comparator() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object object1, Object object2) {
			return comparePeriods((PeriodList) object1, (PeriodList) object2);
		}

		public int comparePeriods(PeriodList period1, PeriodList period2) {
			// "9" against "10" has lengths 1 and 2, giving -1, so "9" sorts first; only labels of
			// equal length reach the Collator.
			if (period1.period.length() != period2.period.length()) {
				return period1.period.length() - period2.period.length();
			}
			return collator.compare(period1.period, period2.period);
		}
	};

	/**
	 * Orders lectures by day text, then by the start of their first period; when either lecture
	 * has no start time, lectures on the same day compare as equal.
	 */
	private final Comparator lectureComparator = new Comparator() {

		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(Object object1, Object object2) {
			return compareLectures((ResTimeTable.LectureList) object1, (ResTimeTable.LectureList) object2);
		}

		private String firstStartTime(ArrayList periodList) {
			String startTime = null;
			if (periodList != null && periodList.size() > 0) {
				PeriodList period = (PeriodList) periodList.get(0);
				startTime = period.startTime;
			}

			return startTime;
		}

		public int compareLectures(ResTimeTable.LectureList lec1, ResTimeTable.LectureList lec2) {
			int rel = collator.compare(lec1.day, lec2.day);
			if (rel == 0) {
				String startTime1 = firstStartTime(lec1.periodList);
				String startTime2 = firstStartTime(lec2.periodList);
				if (startTime1 != null && startTime2 != null) {
					rel = collator.compare(startTime1, startTime2);
				}
			}
			return rel;
		}
	};

	public EndLectureBLEWakeupService() {
		super(EndLectureBLEWakeupService.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Both managers come from the application and are used without null checks in shutdown and
		// onDestroy, so onCreate must have run first.
		SCampusApplication application = (SCampusApplication) getApplication();
		networkManager = application.getNetworkManager();
		bleScanner = application.getBleScanner();

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BleWakeupMainService");
	}

	@Override
	public void onDestroy() {
		SLog.debug(TAG, "onDestroy()");

		// Cancels every listener and the pending step so no callback reaches a destroyed service.
		networkManager.cancel(timeTableListener);
		networkManager.cancel(certificationListener);
		bleScanner.cancel(bleListener);
		bleScanner.cancel(updateListener);
		if (serviceHandler != null) {
			serviceHandler.removeMessages(WHAT_REPEAT);
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		SLog.debug(TAG, "++ onHandleIntent : " + msg.what);

		// Settings are checked again on every step; turning off any one of them ends the run at
		// the next step.
		if (msg.what == WHAT_REPEAT) {
			if (CommonUtils.isAutoTimeEnabled(this)
					&& PrefStore.isLoggedIn(this) && PrefStore.isAutoAttendEnabled(this)) {
				int index = msg.arg1;
				int max = msg.arg2;
				SLog.debug(TAG, "++ handleMessage index : " + index);
				SLog.debug(TAG, "++ handleMessage max : " + max);

				// With max 10, steps 0 through 8 each post the next one and scan; step 9 fails 10
				// < 10 and stops the service, so nine scans run five minutes apart.
				if (index + 1 < max) {
					Message newMsg = serviceHandler.obtainMessage();
					newMsg.what = WHAT_REPEAT;
					newMsg.arg1 = index + 1;
					newMsg.arg2 = max;
					// Clearing first leaves at most one pending step.
					serviceHandler.removeMessages(WHAT_REPEAT);
					serviceHandler.sendMessageDelayed(newMsg, REPEAT_DELAY_MS);

					// Cancelling first means a new scan replaces one that is still running instead
					// of running beside it.
					bleScanner.cancel(bleListener);
					bleScanner.startScan(bleListener);
				} else {
					shutdown("index >= max");
				}
			} else {
				shutdown("onHandleIntent autoTimeSet what : WHAT_REPEAT");
			}
		} else {
			// The repeat path never takes the lock, so it is taken only here, once per scheduling
			// pass.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}

			// Clears steps from an earlier pass before scheduling starts again.
			if (serviceHandler != null) {
				serviceHandler.removeMessages(WHAT_REPEAT);
			}

			String sysTime = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
			ResTimeTable body = PrefStore.getTimeTable(this);

			if (makeSchedule(sysTime, body)) {
				scheduleRepeatingCheck(sysTime, body);
			}
		}
	}

	/**
	 * Returns false only when the request for today's table is in flight. Otherwise it returns
	 * true, even when settings are off, the body is null with no date, or the user id is empty;
	 * scheduleRepeatingCheck then stops the service. When the next day's table is requested, today's
	 * last lecture still gets its check.
	 */
	private boolean makeSchedule(String sysTime, ResTimeTable body) {
		SLog.debug(TAG, ">> makeSchedule");
		final Context context = EndLectureBLEWakeupService.this;
		if (CommonUtils.isAutoTimeEnabled(this)
				&& PrefStore.isLoggedIn(context) && PrefStore.isAutoAttendEnabled(context)) {
			String userId = PrefStore.getUserId(context);

			if (body == null) {
				SLog.debug(TAG, "body is null");
				// Without eight characters there is no date to request, so it returns true and
				// scheduleRepeatingCheck then stops the service.
				if (sysTime == null || sysTime.length() < 8) {
					return true;
				}
				String strDate = sysTime.substring(0, 8);
				if (TextUtils.isEmpty(userId)) {
					return true;
				}
				networkManager.cancel(timeTableListener);
				// The response reaches timeTableListener, which saves the table and runs
				// makeSchedule again with it.
				networkManager.getTimeTable(userId, strDate, timeTableListener);
				return false;
			}

			long sLectureEndDate;

			// Holds the gap in seconds; any positive gap up to Integer.MAX_VALUE can replace it.
			long nearestGap = Integer.MAX_VALUE;
			ResTimeTable.LectureList nearLecture = null;

			long sysTimeDate = DateUtils.parseDateTimeMillis(sysTime);
			long sStartDate = sysTimeDate / 1000L;
			int lecSize = body.lectureList.size();

			SLog.debug(TAG, "++ makeSchedule body : " + body);

			for (int i = 0; i < lecSize; i++) {
				ResTimeTable.LectureList lec = body.lectureList.get(i);

				// With no periods, the lecture counts as starting at midnight of its day.
				String lastStartTime = "0000";
				if (lec.periodList != null && lec.periodList.size() > 0) {
					lastStartTime = lec.periodList.get(lec.periodList.size() - 1).startTime;
				}

				// A last period starting at "1500" gives the day text followed by "150000", which
				// DateUtils.parseDateTimeMillis reads.
				String lecDateTime = lec.day + lastStartTime + "00";
				long lecDate = DateUtils.parseDateTimeMillis(lecDateTime);
				long lecSec = lecDate / 1000L;

				SLog.debug(TAG, "++ makeSchedule lectureId : " + lec.lectureId);
				SLog.debug(TAG, "++ makeSchedule sysTime : " + sysTime);
				SLog.debug(TAG, "++ makeSchedule lectureSec : " + lec.day + lastStartTime + "00");

				long diff = lecSec - sStartDate;

				// Only lectures whose last period starts after now qualify. At 13:00, a lecture
				// whose last period starts at 14:00 (gap 3600) beats one at 16:00 (gap 10800); on
				// equal gaps, the later lecture in the list wins because of <=.
				if (diff > 0 && diff <= nearestGap) {
					nearestGap = diff;
					nearLecture = lec;
				}
			}

			SLog.debug(TAG, "++ makeSchedule nearLecture : " + nearLecture);

			if (nearLecture != null) {
				String lastStartTime = "0000";

				if (nearLecture.periodList != null && nearLecture.periodList.size() > 0) {
					lastStartTime = nearLecture.periodList.get(nearLecture.periodList.size() - 1).startTime;
				}

				Random random = new Random();

				// From 0 to 9 seconds, added to the start of the last period.
				int jitter = random.nextInt(JITTER_MAX_MS / 1000);

				sLectureEndDate = DateUtils.parseDateTimeMillis(nearLecture.day + lastStartTime + "00")
						+ (jitter * 1000L);

				// The time saved here is the jittered start of the chosen lecture's last period,
				// and the same value goes to setEndLectureAlarm together with sysTime.
				PrefStore.saveLectureEndTime(context, sLectureEndDate);
				CommonUtils.setEndLectureAlarm(context, sysTime, sLectureEndDate);
			} else {
				SLog.debug(TAG, "makeSchedule request nextTimeTable");
				// Clears the cached table before the next day's table is requested.
				PrefStore.saveTimeTable(context, null, null);

				// With no user id or no next-day start, nothing is requested and the method still
				// returns true.
				if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(body.nextDayStart)) {
					networkManager.cancel(timeTableListener);
					networkManager.getTimeTable(userId, body.nextDayStart, timeTableListener);
				}
			}

			SLog.debug(TAG, "<< makeSchedule");
		}
		return true;
	}

	/**
	 * Finds the lecture whose last period is under way and posts the first scan step; with no such
	 * lecture it stops the service, except in the cases kept alive by the check below.
	 */
	private void scheduleRepeatingCheck(String sysTime, ResTimeTable body) {
		final Context context = EndLectureBLEWakeupService.this;

		if (CommonUtils.isAutoTimeEnabled(this)
				&& PrefStore.isLoggedIn(context) && PrefStore.isAutoAttendEnabled(this)) {

			SLog.debug(TAG, "++ process isRunning : " + CommonUtils.isOtherActivityRunning(context));

			// Reached when the table is still null after makeSchedule returned true, such as with
			// an empty user id.
			if (body == null) {
				shutdown("process body == null");
				return;
			}
			yearTerm = body.yearTerm;
			SLog.debug(TAG, "++ process body : " + body);

			long sysTimeDate = DateUtils.parseDateTimeMillis(sysTime);
			long sStartDate = sysTimeDate / 1000L;
			long sLecStartDate;
			int lecSize = body.lectureList.size();

			SLog.debug(TAG, "++ process body : " + body);

			ResTimeTable.LectureList current = null;
			for (int i = 0; i < lecSize; i++) {
				ResTimeTable.LectureList lec = body.lectureList.get(i);
				String endTime = "0000";
				String startTime = "0000";

				if (lec.periodList != null && lec.periodList.size() > 0) {
					// Both bounds come from the last period, so only that period's window is
					// checked.
					endTime = lec.periodList.get(lec.periodList.size() - 1).endTime;
					startTime = lec.periodList.get(lec.periodList.size() - 1).startTime;
				}

				long lecDateTime = DateUtils.parseDateTimeMillis(lec.day + endTime + "00");
				long lecSec = lecDateTime / 1000L;

				SLog.debug(TAG, "++ process lectureId(end) : " + lec.lectureId);
				SLog.debug(TAG, "++ process sysTime(end) : " + sysTime);
				SLog.debug(TAG, "++ process lectureSec(end) : " + lec.day + endTime + "00");

				long lectDateTime = DateUtils.parseDateTimeMillis(lec.day + startTime + "00");
				sLecStartDate = lectDateTime / 1000L;

				SLog.debug(TAG, "++ process lectureId(start) : " + lec.lectureId);
				SLog.debug(TAG, "++ process sysTime(start) : " + sysTime);
				SLog.debug(TAG, "++ process lectureSec(start) : " + lec.day + startTime + "00");

				// the last period has started and more than five minutes of it remain
				if (sStartDate >= sLecStartDate && sStartDate < lecSec - (5 * 60)) {
					// The match becomes the field read by bleListener below. In makeSchedule a local
					// variable of the same name hides that field.
					current = lec;
					break;
				}
			}

			if (current != null) {
				nearLecture = current;
				SLog.debug(TAG, "++ process nearLecture : " + nearLecture.toString());
				// A match needs the last period's start <= now < its end minus 300 s; with the
				// "0000" defaults that range is empty, so periodList has at least one entry here.
				int lastIndex = nearLecture.periodList.size() - 1;
				PeriodList periodBean = nearLecture.periodList.get(lastIndex);

				long startTimeMin = DateUtils.parseDateTimeMillis(nearLecture.day + periodBean.startTime + "00") / 60000L;
				long endTimeMin = DateUtils.parseDateTimeMillis(nearLecture.day + periodBean.endTime + "00") / 60000L;

				Random random = new Random();

				int jitter = random.nextInt(JITTER_MAX_MS / 1000);

				int delay = jitter * 1000;

				SLog.debug(TAG, "++ process startTimeMin : " + startTimeMin);
				SLog.debug(TAG, "++ process endTimeMin : " + endTimeMin);

				// one scan every five minutes over the length of the last period
				Message msg = serviceHandler.obtainMessage();
				msg.what = WHAT_REPEAT;
				msg.arg1 = 0;
				// A 50-minute period gives (50) / 5 = 10 steps. A period shorter than five minutes
				// gives 0, and the first step then stops the service without scanning.
				msg.arg2 = (int) ((endTimeMin - startTimeMin) / 5L);

				serviceHandler.removeMessages(WHAT_REPEAT);

				// The first scan starts after 0 to 9 seconds, not at once.
				serviceHandler.sendMessageDelayed(msg, delay);
			} else if ((PrefStore.getTimeTable(context) != null || TextUtils.isEmpty(body.nextDayStart))
					&& !serviceHandler.hasMessages(WHAT_REPEAT)) {
				// No lecture now: stop, unless makeSchedule cleared the cache to fetch the next
				// day's table, whose listener comes back here, or the check of today's last
				// lecture is still running to its end.
				SLog.debug(TAG, "++ process nearLecture : null");
				shutdown("process nearLecture : null");
			}
		} else {
			shutdown("process callFromActivity");
		}
	}

	/**
	 * Called from each listener's ending path. Cancelling all four listeners first stops a late
	 * response from scheduling or scanning again.
	 */
	private void shutdown(String tag) {
		SLog.debug(TAG, "++ stopService tag : " + tag);

		networkManager.cancel(timeTableListener);
		networkManager.cancel(certificationListener);
		bleScanner.cancel(bleListener);
		bleScanner.cancel(updateListener);

		// Checked because on the repeat path the lock may never have been taken.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		stopSelf();
	}
}
