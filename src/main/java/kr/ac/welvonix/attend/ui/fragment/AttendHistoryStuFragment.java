/*
 * Shows a student's attendance list for one term and week, fetched page by page from the server
 * into a pull-to-refresh list. getView builds the views, then init reads the login id and term
 * list from the arguments, fills the header and schedules the first load. The header arrows step
 * the week and wrap into the next or previous term. Each step reschedules a delayed first-page
 * load through one Handler runnable. Every response reaches the shared statusListener: page "0"
 * clears the list and later pages append, while the server's next page key decides whether the
 * loading footer stays. Reaching the last row requests that key; tapping a row opens
 * AttendHistoryFragment for that lecture.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import app.attend.adapter.BaseListAdapter;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.TermUtils;
import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.SectionHeaderForAttend;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import listener.OnLastItemListener;

/**
 * 수강과목 출석현황, 학생용
 */
public class AttendHistoryStuFragment extends BaseOptionsFragment {
    /**
     * Used as the tag for showLoading and hideLoading, so every load and every callback pairs on
     * the same key.
     */
    private String TAG = AttendHistoryStuFragment.class.getSimpleName();

    private SectionHeaderForAttend sectionHeader;  // 상단 헤더
    private CustomPullToRefreshListView listView;  // 목록
    /**
     * Raw list shared with the adapter; statusListener changes it in place and then refreshList
     * notifies the adapter.
     */
    private ArrayList attendList;  // 목록 (어댑터 용)
    private StatusAdapter adapter;  // 목록 어댑터
    private NetworkManager service;  // 서버 호출용 클래스
    private Handler handler;  // 화면 갱신용 핸들러
    private View footerView;  // 목록 하단 로딩 중
    private String loginId;  // 로그인 아이디
    private ArrayList termList;  // 학기 목록
    private ResLogin.TermList currentTerm;  // 현재 선택된 학기
    /**
     * Index into termList of currentTerm; the arrow handlers keep it within 0 to size-1 by
     * wrapping.
     */
    private int termIndex = 0;  // 현재 선택된 학기
    /**
     * Parsed from the term's text; if parsing fails the previous value is kept, which is 0 on
     * first use.
     */
    private int currentPeriod;  // 현재 주차
    private int totalPeriod;  // 총 주차
    /**
     * "0" marks a first-page request; statusListener compares against it to choose between
     * clearing and appending.
     */
    private String pageNum = "0";  // 호출 페이지 번호

    /**
     * 팩토리 메소드
     *
     * @param loginId 로그인 아이디
     * @param terms   학기 목록
     */
    public static AttendHistoryStuFragment newInstance(Bundle bundle, String loginId, ArrayList terms) {
        // The keys written into the caller's bundle are the ones init reads back, so they must
        // match there.
        bundle.putString("login_id", loginId);
        bundle.putParcelableArrayList("term", terms);
        AttendHistoryStuFragment fragment = new AttendHistoryStuFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_attend_history_stu, container, false);

        sectionHeader = currentView.findViewById(R.id.ATTEND_HISTORY_STU_HEADER);
        listView = currentView.findViewById(R.id.ATTEND_HISTORY_STU_LIST);
        // A transparent selector removes the pressed highlight from rows.
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Inflated once without a parent; updateFooter attaches and detaches this same instance.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);

        // init needs the handler, adapter and service that initViews creates, so initViews must
        // run first.
        initViews();
        init();

        return currentView;
    }

    @Override
    protected void hideLoading(String fragmentTag) {
        super.hideLoading(fragmentTag);

        // Ending the pull spinner here means every listener callback that hides loading also
        // finishes a pull-to-refresh gesture.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading(TAG);
        // A load still waiting for its delay is dropped along with the one in flight.
        handler.removeCallbacks(loadRunnable);
        // Cancels the request registered under statusListener, then stops the footer animation.
        service.cancel(statusListener);
        setFooterLoading(footerView, false);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Re-reads the arguments, so a refresh returns to the first term and its current week.
        init();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    /**
     * 로딩을 띄우고, 첫 페이지를 요청한다.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading(TAG);
            // Resetting to "0" makes the response clear the list. Cancelling first leaves only one
            // request per listener.
            pageNum = "0";
            service.cancel(statusListener);
            service.getStudentAttendHistoryForStu(pageNum, loginId, currentTerm.yearTerm, String.valueOf(currentPeriod), statusListener);
        }
    };

    /**
     * 뷰들을 초기화 한다.
     */
    private void initViews() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        attendList = new ArrayList();
        adapter = new StatusAdapter(getActivity(), attendList, searchListener);
        // The network manager comes from the application object, not from this fragment.
        service = ((SCampusApplication) activity.getApplication()).getNetworkManager();
        handler = new Handler();
    }

    /**
     * 전달받은 로그인 아이디와 학기 목록으로 화면을 초기화한다.
     */
    private void init() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            loginId = arguments.getString("login_id");
            termList = arguments.getParcelableArrayList("term");

            // With a missing or empty term list nothing is scheduled, the header gets no listener
            // and the list stays empty.
            if (termList != null && termList.size() > 0) {
                termIndex = 0;
                currentTerm = (ResLogin.TermList) termList.get(0);

                sectionHeader.setEventListener(headerListener);

                // Integer.valueOf throws NumberFormatException for null or non-numeric text, e.g.
                // "3" gives 3 but "" leaves the field unchanged.
                try {
                    currentPeriod = Integer.valueOf(currentTerm.currentPeriod);
                } catch (NumberFormatException e) {
                }
                try {
                    totalPeriod = Integer.valueOf(currentTerm.totalPeriod);
                } catch (NumberFormatException e) {
                }

                // Delay 0 still goes through the handler, so the load runs on a later pass of the
                // main message queue.
                scheduleUpdateDelayed(currentPeriod, 0);
            }
        }
    }

    /**
     * 500ms 후 화면을 갱신한다.
     */
    private void scheduleUpdate(int period) {
        // Each arrow click clears any pending load, so five fast clicks give one request, 500ms
        // after the last click.
        scheduleUpdateDelayed(period, 500);
    }

    /**
     * 화면을 갱신한다. (딜레이)
     */
    private void scheduleUpdateDelayed(int period, long delayMillis) {
        if (getActivity() == null) {
            return;
        }

        // English puts the week label before the number, other languages after it, e.g. term +
        // space + label + "3" versus term + space + "3" + label. The text uses the currentPeriod
        // field.
        if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
            sectionHeader.setTime(TermUtils.formatYearTerm(getActivity(), currentTerm.yearTerm) + getString(R.string.space) + getString(R.string.week) + String.valueOf(currentPeriod));
        } else {
            sectionHeader.setTime(TermUtils.formatYearTerm(getActivity(), currentTerm.yearTerm) + getString(R.string.space) + String.valueOf(currentPeriod) + getString(R.string.week));
        }

        // Removing before posting keeps at most one load pending at a time.
        handler.removeCallbacks(loadRunnable);
        handler.postDelayed(loadRunnable, delayMillis);
    }

    /**
     * 목록 하단에 데이터를 추가한다.
     */
    private void refreshList(String pageNum) {
        // The server's next page key controls the footer and is stored in the adapter. The adapter
        // is set on the first call, and later calls only notify it.
        updateFooter(listView.getRefreshableView(), pageNum);
        adapter.setSelectedKey(pageNum);

        if (listView.getRefreshableView().getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(adapter);
        }
    }

    /**
     * 목록 하단 로딩 중
     */
    private void setFooterLoading(View footerView, boolean isLoading) {
        View loadingView = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
        // The footer's loading view must have an AnimationDrawable background or this cast fails.
        AnimationDrawable animation = (AnimationDrawable) loadingView.getBackground();

        if (isLoading) {
            // Start is posted to the view's queue so it runs after the footer has been added to
            // the list.
            loadingView.post(new Runnable() {
                public void run() {
                    animation.start();
                }
            });
        } else {
            animation.stop();
        }
    }

    /**
     * 다음 페이지 키에 따라 푸터(로딩 중)를 붙이거나 뗀다.
     */
    private void updateFooter(ListView listView, String currentKey) {
        int footerViewCount = listView.getFooterViewsCount();

        // An empty key or "E" in any case marks the last page, so the footer is removed and its
        // animation stopped.
        if (TextUtils.isEmpty(currentKey) || currentKey.equalsIgnoreCase("E")) {  // 리스트 마지막인 경우
            if (footerViewCount >= 1) {
                listView.removeFooterView(footerView);
                setFooterLoading(footerView, false);
            }
        } else {
            // The count check stops the footer being added twice; false makes the footer row not
            // selectable.
            if (footerViewCount < 1) {
                listView.addFooterView(footerView, null, false);
                setFooterLoading(footerView, true);
            }
        }
    }

    /**
     * 학기 정보를 파싱한다.
     */
    private int parseTotalPeriod(int index, ArrayList list) {
        // Returns 0 when the term's total is null or not numeric, e.g. "15" gives 15 and "abc"
        // gives 0.
        int totalPeriod = 0;
        ResLogin.TermList term = (ResLogin.TermList) list.get(index);

        try {
            totalPeriod = Integer.valueOf(term.totalPeriod);
        } catch (NumberFormatException e) {
            totalPeriod = 0;
        }

        return totalPeriod;
    }

    /**
     * 서버 응답 리스너
     */
    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {
        public void onAttendReceived(ResMsgHeader header, ResStudentAttendHistoryForStu response) {
            // Only result code "000000" is treated as success; any other code shows the server
            // message and leaves the list unchanged.
            if (TextUtils.equals(header.resCd, "000000")) {
                // A first-page response replaces the list. The scroll to the top is posted so it
                // runs after the list has taken the new data.
                if (TextUtils.equals(pageNum, "0")) {
                    attendList.clear();

                    if (listView != null) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.getRefreshableView().setSelection(0);
                            }
                        });
                    }
                }

                // Rows are appended, then the response's next page key decides the footer and the
                // next page to fetch.
                attendList.addAll(response.attendList);
                refreshList(response.nextPageNum);
            } else {
                showToast(header.resMsg);
            }

            // Loading is hidden on success and on a server error alike.
            hideLoading(TAG);
        }

        @Override
        public void onReceived(ResMsgHeader header, Object result) {
            // The generic result is cast to the attendance response type this request returns.
            onAttendReceived(header, (ResStudentAttendHistoryForStu) result);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(TAG);
            showToast(R.string.error_network);
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            hideLoading(TAG);
            // Shows the server message, then hands session expiry to the application; an exception
            // here, such as a detached fragment with no activity, is caught and printed.
            try {
                showToast(header.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled() {
            hideLoading(TAG);
        }
    };

    /**
     * 아이템을 클릭한다.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (canExcute()) {
                if (getArguments() == null) {  // 로그인 아이디가 없으면
                    return;
                }

                // Positions count the list's header views, so they are subtracted before indexing
                // attendList.
                int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();
                ResStudentAttendHistoryForStu.AttendList item = (ResStudentAttendHistoryForStu.AttendList) (attendList.get(position - headerViewsCount));

                FragmentTransaction ft = fm.beginTransaction();
                // The term's yearTerm is passed in two argument slots, and the last three
                // arguments are empty strings.
                AttendHistoryFragment fragment = AttendHistoryFragment.newInstance(new Bundle(), loginId, currentTerm.yearTerm, item.lectureId, currentTerm.yearTerm, currentTerm.domainCd, "", "", "");
                ft.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
                // Adding to the back stack lets Back return to this list.
                ft.addToBackStack(AttendHistoryStuFragment.class.getSimpleName());
                ft.commit();
            }
        }
    };

    /**
     * 목록 상단에서 spinning wheel 을 잡아당겼을 때
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // No showLoading here because the pull gesture shows its own spinner, which the
            // hideLoading override ends.
            pageNum = "0";
            service.cancel(statusListener);
            service.getStudentAttendHistoryForStu(pageNum, loginId, currentTerm.yearTerm, String.valueOf(currentPeriod), statusListener);
        }
    };

    /**
     * 목록 끝에 도달하면 다음 페이지를 요청한다.
     */
    private OnLastItemListener searchListener = new OnLastItemListener() {
        @Override
        public void onLastItem(String nextPageNum) {
            // An empty key or "E" means there are no more pages. The isRunning check keeps a
            // second request from starting while one is still in flight, so reaching the end twice
            // does not load the same page twice.
            if (!TextUtils.isEmpty(nextPageNum) && !nextPageNum.equalsIgnoreCase("E") && !service.isRunning(statusListener)) {
                // pageNum becomes the server's key, not "0", so the response is appended.
                pageNum = nextPageNum;
                service.cancel(statusListener);
                service.getStudentAttendHistoryForStu(pageNum, loginId, currentTerm.yearTerm, String.valueOf(currentPeriod), statusListener);
            }
        }
    };

    /**
     * 실제 목록 아이템
     */
    private class StatusAdapter extends BaseListAdapter {
        private Context context;
        /**
         * Seven icons, indexed 0 to 6 by getStatusIndex.
         */
        private final int[] statusIcons = new int[]{R.drawable.icon_state_01,
                R.drawable.icon_state_02, R.drawable.icon_state_03,
                R.drawable.icon_state_04, R.drawable.icon_state_05,
                R.drawable.icon_state_06, R.drawable.icon_state_07};

        public StatusAdapter(Context context, ArrayList list, OnLastItemListener lastItemListener) {
            super(list, lastItemListener);
            this.context = context;
        }

        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.attend_history_stu_row, parent, false);

            RowHolder holder = new RowHolder();
            holder.titleView = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_TITLE);
            holder.dayView = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_DAY);
            holder.dividerView = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_DIVIDER);
            holder.timeView = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_TIME);
            holder.statusView = view.findViewById(R.id.ATTEND_HISTORY_STU_ROW_STATUS);
            view.setTag(R.id.holder, holder);

            return view;
        }

        @Override
        protected void bindView(int position, View view) {
            RowHolder holder = (RowHolder) view.getTag(R.id.holder);
            ResStudentAttendHistoryForStu.AttendList item = (ResStudentAttendHistoryForStu.AttendList) getItem(position);
            int statusIndex = getStatusIndex(item.attendStatus);

            // A cancelled lecture shows the cancel icon (index 5) whatever the attendance status
            // says.
            if (TextUtils.equals(context.getString(R.string.attend_status_cancel), item.lectureStatus)) {
                statusIndex = 5;
            }

            holder.dayView.setText(DateUtils.formatDateWithWeekday(item.lectureDate));

            // Any lecture status other than empty or normal is appended to the date in fence
            // format after a space.
            if (!TextUtils.isEmpty(item.lectureStatus) && !TextUtils.equals(context.getString(R.string.normal), item.lectureStatus)) {
                String lectureStatus = String.format(context.getString(R.string.format_fence), item.lectureStatus);
                holder.dayView.append(context.getString(R.string.space));
                holder.dayView.append(lectureStatus);
            }

            // Time is cleared and the divider hidden on every bind, since this row shows neither.
            holder.timeView.setText(null);
            holder.titleView.setText(item.lectureName);
            holder.dividerView.setVisibility(View.GONE);
            holder.statusView.setImageResource(statusIcons[statusIndex]);
        }

        private int getStatusIndex(String status) {
            if (TextUtils.equals(status, getString(R.string.attend_status_attend))) {
                return 0;
            }
            if (TextUtils.equals(status, getString(R.string.attend_status_late))) {
                return 1;
            }
            if (TextUtils.equals(status, getString(R.string.attend_status_early))) {
                return 2;
            }
            if (TextUtils.equals(status, getString(R.string.attend_status_absence))) {
                return 3;
            }
            if (TextUtils.equals(status, getString(R.string.attend_status_non_certified ))) {
                return 4;
            }
            if (TextUtils.equals(status, getString(R.string.attend_status_cancel))) {
                return 5;
            }
            if (TextUtils.equals(status, getString(R.string.before_lecture))) {
                return 6;
            }
            // A null or unknown status falls back to index 4, the same icon as non-certified.
            return 4;
        }

        private class RowHolder {
            TextView titleView;
            TextView dayView;
            View dividerView;
            TextView timeView;
            ImageView statusView;
        }
    }

    /**
     * 이벤트 리스너
     */
    private SectionHeaderForAttend.AttendEventListener headerListener = new SectionHeaderForAttend.AttendEventListener() {
        @Override
        public void onRightArrowClick() {
            // Past the last week it wraps to week 1 of the next term, e.g. week 15 of 15 in term 2
            // of 3 becomes week 1 of term 0.
            ++currentPeriod;

            if (currentPeriod > totalPeriod) {
                currentPeriod = 1;
                ++termIndex;
                termIndex = termIndex % termList.size();
                currentTerm = (ResLogin.TermList) termList.get(termIndex);
                totalPeriod = parseTotalPeriod(termIndex, termList);
            }

            scheduleUpdate(currentPeriod);
        }

        @Override
        public void onLeftArrowClick() {
            // Before week 1 it moves to the previous term's last week, e.g. from term 0 of 3 to
            // term 2 at its total; if that total parses as 0, the week becomes 0.
            --currentPeriod;

            if (currentPeriod < 1) {
                --termIndex;
                termIndex = termIndex < 0 ? termList.size() - 1 : termIndex;
                currentTerm = (ResLogin.TermList) termList.get(termIndex);
                totalPeriod = parseTotalPeriod(termIndex, termList);
                currentPeriod = totalPeriod;
            }

            scheduleUpdate(currentPeriod);
        }
    };
}
