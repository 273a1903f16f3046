/*
 * Formats academic year-term codes for display, and handles automatic launch: it drops a cached
 * timetable that is stale or belongs to another id, then starts the BLE wakeup services. A term
 * code is a string whose first four characters are the year and whose fifth is the term number.
 * All labels come from string resources, so they follow the app language.
 */
package app.attend.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.network.PrefStore;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.service.BLEWakeupService;
import kr.ac.welvonix.attend.service.EndLectureBLEWakeupService;

public abstract class TermUtils {

    /**
     * Keeps the last two digits of the year, appends the term_suffix resource to the raw term
     * character, and joins the two with the slash resource; short input gives "" and a null
     * context gives null.
     */
    public static String formatShortYearTerm(Context context, String yearTerm) {
        if (context == null) {
            return null;
        }

        if (yearTerm != null && yearTerm.length() >= 5) {
            String year = yearTerm.substring(2, 4);
            String term = yearTerm.substring(4, 5) + context.getString(R.string.term_suffix);

            StringBuffer sb = new StringBuffer(year);
            sb.append(context.getString(R.string.slash)).append(term);
            return sb.toString();
        }

        return "";
    }

    public static String formatYearTerm(Context context, String yearTerm) {
        if (context == null) {
            return null;
        }

        if (yearTerm != null && yearTerm.length() >= 5) {
            String year = yearTerm.substring(0, 4);
            String term = getTermName(context, yearTerm.substring(4, 5));

            StringBuffer sb = new StringBuffer(year);
            sb.append(context.getString(R.string.slash)).append(term);
            return sb.toString();
        }

        return "";
    }


    /**
     * Checks the summer and winter codes first, in every language. After that, English maps the
     * first and second codes to spring and fall and returns any other code unchanged, while other
     * languages append term_suffix to the raw code.
     */
    public static String getTermName(Context context, String term) {
        if (context == null) {
            return null;
        }

        if (TextUtils.equals(term, context.getString(R.string.three))) {
            //여름계절
            return context.getString(R.string.summer);
        } else if (TextUtils.equals(term, context.getString(R.string.four))) {
            //겨울계절
            return context.getString(R.string.winter);
        }
        if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
            if (TextUtils.equals(term, context.getString(R.string.one))) {
                return context.getString(R.string.spring);
            } else if (TextUtils.equals(term, context.getString(R.string.two))) {
                return context.getString(R.string.fall);
            } else {
                return term;
            }
        }

        return term + context.getString(R.string.term_suffix);
    }


    public static void scheduleAutoLaunch(Context context, String sysTime, String id) {
        SLog.d("MainActivity", ">> setAutoLaunch sysTime : " + sysTime + ", id : " + id);

        if (context == null) {
            return;
        }

        // When automatic time is off, auto launch is disabled, the cached timetable is cleared,
        // and no service is started.
        if (!CommonUtils.isAutoTimeEnabled(context)) {
            PrefStore.setAutoLaunch(context, false);
            PrefStore.saveTimeTable(context, null, null);
            return;
        }

        ResTimeTable timeTable = PrefStore.getTimeTable(context);
        SLog.d("MainActivity", "++ timeTable : " + timeTable);

        String prevId = PrefStore.getTimeTableOwnerId(context);

        if (timeTable != null) {
            long nextDay = DateUtils.parseDateMillis(timeTable.nextDayStart);
            long sysDay = DateUtils.parseDateMillis(sysTime);
            // Both values are local midnights counted in 2-hour units, so a nextDayStart on the
            // following day gives a difference of 12 and the same day gives 0; a missing or short
            // nextDayStart parses as 0 and is treated as expired.
            nextDay = nextDay / (1000 * 60 * 60 * 2);
            sysDay = sysDay / (1000 * 60 * 60 * 2);

            // The cached table is also dropped when the stored owner id differs from id, including
            // when one of the two is null and the other is not.
            if ((nextDay - sysDay <= 0) || !TextUtils.equals(prevId, id)) {

                SLog.d("test", "++ (nextDay - sysDay) : " + (nextDay - sysDay));

                // stored time table is expired or belongs to another id
                PrefStore.saveTimeTable(context, null, null);

                SLog.v("MainActivity", "timeTable expire");
            }
        }

        {
            //auto 수업시작 등록
            Intent intent = new Intent(context, BLEWakeupService.class);
            intent.putExtra("Scheduler", false);
            // BLEWakeupService starts on every call that passes the auto-time check, with
            // Scheduler set to false, and only after the cache cleanup above.
            context.startService(intent);
        }
        {
            //auto 수업종료 등록
            if ("1".equals(PrefStore.getAutoEndLecture(context))) {
                Intent intent = new Intent(context, EndLectureBLEWakeupService.class);
                intent.putExtra("Scheduler", false);
                context.startService(intent);
            }

        }

    }
}
