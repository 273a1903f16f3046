/*
 * Shows attendance information for one lecture by embedding a SmartAttendInfoFragment. The lecture
 * ID given to newInstance is stored in the arguments, read back when the view is built, and passed
 * on to the child fragment, which replaces whatever is in the layout's container. Refresh requests
 * are forwarded to that child, and the action bar shows both its back and menu buttons.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.ui.component.ActionBar;

public class AttendHistoryLectureInfoFragment extends BaseOptionsFragment {

	/** Argument - String: 강의ID. */
	private String lectureId;

	private SmartAttendInfoFragment infoFragment;

	public static AttendHistoryLectureInfoFragment newInstance(Bundle args, String lectureId) {
		// The key must match the one read in getView; the caller's Bundle is written to and
		// becomes this fragment's arguments.
		args.putString("lecture_Id", lectureId);

		AttendHistoryLectureInfoFragment f = new AttendHistoryLectureInfoFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_attend_history_stu_lecture_info, container, false);

		Bundle args = getArguments();
		if (args != null) {
			lectureId = args.getString("lecture_Id");
		}

		// If there are no arguments, lectureId keeps its current value, null on first build, and
		// is still passed to the child.
		infoFragment = SmartAttendInfoFragment.newInstance(new Bundle(), lectureId);
		FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.ATTEND_HISTORY_STU_LECTURE_INFO, infoFragment, infoFragment.getClass().getSimpleName());
		t.commit();

		init();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void init() {}

	@Override
	public void refresh() {
		// infoFragment is set only after getView has run, so a refresh before then does nothing.
		if (infoFragment != null) {
			infoFragment.refresh();
		}
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

}
