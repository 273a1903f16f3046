/*
 * Runs the app's background services the way Android would: runStarted takes a recorded service
 * start and drives it through a ServiceController, and nextAlarm finds the app's alarm for a given
 * service. Tests fire those alarms, boot or custom broadcasts, then poll the server's state, read
 * by reflection under the store's lock, for attendance records, end times, observations or
 * telemetry. Controllers are collected in services and destroyed after each test. Some tests also
 * destroy them partway through, before an alarm or boot restarts the same class.
 */
package kr.ac.welvonix.attend.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.attend.util.CommonUtils;
import app.network.PrefStore;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.ui.fragment.AttendSettingsFragment;

/** The jobs the app runs outside its screens: alarms, boot, observing, re-certification launch, telemetry. */
public class BackgroundJobsTest extends AppTestBase {

	/**
	 * Holds every controller created by runStarted so each service is destroyed even when a test
	 * fails midway.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	@After
	public void stopServices() {
		for (ServiceController<?> service : services) service.destroy();
		services.clear();
	}

	/** student1 with automatic attendance on, logged in; the lecture-start service MainActivity asked for has run. */
	private void studentScheduled() {
		// AUTO_TIME is set to 1 first, because bootAfterAStart... shows that logging in with a
		// hand-set clock turns automatic attendance off.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		PrefStore.setAutoAttendEnabled(app, true);
		loginAs("student1", "pass1234");
		runStarted(BLEWakeupService.class);
		// After this the first lecture-start run has finished and its alarm for the next run is
		// known to be set.
		nextAlarm(BLEWakeupService.class);
	}

	/** Creates and starts, as Android would, the next service of this class that the app started. */
	private <T extends Service> T runStarted(Class<T> type) {
		// A one-element array lets the polling lambda hand back the intent it found.
		Intent[] next = new Intent[1];
		runUntil("a start of " + type.getSimpleName(), () -> {
			// Drains the recorded starts. Starts of other classes met on the way are consumed and
			// lost, so call this in the order the app starts its services.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				// Always true once a match is found; the assignment stores it as a side effect.
				if (type.getName().equals(i.getComponent().getClassName())) return (next[0] = i) != null;
			}
			return false;
		});
		// Starts with flags 0 and startId 1, as for a first start.
		ServiceController<T> service = Robolectric.buildService(type, next[0]).create().startCommand(0, 1);
		services.add(service);
		return service.get();
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** Waits for the app's alarm that starts this service, set for a time still to come. */
	private ScheduledAlarm nextAlarm(Class<?> target) {
		ScheduledAlarm[] alarm = new ScheduledAlarm[1];
		runUntil("an alarm for " + target.getSimpleName(), () -> {
			for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
				// If several alarms target the class, the last one listed wins.
				if (target.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm[0] = a;
			}
			return alarm[0] != null;
		});
		// An alarm set in the past would fire at once, so the scheduled time must still be ahead.
		assertTrue(alarm[0].triggerAtTime > System.currentTimeMillis());
		return alarm[0];
	}

	/** Tests the stand-in's state under its lock. */
	private boolean onServer(Predicate<Object> test) {
		// Locking the store keeps the server's threads from changing it while a test reads or
		// edits it.
		Object store = field(server, "store");
		synchronized (store) {
			return test.test(store);
		}
	}

	private static void set(Object owner, String name, Object value) {
		try {
			// getDeclaredField searches only the object's own class, so a field inherited from a
			// superclass is not found and fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void alarmAtLectureStartRecordsAttendance() throws Exception {
		// L100 meets in periods 9 and 10: its start is period 9's, so the periods must sort as numbers.
		onServer(s -> {
			List<String> periods = (List<String>) field(((Map<?, ?>) field(s, "lectures")).get("L100"), "periodNos");
			// As text, "10" sorts before "9", so a string sort would take period 10 as the
			// lecture's start.
			periods.set(0, "9");
			periods.set(1, "10");
			return true;
		});
		studentScheduled();
		PendingIntent alarm = nextAlarm(BLEWakeupService.class).operation;
		// Destroys the services from the first run so the alarm's start gets a fresh instance.
		stopServices();
		// The beacon is placed after setup but before the alarm fires, so only the alarm's run can
		// see it.
		placeBeacon("AA:BB:CC:DD:EE:01", 1001, 1, -62);
		alarm.send();
		runStarted(BLEWakeupService.class);
		// Records are keyed lecture|date in yyyyMMdd form|user, the same way the server builds the
		// key.
		String key = "L100|" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "|student1";
		runUntil("student1's attendance at L100", () -> onServer(s -> ((Map<?, ?>) field(s, "records")).containsKey(key)));
	}

	@Test
	public void logoutCancelsLectureAlarms() {
		studentScheduled();
		runStarted(EndLectureBLEWakeupService.class);
		nextAlarm(EndLectureBLEWakeupService.class);
		// Cancels all three kinds of alarm; the app must then hold no scheduled alarms at all.
		CommonUtils.cancelBleAlarm(app);
		CommonUtils.cancelObservingAlarms(app);
		CommonUtils.cancelEndLectureAlarm(app);
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		// Robolectric's alarm shadow matches a PendingIntent of any kind; Android does not, so the cancels must use
		// the service kind the alarms were set with, and make no broadcast one.
		int noCreate = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so null proves no
		// broadcast kind was made with these codes.
		assertNull(PendingIntent.getBroadcast(app, 19, new Intent(app, BLEWakeupService.class), noCreate));
		assertNull(PendingIntent.getBroadcast(app, 22, new Intent(app, EndLectureBLEWakeupService.class), noCreate));
	}

	@Test
	public void endOfTheDaysLastLectureIsCheckedAndTheNextMeetingScheduled() throws Exception {
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		placeBeacon("AA:BB:CC:DD:EE:05", 1002, 1, -60);
		// Turning automatic attendance on from settings must start the end-of-lecture service by
		// itself.
		tap(open(loginAs("stu07", "pass1234"), R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class), R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		runStarted(EndLectureBLEWakeupService.class);
		String key = "L500|" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "|stu07";
		// The record must exist before its endTime can be read. Until it does, the lookup gives
		// null, field() fails on it, and the test fails instead of waiting.
		runUntil("the end check of L500", () -> onServer(s -> field(((Map<?, ?>) field(s, "records")).get(key), "endTime") != null));
		ScheduledAlarm next = nextAlarm(EndLectureBLEWakeupService.class);
		// More than 86400000 ms, that is 24 hours, ahead, so the next meeting is on a later day.
		assertTrue(next.triggerAtTime > System.currentTimeMillis() + 86400000L);

		stopServices();
		// Fired before that lecture ends, the service finds nothing to check and stops itself.
		next.operation.send();
		EndLectureBLEWakeupService early = runStarted(EndLectureBLEWakeupService.class);
		runUntil("a start with no lecture ending to stop", () -> shadowOf(early).isStoppedBySelf());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aStartAfterTheTermsLastAttendanceWindowStops() throws Exception {
		// The term ends this week, and stu07's L500, its last meeting, began 35 minutes ago: no window and no next day.
		onServer(s -> {
			// The term's weeks are set so that start plus weeks reaches the current week, making
			// this its last.
			Object term = ((Map<?, ?>) field(s, "terms")).get("T1");
			set(term, "weeks", (int) ChronoUnit.WEEKS.between((LocalDate) field(term, "start"), LocalDate.now()) + 1);
			LocalTime[] first = ((List<LocalTime[]>) field(((Map<?, ?>) field(s, "lectures")).get("L500"), "times")).get(0);
			// Moves the first meeting's start 25 minutes earlier; the other entries in times are
			// left as they were.
			first[0] = first[0].minusMinutes(25);
			return true;
		});
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		PrefStore.setAutoAttendEnabled(app, true);
		loginAs("stu07", "pass1234");
		BLEWakeupService start = runStarted(BLEWakeupService.class);
		runUntil("the start to stop", () -> shadowOf(start).isStoppedBySelf());
	}

	@Test
	public void bootAfterAStartWithAHandSetClockReschedulesOnceAutoAttendanceIsOnAgain() {
		// A hand-set clock at login must switch automatic attendance off, as the next assertion
		// checks.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		PrefStore.setAutoAttendEnabled(app, true);
		MainActivity main = loginAs("student1", "pass1234");
		assertFalse(PrefStore.isAutoAttendEnabled(app));
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		// Bluetooth is on before the settings toggle is tapped.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		tap(open(main, R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class), R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		assertTrue(PrefStore.isAutoAttendEnabled(app));
		runStarted(BLEWakeupService.class);
		nextAlarm(BLEWakeupService.class);
		// Destroys the services, clears the recorded starts and cancels every alarm, so only the
		// boot path can schedule the next alarm.
		stopServices();
		shadowOf(app).clearStartedServices();
		alarms().cancelAll();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		runStarted(BootCompletedService.class);
		BLEWakeupService rescheduled = runStarted(BLEWakeupService.class);
		nextAlarm(BLEWakeupService.class);
		// The boot-started run only reschedules, then stops.
		runUntil("the rescheduling start to stop", () -> shadowOf(rescheduled).isStoppedBySelf());
	}

	@Test
	public void observingRoundSendsStrongestBeaconAndStops() {
		loginAs("student1", "pass1234");
		// Of the two beacons, minor 2 is stronger (-58 > -75), so it is the one the round must
		// report.
		placeBeacon("AA:BB:CC:DD:EE:01", 1001, 1, -75);
		placeBeacon("AA:BB:CC:DD:EE:02", 1001, 2, -58);
		// A broadcast, not a direct service start, begins the round, so the receiver's path is
		// covered too.
		app.sendBroadcast(new Intent("action.ble.observing").setPackage(app.getPackageName()));
		ObservingService round = runStarted(ObservingService.class);
		runUntil("U002 of minor 2", () -> onServer(s -> field(s, "observations").toString().contains("\"bleMinor\":\"2\"")));
		runUntil("the round to stop", () -> shadowOf(round).isStoppedBySelf());
	}

	@Test
	public void recertificationLaunchBroadcastsAndOpensApp() {
		loginAs("student1", "pass1234");
		// Both extras must go through ResertificationService, which broadcasts CONTENTS inside the
		// app and opens IntroActivity.
		app.sendBroadcast(new Intent("action.recertification.launch").setPackage(app.getPackageName())
				.putExtra("MESSAGE_ID", "M9").putExtra("CONTENTS", "재인증"));
		runStarted(ResertificationService.class);
		runUntil("action.recertification", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "action.recertification".equals(i.getAction()) && "재인증".equals(i.getStringExtra("CONTENTS"))));
		nextActivity(IntroActivity.class);
	}

	@Test
	public void beaconListScanUploadsTelemetry() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// BigInteger drops no byte here and adds no sign byte, because the first byte's top bit is
		// clear, so the array matches the hex exactly.
		byte[] record = new BigInteger("0201061AFF4C0002152ACA424013EE11E494160002A5D5C51B03E90001C5"
				+ "1116AAFE20000BB817800000010000000064020AF4031A4001", 16).toByteArray();
		// A device with no scan record, listed first, must be skipped without stopping the upload
		// of the next one.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:09"), null, -50, 0));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"),
				ScanRecord.parseFromBytes(record), -60, 0));
		// Only admin1's settings screen is used here; tapping the beacon signal row starts the
		// scan.
		tap(open(loginAs("admin1", "pass1234"), R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class), R.id.SETTING_BEACON_SIG_ROW);
		runUntil("U001 telemetry of E301 minor 1", () -> onServer(s -> field(((List<?>) field(
				((Map<?, ?>) field(s, "rooms")).get("E301"), "beacons")).get(0), "telemetry").toString().contains("\"bleBattery\":\"3000\"")));
	}
}
