/*
 * Checks the two ways a session ends: logout from the settings row, and a session error after the
 * server is restarted. Each test logs in through loginAs and ends on LoginActivity with the stored
 * auth type emptied.
 */
package kr.ac.welvonix.attend.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import app.attend.util.CommonUtils;
import app.network.PrefStore;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.fragment.AttendSettingsFragment;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;
import standin.server.AttendServer;

public class LogoutTest extends AppTestBase {

	@Test
	public void logoutFromSettingsClearsTheSessionAndAlarmsAndReturnsToLogin() {
		MainActivity main = loginAs("student1", "pass1234");
		// the lecture alarms the attendance services set
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The two alarms are set one hour (3600000 ms) and two hours (7200000 ms) ahead, so both
		// are still pending when logout cancels them.
		CommonUtils.setBleAlarm(app, now, System.currentTimeMillis() + 3600000);
		CommonUtils.setEndLectureAlarm(app, now, System.currentTimeMillis() + 7200000);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		main.findViewById(R.id.SIDEMENU_ITEM_PREFERENCES).performClick();
		runUntil("the settings", () -> main.currentFragment instanceof AttendSettingsFragment);
		main.findViewById(R.id.SETTING_LOGIN_ROW).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		nextActivity(LoginActivity.class);

		// After logout the main screen finishes and the token file is deleted. Both alarms are
		// cancelled, the first broadcast sent has the action "action.logout", and the auth type is
		// emptied.
		assertTrue(main.isFinishing());
		assertFalse(new File(app.getFilesDir(), "token.dat").exists());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals("action.logout", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("", PrefStore.getAuthType(app));
	}

	@Test
	public void aSessionErrorFromTheServerTakesTheScreenBackToLogin() {
		MainActivity main = loginAs("student1", "pass1234");
		runUntil("the student home", () -> main.currentFragment instanceof MainStudentFragment);
		// The server is restarted from the seed file while the app keeps its old session.
		server.stop();
		server = AttendServer.start(AttendServer.DEFAULT_PORT, Paths.get("stubs/server/seed.json"));

		// The message box sends a request, and its session error is what moves the app to
		// LoginActivity and closes the main screen.
		main.findViewById(R.id.SIDEMENU_ITEM_MESSAGEBOX).performClick();
		nextActivity(LoginActivity.class);
		runUntil("the main screen closing", main::isFinishing);
		assertEquals("", PrefStore.getAuthType(app));
	}
}
