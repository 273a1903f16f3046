/*
 * Launch screen that decides whether to open the login screen or the main screen. onCreate first
 * finishes at once if another task already hosts the login or main screen, then checks for root,
 * requests runtime permissions and starts the progress bar. Once permissions are handled,
 * checkPermissionsAndInit waits for exact-alarm permission and requests the init status. The
 * result can lead to an update prompt, a notice, the saved token, an optional agreement and an
 * automatic login. startTime, initRequested, permissionGranted and alarmDialog hold the shared
 * progress, and every move to the login screen waits until at least 3 seconds after startTime.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.LoginInfo;
import animation.LoadingAnimator;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResInitStatus;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import app.network.BleScanner;
import app.network.FileStorage;
import app.network.NetworkManager;
import app.network.PrefStore;
import security.RootDetector;
import app.attend.util.CommonUtils;

/**
 * 인트로 화면 Activity
 *
 */
public class IntroActivity extends BaseActivity {

	private String tag = IntroActivity.class.getSimpleName();
	private Handler handler;
	private AnimationDrawable loadingAnimation;
	/**
	 * Runnable posted on handler from onResume and removed in onPause, so the loading animation
	 * runs only while the screen is in the foreground.
	 */
	private LoadingAnimator loadingAnimator;
	private TextView guideText;
	/**
	 * Base time for the 3-second minimum in navigateAfterDelay; set in onCreate when permissions
	 * are already held, otherwise when the permission result arrives.
	 */
	private long startTime;
	private FileStorage tokenService;
	private NetworkManager loginService;
	private BleScanner autoLoginService;
	/**
	 * Saved id and password; executeLogin and the auto-login paths read them, and a successful
	 * login saves them again.
	 */
	private LoginInfo credentials;
	/**
	 * Most recently scheduled navigation; onDestroy removes it from handler so a finished intro
	 * does not start another screen.
	 */
	private NavigateTask navigateTask;

	private ProgressBar progressBar;


	/**
	 * Non-null while the exact-alarm guide is showing, which stops checkPermissionsAndInit from
	 * stacking a second copy.
	 */
	private ListDialog alarmDialog = null;
	/**
	 * Set once the init status is requested, so later onResume calls do not request it again.
	 */
	private boolean initRequested = false;
	/**
	 * Stays false while the permission request is pending, so onResume does not start the init
	 * sequence before the user answers.
	 */
	private boolean permissionGranted = false;


	/**
	 * Kept after the request so the optional-update dialog's close button can still show the
	 * notice from the same response.
	 */
	ResInitStatus initStatus;
	/**
	 * Anonymous listeners use this field where a bare "this" would mean the listener.
	 */
	private Activity activity = this;

	/**
	 * Advances the progress bar in steps of 5 every 200 ms until the value passed to execute is
	 * exceeded.
	 */
	class LoadingTask extends AsyncTask<Integer, Integer, String> {

		private int progress = 1;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(String s) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);

		}

		@Override
		protected String doInBackground(Integer... integers) {

			// With execute(90) the published values are 1, 6, 11 … 86; the next value, 91, ends
			// the loop, so 18 steps take about 3.6 seconds.
			while (progress <= integers[0]) {

				try {
					Thread.sleep(200);
					publishProgress(progress);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				progress += 5;
			}
			return "Task Completed.";
		}

	}

	/**
	 * 인트로 다음 화면으로 전환하는 Action을 수행하는 기능을 가진 Task
	 *
	 */
	private class NavigateTask implements Runnable {
		final Class targetClass;

		/**
		 * targetClass is the screen that run starts before it finishes the intro.
		 */
		public NavigateTask(Class targetClass) {
			this.targetClass = targetClass;
		}

		@Override
		public void run() {
			((SCampusApplication) getApplication()).reset();

			Intent intent = new Intent(IntroActivity.this, targetClass);

			startActivity(intent);
			finish();
		}
	}

	/**
	 * True once onCreate has passed the duplicate-task check; saved with the instance state so a
	 * recreated intro is not finished as a duplicate.
	 */
	private boolean calledOnCreate;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under its own key before super runs, so onCreate can read it back before calling
		// super.
		outState.putBoolean("calledOnCreate", calledOnCreate);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// A key of its own: BaseActivity replaces the "state" bundle with its own.
			calledOnCreate = savedInstanceState.getBoolean("calledOnCreate");
		}

		super.onCreate(savedInstanceState);

		credentials = new LoginInfo(this);

		SLog.e(tag, ">> onCreate");

		// Login state is cleared on each launch; a successful login happens in a later screen.
		PrefStore.setLoginState(this, false);

		Intent intent = getIntent();


		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Scans running tasks to see whether the login or main screen already lives in a task with
		// more than one activity.
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);

		String classNameLogin =LoginActivity.class.getName();
		String classNameMain = MainActivity.class.getName();

		for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
			String topActivityClassName = taskInfo.topActivity.getClassName();
			String baseActivityClassName = taskInfo.baseActivity.getClassName();
			SLog.e(tag, "++ onCreate taskInfo.numActivities : "+taskInfo.numActivities);

			if (topActivityClassName.equals(classNameLogin) || baseActivityClassName.equals(classNameLogin) ||
				topActivityClassName.equals(classNameMain)  || baseActivityClassName.equals(classNameMain) ){
				if (taskInfo.numActivities > 1) {

					SLog.e(tag, "++ onCreate onCreateCalled : " + calledOnCreate);
					SLog.e(tag, "++ onCreate topActivity : " + topActivityClassName);
					SLog.e(tag, "++ onCreate baseActivity : " + baseActivityClassName);

					// On a restored instance the check is skipped; on a fresh launch without
					// FLAG_ACTIVITY_CLEAR_TOP the intro finishes at once and leaves the existing
					// task as it is.
					if (calledOnCreate) {
						SLog.i(tag, getClass().getSimpleName()+".onCreate() pass finish()");
						continue;
					} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
						SLog.i(tag, getClass().getSimpleName()+".onCreate() excute finish()");
						finish();
						return;
					}
				}
			}
		}

		// Set only after the duplicate check passes, so an intro that finished early never saves
		// true.
		calledOnCreate = true;

		SCampusApplication application = (SCampusApplication) getApplication();

		setContentView(R.layout.intro);

		guideText = findViewById(R.id.INTRO_GUIDE);
		// The background of the loading view must be an AnimationDrawable; any other drawable
		// makes this cast throw.
		loadingAnimation = (AnimationDrawable) findViewById(R.id.INTRO_LOADING).getBackground();

		loadingAnimator = new LoadingAnimator(loadingAnimation);
		// The three services are shared objects from the application; onDestroy cancels this
		// screen's listeners on each of them.
		loginService = application.getNetworkManager();
		tokenService = application.getFileStorage();
		autoLoginService = application.getBleScanner();
		handler = new Handler();

		// The app closes only when both root checks agree, once the guide is closed (onResume and
		// onPause use the screen set up above meanwhile).
		if (RootDetector.isRooted()) {
			// When only the first check reports root, startup goes on as usual.
			if (RootDetector.isRootConfirmed()) {
				showAlertThenFinish(getString(R.string.rooting_guide));
				return;
			}
		}

		//using the ArrayList PermissionList

		ArrayList<String> PermissionList = new ArrayList<String>();



		// R 미만 버전 권한
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// Which permissions are asked for depends on the API level: storage write below R,
			// notifications from Tiramisu, storage read below Q, and Bluetooth scan and connect
			// from S.
			PermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		// 알림 권한 또는 저장소 읽기 권한
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PermissionList.add(Manifest.permission.POST_NOTIFICATIONS);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			PermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		//S이상 bluetooth 권한
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
			PermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
			PermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
		}



		// 기본 권한
		PermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		PermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

		// Location and phone-state permissions are asked for on every API level.
		PermissionList.add(Manifest.permission.READ_PHONE_STATE);
		// 매번 초기화
		PrefStore.setAuthType(this, "");

		progressBar = findViewById(R.id.progressBar2);

		// The progress animation starts before the permission request, so it keeps running while
		// the system dialog is open.
		new LoadingTask().execute(90);

		// 권한이 모두 없으면 요청 후 결과를 기다린다.
		if(!CommonUtils.requestPermissions(PermissionList.toArray(new String[PermissionList.size()]), IntroActivity.this, 1)) {
			// A false result means a request is pending; onRequestPermissionsResult resumes the
			// flow with request code 1.
			SLog.w(tag, "++ PERMISSIONS_REQUEST_INTRO ");
			return ;
		}

		// permissionGranted and startTime are set here only when nothing had to be requested;
		// onResume then calls checkPermissionsAndInit.
		permissionGranted = true;

		startTime = System.currentTimeMillis();




	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 1 matches the call in onCreate; grantResults is not read, so the flow
		// continues whatever the user chose.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 1) {
			// 권한 획득 시간 포함
			startTime = System.currentTimeMillis();
			permissionGranted = true;
			checkPermissionsAndInit();
		}

	}

	/**
	 * Requests the init status once exact-alarm scheduling is allowed, or else shows a guide
	 * dialog; it runs from onResume and after the permission result.
	 */
	protected void checkPermissionsAndInit() {

		// Returns at once after a request has been made or while the guide dialog is open, since
		// onResume can call this many times.
		if (initRequested || alarmDialog != null) {
			SLog.i(tag, " ++ prev: alarm=" + initRequested + ", pop=" + alarmDialog);
			return;
		}

		// 권한 승인되었으면 true
		if(CommonUtils.canScheduleAlarm(this)) {
			SLog.i(tag, " ++ checkAlarmRemainderPermission > requestInitStatus");
			initRequested = true;
			loginService.getInitStatus(initStatusListener);
			return;
		}

		// On confirm the dialog reference is cleared and the alarm settings open; on return
		// onResume calls this method again and, if scheduling is now allowed, makes the request.
		if(alarmDialog == null) {
			// 알람 예약 권한이 없으면 안내 팝업을 띄운다.
			SLog.i(tag, " ++ checkAlarmRemainderPermission > need permission");
			alarmDialog = new ListDialog(activity);
			alarmDialog.setTitle(getString(R.string.alert));
			alarmDialog.setContent(getString(R.string.need_permission_to_schedule_alarm));
			alarmDialog.setConfirmText(getString(R.string.confirm));
			alarmDialog.setCloseText(getString(R.string.cancel));
			alarmDialog.setListener(new ListDialog.ListDialogListener() {
				@Override
				public void onConfirm(Bundle data) {
					alarmDialog = null;
					CommonUtils.requestExactAlarmPermission(activity);
				}

				@Override
				public void onClose(Bundle data) {
					// Declining exact-alarm permission ends the intro.
					alarmDialog = null; finish();
				}
			});
			((SCampusApplication)getApplication()).showDialog(alarmDialog);
		}
	}


	/**
	 * 단말 초기화 이후 요청결과를 처리하는 Result Callback Listener
	 */
	private HttpBaseConnectionTask.OnStatusListener initStatusListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onCancelled() {
			// A cancelled init request closes the intro without a message.
			finish();
		}

		@Override
		public void onFailed(Exception e) {
			// A network failure shows a dialog whose confirm retries the request and whose close
			// finishes, as handled in exitDialogListener.
			ListDialog dialog = new ListDialog(IntroActivity.this);
			dialog.setTitle(getString(R.string.alert));
			dialog.setContent(getString(R.string.error_network_intro));
			dialog.setListener(exitDialogListener);

			((SCampusApplication) getApplication()).showDialog(dialog);
		}

		@Override
		public void onReceived(ResMsgHeader header, Object vo) {
			handleInitStatus(header, (ResInitStatus) vo);
		}

		@Override
		public void onSessionError(ResMsgHeader header) {
			ListDialog dialog = new ListDialog(IntroActivity.this);
			dialog.setTitle(getString(R.string.alert));
			dialog.setContent(header.resMsg);
			// With no close button, dismissing the dialog is the only way out; it finishes the
			// intro when the click lock is acquired.
			dialog.setShowClose(false);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!acquireClickLock()) return;
					finish();
				}
			});

			((SCampusApplication) getApplication()).showDialog(dialog);
		}

		/**
		 * 어플리케이션 시작에 필요한 컨퍼턴스 조회 요청에 대한 결과를 처리한다.
		 * @param header ResMsgHeader
		 * @param vo ResInitStatus
		 */
		public void handleInitStatus(ResMsgHeader header, ResInitStatus vo) {
			// Stored before the result code is checked, so initStatus holds the latest response
			// even when it is an error.
			initStatus = vo;
			// Any code other than "000000" counts as a failure; the server message is shown and
			// the intro finishes when it is closed.
			if (!TextUtils.equals(header.resCd, "000000")) {
				showAlertThenFinish(header.resMsg);
				return;
			}


			PrefStore.setBleScanPeriod(IntroActivity.this, vo.bleScanPeriod);
			PrefStore.setAppVersion(IntroActivity.this, vo.appVer);

			SCampusApplication application = (SCampusApplication) getApplication();
			application.setQuickLinkList(vo.quickLinkList);

			// isUpdateRequired compares the installed app version with vo.appVer.
			boolean isUpdateRequired = CommonUtils.isUpdateRequired(IntroActivity.this, vo.appVer);

			// 업데이트가 필요한 상황
			if (isUpdateRequired) {
				SLog.d(tag, "appUrl=" + vo.appUrl);
				ListDialog dialog = new ListDialog(IntroActivity.this);
				dialog.setTitle(getString(R.string.alert));

				// 강제 업데이트
				if (TextUtils.equals(vo.isForceUpdate, "Y")) {
					// Forced update: confirm opens the store URL, and any dismissal finishes the
					// intro, so startup cannot go on.
					dialog.setContent(getString(R.string.upgrade_force));
					dialog.setListener(appUrlDialogListener);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				} else {
					// 팝업으로 다이얼로그 그리기
					dialog.setTitle(getString(R.string.alert));
					// Optional update: confirm opens the store URL and leaves the dialog's outcome
					// to ListDialog, while close goes on to the notice or the token read.
					dialog.setContent(getString(R.string.upgrade));

					// 다이얼로그 eventlistener 구현
					dialog.setListener(new ListDialog.ListDialogListener() {


						@Override
						public void onConfirm(Bundle data) {
							if (!acquireClickLock()) return;

							// The URL comes from the dialog's own data bundle, filled in just
							// before the dialog is shown.
							String appUrl = null;
							if (data != null) {
								appUrl = data.getString("app_url");
							}

							if (!TextUtils.isEmpty(appUrl)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(appUrl));

								// If no app can open the URL, the exception is swallowed and
								// nothing else happens.
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
								}
							}
						}

						@Override
						public void onClose(Bundle data) {

							if (showNotice(initStatus)) return ;;
							tokenService.readToken(tokenListener);

						}
					});
				}

				// Both update dialogs read "app_url" from this bundle in onConfirm.
				dialog.getData().putString("app_url", vo.appUrl);
				application.showDialog(dialog);
				return;

			}

			// 공지사항이 있으면 먼저 보여준다.
			if (showNotice(initStatus)) return;


			SLog.i(tag, " ++ read token");

			// With no update and no notice, startup goes straight on to reading the saved token.
			tokenService.readToken(tokenListener);

		}
	};
	/**
	 * Returns true when a notice dialog was shown; its buttons then carry on with the token read,
	 * so callers must return and not read the token themselves.
	 */
	public boolean showNotice(ResInitStatus initStatus) {

		SCampusApplication application = (SCampusApplication) getApplication();

		// 공지사항 내용이 없으면 표시하지 않는다.
		if (TextUtils.isEmpty(initStatus.noticTitle) && TextUtils.isEmpty(initStatus.noticeMsg)) {
			// A notice is skipped only when both the title and the message are empty; either one
			// alone is enough to show it.
			return false;
		}

		// 공지사항 다이얼로그
		ListDialog dialog = new ListDialog(IntroActivity.this);
		dialog.setTitle(initStatus.noticTitle);
		dialog.setContent(initStatus.noticeMsg);
		dialog.setShowClose(false);
		dialog.setConfirmText(getString(R.string.confirm));

		//공지확인
		dialog.setListener(new ListDialog.ListDialogListener() {
			@Override
			public void onConfirm(Bundle data) {
				// 공지사항 확인버튼
				tokenService.readToken(tokenListener);
			}

			@Override
			public void onClose(Bundle data) {
				// Confirm and close both go on to reading the token, so the notice never stops
				// startup.
				tokenService.readToken(tokenListener);
			}
		});
		application.showDialog(dialog);
		return true;
	}
	/**
	 * 통합계정 사용자를 위한 로그인 다이얼로그의 Event Listener
	 */
	private ListDialog.ListDialogListener ssoDialogListener = new ListDialog.ListDialogListener() {
		// Confirm records the agreement and logs in with the stored token as id and an empty
		// password; if the token is empty or absent it falls back to the login screen.
		@Override
		public void onConfirm(Bundle data) {
			if (!acquireClickLock()) return;

			PrefStore.setAgreed(IntroActivity.this, true);
			if (data != null) {
				String sso = data.getString("sso");
				if (!TextUtils.isEmpty(sso)) {
					executeLogin(sso, "");
					return;
				}
			}
			navigateTo(LoginActivity.class);
		}

		@Override
		public void onClose(Bundle data) {
			if (!acquireClickLock()) return;
			navigateTo(LoginActivity.class);
		}
	};


	/**
	 * Falls back to the login screen when the stored credentials are not valid; the id passed in
	 * is used only after that check.
	 */
	private void executeLogin(String id, String pw) {

		SLog.d(tag, "executeLogin id=" + id);
		if (!credentials.isValid()) {
			navigateTo(LoginActivity.class);
			return;
		}

		if (!PrefStore.isAutoLoginSaved(this)) {
			// Any login call still pending on this listener is cancelled first, so only one result
			// arrives; the auto-login branch differs only in its guide text.
			loginService.cancel(loginListener);
			loginService.login(id, pw, "", null, loginListener);
		} else {
			guideText.setText(R.string.loading_auto_login);
			loginService.cancel(loginListener);
			loginService.login(id, pw, "", null, loginListener);
		}
	}

	/**
	 * 앱 업데이트 필요시 보여주는 다이얼로그의 Event Listener
	 */
	private ListDialog.ListDialogListener appUrlDialogListener = new ListDialog.ListDialogListener() {
		// Opens the store page for a forced update; close only takes the click lock, because the
		// dismiss listener set in handleInitStatus finishes the intro.
		@Override
		public void onConfirm(Bundle data) {
			if (!acquireClickLock()) return;

			String appUrl = null;
			if (data != null) {
				appUrl = data.getString("app_url");
			}

			if (!TextUtils.isEmpty(appUrl)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(appUrl);
				intent.setData(uri);

				try {
					SLog.i(tag, "appUrl=" + uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		}

		@Override
		public void onClose(Bundle data) {
			if (!acquireClickLock()) return;
		}
	};
	/**
	 * Used after the init request fails: confirm retries it and close ends the intro.
	 */
	private ListDialog.ListDialogListener exitDialogListener = new ListDialog.ListDialogListener() {
		@Override
		public void onConfirm(Bundle data) {
			if (!acquireClickLock()) return;

			guideText.setText(R.string.intro_check_version);
			// The retry goes straight to the network service, past the initRequested guard, which
			// is already true by then.
			loginService.cancel(initStatusListener);
			loginService.getInitStatus(initStatusListener);
		}

		@Override
		public void onClose(Bundle data) {
			if (!acquireClickLock()) return;
			finish();
		}
	};

	/**
	 * Receives the saved token string; cancellation or failure leads to the login screen.
	 */
	private OnStatusListener tokenListener = new OnStatusListener() {

		@Override
		public void onCancelled() {
			navigateTo(LoginActivity.class);
		}

		@Override
		public void onFailed(Exception e) {
			navigateTo(LoginActivity.class);
		}

		@Override
		public void onReceived(Object data) {
			handleReadToken((String) data);
		}

		/**
		 * 통합계정를 지원하는 경우 저장된 정보를 읽어, 없을 경우 로그인창으로 이동한다.
		 * @param sso 저장된 통합계정 정보
		 */
		public void handleReadToken(String sso) {
			SLog.d(tag, " ++ readToken=" + sso);

			// An empty or null token means nothing is saved, so the user signs in by hand.
			if (!TextUtils.isEmpty(sso)) {
				// A required agreement takes precedence over auto-login; the token travels in the
				// dialog's data under "sso" for ssoDialogListener.
				if (PrefStore.isAgreementRequired(IntroActivity.this)) {
					ListDialog dialog = new ListDialog(IntroActivity.this);
					dialog.setTitle(getString(R.string.usring_confirm_title));
					dialog.setContent(getString(R.string.usring_confirm_content));
					dialog.setConfirmText(getString(R.string.agreement));
					dialog.setCloseText(getString(R.string.cancel));
					dialog.setListener(ssoDialogListener);
					dialog.getData().putString("sso", sso);

					((SCampusApplication) getApplication()).showDialog(dialog);
				} else if (PrefStore.isAutoLoginSaved(IntroActivity.this)) {
					// Auto-login uses the stored id and password, not the token.
					executeLogin(credentials.id, credentials.password);
				} else { // 자동 로그인을 사용하지 않으면 로그인 화면으로 이동
					navigateTo(LoginActivity.class);
				}
			} else {
				navigateTo(LoginActivity.class);
			}
		}
	};

	/**
	 * 자동 로그인 기능을 제공하는 경우 자동로그인 정보를 조회하기 위한 Listener
	 */
	private OnStatusListener autoLoginListener = new OnStatusListener() {
		// If the BLE lookup is cancelled, the login still goes ahead with no BLE list.
		@Override
		public void onCancelled() {
			guideText.setText(R.string.loading_auto_login);
			loginService.cancel(loginListener);
			loginService.login(credentials.id, credentials.password, "", null, loginListener);
		}

		@Override
		public void onFailed(Exception e) {
			navigateTo(LoginActivity.class);
		}

		@Override
		public void onReceived(Object data) {
			handleBleList((ArrayList) data);
		}

		/**
		 * 신호 세기가 가장 강한 BLE 정보로 자동 로그인한다.
		 * @param vo 조회된 BLE 목록
		 */
		public void handleBleList(ArrayList<BleList> vo) {

			// Keeps only the entry with the highest bleRssi, skipping zero: from "-70", "-55" and
			// "0" it keeps "-55", so the list sent with the login has at most one entry.
			ArrayList<BleList> bleList = new ArrayList<BleList>();
			int selPower = Integer.MIN_VALUE;
			BleList selVo = null;

			for (BleList temp : vo) {

				// bleRssi is parsed as a decimal string, and a value that is not a number throws
				// NumberFormatException here.
				Integer power = Integer.valueOf(temp.bleRssi);

				if (power == null || power == 0) continue;
				if (power > selPower) {
					selPower = power;
					selVo = temp;
				}
			}

			// When every reading is zero or the list is empty, the login is sent with an empty
			// list.
			if (selVo != null) {
				bleList.add(selVo);
			}

			SLog.i("Intro", " ++ auto login.");

			guideText.setText(R.string.loading_auto_login);
			loginService.cancel(loginListener);
			loginService.login(credentials.id, credentials.password, "", bleList, loginListener);
		}
	};

	/**
	 * 로그인 요청을 처리하는 결과 Listener
	 */
	private HttpBaseConnectionTask.OnStatusListener loginListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onCancelled() {
			// Cancellation and failure both return to the login screen with the same failure
			// message after the usual delay.
			navigateWithResId(LoginActivity.class, R.string.toast_fail_login);
		}

		@Override
		public void onFailed(Exception e) {
			navigateWithResId(LoginActivity.class, R.string.toast_fail_login);
		}

		@Override
		public void onReceived(ResMsgHeader header, Object vo) {
			handleLoginResult(header, (ResLogin) vo);
		}

		@Override
		public void onSessionError(ResMsgHeader header) {
			navigateAfterDelay(LoginActivity.class, header.resMsg);
		}

		/**
		 * 로그인 요청 결과를 처리한다.
		 *
		 * @param header ResMsgHeader
		 * @param vo ResLogin
		 */
		public void handleLoginResult(ResMsgHeader header, ResLogin vo) {

			// "000000" is the success code; any other code sends the server message to the login
			// screen.
			if (TextUtils.equals(header.resCd, "000000")) {
				// 로그인 시 인증에 성공했으나 사용자 권한정보를 내려받지 못한 경우
				if (TextUtils.isEmpty(vo.authType)) {
					// Authentication passed but no role came back, so the user is sent back with
					// an id or password error.
					hideLoading(tag);
					navigateAfterDelay(LoginActivity.class, getString(R.string.error_check_id_pwd));

					return;
				}

				// 사용자 권한 정보를 저장한다.
				PrefStore.setAuthType(IntroActivity.this, vo.authType);
				// Saving the auth type, token and credentials comes before the main screen starts,
				// so that screen can read them.
				tokenService.saveToken(credentials.id, null);

				credentials.save();

				Intent intent = new Intent(IntroActivity.this, MainActivity.class);

				// Maps the numeric auth type to the user_type extra: "0" gives type_stu, "31"
				// gives type_hpro; any code not listed adds no user_type extra.
				if (TextUtils.equals(vo.authType, "0")) {
					intent.putExtra("user_type", "type_stu");
				} else if (TextUtils.equals(vo.authType, "3")) {
					intent.putExtra("user_type", "type_ma");
				} else if (TextUtils.equals(vo.authType, "1")) {
					intent.putExtra("user_type", "type_pro");
				} else if (TextUtils.equals(vo.authType, "2")) {
					intent.putExtra("user_type", "type_ch");
				} else if (TextUtils.equals(vo.authType, "4")) {
					intent.putExtra("user_type", "type_ass");
				} else if (TextUtils.equals(vo.authType, "31")) {
					intent.putExtra("user_type", "type_hpro");
				} else if (TextUtils.equals(vo.authType, "32")) {
					intent.putExtra("user_type", "type_dep");
				} else if (TextUtils.equals(vo.authType, "33")) {
					intent.putExtra("user_type", "type_dean");
				} else if (TextUtils.equals(vo.authType, "34")) {
					intent.putExtra("user_type", "type_cod");
				}


				// Each lecture's period list is sorted in place before the response is put in the
				// bundle, so the main screen receives it in order.
				ArrayList<LectureList> todayLectureList = vo.todayLectureList;
				for (LectureList lectureList : todayLectureList) {
					if (lectureList != null) {
						if (lectureList.periodList != null) {
							// A shorter period sorts first, then a Collator compares them:
							// "1", "2", "10" sort as "1", "2", "10".
							Collections.sort(lectureList.periodList, periodComparator);
						}
					}
				}

				// The whole response goes as a Parcelable inside a nested Bundle under
				// "login_data", next to the server time and the login id.
				Bundle bundle = new Bundle();
				bundle.putParcelable("login_data", vo);

				intent.putExtra("sys_time", header.sysTime);
				intent.putExtra("login_data", bundle);
				intent.putExtra("login_id", credentials.id);

				// The main screen starts at once, with no 3-second wait, and the intro finishes.
				startActivity(intent);
				finish();
			} else {
				navigateAfterDelay(LoginActivity.class, header.resMsg);
			}
		}
	};

	/**
	 * Compares period strings by length first, then by locale collation.
	 */
	private final Comparator<PeriodList> periodComparator = new Comparator<PeriodList>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(PeriodList o1, PeriodList o2) {
			// Lengths differ, so "12" after "9" follows from the length alone: 2 − 1 is positive.
			if (o1.period.length() != o2.period.length()) {
				return o1.period.length() - o2.period.length();
			}
			// Equal lengths fall back to the default-locale Collator, so "03" comes before "07".
			return collator.compare(o1.period, o2.period);
		}
	};

	/** The message stays until it is closed; the intro finishes then. */
	private void showAlertThenFinish(String message) {
		ListDialog dialog = new ListDialog(this);
		dialog.setTitle(getString(R.string.alert));
		dialog.setContent(message);
		dialog.setShowClose(false);
		// Closing the dialog by any means triggers this listener and ends the intro.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		((SCampusApplication) getApplication()).showDialog(dialog);
	}

	private void navigateTo(Class targetClass) {
		navigateAfterDelay(targetClass, null);
	}

	/**
	 * Resolves a string resource into the message that navigateAfterDelay hands to showAlert.
	 */
	private void navigateWithResId(Class targetClass, int resId) {
		navigateAfterDelay(targetClass, getString(resId));
	}

	/**
	 * Shows errorMsg, then schedules the switch so it happens no earlier than 3 seconds after
	 * startTime.
	 */
	private void navigateAfterDelay(Class targetClass, String errorMsg) {
		showAlert(errorMsg);

		// 인트로 시작 후 최소 3초가 지난 뒤 이동
		long elapsedTime = System.currentTimeMillis() - startTime;
		navigateTask = new NavigateTask(targetClass);
		// Example: 1200 ms after startTime the delay is 1800 ms; past 3 seconds the delay is
		// negative and the handler runs the task as soon as it can.
		handler.postDelayed(navigateTask, 3000L - elapsedTime);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 0.1초 뒤 로딩 애니메이션 시작
		handler.removeCallbacks(loadingAnimator);
		// Removing first keeps only one animator post pending when onResume runs repeatedly.
		handler.postDelayed(loadingAnimator, 100);

		// Also resumes the flow after returning from the exact-alarm settings screen.
		if (permissionGranted) {
			checkPermissionsAndInit();
		}
	}

	@Override
	protected void onDestroy() {

		// Removes the pending navigation and cancels every listener, so no callback starts a
		// screen or shows a dialog after the intro is gone.
		if (handler != null && navigateTask != null) {
			handler.removeCallbacks(navigateTask);
		}
		if (loginService != null) {
			loginService.cancel(initStatusListener);
			loginService.cancel(loginListener);
		}
		if (tokenService != null) {
			tokenService.cancel(tokenListener);
		}
		if (autoLoginService != null) {
			autoLoginService.cancel(autoLoginListener);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops both the posted runnable and any animation already running while the screen is
		// hidden.
		handler.removeCallbacks(loadingAnimator);
		loadingAnimator.stop();
		if (loadingAnimation != null) {
			loadingAnimation.stop();
		}
		super.onPause();
	}
}
