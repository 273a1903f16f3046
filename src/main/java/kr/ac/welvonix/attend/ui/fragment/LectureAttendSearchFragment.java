/*
 * Shows a lecture's attendance summary counts and turns taps on them into filter requests for a
 * listener. The lecture id travels in the fragment arguments; init reads it, shows loading and
 * asks the network manager for the summary, whose reply reaches statusListener. A success reply is
 * kept in the summary field and written into the five count rows. A tap on a count row or on the
 * search button is mapped to a key and, for a search, the typed text, then passed to
 * AttendFilterListener. Because the instance is retained, a stored summary is redrawn in
 * onCreateView without a new request.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendSummaryForPro;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.AttendInfoArrow;

public class LectureAttendSearchFragment extends BaseFragment implements View.OnClickListener {

    public interface AttendFilterListener {
        void onSearch(String searchKey, String searchValue);
    }

    private String tag = LectureAttendSearchFragment.class.getSimpleName();

    /**
     * Every callback path ends with hideLoading, so the loading state is cleared whether the
     * request succeeds, fails, is cancelled or hits a session error.
     */
    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onReceived(ResMsgHeader resMsgHeader, Object response) {
            handleSummary(resMsgHeader, (ResLectureAttendSummaryForPro) response);
        }

        @Override
        public void onSessionError(ResMsgHeader resMsgHeader) {
            hideLoading(tag);

            // getActivity() returns null once the fragment is detached; the catch keeps the
            // resulting exception inside the callback.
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

        public void handleSummary(ResMsgHeader resMsgHeader, ResLectureAttendSummaryForPro summary) {
            // Any result code other than "000000" only shows the server message and keeps the
            // previous summary.
            if (!TextUtils.equals(resMsgHeader.resCd, "000000")) {
                showToast(resMsgHeader.resMsg);
            } else {
                LectureAttendSearchFragment.this.summary = summary;
                showSummary(LectureAttendSearchFragment.this.summary);
            }
            hideLoading(tag);
        }
    };

    @Override
    public void refresh() {
        init();
    }

    /**
     * Uses service, which is assigned in onCreateView, so this must not run before the view has
     * been created. With no arguments nothing is requested and loading is never shown.
     */
    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        lectureId = bundle.getString("lecture_Id");

        showLoading(tag);

        service.getLectureAttendSummaryForPro(lectureId, statusListener);
    }

    private EditText searchEdit;
    private Button searchButton;
    private AttendInfoArrow totalArrow;
    private AttendInfoArrow normalArrow;
    private AttendInfoArrow counselingArrow;
    private AttendInfoArrow failArrow;
    private AttendInfoArrow breakArrow;

    private NetworkManager service;
    private ResLectureAttendSummaryForPro summary;

    private String lectureId;

    private AttendFilterListener filterListener;

    /**
     * Writes the lecture id into the caller's bundle before making it the arguments. The listener
     * is kept in a field, not in the arguments.
     */
    public static LectureAttendSearchFragment newInstance(Bundle bundle,
                                                          String lectureId,
                                                          AttendFilterListener filterListener) {

        bundle.putString("lecture_Id", lectureId);
        LectureAttendSearchFragment fragment = new LectureAttendSearchFragment();
        fragment.setFilterListener(filterListener);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void showSummary(ResLectureAttendSummaryForPro summary) {
        // Fragment.getString needs an attached fragment, so drawing stops when the reply arrives
        // after detaching.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String unit = getString(R.string.people_suffix);

        // Each count gets the people suffix appended. For example, totalAttendee 30 with a suffix
        // "x" shows "30x".
        totalArrow.setContent(summary.totalAttendee + unit);
        normalArrow.setContent(summary.cntNormal + unit);
        counselingArrow.setContent(summary.cntCounseling + unit);
        failArrow.setContent(summary.cntFail + unit);
        breakArrow.setContent(summary.cntBreak + unit);

        String fmt = getString(R.string.attend_history_below_cnt);
        // The fail row title is built from a format string filled with finishStanWord.
        failArrow.setTitle(String.format(fmt, summary.finishStanWord));
    }

    public void setFilterListener(AttendFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public void onClick(View v) {
        // Count rows leave value null, so the listener gets only the key. An id outside the switch
        // leaves key null, and nothing is sent.
        String key = null;
        String value = null;

        switch (v.getId()) {
            case R.id.ATTEND_HISTORY_SEARCH:
                // Key "4" is the free-text search. Empty text shows a guide toast and sends
                // nothing.
                key = "4";
                value = searchEdit.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    showToast(R.string.guide_studentnum_check);
                    return;
                }
                break;
            case R.id.ATTEND_HISTORY_STUDENT_TCNT:
                key = "0";
                break;
            case R.id.ATTEND_HISTORY_STUDENT_NCNT:
                key = "1";
                break;
            // The BCNT row is bound to failArrow and sends "2". The ETC row is bound to breakArrow
            // and sends "3".
            case R.id.ATTEND_HISTORY_STUDENT_BCNT:
                key = "2";
                break;
            case R.id.ATTEND_HISTORY_STUDENT_ETC:
                key = "3";
                break;
            case R.id.ATTEND_HISTORY_STUDENT_CCNT:
                key = "5";
                break;
        }

        if (filterListener != null && !TextUtils.isEmpty(key)) {
            filterListener.onSearch(key, value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A retained instance keeps fields such as summary across activity recreation, which is
        // why onCreateView checks summary first.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_smart_attend_history, container, false);

        searchEdit = view.findViewById(R.id.ATTEND_HISTORY_EDIT);
        searchButton = view.findViewById(R.id.ATTEND_HISTORY_SEARCH);

        totalArrow = view.findViewById(R.id.ATTEND_HISTORY_STUDENT_TCNT);
        normalArrow = view.findViewById(R.id.ATTEND_HISTORY_STUDENT_NCNT);
        counselingArrow = view.findViewById(R.id.ATTEND_HISTORY_STUDENT_CCNT);
        failArrow = view.findViewById(R.id.ATTEND_HISTORY_STUDENT_BCNT);
        breakArrow = view.findViewById(R.id.ATTEND_HISTORY_STUDENT_ETC);

        Activity activity = getActivity();
        if (activity != null) {
            // service stays null if no activity is attached here, and init would then fail on it.
            service = ((SCampusApplication) activity.getApplication()).getNetworkManager();
        }

        searchButton.setOnClickListener(this);
        totalArrow.setOnClickListener(this);
        normalArrow.setOnClickListener(this);
        counselingArrow.setOnClickListener(this);
        failArrow.setOnClickListener(this);
        breakArrow.setOnClickListener(this);

        if (summary != null) {
            showSummary(summary);
        } else {
            init();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchEdit != null) {
            // Clears the search text on every resume, so a returning user starts with an empty
            // box.
            searchEdit.setText("");
        }
    }

}
