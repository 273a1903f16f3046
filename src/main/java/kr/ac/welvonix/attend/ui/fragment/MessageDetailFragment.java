/*
 * Shows one push message: the title and date come from the fragment arguments and are shown at
 * once, while the body is fetched by message id through the application's network manager and
 * filled in when the reply succeeds. getView looks up the views and then calls init, which shows a
 * loading indicator and starts the request, and each listener callback hides that indicator again.
 * The confirm button returns to the list by popping the back-stack entry the list fragment created
 * when it opened this screen, and onDestroyView hides the indicator and cancels the request tied
 * to the listener.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushHistoryDetail;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import app.network.NetworkManager;
import app.attend.util.DateUtils;

public class MessageDetailFragment extends BaseOptionsFragment implements android.view.View.OnClickListener {

    private String tag = MessageDetailFragment.class.getSimpleName();
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private NetworkManager requester;
    /**
     * init and onDestroyView both pass this listener to cancel, so requests are cancelled by
     * listener rather than by a request handle.
     */
    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

        @Override
        public void onCancelled() {
            hideLoading(MessageDetailFragment.this.tag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(MessageDetailFragment.this.tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onReceived(ResMsgHeader rspHeader, Object resBody) {
            handleDetail(rspHeader, (ResPushHistoryDetail) resBody);
        }

        /**
         * 결과 처리
         */
        public void handleDetail(ResMsgHeader rspHeader, ResPushHistoryDetail resBody) {
            // Only the result code "000000" fills in the body; any other code shows the server's
            // message and leaves the body empty, while title and date keep the values from the
            // arguments.
            if (TextUtils.equals(rspHeader.resCd, "000000")) {
                contentView.setText(resBody.msgContent);
            } else {
                showToast(rspHeader.resMsg);
            }
            hideLoading(tag);
        }

        /**
         * 세션타임아웃
         */
        @Override
        public void onSessionError(ResMsgHeader rspHeader) {
            hideLoading(tag);
            // getActivity() returns null once the fragment is detached, so the cast chain can
            // throw; the catch keeps a late session error from crashing.
            try {
                showToast(rspHeader.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    public MessageDetailFragment() {
    }

    /**
     * Writes the three values into the caller's bundle under the keys init reads back, so the
     * passed bundle is modified and becomes the fragment's arguments.
     */
    public static MessageDetailFragment newInstance(Bundle bundle, String msgId, String title, String date) {
        bundle.putString("id", msgId);
        bundle.putString("title", title);
        bundle.putString("date", date);
        MessageDetailFragment frag = new MessageDetailFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void refresh() {
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagebox_detail, container, false);
        // The views are looked up before init runs, because init writes the title and date into
        // them.
        this.titleView = view.findViewById(R.id.MESSAGE_DETAIL_TITLE);
        this.dateView = view.findViewById(R.id.MESSAGE_DETAIL_DATE);
        this.contentView = view.findViewById(R.id.MESSAGE_DETAIL_CONTENT);
        view.findViewById(R.id.MESSAGE_DETAIL_CONFIRM).setOnClickListener(this);

        Activity activity = getActivity();
        if (activity != null) {
            this.requester = ((SCampusApplication) activity.getApplication()).getNetworkManager();
        }

        init();

        return view;
    }

    /**
     * 초기화
     */
    private void init() {

        Bundle bundle = getArguments();
        // Without arguments nothing is shown, and no loading indicator or request is started.
        if (bundle == null) {
            return;
        }
        String id = bundle.getString("id");
        String title = bundle.getString("title");
        String date = bundle.getString("date");

        this.titleView.setText(title);
        this.dateView.setText(DateUtils.formatShortDate(date));

        showLoading(this.tag);

        // Cancels anything still tied to the listener before requesting the body by id; the reply
        // arrives in statusListener.onReceived.
        this.requester.cancel(this.statusListener);
        this.requester.getPushHistoryDetail(id, this.statusListener);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.MESSAGE_DETAIL_CONFIRM) {
            // The list fragment adds this screen under a back-stack entry named after
            // MessageListFragment, so popping that name inclusively removes the detail and shows
            // the list again.
            this.fm.popBackStack(MessageListFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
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
