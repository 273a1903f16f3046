/*
 * Exercises WelvonixAppWidget end to end, through broadcasts and widget clicks, against
 * AttendServer and placed beacons. Each test resets the widget's statics, logs in with or without
 * auto login, creates a widget on the shadow AppWidgetManager and reads its rendered views. The
 * tests cover refresh and attend on success, the need for a saved password, dropping a second
 * attend tap while one is running, recovery after a session error, and the half-hourly update
 * alarm through to its cancellation with the last widget.
 */
package kr.ac.welvonix.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import app.attend.util.AesCipher;
import app.attend.util.Sha1Hasher;
import app.network.PrefStore;
import kr.ac.welvonix.attend.protocol.vo.response.ResWidgetAttendStatusRefresh;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.utils.EncryptionKeyStore;
import standin.server.AttendServer;

/** The home-screen widget, driven by the broadcasts the launcher and the alarm send it. */
public class WidgetTest extends AppTestBase {

	private static final String REFRESH = "kr.ac.welvonix.attend.widget.refresh";
	private ShadowAppWidgetManager widgets;
	private int widgetId;

	/** The widget keeps its state in statics, which outlive one test's application. */
	@Before
	public void freshWidget() throws Exception {
		// Each pair is a static field of the widget and the value it is reset to, so no context,
		// in-progress flag or status from an earlier test's application carries over.
		Object[][] statics = {{"appContext", null}, {"remoteViews", null}, {"toast", null}, {"attendInProgress", false},
				{"refreshInProgress", false}, {"refreshStatus", new ResWidgetAttendStatusRefresh()}};
		for (Object[] s : statics) {
			Field f = WelvonixAppWidget.class.getDeclaredField((String) s[0]);
			f.setAccessible(true);
			f.set(null, s[1]);
		}
		// The nested ApiHolder's instance is cleared too, in the same way as the fields above.
		Field holder = Class.forName(WelvonixAppWidget.class.getName() + "$ApiHolder").getDeclaredField("instance");
		holder.setAccessible(true);
		holder.set(null, null);
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Logs in on the login screen with auto login ticked, which saves the id and password. */
	private void autoLogin(String id) {
		Robolectric.buildActivity(IntroActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText(id);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText("pass1234");
		((CheckBox) login.findViewById(R.id.LOGIN_AUTO_LOGIN)).performClick();
		// Sent with auto login ticked; without it no password is kept, and the widget opens the
		// intro instead, as the second test shows.
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		// Waits for the main screen's start intent but does not build that activity.
		runUntil("the main screen", () -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	/** Places the widget (the system sends APPWIDGET_ENABLED and APPWIDGET_UPDATE) and taps its refresh. */
	private void placeWidgetAndRefresh() {
		widgetId = widgets.createWidget(WelvonixAppWidget.class, R.layout.welvonix_app_widget);
		// setPackage makes this implicit broadcast reach the app's own receiver.
		app.sendBroadcast(new Intent(REFRESH).setPackage(app.getPackageName()));
		// The title comes from the seed data, so its text shows that the refresh has finished.
		runUntil("the lecture on the widget", () -> "자료구조".equals(text(R.id.WIDGET_LECTURE_TITLE)));
	}

	private String text(int id) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
	}

	private int icon() {
		// Reads the resource id the drawable was created from, so the tests compare icons by id.
		return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(R.id.WIDGET_ATTEND_STU)).getDrawable()).getCreatedFromResId();
	}

	private void tap(int id) {
		// Clicks inside the rendered widget layout, so the widget's own click handling runs.
		widgets.getViewFor(widgetId).findViewById(id).performClick();
	}

	@Test
	public void refreshFillsTheWidgetAndAttendSendsTheStrongestBeacon() {
		autoLogin("student1");
		placeWidgetAndRefresh();
		assertEquals("공학관 301호", text(R.id.WIDGET_CLASSROOM));
		assertEquals("박정훈 교수", text(R.id.WIDGET_PROFESSOR));
		assertTrue(text(R.id.WIDGET_WEEK).matches("\\d+ / 16 차시"));
		assertTrue(text(R.id.WIDGET_LECTURE_TIME).startsWith("강의 시간 : "));
		assertTrue(text(R.id.WIDGET_NEXT_LECTURE).startsWith("컴퓨터네트워크 ("));
		assertEquals("-:-:-", text(R.id.WIDGET_ATTEND_TIME));
		assertEquals(R.drawable.widget_icon_condition_stu_02, icon());
		// Read before attending, so the check below shows exactly one attendance was added.
		int attended = Integer.parseInt(text(R.id.MAIN_STU_COUNT1));

		// E301 is the room of the lecture; the others are weaker or give no reading.
		placeBeacon("00:11:22:33:44:01", 1002, 1, -90);
		placeBeacon("00:11:22:33:44:02", 1001, 1, -70);
		placeBeacon("00:11:22:33:44:03", 1001, 3, 0);
		tap(R.id.WIDGET_ATTEND);
		// Waits until the attend time replaces the -:-:- placeholder.
		runUntil("the attend time", () -> text(R.id.WIDGET_ATTEND_TIME).startsWith("출석 시간 : "));
		assertEquals(R.drawable.widget_icon_condition_stu_03, icon());
		assertEquals(String.valueOf(attended + 1), text(R.id.MAIN_STU_COUNT1));
		assertTrue(ShadowToast.showedToast("출결 요청에 성공하였습니다."));
	}

	@Test
	public void withoutSavedPasswordEveryTapOpensTheIntro() {
		// Logs in without auto login, so no password is kept for the widget.
		loginAs("student1", "pass1234");
		widgetId = widgets.createWidget(WelvonixAppWidget.class, R.layout.welvonix_app_widget);
		shadowOf(Looper.getMainLooper()).idle();
		// Drops the login's activity starts, so each check below sees only what its broadcast
		// started.
		shadowOf(app).clearNextStartedActivities();
		for (int tap : new int[] {R.id.WIDGET_REFRESH, R.id.WIDGET_ATTEND, R.id.WIDGET_ATTEND}) {
			// The ids only choose the action: the broadcast is sent directly, first one refresh
			// and then two attends, and each one must open the intro.
			app.sendBroadcast(new Intent(tap == R.id.WIDGET_REFRESH ? REFRESH : "kr.ac.welvonix.attend.widget.attend").setPackage(app.getPackageName()));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(ShadowToast.showedToast("자동 로그인 상태에서만 가능한 기능입니다."));
		// No refresh ran, so the title keeps its placeholder.
		assertEquals("-", text(R.id.WIDGET_LECTURE_TITLE));
	}

	@Test
	public void aTapWhileAttendingIsDroppedAndASessionErrorFreesTheButton() throws Exception {
		autoLogin("student1");
		placeWidgetAndRefresh();
		placeBeacon("00:11:22:33:44:02", 1001, 1, -70);
		// Frees the port for a server that answers every request with a session error.
		server.stop();
		HttpServer refusing = sessionErrorServer("다른 기기에서 로그인되었습니다.");
		try {
			tap(R.id.WIDGET_ATTEND);
			shadowOf(Looper.getMainLooper()).idle();
			// Toast count after the first tap; a second tap while that attend is still running
			// must add none.
			int toasts = ShadowToast.shownToastCount();
			tap(R.id.WIDGET_ATTEND);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts, ShadowToast.shownToastCount());
			// peek rather than get, so the intent is still there for the assertion after the
			// finally block.
			runUntil("the intro", () -> shadowOf(app).peekNextStartedActivity() != null);
		} finally {
			refusing.stop(0);
			// Restarted so the attend below can succeed and stopHost has a running server to stop.
			server = AttendServer.start(AttendServer.DEFAULT_PORT, Paths.get("stubs/server/seed.json"));
		}
		assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("다른 기기에서 로그인되었습니다."));
		// Attending works again, which shows the session error freed the button.
		tap(R.id.WIDGET_ATTEND);
		runUntil("the attend time", () -> text(R.id.WIDGET_ATTEND_TIME).startsWith("출석 시간 : "));
	}

	@Test
	public void theAlarmUpdatesInSyncHoursAndStopsWithTheLastWidget() throws Exception {
		autoLogin("student1");
		placeWidgetAndRefresh();
		// Checks that the provider's meta-data names the widget info resource.
		assertEquals(R.xml.welvonix_app_widget_info, app.getPackageManager().getReceiverInfo(new ComponentName(app, WelvonixAppWidget.class),
				PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		// Exactly one update alarm, at the half-hour interval that WidgetScheduler sets.
		List<ScheduledAlarm> alarms = widgetAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.get(0).interval);

		PrefStore.setWidgetAutoUpdate(app, false);
		// Delivers the alarm's own saved intent straight to a new receiver instance.
		Intent update = shadowOf(alarms.get(0).operation).getSavedIntent();
		new WelvonixAppWidget().onReceive(app, update);
		// With auto update off, the update shows no progress.
		assertEquals(View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.WIDGET_PROGRESS).getVisibility());
		PrefStore.setWidgetAutoUpdate(app, true);
		new WelvonixAppWidget().onReceive(app, update);
		// Progress is expected only from 8 o'clock on: at 07:59 it stays GONE, and at 08:00 it
		// shows.
		boolean syncHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 8;
		assertEquals(syncHour ? View.VISIBLE : View.GONE, widgets.getViewFor(widgetId).findViewById(R.id.WIDGET_PROGRESS).getVisibility());
		// Waits for the update to finish and its progress to be hidden again.
		runUntil("the update", () -> widgets.getViewFor(widgetId).findViewById(R.id.WIDGET_PROGRESS).getVisibility() == View.GONE);

		// The system sends DISABLED when the last widget is removed; the update alarm must be gone
		// afterwards.
		new WelvonixAppWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertTrue(widgetAlarms().isEmpty());
	}

	private List<ScheduledAlarm> widgetAlarms() {
		// Keeps only alarms whose pending intent is the update broadcast to WelvonixAppWidget, the
		// same intent that WidgetScheduler builds.
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
				.filter(a -> a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
						&& WelvonixAppWidget.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())
						&& AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				.collect(Collectors.toList());
	}

	/** A server on the stand-in's port that answers every request with a session error. */
	private static HttpServer sessionErrorServer(String message) throws Exception {
		String body = "{}";
		// The header carries the message and, in enc, the Sha1Hasher hex digest of the body.
		String header = "{\"trId\":\"R016\",\"resCd\":\"000015\",\"resMsg\":\"" + message + "\",\"enc\":\"" + new Sha1Hasher().hexDigest(body) + "\"}";
		// Today's key, the same day-of-year key the app derives.
		String key = new EncryptionKeyStore().getSecretKey(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		// Only the header is encrypted; the body goes in as a JSON string with its quotes escaped,
		// and "{}" has none.
		byte[] reply = ("{\"header\":\"" + AesCipher.encrypt(header, key) + "\",\"body\":\"" + body.replace("\"", "\\\"") + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		// Bound to loopback on AttendServer's port, so requests meant for that server reach this
		// one.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AttendServer.DEFAULT_PORT), 0);
		http.createContext("/", ex -> {
			// Reads the whole request before replying, then sends the fixed reply with its exact
			// length.
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		http.start();
		return http;
	}
}
