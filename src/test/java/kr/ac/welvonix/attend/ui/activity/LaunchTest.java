package kr.ac.welvonix.attend.ui.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.ac.welvonix.attend.AppTestBase;

public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchEndsOnTheLoginScreen() {
		Robolectric.buildActivity(IntroActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		assertTrue(login.findViewById(kr.ac.welvonix.attend.R.id.LOGIN_BUTTON_LOGIN).isShown());
	}
}
