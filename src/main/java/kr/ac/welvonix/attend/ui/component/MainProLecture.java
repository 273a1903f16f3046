/*
 * Builds the professor's home lecture panel: a header for the first lecture in the list, plus up
 * to two compact rows for later lectures. Callers add lectures with addLectures, set the
 * professor's attendance status and time, then call refresh. refresh fills the header through
 * fillHeader and rebuilds the rows through inflateRow, createRowHolder and bindRow. Each lecture's
 * status string is compared with localized resource strings to choose icon codes and labels.
 * Clicks on the header or a row reach the EventListener with the lecture's index in the list, and
 * the header always reports 0.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;

/** 홈 - 교수 : 강좌정보 영역으로서, 테이블 형태의 현재 진행중인 메인강좌와 그에 대한 부가 강좌들 */
public class MainProLecture extends LinearLayout implements View.OnClickListener
{
    /**
     * Kept from the constructor so the formatting helpers can read resource strings. Each helper
     * returns an empty or default value when it is null.
     */
    private Context context;
    /* 현재 진행중인 강좌 정보 테이블 */
    public HeaderHolder header;
    /* 강좌리스트 */
    private ArrayList lectures;
    /* 강좌리스트의 부모뷰 */
    private LinearLayout container;
    /* 클릭 이벤트 리스너 */
    private EventListener listener;
    /* 강좌상태,출첵시간 정보를 받아둘 변수 */
    public String attendStatusProf = "";
    public String attendTimeProf = "";


    /**
     * Two-argument constructor used when the view is inflated from XML. All child views are
     * created in init.
     */
    public MainProLecture(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }


    /** 상태코드에 따라 오른쪽 아이콘모양을 결정한다. */
    private int getConditionIcon(int code)
    {
        // Maps a code from getConditionCode to the large header icon. For example 102 gives
        // condition_04 and 120 gives condition_03. Any unlisted code falls back to the same icon
        // as 100.
        switch (code)
        {
            case 100 : return R.drawable.main_icon_condition_01;
            case 101 : return R.drawable.main_icon_condition_05;
            case 102 : return R.drawable.main_icon_condition_04;
            case 103 : return R.drawable.main_icon_condition_06;
            case 104 : return R.drawable.main_icon_condition_02;
            case 110 : return R.drawable.main_icon_condition_07;
            case 120 : return R.drawable.main_icon_condition_03;

            default : return R.drawable.main_icon_condition_01;
        }
    }


    /** 강의시간 정보 "요일 시작시간~종료시간" */
    private String formatPeriod(ArrayList periodList, String startDate)
    {
        // Without a context the separator resources cannot be read, so the row shows no time.
        if (context == null) return "";

        String startTime = null;
        String endTime = null;

        // With a null or empty list both times stay null and are passed to the formatter as null.
        if (periodList != null && periodList.size() > 0)
        {
            // The start comes from the first period and the end from the last, so the list is
            // taken to be in time order. For example, periods 0900–0950 and 1000–1050 give 0900 as
            // the start and 1050 as the end.
            startTime = ((PeriodList) periodList.get(0)).startTime;
            endTime = ((PeriodList) periodList.get(periodList.size() - 1)).endTime;
        }

        StringBuffer sb = new StringBuffer();

        // 요일 월,화,수,목,금,토,일
        sb.append(DateUtils.formatWeekday(startDate));

        // 공백
        sb.append(context.getString(R.string.space));

        // 강의시작 시간
        sb.append(DateUtils.formatTimeHourMinute(startTime));

        // ~
        sb.append(context.getString(R.string.wave));

        // 강의종료 시간
        sb.append(DateUtils.formatTimeHourMinute(endTime));

        return sb.toString();
    }


    /** 강의 상태코드값 : 종강, 휴강, 진행중 아무것도 아니면 0코드리턴 */
    private int getStatusCode(String lectureProcStatus)
    {
        // Matching is against localized strings, so a server status only matches when it equals
        // the app's text in the current locale. Results 1–3 select icons in getSmallIcon, and 0
        // means none matched.
        if (context == null) return 0;

        if (TextUtils.equals(context.getString(R.string.terminated_lecture), lectureProcStatus)) //종강
        {
            return 1;
        }
        else if (TextUtils.equals(context.getString(R.string.class_cancellation_fixed), lectureProcStatus)) //휴강
        {
            return 2;
        }
        else if (TextUtils.equals(context.getString(R.string.ing_lecture), lectureProcStatus)) //진행중
        {
            return 3;
        }
        else
        {
            return 0;
        }
    }


    /** 강의실 위치 "건물명 공백 강의실명" */
    private String buildLocation(String buildingName, String roomName)
    {
        // Without a context the separator resource cannot be read, so no location is built.
        if (context == null) return "";

        StringBuffer sb = new StringBuffer();

        // 건물명 + " "
        if (!TextUtils.isEmpty(buildingName)) sb.append(buildingName).append(context.getString(R.string.space));

        // 강의실명
        if (!TextUtils.isEmpty(roomName)) sb.append(roomName);

        return sb.toString();
    }


    /** 교수정보 */
    private String buildProfessorNames(ArrayList profList)
    {
        // A null list returns null, and the header's professor text is then set to null.
        if (context == null || profList == null) return null;

        StringBuffer sb = new StringBuffer();
        // 여러명의 교수가 존재하면 쉼표로 구분한다.
        if (profList != null)
        {
            for (Object o : profList)
            {
                LectureList.ProfList prof = (LectureList.ProfList) o;

                // 쉼표 + " "
                if (sb.length() > 0)
                {
                    // The separator goes only before the second and later names, so one professor
                    // gives no comma.
                    sb.append(context.getString(R.string.comma)).append(context.getString(R.string.space));
                }
                // In English only the name is shown. Other languages append a space and the
                // localized professor title, for example "name1 title, name2 title".
                if(CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
                    sb.append(prof.profNm);
                }else {
                    sb.append(prof.profNm).append(context.getString(R.string.space)).append(context.getString(R.string.professor));
                }
            }
        }
        return sb.toString();
    }


    /**
     * Maps getStatusCode results to the small row icon. Code 0, meaning no status matched, gets
     * the preparing icon.
     */
    private int getSmallIcon(int status)
    {
        switch (status)
        {
            case 1 : return R.drawable.main_icon_condition_small_02; //"종강한강의";
            case 2 : return R.drawable.main_icon_condition_small_03; //"휴강";
            case 3 : return R.drawable.main_icon_condition_small_04; //"강의진행중";
            default : return R.drawable.main_icon_condition_small_01; //"수업준비중";
        }
    }


    /** 강의상태 값과 출석상태에 따라 기본 오른쪽 아이콘의 상태코드를 결정한다. */
    public static int getConditionCode(Context context, LectureList lecture, String attendStatus)
    {
        // Cancellation is checked first and gives 120 whatever the attendance status. Otherwise N
        // gives 100. S gives 102 in progress and 104 once terminated. C gives 110 in progress or
        // terminated, and E gives 104 in either state. Every other pair, such as an unknown letter
        // or a lecture before class with S, falls through to 100.
        if (context == null) return 100;

        String lectureProcStatus = lecture.lectureProcStatus;

        if (TextUtils.equals(context.getString(R.string.class_cancellation_fixed), lectureProcStatus)) // 휴강한
        {
                return 120; //휴강
        }

        if("N".equals(attendStatus)) {
            if (TextUtils.equals(context.getString(R.string.before_lecture), lectureProcStatus)) // 강의준비중
            {
                return 100; //강의준비중
            }
            else if (TextUtils.equals(context.getString(R.string.ing_lecture), lectureProcStatus)) // 강의진행중
            {
                return 100;
            }
        }else if("S".equals(attendStatus)) {
            if (TextUtils.equals(context.getString(R.string.ing_lecture), lectureProcStatus)) // 강의진행중
            {
                return 102;
            }
            else if (TextUtils.equals(context.getString(R.string.terminated_lecture), lectureProcStatus)) // 종강한
            {
                return 104;
            }
        }else if("C".equals(attendStatus)) {
            if (TextUtils.equals(context.getString(R.string.ing_lecture), lectureProcStatus)) // 강의진행중
            {
                return 110;
            }
            else if (TextUtils.equals(context.getString(R.string.terminated_lecture), lectureProcStatus)) // 종강한
            {
                return 110;
            }
        }else if("E".equals(attendStatus)) {
            if (TextUtils.equals(context.getString(R.string.terminated_lecture), lectureProcStatus)) // 종강한
            {
                return 104;
            }
            else if (TextUtils.equals(context.getString(R.string.ing_lecture), lectureProcStatus)) // 강의진행중
            {
                return 104;
            }
        }
        return 100; // 수업준비중
    }


    /**
     * Chooses the caption above the header time from the condition code. Code 110 gets the
     * cancel-time caption and 101, 102 and 104 get the start-time caption. Codes 100 and 120 get
     * no caption, so the time shows untitled.
     */
    private String getTimeLabel(int code)
    {
        switch (code)
        {
            case 110 :
                return context.getString(R.string.main_pro_lecture_canel_time);

            case 101 :
            case 102 :
            case 104 :
                return context.getString(R.string.main_pro_lecture_start_time);

            default :
                return "";
        }
    }


    /**
     * Uses attachToRoot false so the parent supplies layout params. Only refresh adds the row, and
     * only after a lecture is bound to it.
     */
    private View inflateRow(ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        return inflater.inflate(R.layout.main_pro_row, parent, false);
    }


    /**
     * The layout must be inflated into this view before createHeader and the findViewById calls,
     * or they would find nothing.
     */
    private void init(Context context)
    {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.main_pro_lecture, this);

        this.header = createHeader();

        // click input event handling
        findViewById(R.id.LECTURE_HEADER).setOnClickListener(this);

        // Starts empty; filled only through addLectures.
        this.lectures = new ArrayList();

        this.container = findViewById(R.id.LECTURE_CONTAINER);
    }


    /**
     * Looks up the header views once. The week suffix variant for the current language is chosen
     * here, at creation time.
     */
    private HeaderHolder createHeader()
    {
        HeaderHolder holder = new HeaderHolder();
        holder.title = findViewById(R.id.MAIN_PRO_HEADER_TITLE);
        holder.lectureTime = findViewById(R.id.MAIN_PRO_HEADER_LETCURE_TIME);
        holder.time = findViewById(R.id.MAIN_PRO_HEADER_TIME);
        holder.timeTitle = findViewById(R.id.MAIN_PRO_HEADER_TIME_TITLE);
        holder.professor = findViewById(R.id.MAIN_PRO_HEADER_PROFESSOR);
        holder.lectureId = findViewById(R.id.MAIN_PRO_HEADER_LETCURE_ID);
        holder.statusIcon = findViewById(R.id.MAIN_PRO_HEADER_STATUS_ICON);
        holder.week = findViewById(R.id.MAIN_PRO_HEADER_WEEK);
        holder.weekSuffix = findViewById(R.id.MAIN_PRO_HEADER_WEEK_SUFFIX);
        holder.weekSuffixEn = findViewById(R.id.MAIN_PRO_HEADER_WEEK_SUFFIX_EN);
        holder.location = findViewById(R.id.MAIN_PRO_HEADER_LOCATION);

        if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
            holder.weekSuffix.setVisibility(View.GONE);
            holder.weekSuffixEn.setVisibility(View.VISIBLE);
        } else {
            holder.weekSuffix.setVisibility(View.VISIBLE);
            holder.weekSuffixEn.setVisibility(View.GONE);
        }

        return holder;
    }


    /**
     * The holder is stored under tag_holder by refresh so bindRow can read it back without further
     * lookups.
     */
    private RowHolder createRowHolder(View row)
    {
        RowHolder holder = new RowHolder();
        holder.title = row.findViewById(R.id.MAIN_PRO_ROW_TITLE);
        holder.subTime = row.findViewById(R.id.MAIN_PRO_ROW_SUB_TIME);
        holder.subLocation = row.findViewById(R.id.MAIN_PRO_ROW_SUB_LOCATION);
        holder.statusIcon = row.findViewById(R.id.MAIN_PRO_ROW_ICON_STATUS);

        return holder;
    }


    /**
     * Expects the row's tag_holder to be set already; refresh sets it before calling this.
     */
    private void bindRow(View row, LectureList lecture)
    {
        RowHolder holder = (RowHolder) row.getTag(R.id.tag_holder);

        // 강의명
        holder.title.setText(lecture.lectureNm);

        // 시간 정보
        holder.subTime.setText(formatPeriod(lecture.periodList, lecture.startDate));

        // 강의실정보
        holder.subLocation.setText(buildLocation(lecture.buildingNm, lecture.roomNm));
        // The status string goes through getStatusCode to pick the small icon.
        holder.statusIcon.setBackgroundResource(getSmallIcon(getStatusCode(lecture.lectureProcStatus)));
    }


    /**
     * Appends to the current list without redrawing. Call clear first to replace the list and
     * refresh afterwards to show it. A null argument makes addAll throw.
     */
    public void addLectures(ArrayList lectures)
    {
        synchronized (this)
        {
            this.lectures.addAll(lectures);
        }
    }


    /** 강좌정보 리플래쉬 */
    public void refresh()
    {
        // One header lecture plus at most two sub rows.
        int maxCount = 3;

        // When this is 0 nothing below runs, so the header and rows keep their previous content.
        int count = lectures.size();

        if (count > 0)
        {
            synchronized (this)
            {
                // 강의가 하나라도 있으면 테이블 데이터 표시함
                if (lectures.size() > 0)
                {
                    // 강의정보 얻어오기
                    LectureList lecture = (LectureList) lectures.get(0);
                    // startDate, the first period's startTime and "00" are joined into one
                    // date-time string. With no periods the time stays empty.
                    String lectureTime = "";
                    if (lecture.periodList != null && lecture.periodList.size() > 0)
                    {
                        // formatDateTimeAlt receives the date, the first period's start time and
                        // "00" as one string. The time range after it uses the first period's
                        // start and the last period's end.
                        String dateTxt = DateUtils.formatDateTimeAlt(context, lecture.startDate + lecture.periodList.get(0).startTime + "00");
                        // 날짜 + 첫 차시 시작시간 ~ 마지막 차시 종료시간
                        lectureTime = dateTxt + " " + DateUtils.formatTimeHourMinute(lecture.periodList.get(0).startTime) + " ~ " + DateUtils.formatTimeHourMinute(lecture.periodList.get(lecture.periodList.size() - 1).endTime);
                    }
                    // If this formats to empty, fillHeader falls back to the default time text.
                    String attendTime = DateUtils.formatDateTime(context, attendTimeProf);
                    // 진행된 강의 차시/총차수
                    Spanned coursePeriod = Html.fromHtml(String.format(context.getString(R.string.main_pro_week), lecture.currentPeriod, lecture.totalPeriod));
                    // 현재 교시 + 다음 차시 시작날짜 채우기
                    fillHeader(header, lecture.lectureNm, lectureTime, attendTime, buildProfessorNames(lecture.profList), lecture.subjectNum, lecture.classes, getConditionCode(context, lecture, attendStatusProf), coursePeriod, buildLocation(lecture.buildingNm, lecture.roomNm));
                }

                // 서브테이블 rows : 메인강좌를 포함해 최대 3개
                int subTable = count > maxCount ? maxCount : count;
                // Every refresh drops all rows, so the child count below is 0 and rows are rebuilt
                // from scratch.
                container.removeAllViews();

                // 새로고침시 동일 타입의 row이기 때문에 갯수만 맞춰서 재배열.
                if (subTable - 1 > container.getChildCount())
                {
                    // 다음 표시될 강좌 리스트의 인덱스
                    int nextIndex = 0;
                    // 다음 표시될 강좌를 담는다.
                    ArrayList nextLectureList = new ArrayList();
                    // A failure here, such as a non-numeric start time in getEarliestStartTime, is
                    // printed and stops building rows. The header has already been filled.
                    try
                    {
                        // 메인강좌의 가장 이른 강의시작 시간
                        int stdTime = getEarliestStartTime(((LectureList) lectures.get(0)).periodList);

                        // 메인강좌보다 늦게 시작하는 나머지 강좌를 구성한다.
                        for (int i = 1; i < lectures.size(); i++)
                        {
                            // Only lectures whose earliest start is strictly later than the main
                            // lecture's qualify. For example, with stdTime 900, lectures starting
                            // at 1030 and 900 leave only the 1030 one.
                            LectureList lecture = (LectureList) lectures.get(i);

                            if (getEarliestStartTime(lecture.periodList) > stdTime)
                            {
                                nextLectureList.add(lecture);
                            }
                        }
                        // Debug log of how many later lectures were found.
                        SLog.d("", "nextLectureList=" + nextLectureList.size());

                        // 서브테이블의 뷰를 남은 자리만큼 만들고 다음 강좌를 순서대로 넣는다.
                        for (int i = container.getChildCount(); i < subTable - 1; i++)
                        {
                            // A row is inflated for every free slot, but it is only added when a
                            // later lecture remains. With one candidate and two slots, a single
                            // row is shown.
                            View row = inflateRow(container);
                            // The holder must be tagged before bindRow reads it.
                            row.setTag(R.id.tag_holder, createRowHolder(row));
                            // Row clicks go to onClick, which reads the position tag set below.
                            row.setOnClickListener(this);

                            // 남은 강좌의 뷰를 위에서부터 넣어주기
                            if (nextIndex < nextLectureList.size())
                            {
                                LectureList lectureList = (LectureList) nextLectureList.get(nextIndex);
                                bindRow(row, lectureList);
                                // The tag holds the index in the full lectures list, not in
                                // nextLectureList, so the listener can look the lecture up
                                // directly.
                                row.setTag(R.id.tag_position, lectures.indexOf(lectureList));

                                // 서브테이블 : 서브 헤드와 데이터 붙임
                                container.addView(row);

                                // Advances to the next candidate only when a row was actually
                                // filled.
                                nextIndex++;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (subTable - 1 < container.getChildCount())
                {
                    // Removes rows from the end down to index subTable-1, leaving exactly
                    // subTable-1 rows.
                    for (int i = container.getChildCount() - 1; i >= subTable - 1; i--)
                    {
                        container.removeViewAt(i);
                    }
                }
            }
        }
    }


    /** 홈 - 교수 : 현재교시 + 다음차시의 강의정보를 설정한다. */
    private void fillHeader(HeaderHolder holder, String title, String lectureTime, String time, String professor, String subjectNum, String classes, int code, Spanned week, String location)
    {
        // 출석 시간이 없을 때 디폴트 시간
        if (TextUtils.isEmpty(time)) time = context.getString(R.string.main_stu_time_default);

        // 과목번호-분반번호
        String lectureId = (!TextUtils.isEmpty(classes)) ? subjectNum + "-" + classes : subjectNum;

        // The id is subjectNum and classes joined by "-", so "S1" and "02" give "S1-02", while
        // empty classes leave just "S1".
        holder.title.setText(title); // 강좌명
        
        holder.lectureTime.setText(lectureTime); // 강좌날짜 + 시간

        holder.time.setText(time); // 출석 시간

        // The same code drives this caption and the icon set below, so they always agree.
        holder.timeTitle.setText(getTimeLabel(code)); // 시간 타이틀

        holder.professor.setText(professor); // 담당교수

        holder.lectureId.setText(lectureId); // 강좌번호 + 분반

        holder.statusIcon.setBackgroundResource(getConditionIcon(code)); // 상태 아이콘

        holder.week.setText(week); // 0/00차시 진행중

        holder.location.setText(location); // 강의실 위치
    }


    /**
     * Only the data is cleared. The views keep their content, because refresh with an empty list
     * changes nothing.
     */
    public void clear()
    {
        synchronized (this)
        {
            lectures.clear();
        }
    }


    /** 강의시작 시간 가운데 가장 과거의 시간을 획득한다. */
    public int getEarliestStartTime(ArrayList periodList)
    {
        // 0 marks "not set yet", so a parsed start of 0 is replaced by the next period's value.
        // For example, ["1030", "0900", "1100"] gives 900. An empty list returns 0, a null list
        // throws, and a non-numeric start throws NumberFormatException.
        int minStartTime = 0;

        for (Object o : periodList)
        {
            PeriodList period = (PeriodList) o;

            if (minStartTime == 0)
            {
                minStartTime = Integer.parseInt(period.startTime);
            }
            else
            {
                int compare = Integer.parseInt(period.startTime);
                minStartTime = (minStartTime > compare) ? compare : minStartTime;
            }
        }

        return minStartTime;
    }


    /**
     * The header click reports position 0, the main lecture. Row clicks report the lecture's index
     * from tag_position, and views without an Integer tag are ignored.
     */
    @Override
    public void onClick(View v)
    {
        // 대표헤드 클릭
        if (v.getId() == R.id.LECTURE_HEADER)
        {
        	listener.onItemClick(v,0);
            return;
        }

        Object tag = v.getTag(R.id.tag_position);
        // 서브 헤드 클릭
        if (tag instanceof Integer)
        {
            if (listener != null)
                listener.onItemClick(v, (Integer) tag);
        }
    }
    /**
     * Takes effect at the next refresh.
     */
    public void setAttendStatusProf(String attendStatusProf) {
        this.attendStatusProf = attendStatusProf;
    }

    /**
     * Takes effect at the next refresh, where it is formatted for the header time.
     */
    public void setAttendTimeProf(String attendTimeProf) {
        this.attendTimeProf = attendTimeProf;
    }


    /**
     * Replaces any earlier listener; a single listener is kept.
     */
    public void setEventListener(EventListener listener)
    {
        this.listener = listener;

    }


    /** 강좌헤더 뷰홀더의 구성 */
    public class HeaderHolder
    {
        /* 진행중인 강좌명 */
        public TextView title;
        /* 강좌 날짜와 시간 */
        public TextView lectureTime;
        /* 출석 시간 */
        public TextView time;
        /* 상단 텍스트타이틀 */
        public TextView timeTitle;
        /* 담당교수명 */
        public TextView professor;
        /* 강좌번호 */
        public TextView lectureId;
        /* 강좌 출석상태아이콘 */
        public ImageView statusIcon;
        /* 현재 시작한 수업(교시) */
        public TextView week;
        /**
         * Korean suffix; createHeader shows either this or the English one, never both.
         */
        public TextView weekSuffix;
        public TextView weekSuffixEn;
        /* 강의실 위치 */
        public TextView location;
    }


    /**
     * Cached lookups for one sub row, stored on the row under tag_holder.
     */
    private class RowHolder
    {
        public TextView title;
        public TextView subTime;
        public TextView subLocation;
        public ImageView statusIcon;
    }


    /** 클릭이벤트 리스너 메인헤드라인, 서브헤드라인에 대한 입력 */
    public interface EventListener
    {
        /**
         * position is 0 for the header, otherwise the lecture's index in the list given to
         * addLectures.
         */
        public void onItemClick(View v, int position);
    }
}
