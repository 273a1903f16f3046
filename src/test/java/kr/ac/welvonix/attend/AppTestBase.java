package kr.ac.welvonix.attend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.AttendServer;

/**
 * Runs the app as its host would: a fresh stand-in server on the port that the app's setting names,
 * the permissions the user grants, and activities started one after another from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected AttendServer server;
	protected Application app;

	@Before
	public void startHost() {
		server = AttendServer.start(AttendServer.DEFAULT_PORT, Paths.get("stubs/server/seed.json"));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	@After
	public void stopHost() {
		server.stop();
	}

	/** Lets the main looper and the app's background tasks run until the condition holds. */
	protected void runUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Starts the next activity that the app asked for, once it has asked. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T nextActivity(Class<T> expected) {
		Intent[] next = new Intent[1];
		runUntil("an activity start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but the app started " + next[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}
}
