/*
 * Common base for the app's activities: resolves the user type from the launch intent, tracks
 * loading dialogs by tag, shows alerts through the application's dialog, and reacts to logout and
 * recertification broadcasts. The loading dialog stays up until every shown tag is hidden, or
 * until a one-minute timer clears them all with a timeout alert. Back presses go to the current
 * fragment first, then the fragment back stack, then default handling. The session receiver is
 * registered in onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import dialog.ListDialog;
import dialog.LoadingDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.ui.fragment.BaseOptionsFragment;
import kr.ac.welvonix.attend.ui.fragment.MainStudentFragment;

public abstract class BaseActivity extends AppCompatActivity {

	private String logTag = BaseActivity.class.getSimpleName();

	private LoadingDialog loadingDialog;
	private Timer loadingTimer;

	protected Toast toast = null;
	private boolean firstLoad = true;
	/**
	 * Set by acquireClickLock and reset from a Timer thread 500 ms later.
	 */
	private boolean clickLocked = false;

	public enum IntentStatus {NONE, UPDATE};
	public enum UserType {PRO, MA, STU, CH, AS, HPRO, DEP, DEAN, COD, NONE};

	/**
	 * Read by back handling and by the recertification branch; within this class it is only
	 * cleared, in onDestroy.
	 */
	public BaseOptionsFragment currentFragment = null;
	
	private UserType userType = UserType.NONE;

	/**
	 * Logout finishes every activity except LoginActivity, matched by simple class name;
	 * recertification reloads the student home when that is the current fragment, else shows
	 * CONTENTS as a push dialog.
	 */
	private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(TextUtils.equals(action, "action.logout")) {
				if(!TextUtils.equals(BaseActivity.this.getClass().getSimpleName(), LoginActivity.class.getSimpleName())) {
					finish();
				}
			} else if(TextUtils.equals(action, "action.recertification")) {
				if(currentFragment instanceof MainStudentFragment) {
					onPrepareNavigation();
					((MainStudentFragment)currentFragment).reload(true);
				} else {
					SLog.info("MainActivity", "onReceive current not home");
					String messageId = intent.getStringExtra("MESSAGE_ID");
					String contents = intent.getStringExtra("CONTENTS");
					showPushNotification(contents);
				}
			}
		}
	};

	/**
	 * On confirm, flags the student home's arguments to refresh without BLE, then pops the entire
	 * back stack; the click lock drops repeat taps within 500 ms.
	 */
	private ListDialog.ListDialogListener moveListener = new ListDialog.ListDialogListener() {

		@Override
		public void onConfirm(Bundle data) {
			if(acquireClickLock()) {
				onPrepareNavigation();
				FragmentManager manager = getSupportFragmentManager();
				Fragment f = manager.findFragmentByTag(MainStudentFragment.class.getSimpleName());
				if(f != null) {
					Bundle args = f.getArguments();
					args.putBoolean("refresh", true);
					args.putBoolean("refresh_skip_ble", true);
				}
				manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}

		@Override
		public void onClose(Bundle data) {

		}
	};

	/**
	 * Holds String tags, each at most once, for the loading requests still open.
	 */
	private ArrayList loadingStack = new ArrayList();

	private void showPushNotification(String message) {
		SCampusApplication app = (SCampusApplication) getApplication();

		String title = getString(R.string.push_alert);

		// show dialog
		ListDialog dialog = new ListDialog(this);
		dialog.setTitle(title);
		dialog.setContent(message);

		String activeName = getClass().getSimpleName();
		String mainName = MainActivity.class.getSimpleName();
		// Only a student on MainActivity gets a move button wired to moveListener; all other cases
		// show the dialog without its close control.
		if(getUserType() == UserType.STU && TextUtils.equals(activeName, mainName)) {
			String confirm = getString(R.string.move);
			dialog.setConfirmText(confirm);
			dialog.setListener(moveListener);
		} else {
			dialog.setShowClose(false);
		}

		app.showDialog(dialog);
	}

	//
	// Public Methods
	//

	public int getLoadingCount() {
		return loadingStack.size();
	}
	/**
	 * Pops back stack entries named after each fragment's class, skipping the fragment tagged
	 * "<tag-name>"; any exception, such as from a null tag, is printed and swallowed.
	 */
	public void clearFragmentStack() {
		try{
			FragmentManager fm = getSupportFragmentManager();
			List fs = fm.getFragments();
			if(fs != null) {
				getSupportFragmentManager().beginTransaction();

				for(Fragment f : (List<Fragment>)fs) {
					if(f != null && !f.getTag().equals("<tag-name>")) {
						SLog.d("MainActivity", " ++ remove frag=" + f.getTag());
						fm.popBackStack(f.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void showLoading(String tag) {
		SLog.info(logTag, "++ showLoading tag : " + tag);
		showLoadingMessage(getString(R.string.loading), tag);
	}

	public void showLoadingMessage(String message, String tag) {
		SLog.info(logTag, "++ showLoading tag : " + tag);
		// Duplicate tags are ignored, so one hideLoading per tag is enough: show a, show a, show b
		// gives [a, b], and hiding a leaves [b] with the dialog still up.
		if(!loadingStack.contains(tag)) {
			loadingStack.add(tag);
		}
		SLog.info(logTag, "++ showLoading loadingStack : " + loadingStack);
		if(loadingDialog != null) loadingDialog.setMessage(message);
		if(loadingDialog != null && !loadingDialog.isShowing()) loadingDialog.show();

		// 로딩이 끝나지 않는 케이스를 방지하기 위한 1분 타이머
		if(loadingTimer != null) loadingTimer.cancel();
		loadingTimer = new Timer();
		loadingTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on a background thread; dialog work is moved to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							ArrayList loadingStack = BaseActivity.this.loadingStack;
							if(loadingStack.size() > 0) {
								showAlert(getString(R.string.error_network_dialog_timeout));
								// Iterates over a copy because hideLoading removes from the list;
								// the last removal dismisses the dialog and cancels the timer.
								for(Object tag : new ArrayList(loadingStack)) {
									hideLoading((String)tag);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}, 60 * 1000);
	}

	public void hideLoading(String tag) {
		SLog.info(logTag, "++ hideLoading tag : " + tag);

		if(loadingStack.contains(tag)) {
			loadingStack.remove(tag);
		}

		SLog.info(logTag, "++ hideLoading loadingStack : " + loadingStack);


		// The dialog is dismissed only once no tag remains.
		if(loadingStack.size() != 0) {
			return;
		}

		if(loadingDialog != null) loadingDialog.dismiss();
		if(loadingTimer != null) loadingTimer.cancel();
		loadingTimer = null;
	}

	public void showAlertResource(int resId) {
		showAlert(getString(resId));
	}

	public void showAlert(String message) {
		// Null or empty messages show nothing.
		if(TextUtils.isEmpty(message)) {
			return;
		}

		SCampusApplication app = (SCampusApplication) getApplication();

		String title = getString(R.string.alert);

		ListDialog dialog = new ListDialog(this);
		dialog.setTitle(title);
		dialog.setContent(message);
		dialog.setShowClose(false);
		app.showDialog(dialog);
	}
	
	@Override
	public void onBackPressed() {
		SLog.info("BA", "apply] currentFragment=" + currentFragment);
		if(currentFragment != null && currentFragment.isVisible()) {
			// The fragment may consume the press; otherwise one back stack entry is popped if any
			// exist.
			if(currentFragment.interruptBack()) return;
			FragmentManager fm = getSupportFragmentManager();
			if(fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
				return;
			}
		}

		// Subclasses override shouldSkipBackPress to suppress the default finish.
		if(!shouldSkipBackPress()) {
			super.onBackPressed();
		}
	}

	//
	// Protected Methods
	//

	protected boolean shouldSkipBackPress() {
		return false;
	}

	/**
	 * Hook called before navigating from the receiver and moveListener; those callers ignore the
	 * result.
	 */
	protected boolean onPrepareNavigation() {
		return true;
	}

	/**
	 * Grants at most once per 500 ms window: taps at 0 and 300 ms give true then false, and a tap
	 * at 600 ms gives true again. Each grant starts a new Timer for the reset.
	 */
	protected boolean acquireClickLock() {
		boolean available = !clickLocked;
		if(!clickLocked) {
			clickLocked = true;

			TimerTask clearTask = new TimerTask() {
				@Override
				public void run() {
					clickLocked = false;
				}
			};
			new Timer().schedule(clearTask, 500);
		}

		return available;
	}

	/**
	 * Known user_type strings map directly; otherwise login_id decides: all digits such as "12345"
	 * gives STU, "ab12" gives PRO, and missing or empty gives NONE.
	 */
	protected void resolveUserType() {
		Intent intent = getIntent();
		String resolvedType = intent.getStringExtra("user_type");

		if(TextUtils.equals(resolvedType, "type_pro")) {
			userType = UserType.PRO;
		} else if(TextUtils.equals(resolvedType, "type_ma")) {
			userType = UserType.MA;
		} else if(TextUtils.equals(resolvedType, "type_stu")) {
			userType = UserType.STU;
		} else if(TextUtils.equals(resolvedType, "type_ch")) {
			userType = UserType.CH;
		} else if(TextUtils.equals(resolvedType, "type_ass")) {
			userType = UserType.AS;
		} else if(TextUtils.equals(resolvedType, "type_hpro")) {
			userType = UserType.HPRO;
		} else if(TextUtils.equals(resolvedType, "type_dep")) {
			userType = UserType.DEP;
		} else if(TextUtils.equals(resolvedType, "type_dean")) {
			userType = UserType.DEAN;
		} else if(TextUtils.equals(resolvedType, "type_cod")) {
			userType = UserType.COD;
		} else {
			String loginId = intent.getStringExtra("login_id");
			if (!TextUtils.isEmpty(loginId)) {
				if (TextUtils.isDigitsOnly(loginId)) {
					userType = UserType.STU;
				} else {
					userType = UserType.PRO;
				}
			} else {
				userType = UserType.NONE;
			}
		}
	}

	protected UserType getUserType() {
		return userType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SLog.e(logTag, ">> onCreate");
		super.onCreate(savedInstanceState);
		// Reads the bundle that onSaveInstanceState stores under "state".
		if(savedInstanceState != null) {
			Bundle state = savedInstanceState.getBundle("state");
			firstLoad = state.getBoolean("isFirstLoad");
			SLog.d(logTag, "++ isFirstCreate : " + firstLoad);
		}

		IntentFilter sessionFilter = new IntentFilter("action.logout");
		sessionFilter.addAction("action.recertification");

		resolveUserType();

		// Until this runs, showLoading and hideLoading skip the dialog because of their null
		// checks.
		loadingDialog = new LoadingDialog(this);
		
		// NOT_EXPORTED (Android 13 and later) limits these actions to this app's own broadcasts.
		// Before that, the signature permission keeps other apps' broadcasts out.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sessionReceiver, sessionFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sessionReceiver, sessionFilter, getPackageName() + ".permission.SESSION", null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SCampusApplication app = (SCampusApplication) getApplication();
		// Marks the app in the foreground on resume, and onPause marks it in the background.
		app.setInBackground(false);
	}

	@Override
	protected void onPause() {
		SCampusApplication app = (SCampusApplication) getApplication();
		app.setInBackground(true);
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = new Bundle();
		// Any recreation after a save is treated as not the first load.
		firstLoad = false;
		state.putBoolean("isFirstCreate", false);
		outState.putBundle("state", state);
	}

	@Override
	protected void onDestroy() {
		currentFragment = null;
		if(toast != null) {
			toast = null;
		}

		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Cancelling the timer stops a timeout alert from firing on a destroyed activity.
		if(loadingTimer != null) loadingTimer.cancel();

		unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an UPDATE status replaces the current intent and re-resolves the user type; other
		// new intents leave getIntent unchanged.
		IntentStatus status = (IntentStatus) intent.getSerializableExtra("status");
		if(status != null && status == IntentStatus.UPDATE) {
			setIntent(intent);
			resolveUserType();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Looks for the first denied Bluetooth permission (Android 12 and later) or fine location
		// permission, then either asks again with code 1001 when a rationale should be shown or
		// shows an alert; break stops after that one.
		for(int i=0; i<permissions.length; i++) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (Manifest.permission.BLUETOOTH_SCAN.equals(permissions[i]) || Manifest.permission.BLUETOOTH_CONNECT.equals(permissions[i]))) {
				if (grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
						ActivityCompat.requestPermissions(BaseActivity.this,
								new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
								1001);
					} else {
						showAlertResource(R.string.permission_bluetooth);
					}
					break;
				}
			} else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
				if (grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
						ActivityCompat.requestPermissions(BaseActivity.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
					} else {
						showAlertResource(R.string.permission_location);
					}
					break;
				}
			}
		}
	}


}
