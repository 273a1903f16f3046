/*
 * Shows one student's attendance details for a lecture session. getView inflates the layout, takes
 * the image loader and network manager from the application, and wires the views, then init reads
 * the arguments that newInstance stored and requests that student's attendance list. The
 * listener's handleResponse fills the profile header, the reason row and the history row from the
 * first returned entry. Clicking the history row stacks a StudentAttendHistoryFragment above this
 * one. The request is cancelled again in onDestroyView so no callback arrives after the views are
 * gone.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import app.network.NetworkManager;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.AttendInfoArrow;
import kr.ac.welvonix.attend.ui.component.AttendInfoButton;

public class AttendDetailFragment extends BaseOptionsFragment implements View.OnClickListener {
	private String tag = "AttendDetailFragment";
	private NetworkManager service;
	private AttendDetailViews views;
	private AttendInfoButton reasonButton;
	private AttendInfoArrow historyArrow;
	private String studentName = "";
	private String lectureId;
	private String weekNo;
	private String day;
	private String term;
	private String cancelSeq;
	private String domainCd;
	private String subjectNum;
	private String classes;
	private String pracClass;
	private String stdInfo;
	private ImageLoader imageLoader;
	/**
	 * Receives the result of the request made in init; every path except a successful, non-empty
	 * response with an early exception ends in hideLoading, clearing the spinner that init showed.
	 */
	private HttpBaseConnectionTask.OnStatusListener statusListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onSessionError(ResMsgHeader header) {
			hideLoading(tag);
			try {
				// If the fragment is detached, getActivity() returns null and the cast call
				// throws; the catch keeps that from crashing while the toast is still attempted
				// first.
				showToast(header.resMsg);
				((SCampusApplication) getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onReceived(ResMsgHeader header, Object resPacket) {
			// The cast relies on the packet matching the request made in init,
			// getLectureAttendStudentListForPro.
			handleResponse(header, (ResLectureAttendStudentListForPro) resPacket);
		}

		@Override
		public void onFailed(Exception err) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}

		public void handleResponse(ResMsgHeader header, ResLectureAttendStudentListForPro response) {
			// The body is read only when resCd equals "000000"; any other code just shows the
			// server message. An empty or null list binds nothing but still hides the loading
			// view.
			if (TextUtils.equals(header.resCd, "000000")) {
				ArrayList<ResLectureAttendStudentListForPro.StudentAttendList> list = response.studentAttendList;
				if (list != null && list.size() > 0) {
					// Only the first entry is shown, even if the list holds more.
					ResLectureAttendStudentListForPro.StudentAttendList item = response.studentAttendList.get(0);

					String noti = "";
					String notiYellow = "";
					// Failed-attendance warning takes precedence over the counseling notice
					if (TextUtils.equals(item.signFailAttend, "Y")) {
						// If both flags are "Y", only noti is filled and notiYellow stays empty,
						// so bindDetail shows just the first notice.
						noti = String.format(getString(R.string.smart_attend_detail_below), response.finishStanWord);

					} else if (TextUtils.equals(item.signCounseling, "Y")) {
						notiYellow = getString(R.string.smart_attend_detail_counseling);
					}
					// Kept so onClick can pass the name to the history screen.
					studentName = item.stdNm;
					// hbChk is passed as majorSub, so it is appended in parentheses after the
					// class name.
					bindDetail(views, imageLoader, item.stdImgUrl, item.stdNm, item.classNm, item.hbChk, item.stdId, item.signAlertBleLoc, noti, notiYellow);
					// A null or empty reason is shown as the localized "none" string.
					reasonButton.setContent(TextUtils.isEmpty(item.reason) ? getString(R.string.none) : item.reason);

					// The four counts fill the format in the order attend, late, early, absence,
					// and the result is parsed as HTML before display.
					String historyContent = String.format(getString(R.string.attend_detail_history_content), item.attendCnt, item.lateCnt, item.earlyCnt, item.absenceCnt);
					historyArrow.setContent(Html.fromHtml(historyContent));

				}
			} else {
				showToast(header.resMsg);
			}

			hideLoading(tag);
		}
	};

	/**
	 * Without arguments, no loading view is shown and no request is made. Otherwise any pending
	 * work for statusListener is cancelled before the new request uses the same listener.
	 */
	private void init() {
		Bundle bundle = getArguments();
		if (bundle == null)
			return;

		lectureId = bundle.getString("lecture_Id");
		weekNo = bundle.getString("week");
		day = bundle.getString("day");
		term = bundle.getString("term");
		cancelSeq = bundle.getString("cancel_seq");
		domainCd = bundle.getString("domain_cd");
		subjectNum = bundle.getString("subject_num");
		classes = bundle.getString("classes");
		pracClass = bundle.getString("prac_class");
		stdInfo = bundle.getString("stdInfo");
		showLoading(tag);
		service.cancel(statusListener);
		// The values follow the bundle keys written by newInstance, so a key renamed on one side
		// only arrives here as null.
		service.getLectureAttendStudentListForPro(lectureId, "0", weekNo, day, term, cancelSeq, domainCd, subjectNum, classes, pracClass, "4", stdInfo, statusListener);
	}

	public static AttendDetailFragment newInstance(Bundle bundle, String lectureId, String week, String day, String term, String cancelSeq, String domain, String subjectNum, String classes, String pracClass, String searchInfo) {
		bundle.putString("lecture_Id", lectureId);
		bundle.putString("week", week);
		bundle.putString("day", day);
		bundle.putString("term", term);
		bundle.putString("cancel_seq", cancelSeq);
		bundle.putString("domain_cd", domain);
		bundle.putString("subject_num", subjectNum);
		bundle.putString("classes", classes);
		bundle.putString("prac_class", pracClass);
		bundle.putString("stdInfo", searchInfo);

		AttendDetailFragment fragment = new AttendDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The default and error images make the profile placeholder appear while the photo loads or
	 * when loading fails.
	 */
	private AttendDetailViews createViews(View view) {
		AttendDetailViews views = new AttendDetailViews();
		views.image = view.findViewById(R.id.ATTEND_DETAIL_IMG);
		views.name = view.findViewById(R.id.ATTEND_DETAIL_NAME);
		views.major = view.findViewById(R.id.ATTEND_DETAIL_MAJOR);
		views.num = view.findViewById(R.id.ATTEND_DETAIL_NUM);
		views.noti = view.findViewById(R.id.ATTEND_DETAIL_NOTI);
		views.notiYellow = view.findViewById(R.id.ATTEND_DETAIL_NOTI_YELLOW);

		views.image.setDefaultImageResId(R.drawable.img_profile_no);
		views.image.setErrorImageResId(R.drawable.img_profile_no);
		return views;
	}

	private void bindDetail(AttendDetailViews views, ImageLoader imageLoader, String imageUrl, String name, String major, String majorSub, String num, String location, String noti, String notiYellow) {
		views.image.setImageUrl(imageUrl, imageLoader);
		views.name.setText(name);
		// Only "Y" adds the location icon to the right of the name; any other value passes 0,
		// which clears the icon.
		boolean bleLocation = TextUtils.equals(location, "Y");
		views.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, bleLocation ? R.drawable.icon_location_check : 0, 0);
		views.major.setText(major);
		// For example, major "A" with majorSub "B" shows "A(B)"; a null or empty majorSub leaves
		// just "A".
		if (majorSub != null && majorSub.length() > 0) {
			views.major.append("(" + majorSub + ")");
		}

		views.num.setText(num);
		// At most one notice is shown
		views.noti.setVisibility(View.GONE);
		views.notiYellow.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(noti)) {
			views.noti.setVisibility(View.VISIBLE);
			views.noti.setText(noti);
		} else if (!TextUtils.isEmpty(notiYellow)) {
			views.notiYellow.setVisibility(View.VISIBLE);
			views.notiYellow.setText(notiYellow);
		}

	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attend_detail, viewGroup, false);
		// service, views and the two rows must be assigned before init runs, because the request
		// and its response use them.
		SCampusApplication app = (SCampusApplication) getActivity().getApplication();
		imageLoader = app.getImageLoader();
		views = createViews(view);
		service = app.getNetworkManager();
		reasonButton = view.findViewById(R.id.ATTEND_INFO_DETAIL_REASON);
		historyArrow = view.findViewById(R.id.ATTEND_INFO_DETAIL_HISTORY);
		// The right-hand buttons are hidden; only the history row reacts to clicks.
		reasonButton.getRightButtonView().setVisibility(View.GONE);
		historyArrow.getRightButtonView().setVisibility(View.GONE);
		historyArrow.setOnClickListener(this);

		init();
		return view;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	private class AttendDetailViews {
		public NetworkImageView image;
		public TextView name;
		public TextView major;
		public TextView num;
		public TextView noti;
		public TextView notiYellow;

	}

	@Override
	public void onClick(View v) {
		// The canExcute guard returns before any transaction is started.
		if (!canExcute())
			return;

		switch (v.getId()) {
			case R.id.ATTEND_INFO_DETAIL_HISTORY:
				FragmentTransaction transaction = fm.beginTransaction();
				StudentAttendHistoryFragment fragment = StudentAttendHistoryFragment.newInstance(new Bundle(), studentName, stdInfo, term, lectureId, term, domainCd, subjectNum, classes, pracClass);
				// add rather than replace keeps this fragment beneath the history screen, and the
				// back-stack entry makes Back return here.
				transaction.add(getBaseContainerId(), fragment, fragment.getClass().getSimpleName());
				transaction.addToBackStack(AttendDetailFragment.class.getSimpleName());
				transaction.commit();
				break;
		}

	}

	@Override
	public void onDestroyView() {
		// Cancelling first stops responses from touching views that are being destroyed.
		service.cancel(statusListener);
		super.onDestroyView();
	}
}
