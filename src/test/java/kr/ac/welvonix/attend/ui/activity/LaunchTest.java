/*
 * Runs IntroActivity through its launch paths against the local AttendServer: permission request
 * then login screen, forced update, optional update followed by a notice, and a rooted device.
 * Server replies are varied by restarting the server on a seed file edited as text. Dialogs are
 * judged by the text of their DIALOG_CONTENT view, and buttons are pressed through AppTestBase.
 */
package kr.ac.welvonix.attend.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import security.RootDetector;
import standin.server.AttendServer;

public class LaunchTest extends AppTestBase {

	/**
	 * Returns "" when there is no dialog or no content view, so the polling lambdas can compare
	 * strings without null checks.
	 */
	static String shownMessage() {
		TextView content = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CONTENT);
		return content == null ? "" : content.getText().toString();
	}

	/** Restarts the stand-in with its app configuration changed (pairs of seed text: old, new). */
	private void restartServerWith(String... edits) throws IOException {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		// Edits come in old/new pairs; an odd count throws ArrayIndexOutOfBoundsException.
		// String.replace changes every occurrence, and text that is not found leaves the seed
		// unchanged without an error.
		for (int i = 0; i < edits.length; i += 2) {
			seed = seed.replace(edits[i], edits[i + 1]);
		}
		Path file = Files.createTempFile("seed", ".json");
		Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
		// The old server is stopped first, because the new one binds the same default port.
		server.stop();
		server = AttendServer.start(AttendServer.DEFAULT_PORT, file);
	}

	@Test
	public void firstLaunchAsksForPermissionsThenStoresTheInitStatusAndEndsOnTheLoginScreen() {
		// Denied permissions make the intro ask for them.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
		// Android 12 ignores a fine location request without coarse
		assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				Arrays.asList(request.requestedPermissions));
		// Clears earlier activity starts so nextActivity only sees the start that follows the
		// grant.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// new int[2] is two zeros, and 0 is PERMISSION_GRANTED, so both permissions count as
		// granted.
		intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);

		LoginActivity login = nextActivity(LoginActivity.class);
		assertTrue(login.findViewById(R.id.LOGIN_BUTTON_LOGIN).isShown());
		// The scan period the init response sent, stored as text in the app's preferences.
		assertEquals("10", app.getSharedPreferences("welvonix_attend", 0).getString("ble_scan_period", null));
		assertEquals("학사 포털", ((SCampusApplication) app).getQuickLinks().get(0).title);
	}

	@Test
	public void forcedUpdateOnlyLeadsToTheStoreAndTheAppCloses() throws IOException {
		// Raises the server's version above the app's and marks the update as forced.
		restartServerWith("\"appVer\": \"1.0.0\"", "\"appVer\": \"1.1.0\"", "\"isForceUpdate\": \"N\"", "\"isForceUpdate\": \"Y\"");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		runUntil("the forced update dialog", () -> shownMessage().equals(app.getString(R.string.upgrade_force)));
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);

		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The app must open the store address given in the seed data.
		assertEquals("http://127.0.0.1:18080/web/app", store.getDataString());
		runUntil("the intro closing", intro::isFinishing);
		// Runs delayed tasks for 5 s to prove the closing intro never starts another screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void optionalUpdateCanBeSkippedAndTheNoticeIsShownBeforeTheLoginScreen() throws IOException {
		// A newer version that is not forced, plus a non-empty notice text.
		restartServerWith("\"appVer\": \"1.0.0\"", "\"appVer\": \"1.0.1\"", "\"noticeMsg\": \"\"", "\"noticeMsg\": \"점검 안내\"");
		Robolectric.buildActivity(IntroActivity.class).setup();
		runUntil("the update dialog", () -> shownMessage().equals(app.getString(R.string.upgrade)));
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CLOSE);
		runUntil("the notice", () -> shownMessage().equals("점검 안내"));
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		nextActivity(LoginActivity.class);
	}

	/** A device where both root checks agree. */
	@Implements(RootDetector.class)
	public static class RootedDevice {
		@Implementation
		public static boolean isRooted() {
			return true;
		}

		@Implementation
		public static boolean isRootConfirmed() {
			return true;
		}
	}

	@Test
	@Config(shadows = RootedDevice.class, instrumentedPackages = "security")
	public void aRootedDeviceSeesTheGuideAndTheAppClosesWithoutAnyRequest() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals(app.getString(R.string.rooting_guide), shownMessage());
		// The app stays open until the guide is confirmed.
		assertFalse(intro.isFinishing());
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		runUntil("the intro closing", intro::isFinishing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Even after delayed tasks have run, the closing intro starts no further activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
