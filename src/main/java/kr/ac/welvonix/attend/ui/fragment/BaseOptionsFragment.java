/*
 * Base for fragments that own an options menu. When the menu is created, it lets the subclass
 * configure the host's custom action bar and records itself as the host's current fragment.
 * Subclasses supply their layout through getView and their action-bar setup through setActionBar.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.ui.activity.BaseABActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;

public abstract class BaseOptionsFragment extends BaseFragment {

    protected abstract View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, so setActionBar and the
        // currentFragment registration would not happen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SLog.e(this.getClass().getSimpleName() , ">> onCreateOptionsMenu");

        FragmentActivity activity = getActivity();
        // Only a BaseABActivity host gets the action-bar setup. Whichever fragment's menu is
        // created last becomes currentFragment.
        if (activity != null && activity instanceof BaseABActivity) {
            BaseABActivity baseABActivity = (BaseABActivity) activity;
            setActionBar(baseABActivity.getCustomActionBar());
            baseABActivity.currentFragment = this;

            SLog.e(this.getClass().getSimpleName() , "++ currentFragment=" + baseABActivity.currentFragment.getClass().getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Delegates to the subclass, so every subclass builds its view through getView.
        return getView(inflater, container, savedInstanceState);
    }

    /**
     * Returns false for a null context. Otherwise it returns whether KeyguardManager reports
     * restricted keyguard input.
     */
    public static boolean isLockScreen(Context context) {
        boolean lockScreen = false;
        if (context != null) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            lockScreen = keyguardManager.inKeyguardRestrictedInputMode();
        }
        return lockScreen;
    }

    public abstract void setActionBar(ActionBar actionBar);

}
