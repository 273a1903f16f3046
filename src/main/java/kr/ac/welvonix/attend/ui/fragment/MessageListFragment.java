/*
 * Shows the user's push messages one page at a time under a row of tabs. Selecting a tab, pulling
 * to refresh and reaching the last row each send getPushHistoryList through one shared status
 * listener. The first two reset pageNum to "0", which makes the reply replace the item list
 * instead of appending to it. Each successful reply fills the shared items list, and updateList
 * then adjusts the loading footer and the adapter from the reply's next-page token, where an empty
 * token or "E" means no more pages. Tapping a row adds MessageDetailFragment over the list under a
 * named back-stack entry that the detail screen and tab changes pop again.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

import app.attend.adapter.BaseListAdapter;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushHistoryList;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.TabButtonGroup;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshListView;
import listener.OnLastItemListener;
import app.network.NetworkManager;
import app.attend.util.DateUtils;

public class MessageListFragment extends BaseOptionsFragment {

    private String tag = MessageListFragment.class.getSimpleName();
    private CustomPullToRefreshListView listView;
    private MessageListAdapter adapter;
    private TabButtonGroup tabs;
    private NetworkManager requester;
    private View emptyView;
    private View footerView;
    /**
     * This is the same list object the adapter is built with in getView, so changes here show
     * after notifyDataSetChanged or setAdapter.
     */
    private ArrayList items;
    /**
     * Page token of the latest request; "0" marks a first page, which tells handleList to clear
     * old rows before adding the reply's rows.
     */
    private String pageNum;
    /**
     * Tab last chosen through tabListener; pull-to-refresh reloads this tab, while paging reads
     * the checked index from the tab group directly.
     */
    private int tabIndex;

    /**
     * Tab changes, refresh and paging all use this one listener, and each cancels by it before
     * sending its own request.
     */
    private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

        @Override
        public void onCancelled() {
            hideLoading(MessageListFragment.this.tag);
        }

        @Override
        public void onFailed(Exception e) {
            hideLoading(MessageListFragment.this.tag);
            showToast(R.string.error_network);
        }

        @Override
        public void onReceived(ResMsgHeader rspHeader, Object resBody) {
            handleList(rspHeader, (ResPushHistoryList) resBody);
        }

        /**
         * 데이터 결과 처리
         */
        public void handleList(ResMsgHeader rspHeader, ResPushHistoryList resBody) {
            SLog.debug(MessageListFragment.this.tag, "body=" + resBody);
            if (TextUtils.equals(rspHeader.resCd, "000000")) {
                // A first-page reply replaces the list, for example after switching tabs; any
                // other page token appends, so page 2 adds its rows below page 1.
                if (TextUtils.equals(pageNum, "0")) {
                    items.clear();
                }
                items.addAll(resBody.msgList);
                adapter.setType(resBody.pushMsgType);

                // Runs after the rows are added, so the adapter sees the complete list when it is
                // attached or notified.
                updateList(resBody.nextPageNum);

                // The empty view shows only when no further page is announced (empty or "E", as
                // for the footer) and nothing at all has been loaded.
                if ((TextUtils.isEmpty(resBody.nextPageNum)
                        || resBody.nextPageNum.equalsIgnoreCase("E")) && items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            } else {
                showToast(rspHeader.resMsg);
            }
            hideLoading(MessageListFragment.this.tag);
        }

        /**
         * 세션타임아웃
         */
        @Override
        public void onSessionError(ResMsgHeader rspHeader) {
            hideLoading(MessageListFragment.this.tag);
            // getActivity() is null once the fragment is detached, so the catch stops a late
            // session error from crashing.
            try {
                showToast(rspHeader.resMsg);
                ((SCampusApplication) getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private TabButtonGroup.OnSelectionChangeListener tabListener = new TabButtonGroup.OnSelectionChangeListener() {

        @Override
        public void onTabSelected(TabButtonGroup group, int index) {
            // Pops a detail screen left open over the list, because detail fragments are added
            // under this back-stack name.
            fm.popBackStack(MessageListFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Clears the rows right away so the old tab's messages do not stay visible while the
            // new tab loads.
            items.clear();
            adapter.notifyDataSetChanged();

            showLoading(MessageListFragment.this.tag);
            emptyView.setVisibility(View.GONE);
            tabIndex = index;

            // A tab change always starts from the first page, which also makes handleList clear
            // the list again.
            pageNum = "0";
            requester.cancel(statusListener);
            requester.getPushHistoryList(mapTabToType(index), pageNum, statusListener);

        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (!canExcute()) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                // ListView positions count header rows, so with one header, position 1 maps to
                // items[0]; the footer is added non-selectable and never reaches this listener.
                int headerCount = listView.getRefreshableView().getHeaderViewsCount();
                ResPushHistoryList.MsgList bean = (ResPushHistoryList.MsgList) items.get(position - headerCount);
                FragmentTransaction trans = fm.beginTransaction();
                String title = bean.lectureNm;
                // The detail title is the row's lecture name, not its message title; the id and
                // date come from the same row.
                MessageDetailFragment detail = MessageDetailFragment.newInstance(new Bundle(),
                        bean.msgId,
                        title, bean.msgDate);
                // add keeps the list under the detail screen instead of replacing it, and the
                // back-stack name is the one popped inclusively to come back here.
                trans.add(R.id.MESSAGE_CONTAINER, detail,
                        detail.getClass().getSimpleName());
                trans.addToBackStack(MessageListFragment.class.getSimpleName());
                trans.commit();
            }
        }

    };

    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Reloads the first page of the tab stored in tabIndex; hideLoading closes the
            // pull-to-refresh spinner when the reply or a failure arrives.
            emptyView.setVisibility(View.GONE);
            pageNum = "0";
            requester.cancel(statusListener);
            requester.getPushHistoryList(mapTabToType(tabIndex), pageNum, statusListener);
        }
    };

    private OnLastItemListener pageListener = new OnLastItemListener() {

        @Override
        public void onLastItem(String pageNum) {
            // The argument is the next page token; empty or "E" means the last page is already
            // loaded, the same test updateFooter uses.
            if (TextUtils.isEmpty(pageNum)) {
                return;
            } else if (pageNum.equalsIgnoreCase("E")) {
                return;
            }

            // While a request on this listener is still running, reaching the end again is
            // ignored, so the same page is not asked for twice.
            if (requester.isRunning(statusListener)) {
                return;
            }

            int index = tabs.getCheckedButtonIndex();
            // Stores the token before sending, so handleList sees a page other than "0" and
            // appends.
            MessageListFragment.this.pageNum = pageNum;
            requester.cancel(statusListener);
            requester.getPushHistoryList(mapTabToType(index), MessageListFragment.this.pageNum, statusListener);

        }
    };

    /**
     * 탭 인덱스를 메시지 유형 코드로 변환
     */
    private String mapTabToType(int index) {
        BaseActivity.UserType type = getUserType();
        // For the users with the professor tab labels (see init), every tab after the first is
        // shifted up by one, so their tabs never map to type "3". For example, tab 1 gives "3"
        // for other users but "1" for PRO. Indexes outside 0..3 fall back to "0".
        if (type == BaseActivity.UserType.PRO || type == BaseActivity.UserType.MA ||
                type == BaseActivity.UserType.AS || type == BaseActivity.UserType.HPRO
                || type == BaseActivity.UserType.DEP || type == BaseActivity.UserType.DEAN
                || type == BaseActivity.UserType.COD) {
            if (index > 0) {
                index = index + 1;
            }
        }

        String pushMsgType = "0";
        switch (index) {
            case 0:
                pushMsgType = "0";
                break;
            case 1:
                pushMsgType = "3";
                break;
            case 2:
                pushMsgType = "1";
                break;
            case 3:
                pushMsgType = "2";
                break;
            default:
                break;
        }

        return pushMsgType;
    }

    private void init() {
        // This is the same set of user types that mapTabToType shifts, so the two checks have to
        // change together.
        BaseActivity.UserType type = getUserType();
        int tabRes = R.string.messagebox_tabs_stu;
        if (type == BaseActivity.UserType.PRO || type == BaseActivity.UserType.MA ||
                type == BaseActivity.UserType.AS || type == BaseActivity.UserType.HPRO
                || type == BaseActivity.UserType.DEP || type == BaseActivity.UserType.DEAN
                || type == BaseActivity.UserType.COD) {
            tabRes = R.string.messagebox_tabs_pro;
        }
        // The tab labels come from one comma-separated string resource.
        this.tabs.setLabels(getActivity(), getString(tabRes).split(","));
        this.tabs.setEventListener(this.tabListener);
        this.listView.getRefreshableView().setSelector(android.R.color.transparent);
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnRefreshListener(this.refreshListener);
        // The footer is inflated once here and reused by updateFooter, toggleLoading and
        // onDestroyView.
        this.footerView =
                LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
        // Listeners are registered before tab 0 is checked, so that selection can go through
        // tabListener, which starts the first-page load.
        this.tabs.setChecked(0);
    }

    private void updateFooter(ListView listView, String nextPage) {
        // Checking the footer count keeps the footer from being added twice or removed when
        // absent. For example, token "2" with no footer adds it and starts its animation, and a
        // later "E" removes it and stops the animation.
        int ftCount = listView.getFooterViewsCount();
        if (TextUtils.isEmpty(nextPage) ||
                nextPage.equalsIgnoreCase("E")) { // more 이상 없는 경우

            // footer 가 있는 경우만 제거
            if (ftCount >= 1) {
                listView.removeFooterView(footerView);
                toggleLoading(footerView, false);
            }

        } else { // 다음 페이지가 있는 경우

            // 아직 푸터가 없는 경우만 추가
            if (ftCount < 1) {
                listView.addFooterView(footerView, null, false);
                toggleLoading(footerView, true);
            }
        }
    }

    /**
     * 리스트 업뎃
     */
    private void updateList(String nextPage) {
        // The footer is handled before the first setAdapter call, which older ListView versions
        // require when adding footer views.
        updateFooter(listView.getRefreshableView(), nextPage);
        this.adapter.setSelectedKey(nextPage);
        // The adapter is attached on the first reply only; later replies just notify it.
        if (this.listView.getRefreshableView().getAdapter() != null) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.listView.setAdapter(this.adapter);
        }
    }

    private void toggleLoading(View ftView, boolean isLoading) {
        View loadingView =
                ftView.findViewById(R.id.LIST_FOOTER_LOADING);

        // The footer's loading view needs an AnimationDrawable background, or this cast throws.
        final AnimationDrawable loadingAnim =
                (AnimationDrawable) loadingView.getBackground();
        if (isLoading) {
            // Starting is posted to the view's queue, so the animation begins after the newly
            // added footer has been laid out.
            loadingView.post(new Runnable() {

                @Override
                public void run() {
                    loadingAnim.start();
                }
            });
        } else {
            loadingAnim.stop();
        }
    }

    /**
     * Every status callback goes through here, so it also ends a pull-to-refresh spinner that a
     * refresh gesture left running.
     */
    @Override
    protected void hideLoading(String tag) {
        super.hideLoading(tag);
        if (this.listView.isRefreshing()) {
            this.listView.onRefreshComplete();
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagebox, container, false);
        // A new list and adapter are made each time the view is created, so rows from an earlier
        // view are dropped.
        this.items = new ArrayList();
        this.adapter = new MessageListAdapter(getActivity(), this.items, this.pageListener);
        Activity activity = getActivity();
        if (activity != null) {
            this.requester = ((SCampusApplication) activity.getApplication()).getNetworkManager();
        }
        this.tabs = view.findViewById(R.id.MESSAGE_LIST_TABS);
        this.listView =
                view.findViewById(R.id.MESSAGE_LIST_LIST);
        this.emptyView =
                view.findViewById(R.id.MESSAGE_LIST_EMPTY);
        init();

        return view;
    }

    @Override
    public void onDestroyView() {
        hideLoading(this.tag);
        this.requester.cancel(this.statusListener);
        // Stops the footer animation in case the footer was still attached when the view went
        // away.
        toggleLoading(this.footerView, false);
        super.onDestroyView();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        actionBar.setBackVisible(true);
        actionBar.setMenuVisible(true);
    }

    @Override
    public void refresh() {
    }

    /**
     * 메세지 목록 아답터
     */
    private static class MessageListAdapter extends BaseListAdapter {

        private String type;
        private Context context;

        /**
         * Passes the fragment's items list and pageListener to the base adapter; updateList hands
         * it the next page token through setSelectedKey.
         */
        public MessageListAdapter(Context context, ArrayList items, OnLastItemListener lastItemListener) {
            super(items, lastItemListener);
            this.context = context;
        }

        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and stores a ViewHolder under R.id.holder, which
            // bindView reads back.
            View view = LayoutInflater.from(this.context).inflate(R.layout.messagebox_list_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.MESSAGEBOX_LIST_ROW_TITLE);
            holder.timeView = view.findViewById(R.id.MESSAGEBOX_LIST_ROW_TIME);
            holder.sectionView = view.findViewById(R.id.MESSAGEBOX_LIST_ROW_SECTION);
            view.setTag(R.id.holder, holder);
            return view;
        }

        @Override
        protected void bindView(int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.holder);
            ResPushHistoryList.MsgList bean = (ResPushHistoryList.MsgList) getItem(position);
            holder.titleView.setText(bean.msgTitle);
            holder.timeView.setText(DateUtils.formatShortDate(bean.msgDate));
            holder.sectionView.setText(bean.lectureNm);
        }

        public void setType(String type) {
            this.type = type;
        }

        private class ViewHolder {

            TextView titleView;
            TextView timeView;
            TextView sectionView;
        }

    }

}
