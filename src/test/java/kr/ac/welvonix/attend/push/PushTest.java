/*
 * Drives FirebaseMessagingPushService and the legacy GCM receiver with messages and checks what
 * the app does with them. When the app's task is listed as running, an ordinary message opens
 * AlertDialogActivity with a wake lock and a vibration, and the RECERT text is only broadcast as
 * action.recertification. When no task is listed, both kinds of message post notification 257 on
 * channel "push", and tapping it either opens IntroActivity or broadcasts
 * action.recertification.launch. The app, the server, runUntil and nextActivity come from
 * AppTestBase.
 */
package kr.ac.welvonix.attend.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import com.google.firebase.messaging.RemoteMessage;

import app.network.PrefStore;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.service.PushIntentService;
import kr.ac.welvonix.attend.service.RecertificationReceiver;
import kr.ac.welvonix.attend.service.ResertificationService;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;

/** Push messages as Firebase (and the legacy GCM receiver) hand them to the app. */
public class PushTest extends AppTestBase {

	/**
	 * The push text these tests expect to be routed as a re-certification request, both when it
	 * arrives as a notification body and when it arrives as data.
	 */
	private static final String RECERT = "자료구조 재인증 요청입니다.";

	/**
	 * Builds the message from a raw Bundle because it must arrive as a notification payload, not
	 * as data.
	 */
	private static RemoteMessage notificationMessage(String body) {
		Bundle b = new Bundle();
		b.putString("gcm.n.e", "1");
		b.putString("gcm.n.body", body);
		return new RemoteMessage(b);
	}

	/**
	 * The text travels under the data key "message", which is where the service has to find it for
	 * data messages.
	 */
	private static RemoteMessage dataMessage(String message) {
		return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", message).build();
	}

	/** The app on screen: the login screen resumed, and the system listing its task. */
	private void appInForeground() {
		// Sets up a real resumed LoginActivity through the normal intro flow, so the alert dialog
		// opens over a live app.
		Robolectric.buildActivity(IntroActivity.class).setup();
		nextActivity(LoginActivity.class);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LoginActivity.class);
		task.numActivities = 1;
		// The running-task list is what separates the foreground tests from the background ones.
		// Without this call the list stays empty and the same messages produce notifications
		// instead.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Returns the last broadcast with this action, or null if none was sent, so a repeated action
	 * is judged by its newest extras.
	 */
	private Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) found = i;
		}
		return found;
	}

	private Notification posted() {
		// Every notification assertion reads id 257, so the service must always post under that
		// id.
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(257);
	}

	@Test
	public void inTheForegroundAMessageOpensTheDialogAndARecertificationIsBroadcast() {
		// Before any message is sent, checks that the manifest routes the Firebase messaging event
		// to this service.
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		assertEquals(FirebaseMessagingPushService.class.getName(),
				app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		appInForeground();
		FirebaseMessagingPushService service = Robolectric.setupService(FirebaseMessagingPushService.class);
		service.onMessageReceived(notificationMessage("휴강 안내"));

		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
		// Only these two flags are masked, so the intent may carry others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
				alert.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		Robolectric.buildActivity(AlertDialogActivity.class, alert).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		// The dialog activity takes the wake lock exactly once and vibrates for 500 ms.
		assertEquals(1, shadowOf(wake).getTimesHeld());
		assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		// This is a data message, while the first was a notification message. The RECERT text must
		// still only be broadcast, inside the app's package, with no activity started and no
		// notification posted.
		service.onMessageReceived(dataMessage(RECERT));
		Intent recert = lastBroadcast("action.recertification");
		assertEquals(RECERT, recert.getStringExtra("CONTENTS"));
		assertEquals(app.getPackageName(), recert.getPackage());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(posted());
	}

	@Test
	public void inTheBackgroundAMessageIsNotifiedAndItsTapOpensTheApp() throws Exception {
		// No task list is set, so the service sees the app as not running.
		FirebaseMessagingPushService service = Robolectric.setupService(FirebaseMessagingPushService.class);
		service.onMessageReceived(dataMessage("휴강 안내"));
		Notification n = posted();
		assertEquals("push", n.getChannelId());
		assertEquals("휴강 안내", n.extras.getString(Notification.EXTRA_TEXT));
		// Sends the notification's PendingIntent as a tap would. An ordinary message must lead to
		// IntroActivity.
		n.contentIntent.send();
		assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		service.onMessageReceived(notificationMessage(RECERT));
		// In the background the RECERT notification's tap is a broadcast, not an activity start.
		Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals("action.recertification.launch", tap.getAction());
		posted().contentIntent.send();
		// The broadcast is only delivered to its receiver when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent relay = shadowOf(app).getNextStartedService();
		assertEquals(ResertificationService.class.getName(), relay.getComponent().getClassName());
		assertEquals(RECERT, relay.getStringExtra("CONTENTS"));
		// The receiver only starts ResertificationService with the text; opening a screen is left
		// to that service.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewTokenIsStoredAndReachesTheServer() {
		// Logs in first so the service has a user to send the new token for.
		loginAs("student1", "pass1234");
		Robolectric.setupService(FirebaseMessagingPushService.class).onNewToken("fcm-token-42");
		assertEquals("fcm-token-42", PrefStore.getPushToken(app));
		// The upload to the server happens asynchronously, so this polls rather than checking
		// once.
		runUntil("the token on the server", () -> "fcm-token-42".equals(serverPushToken("student1")));
	}

	/** A legacy GCM broadcast as the system delivers it; the service the receiver started runs as Android would. */
	private void legacyPush(String body) {
		// Sends the broadcast the system would send for a legacy GCM push, with the text under
		// gcm.notification.body.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("gcm.notification.body", body));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		// The test creates and starts the service from the receiver's intent itself, because the
		// shadow only records service starts.
		Robolectric.buildService(PushIntentService.class, start).create().startCommand(0, 1);
	}

	@Test
	public void theLegacyReceiverHandsTheMessageToTheService() throws Exception {
		appInForeground();
		legacyPush(RECERT);
		// The service's work finishes asynchronously, so the broadcast is polled for.
		runUntil("action.recertification", () -> lastBroadcast("action.recertification") != null);
		assertEquals(RECERT, lastBroadcast("action.recertification").getStringExtra("CONTENTS"));
		// An empty message shows nothing but still releases the receiver's wake lock. The main looper is not run
		// meanwhile, so the clock stands and the lock's own one-minute timeout cannot release it.
		legacyPush("");
		// Polls up to 100 × 50 ms, that is 5 s, because the lock is released from another thread.
		PowerManager.WakeLock wakeful = ShadowPowerManager.getLatestWakeLock();
		for (int i = 0; i < 100 && wakeful.isHeld(); i++) Thread.sleep(50);
		assertFalse(wakeful.isHeld());

		// An empty task list makes the next push count as arriving in the background.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
		legacyPush("도서관 휴관 안내");
		runUntil("the notification", () -> posted() != null);
		assertEquals("도서관 휴관 안내", posted().extras.getString(Notification.EXTRA_TEXT));
		assertEquals("push", posted().getChannelId());

		// A RECEIVE broadcast with no body must not start the service at all.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@SuppressWarnings("unchecked")
	private String serverPushToken(String userId) {
		try {
			Field store = server.getClass().getDeclaredField("store");
			store.setAccessible(true);
			Object s = store.get(server);
			Field users = s.getClass().getDeclaredField("users");
			users.setAccessible(true);
			Object user = ((Map<String, Object>) users.get(s)).get(userId);
			Field token = user.getClass().getDeclaredField("pushToken");
			token.setAccessible(true);
			return (String) token.get(user);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
