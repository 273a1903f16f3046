/*
 * Drives the student side of the app end to end under Robolectric: each test logs in as student1
 * through home(), places simulated beacons, clicks views and polls with runUntil until the screen
 * reaches the expected state. The re-check tests first call openWindow, which logs in as prof1
 * through the app's own NetworkManager and opens a timed window for L100, then clears the stored
 * user id so the student login starts fresh. The history tests find fragments by tag, take the
 * inner ListView of each pull-to-refresh wrapper and compare the texts of the rows on screen.
 * Clicks go through click(View), which first waits out the screens' click lock.
 */
package kr.ac.welvonix.attend.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.network.NetworkManager;
import app.network.PrefStore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.MainActivity;

/** The student's jobs: home and self check-in, the code and beacon re-checks, the attendance history. */
public class StudentJobsTest extends AppTestBase {

	/**
	 * Two beacon addresses for placeBeacon: check-in with E301 succeeds in the first test, while
	 * E205 is the stronger but refused one in onlyTheStrongestBeaconIsSent.
	 */
	private static final String E301_BEACON = "D0:00:00:00:03:01", E205_BEACON = "D0:00:00:00:02:05";

	private MainActivity main;
	/**
	 * Result code of the last professor request, written by replyListener: the header's resCd on a
	 * reply or session error, or the words failed or cancelled. openWindow polls it for 000000 and
	 * nulls it between requests.
	 */
	private String reply;
	private final HttpBaseConnectionTask.OnStatusListener<Object> replyListener = new HttpBaseConnectionTask.OnStatusListener<Object>() {
		public void onReceived(ResMsgHeader header, Object body) { reply = header.resCd; }
		public void onFailed(Exception error) { reply = "failed"; }
		public void onSessionError(ResMsgHeader header) { reply = header.resCd; }
		public void onCancelled() { reply = "cancelled"; }
	};

	@Test
	public void selfCheckInSendsTheBeaconAndShowsTheRecordedStatus() {
		home();
		assertEquals("자료구조", text(main, R.id.MAIN_STU_HEADER_TITLE));
		// An empty time title means no attendance is recorded yet; after check-in it shows the
		// attend label.
		assertEquals("", text(main, R.id.MAIN_STU_HEADER_TIME_TITLE));
		// The attended count is read before check-in, so the later assertion checks that it grew
		// by exactly one rather than checking a fixed number.
		int attended = Integer.parseInt(text(main, R.id.MAIN_STU_COUNT1));

		placeBeacon(E301_BEACON, 1001, 1, -60);
		assertTrue(main.findViewById(R.id.MAIN_STU_MY_CERTIFICATION).isEnabled());
		click(R.id.MAIN_STU_MY_CERTIFICATION);
		runUntil("the attended status", () -> attendLabel().equals(text(main, R.id.MAIN_STU_HEADER_TIME_TITLE)));
		assertEquals(attended + 1, Integer.parseInt(text(main, R.id.MAIN_STU_COUNT1)));
		// After a recorded check-in the button is disabled, so the same student cannot send a
		// second check-in from home.
		assertFalse(main.findViewById(R.id.MAIN_STU_MY_CERTIFICATION).isEnabled());

		click(R.id.MAIN_STU_QUICK_LINK);
		ListView links = ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_LIST);
		assertTrue(texts(links).contains("학사 포털"));
		// Registers a launchable activity in a package whose id only begins with the portal's id.
		// Clicking the first link must still open the portal's store page, so that package is not
		// taken as the installed portal.
		ComponentName longerName = new ComponentName("kr.ac.welvonix.portal.beta", "Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(longerName);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(longerName, launcher);
		links.performItemClick(null, 0, 0);
		assertEquals("market://details?id=kr.ac.welvonix.portal", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void onlyTheStrongestBeaconIsSent() {
		home();
		// E205 at -50 is stronger than E301 at -85. The refusal alert and the still-empty time
		// title show that the check-in used E205 rather than E301, which the first test shows is
		// accepted.
		placeBeacon(E301_BEACON, 1001, 1, -85);
		placeBeacon(E205_BEACON, 1001, 3, -50);
		click(R.id.MAIN_STU_MY_CERTIFICATION);
		assertEquals("강의실 비콘이 확인되지 않습니다.", alertText());
		assertEquals("", text(main, R.id.MAIN_STU_HEADER_TIME_TITLE));
	}

	@Test
	public void codeReCheckRefusesAWrongCodeAndAcceptsTheProfessorsCode() {
		// A 300-second code window with code 4821 makes home open the re-check dialog, whose
		// button leads to the code screen.
		openWindow("N", "4821", 300);
		home();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_BTN);
		runUntil("the code screen", () -> main.findViewById(R.id.STUDENT_CERTIFICATION_NUM1) != null);

		enterCode("1234");
		assertEquals("인증번호가 일치하지 않습니다.", alertText());
		// Dismisses the mismatch alert before the second attempt; the code screen stays open after
		// a wrong code.
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);

		enterCode("4821");
		// Success needs both conditions: the code screen is gone (its first digit field is no
		// longer found), and the home time title shows the attend label.
		runUntil("the attended status on the home screen", () -> main.findViewById(R.id.STUDENT_CERTIFICATION_NUM1) == null
				&& attendLabel().equals(text(main, R.id.MAIN_STU_HEADER_TIME_TITLE)));
	}

	@Test
	public void beaconReCheckSendsTheScannedBeacon() {
		// A beacon window takes no code, so an empty string is sent in its place.
		openWindow("B", "", 300);
		home();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_BTN);
		runUntil("the beacon screen", () -> main.getSupportFragmentManager().findFragmentByTag("BeaconCertificationFragment") != null);
		// The beacon is placed only after the beacon screen is up, and that screen's button then
		// sends it.
		placeBeacon(E301_BEACON, 1001, 2, -70);
		click(R.id.STUDENT_CERTIFICATION_BTN);
		runUntil("the attended status on the home screen",
				() -> main.getSupportFragmentManager().findFragmentByTag("BeaconCertificationFragment") == null
						&& attendLabel().equals(text(main, R.id.MAIN_STU_HEADER_TIME_TITLE)));
	}

	@Test
	public void reCheckDialogClosesWhenTheWindowEnds() {
		// The window is only 30 seconds long, so it ends while runUntil keeps polling, and the
		// dialog must close by itself.
		openWindow("N", "4821", 30);
		home();
		// The dialog is recognised by its re-check button, because the latest dialog could be a
		// different one.
		runUntil("the re-check dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_BTN) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		runUntil("the dialog to close at the window's end", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The tall screen lets every row be laid out, since rows() reads only the ListView's current
	 * children.
	 */
	@Test
	@Config(qualifiers = "w400dp-h1600dp")
	public void historyListsTheWeekThenOneLectureWithItsInfo() {
		home();
		main.findViewById(R.id.SIDEMENU_ITEM_ATTEND_HISTORY).performClick();
		ListView week = list("AttendHistoryStuFragment", R.id.ATTEND_HISTORY_STU_LIST);
		runUntil("this week's lectures", () -> rows(week, R.id.ATTEND_HISTORY_STU_ROW_TITLE).size() == 3);
		assertEquals(Arrays.asList("운영체제", "자료구조", "컴퓨터네트워크"), rows(week, R.id.ATTEND_HISTORY_STU_ROW_TITLE));
		// The first row after the headers is 운영체제, whose status icon must come from icon_state_01.
		ImageView osStatus = (ImageView) week.getChildAt(week.getHeaderViewsCount()).findViewById(R.id.ATTEND_HISTORY_STU_ROW_STATUS);
		assertEquals(R.drawable.icon_state_01, shadowOf(osStatus.getDrawable()).getCreatedFromResId());

		// This week's day labels are kept to detect both the change to next week and the return to
		// this one.
		List<String> days = rows(week, R.id.ATTEND_HISTORY_STU_ROW_DAY);
		main.findViewById(R.id.SECTION_HEADER_ARROW_RIGHT).performClick();
		runUntil("next week's lectures", () -> !rows(week, R.id.ATTEND_HISTORY_STU_ROW_DAY).equals(days));
		main.findViewById(R.id.SECTION_HEADER_ARROW_LEFT).performClick();
		runUntil("this week again", () -> rows(week, R.id.ATTEND_HISTORY_STU_ROW_DAY).equals(days));

		// Position 1 after the headers is the second row, 자료구조.
		week.performItemClick(week.getChildAt(1 + week.getHeaderViewsCount()), 1 + week.getHeaderViewsCount(), 0);
		ListView lecture = list("AttendHistoryFragment", R.id.ATTEND_HISTORY_STU_LECTURE_LIST);
		runUntil("the lecture's weeks", () -> rows(lecture, R.id.ATTEND_HISTORY_LIST_ROW_TITLE).size() == 5);
		assertEquals(Arrays.asList("", "블루투스", "", "블루투스", "블루투스"), rows(lecture, R.id.ATTEND_HISTORY_LIST_ROW_DEVICE));
		// No footer view is attached to the lecture list while it shows these five weeks.
		assertEquals(0, lecture.getFooterViewsCount());
		// The inner ListView's parent is the wrapper FrameLayout, and the wrapper's parent is the
		// PullToRefreshBase itself.
		PullToRefreshBase<?> pullable = (PullToRefreshBase<?>) lecture.getParent().getParent();
		pull(pullable);
		// The pull went past the header's height, so the refresh started; it stays on until the
		// fragment calls onRefreshComplete.
		assertTrue(pullable.isRefreshing());
		runUntil("the reload of the first page", () -> !pullable.isRefreshing());
		// The reload replaces the first page rather than appending to it, so the count stays at
		// five.
		assertEquals(5, rows(lecture, R.id.ATTEND_HISTORY_LIST_ROW_TITLE).size());

		// Child 0 is the lecture info header, not a week row.
		View header = lecture.getChildAt(0);
		assertEquals("자료구조", ((TextView) header.findViewById(R.id.ATTEND_INFO_MAIN_TITLE)).getText().toString());
		click(header);
		List<String> info = new ArrayList<>();
		// info receives the fragment's texts again on every poll, so it may hold repeats, and only
		// containment is checked. addAll returns false for an empty list, which keeps the poll
		// going.
		runUntil("the lecture info", () -> main.getSupportFragmentManager().findFragmentByTag("SmartAttendInfoFragment") != null
				&& info.addAll(texts(main.getSupportFragmentManager().findFragmentByTag("SmartAttendInfoFragment").getView()))
				&& info.contains("자료구조"));
		assertTrue(info.toString(), info.contains("자료구조") && info.contains("F") && info.contains("최은영"));
	}

	@Test
	@Config(qualifiers = "w400dp-h1600dp")
	public void weekViewStepsBackIntoTheOtherTermWhoseLectureLoadsMoreWeeks() {
		home();
		main.findViewById(R.id.SIDEMENU_ITEM_ATTEND_HISTORY).performClick();
		ListView week = list("AttendHistoryStuFragment", R.id.ATTEND_HISTORY_STU_LIST);
		runUntil("this week's lectures", () -> rows(week, R.id.ATTEND_HISTORY_STU_ROW_TITLE).size() == 3);
		for (int i = 0; i < 5; i++) main.findViewById(R.id.SECTION_HEADER_ARROW_LEFT).performClick(); // week 5 of 16, back past week 1
		runUntil("the other term's last week", () -> rows(week, R.id.ATTEND_HISTORY_STU_ROW_TITLE).equals(Arrays.asList("알고리즘특론")));
		String header = ((TextView) main.getSupportFragmentManager().findFragmentByTag("AttendHistoryStuFragment").getView()
				.findViewById(R.id.SECTION_HEADER_TIME)).getText().toString();
		assertTrue(header, header.endsWith(" 57주차"));

		week.performItemClick(week.getChildAt(week.getHeaderViewsCount()), week.getHeaderViewsCount(), 0);
		ListView lecture = list("AttendHistoryFragment", R.id.ATTEND_HISTORY_STU_LECTURE_LIST);
		// More than five rows means a second page was appended to the first.
		runUntil("a second page of weeks", () -> rows(lecture, R.id.ATTEND_HISTORY_LIST_ROW_TITLE).size() > 5);
		List<String> weeks = rows(lecture, R.id.ATTEND_HISTORY_LIST_ROW_TITLE);
		// The list and its set have equal sizes only when no week title appears twice, so the two
		// pages do not overlap.
		assertEquals(weeks.toString(), weeks.size(), new java.util.HashSet<>(weeks).size());
	}

	// ---- helpers ----

	private void home() {
		// This is done before login, so the home screen already finds Bluetooth on when it opens.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		main = loginAs("student1", "pass1234");
		// The title is filled in after the home data loads, so a title that is present but empty
		// does not count as home yet.
		runUntil("the student's home", () -> main.findViewById(R.id.MAIN_STU_HEADER_TITLE) != null
				&& text(main, R.id.MAIN_STU_HEADER_TITLE).length() > 0);
	}

	/** Opens a re-check window for L100 as prof1 with the request RecertificationFragment sends (C001). */
	private void openWindow(String type, String code, int seconds) {
		NetworkManager network = ((SCampusApplication) app).getNetworkManager();
		network.login("prof1", "pass1234", "", null, replyListener);
		runUntil("prof1's login", () -> "000000".equals(reply));
		// prof1 is stored as user id only for this request, then reset to empty so the student
		// login that follows is not affected.
		PrefStore.setUserId(app, "prof1");
		// Cleared so that the next wait sees the window's reply and not the login's 000000.
		reply = null;
		// The date is today's in yyyyMMdd form. Type N comes with a code and B with none, and the
		// window length in seconds is sent as a string.
		network.requestAttendCertificateForPro("L100", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), type,
				String.valueOf(seconds), code, "O", "N", "0", replyListener);
		runUntil("the window", () -> "000000".equals(reply));
		PrefStore.setUserId(app, "");
	}

	private String attendLabel() {
		return main.getString(R.string.main_stu_attend_time);
	}

	private void enterCode(String code) {
		// Writes one character into each of the four digit fields, so code needs at least four
		// characters or substring throws.
		for (int i = 0; i < 4; i++) {
			int id = new int[] {R.id.STUDENT_CERTIFICATION_NUM1, R.id.STUDENT_CERTIFICATION_NUM2,
					R.id.STUDENT_CERTIFICATION_NUM3, R.id.STUDENT_CERTIFICATION_NUM4}[i];
			((TextView) main.findViewById(id)).setText(code.substring(i, i + 1));
		}
		click(R.id.STUDENT_CERTIFICATION_BTN);
	}

	private void click(int id) {
		click(main.findViewById(id));
	}

	/** Clicks once the screen's 500 ms click lock has passed. */
	private void click(View view) {
		// 600 ms leaves a margin of 100 ms past the lock.
		SystemClock.sleep(600);
		view.performClick();
	}

	/** The message of the alert that the screen shows next. */
	private String alertText() {
		// Waits for a showing dialog whose content view exists and is non-empty, so dialogs
		// without DIALOG_CONTENT are passed over.
		runUntil("an alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CONTENT) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CONTENT)).length() > 0);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CONTENT)).getText().toString();
	}

	private ListView list(String fragmentTag, int id) {
		runUntil(fragmentTag, () -> main.getSupportFragmentManager().findFragmentByTag(fragmentTag) != null
				&& main.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView() != null);
		View v = main.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(id);
		// The id names the pull-to-refresh wrapper; the rows live in its inner ListView.
		return (ListView) ((PullToRefreshBase<?>) v).getRefreshableView();
	}

	/** The text of one view of every row on screen. */
	private static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		// Only laid-out children are read, so rows scrolled off screen are missing; views that
		// lack the id, such as headers, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) out.add(((TextView) v).getText().toString());
		}
		return out;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// List items are built from the adapter with getView, so rows off screen are read too.
			// The ListView's own children are not walked, because that would repeat them.
			for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}
}
