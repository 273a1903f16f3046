/*
 * Certifies a student's attendance by beacon. A button click checks the network, shows the loading
 * overlay and starts a BLE scan. The scan result is reduced to its strongest beacon and sent as a
 * certificate request with an empty code and type "B". On success, the main student fragment is
 * flagged for refresh, the whole back stack is popped and a toast is shown. Login id, term and
 * lecture come from the arguments, and every callback path hides the overlay under the same tag.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.network.BleScanner;
import app.network.NetworkManager;
import app.attend.util.NetworkUtils;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.vo.OnStatusListener;

public class BeaconCertificationFragment extends BaseOptionsFragment implements View.OnClickListener {

    /**
     * Key for the loading overlay. Each showLoading(tag) here is matched by a hideLoading(tag) on
     * every callback path and in onDestroyView.
     */
    private String tag = BeaconCertificationFragment.class.getSimpleName();
    private String loginId;
    private String yearTerm;
    private String lectureId;

    private NetworkManager attendanceService;
    private BleScanner bleScanner;

    private Button certificationButton;

    private Dialog certificationDialog;

    /**
     * Receives the BLE scan outcome. Cancel and failure only close the overlay; a result forwards
     * the beacon list to the server request.
     */
    private OnStatusListener beaconListener = new OnStatusListener() {
        @Override
        public void onCancelled() {
            hideLoading(tag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(tag);
            showToast(e.getMessage());
        }

        @Override
        public void onReceived(Object result) {

            ArrayList<BleList> recvBleList = (ArrayList<BleList>) result;

            requestWithStrongestBeacon(recvBleList);
        }

        // 신호가 가장 강한 비콘 하나만 서버로 전송
        public void requestWithStrongestBeacon(ArrayList<BleList> recvBleList) {
            ArrayList<BleList> bleList = new ArrayList<>();
            BleList maxBleList = null;
            int maxRssi = Integer.MIN_VALUE;

            for (BleList ble : recvBleList) {
                Integer rssi = Integer.valueOf(ble.bleRssi);
                if (rssi != null && rssi != 0 && rssi > maxRssi) {
                    maxRssi = rssi;
                    maxBleList = ble;
                }
            }

            if (maxBleList != null) {
                bleList.add(maxBleList);
            }
            // Drops any earlier request bound to this listener, so only the latest response is
            // handled.
            attendanceService.cancel(certificationListener);

            // An empty code and "B" are passed where the manual-code fragment passes the typed
            // digits and "N".
            attendanceService.requestAttendCertificateForStu(loginId,
                    yearTerm, "", "B", lectureId, bleList, certificationListener);
        }
    };

    /**
     * Handles the server's certificate response. Every outcome hides the overlay; the failure
     * paths also show a toast.
     */
    private HttpBaseConnectionTask.OnStatusListener certificationListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onReceived(ResMsgHeader msgHeader, Object vo) {
            handleCertificateResult(msgHeader, (ResAttendCertificateForStu) vo);
        }

        @Override
        public void onSessionError(ResMsgHeader msgHeader) {
            hideLoading(tag);
            // getActivity() may be null once detached. The try block keeps that from crashing the
            // callback.
            try {
                showToast(msgHeader.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled() {
            hideLoading(tag);
            showToast(R.string.toast_fail);
        }

        @Override
        public void onFailed(Exception error) {
            hideLoading(tag);
            showToast(R.string.error_network);
        }

        // "000000" is treated as success. Any other code shows the server's message and leaves the
        // screen open.
        public void handleCertificateResult(ResMsgHeader res, ResAttendCertificateForStu result) {
            if (TextUtils.equals(res.resCd, "000000")) {
                Fragment mainFragment = fm.findFragmentByTag(MainStudentFragment.class.getSimpleName());
                if (mainFragment != null) {
                    Bundle b = mainFragment.getArguments();
                    // The flags go into the main fragment's existing arguments bundle, so they are
                    // read when that fragment next inspects its arguments.
                    b.putBoolean("refresh", true);
                    b.putBoolean("refresh_skip_ble", true);
                }

                Activity activity = BeaconCertificationFragment.this.getActivity();
                // A detached fragment only hides the overlay. It skips the pop and the toast,
                // which need an attached host.
                if (activity == null) {
                    hideLoading(tag);
                    return;
                }

                // A null name with INCLUSIVE pops every back-stack entry, returning to the root
                // screen.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showToast(R.string.dialog_certification_title);
            } else {
                showToast(res.resMsg);
            }
            hideLoading(tag);
        }
    };

    /**
     * Writes into the caller's bundle and then uses it as the arguments. The "lecture_Id" key
     * casing must match the read in getView.
     */
    public static BeaconCertificationFragment newInstance(Bundle bundle, String loginId, String yearTerm, String lectureId) {
        bundle.putString("login_id", loginId);
        bundle.putString("year_term", yearTerm);
        bundle.putString("lecture_Id", lectureId);
        BeaconCertificationFragment fragment = new BeaconCertificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {

    }

    /**
     * Both services come from the application object. If the fragment is not attached, the fields
     * stay unset.
     */
    private void bindServices() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            SCampusApplication app = (SCampusApplication) activity.getApplication();
            attendanceService = app.getNetworkManager();
            bleScanner = app.getBleScanner();
        }
    }

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_beacon_certification, container, false);

        certificationButton = view.findViewById(R.id.STUDENT_CERTIFICATION_BTN);
        certificationButton.setOnClickListener(this);

        // Arguments are read each time the view is created, so values set by newInstance are
        // restored after view recreation.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginId = bundle.getString("login_id");
            yearTerm = bundle.getString("year_term");
            lectureId = bundle.getString("lecture_Id");
        }

        bindServices();
        init();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps within 500 ms of an accepted one, so a double tap starts only one scan.
        if (!canExcute()) {
            return;
        }

        switch (v.getId()) {
            case R.id.STUDENT_CERTIFICATION_BTN:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast(getString(R.string.error_network));
                    return;
                }
                showLoading(tag);
                // Stops any scan still reporting to this listener before starting a fresh one.
                bleScanner.cancel(beaconListener);
                // ble_value 비교후 서버로 전송
                bleScanner.startScan(beaconListener);

                break;
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading(tag);
        // Drops a pending scan and request so their callbacks do not act on a destroyed view.
        bleScanner.cancel(beaconListener);
        attendanceService.cancel(certificationListener);

        if (certificationDialog != null && certificationDialog.isShowing()) {
            certificationDialog.dismiss();
            certificationDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // nothing
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        // Hides the back button and shows the menu while this screen is current.
        actionBar.setBackVisible(false);
        actionBar.setMenuVisible(true);
    }

}
