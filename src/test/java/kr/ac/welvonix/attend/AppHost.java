/*
 * Walks through the app screen by screen. Each started activity is created, given time to run and
 * has its visible text printed; the next activity it starts in this package becomes the next
 * screen. The walk ends when no such activity starts within about ten seconds, and any dialog
 * still showing is printed last. Login is tried on the first screen that has the login id field,
 * and only once.
 */
package kr.ac.welvonix.attend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part only: starts this app's launcher activity against a stand-in server that is already running
 * (README), lets the main looper run, follows the activities the app starts and prints the text each screen shows.
 * With -Dlogin.id and -Dlogin.password it types them on the login screen. Not a test: run it with
 * {@code mvn -B -q test -Dtest=AppHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// what the user grants when the app asks
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		// Lets the app's exact-alarm checks succeed under Robolectric.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		// a device has an id (the app derives its device key from it)
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9e2b1d4c77");
		String id = System.getProperty("login.id"), password = System.getProperty("login.password");

		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			System.out.println("== " + next.getComponent().getShortClassName());
			// setup drives the activity through create, start and resume, as a real launch would.
			Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
			run(3000);
			print(activity.getWindow().getDecorView());
			if (id != null && activity.findViewById(R.id.LOGIN_INPUT_ID) != null) {
				System.out.println("-- logging in as " + id);
				((EditText) activity.findViewById(R.id.LOGIN_INPUT_ID)).setText(id);
				((EditText) activity.findViewById(R.id.LOGIN_INPUT_PASS)).setText(password);
				activity.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
				// Cleared so that later screens with a login field are not filled in again.
				id = null;
				run(1000);
				// A dialog still showing a second after the tap is treated as the consent dialog
				// and confirmed.
				Dialog consent = ShadowDialog.getLatestDialog();
				if (consent != null && consent.isShowing()) {
					print(consent.getWindow().getDecorView());
					consent.findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
				}
			}
			next = null;
			// Polls in 100 ms steps for up to ten real seconds; the update clause lets the app run
			// between polls.
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; run(100)) {
				Intent started = shadowOf(app).getNextStartedActivity();
				if (started != null && started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
					next = started;
				} else if (started != null) {
					System.out.println("-> " + started);
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (next == null && dialog != null && dialog.isShowing()) {
				print(dialog.getWindow().getDecorView());
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// An unknown class name stops the run with IllegalStateException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app run for about this many real milliseconds, its main looper keeping pace. */
	private static void run(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			// Each pass moves the looper clock forward 100 ms and sleeps 20 ms, so background
			// threads can progress as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void print(View view) {
		// A hidden view's whole subtree is skipped, so only what is on screen gets printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		// Recurses depth-first, so text comes out in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
