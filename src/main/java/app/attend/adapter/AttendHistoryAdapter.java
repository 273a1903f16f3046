/*
 * Renders a student's attendance history list. Each row shows a title built from the week number,
 * the lecture date and any non-normal lecture status, plus the attendance channel, a day, a time
 * and a status icon. createView inflates a row once and stores a view holder under the R.id.holder
 * tag. bindView then takes that holder on every display and fills it from the item at that
 * position. Status strings are compared with localized string resources, so the data's status text
 * must equal those resources for the matching icon to appear.
 */
package app.attend.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import listener.OnLastItemListener;

public class AttendHistoryAdapter extends BaseListAdapter {
	private Context context;
	/**
	 * Indexed by statusIndex: 0 attend, 1 late, 2 early, 3 absence, 4 non-certified or
	 * unrecognised, 5 cancelled.
	 */
	private final int[] stateIcons = new int[]{R.drawable.icon_state_01, R.drawable.icon_state_02,
			R.drawable.icon_state_03, R.drawable.icon_state_04, R.drawable.icon_state_05, R.drawable.icon_state_06};

	public AttendHistoryAdapter(Context context, ArrayList students, OnLastItemListener listener) {
		super(students, listener);
		this.context = context;
	}

	/**
	 * Maps a status string to an index into stateIcons by comparing it with the localized resource
	 * strings. A string that matches none of them, null included, falls to 4, the non-certified
	 * icon. With no context it returns 0.
	 */
	private int statusIndex(String status) {
		int index = 0;
		if (context == null)
			return index;
		if (TextUtils.equals(status, context.getString(R.string.attend_status_attend)))
			index = 0;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_late)))
			index = 1;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_early)))
			index = 2;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_absence)))
			index = 3;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_non_certified)))
			index = 4;
		else if (TextUtils.equals(status, context.getString(R.string.attend_status_cancel)))
			index = 5;
		else
			index = 4;
		return index;
	}

	@Override
	protected View createView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(context)
				.inflate(R.layout.attend_history_list_row, parent, false);
		HistoryViewHolder holder = new HistoryViewHolder();
		holder.firstDivider = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DIVIDER1);
		holder.secondDivider = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DIVIDER2);
		holder.titleView = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_TITLE);
		holder.deviceView = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DEVICE);
		holder.dayView = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_DAY);
		holder.timeView = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_TIME);
		holder.statusImage = row.findViewById(R.id.ATTEND_HISTORY_LIST_ROW_STATUS);
		row.setTag(R.id.holder, holder);
		return row;
	}

	@Override
	protected void bindView(int position, View convertView) {
		if (context == null)
			return;
		HistoryViewHolder holder = (HistoryViewHolder) convertView.getTag(R.id.holder);
		ResStudentAttendHistory.StudentList student = (ResStudentAttendHistory.StudentList) getItem(position);
		StringBuffer sb = new StringBuffer();

		// In English the week label comes before the number. Otherwise the number comes first,
		// followed by the label and a space. The date is appended right after.
		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
			sb.append(context.getString(R.string.week));
			sb.append(context.getString(R.string.space));
			sb.append(student.week);
		} else {
			sb.append(student.week);
			sb.append(context.getString(R.string.week));
			sb.append(context.getString(R.string.space));
		}

		// The English branch forces English weekday names. The other branch names the weekday in
		// the device's default locale.
		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH))
			sb.append(DateUtils.formatWeekdayWith(student.lectureDate, new SimpleDateFormat("(E) - MM.dd", Locale.ENGLISH)));
		else
			sb.append(DateUtils.formatWeekdayWith(student.lectureDate, new SimpleDateFormat("(E) - MM.dd")));

		// The lecture status is wrapped with the format_fence pattern and appended only when it is
		// non-empty and differs from the "normal" string.
		if (!TextUtils.isEmpty(student.lectureStatus) && !TextUtils.equals(context.getString(R.string.normal), student.lectureStatus)) {
			String remark = String.format(context.getString(R.string.format_fence), student.lectureStatus);
			sb.append(context.getString(R.string.space));
			sb.append(remark);
		}
		holder.titleView.setText(sb.toString());
		holder.deviceView.setText(student.attendChannel);
		String attendStatus = student.attendStatus;
		// A non-certified row has no attendance start to show. Its day comes from the lecture
		// date, and its time stays null, which blanks timeView.
		boolean isNoAttend = TextUtils.equals(context.getString(R.string.attend_status_non_certified), attendStatus);
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM.dd");
		String dateStr = DateUtils.formatDate(isNoAttend ? student.lectureDate : student.attendStartDate, dayFormat);
		holder.dayView.setText(dateStr);
		String time = !isNoAttend ? DateUtils.formatTimeOfDay(student.attendStartDate) : null;
		holder.timeView.setText(time);
		int iconIndex = statusIndex(attendStatus);
		String lectureCancel = student.lectureStatus;
		// A cancelled lecture replaces the student's own attendance icon with index 5, whatever
		// attendStatus holds.
		if (TextUtils.equals(this.context.getString(R.string.attend_status_cancel), lectureCancel)) {
			iconIndex = 5;
		}
		holder.statusImage.setImageResource(stateIcons[iconIndex]);
		// firstDivider shows only when both channel and day are non-empty. secondDivider shows
		// only when time is non-empty and at least one of channel or day is too. For example, a
		// non-certified row with a channel shows the first divider and hides the second, because
		// its time is null.
		holder.firstDivider.setVisibility(TextUtils.isEmpty(student.attendChannel) || TextUtils.isEmpty(dateStr) ? View.GONE : View.VISIBLE);
		holder.secondDivider.setVisibility((TextUtils.isEmpty(student.attendChannel) && TextUtils.isEmpty(dateStr)) || TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Caches a row's child views so bindView avoids repeating findViewById lookups.
	 */
	private class HistoryViewHolder {
		View firstDivider;
		View secondDivider;
		TextView titleView;
		TextView deviceView;
		TextView dayView;
		TextView timeView;
		ImageView statusImage;
	}
}
