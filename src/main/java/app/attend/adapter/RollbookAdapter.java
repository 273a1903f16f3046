/*
 * Shows a roll book with one row per student: photo, name, class, id, warning and counseling
 * marks, and a status button whose drawable follows the attendance status. Tapping the status
 * button toggles that student's selected flag. A selected row expands a bottom bar of attend,
 * late, early and absence buttons with the current status checked, and selectedPosition keeps at
 * most one row expanded. Row taps and status choices are not applied here but passed to
 * RollbookListener, with codes 1 (attend) through 4 (absence). The flags from setReadOnly,
 * setCheckLocked and setCancelAsNone change how clicks and the status drawable behave.
 */
package app.attend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.model.CheckStateView;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro.StudentAttendList;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import listener.OnLastItemListener;

public class RollbookAdapter extends BaseListAdapter implements View.OnClickListener {
	private static final String TAG;

	static {
		TAG = "f";
	}

	private Context context;
	private RollbookListener rollbookListener;
	private BaseActivity.UserType mode;
	private boolean cancelAsNone;
	private boolean readOnly;
	private boolean checkLocked;
	private DisplayImageOptions imageOptions;
	/**
	 * Indexed by statusCode. Index 0 is the plain selector, used for no status or an unmatched
	 * one. Indexes 1 to 5 are attend, late, early, absence and non-certified.
	 */
	private final int[] stateDrawables = new int[]{R.drawable.selector_btn_select,
			R.drawable.btn_state_01_sel, R.drawable.btn_state_02_sel, R.drawable.btn_state_03_sel,
			R.drawable.btn_state_04_sel, R.drawable.btn_state_05_sel};
	/**
	 * -1 means no row is selected. Otherwise it holds the position last toggled in onClick.
	 */
	private int selectedPosition = -1;

	public RollbookAdapter(Context context, BaseActivity.UserType mode, ArrayList students, OnLastItemListener listener, RollbookListener rollbookListener) {
		super(students, listener);
		this.context = context;
		this.mode = mode;
		this.rollbookListener = rollbookListener;
		// The same placeholder thumbnail is shown while loading, for an empty URL and on failure.
		// Images are cached in memory and on disk.
		this.imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.thumbnail_b).showImageForEmptyUri(R.drawable.thumbnail_b).showImageOnFail(R.drawable.thumbnail_b)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Null, unmatched statuses (cancelled included) and a missing context all give 0. Codes 1 to 4
	 * match the ones onClick sends for the bottom buttons.
	 */
	private int statusCode(String status) {
		if (context == null)
			return 0;
		int code = 0;
		if (TextUtils.equals(status, context.getString(R.string.attend_status_attend)))
			code = 1;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_late)))
			code = 2;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_early)))
			code = 3;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_absence)))
			code = 4;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_non_certified)))
			code = 5;
		return code;
	}

	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.attend_rollbook_row, parent, false);
		RowHolder holder = new RowHolder();
		holder.rootLayout = view.findViewById(R.id.linearRoot);
		holder.thumbnail = view.findViewById(R.id.ROLLBOOK_ROW_THUMBANAIL);
		holder.nameView = view.findViewById(R.id.ROLLBOOK_ROW_NAME);
		holder.locationView = view.findViewById(R.id.ROLLBOOK_ROW_LOCATION);
		holder.warningView = view.findViewById(R.id.ROLLBOOK_ROW_WARNING);
		holder.warningYellowView = view.findViewById(R.id.ROLLBOOK_ROW_WARNING_YELLOW);
		holder.counselingLayout = view.findViewById(R.id.ROLLBOOK_SIGN_CONSELING);
		holder.majorView = view.findViewById(R.id.ROLLBOOK_ROW_MAJOR);
		holder.numberView = view.findViewById(R.id.ROLLBOOK_ROW_NUM);
		holder.statusView = view.findViewById(R.id.ROLLBOOK_ROW_STATUS);
		holder.topView = view.findViewById(R.id.ROLLBOOK_ROW_TOP);
		holder.bottomView = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM);
		holder.bottomDivider = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_DIVIDER);
		holder.attendButton = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_ATTEND);
		holder.lateButton = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_LATE);
		holder.earlyButton = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_EARLY);
		holder.absenceButton = view.findViewById(R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE);
		// One shared listener serves every button. onClick tells them apart by view id and finds
		// the row through the tag_position tag set in bindView.
		holder.topView.setOnClickListener(this);
		holder.statusView.setOnClickListener(this);
		holder.attendButton.setOnClickListener(this);
		holder.lateButton.setOnClickListener(this);
		holder.earlyButton.setOnClickListener(this);
		holder.absenceButton.setOnClickListener(this);
		// This is checked only when a row is first inflated. A later setCheckLocked(true) affects
		// rows created after it; recycled rows keep their status listener.
		if (mode == BaseActivity.UserType.MA || checkLocked) {
			holder.statusView.setOnClickListener(null);
		}
		view.setTag(R.id.holder, holder);
		return view;
	}

	@Override
	protected void bindView(int position, View convertView) {
		RowHolder holder = (RowHolder) convertView.getTag(R.id.holder);
		StudentAttendList student = (StudentAttendList) this.getItem(position);

		ImageLoader.getInstance().displayImage(student.stdImgUrl, holder.thumbnail, imageOptions);

		int color = Color.WHITE;
		// The counseling colour applies only when signFailAttend is not "Y". A failed attendance
		// keeps a white background and shows warningView instead.
		if (!TextUtils.equals(student.signFailAttend, "Y") && "Y".equals(student.signCounseling))
			color = context.getColor(R.color.sign_counseling);
		holder.rootLayout.setBackgroundColor(color);

		holder.nameView.setText(student.stdNm);
		holder.locationView.setVisibility(TextUtils.equals(student.signAlertBleLoc, "Y") ? View.VISIBLE : View.GONE);
		// All three marks are hidden first because a recycled row may still show them for an
		// earlier student.
		holder.warningView.setVisibility(View.GONE);
		holder.warningYellowView.setVisibility(View.GONE);
		holder.counselingLayout.setVisibility(View.GONE);
		if (TextUtils.equals(student.signFailAttend, "Y")) {
			holder.warningView.setVisibility(View.VISIBLE);
		} else {
			if (TextUtils.equals(student.signCounseling, "Y")){
				holder.warningYellowView.setVisibility(View.VISIBLE);
				holder.counselingLayout.setVisibility(View.VISIBLE);
			}
		}

		holder.majorView.setText(student.classNm);
		holder.numberView.setText(student.stdId);
		// Position tags are refreshed on every bind, since a recycled row now stands for a
		// different position.
		holder.topView.setTag(R.id.tag_position, position);
		holder.statusView.setTag(R.id.tag_position, position);
		holder.attendButton.setTag(R.id.tag_position, position);
		holder.lateButton.setTag(R.id.tag_position, position);
		holder.earlyButton.setTag(R.id.tag_position, position);
		holder.absenceButton.setTag(R.id.tag_position, position);

		int attendStatus = statusCode(student.attendStatus);
		int index = attendStatus;
		// With cancelAsNone, a non-certified status (code 5) shows the plain index 0 drawable.
		// attendStatus itself stays 5, so no bottom button gets checked.
		if (cancelAsNone && attendStatus == 5)
			index = 0;
		holder.statusView.setBackgroundResource(stateDrawables[index]);
		holder.statusView.setChecked(student.selected);
		if (student.selected) {
			holder.bottomView.setVisibility(View.VISIBLE);
			holder.bottomDivider.setVisibility(View.VISIBLE);
			// All four buttons are cleared before the one matching the status is checked. Codes 0
			// and 5 leave all four unchecked.
			holder.attendButton.setChecked(false);
			holder.lateButton.setChecked(false);
			holder.earlyButton.setChecked(false);
			holder.absenceButton.setChecked(false);
			switch (attendStatus) {
				case 1:
					holder.attendButton.setChecked(true);
					break;
				case 2:
					holder.lateButton.setChecked(true);
					break;
				case 3:
					holder.earlyButton.setChecked(true);
					break;
				case 4:
					holder.absenceButton.setChecked(true);
					break;
				default:
					break;
			}
		} else {
			holder.bottomView.setVisibility(View.GONE);
			holder.bottomDivider.setVisibility(View.GONE);
		}

		// These appends come after the setText above, so the remark appears once per bind: the
		// name, a space, then bigo wrapped in format_big_fence.
		if (!TextUtils.isEmpty(student.bigo)) {
			holder.nameView.append(context.getString(R.string.space));
			holder.nameView.append(String.format(context.getString(R.string.format_big_fence), student.bigo));
		}
		// The status button is disabled when attendTargetYn is "N" in any letter case. Null or any
		// other value enables it.
		holder.statusView.setEnabled(!"N".equalsIgnoreCase(student.attendTargetYn));
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setCancelAsNone(boolean cancelAsNone) {
		this.cancelAsNone = cancelAsNone;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setCheckLocked(boolean checkLocked) {
		this.checkLocked = checkLocked;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		Object tag = v.getTag(R.id.tag_position);
		// A view without a position tag is treated as position 0.
		int position = tag != null ? (int) tag : 0;
		StudentAttendList student = (StudentAttendList) getItem(position);
		if (resId == R.id.ROLLBOOK_ROW_TOP) {
			if (rollbookListener != null)
				rollbookListener.onRowClicked(student);
		} else if (resId == R.id.ROLLBOOK_ROW_STATUS) {
			// When attendHoldYn is "Y", the row cannot be toggled and only the absence_cant_change
			// message is sent.
			if ("Y".equals(student.attendHoldYn)) {
				if (rollbookListener != null)
					rollbookListener.showMessage(context.getString(R.string.absence_cant_change));
			} else {
				if (!readOnly) {
					student.selected = !student.selected;
					// Clearing the previous row's flag keeps at most one row expanded. If that
					// position is out of range, the error is logged and the stale index dropped.
					// For example, with row 2 selected, tapping row 5 collapses row 2, toggles row
					// 5 and sets selectedPosition to 5.
					if (selectedPosition != -1 && selectedPosition != position) {
						try {
							((StudentAttendList) getItem(selectedPosition)).selected = false;
						} catch (IndexOutOfBoundsException e) {
							SLog.error(TAG, "++ onClick id : ROLLBOOK_ROW_STATUS", e);
							selectedPosition = -1;
						}
					}
					selectedPosition = position;
					notifyDataSetChanged();
				} else {
					if (rollbookListener != null)
						rollbookListener.showMessage(context.getString(R.string.attend_cant_change));
				}
			}
		} else {
			// These codes match statusCode, from 1 (attend) to 4 (absence); an unrecognised id
			// sends 0. The listener receives the student id, not the position.
			int statusCode = 0;
			if (resId == R.id.ROLLBOOK_ROW_BOTTOM_ATTEND)
				statusCode = 1;
			else if (resId == R.id.ROLLBOOK_ROW_BOTTOM_LATE)
				statusCode = 2;
			else if (resId == R.id.ROLLBOOK_ROW_BOTTOM_EARLY)
				statusCode = 3;
			else if (resId == R.id.ROLLBOOK_ROW_BOTTOM_ABSENCE)
				statusCode = 4;
			if (rollbookListener != null)
				rollbookListener.onAttendStatusSelected(statusCode, student.stdId);

		}
	}

	/**
	 * Callbacks the hosting screen implements. The adapter calls each one only when a listener was
	 * given.
	 */
	public interface RollbookListener {
		void onRowClicked(StudentAttendList student);

		void onAttendStatusSelected(int statusCode, String stdId);

		void showMessage(String message);
	}

	private class RowHolder {
		LinearLayout rootLayout;
		ImageView thumbnail;
		TextView nameView;
		View locationView;
		View warningView;
		View warningYellowView;
		LinearLayout counselingLayout;
		TextView majorView;
		TextView numberView;
		CheckStateView statusView;
		View topView;
		View bottomView;
		View bottomDivider;
		CheckStateView attendButton;
		CheckStateView lateButton;
		CheckStateView earlyButton;
		CheckStateView absenceButton;
	}
}
