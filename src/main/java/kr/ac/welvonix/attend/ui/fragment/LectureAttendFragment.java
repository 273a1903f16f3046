/*
 * Shows a user's lectures for one term as an expandable pull-to-refresh list, where consecutive
 * lectures with the same lecture id form one group and each session is a child row. getView builds
 * the views, then initState creates the lists, the adapter and the network manager, and init
 * copies the term list from the arguments and requests page "0" of the first term. The header
 * arrows cycle termIndex and request again through selectTerm, while the adapter's last-item
 * callback and pull-to-refresh request further or first pages using the shared pageNum and
 * requestTerms. Every lecture response lands in lectureListListener, which clears the groups on
 * page "0", appends the new groups and calls refreshList. When the arguments carry "refresh",
 * setActionBar first requests the attendance status, and that handler either opens the home
 * side-menu item or falls back to the lecture list request.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;

import app.attend.adapter.BaseGroupAdapter;
import app.network.NetworkManager;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.TermUtils;
import animation.LoadingAnimator;
import listener.OnLastItemListener;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.request.ReqLectureList;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureList;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseSMActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.SectionHeaderForAttend;
import kr.ac.welvonix.attend.ui.component.pulltorefresh.CustomPullToRefreshExListView;

public class LectureAttendFragment extends BaseOptionsFragment {
	/**
	 * Used as the tag for showLoading and hideLoading and for log output.
	 */
	private String logTag = LectureAttendFragment.class.getSimpleName();
	
	private SectionHeaderForAttend sectionHeader;
	
	private CustomPullToRefreshExListView listView;

	private LectureAdapter adapter;
	private View footerView;
	
	private LoadingAnimator footerAnimation;

	private String loginId;
	/**
	 * Holds ReqLectureList.TermList copies of the login terms, built in init; termIndex points
	 * into it.
	 */
	private ArrayList termList;
	/**
	 * Always holds exactly one term, the selected one, and is sent with every lecture list
	 * request.
	 */
	private ArrayList requestTerms;
	/**
	 * Sent only with first-page requests from init, selectTerm and the status handler; paging and
	 * pull-to-refresh pass null instead.
	 */
	private ArrayList bleList;

	/**
	 * Page key of the latest request; "0" tells handleLectureList to replace the groups rather
	 * than append to them.
	 */
	private String pageNum;
	
	private int termIndex;
	
	/**
	 * Each element is a list of LectureList sharing one lecture id; the same list object is handed
	 * to the adapter, so changes here become the adapter's data.
	 */
	private ArrayList lectureGroups;

	private NetworkManager attendService;

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smart_attend_list, container, false);
		sectionHeader = view.findViewById(R.id.SMART_ATTEND_HEADER);
		
		listView = view.findViewById(R.id.LECTURE_LIST_LIST);
		// The transparent selector and null group indicator leave the look to the row layouts;
		// group rows draw their own arrow in bindGroupView.
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		listView.getRefreshableView().setOnChildClickListener(childClickListener);
		listView.getRefreshableView().setGroupIndicator(null);
		int color = Color.parseColor("#e5e5e5");
		ColorDrawable dr = new ColorDrawable(color);
		listView.getRefreshableView().setChildDivider(dr);
		listView.setOnRefreshListener(refreshListener);

		// Inflated without a parent because updateFooter adds it to and removes it from the list
		// as pages remain or run out.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer, null);
		View footerLoading = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
		AnimationDrawable animation = (AnimationDrawable) footerLoading.getBackground();
		footerAnimation = new LoadingAnimator(animation);
		
		sectionHeader.setEventListener(headerListener);
		
		// initState must run first: init clears termList and requestTerms and calls attendService,
		// all of which initState creates.
		initState();
		init();
		return view;
	}
	
	@Override
	protected void hideLoading(String tag) {
		// Also ends the pull-to-refresh spinner, so every response path that hides loading
		// finishes a pull gesture too.
		super.hideLoading(tag);
		if (listView.isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		hideLoading(logTag);
		// Cancels any pending lecture list request so its listener does not update views that are
		// being torn down, then stops the footer animation.
		attendService.cancel(lectureListListener);
		setLoadingAnimation(footerView, false);
		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// Re-reads the arguments, so the list returns to the first term and page "0".
		init();
	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setMenuVisible(true);
		Bundle bundle = getArguments();
		if (bundle != null) {
			boolean refresh = bundle.getBoolean("refresh");
			Activity act = this.getActivity();
			BaseSMActivity bAct = null;
			if (act != null) {
				if (act instanceof BaseSMActivity) {
					bAct = (BaseSMActivity) act; 
				}
			}
			
			// While "refresh" is set, init skips its own request, and the status refresh below
			// chooses what happens next.
			if (refresh) {
				if (bAct != null) {
					bAct.homeSimpleName = LectureAttendFragment.class.getSimpleName();
				}
				actionBar.setBackVisible(false);
				showLoading(logTag);
				// Stays null when no terms are loaded; otherwise it is the first term's yearTerm.
				String yearTerm = null;
				if (termList != null && termList.size() > 0) {
					ReqLectureList.TermList term = (ReqLectureList.TermList) termList.get(0);
					yearTerm = term.yearTerm;
				}
				attendService.cancel(statusRefreshListener);
				attendService.getAttendStatusRefresh(loginId, yearTerm, null, statusRefreshListener);
				// Clearing the flag in the arguments makes later setActionBar and init calls take
				// the normal path.
				bundle.putBoolean("refresh", false);
			} else {
				
				// The back button is hidden only when the activity records this fragment as its
				// home screen.
				if (bAct != null && TextUtils.equals(LectureAttendFragment.class.getSimpleName(), bAct.homeSimpleName)) {
					actionBar.setBackVisible(false);
				} else {
					actionBar.setBackVisible(true);
				}
			}
		}
	}

	public static LectureAttendFragment newInstance(Bundle bundle,
			String loginId, ArrayList termList, ArrayList bleList) {
		// Writes into the caller's bundle and uses it as the arguments, so any "refresh" flag the
		// caller put there is kept; term_list must hold ResLogin.TermList items, as init casts
		// them.
		bundle.putString("login_id", loginId);
		bundle.putParcelableArrayList("term_list", termList);
		bundle.putParcelableArrayList("ble_list", bleList);
		LectureAttendFragment fragment = new LectureAttendFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initState() {
		// When detached it returns early, leaving the lists, adapter and attendService unset.
		Activity act = this.getActivity();
		if (act == null) {
			return;
		}
		
		termList = new ArrayList();
		requestTerms = new ArrayList();
		
		lectureGroups = new ArrayList();
		adapter = new LectureAdapter(getActivity(), lectureGroups, listView,
				searchListener);
		
		SCampusApplication app=(SCampusApplication)act.getApplication();
		attendService = app.getNetworkManager();
	}

	private void refreshList(String pageNum) {
		// Hands the adapter the next page key, and collapses any expanded group because new or
		// cleared groups can move positions.
		adapter.setSelectedKey(pageNum);
		adapter.collapseExpandedGroup();
		updateFooter(listView.getRefreshableView(), pageNum);
		// The adapter is attached on the first call only; after that a data change notice redraws
		// the list.
		if (listView.getRefreshableView().getAdapter() != null) {
			adapter.notifyDataSetChanged();
		} else {
			listView.getRefreshableView().setAdapter(adapter);
		}
	}

	// Shows the loading footer while more pages remain ("E" marks the end).
	private void updateFooter(ListView list, String nextPageNum) {
		// Example: with next key "3" and no footer, the footer is added as a non-selectable row
		// and its animation starts; with "e" or "E" an existing footer is removed; with "3" and a
		// footer already present, nothing changes.
		int count = list.getFooterViewsCount();
		if (TextUtils.isEmpty(nextPageNum) || nextPageNum.equalsIgnoreCase("E")) {
			if (count >= 1) {
				list.removeFooterView(footerView);
				setLoadingAnimation(footerView, false);
			}
			return;
		}

		if (count < 1) {
			list.addFooterView(footerView, null, false);
			setLoadingAnimation(footerView, true);
		}
	}

	private void setLoadingAnimation(View footerView, boolean visible) {
		View loadV = footerView.findViewById(R.id.LIST_FOOTER_LOADING);
		final AnimationDrawable anim = (AnimationDrawable)loadV.getBackground();
		if (visible) {
			// Starting is posted to the view's queue, so it runs after the current pass instead of
			// at once; stopping is immediate.
			loadV.post(new Runnable() {
				@Override
				public void run() {
					anim.start();
				}
			});
		} else {
			anim.stop();
		}
	}

	private void init() {

		// Requires term_list to be present and non-empty, because its size is read and index 0 is
		// used below.
		Bundle bundle = getArguments();
		if (bundle != null) {
			loginId = bundle.getString("login_id");
			
			ArrayList tl = bundle.getParcelableArrayList("term_list");
			bleList = bundle.getParcelableArrayList("ble_list");
			
			termList.clear();
			int size = tl.size();
			for (int i = 0; i < size; i++) {
				ResLogin.TermList origin = (ResLogin.TermList) tl.get(i);
				ReqLectureList.TermList ntl = new ReqLectureList.TermList();
				ntl.yearTerm = origin.yearTerm;
				ntl.domain = origin.domain;
				ntl.domainCd = origin.domainCd;
				// The login term's currentPeriod is carried as the request week.
				ntl.week = origin.currentPeriod;
				termList.add(ntl);
			}
			
			termIndex = 0;
			requestTerms.clear();
			ReqLectureList.TermList term = new ReqLectureList.TermList();
			term.yearTerm = ((ReqLectureList.TermList) termList.get(termIndex)).yearTerm;
			term.domain = ((ReqLectureList.TermList) termList.get(termIndex)).domain;
			term.domainCd = ((ReqLectureList.TermList) termList.get(termIndex)).domainCd;
			term.week = ((ReqLectureList.TermList) termList.get(termIndex)).week;
			requestTerms.add(term); // 1st term time 
			
			// Page "0" makes the response replace whatever groups are shown.
			pageNum = "0";
			
			// With the refresh flag set, the request is left to handleStatusRefresh, which uses
			// the requestTerms and pageNum prepared here.
			boolean refresh = bundle.getBoolean("refresh");
			if (!refresh) {
				showLoading(logTag);
				attendService.cancel(lectureListListener);
				attendService.getLectureList(loginId, pageNum, requestTerms, bleList, lectureListListener);
				updateHeaderTime((ReqLectureList.TermList) termList.get(0));
			}
		}
	}
	
	private void selectTerm(int index) {
		// Works like the request part of init, but for the chosen index; the header then shows
		// that term.
		termIndex = index;
		
		requestTerms.clear();
		ReqLectureList.TermList term = new ReqLectureList.TermList();
		term.yearTerm = ((ReqLectureList.TermList) termList.get(termIndex)).yearTerm;
		term.domain = ((ReqLectureList.TermList) termList.get(termIndex)).domain;
		term.domainCd = ((ReqLectureList.TermList) termList.get(termIndex)).domainCd;
		term.week = ((ReqLectureList.TermList) termList.get(termIndex)).week;
		requestTerms.add(term); // one term time 
		
		pageNum = "0";
		
		showLoading(logTag);
		attendService.cancel(lectureListListener);
		attendService.getLectureList(loginId, pageNum, requestTerms, bleList, lectureListListener);
		updateHeaderTime((ReqLectureList.TermList) termList.get(termIndex));
	}

	private void updateHeaderTime(ReqLectureList.TermList term) {
		Activity act = this.getActivity();
		if (act == null) {
			return ;
		}
		// The header shows the yearTerm as formatted by TermUtils; nothing happens once the
		// fragment is detached.
		StringBuilder sb = new StringBuilder();
		if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
			sb.append(TermUtils.formatYearTerm(getActivity(), term.yearTerm));
		} else {
			sb.append(TermUtils.formatYearTerm(getActivity(), term.yearTerm));
		}
		sectionHeader.setTime(sb.toString());
	}

	private String formatSpaced(String str) {
		// Returns a space followed by the weekday of the date; bindGroupView appends it after ", "
		// for each later session of a group. Returns null when detached.
		if (getActivity() == null) return null;
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.space)).append(DateUtils.formatWeekday(str));
		return sb.toString();
	}

	private String formatStartDate(String term, String time) {
		// Gives the same space-plus-weekday text from time only; bindGroupView uses it for the
		// first session of a group. Returns null when detached.
		if (getActivity() == null) return null;
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.space)).append(DateUtils.formatWeekday(time));
		return sb.toString();
	}
	
	// Start time of the first period to end time of the last one.
	private String formatPeriod(String time, ArrayList list) {
		if (getActivity() == null) return null;
		
		String startTime = null;
		String endTime = null;
		// With a null or empty list both times stay null and are still passed to
		// formatTimeHourMinute. Example: periods A–B and C–D give weekday, space, A, wave, D.
		if (list != null && list.size() > 0) {
			startTime = ((PeriodList) list.get(0)).startTime;
			endTime = ((PeriodList) list.get(list.size() - 1)).endTime;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(DateUtils.formatWeekday(time))
			.append(getString(R.string.space)).append(DateUtils.formatTimeHourMinute(startTime))
			.append(getString(R.string.wave)).append(DateUtils.formatTimeHourMinute(endTime));
		return sb.toString();
	}

	private OnLastItemListener searchListener = new OnLastItemListener() {
		@Override
		public void onLastItem(String pageNum) {

			// An empty key or "E" means no page remains, so scrolling to the end does nothing.
			if (TextUtils.isEmpty(pageNum) || pageNum.equalsIgnoreCase("E")) {
				return;
			}

			// Skipping while a request runs keeps repeated end-of-list callbacks from cancelling
			// the page already being loaded.
			if (attendService.isRunning(lectureListListener)) { // Already running
				return;
			}

			// Storing the key tells handleLectureList this is not page "0", so the result is
			// appended to the current groups.
			LectureAttendFragment.this.pageNum = pageNum;
			attendService.cancel(lectureListListener);
			attendService.getLectureList(loginId, pageNum, requestTerms, null,	lectureListListener);
		}
	};

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Reloads only the current term from page "0"; the spinner ends through the
			// hideLoading override.
			pageNum = "0";
			attendService.cancel(lectureListListener);
			attendService.getLectureList(loginId, pageNum, requestTerms, null, lectureListListener);
		}
	};

	private HttpBaseConnectionTask.OnStatusListener lectureListListener = new HttpBaseConnectionTask.OnStatusListener() {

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
			ResLectureList response = (ResLectureList) body;
			handleLectureList(header, response);
		}
		
		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(logTag);
			// If the fragment is detached, getActivity returns null; the exception is caught and
			// printed, so the session expiry is then skipped.
			try {
				showToast(header.resMsg);
				
				SCampusApplication app = (SCampusApplication) getActivity().getApplication();
				app.onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void handleLectureList(ResMsgHeader header, ResLectureList response) {
			
			// "000000" is the success code; any other code only shows the server message and
			// leaves the list unchanged.
			if (TextUtils.equals(header.resCd, "000000")) {
				
				if (TextUtils.equals(pageNum, "0")) { // refresh
					lectureGroups.clear();
				}
				
				ArrayList<LectureList> lectures = null;
				if (response == null
						|| (lectures = response.lectureList) == null
						|| lectures.size() == 0) {
					hideLoading(logTag);
					// An empty page still refreshes the list, so cleared groups leave the screen and
					// "E" removes the loading row.
					refreshList(response != null ? response.nextPageNum : null);
					return;
				}

				// Consecutive lectures with the same id share one group.
				Iterator<LectureList> it = lectures.iterator();
				while (it.hasNext()) {
					final LectureList lecture = it.next();
					
					int count = lectureGroups.size();
					if (count == 0) {
						ArrayList nGroup = new ArrayList();
						nGroup.add(lecture);
						
						lectureGroups.add(nGroup);
					} else {
						ArrayList exGroup = (ArrayList) lectureGroups.get(count - 1); // get last
						if (exGroup.size() == 0) {
							exGroup.add(lecture);
						} else {
							String name = lecture.lectureId;
							LectureList el = (LectureList) exGroup.get(0);
							String exName = el.lectureId;
							if (name != null && name.equalsIgnoreCase(exName)) { // existed
								exGroup.add(lecture);
							} else { // not existed
								ArrayList nGroup = new ArrayList();
								nGroup.add(lecture);
								
								lectureGroups.add(nGroup);
							}
						}
					}
				}
				
				// The next page key from the response drives the footer and is handed to the
				// adapter for paging.
				refreshList(response.nextPageNum);
			} else {
				showToast(header.resMsg);
			}
			hideLoading(logTag);
		}
	};
	
	private HttpBaseConnectionTask.OnStatusListener statusRefreshListener = new HttpBaseConnectionTask.OnStatusListener() {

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
			ResAttendStatusRefresh response = (ResAttendStatusRefresh) body;
			handleStatusRefresh(header, response);
		}
		
		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(logTag);
			try {
				showToast(header.resMsg);
				
				SCampusApplication app = (SCampusApplication) getActivity().getApplication();
				app.onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void handleStatusRefresh(ResMsgHeader header, ResAttendStatusRefresh response) {
			// Loading is hidden first, since either a side-menu jump or a new list request
			// follows.
			hideLoading(logTag);
			
			if (TextUtils.equals(header.resCd, "000000")) {
				
				Activity a = getActivity();
				if (a != null) {
					if (a instanceof BaseSMActivity) {
						BaseSMActivity ba = ((BaseSMActivity)a);
						// The activity receives the status together with the server time from the
						// header.
						ba.updateAttendStatus(response, header.sysTime);						
					}
					
					// A non-empty lectureId sends the user to the home side-menu item and skips
					// the lecture list request; this branch returns even when the activity is not
					// a BaseSMActivity.
					if (!TextUtils.isEmpty(response.lectureId)) {
						View v = null;
						if (a instanceof BaseSMActivity) {
							v = a.findViewById(R.id.SIDEMENU_ITEM_HOME);							
							((BaseSMActivity)a).onSideMenuClick(v);
						}
						return;
					}
				}
			} else {
				showToast(header.resMsg);
			}
			
			// In every other case, including an error code, the list of the selected term is
			// requested, as init and the paging do.
			showLoading(logTag);
			attendService.cancel(lectureListListener);
			attendService.getLectureList(loginId, pageNum, requestTerms, bleList, lectureListListener);
			updateHeaderTime((ReqLectureList.TermList) termList.get(termIndex));
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (canExcute()) {
				// Group positions include header views, so the header count is subtracted to get
				// the index into lectureGroups.
				int count = listView.getRefreshableView().getHeaderViewsCount();
				final LectureList lecture = (LectureList) ((ArrayList) lectureGroups
						.get(groupPosition - count)).get(childPosition);
				
				// fm, getUserType, getBaseContainerId and canExcute come from the parent class.
				FragmentTransaction ft = fm.beginTransaction();
						
				Bundle bundle = new Bundle();
				bundle.putSerializable("type", getUserType());
				
				SmartAttendFragment f = SmartAttendFragment.newInstance(bundle, lecture);
				// The detail fragment is added on top of this one, and the back stack entry is
				// tagged with this class name, so going back returns to this list.
				ft.add(getBaseContainerId(), f, f.getClass().getSimpleName());
				String tag = LectureAttendFragment.class.getSimpleName();
				SLog.d(logTag, "onItemClick tag : " + tag);
				ft.addToBackStack(tag);
				ft.commit();
			}
			// Returning true marks the click as handled, whether or not a fragment was opened.
			return true;
		}
	};
	
	private SectionHeaderForAttend.AttendEventListener headerListener = new SectionHeaderForAttend.AttendEventListener() {
		@Override
		public void onRightArrowClick() {
			// The index wraps around: with three terms, right from index 2 goes to 0, and left
			// from 0 goes to 2.
			++termIndex;
			if (termIndex >= termList.size()) {
				termIndex = 0;
			}
			hideSoftInput();
			selectTerm(termIndex);
		}

		@Override
		public void onLeftArrowClick() {
			--termIndex;
			if (termIndex < 0) {
				termIndex = termList.size() - 1;
			}
			hideSoftInput();
			selectTerm(termIndex);
		}
	};

	/**
	 * The groups are the lists in lectureGroups and the children are single LectureList sessions;
	 * expandedGroup records the group that is open, or -1 when none is.
	 */
	private class LectureAdapter extends BaseGroupAdapter {

		private Context context;
		private CustomPullToRefreshExListView listView;
		private int expandedGroup; 

		public LectureAdapter(Context c, ArrayList gArray, CustomPullToRefreshExListView lv,
				OnLastItemListener listener) {
			super(gArray, listener);
			context = c;
			listView = lv;
			expandedGroup = -1;
		}

		@Override
		protected View createChildView(int position, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on each call, and its holder is stored under the R.id.holder
			// tag, which the bind methods read back.
			View v = LayoutInflater.from(context).inflate(R.layout.smart_attend_list_ex_row, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.time = v.findViewById(R.id.LECTURE_LIST_EX_ROW_TIME);
			v.setTag(R.id.holder, holder);
			return v;
		}

		@Override
		protected View createGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.smart_attend_list_row, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.title = v.findViewById(R.id.LECTURE_LIST_ROW_TITLE);
			holder.time = v.findViewById(R.id.LECTURE_LIST_ROW_TIME);
			holder.indicator = v.findViewById(R.id.LECTURE_LIST_ROW_INDICATOR);
			v.setTag(R.id.holder, holder);
			return v;
		}

		@Override
		protected void bindChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView) {
			LectureList data = (LectureList) getChild(groupPosition, childPosition);
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.holder);
			// A child row shows its session's weekday and the span of its periods.
			holder.time.setText(formatPeriod(data.startDate, data.periodList));
		}

		@Override
		protected void bindGroupView(int groupPosition, boolean isExpanded, View convertView) {
			// Empty or missing groups are left unbound.
			ArrayList gArray = getGroup(groupPosition);
			if (gArray == null || gArray.size() == 0) {
				return;
			}

			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.holder);
			
			// The title comes from the first lecture. The time line starts with that lecture's
			// weekday, and each later session adds ", " plus a space and its weekday; a group of
			// three gives three weekday parts.
			Iterator it = gArray.iterator();
			int c = 0;
			while (it.hasNext()) {
				LectureList data = (LectureList) it.next();
				if (c == 0) {
					holder.title.setText(data.lectureNm);
					holder.time.setText(formatStartDate(data.term, data.startDate));
				} else {
					holder.time.append(", ");
					holder.time.append(formatSpaced(data.startDate));
				}
				++c;
			}
			// The arrow drawable follows the expanded state.
			holder.indicator.setBackgroundResource(isExpanded ? R.drawable.setting_arrow_pre : R.drawable.setting_arrow_nor);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child clicks reach childClickListener.
			return true;
		}

		public void collapseExpandedGroup() {
			try{
				if (expandedGroup != -1 && listView.getRefreshableView().isGroupExpanded(expandedGroup)) {
					listView.getRefreshableView().collapseGroup(expandedGroup);
				}
			}catch(Exception e){
				// the expanded position may no longer exist
			}finally{
				// The finally block resets the record even when collapsing throws.
				expandedGroup = -1;
			}
		}

		// Only one group stays expanded at a time.
		@Override
		public void onGroupExpanded(int groupPosition) {
			// The previously open group is collapsed before the base class handles the new one,
			// and then the new position is recorded.
			if (expandedGroup != -1 && groupPosition != expandedGroup) {
				listView.getRefreshableView().collapseGroup(expandedGroup);
			}
			super.onGroupExpanded(groupPosition);
			expandedGroup = groupPosition; 
		}

		private class ViewHolder {
			/**
			 * Child rows use only time; group rows use all three views.
			 */
			TextView title;
			TextView time;
			ImageView indicator;
		}
	}
}
