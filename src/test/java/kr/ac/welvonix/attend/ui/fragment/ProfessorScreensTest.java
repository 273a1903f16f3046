/*
 * Exercises the professor's screens after logging in as prof1, or prof2 in one test. It covers the
 * home's own attendance button, term lecture paging, the roll book and its changes, a student's
 * detail and history, the code window, and the summary filters. Fragments are looked up by their
 * simple class name as tag. shown waits until a fragment is resumed and main reports no loading,
 * and settle waits past the click lock, so most taps follow one of them. Roll book content is read
 * from the list's adapter as "id=status" strings rather than from drawn rows.
 */
package kr.ac.welvonix.attend.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import kr.ac.welvonix.attend.AppTestBase;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.protocol.vo.AttendDetail;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro.StudentAttendList;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.ui.component.TabButtonGroup;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshExListView;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;

/** The professor's screens: prof1 logged in through the app, from the professor's home, against the stand-in server. */
public class ProfessorScreensTest extends AppTestBase {

	/**
	 * Set by professorHome or directly in a test. shown, settle and the row helpers all read it,
	 * so it must be set before any of them runs.
	 */
	private MainActivity main;

	private MainActivity professorHome() {
		main = loginAs("prof1", "pass1234");
		shown(ProMainFragment.class);
		return main;
	}

	/** The fragment of that class, once its view is up and no request of the screen is pending. */
	private <T extends Fragment> T shown(Class<T> type) {
		// A one-element array lets the lambda store the fragment it found, for the return below.
		Fragment[] f = new Fragment[1];
		// This finds only fragments added with their simple class name as tag. Requiring a loading
		// count of zero keeps a test from reading a screen before its request has answered.
		runUntil(type.getSimpleName(), () -> (f[0] = main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName())) != null
				&& f[0].isResumed() && main.getLoadingCount() == 0);
		return type.cast(f[0]);
	}

	/** Lets the screens' 500 ms click lock pass and pending requests end. */
	private void settle() {
		// 600 ms is 100 ms past the 500 ms lock. The wait also requires that no request is
		// pending.
		long end = System.currentTimeMillis() + 600;
		runUntil("settled", () -> System.currentTimeMillis() > end && main.getLoadingCount() == 0);
	}

	private static BaseAdapter adapter(View list) {
		ListAdapter a = ((CustomPullToRefreshListView) list).getRefreshableView().getAdapter();
		// When header or footer views are present, the list wraps its adapter in
		// HeaderViewListAdapter. Unwrapping it gives back the app's BaseAdapter and its items.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** The roll book as "id=status" in list order. */
	private String rollBook() {
		BaseAdapter a = adapter(shown(SmartAttendRollBookFragment.class).getView().findViewById(R.id.ATTEND_ROLLBOOK_LIST));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			StudentAttendList s = (StudentAttendList) a.getItem(i);
			// Entries are separated by one space with none in front, e.g. "student1=미인증
			// student2=미인증".
			sb.append(sb.length() == 0 ? "" : " ").append(s.stdId).append('=').append(s.attendStatus);
		}
		return sb.toString();
	}

	private View rollBookRow(int position) {
		View list = shown(SmartAttendRollBookFragment.class).getView().findViewById(R.id.ATTEND_ROLLBOOK_LIST);
		// Builds a fresh row from the adapter without a recycled view, so its click listeners are
		// bound without the list drawing. As the tests below use, binding the last loaded row also
		// asks for the next page.
		return adapter(list).getView(position, null, (ViewGroup) list);
	}

	/** The stand-in's placeholder photo (48 x 64) decoded into the view. */
	private static boolean isPhoto(ImageView view) {
		// A height of 64 tells the decoded photo apart from any placeholder drawable.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == 64;
	}

	/** Drags a pull-to-refresh list down from its top and waits for the reload to end. */
	private void pullToRefresh(PullToRefreshBase<?> list) {
		pull(list);
		// The pull must leave the list refreshing. The wait then needs both the refresh to end and
		// no pending request.
		assertTrue(list.isRefreshing());
		runUntil("the reload after the pull", () -> !list.isRefreshing() && main.getLoadingCount() == 0);
	}

	private void openRollBook() {
		main.findViewById(R.id.LECTURE_HEADER).performClick();
		shown(SmartAttendFragment.class);
		((TabButtonGroup) main.findViewById(R.id.SMART_ATTEND_TABS)).setChecked(2);
		shown(SmartAttendRollBookFragment.class);
	}

	private String buttonTitle(int id) {
		return ((TextView) main.findViewById(id).findViewById(R.id.MAIN_STU_BOTOM_ITEM_TEXT)).getText().toString();
	}

	@Test
	public void homeStartsThenEndsTheProfessorsOwnAttendance() {
		placeBeacon("00:11:22:33:44:55", 1001, 1, -60);
		professorHome();
		assertEquals("자료구조", text(main, R.id.MAIN_PRO_HEADER_TITLE));
		ViewGroup notices = main.findViewById(R.id.NOTI_CONTAINER);
		// The second notice row shows its time relative to now.
		assertEquals("5일 전", ((TextView) notices.getChildAt(1).findViewById(R.id.MAIN_PRO_FOOTER_ROW_TIME)).getText().toString());
		View cert = main.findViewById(R.id.MAIN_PRO_MY_CERTIFICATION);
		assertEquals("출석 시작", buttonTitle(R.id.MAIN_PRO_MY_CERTIFICATION));

		// The first click starts attendance. The button title switches and the button stays
		// enabled, and the header shows the start label. settle lets the click lock pass, because
		// a second click inside 500 ms would be ignored.
		cert.performClick();
		runUntil("attendance started", () -> "출석 종료".equals(buttonTitle(R.id.MAIN_PRO_MY_CERTIFICATION)));
		assertTrue(cert.isEnabled());
		assertEquals("출석 시작 : ", text(main, R.id.MAIN_PRO_HEADER_TIME_TITLE));
		settle();

		// The second click ends attendance, which disables the button for the rest of the lecture.
		cert.performClick();
		runUntil("attendance ended", () -> !cert.isEnabled());
		assertEquals("출석 종료", buttonTitle(R.id.MAIN_PRO_MY_CERTIFICATION));
	}

	@Test
	public void termListOpensALecturesDay() {
		professorHome();
		// The menu handler is called directly with the item view instead of through a click.
		main.onSideMenuClick(main.findViewById(R.id.SIDEMENU_ITEM_ATTEND));
		LectureAttendFragment list = shown(LectureAttendFragment.class);
		assertFalse(((TextView) list.getView().findViewById(R.id.SECTION_HEADER_TIME)).getText().toString().isEmpty());
		ExpandableListView lectures = ((CustomPullToRefreshExListView) list.getView().findViewById(R.id.LECTURE_LIST_LIST)).getRefreshableView();
		// The first term holds two lectures. After the pull reloads them, the first lecture's
		// first day is opened.
		assertEquals(2, lectures.getExpandableListAdapter().getGroupCount());
		pullToRefresh(list.getView().findViewById(R.id.LECTURE_LIST_LIST));
		lectures.expandGroup(0);
		// Runs the main looper's pending work from the expansion before the child's flat position
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		lectures.performItemClick(null, lectures.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		shown(SmartAttendFragment.class);
		runUntil("lecture info", () -> main.findViewById(R.id.ATTEND_INFO_MAIN_TITLE) != null && !text(main, R.id.ATTEND_INFO_MAIN_TITLE).isEmpty());
	}

	@Test
	public void termArrowLoadsTheOtherTermPageByPageThenWrapsBack() {
		professorHome();
		main.onSideMenuClick(main.findViewById(R.id.SIDEMENU_ITEM_ATTEND));
		LectureAttendFragment list = shown(LectureAttendFragment.class);
		TextView term = list.getView().findViewById(R.id.SECTION_HEADER_TIME);
		String first = term.getText().toString();
		ExpandableListView lectures = ((CustomPullToRefreshExListView) list.getView().findViewById(R.id.LECTURE_LIST_LIST)).getRefreshableView();
		list.getView().findViewById(R.id.SECTION_HEADER_ARROW_RIGHT).performClick();
		// The right arrow switches term. The other term's first page brings at least five groups.
		runUntil("the other term's first page", () -> lectures.getExpandableListAdapter().getGroupCount() >= 5);
		assertFalse(first, first.equals(term.getText().toString()));
		lectures.getExpandableListAdapter().getGroupView(4, false, null, lectures); // binding the last group asks for the next page
		// The second page adds one group, for six in total.
		runUntil("the second page", () -> lectures.getExpandableListAdapter().getGroupCount() == 6);
		settle();
		// With two terms, the right arrow wraps back to the first term, its two groups and its
		// title.
		list.getView().findViewById(R.id.SECTION_HEADER_ARROW_RIGHT).performClick();
		runUntil("the first term again", () -> lectures.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals(first, term.getText().toString());
	}

	@Test
	public void rollBookChangesOneStudentWhileTheNextPageLoadsThenMarksAllPresent() {
		professorHome();
		main.findViewById(R.id.LECTURE_HEADER).performClick();
		shown(SmartAttendFragment.class);
		((TabButtonGroup) main.findViewById(R.id.SMART_ATTEND_TABS)).setChecked(2);
		main.getSupportFragmentManager().executePendingTransactions(); // the roll book is up, its first page not yet in
		Dialog before = ShadowDialog.getLatestDialog();
		// Confirming before the first page has loaded opens no dialog, so the latest dialog is
		// still the same one.
		main.findViewById(R.id.ATTEND_ROLLBOOK_TOP_CONFIRM).performClick();
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertEquals("student1=미인증 student2=미인증 stu03=미인증 stu04=미인증 stu05=미인증", rollBook());

		// Row 0's status opens its bottom bar. The row view is kept because the absence button is
		// clicked on that same view after rollBookRow(4) has started the next page, so the change
		// and the page load overlap.
		rollBookRow(0).findViewById(R.id.ROLLBOOK_ROW_STATUS).performClick();
		View row = rollBookRow(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ROLLBOOK_ROW_BOTTOM).getVisibility());
		rollBookRow(4); // binding the last row asks for the next page
		row.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE).performClick();
		// Both must show: student1 marked absent, and stu06 appended from the second page.
		runUntil("change and next page", () -> rollBook().equals("student1=결석 student2=미인증 stu03=미인증 stu04=미인증 stu05=미인증 stu06=미인증"));

		// After a reload, student1 is still absent, so the server kept the change.
		shown(SmartAttendRollBookFragment.class).refresh();
		settle();
		assertTrue(rollBook(), rollBook().startsWith("student1=결석 student2=미인증"));

		// Now that the page is loaded, confirming opens the dialog, and pressing its confirm
		// button marks all present.
		main.findViewById(R.id.ATTEND_ROLLBOOK_TOP_CONFIRM).performClick();
		pressDialogButton(R.id.DIALOG_CERTIFICATION_CONFIRM);
		// Only the five students of the first page change. Binding row 4 reloads stu06, which
		// keeps its old status.
		runUntil("all present", () -> rollBook().equals("student1=출석 student2=출석 stu03=출석 stu04=출석 stu05=출석"));
		rollBookRow(4);
		runUntil("stu06, not a target, unchanged", () -> rollBook().endsWith("stu05=출석 stu06=미인증"));
	}

	@Test
	public void laterLectureMarksTheNinthOfItsTwoPeriodsLateAndShowsNoLateWindow() {
		// prof2 teaches four lectures in term T1 and none in T2, so two arrow clicks show an empty
		// list and then wrap back to T1.
		main = loginAs("prof2", "pass1234");
		shown(ProMainFragment.class);
		main.onSideMenuClick(main.findViewById(R.id.SIDEMENU_ITEM_ATTEND));
		LectureAttendFragment list = shown(LectureAttendFragment.class);
		ExpandableListView lectures = ((CustomPullToRefreshExListView) list.getView().findViewById(R.id.LECTURE_LIST_LIST)).getRefreshableView();
		runUntil("term T1: L100 (assisted), L300, L500, L600", () -> lectures.getCount() == 4);
		list.getView().findViewById(R.id.SECTION_HEADER_ARROW_RIGHT).performClick();
		settle();
		assertEquals(0, lectures.getCount()); // prof2 teaches nothing in T2
		list.getView().findViewById(R.id.SECTION_HEADER_ARROW_RIGHT).performClick();
		runUntil("term T1 again", () -> lectures.getCount() == 4);
		// Group 3 is L600, the lecture whose info and roll book are checked below.
		lectures.expandGroup(3);
		shadowOf(Looper.getMainLooper()).idle();
		lectures.performItemClick(null, lectures.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
		shown(SmartAttendInfoFragment.class);
		runUntil("L600's info", () -> text(main, R.id.ATTEND_INFO_MAIN_TITLE).equals("소프트웨어공학"));
		// L600 shows no late window. Going to the search tab and back keeps it hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ATTEND_CONDITION_LATE_GUIDE).getVisibility());
		TabButtonGroup tabs = main.findViewById(R.id.SMART_ATTEND_TABS);
		tabs.setChecked(1);
		shown(LectureAttendSearchFragment.class);
		tabs.setChecked(0);
		shown(SmartAttendInfoFragment.class);
		assertEquals(View.GONE, main.findViewById(R.id.ATTEND_CONDITION_LATE_GUIDE).getVisibility()); // drawn again from the kept reply

		tabs.setChecked(2);
		// L600's roll book holds only stu03.
		assertEquals("stu03=미인증", rollBook());
		rollBookRow(0).findViewById(R.id.ROLLBOOK_ROW_STATUS).performClick();
		// The late button on the bottom bar marks stu03 late. settle lets the lock pass before its
		// top part is tapped to open the detail.
		rollBookRow(0).findViewById(R.id.ROLLBOOK_ROW_BOTTOM_LATE).performClick();
		runUntil("late", () -> rollBook().equals("stu03=지각"));
		settle();
		rollBookRow(0).findViewById(R.id.ROLLBOOK_ROW_TOP).performClick();
		shown(AttendDetailFragment.class);
		settle();
		main.findViewById(R.id.ATTEND_INFO_DETAIL_HISTORY).performClick();
		View history = shown(StudentAttendHistoryFragment.class).getView().findViewById(R.id.ATTEND_HISTORY_LIST_LIST);
		StringBuilder periods = new StringBuilder();
		// The first history item lists one AttendDetail per period. The loop leaves a trailing
		// space, so the expected string ends with one.
		for (AttendDetail p : ((ResStudentAttendHistory.StudentList) adapter(history).getItem(0)).attendDetail) {
			periods.append(p.period).append('=').append(p.periodStatus).append(' ');
		}
		// Of the two periods, 9 is late and 10 present.
		assertEquals("9=지각 10=출석 ", periods.toString());
	}

	@Test
	public void studentDetailOpensTheStudentsHistory() {
		professorHome();
		openRollBook();
		// Row 3 is stu04. Its photo is decoded after the row is bound, so the test waits for it.
		ImageView thumbnail = rollBookRow(3).findViewById(R.id.ROLLBOOK_ROW_THUMBANAIL);
		runUntil("the row's photo", () -> isPhoto(thumbnail));
		rollBookRow(3).findViewById(R.id.ROLLBOOK_ROW_TOP).performClick();
		shown(AttendDetailFragment.class);
		runUntil("the detail's photo", () -> isPhoto(main.findViewById(R.id.ATTEND_DETAIL_IMG)));
		assertEquals("강지우", text(main, R.id.ATTEND_DETAIL_NAME));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ATTEND_DETAIL_NOTI).getVisibility());
		// stu04 has three absences and nothing else, and the notice view is shown.
		assertEquals("출석 0 · 지각 0 · 조퇴 0 · 결석 3", text(main, R.id.ATTEND_INFO_ROW_ARROW_CONTENT));
		settle();

		main.findViewById(R.id.ATTEND_INFO_DETAIL_HISTORY).performClick();
		StudentAttendHistoryFragment history = shown(StudentAttendHistoryFragment.class);
		assertEquals("학번 : stu04", text(main, R.id.ATTEND_HISTORY_STD_ID));
		// After the pull, the history has five rows.
		pullToRefresh(history.getView().findViewById(R.id.ATTEND_HISTORY_LIST_LIST));
		assertEquals(5, adapter(history.getView().findViewById(R.id.ATTEND_HISTORY_LIST_LIST)).getCount());
	}

	@Test
	public void codeWindowIsSeenByAStudentLoggedInAfterwards() {
		professorHome();
		main.findViewById(R.id.MAIN_PRO_RECERTIFICATION).performClick();
		ListView lectures = ((CustomPullToRefreshListView) shown(RecertificationListFragment.class).getView()
				.findViewById(R.id.RECERTIFICATION_LIST_LIST)).getRefreshableView();
		lectures.performItemClick(lectures.getChildAt(1), 1, 1); // L100, running now
		ListView methods = ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_LIST);
		methods.performItemClick(methods.getChildAt(0), 0, 0); // by number
		shown(RecertificationFragment.class);
		// The minute tabs start on "3분".
		assertEquals("3분", ((TextView) main.findViewById(R.id.RECERTIFICATION_MINUTE_TABS).findViewById(2131231214)).getText().toString());
		// Starting the window returns to the professor home.
		main.findViewById(R.id.RECERTIFICATION_BTN_START).performClick();
		shown(ProMainFragment.class);

		// No auto login was saved, so a new intro opens the login screen, and student1 logs in
		// without the save boxes.
		Robolectric.buildActivity(IntroActivity.class).setup();
		LoginActivity login = nextActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.LOGIN_INPUT_ID)).setText("student1");
		((EditText) login.findViewById(R.id.LOGIN_INPUT_PASS)).setText("pass1234");
		login.findViewById(R.id.LOGIN_BUTTON_LOGIN).performClick();
		nextActivity(MainActivity.class);
		// The student's main screen shows a dialog with a certification button and the professor's
		// request text.
		runUntil("re-check dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_BTN) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("박정훈 교수님이 출석 인증을 요청했습니다.", ((TextView) dialog.findViewById(R.id.DIALOG_CERTIFICATION_CONTENT)).getText().toString());
	}

	@Test
	public void summaryFiltersNarrowTheRollBook() {
		professorHome();
		openRollBook();
		TabButtonGroup tabs = main.findViewById(R.id.SMART_ATTEND_TABS);
		// The first four controls pick a status group, and the last one searches. Only the search
		// uses the "stu05" typed into the field: the first expected set holds three students, not
		// just stu05.
		int[] arrows = {R.id.ATTEND_HISTORY_STUDENT_NCNT, R.id.ATTEND_HISTORY_STUDENT_CCNT, R.id.ATTEND_HISTORY_STUDENT_BCNT,
				R.id.ATTEND_HISTORY_STUDENT_ETC, R.id.ATTEND_HISTORY_SEARCH};
		String[] expected = {"student1=미인증 student2=미인증 stu05=미인증", "stu03=미인증", "stu04=미인증", "stu06=미인증", "stu05=미인증"};
		for (int i = 0; i < arrows.length; i++) {
			// Each pass returns to the search tab first, because tapping a control shows the
			// filtered roll book.
			tabs.setChecked(1);
			shown(LectureAttendSearchFragment.class);
			// The total stays at six students on every pass.
			assertEquals("6명", ((TextView) main.findViewById(R.id.ATTEND_HISTORY_STUDENT_TCNT).findViewById(R.id.ATTEND_INFO_ROW_ARROW_CONTENT)).getText().toString());
			((EditText) main.findViewById(R.id.ATTEND_HISTORY_EDIT)).setText("stu05");
			main.findViewById(arrows[i]).performClick();
			assertEquals(expected[i], rollBook());
			// In a filtered roll book, the top bar with the confirm button is hidden.
			assertEquals(View.GONE, main.findViewById(R.id.ATTEND_ROLLBOOK_TOP).getVisibility());
		}
	}
}
