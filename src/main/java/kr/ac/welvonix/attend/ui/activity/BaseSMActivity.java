/*
 * Base activity for screens with a right-side sliding menu: it builds a role-specific menu layout,
 * wires the custom action bar's menu and back buttons, and turns side-menu clicks into fragment
 * swaps. A click closes the menu and posts one reusable runnable after 100 ms. That runnable
 * builds a fragment for the clicked item id from the login data read out of the launching intent,
 * then applyFragment empties the back stack and adds the fragment under its custom tag. loginData,
 * loginId and sysTime are shared state: the fragment builder reads them and updateAttendStatus
 * refreshes them.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.slidingmenu.SlidingMenu;
import kr.ac.welvonix.attend.ui.fragment.AttendHistoryStuFragment;
import kr.ac.welvonix.attend.ui.fragment.AttendSettingsFragment;
import kr.ac.welvonix.attend.ui.fragment.BaseFragment;
import kr.ac.welvonix.attend.ui.fragment.BaseOptionsFragment;
import kr.ac.welvonix.attend.ui.fragment.LectureAttendFragment;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;
import kr.ac.welvonix.attend.ui.fragment.MessageListFragment;
import kr.ac.welvonix.attend.ui.fragment.ProMainFragment;
import kr.ac.welvonix.attend.ui.fragment.RecertificationListFragment;
import kr.ac.welvonix.attend.ui.fragment.WebContainerFragment;
import app.network.BaseNetworkManager;
import app.attend.util.CommonUtils;

/**
 * sidemenu를 사용하는 화면을 위한 BaseActivity
 * - onPrepareNavigation override (sidemenu가 열려 있으면 닫기)
 * - sidemenu 초기화 및 on/off
 * - 각각의 menu item에 해당하는 fragment를 교체하여 화면 전환
 * */
public abstract class BaseSMActivity extends BaseABActivity {
    private String logTag = getClass().getSimpleName();

    private SlidingMenu slidingMenu;
    /**
     * Only one runnable instance exists; each click overwrites its item id and cancels any earlier
     * post, so of several clicks within 100 ms only the last is applied.
     */
    private MenuItemRunnable pendingMenuItem;
    private Handler handler;

    protected ResLogin loginData;
    protected String loginId;
    protected String sysTime;
    public String homeSimpleName;

    /**
     * Remembers the last clicked item id; when run, it builds that item's fragment and applies it,
     * and a null result is only logged by applyFragment.
     */
    private class MenuItemRunnable implements Runnable {
        private int itemId;
        public void setItemId(int itemId) { this.itemId = itemId; }
        @Override
        public void run() {
            applyFragment(buildItemFragment(itemId));
        }
    }

    /**
     * Both buttons act only when acquireClickLock returns true, and they hide the soft keyboard
     * first; the menu button does nothing when no sliding menu was built for the user type.
     */
    private ActionBar.ActionBarListener actionBarListener = new ActionBar.ActionBarListener() {
        @Override
        public void onMenuClicked() {
            if(acquireClickLock()) {
                hideKeyboard();
                if(slidingMenu != null) slidingMenu.toggle();
            }
        }

        @Override
        public void onBackClicked() {
            if(acquireClickLock()) {
                hideKeyboard();
                onBackPressed();
            }
        }
    };

    /**
     * An open menu takes priority over navigation: it is closed and false is returned, so a back
     * press only closes the menu instead of leaving the screen.
     */
    @Override
    protected boolean onPrepareNavigation() {
        if (slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return false;
        } else {
            return super.onPrepareNavigation();
        }
    }

    /**
     * Expects the launching intent to carry login_id, sys_time and a login_data bundle that holds
     * the parcelable login response under the same key.
     */
    @Override
    protected void resolveUserType() {
        super.resolveUserType();

        final Intent intent = getIntent();
        loginId = intent.getStringExtra("login_id");
        sysTime = intent.getStringExtra("sys_time");

        Bundle extras = intent.getBundleExtra("login_data");
        loginData = extras.getParcelable("login_data");
    }

    /**
     * When a fragment with the same tag is already present and that tag equals homeSimpleName, the
     * back stack is cleared and the existing instance is refreshed; the passed fragment is then
     * discarded. In every other non-null case the back stack is emptied and the new fragment is
     * added.
     */
    protected void applyFragment(BaseOptionsFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if(fragment == null) {
            SLog.v(logTag, "apply not found fragment");
            return;
        } else {
            final String tag = fragment.getCustomTag();

            // The lookup is cast to BaseOptionsFragment, so anything else registered under this
            // tag would throw here.
            BaseFragment f = (BaseOptionsFragment) fragmentManager.findFragmentByTag(tag);
            SLog.v(logTag, "apply homeSimpleName : "+homeSimpleName+", tag : "+tag+", f="+f);
            if(f != null) {
                if(TextUtils.equals(tag, homeSimpleName)) {
                    SLog.v(logTag, "apply called same fragment");
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    f.refresh();
                    return;
                } else {
                    SLog.v(logTag, "pop previous fragment, name="+tag);
                }
            }

            // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is
            // queued before the add below, so it runs first and the new fragment lands on an empty
            // stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(getContainerId(), fragment, tag);
            // Example: after a home click sets homeSimpleName to null, the add is not recorded, so
            // Back cannot remove the new home fragment.
            if (homeSimpleName != null) { // 홈을 누르면 clearFragmentStack() 로 스택 비우고, 기존 홈 fragment를 지웠으니 null이 될 수밖에 없음. 따라서 스택에 넣지 않음
                ft.addToBackStack(homeSimpleName);
            }
            ft.commit();
        }
    }

    /**
     * Maps a side-menu item id to a new fragment. Every fragment gets the user type in its
     * arguments, and home also gets refresh=true. The result is null when loginData is missing,
     * when the id is not handled, or when home is chosen for a user type with no branch. Web items
     * get a URL built from loginId, the term list, the language code and the user type code.
     */
    private BaseOptionsFragment buildItemFragment(final int itemId) {
        final UserType type = getUserType();

        BaseOptionsFragment fragment = null;
        final Bundle data = new Bundle();
        data.putSerializable("type", type);

        if(loginData == null) return fragment;

        if(itemId == R.id.SIDEMENU_ITEM_HOME) {
            data.putBoolean("refresh", true);

            // For professors, a non-empty lectureId selects ProMainFragment and otherwise
            // LectureAttendFragment. The stack is cleared and homeSimpleName reset only when the
            // current fragment is not already of that class, so a repeated home click keeps
            // homeSimpleName for applyFragment's refresh path.
            if(type == UserType.PRO) {
                if (!TextUtils.isEmpty(loginData.lectureId)) {
                    if (!(currentFragment instanceof ProMainFragment)) {
                        clearFragmentStack();
                        homeSimpleName = null; // 홈을 누르면 clearFragmentStack() 로 스택 비우고, 기존 홈 fragment를 지웠으니 null이 될 수밖에 없음. 따라서 스택에 넣지 않음
                    }
                    fragment = ProMainFragment.newInstance(data, loginData, loginId, sysTime);
                } else {
                    if (!(currentFragment instanceof LectureAttendFragment)) {
                        clearFragmentStack();
                        homeSimpleName = null; // 홈을 누르면 clearFragmentStack() 로 스택 비우고, 기존 홈 fragment를 지웠으니 null이 될 수밖에 없음. 따라서 스택에 넣지 않음
                    }
                    fragment = LectureAttendFragment.newInstance(data, loginId, loginData.termList, new ArrayList<>());
                }
            } else if (type == UserType.STU) {
                // Student home never clears the stack or resets homeSimpleName.
                fragment = MainStudentFragment.newInstance(data, loginData, loginId, sysTime);
            } else if(type == UserType.MA || type == UserType.CH || type == UserType.AS || type == UserType.HPRO || type == UserType.DEP
                    || type == UserType.DEAN || type == UserType.COD) {
                fragment = LectureAttendFragment.newInstance(data, loginId, loginData.termList, new ArrayList<>());
            }
        } else if(itemId == R.id.SIDEMENU_ITEM_ATTEND) {
            fragment = LectureAttendFragment.newInstance(data, loginId, loginData.termList, new ArrayList<>());
        } else if (itemId == R.id.SIDEMENU_ITEM_RECERTIFICATION) {
            // Uses the yearTerm of the first term list entry, or null when the list is null or
            // empty.
            String lastYearTerm = null;
            if(loginData.termList != null && loginData.termList.size()>0) {
                lastYearTerm = loginData.termList.get(0).yearTerm;
            }

            fragment = RecertificationListFragment.newInstance(data, loginId, lastYearTerm);
        } else if(itemId == R.id.SIDEMENU_ITEM_OPPOSITION) {
            // A user type that matches none of the branches below gets a WebContainerFragment with
            // no url argument.
            fragment = new WebContainerFragment();
            if(type == UserType.MA) {
                data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_MA_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
            } else if(type == UserType.PRO || type == UserType.CH) {
                data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_PRO_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
            } else if(type == UserType.STU) {
                data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_STU_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
            } else if(type == UserType.AS || type == UserType.HPRO || type == UserType.DEP
                    || type == UserType.DEAN || type == UserType.COD) {
                data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.OPPOSITION_MA_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
            }
        } else if(itemId == R.id.SIDEMENU_ITEM_DEVICE) {
            fragment = new WebContainerFragment();
            data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.DEVICE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
        } else if(itemId == R.id.SIDEMENU_ITEM_MESSAGEBOX) {
            fragment = new MessageListFragment();
        } else if(itemId == R.id.SIDEMENU_ITEM_NOTIFICATION) {
            fragment = new WebContainerFragment();
            data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.NOTIFICATION_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
        } else if(itemId == R.id.SIDEMENU_ITEM_GUIDE) {
            fragment = new WebContainerFragment();
            data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.GUIDE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
        } else if(itemId == R.id.SIDEMENU_ITEM_PREFERENCES) {
            fragment = new AttendSettingsFragment();
        } else if(itemId == R.id.SIDEMENU_ITEM_ATTEND_HISTORY) {
            fragment = AttendHistoryStuFragment.newInstance(data, loginId, loginData.termList);
        } else if(itemId == R.id.SIDEMENU_ITEM_TIMETABLE) {
            fragment = new WebContainerFragment();
            data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.TIMETABLE_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
        } else if(itemId == R.id.SIDEMENU_ITEM_LECTURE_BOARD) {
            fragment = new WebContainerFragment();
            data.putString("url", CommonUtils.buildUrl(BaseNetworkManager.LECTURE_BOARD_URL, loginId, loginData.termList, CommonUtils.getLanguageCode(this), CommonUtils.getUserTypeCode(type)));
        }

        // Arguments are attached only after a fragment was chosen, so the bundle filled for an
        // unmatched id is dropped.
        if(fragment != null) {
            SLog.d(logTag, "data="+data);
            fragment.setArguments(data);
        }

        return fragment;
    }

    /**
     * The handler, the runnable and the sliding menu are all set up here, and onSideMenuClick
     * depends on the handler and runnable existing. The handler is bound to the looper of the
     * thread running onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        pendingMenuItem = new MenuItemRunnable();

        slidingMenu = buildSlidingMenu();
        getCustomActionBar().setEventListener(actionBarListener);
    }

    /**
     * Cancels a pending menu swap so that no fragment transaction is attempted after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        if(handler != null && pendingMenuItem != null)
            handler.removeCallbacks(pendingMenuItem);

        super.onDestroy();
    }

    /**
     * Professors and CH get the professor layout, STU gets the student layout, and MA plus AS,
     * HPRO, DEP, DEAN and COD share the MA layout. Any other type yields 0.
     */
    private int getSideMenuLayout() {
        final UserType type = getUserType();
        int sidemenuLayout = 0;
        if(type == UserType.PRO || type == UserType.CH) sidemenuLayout = R.layout.sidemenu_pro;
        else if(type == UserType.MA) sidemenuLayout = R.layout.sidemenu_ma;
        else if(type == UserType.STU) sidemenuLayout = R.layout.sidemenu_stu;
        else if(type == UserType.AS || type == UserType.HPRO || type == UserType.DEP
                || type == UserType.DEAN || type == UserType.COD) sidemenuLayout = R.layout.sidemenu_ma;
        return sidemenuLayout;
    }

    private SlidingMenu buildSlidingMenu() {
        final int sidemenuLayout = getSideMenuLayout(); //각 역할별 사이드 메뉴 레이아웃
        // A layout of 0 means the user gets no side menu, and every slidingMenu use checks for
        // null.
        if(sidemenuLayout == 0) return null;

        final SlidingMenu sm = new SlidingMenu(this);
        // The menu opens from the right and is dragged only from the screen margin; a zero scroll
        // scale and zero fade keep it still and unshaded while sliding.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setBehindOffsetRes(R.dimen.dl_base_dl_width);
        sm.setMode(SlidingMenu.RIGHT);

        sm.setBackgroundColor(Color.parseColor("#08142b"));
        sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        sm.setMenu(sidemenuLayout);
        sm.setBehindScrollScale(0.0f);
        sm.setFadeDegree(0.0f);

        final UserType type = getUserType();
        // AS, HPRO, DEP, DEAN and COD use the MA layout but have the device item hidden, while MA
        // has it shown explicitly.
        if(type == UserType.AS || type == UserType.HPRO || type == UserType.DEP
        || type == UserType.DEAN || type == UserType.COD) {
            sm.findViewById(R.id.SIDEMENU_ITEM_DEVICE).setVisibility(View.GONE);
        } else if(type == UserType.MA) {
            sm.findViewById(R.id.SIDEMENU_ITEM_DEVICE).setVisibility(View.VISIBLE);
        }

        return sm;
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back only when onPrepareNavigation allows it, so an open menu is
        // closed instead.
        if(onPrepareNavigation()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An UPDATE status rebuilds the side menu on the UI thread, choosing its layout again from
        // the current user type.
        final IntentStatus status = (IntentStatus) intent.getSerializableExtra("status");
        if(status != null) {
            if (status == IntentStatus.UPDATE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        slidingMenu = buildSlidingMenu();
                    }
                });
            }
        }
    }

    /**
     * Closes the menu without animation, then defers the swap by 100 ms through the shared
     * runnable. Repeated clicks inside that window replace the pending item, so only the last one
     * is built.
     */
    public void onSideMenuClick(View v) {
        SLog.e(logTag, ">> onClick");

        int id = v.getId();
        SLog.d(logTag, "++id : "+id);

        if(slidingMenu != null && slidingMenu.isMenuShowing()) slidingMenu.showContent(false);

        pendingMenuItem.setItemId(id);
        handler.removeCallbacks(pendingMenuItem);
        handler.postDelayed(pendingMenuItem, 100);
    }

    /**
     * Copies the refreshed attendance fields onto the cached login data, so fragments built later
     * from it see the new values. The new lectureId also decides which home a professor gets next
     * time. sysTime is replaced even when loginData is null.
     */
    public void updateAttendStatus(ResAttendStatusRefresh s, String sysTime) {
        this.sysTime = sysTime;
        if(loginData != null) {
            loginData.day = s.day;
            loginData.lectureId = s.lectureId;
            loginData.term = s.term;
            loginData.inCollegeStatus = s.inCollegeStatus;
            loginData.attendStatus = s.attendStatus;
            loginData.attendTime = s.attendTime;
            loginData.bleAttendYN = s.bleAttendYN;
            loginData.cntAttend = s.cntAttend;
            loginData.cntLate = s.cntLate;
            loginData.cntAbsence = s.cntAbsence;
            loginData.cntUnknown = s.cntUnknown;
            loginData.cntEarly = s.cntEarly;
            loginData.verifyYN = s.verifyYN;
            loginData.verifyTime = s.verifyTime;
            loginData.profNm = s.profNm;
            loginData.todayLectureList = s.todayLectureList;
        }
    }
}
