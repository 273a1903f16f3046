/*
 * Certifies attendance with a four-digit code typed into four single-character boxes. A text
 * watcher moves focus forward as each digit arrives, and a key listener makes delete clear the
 * current box or step back to the previous one. The button checks that each box starts with a
 * digit, joins them and sends a request with type "N". The response handling (success code,
 * refresh flags, back-stack pop, overlay tag) matches the beacon screen.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;

public class StudentCertificationFragment extends BaseOptionsFragment implements View.OnClickListener  {

    /**
     * Loading-overlay key. It is hidden on every response path and in onDestroyView.
     */
    private String tag = StudentCertificationFragment.class.getSimpleName();
    private String loginId;
    private String yearTerm;
    private String lectureId;

    private NetworkManager attendanceService;

    private Button certificationButton;

    private Dialog certificationDialog;

    /**
     * Built in getView before init attaches the listeners. Both listeners index digits 0 to 3 and
     * assume this order.
     */
    private CertificationViews views;

    /**
     * Each response path hides the overlay under tag. Success pops to the root screen; any other
     * result code leaves the entered code in place.
     */
    private HttpBaseConnectionTask.OnStatusListener certificationListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onReceived(ResMsgHeader msgHeader, Object vo) {
            handleCertificateResult(msgHeader, (ResAttendCertificateForStu) vo);
        }

        @Override
        public void onSessionError(ResMsgHeader msgHeader) {
            hideLoading(tag);
            // Guards the getActivity() call, which returns null once the fragment is detached.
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

        // On "000000", the main student fragment's arguments get "refresh" and "refresh_skip_ble".
        // When detached, it only hides the overlay.
        public void handleCertificateResult(ResMsgHeader res, ResAttendCertificateForStu result) {
            if (TextUtils.equals(res.resCd, "000000")) {
                Fragment mainFragment = fm.findFragmentByTag(MainStudentFragment.class.getSimpleName());
                if (mainFragment != null) {
                    Bundle b = mainFragment.getArguments();
                    b.putBoolean("refresh", true);
                    b.putBoolean("refresh_skip_ble", true);
                }

                Activity activity = StudentCertificationFragment.this.getActivity();
                if (activity == null) {
                    hideLoading(tag);
                    return;
                }

                // Clears the whole activity back stack, including this screen.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                showToast(R.string.dialog_certification_title);
            } else {
                showToast(res.resMsg);
            }
            hideLoading(tag);
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the DEL key-down event. If the focused box has text, it is cleared. If
            // it is empty, focus moves to the previous box and that box is cleared. For example,
            // DEL on an empty third box clears the second and focuses it. An empty first box has
            // no previous box, so nothing changes.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_DEL) {
                    Activity activity = getActivity();
                    if(activity != null) {
                        View focusView = activity.getCurrentFocus();
                        if(focusView instanceof TextView) {
                            TextView textView = (TextView)focusView;
                            if(textView.length() > 0) {
                                textView.setText(null);

                                // Returning false lets the view's default key handling run after
                                // the clear.
                                return false;
                            }
                        }

                        if(views.digits[1].equals(focusView)) {
                            views.digits[0].requestFocus();
                            views.digits[0].setText(null);
                        }
                        else if(views.digits[2].equals(focusView)) {
                            views.digits[1].requestFocus();
                            views.digits[1].setText(null);
                        }
                        else if(views.digits[3].equals(focusView)) {
                            views.digits[2].requestFocus();
                            views.digits[2].setText(null);
                        }
                    }
                }
            }

            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of inserted characters, so deletions (count 0) never move focus.
            // The target is chosen from the focused view, not from s. Input in the fourth box
            // leaves focus there.
            if(count > 0) {
                Activity activity = getActivity();
                if(activity != null) {
                    View focusView = activity.getCurrentFocus();
                    if(views.digits[0].equals(focusView))
                        views.digits[1].requestFocus();
                    else if(views.digits[1].equals(focusView))
                        views.digits[2].requestFocus();
                    else if(views.digits[2].equals(focusView))
                        views.digits[3].requestFocus();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Stores the ids in the caller's bundle, which becomes this fragment's arguments and is read
     * back in getView.
     */
    public static StudentCertificationFragment newInstance(Bundle bundle, String loginId, String yearTerm, String lectureId) {
        bundle.putString("login_id", loginId);
        bundle.putString("year_term", yearTerm);
        bundle.putString("lecture_Id", lectureId);
        StudentCertificationFragment fragment = new StudentCertificationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {
        // Root clicks reach onClick, which acts only on the certification button id; any other
        // click just passes through the debounce.
        views.root.setOnClickListener(this);
        for (TextView digit : views.digits) {
            digit.addTextChangedListener(textWatcher);
            digit.setOnKeyListener(keyListener);
        }
    }

    private void bindServices() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            SCampusApplication app = (SCampusApplication) activity.getApplication();
            attendanceService = app.getNetworkManager();
        }
    }

    /**
     * Fills digits in NUM1 to NUM4 order. Forward and backward focus moves rely on this order.
     */
    private CertificationViews createViews(View root) {
        CertificationViews views = new CertificationViews();

        views.root = root;
        views.digits = new TextView[4];
        views.digits[0] = root.findViewById(R.id.STUDENT_CERTIFICATION_NUM1);
        views.digits[1] = root.findViewById(R.id.STUDENT_CERTIFICATION_NUM2);
        views.digits[2] = root.findViewById(R.id.STUDENT_CERTIFICATION_NUM3);
        views.digits[3] = root.findViewById(R.id.STUDENT_CERTIFICATION_NUM4);

        return views;
    }

    @Override
    protected View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_certification, container, false);

        views = createViews(view);

        certificationButton = view.findViewById(R.id.STUDENT_CERTIFICATION_BTN);
        certificationButton.setOnClickListener(this);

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
        // A rejected repeat tap within 500 ms does nothing, so neither a toast nor a second
        // request is produced.
        if (!canExcute()) {
            return;
        }

        switch (v.getId()) {
            case R.id.STUDENT_CERTIFICATION_BTN:
                StringBuffer inputStrBuffer = new StringBuffer();
                CharSequence digitStr;
                // Stops at the first box that is empty or whose first character is not a digit,
                // and shows a guide toast without sending. For example, "1", "2", "" and "4" stop
                // at the third box, while "1", "2", "3" and "4" produce "1234". Only the first
                // character is checked, but the box's whole text is appended.
                for (TextView text : views.digits) {
                    digitStr = text.getText();

                    if (TextUtils.isEmpty(digitStr) || !Character.isDigit(digitStr.charAt(0))) {
                        showToast(R.string.guide_certification_check);
                        return;
                    }
                    inputStrBuffer.append(digitStr);
                }
                // The overlay is shown only after all four boxes pass, so early returns leave
                // nothing to hide.
                showLoading(tag);

                attendanceService.cancel(certificationListener);
                // Passes the joined code with type "N" and a null beacon list.
                attendanceService.requestAttendCertificateForStu(loginId,
                        yearTerm, inputStrBuffer.toString(), "N", lectureId, null, certificationListener);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading(tag);
        // Cancels the outstanding request so its callbacks do not run against a destroyed view.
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
        actionBar.setBackVisible(false);
        actionBar.setMenuVisible(true);
    }

    /**
     * Holds the root view and the four digit boxes. It is filled by createViews and replaced each
     * time the view is created.
     */
    private class CertificationViews {
        View root;
        TextView[] digits;
    }
}
