/*
 * Shows one student's attendance history for a lecture as a paged, pull-to-refresh list.
 * requestHistory reads the student and lecture identifiers from the arguments, fills the name and
 * id labels and asks for page "0". Each reply reaches statusListener, which clears the shared row
 * list only for page "0" and otherwise appends, then passes nextPageNum to showPage. The adapter
 * reports the last visible row through scrollListener, which fetches nextPageNum, while a pull
 * restarts from "0". pageNum is shared state: the request that is sent sets it, and the reply
 * handler reads it to decide between replacing and appending.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import app.attend.adapter.AttendHistoryAdapter;
import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import listener.OnLastItemListener;

public class StudentAttendHistoryFragment extends BaseOptionsFragment {

    private String tag = StudentAttendHistoryFragment.class.getSimpleName();

    private CustomPullToRefreshListView listView;
    private TextView stdNameView;
    private TextView stdIdView;

    private NetworkManager service;

    /**
     * Every callback path calls hideLoading, and the override below also ends a pull-to-refresh in
     * progress.
     */
    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onReceived(ResMsgHeader resMsgHeader, Object response) {
            handleHistory(resMsgHeader, (ResStudentAttendHistory) response);
        }

        @Override
        public void onSessionError(ResMsgHeader resMsgHeader) {
            hideLoading(tag);

            try {
                showToast(resMsgHeader.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onCancelled() {
            hideLoading(tag);
        }

        public void handleHistory(ResMsgHeader resMsgHeader, ResStudentAttendHistory history) {
            if (!TextUtils.equals(resMsgHeader.resCd, "000000")) {
                showToast(resMsgHeader.resMsg);
            } else {
                // A page "0" reply replaces the rows, and later pages append. For example, 20 rows
                // from page "0" and then 20 from page "1" leave 40 rows.
                if (TextUtils.equals(pageNum, "0")) {
                    list.clear();
                }

                StudentAttendHistoryFragment.this.history = history;
                list.addAll(history.studentList);
                // The newest nextPageNum decides whether the footer stays and what key the adapter
                // holds.
                showPage(history.nextPageNum);
            }

            hideLoading(tag);
        }
    };
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase pullToRefreshBase) {
            // Starting over resets pageNum before the request, so the reply clears the list. Any
            // running request on statusListener is cancelled first.
            pageNum = "0";
            service.cancel(statusListener);
            service.getStudentAttendHistory(pageNum, stdId, lectureId, yearTerm,
                    domainCd, subjectNum, classCode, pracClass, statusListener);
        }
    };
    private OnLastItemListener scrollListener = new OnLastItemListener() {
        @Override
        public void onLastItem(String nextPageNum) {
            // Skips the request when there is no next page, when the next page is "E", or when a
            // request is already running, so repeated last-row callbacks do not load the same page
            // twice.
            if (!TextUtils.isEmpty(nextPageNum) && !nextPageNum.equalsIgnoreCase("E") &&
                    !service.isRunning(statusListener)) {
                pageNum = nextPageNum;
                service.cancel(statusListener);
                service.getStudentAttendHistory(pageNum, stdId, lectureId, yearTerm, domainCd,
                        subjectNum, classCode, pracClass, statusListener);
            }
        }
    };

    private void showPage(String nextPageNum) {
        updateFooter(listView.getRefreshableView(), nextPageNum);

        adapter.setSelectedKey(nextPageNum);

        ListView list = listView.getRefreshableView();
        // The adapter is attached on the first page, and later replies only notify it of the
        // changed rows.
        if (list.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        } else {
            listView.setAdapter(adapter);
        }
    }

    private void setFooterAnimating(final View footerView, boolean animating) {
        View loadingView = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
        // Assumes the footer's loading view has an AnimationDrawable background.
        final AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        if (animating) {
            // The start is posted to the view's queue, so it runs after the footer has been added
            // to the list.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    anim.start();
                }
            });
        } else {
            anim.stop();
        }
    }

    // A next page number of "E" means there is nothing more to load
    private void updateFooter(ListView list, String nextPageNum) {
        int count = list.getFooterViewsCount();
        if (!TextUtils.isEmpty(nextPageNum) && !nextPageNum.equalsIgnoreCase("E")) {
            // The footer is added only when none is present and removed only when one exists, so
            // repeated calls never stack footers. It is added as not selectable.
            if (count < 1) {
                list.addFooterView(footerView, null, false);

                setFooterAnimating(footerView, true);
            }
        } else {
            if (count >= 1) {
                list.removeFooterView(footerView);

                setFooterAnimating(footerView, false);
            }
        }
    }

    /**
     * Each value is stored in the caller's bundle under its own key; classCode goes under
     * "classes".
     */
    public static StudentAttendHistoryFragment newInstance(Bundle bundle,
                                                           String stdName,
                                                           String stdId,
                                                           String yearTerm,
                                                           String lectureId,
                                                           String term,
                                                           String domainCd,
                                                           String subjectNum,
                                                           String classCode,
                                                           String pracClass) {
        bundle.putString("std_name", stdName);
        bundle.putString("std_id", stdId);
        bundle.putString("year_term", yearTerm);
        bundle.putString("lecture_Id", lectureId);
        bundle.putString("term", term);
        bundle.putString("domain_cd", domainCd);
        bundle.putString("subject_num", subjectNum);
        bundle.putString("classes", classCode);
        bundle.putString("prac_class", pracClass);

        StudentAttendHistoryFragment fragment = new StudentAttendHistoryFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Reads the arguments again on every call. With no arguments it returns before any label is
     * set or any request is made. show controls only the loading indicator; the request always
     * starts at page "0".
     */
    private void requestHistory(boolean show) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        stdName = bundle.getString("std_name");
        stdId = bundle.getString("std_id");
        yearTerm = bundle.getString("year_term");
        lectureId = bundle.getString("lecture_Id");
        term = bundle.getString("term");
        domainCd = bundle.getString("domain_cd");
        subjectNum = bundle.getString("subject_num");
        classCode = bundle.getString("classes");
        pracClass = bundle.getString("prac_class");

        String tempStdNm = String.format(getString(R.string.fmt_attend_history_std_nm), stdName);
        String tempStdId = String.format(getString(R.string.fmt_attend_history_std_id), stdId);

        stdNameView.setText(tempStdNm);
        stdIdView.setText(tempStdId);

        if (show) {
            showLoading(tag);
        }
        pageNum = "0";
        service.getStudentAttendHistory(pageNum, stdId, lectureId, yearTerm, domainCd,
                subjectNum, classCode, pracClass, statusListener);
    }

    private View footerView;
    private ResStudentAttendHistory history;

    private ArrayList list;
    private AttendHistoryAdapter adapter;

    private String pageNum;

    private String yearTerm;
    private String lectureId;
    private String term;
    private String domainCd;
    private String subjectNum;
    private String classCode;
    private String pracClass;
    /**
     * Starting as "" lets the labels format to an empty name or id until the arguments are read.
     */
    private String stdId = "";
    private String stdName = "";

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_attend_history_list, container,
                false);

        stdNameView = view.findViewById(R.id.ATTEND_HISTORY_STD_NM);
        stdIdView = view.findViewById(R.id.ATTEND_HISTORY_STD_ID);

        listView = view.findViewById(R.id.ATTEND_HISTORY_LIST_LIST);
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnRefreshListener(refreshListener);

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // A new footer is inflated with each view, so updateFooter and setFooterAnimating always
        // act on the current view's footer.
        footerView = layoutInflater.inflate(R.layout.list_footer, null);


        // When history survives from an earlier view, the saved labels, rows and footer state are
        // reused with no new request.
        if (history != null) {
            stdNameView.setText(String.format(getString(R.string.fmt_attend_history_std_nm), stdName));
            stdIdView.setText(String.format(getString(R.string.fmt_attend_history_std_id), stdId));
            showPage(history.nextPageNum);
        } else {
            // initAdapter must run first: it creates list and adapter and sets service, which
            // requestHistory and the reply handler use.
            initAdapter();
            requestHistory(true);
        }

        return view;
    }

    private void initAdapter() {
        Activity activity = getActivity();
        // Without an activity, list, adapter and service stay unset.
        if (activity == null) {
            return;
        }

        list = new ArrayList();
        adapter = new AttendHistoryAdapter(activity, list, scrollListener);

        service = ((SCampusApplication) activity.getApplication()).getNetworkManager();
    }

    @Override
    protected void hideLoading(String requestTag) {
        super.hideLoading(requestTag);
        // Also closes the pull-to-refresh indicator, so any reply or cancellation ends a pull
        // gesture.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading(tag);
        // Cancels the pending request and stops the footer animation before the view is torn down,
        // so no reply is applied to views that are gone.
        service.cancel(statusListener);

        setFooterAnimating(footerView, false);

        super.onDestroyView();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        // This screen shows both the back button and the menu in the action bar.
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    @Override
    public void refresh() {
        // Rereads the arguments and reloads from page "0" with the loading indicator shown.
        requestHistory(true);
    }
}
