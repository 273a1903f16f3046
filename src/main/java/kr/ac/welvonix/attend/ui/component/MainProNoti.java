/*
 * Shows a list of notice rows, each with a title and an elapsed-time label. Callers append notices
 * with addNotices, set a reference time with setSysTime, and call refresh. refresh grows or trims
 * the container's rows to match the notice count, then rebinds every row. clear only empties the
 * list, and addNotices, refresh and clear each hold this object's lock while touching it.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import app.attend.util.DateUtils;

/** 홈/교수 공지사항 */
public class MainProNoti extends LinearLayout
{
    private Context context;

    /**
     * Notice items waiting to be shown; rebound in full on each refresh.
     */
    private ArrayList notices;

    private LinearLayout container;

    // 공지 경과일수 계산용 기준 시간
    private String sysTime;

    /**
     * Two-argument constructor used when the view is inflated from XML.
     */
    public MainProNoti(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }


    private View inflateRow(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        return inflater.inflate(R.layout.main_pro_noti_row, parent, false);
    }


    private void init(Context context)
    {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.main_pro_noti, this);

        this.notices = new ArrayList();

        this.container = findViewById(R.id.NOTI_CONTAINER);
    }


    private NotiRowHolder createRowHolder(View row)
    {
        NotiRowHolder holder = new NotiRowHolder();
        holder.title = row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_TITLE);
        holder.time = row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_TIME);
        holder.divider = row.findViewById(R.id.MAIN_PRO_FOOTER_ROW_DIVIDER);

        return holder;
    }


    /**
     * Resets the divider and time first so a reused row never keeps the previous notice's label.
     */
    private void bindRow(View row, ResLogin.NoticeList notice)
    {
        NotiRowHolder holder = (NotiRowHolder) row.getTag(R.id.tag_holder);

        holder.title.setText(notice.noticeTitle);
        holder.divider.setVisibility(View.GONE);
        holder.time.setText(null);

        // 경과 일수 표시
        String timeTxt = null;
        // The elapsed label needs both the reference time and the notice date; otherwise the row
        // shows only its title.
        if (!TextUtils.isEmpty(sysTime) && !TextUtils.isEmpty(notice.noticeDate)) {
            holder.divider.setVisibility(View.VISIBLE);

            // 기준 시간과 공지 일자의 차이(일)
            long count = (DateUtils.parseDateMillis(sysTime) - DateUtils.parseDateMillis(notice.noticeDate)) / android.text.format.DateUtils.DAY_IN_MILLIS;

            // Integer division truncates, so a 36-hour gap gives 1 and a 20-hour gap gives 0. A
            // non-zero count is shown as a day count with the "before day" suffix.
            if (count != 0) {
                timeTxt = String.valueOf(count);
                if (context != null) timeTxt += context.getString(R.string.before_day);
            } else {
                // Same-day notices show the four characters at indices 8–11 formatted as hour and
                // minute. Shorter dates leave the time empty.
                if (notice.noticeDate.length() >= 12) {
                    timeTxt = DateUtils.formatTimeHourMinute(notice.noticeDate.substring(8, 12));
                }
            }
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.time.setText(timeTxt);
    }


    /**
     * Appends to the current list without redrawing; call refresh afterwards, and clear first to
     * replace the list.
     */
    public void addNotices(ArrayList notices)
    {
        synchronized (this)
        {
            this.notices.addAll(notices);
        }
    }


    public void refresh()
    {
        synchronized (this)
        {
            int noticeCount = notices.size();
            int rowCount = container.getChildCount();

            // Rows are reused. Only the shortfall is inflated, and excess rows are removed from
            // the end, so the child count equals noticeCount before binding.
            if (noticeCount > rowCount)
            {
                for (int i = rowCount; i < noticeCount; i++)
                {
                    View row = inflateRow(container);
                    row.setTag(R.id.tag_holder, createRowHolder(row));

                    container.addView(row);
                }
            }
            else if (noticeCount < rowCount)
            {
                for (int i = rowCount - 1; i >= noticeCount; i--)
                {
                    container.removeViewAt(i);
                }
            }

            for (int i = 0; i < noticeCount; i++)
            {
                ResLogin.NoticeList notice = (ResLogin.NoticeList) notices.get(i);

                View row = container.getChildAt(i);
                // Records each row's index, alongside the holder set when the row was created.
                row.setTag(R.id.tag_position, i);

                bindRow(row, notice);
            }
        }
    }


    /**
     * Only the data is cleared. The rows disappear at the next refresh, when the count drops to
     * zero.
     */
    public void clear()
    {
        synchronized (this)
        {
            notices.clear();
        }
    }


    private class NotiRowHolder
    {
        public TextView title;
        public TextView time;
        public View divider;
    }


    /**
     * The reference time for elapsed-day labels; set it before refresh.
     */
    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }
}
