/*
 * Hosts the main screen and installs one home fragment, chosen by user type, once exact-alarm
 * scheduling is allowed. onResume and onNewIntent call checkAlarmPermission. That method either
 * shows a permission dialog, or runs initFragment once and sets alarmChecked; onNewIntent clears
 * the flag so a new intent rebuilds the screen. initFragment sorts the login's terms newest first
 * with termComparator, drops terms far from the server year, and may trim the oldest. It then
 * clears the back stack and replaces the container content. A back press only goes through when it
 * comes within three seconds of the one before.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import dialog.ListDialog;

import app.attend.util.CommonUtils;
import app.attend.util.TermUtils;
import app.network.PrefStore;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin.TermList;
import kr.ac.welvonix.attend.ui.fragment.LectureAttendFragment;
import kr.ac.welvonix.attend.ui.fragment.BaseFragment;
import kr.ac.welvonix.attend.ui.fragment.ProMainFragment;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;

public class MainActivity extends BaseSMActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Orders TermList entries newest first, by year descending and then by semester rank
	 * descending.
	 */
	private final Comparator termComparator;

	/**
	 * Set on the first back press and cleared by a Timer thread three seconds later, hence
	 * volatile.
	 */
	private volatile boolean exitPending;
    /**
     * True once initFragment has run for the current intent, so onResume does not rebuild the
     * screen again.
     */
    private boolean alarmChecked;
	/**
	 * Non-null while the permission dialog is open; both dialog buttons reset it so a later check
	 * can run.
	 */
	ListDialog alarmDialog;

	@Override
	public boolean shouldSkipBackPress() {
        // Cancels the previous hint toast so repeated presses don't stack toasts.
        if(toast != null) toast.cancel();

		// Second press inside the three-second window: returning false lets the back press
		// proceed.
		if(exitPending) {
			return false;
		}

		exitPending = true;

		TimerTask exitTask = new TimerTask() {
			@Override
			public void run() {
				exitPending = false;
			}
		};

        // Each first press starts a new Timer that clears the flag after 3000 ms.
        new Timer().schedule(exitTask, 3000L);
		toast = Toast.makeText(this, R.string.guide_back, Toast.LENGTH_SHORT);
		toast.show();

		return true;
	}

	public MainActivity() {
		super();
		termComparator = new Comparator() {
			private final Collator collator = Collator.getInstance();

			// Maps the semester digit to a rank: 1→1, 3→2, 2→3, 4→4. Anything else, including
			// null, gets -1 and sorts after every known semester of the same year.
			private int getSemesterRank(final String term) {
				final String semester = extractSemester(term);

				final String SEMESTER_ONE = "1";
				final String SEMESTER_TWO = "2";
				final String SEMESTER_SUMMER = "3";
				final String SEMESTER_WINTER = "4";

				if (TextUtils.equals(semester, SEMESTER_ONE)) return 1;
				if (TextUtils.equals(semester, SEMESTER_TWO)) return 3;
				if (TextUtils.equals(semester, SEMESTER_SUMMER)) return 2;
				if (TextUtils.equals(semester, SEMESTER_WINTER)) return 4;
				return -1;
			}

			// Compares term2's year to term1's so later years come first; four-digit years order
			// the same as strings and as numbers. On equal years the higher rank wins, e.g. 20242
			// (rank 3) before 20241 (rank 1); equal ranks return 0.
			public int compareTerms(final TermList term1, final TermList term2) {
				// year
				final int yearCompare = collator.compare(extractYear(term2.yearTerm), extractYear(term1.yearTerm));
				if (yearCompare == 0) {
					// semester
					if (getSemesterRank(term1.yearTerm) > getSemesterRank(term2.yearTerm))
						return -1;
					else if (getSemesterRank(term1.yearTerm) < getSemesterRank(term2.yearTerm))
						return 1;
				}
				return yearCompare;
			}

			@Override
			public int compare(Object obj1, Object obj2) {
				// Elements must be TermList; anything else throws ClassCastException.
				return compareTerms((TermList) obj1, (TermList) obj2);
			}

		};

		alarmChecked = false;
		alarmDialog = null;
	}

	/**
	 * Expects the list sorted newest first. If the semester digits of the first two entries differ
	 * by exactly 1 (e.g. 20242 and 20241), the last, oldest entry is removed. A missing or
	 * non-numeric digit throws NumberFormatException, which is swallowed and leaves the list as it
	 * is.
	 */
	private void trimAdjacentTerms(ArrayList<TermList> termList) {
		if (termList != null && termList.size() > 1) {
			final String semester1 = extractSemester(termList.get(0).yearTerm);
			final String semester2 = extractSemester(termList.get(1).yearTerm);

			int result = 0;
			try {
				result = Math.abs(Integer.valueOf(semester1) - Integer.valueOf(semester2));
			} catch (NumberFormatException e) {

			}

			if (result == 1) termList.remove(termList.size() - 1);
		}
	}

	/**
	 * The sort must come first, because trimAdjacentTerms reads entries 0 and 1 and removes the
	 * last. Those positions mean newest and oldest only after the sort.
	 */
	private void checkTerms(ArrayList<TermList> termList, final String serverTerm) {
		if (termList == null) return;

		if (termList.size() > 1) Collections.sort(termList, termComparator);

		// 1. 서버 시간과 비교하여 년도 차이가 1을 넘는 텀 삭제
		removeDistantTerms(serverTerm, termList);
		// 2. 최근 두 텀의 학기 차이가 1일 경우 가장 마지막 텀 삭제
		trimAdjacentTerms(termList);

		SLog.d(TAG, "++ checkTerm() termList : " + termList);
	}


	/**
	 * Runs after checkTerms, so it drops the oldest remaining term; a single remaining term is
	 * kept.
	 */
	private void checkTermsForManager(ArrayList<TermList> termList) {
		if (termList == null) return;

		// 가장 과거 텀 제외
		if (termList.size() > 1)
			termList.remove(termList.size() - 1);

		SLog.d(TAG, "++ checkTermForManager() termList : " + termList);
	}

	/**
	 * Returns the fifth character, e.g. 20241 → 1; null or strings shorter than five characters
	 * give null.
	 */
	private String extractSemester(String termName) {
		String semester = null;
		if (termName != null && termName.length() > 4)
			semester = termName.substring(4, 5);

		return semester;
	}

	/**
	 * Returns the first four characters, e.g. 20241 → 2024. It needs at least five characters, so
	 * 2024 alone gives null.
	 */
	private String extractYear(String termName) {
		String year = null;
		if (termName != null && termName.length() > 4)
			year = termName.substring(0, 4);

		return year;
	}

	/**
	 * Removes terms whose year differs from serverTerm's by more than one, e.g. server 2024 drops
	 * 2022 but keeps 2023 and 2025. Walks backwards so removals don't shift indices still to
	 * visit. Missing or unparsable years give a gap of 0 and are kept, and a one-term list is
	 * never touched.
	 */
	private void removeDistantTerms(String serverTerm, ArrayList<TermList> termList) {
		if (termList != null && termList.size() > 1) {

			final String serverYear = extractYear(serverTerm);

			String listYear;
			int yearGap = 0;

			for (int i = termList.size() - 1; i >= 0; i--) {
				yearGap = 0;
				listYear = extractYear(termList.get(i).yearTerm);
				if (!TextUtils.isEmpty(serverYear) && !TextUtils.isEmpty(listYear)) {
					try {
						yearGap = Math.abs(Integer.valueOf(serverYear) - Integer.valueOf(listYear));
					} catch (NumberFormatException e) {

					}
				}

				if (yearGap > 1) termList.remove(i);
			}
		}
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SCampusApplication sApp = (SCampusApplication)getApplication();
		// Clears the app-wide current selection each time the activity is created.
		sApp.getAppData().setCurrent(null);
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		SLog.e(TAG, ">> onCreateOptionsMenu " );
		SLog.v(TAG, "++ " + homeSimpleName);
		// The main screen is the root, so the back arrow is hidden.
		getCustomActionBar().setBackVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SLog.v(TAG, " ++ onNewIntent " );

		// Forces the permission check and fragment rebuild for the new intent.
		alarmChecked = false;
		checkAlarmPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SLog.v(TAG, " ++ onResume " );

		// Also reruns the check after returning from permission settings, since alarmChecked stays
		// false until scheduling is allowed.
		if (!alarmChecked)
			checkAlarmPermission();
	}

	protected void checkAlarmPermission() {
		if (!alarmChecked && alarmDialog == null) {

			// Without permission it shows the dialog and returns without building the screen.
			// Cancel finishes the activity; confirm requests the permission, and the next onResume
			// checks again.
			if (!CommonUtils.canScheduleAlarm(this)) {
				if (alarmDialog == null) {
					SLog.v(TAG, " ++ checkAlarmRemainderPermission > need permission");
					alarmDialog = new ListDialog(this.activity);
					alarmDialog.setTitle(getString(R.string.alert));
					alarmDialog.setContent(getString(R.string.need_permission_to_schedule_alarm));
					alarmDialog.setConfirmText(getString(R.string.confirm));
					alarmDialog.setCloseText(getString(R.string.cancel));

					alarmDialog.setListener(new ListDialog.ListDialogListener() {

						@Override
						public void onClose(Bundle extra) {
							alarmDialog = null;
							finish();
						}

						@Override
						public void onConfirm(Bundle extra) {
							alarmDialog = null;
							CommonUtils.requestExactAlarmPermission(activity);
						}
					});
					((SCampusApplication) getApplication()).showDialog(alarmDialog);
				}
				return;
			}
			SLog.v(TAG, " ++ checkAlarmRemainderPermission > initFragment");
			// Runs at most once per intent because alarmChecked is set right after.
			initFragment();

			alarmChecked = true;
		} else {
			SLog.v(TAG, " ++ prev: alarm=" + alarmChecked + ", pop=" + alarmDialog);
		}
	}

	protected void initFragment() {

		SLog.v(TAG, " ++ initFragment, isFirstInit=" + alarmChecked);
		CommonUtils.setDefaultLanguage(getApplicationContext());

		UserType type = getUserType();
		Bundle data = new Bundle();
		data.putSerializable("type", type);

		BaseFragment f = null;

		// Filters loginData.termList in place before any fragment receives it; MA users lose one
		// further, oldest term.
		checkTerms(loginData.termList, sysTime);
		if (type == UserType.MA) checkTermsForManager(loginData.termList);

		CommonUtils.cancelObservingAlarms(this);

		// PRO with a lectureId gets ProMainFragment, otherwise the lecture list; STU gets
		// MainStudentFragment. Auto-launch is scheduled for PRO and STU only when PrefStore
		// enables it.
		if( type == UserType.PRO ) {
			if (!TextUtils.isEmpty(loginData.lectureId)) {
				f = ProMainFragment.newInstance(data, loginData, loginId, sysTime);
			} else {
				f = LectureAttendFragment.newInstance(data, loginId, loginData.termList, new ArrayList<>());
			}

			if (type == UserType.PRO && PrefStore.isAutoLaunchEnabled(this)) {
				TermUtils.scheduleAutoLaunch( this, sysTime, loginId);
			}

		} else if( type == UserType.STU ) {
			f = MainStudentFragment.newInstance(data, loginData, loginId, sysTime);

			if (PrefStore.isAutoLaunchEnabled(this)) {
				TermUtils.scheduleAutoLaunch( this, sysTime, loginId);
			}

		} else if( type == UserType.MA || type == UserType.CH
				|| type == UserType.AS || type == UserType.HPRO
				|| type == UserType.DEP || type == UserType.DEAN
				|| type == UserType.COD
			) {
			f = LectureAttendFragment.newInstance(data, loginId, loginData.termList, new ArrayList<>());
		}

		if( f != null ) {
			SLog.d(TAG, "++ Fragment commit");
			FragmentManager manager = getSupportFragmentManager();
			// Pops the whole back stack so the new fragment is the only one; its simple class name
			// becomes both its tag and homeSimpleName.
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction transaction = manager.beginTransaction();
			homeSimpleName = f.getClass().getSimpleName();
			transaction.replace(getContainerId(), f, homeSimpleName);
			transaction.commit();
		}
	}
}
