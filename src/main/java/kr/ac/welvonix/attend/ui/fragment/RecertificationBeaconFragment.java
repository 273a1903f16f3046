/*
 * Lets the user pick a time value and a processing option from two tab groups and send a beacon
 * recertification request for one lecture. newInstance packs the lecture values and an auth-number
 * list into the arguments. getView calls init to read them back, then builds the time tab labels
 * from that list. The start button turns the checked time tab into an auth number through
 * getAuthNum and the checked process tab into a code through toProcessCode, then sends both with
 * the stored lecture values. A successful reply pops the whole back stack; a failure only shows a
 * message.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.TabButtonGroup;
import app.network.NetworkManager;

public class RecertificationBeaconFragment extends
        BaseOptionsFragment implements android.view.View.OnClickListener {

    private String tag = RecertificationBeaconFragment.class.getSimpleName();
    private TabButtonGroup minuteTabs;
    private TabButtonGroup processTabs;
    private NetworkManager requester;
    private String lectureId;
    private String lectureDay;
    private String cancelSeq;
    private String makeupYn;
    private ArrayList authNumList;

    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {
        @Override
        public void onCancelled() {
            hideLoading(RecertificationBeaconFragment.this.tag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(RecertificationBeaconFragment.this.tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onReceived(ResMsgHeader rspHeader, Object resBody) {
            handleCertificate(rspHeader, (ResAttendCertificateForPro) resBody);
        }

        /**
         * 결과 처리
         */
        public void handleCertificate(ResMsgHeader rspHeader, ResAttendCertificateForPro resBody) {
            // Popping with a null name and the inclusive flag removes every back-stack entry.
            if (TextUtils.equals(rspHeader.resCd, "000000")) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                showToast(rspHeader.resMsg);
            }
            hideLoading(RecertificationBeaconFragment.this.tag);
        }

        /**
         * 세션타임아웃
         */
        @Override
        public void onSessionError(ResMsgHeader rspHeader) {
            hideLoading(RecertificationBeaconFragment.this.tag);
            // getActivity() is null after detach, so the catch keeps a late session error from
            // crashing.
            try {
                showToast(rspHeader.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 인자를 Bundle에 담아 프래그먼트를 생성
     */
    public static RecertificationBeaconFragment newInstance(Bundle bundle, String lectureId, String lectureDay,
            ArrayList authNumList, String makeupYn, String cancelSeq) {
        bundle.putString("lecture_Id", lectureId);
        bundle.putString("lecture_day", lectureDay);
        // getView and getAuthNum read the entries back as ResAttendStatusRefresh.AuthNumList, so
        // the list needs elements of that type.
        bundle.putParcelableArrayList("auth_num_list", authNumList);
        bundle.putString("lecture_makeup_yn", makeupYn);
        bundle.putString("lecture_cancel_seq", cancelSeq);
        RecertificationBeaconFragment frag = new RecertificationBeaconFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void refresh() {
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recertification_beacon, container, false);
        this.minuteTabs = view.findViewById(R.id.RECERTIFICATION_MINUTE_TABS);
        this.processTabs = view.findViewById(R.id.RECERTIFICATION_PROCESS_TABS);
        view.findViewById(R.id.RECERTIFICATION_BTN_CANCEL).setOnClickListener(this);
        view.findViewById(R.id.RECERTIFICATION_BTN_START).setOnClickListener(this);

        TextView guide1 = view.findViewById(R.id.RECERTIFICATION_GUIDE1);
        TextView guide2 = view.findViewById(R.id.RECERTIFICATION_GUIDE2);
        guide1.setText(Html.fromHtml(getString(R.string.recertification_guide1_beacon)));
        guide2.setText(Html.fromHtml(getString(R.string.recertification_guide2_beacon)));

        Context context = getActivity();
        // Without an activity the view is returned as is: the arguments are not read, the
        // requester is not set and the tabs are not configured.
        if (context == null) {
            return view;
        }

        // init
        initRequester();
        init();
        StringBuffer sb = new StringBuffer();
        if (this.authNumList != null) {

            // Builds one label per entry, which is then split on "," into tab labels; for example,
            // auth numbers "60" and "90" become one minute and one minute thirty seconds in the
            // resource words.
            for (Object obj : this.authNumList) {
                ResAttendStatusRefresh.AuthNumList bean = (ResAttendStatusRefresh.AuthNumList) obj;
                if (sb.length() > 0) {
                    sb.append(context.getString(R.string.comma));
                }
                sb.append(formatSeconds(bean.authNum));
            }
        }
        // With an empty or missing list, the minute tabs keep the labels they already had.
        if (sb.length() > 0) {
            this.minuteTabs.setLabels(context, sb.toString().split(","));
        }
        // Both groups start on their second tab, index 1.
        this.minuteTabs.setChecked(1);
        this.processTabs.setChecked(1);

        return view;
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        this.lectureId = bundle.getString("lecture_Id");
        this.lectureDay = bundle.getString("lecture_day");
        this.authNumList = bundle.getParcelableArrayList("auth_num_list");
        this.makeupYn = bundle.getString("lecture_makeup_yn");
        this.cancelSeq = bundle.getString("lecture_cancel_seq");
    }

    /**
     * 초 단위를 시간 표기(예.90-Int)
     */
    private String formatSeconds(String seconds) {
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        // A null or non-numeric value is caught and counts as 0, giving "0" plus the second word.
        int sc = 0;
        try {
            sc = Integer.valueOf(seconds);
        } catch (NullPointerException | NumberFormatException e) {
            ;
        }
        StringBuffer sb = new StringBuffer();
        // 60초보다 작을때
        if (sc < 60) {
            String word = context.getString(R.string.recertification_second);
            sb.append(String.valueOf(sc)).append(word);
        } else if (sc < 3600) { // 시간보다 작을때
            String word = context.getString(R.string.recertification_minute);
            sb.append(String.valueOf(sc / 60)).append(word);
            // For example, 150 gives 2 minutes with a 30-second remainder, while 120 leaves no
            // remainder, so only the minutes are shown.
            int remainSc = sc % 60;
            if (remainSc != 0) {
                String secondWord = context.getString(R.string.recertification_second);
                sb.append(String.valueOf(remainSc)).append(secondWord);
            }

        } else { // 시간보다 클때
            // From 3600 up the value is shown as plain seconds again, so 3600 gives "3600" plus
            // the second word.
            String word = context.getString(R.string.recertification_second);
            sb.append(String.valueOf(sc)).append(word);
        }
        return sb.toString();
    }

    private String getAuthNum(ArrayList list, int index) {
        // When the list has no entry at this index, tabs 0 to 2 fall back to comma-separated
        // defaults from a string resource and any later tab gets "0"; for example, a two-entry
        // list with tab 2 checked uses the third resource value.
        if (list == null || list.size() <= index) {
            Context context = getActivity();
            if (context == null) {
                return "0";
            }

            if (index < 3) {
                String[] vals =
                        context.getString(R.string.recertification_minute_tabs_secs).split(",");
                return vals[index];
            } else {
                return "0";
            }
        } else {
            // Otherwise the entry's raw auth number string is sent, not its formatted label.
            return ((ResAttendStatusRefresh.AuthNumList) list.get(index)).authNum;
        }
    }

    private void initRequester() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        this.requester = ((SCampusApplication) activity.getApplication()).getNetworkManager();
    }

    private String toProcessCode(int index) {
        // Tab 1 maps to "U", tab 2 to "C", and every other index, including 0, to "O".
        String processCode = "O";
        switch (index) {
            case 1:
                processCode = "U";
                break;
            case 2:
                processCode = "C";
                break;

            default:
                break;
        }
        return processCode;
    }

    @Override
    public void onClick(View v) {
        if (!canExcute()) {
            return;
        }
        int rId = v.getId();

        // 취소
        if (rId == R.id.RECERTIFICATION_BTN_CANCEL) {
            // Cancel leaves through the activity's back handling without sending anything.
            Activity activity = getActivity();
            if (activity != null)
                activity.onBackPressed();
        }

        // 재인증 시작
        else if (rId == R.id.RECERTIFICATION_BTN_START) {
            Context context = getActivity();
            if (context == null) {
                return;
            }
            int minute = this.minuteTabs.getCheckedButtonIndex();
            int process = this.processTabs.getCheckedButtonIndex();
            // The checked minute tab indexes both the labels built in getView and the auth-number
            // list, so tab n sends entry n's value.
            String authNum = getAuthNum(this.authNumList, minute);
            String processCode = toProcessCode(process);
            showLoading(context.getString(R.string.recertification_loading)
                    , this.tag);
            // Drops any request still tied to the listener before sending; the reply arrives in
            // statusListener, which pops the back stack on success.
            this.requester.cancel(this.statusListener);
            this.requester.requestAttendCertificateForPro(this.lectureId
                    , this.lectureDay, "B", authNum, "", processCode, this.makeupYn, this.cancelSeq
                    , this.statusListener);
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading(this.tag);
        this.requester.cancel(this.statusListener);
        super.onDestroyView();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

}
