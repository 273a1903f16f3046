/*
 * A fragment that shows today's lectures and notices and lets the user start attendance
 * certification by Bluetooth scan. Login data from the arguments is applied first as if it were a
 * refresh result. Later refreshes come back through refreshStatusListener, and each result goes
 * through applyRefreshStatus. That method sets term, lectureId, currentLecture and the bottom
 * button states, which the click handlers then read. Certification runs as a chain: a Bluetooth
 * scan goes to bleScanListener, which picks the strongest beacon and sends a certificate request.
 * certificateListener receives the answer and on success calls refresh(). The loading indicator,
 * tagged with logTag, stays up across these steps until a listener hides it.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.attend.adapter.QuickLinkAdapter;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.NetworkUtils;
import app.network.BleScanner;
import app.network.NetworkManager;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResInitStatus;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.activity.BaseSMActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.MainProLecture;
import kr.ac.welvonix.attend.ui.component.MainProNoti;
import kr.ac.welvonix.attend.ui.component.MainStuBottomItem;
import kr.ac.welvonix.attend.vo.OnStatusListener;

/**
 * 교수 홈
 */
public class ProMainFragment extends BaseOptionsFragment implements View.OnClickListener {
    /**
     * Serves both as the log tag and as the tag that pairs each showLoading call with its
     * hideLoading call.
     */
    private String logTag = ProMainFragment.class.getSimpleName();

    /**
     * Login response read from the arguments; getView also stores it in lastRefresh, so it is
     * handled like a refresh result.
     */
    private ResLogin loginData;
    private String loginId;
    /**
     * Server time string from the arguments, passed to the notice view and to applyRefreshStatus.
     */
    private String sysTime;
    /**
     * Null until applyRefreshStatus copies it from a result; every refresh, recertification and
     * certificate request sends this value.
     */
    private String term;
    /**
     * Lecture id from the latest applied result; processBleList sends it with the certificate
     * request.
     */
    private String lectureId;

    private MainProLecture lectureView;
    LectureList currentLecture = null;//현재 인증 처리할 강의

    private MainProNoti notiView;

    private BottomButtonHolder bottomButtons;

    /**
     * The lecture click and status icon handlers read this. It stays null until login data or a
     * successful refresh is applied.
     */
    ResAttendStatusRefresh lastRefresh = null; // 마지막에 새로고침된 정보

    /**
     * Both managers come from the application object in initServices and are shared with the rest
     * of the app, so each cancel call names the listener it targets.
     */
    private NetworkManager lectureTaskManager;
    private BleScanner certTaskManager;

    private ImageView refreshIcon;

    /**
     * At most one quick-link dialog is kept; a new one dismisses the previous one, and
     * onDestroyView dismisses it too.
     */
    private Dialog quickLinkDialog;

    /**
     * Read only in onResume; while it is false, each resume can trigger a refresh.
     */
    private boolean refreshDone = false;

    /**
     * Writes into the caller's bundle, so the bundle must not be null. The keys written here are
     * the ones getView reads back.
     */
    public static ProMainFragment newInstance(Bundle bundle, ResLogin loginData, String loginId, String sysTime) {
        bundle.putParcelable("login_data", loginData);
        bundle.putString("login_id", loginId);
        bundle.putString("sysTime", sysTime);

        ProMainFragment fragment = new ProMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The order matters: clear() empties the notice view before addNotices fills it, and refresh()
     * then redraws it.
     */
    private void showLoginData(String sysTime, ResLogin loginData) {
        SLog.debug(logTag, "sysTime=" + sysTime + ", lec=" + loginData.lectureId + ", tlec=" + loginData.todayLectureList.size());
        applyRefreshStatus(loginData, sysTime);

        notiView.setSysTime(sysTime);
        notiView.clear();
        notiView.addNotices(loginData.noticeList);
        notiView.refresh();
    }


    /**
     * If the fragment is detached, this returns early and both manager fields keep their previous
     * values.
     */
    private void initServices() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }

        SCampusApplication app = (SCampusApplication) activity.getApplication();
        lectureTaskManager = app.getNetworkManager();
        certTaskManager = app.getBleScanner();
    }


    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three bottom buttons start disabled; only applyRefreshStatus turns them on, once a
        // current lecture is found.
        View view = inflater.inflate(R.layout.fragment_main_pro, container, false);

        lectureView = view.findViewById(R.id.MAIN_PRO_LECTURE);
        notiView = view.findViewById(R.id.MAIN_PRO_NOTI);

        {
            View bottom = view.findViewById(R.id.MAIN_PRO_BOTTOM);
            bottomButtons = findBottomButtons(bottom);
            setButtonsEnabled(bottomButtons, false, false, false);
            bottomButtons.certButton.setOnClickListener(this);
            bottomButtons.recertButton.setOnClickListener(this);
            bottomButtons.quickLinkButton.setOnClickListener(this);
        }

        refreshIcon = view.findViewById(R.id.MAIN_PRO_REFRESH_ICON);
        refreshIcon.setOnClickListener(this);

        lectureView.setEventListener(lectureClickListener);

        {//쿼리 파라미터
            Bundle bundle = getArguments();
            if (bundle != null) {
                loginData = bundle.getParcelable("login_data");
                loginId = bundle.getString("login_id");
                sysTime = bundle.getString("sysTime");
            }
        }

        // Storing the login data as lastRefresh gives the click handlers data before the first
        // network refresh completes.
        if (loginData != null) {
            lastRefresh = loginData;
            showLoginData(sysTime, loginData);
        }

        // Runs after showLoginData, which needs only the views and not the managers.
        initServices();
        return view;
    }

    @Override
    protected void hideLoading(String tag) {
        super.hideLoading(tag);
    }


    /**
     * Cancels any pending refresh with the same listener before starting a new one. Unlike
     * refresh(), it does not show the loading indicator.
     */
    private PullToRefreshBase.OnRefreshListener pullRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {

            lectureTaskManager.cancel(refreshStatusListener);
            lectureTaskManager.getAttendStatusRefresh(loginId, term
                    , null
                    , refreshStatusListener);
        }
    };

    /**
     * Sorts period strings by length, then with the default locale's Collator, so numbers sort in
     * order. For example, "2" sorts before "10".
     */
    private final Comparator periodComparator = new Comparator() {
        // Uses the default locale as it is when the comparator is created.
        private final Collator collator = Collator.getInstance();

        // Strings of equal length, such as "12" and "11", fall through to the collator, which puts
        // "11" first.
        public int comparePeriods(PeriodList e1, PeriodList e2) {
            if (e1.period.length() != e2.period.length()) {
                return e1.period.length() - e2.period.length();
            }
            return collator.compare(e1.period, e2.period);
        }

        // Both arguments must be PeriodList instances, because the cast below is not checked.
        @Override
        public int compare(Object object1, Object object2) {
            return comparePeriods((PeriodList) object1, (PeriodList) object2);
        }
    };
    /**
     * Opens SmartAttendFragment for the clicked lecture after clearing the whole back stack.
     */
    private MainProLecture.EventListener lectureClickListener = new MainProLecture.EventListener() {

        @Override
        public void onItemClick(View view, int position) {
            if(canExcute() == false){
                return;
            }

            // position indexes the shown list, lastRefresh.todayLectureList. applyRefreshStatus
            // moves the current lecture to index 0 of that list.
            if (lastRefresh.todayLectureList == null || lastRefresh.todayLectureList.size() <= 0) {
                return;
            }

            LectureList lectureList = lastRefresh.todayLectureList.get(position);

            // POP_BACK_STACK_INCLUSIVE with a null name pops every entry. The transaction below
            // then leaves a single entry named after this class.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction ft = fm.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("type", getUserType());
            SmartAttendFragment fragment = SmartAttendFragment
                    .newInstance(bundle, lectureList);
            ft.replace(getBaseContainerId(), fragment,
                    fragment.getClass().getSimpleName());
            ft.addToBackStack(ProMainFragment.class.getSimpleName());
            ft.commit();
        }
    };

    /**
     * Every path in this listener hides the loading indicator shown by refresh() or by the refresh
     * icon.
     */
    private HttpBaseConnectionTask.OnStatusListener refreshStatusListener = new HttpBaseConnectionTask.OnStatusListener() {

        @Override
        public void onCancelled() {
            hideLoading(logTag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(logTag);

            showToast(R.string.error_network);
        }

        @Override
        public void onReceived(ResMsgHeader header, Object body) {
            // Assumes the body of this request is always a ResAttendStatusRefresh.
            ResAttendStatusRefresh refresh = (ResAttendStatusRefresh) body;
            handleRefreshResult(header, refresh);
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            hideLoading(logTag);

            // If the fragment is already detached, getActivity() returns null; the resulting
            // exception is caught and printed instead of crashing.
            try {
                showToast(header.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On success, stores the result and re-applies it. When the result has no lectureId, it
        // hands navigation to the side-menu home item of the activity.
        public void handleRefreshResult(ResMsgHeader header, ResAttendStatusRefresh refresh) {
            hideLoading(logTag);

            // Only a result code equal to "000000" takes the success branch; any other code just
            // shows the server message.
            if (TextUtils.equals(header.resCd, "000000")) {
                // This is set before applyRefreshStatus, which reorders this same list in place,
                // so the click handlers later see the reordered list.
                lastRefresh = refresh;
                notiView.setSysTime(header.sysTime);


                applyRefreshStatus(refresh, header.sysTime);

                // isEmpty covers both a null and an empty lectureId.
                if (TextUtils.isEmpty(lastRefresh.lectureId)) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }

                    if (activity instanceof BaseSMActivity) {
                        View home = activity.findViewById(R.id.SIDEMENU_ITEM_HOME);
                        ((BaseSMActivity) activity).onSideMenuClick(home);
                    }
                }
            } else {
                showToast(header.resMsg);
            }
        }
    };

    /**
     * Receives the result of the Bluetooth scan and turns it into a certificate request.
     */
    private OnStatusListener bleScanListener = new OnStatusListener() {

        @Override
        public void onCancelled() {
            hideLoading(logTag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(logTag);

            showToast(e.getMessage());
        }

        @Override
        public void onReceived(Object bleList) {
            @SuppressWarnings("unchecked")
            ArrayList<BleList> list = (ArrayList<BleList>) bleList;
            processBleList(list);
        }

        // Keeps only the single entry with the highest nonzero rssi. For example, readings -70,
        // -55 and 0 keep -55. If every reading is 0, or the list is empty, an empty list is sent.
        public void processBleList(ArrayList<BleList> list) {
            ArrayList<BleList> searchedBleList = new ArrayList<BleList>();

            BleList maxBleData = null;
            // Starting at Integer.MIN_VALUE lets the first nonzero reading always become the
            // maximum.
            Integer maxRssi = Integer.MIN_VALUE;

            for (BleList bleData : list) {
                Integer rssi = Integer.valueOf(bleData.bleRssi);
                if (rssi != null && rssi != 0) {
                    if (rssi > maxRssi) {
                        maxRssi = rssi;
                        maxBleData = bleData;
                    }
                }
            }

            if (maxBleData != null) {
                searchedBleList.add(maxBleData);
            }

            // Cancels any pending certificate request before sending the new one, so only the
            // latest answer reaches certificateListener.
            lectureTaskManager.cancel(certificateListener);
            lectureTaskManager.requestAttendCertificateForStu(loginId, term, null
                    , ""
                    , lectureId
                    , searchedBleList, certificateListener);
        }
    };

    /**
     * Receives the certificate answer. Loading stays up on success, because the refresh started
     * there shows it again and refreshStatusListener hides it.
     */
    private HttpBaseConnectionTask.OnStatusListener certificateListener = new HttpBaseConnectionTask.OnStatusListener() {

        @Override
        public void onCancelled() {
            hideLoading(logTag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(logTag);

            showToast(R.string.error_network);
        }

        @Override
        public void onReceived(ResMsgHeader header, Object body) {
            ResAttendCertificateForStu certification = (ResAttendCertificateForStu) body;
            handleCertificateResult(header, certification);
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            hideLoading(logTag);

            try {
                showToast(header.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void handleCertificateResult(ResMsgHeader header, ResAttendCertificateForStu certification) {
            if (TextUtils.equals(header.resCd, "000000")) {
                String now = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
                // Relies on currentLecture having been set by applyRefreshStatus before the scan
                // started.
                CommonUtils.clearLectureList(getActivity(), now
                        , currentLecture.startDate, currentLecture.periodList);

                refresh();
            } else {
                showToast(header.resMsg);
                hideLoading(logTag);
            }
        }
    };

    /**
     * Groups the three bottom buttons so setButtonsEnabled can set them together.
     */
    private class BottomButtonHolder {
        public MainStuBottomItem certButton;
        public MainStuBottomItem recertButton;
        public MainStuBottomItem quickLinkButton;
    }

    /**
     * One handler serves the bottom buttons and the refresh icon, dispatched by view id; canExcute
     * gates all of them.
     */
    @Override
    public void onClick(View v) {
        if(canExcute() == false){
            return;
        }
        // Only the recertification case uses this bundle.
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", getUserType());
        Activity activity = getActivity();

        switch (v.getId()) {
            // Checks network, then Bluetooth, and only then shows loading and scans.
            // bleScanListener or certificateListener hides the loading later.
            case R.id.MAIN_PRO_MY_CERTIFICATION:
                if (NetworkUtils.isNetworkAvailable(activity) == false) {
                    showToast(getString(R.string.error_network));
                    return;
                }

                if (checkBluetoothAvailable() == false) {
                    return;
                }

                showLoading(logTag);

                // Cancelling first keeps repeated taps from leaving more than one scan running on
                // the same listener.
                certTaskManager.cancel(bleScanListener);
                certTaskManager.startScan(bleScanListener);
                break;
            // Unlike a lecture click, this keeps the existing back stack and pushes the
            // recertification list on top of it.
            case R.id.MAIN_PRO_RECERTIFICATION:
                FragmentTransaction ft = fm.beginTransaction();
                RecertificationListFragment fragment = RecertificationListFragment.newInstance(bundle, loginId, term);
                ft.replace(getBaseContainerId(), fragment,
                        fragment.getClass().getSimpleName());
                ft.addToBackStack(ProMainFragment.class.getSimpleName());
                ft.commit();
                break;
            case R.id.MAIN_PRO_QUICK_LINK:
                showQuickLinkDialog();
                break;
            case R.id.MAIN_PRO_REFRESH_ICON:
                showLoading(logTag);

                lectureTaskManager.cancel(refreshStatusListener);
                lectureTaskManager.getAttendStatusRefresh(loginId, term, null, refreshStatusListener);
            break;
            default:
                break;
        }
    }

    /**
     * Dismisses the dialog and cancels all three listeners, so no callback touches views after
     * they are destroyed.
     */
    @Override
    public void onDestroyView() {
        hideLoading(logTag);
        {//퀵링크 다이얼로그 해제
            if (quickLinkDialog != null && quickLinkDialog.isShowing()) {
                quickLinkDialog.dismiss();
            }
        }
        lectureTaskManager.cancel(refreshStatusListener);
        lectureTaskManager.cancel(certificateListener);

        certTaskManager.cancel(bleScanListener);
        super.onDestroyView();
    }

    /**
     * Refreshes only when refreshDone is false, the screen is not locked and the activity's
     * current fragment is a ProMainFragment. The cast requires a BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(refreshDone == false) {
            if (BaseOptionsFragment.isLockScreen(getActivity()) == false) {
                if (((BaseActivity) getActivity()).currentFragment instanceof  ProMainFragment) {
                    refresh();
                }
            }
        }
    }

    /**
     * Shows loading, then replaces any pending refresh request with a new one.
     */
    @Override
    public void refresh() {
        showLoading(logTag);

        lectureTaskManager.cancel(refreshStatusListener);
        lectureTaskManager.getAttendStatusRefresh(loginId, term, null, refreshStatusListener);
    }

    /**
     * The arguments bundle is changed in place, so setting "refresh" back to false keeps later
     * calls from refreshing again.
     */
    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(false);
        actionBar.setMenuVisible(true);

        BaseBundle bund = getArguments();
        SLog.debug(logTag, " ARGUMENT_KEY_REFRESH = " + bund);
        if (bund != null) {
            // getBoolean returns false when the key is missing, so the default is no refresh.
            boolean refresh = bund.getBoolean("refresh");
            SLog.debug(logTag, " ARGUMENT_KEY_REFRESH refresh = " + refresh);
            if (refresh) {

                Activity activity = getActivity();
                if(activity != null) {
                    if (activity instanceof BaseSMActivity) {
                        ((BaseSMActivity) activity).homeSimpleName = ProMainFragment.class.getSimpleName();
                    }
                }

                refresh();
                bund.putBoolean("refresh", false);
            }
        }
    }
    //저장한 정보를 처리한다.
    private void applyRefreshStatus(ResAttendStatusRefresh refresh, String sysTime) {

        Activity activity = getActivity();
        // When the fragment is detached, nothing is updated, including term and lectureId.
        if (activity == null) {
            return;
        }

        {//period 정렬
            // Null lectures and lectures with no periods are skipped.
            for (LectureList lectureList : refresh.todayLectureList) {
                if (lectureList == null) {
                    continue;
                }

                if (lectureList.periodList == null) {
                    continue;
                }
                Collections.sort(lectureList.periodList, periodComparator);
            }
        }

        lectureView.clear();

        this.term = refresh.term;
        this.lectureId = refresh.lectureId;

        LectureList lectureList = null;
        // Removing during iteration is fine here only because the loop breaks right after the
        // removal.
        for (LectureList list : refresh.todayLectureList) {
            if (TextUtils.equals(list.lectureId, refresh.lectureId)) {
                lectureList = list;
                currentLecture = list;
                refresh.todayLectureList.remove(list);
                break;
            }
        }

        // If no lecture matches refresh.lectureId, the buttons keep whatever state they had
        // before.
        if (lectureList != null) {
            String lecProcStatus = lectureList.lectureProcStatus;
            String attendStatusProf = refresh.attendStatusProf;

            // The status from the server is compared with the app's own string resources, so the
            // match depends on the text being identical.
            boolean isInLecture = TextUtils.equals(getString(R.string.ing_lecture), lecProcStatus);

            // Example: an in-progress lecture with status "S" gives isEnd false, so
            // recertification is enabled.
            boolean isEnd = isInLecture == false || "C".equals(attendStatusProf);

            // Sets the defaults first; the branches below may then disable certification and
            // change its title.
            setButtonsEnabled(bottomButtons, true, isEnd == false, true);
            if (bottomButtons.certButton != null) {
                bottomButtons.certButton.setTitle(getString(R.string.pro_attend_confirm));
            }
            // A fixed cancellation disables certification. "S" with a terminated lecture disables
            // it too, while "S" with an in-progress lecture keeps it enabled and retitles it. "C"
            // or "E" disables it and retitles it.
            if (TextUtils.equals(getString(R.string.class_cancellation_fixed), currentLecture.lectureProcStatus)) {
                setButtonsEnabled(bottomButtons, false, isEnd == false, true);
            } else if ("S".equals(attendStatusProf)) {
                if (TextUtils.equals(getString(R.string.terminated_lecture), lecProcStatus)) {
                    setButtonsEnabled(bottomButtons, false, isEnd == false, true);
                } else if (TextUtils.equals(getString(R.string.ing_lecture), lecProcStatus)) {
                    if (bottomButtons.certButton != null) {
                        bottomButtons.certButton.setTitle(getString(R.string.pro_attend_end));
                    }
                }
            } else if ("C".equals(attendStatusProf) || "E".equals(attendStatusProf)) {
                setButtonsEnabled(bottomButtons, false, isEnd == false, true);
                if (bottomButtons.certButton != null) {
                    bottomButtons.certButton.setTitle(getString(R.string.pro_attend_end));
                }
            }


            // Putting the lecture back at index 0 makes the list positions in onItemClick start
            // with the current lecture.
            refresh.todayLectureList.add(0, lectureList);
        }

        // The listener is replaced on every apply. It reads lastRefresh when clicked, not the
        // refresh passed in here.
        lectureView.header.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastRefresh == null) {
                    return;
                }

                LectureList lectureList = null;

                for (LectureList list : lastRefresh.todayLectureList) {
                    if (TextUtils.equals(list.lectureId, lastRefresh.lectureId)) {
                        lectureList = list;
                        break;
                    }
                }
                if (lectureList == null) {
                    return;
                }

                String lecProcStatus = lectureList.lectureProcStatus;

                String attendStatusProf = lastRefresh.attendStatusProf;

                // 이 상태 코드들이면 새로고침만 한다.
                int code = MainProLecture.getConditionCode(getActivity(), lectureList, attendStatusProf);
                // These three condition codes only trigger a refresh and never start a scan.
                if (code == 110
                        || code == 104
                        || code == 120) {
                    refresh();
                    return;
                }

                // With "S", the icon starts a scan unless the lecture is terminated. With any
                // other status, including null, it starts one unless the status is "C" or "E".
                boolean isClick = false;

                if ("S".equals(attendStatusProf)) {
                    isClick = TextUtils.equals(getString(R.string.terminated_lecture), lecProcStatus) == false;
                } else {
                   isClick = "C".equals(attendStatusProf) == false && "E".equals(attendStatusProf) == false;
                }

                // Runs the same checks and scan as the certification button.
                if (isClick) {
                    if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                        showToast(getString(R.string.error_network));
                        return;
                    }

                    if  (checkBluetoothAvailable() == false) {
                        return;
                    }

                    showLoading(logTag);

                    certTaskManager.cancel(bleScanListener);
                    certTaskManager.startScan(bleScanListener);
                }
            }
        });

        // Only side-menu activities receive the status update.
        if(activity instanceof BaseSMActivity) {
            ((BaseSMActivity) activity).updateAttendStatus(refresh, sysTime);
        }

        // Status and time are set before the lectures are added, so refresh() draws them together.
        lectureView.setAttendStatusProf(refresh.attendStatusProf);
        lectureView.setAttendTimeProf(refresh.attendTimeProf);

        lectureView.addLectures(refresh.todayLectureList);
        lectureView.refresh();
    }

    /**
     * Any earlier dialog is dismissed first. Item clicks go to the adapter's own listener, and the
     * close button is hidden.
     */
    private void showQuickLinkDialog() {
        if (quickLinkDialog != null) {
            quickLinkDialog.dismiss();
            quickLinkDialog = null;
        }
        String title = getString(R.string.quick_link_title);
        ListDialog dialog = new ListDialog(getActivity());
        dialog.setTitle(title);
        final QuickLinkAdapter adapter = createQuickLinkAdapter(dialog);
        dialog.setAdapter(adapter);
        dialog.setOnItemClickListener(adapter.itemClickListener);
        dialog.setShowClose(false);
        quickLinkDialog = dialog;
        dialog.show();
    }

    /**
     * Every item gets the same icon. If the fragment is detached, this returns an empty list.
     */
    private List<QuickLinkAdapter.QuickLinkItem> getQuickLinkItems() {
        List<QuickLinkAdapter.QuickLinkItem> quickLinkItems = new ArrayList<QuickLinkAdapter.QuickLinkItem>();

        Activity activity = getActivity();

        if (activity != null) {
            Application application = activity.getApplication();
            List<ResInitStatus.QuickLink> appQuickLinks = ((SCampusApplication) application).getQuickLinks();

            for (ResInitStatus.QuickLink quickLink : appQuickLinks) {
                QuickLinkAdapter.QuickLinkItem item = new QuickLinkAdapter.QuickLinkItem();
                item.iconRes = R.drawable.icon_welvonix;
                item.label = quickLink.title;
                item.packageName = quickLink.packageName;
                quickLinkItems.add(item);
            }
        }

        return quickLinkItems;
    }

    private QuickLinkAdapter createQuickLinkAdapter(ListDialog dialog) {
        return new QuickLinkAdapter(getActivity(), dialog, getQuickLinkItems());
    }

    /**
     * Shows a toast for the first failing check and returns false; it returns true only if every
     * check passes. Example: on API 30 with location mode off, it shows the location_service
     * toast.
     */
    private boolean checkBluetoothAvailable() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showToast(R.string.unsupport_bluetooth_guide);
            return false;
        }

        Activity activity = getActivity();
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);

        // The adapter-enabled check runs only on API 33 and above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){

            if(manager.getAdapter().isEnabled() == false){
                showToast(R.string.bluetooth_enable);
                return false;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Both permissions must be granted; either one missing fails the check.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_bluetooth);
                return false;
            }
        } else {
            // Below API 31, scanning is gated on fine location permission and on the location mode
            // setting.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                showToast(R.string.permission_location);
                return false;
            }

            int result;
            try {
                result = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                showToast(R.string.location_service);
                return false;
            }

            // A missing setting is treated the same way as LOCATION_MODE_OFF.
            if (result == Settings.Secure.LOCATION_MODE_OFF) {
                showToast(R.string.location_service);
                return false;
            }
        }

        return true;
    }

    private BottomButtonHolder findBottomButtons(View view) {
        BottomButtonHolder holder = new BottomButtonHolder();

        holder.certButton = view.findViewById(R.id.MAIN_PRO_MY_CERTIFICATION);
        holder.recertButton = view.findViewById(R.id.MAIN_PRO_RECERTIFICATION);
        holder.quickLinkButton = view.findViewById(R.id.MAIN_PRO_QUICK_LINK);

        return holder;
    }

    /**
     * Sets all three buttons in one call, so a later call overrides earlier ones.
     */
    private void setButtonsEnabled(BottomButtonHolder holder, boolean certEnabled, boolean recertEnabled, boolean quickLinkEnabled) {
        holder.certButton.setEnabled(certEnabled);
        holder.recertButton.setEnabled(recertEnabled);
        holder.quickLinkButton.setEnabled(quickLinkEnabled);
    }
}
