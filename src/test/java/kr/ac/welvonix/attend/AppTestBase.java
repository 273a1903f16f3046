/*
 * Per-test setup and helpers for end-to-end tests. Each test gets its own AttendServer, the same
 * permissions and device id, and helpers that move the main looper forward while real threads run.
 * Tests chain the helpers: loginAs goes through intro, login and consent to the main screen, open
 * reaches a side-menu fragment, tap and pressDialogButton wait out the click lock, and placeBeacon
 * feeds scans. Every wait goes through runUntil, so a stuck step fails after twenty seconds
 * instead of hanging.
 */
package kr.ac.welvonix.attend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.Settings;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.file.Paths;
import java.util.UUID;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;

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
		// Started from the seed file before every test, so each test begins from the seed data.
		server = AttendServer.start(AttendServer.DEFAULT_PORT, Paths.get("stubs/server/seed.json"));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// Makes a hasSystemFeature check for Bluetooth LE return true.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9e2b1d4c77");
	}

	@After
	public void stopHost() {
		// Frees the fixed port so the next test's server can bind to it.
		server.stop();
	}

	/** Lets the main looper and the app's background tasks run until the condition holds. */
	protected void runUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked first, so one that already holds returns without moving the
		// looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends both the loop and the test.
				fail("timed out waiting for " + what);
			}
			// Moves the looper clock 100 ms per pass; the 10 ms real sleep gives background tasks
			// time to answer.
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
		// A one-slot array, because the lambda cannot assign to a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so each call moves on to the next start.
		runUntil("an activity start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (!expected.getName().equals(next[0].getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but the app started " + next[0].getComponent().getClassName());
		}
		// Built from the app's own intent, so its extras reach the new activity.
		return Robolectric.buildActivity(expected, next[0]).setup().get();
	}

	/** Launches the app and logs in on its login screen, agreeing to the consent dialog; returns the main screen. */
	protected MainActivity loginAs(String id, String password) {
		// Started directly, with no intent; the login screen is then expected as the app's next
		// start.
		Robolectric.buildActivity(IntroActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText(id);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText(password);
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		return nextActivity(MainActivity.class);
	}

	/** Waits for a dialog and presses one of its buttons once the screen's click lock (500 ms) has passed. */
	protected void pressDialogButton(int id) {
		runUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		try {
			// 600 ms is past the 500 ms lock, so the click is not ignored.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a side-menu item's screen and returns its fragment once its view is up. */
	protected <T extends Fragment> T open(MainActivity main, int item, Class<T> cls) {
		main.findViewById(item).performClick();
		// Waits for both the fragment and its view, since a fragment that has been added but not
		// yet created has no view.
		runUntil(cls.getSimpleName(), () -> found(main, cls) != null && found(main, cls).getView() != null);
		return found(main, cls);
	}

	/** The newest fragment of that class with a view. */
	protected static <T extends Fragment> T found(MainActivity main, Class<T> cls) {
		T last = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Later list entries overwrite earlier ones, so the last match wins.
			if (cls.isInstance(f) && f.getView() != null) last = cls.cast(f);
		}
		return last;
	}

	/** Taps once the screen's click lock (500 ms) has passed; a settings row is tapped on its switch. */
	protected static void tap(Fragment f, int id) {
		View v = f.getView().findViewById(id);
		// If the id names a settings row, the switch inside it is tapped instead of the row
		// itself.
		View check = v.findViewById(R.id.SETTINGS_SECTION_ROW_CHECK);
		tap(check != null ? check : v);
	}

	protected static void tap(View v) {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a pull-to-refresh list down from its top. */
	protected static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 60 and 400, up at 400, all at x 50 and 50 ms apart: a 390-pixel
		// pull from near the top.
		int[] ys = {10, 60, 400, 400}, actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	/** The UUID of the beacons that the app scans for, and that the stand-in's rooms hold. */
	protected static final String BEACON_UUID = "2ACA4240-13EE-11E4-9416-0002A5D5C51B";

	/** Puts an iBeacon in the air: every later scan of the app sees it, at this signal strength. */
	protected static void placeBeacon(String mac, int major, int minor, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		UUID uuid = UUID.fromString(BEACON_UUID);
		// 9 header bytes, 16 bytes of UUID, 2 each for major and minor and 1 for power fill all 30
		// bytes.
		ByteBuffer record = ByteBuffer.allocate(30);
		record.put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15});
		// ByteBuffer is big-endian by default, so the UUID, major and minor go in most significant
		// byte first.
		record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
		// Casting to short keeps the low 16 bits: major 65534 becomes -2 and is still written as
		// FF FE.
		record.putShort((short) major).putShort((short) minor).put((byte) -59);
		// rssi is this scan result's reading; the -59 byte above stays fixed inside the record.
		ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record.array()), rssi, 0);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Fails with a clear assertion, instead of a NullPointerException, when the id is not on
		// the screen.
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}
}
