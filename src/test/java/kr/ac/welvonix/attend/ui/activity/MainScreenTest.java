/*
 * Checks which home and side-menu screens each role gets after login. walkMenu taps the menu items
 * in order and waits for each screen to become current before the next tap. Students, professors
 * and staff land on different home fragments, and only staff see the device item.
 */
package kr.ac.welvonix.attend.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.fragment.AttendHistoryStuFragment;
import kr.ac.welvonix.attend.ui.fragment.AttendSettingsFragment;
import kr.ac.welvonix.attend.ui.fragment.LectureAttendFragment;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;
import kr.ac.welvonix.attend.ui.fragment.MessageListFragment;
import kr.ac.welvonix.attend.ui.fragment.ProMainFragment;
import kr.ac.welvonix.attend.ui.fragment.RecertificationListFragment;
import kr.ac.welvonix.attend.ui.fragment.WebContainerFragment;

public class MainScreenTest extends AppTestBase {

	/** Taps each side-menu item in turn (pairs: item id, screen it opens) and waits for that screen. */
	private void walkMenu(MainActivity main, Object... itemsAndScreens) {
		// Arguments come in pairs, so the step is 2. An odd count leaves the last item with no
		// screen and fails with an index error at itemsAndScreens[i + 1].
		for (int i = 0; i < itemsAndScreens.length; i += 2) {
			Class<?> screen = (Class<?>) itemsAndScreens[i + 1];
			main.findViewById((Integer) itemsAndScreens[i]).performClick();
			// Waiting for both the right class and visibility keeps the next tap from landing
			// during a fragment transition.
			runUntil(screen.getSimpleName(), () -> screen.isInstance(main.currentFragment) && main.currentFragment.isVisible());
		}
	}

	@Test
	public void studentMenuOpensItsScreensAndBackTwiceLeaves() {
		MainActivity main = loginAs("student1", "pass1234");
		runUntil("the student home", () -> main.currentFragment instanceof MainStudentFragment);
		walkMenu(main, R.id.SIDEMENU_ITEM_ATTEND_HISTORY, AttendHistoryStuFragment.class,
				R.id.SIDEMENU_ITEM_MESSAGEBOX, MessageListFragment.class,
				R.id.SIDEMENU_ITEM_TIMETABLE, WebContainerFragment.class,
				R.id.SIDEMENU_ITEM_PREFERENCES, AttendSettingsFragment.class,
				R.id.SIDEMENU_ITEM_HOME, MainStudentFragment.class);

		// The first back on the home only shows the guide_back toast and keeps the activity open.
		// A second back finishes it.
		main.onBackPressed();
		assertEquals(app.getString(R.string.guide_back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void professorWithALectureNowGetsTheProfessorHomeAndItsMenu() {
		// prof1's home is ProMainFragment. Its menu has the re-certification and attendance items.
		MainActivity main = loginAs("prof1", "pass1234");
		runUntil("the professor home", () -> main.currentFragment instanceof ProMainFragment);
		walkMenu(main, R.id.SIDEMENU_ITEM_RECERTIFICATION, RecertificationListFragment.class,
				R.id.SIDEMENU_ITEM_ATTEND, LectureAttendFragment.class,
				R.id.SIDEMENU_ITEM_HOME, ProMainFragment.class);
	}

	@Test
	public void staffGetsTheLectureListWithTheDeviceItem() {
		// admin1 lands on the lecture list, and the device item is visible and opens a web page.
		MainActivity main = loginAs("admin1", "pass1234");
		runUntil("the lecture list", () -> main.currentFragment instanceof LectureAttendFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.SIDEMENU_ITEM_DEVICE).getVisibility());
		walkMenu(main, R.id.SIDEMENU_ITEM_DEVICE, WebContainerFragment.class);
	}
}
