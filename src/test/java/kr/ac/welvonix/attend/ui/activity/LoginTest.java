/*
 * Drives the login screen from IntroActivity onward. Each test reaches LoginActivity through
 * launchToLogin, fills the fields through type, toggles the save boxes through box, then clicks
 * login and confirms the dialog. It then checks which activity starts next and what PrefStore and
 * the files directory hold. All tests share the application object app, so the saved id, auth type
 * and token file written by one login are what the next intro launch in the same test reads.
 */
package kr.ac.welvonix.attend.ui.activity;

import static kr.ac.welvonix.attend.ui.activity.LaunchTest.shownMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.network.PrefStore;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;

public class LoginTest extends AppTestBase {

	/**
	 * Relies on the intro starting the login screen. Once auto login is stored, the intro opens
	 * MainActivity instead, as the last test shows, so this is only called before that point.
	 */
	private LoginActivity launchToLogin() {
		Robolectric.buildActivity(IntroActivity.class).setup();
		return nextActivity(LoginActivity.class);
	}

	private static void type(LoginActivity login, String id, String password) {
		((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText(id);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText(password);
	}

	private static CheckBox box(LoginActivity login, int id) {
		return (CheckBox) login.findViewById(id);
	}

	@Test
	public void emptyIdThenEmptyPasswordAreRefusedWithoutARequest() {
		LoginActivity login = launchToLogin();
		// With both fields empty, the first click shows the id error. The password error is
		// reached only after an id is typed, so the id check comes first.
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		assertEquals(app.getString(R.string.error_check_id_before_login), shownMessage());
		type(login, "student1", "");
		// The click is repeated on each pass of runUntil until the password message is the one
		// shown.
		runUntil("the password error", () -> {
			login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
			return shownMessage().equals(app.getString(R.string.error_check_pass_before_login));
		});
		// Neither refused click started an activity, so no login took place.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginScreen() {
		LoginActivity login = launchToLogin();
		type(login, "student1", "wrong");
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		// The login click opens a confirmation dialog, and the outcome appears only after it is
		// confirmed.
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		// This is the text the server sent, shown as is, unlike the app's own string resources
		// used in the test above.
		runUntil("the server's message", () -> shownMessage().equals("아이디 또는 비밀번호가 올바르지 않습니다."));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void studentLogsInToTheHomeAndTheSavedIdIsRestoredNextTime() {
		LoginActivity login = launchToLogin();
		// Checking the password box also checks the id box. Unchecking the id box clears the
		// password box, so a password is only kept together with the id.
		box(login, R.id.LOGIN_CHECK_PASS).setChecked(true);
		assertTrue(box(login, R.id.LOGIN_CHECK_ID).isChecked());
		box(login, R.id.LOGIN_CHECK_ID).setChecked(false);
		assertFalse(box(login, R.id.LOGIN_CHECK_PASS).isChecked());
		box(login, R.id.LOGIN_CHECK_ID).setChecked(true);
		type(login, "student1", "pass1234");
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		MainActivity main = nextActivity(MainActivity.class);
		runUntil("the student home", () -> main.currentFragment instanceof MainStudentFragment);
		// A student login stores auth type "0". The password stays empty because only the id box
		// was checked, while the token file is written in either case.
		assertEquals("0", PrefStore.getAuthType(app));
		assertEquals("", PrefStore.getUserPwd(app));
		assertTrue(new java.io.File(app.getFilesDir(), "token.dat").exists());

		LoginActivity next = launchToLogin();
		// The restored id comes back upper-cased: "student1" is shown as "STUDENT1".
		assertEquals("STUDENT1", ((EditText) next.findViewById(R.id.LOGIN_INPUT_ID)).getText().toString());
		assertEquals("", ((EditText) next.findViewById(R.id.LOGIN_INPUT_PASS)).getText().toString());
		assertTrue(box(next, R.id.LOGIN_CHECK_ID).isChecked());
		assertFalse(box(next, R.id.LOGIN_CHECK_PASS).isChecked());
	}

	@Test
	public void autoLoginChecksBothBoxesAndTheNextLaunchGoesStraightToTheHome() {
		LoginActivity login = launchToLogin();
		// Checking auto login checks both save boxes at once.
		box(login, R.id.LOGIN_AUTO_LOGIN).setChecked(true);
		assertTrue(box(login, R.id.LOGIN_CHECK_ID).isChecked() && box(login, R.id.LOGIN_CHECK_PASS).isChecked());
		type(login, "prof1", "pass1234");
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		nextActivity(MainActivity.class);

		// With auto login stored, a new intro skips the login screen and opens MainActivity with
		// the professor's type and the upper-cased id.
		Robolectric.buildActivity(IntroActivity.class).setup();
		MainActivity main = nextActivity(MainActivity.class);
		assertEquals("type_pro", main.getIntent().getStringExtra("user_type"));
		assertEquals("PROF1", main.getIntent().getStringExtra("login_id"));

		// Changing the stored password makes the intro's automatic login fail. The server's
		// refusal shows in a dialog on the intro, and the login screen follows.
		PrefStore.setUserPwd(app, "changed");
		Robolectric.buildActivity(IntroActivity.class).setup();
		runUntil("the refusal on the intro", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& shownMessage().equals("아이디 또는 비밀번호가 올바르지 않습니다."));
		nextActivity(LoginActivity.class);
	}
}
