/*
 * Builds the settings screen and reacts to its rows: Bluetooth and beacon checks, widget
 * auto-update, automatic attendance, push notifications, auto-login, app version, account-type
 * switching and logout. getView inflates the layout, initServices takes the shared network, beacon
 * and file-storage objects from the application, and init shows or hides sections by user type and
 * then requests push settings, whose reply also supplies the newest version and the list of
 * account types. Toggle rows go through rowEventListener and plain taps through onClick; each
 * network reply arrives on a listener field that hides the loading indicator shown under tag.
 * Switching account type logs in again and reopens MainActivity, while logout clears stored
 * session values and returns to LoginActivity. onResume and onPause register and unregister a
 * Bluetooth state receiver as a pair, so the Bluetooth row follows the adapter.
 */
package kr.ac.welvonix.attend.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import dialog.ChoiceDialog;
import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogout;
import kr.ac.welvonix.attend.protocol.vo.response.ResPushSettings;
import kr.ac.welvonix.attend.protocol.vo.response.ResRegistPushSettings;
import kr.ac.welvonix.attend.service.BLEWakeupService;
import kr.ac.welvonix.attend.service.EndLectureBLEWakeupService;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.ui.component.ActionBar;
import kr.ac.welvonix.attend.ui.component.SettingsSectionArrowRow;
import kr.ac.welvonix.attend.ui.component.SettingsSectionHeader;
import kr.ac.welvonix.attend.ui.component.SettingsSectionRow;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import network.BeaconRequester;
import app.network.FileStorage;
import app.network.NetworkManager;
import app.network.PrefStore;
import app.network.BleScanner;
import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.TermUtils;

/**
 * Settings fragment. Toggle rows report through rowEventListener, and rows that open dialogs or
 * screens report through the OnClickListener implemented here.
 */
public class AttendSettingsFragment extends BaseOptionsFragment implements View.OnClickListener {
		
	private Handler handler;
	/**
	 * Every showLoading and hideLoading call in this class uses this key, so any listener can hide
	 * the indicator that another path showed.
	 */
	private String tag = AttendSettingsFragment.class.getSimpleName();
	
	/**
	 * Used for push settings, push registration, login and logout requests.
	 */
	private NetworkManager apiService;
	private BeaconRequester beaconRequester;
	/**
	 * Local session store. Its logout result always ends in logout() through sessionListener.
	 */
	private FileStorage sessionRequester;
	/**
	 * Raw list of ResPushSettings.AuthType, filled from the push-settings reply and null until
	 * then. Item i in the account-type dialog is built from element i, so a selected position
	 * indexes straight back into this list.
	 */
	private ArrayList authList;
	
	// 비콘 hearder 영역
	private View beaconHeader;
	// 블루투스 연결 row
	private SettingsSectionRow beaconBleRow;
	// 비콘 연결 row
	private SettingsSectionArrowRow beaconSigRow;
	
	// 위젯 설정 header 영역
	private View widgetHeader;
	// 위젯 설정 자동 갱신
	private SettingsSectionRow widgetAutoUpdateRow;

	// 출석설정 header 영역
	private View attendHeader;
	// 자동 출석 설정
	private SettingsSectionRow attendAutoRow;

	// 계정전환 버튼
	private Button changeAuthorityButton;
	
	// 앱 버전 업데이트 관련
	private SettingsSectionArrowRow versionCurrentRow;
	private TextView versionNewestView;
	/**
	 * App store link from the latest push-settings reply. It is handed to the upgrade dialog under
	 * the "app_url" key.
	 */
	private String appUrl;
	
    // 푸시메세지 row
    private SettingsSectionRow notiRow;
    
    // 로그인 관련 row
    private SettingsSectionArrowRow loginRow;

	// 자동로그인 row
	private SettingsSectionRow autoLoginRow;

	/**
	 * Created in init and cancelled on both logout paths.
	 */
	private BleScanner bleScanner;
	/**
	 * Created only for the user types that show the beacon section. onResume and onPause test the
	 * same type list before using it.
	 */
	private IntentFilter bluetoothFilter;
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the caller attaches the returned view.
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		
		beaconHeader = rootView.findViewById(R.id.SETTING_BEACON_HEADER);
		beaconBleRow = rootView.findViewById(R.id.SETTING_BEACON_BLE_ROW);
		beaconSigRow = rootView.findViewById(R.id.SETTING_BEACON_SIG_ROW);
		
		widgetHeader = rootView.findViewById(R.id.SETTING_WIDGET_HEADER);
		widgetAutoUpdateRow = rootView.findViewById(R.id.SETTING_WIDGET_AUTOUPDATE);

		attendHeader = rootView.findViewById(R.id.SETTING_ATTENDMANAGE_HEADER);
		attendAutoRow = rootView.findViewById(R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW);
		// The attendance section starts hidden; init shows it again only for STU and PRO.
		attendHeader.setVisibility(View.GONE);
		attendAutoRow.setVisibility(View.GONE);
		
		changeAuthorityButton = rootView.findViewById(R.id.SETTING_CHANGE_AUTHORITY);
		
		versionCurrentRow = rootView.findViewById(R.id.SETTING_VERSION_CURRENT);
		versionNewestView = rootView.findViewById(R.id.SETTING_VERSION_NEWEST);
		
		notiRow = rootView.findViewById(R.id.SETTING_NOTI_ROW);

		loginRow = rootView.findViewById(R.id.SETTING_LOGIN_ROW);
		autoLoginRow = rootView.findViewById(R.id.SETTING_AUTO_LOGIN);
		
		// initServices must run before init, because init ends by calling
		// apiService.getPushSettings.
		initServices();
		init();
		
		return rootView;
	}
	
	/**
	 * When the fragment is detached this returns early and leaves the service fields unset.
	 */
	private void initServices() {
		Activity context = getActivity();
		
		if (context == null) {
			return;
		}
		
		// The handler is created once and kept when the view is recreated.
		if (handler == null) {
			handler = new Handler();
		}

		SCampusApplication app = (SCampusApplication)context.getApplication();
		apiService = app.getNetworkManager();
		
		beaconRequester = app.getBeaconRequester();
		sessionRequester = app.getFileStorage();
	}
	
	private void init() {
		FragmentActivity context = getActivity();
		
		if (context == null) {
			return;
		}

		bleScanner = new BleScanner(context);
		// The auto-login switch starts from the stored flag.
		autoLoginRow.setChecked(PrefStore.isAutoLoginSaved(context));
        autoLoginRow.setEventListener(rowEventListener);
		
		// The user type from the base class decides which sections appear.
		BaseActivity.UserType userType = this.getUserType();

		// 비콘 BLE 설정
		if (userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU || 
			userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.AS ||
			userType == BaseActivity.UserType.HPRO || userType == BaseActivity.UserType.DEP ||
			userType == BaseActivity.UserType.DEAN || userType == BaseActivity.UserType.COD
		) {
			// 위젯 자동 업데이트
			widgetAutoUpdateRow.setChecked(PrefStore.isWidgetAutoUpdate(context));
			// The widget switch's checked state is set for every listed type, but only non-MA
			// users see the row and get its listener.
			if (userType != BaseActivity.UserType.MA) {
				widgetHeader.setVisibility(View.VISIBLE);
				widgetAutoUpdateRow.setVisibility(View.VISIBLE);
				widgetAutoUpdateRow.setEventListener(rowEventListener);
			}

			beaconHeader.setVisibility(View.VISIBLE);
			beaconBleRow.setVisibility(View.VISIBLE);
			beaconSigRow.setVisibility(View.VISIBLE);

			if (userType == BaseActivity.UserType.STU || userType == BaseActivity.UserType.PRO) {
				// 출석 설정
				attendHeader.setVisibility(View.VISIBLE);
				attendAutoRow.setVisibility(View.VISIBLE);
				// The header is retitled for PRO only when the view really is a
				// SettingsSectionHeader.
				if (userType == BaseActivity.UserType.PRO && this.attendHeader instanceof SettingsSectionHeader) {
					SettingsSectionHeader header = (SettingsSectionHeader)attendHeader;
					header.titleView.setText(getString(R.string.settings_section_attendmanager_header_pro));
				}

				boolean permissionAllow = CommonUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, context);
				// The stored state is refreshed before it is read. The switch shows on only when
				// the preference is enabled and fine location is granted; for example, an enabled
				// preference with the permission revoked shows off.
				PrefStore.refreshBleAttendState(context);
				boolean attendEnabled = PrefStore.isBleAttendEnabled(context);
				boolean autoAttend = attendEnabled && permissionAllow;

				if (userType == BaseActivity.UserType.PRO) {
					attendAutoRow.setTitle(getString(R.string.settings_section_attendmanager_attend_pro));
				} else {
					attendAutoRow.setTitle(getString(R.string.settings_section_attendmanager_attend));
				}

				attendAutoRow.setChecked(autoAttend);
				attendAutoRow.setEventListener(rowEventListener);
			} else {
				this.attendHeader.setVisibility(View.GONE);		//출석설정 안보이게.
				this.attendAutoRow.setVisibility(View.GONE);
			}

			// 블루투스 버튼 상태 복원
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// A null adapter, meaning the device has no Bluetooth, shows the row unchecked.
			boolean isEnabled = adapter != null && adapter.isEnabled();
			beaconBleRow.setChecked(isEnabled);
			beaconBleRow.setEventListener(rowEventListener);
			beaconSigRow.setOnClickListener(this);
			// Kept for onResume, which registers the state receiver with it.
			bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		} else {
			this.beaconHeader.setVisibility(View.GONE);
			this.beaconBleRow.setVisibility(View.GONE);
			this.beaconSigRow.setVisibility(View.GONE);
			this.attendHeader.setVisibility(View.GONE);
			this.attendAutoRow.setVisibility(View.GONE);
		}

		// Hidden until a push-settings reply lists more than one account type.
		changeAuthorityButton.setVisibility(View.GONE);

		String versionName = CommonUtils.getAppVersionName(context);
		// The version row starts with no arrow, no option and no click. handlePushSettings turns
		// it into an update link when the server version requires an update.
		versionCurrentRow.setArrowVisible(false);
		versionCurrentRow.setOption(null);
		versionCurrentRow.setOnClickListener(null);
		final String currentLabel = context.getString(R.string.settings_section_version_current);
		versionCurrentRow.setTitle(currentLabel + " " + versionName);
		
		changeAuthorityButton.setOnClickListener(this);
		
		loginRow.setOnClickListener(this);
		
		notiRow.setEventListener(rowEventListener);
		
		// Every pushSettingsListener outcome hides this indicator again: failure, cancel, session
		// error and the handled reply.
		showLoading(tag);
		apiService.getPushSettings(pushSettingsListener);
	}
	
	@Override
	public void setActionBar(ActionBar actionBar) {
		actionBar.setBackVisible(true);
		actionBar.setMenuVisible(true);
	}

	/**
	 * One listener serves every toggle row and dispatches on the view id. Each branch treats
	 * isChecked as the state before the tap, so true means the user is switching off; auto-login,
	 * for instance, stores !isChecked.
	 */
	private SettingsSectionRow.OnRowClickListener rowEventListener = new SettingsSectionRow.OnRowClickListener() {
		@Override
		public void onRowClicked(View v, boolean isChecked) {
			if (!canExcute()) {
				return;
			}
			int viewId = v.getId();

			if (viewId == R.id.SETTING_BEACON_BLE_ROW) {
				//bluetooth enable 처리
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

				// A null default adapter means the device has no Bluetooth at all.
				if (adapter == null) {
					showToast(R.string.unsupport_bluetooth_guide);
					return;
				}

				// API 33 (Android 13) 이상에서는 시스템 UI로 이동
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// On API 33 and higher the row only opens the system Bluetooth settings. The
					// switch is updated later by the receiver or by onResume.
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					startActivity(intent);
					return;
				}

				// A checked row means Bluetooth is being turned off. On API 31–32 this needs
				// BLUETOOTH_CONNECT; if it is missing, the permission is requested with code 1001
				// and the method returns, so the user has to tap again after granting it.
				if (isChecked) {
					// Permission check for Android 12 (API 31) and higher
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
							// Request the permission
							ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 1001);
							return; // Don't try to disable if permission isn't granted
						}
					}
					adapter.disable();
				} else {
					// Turning on goes through the system enable dialog rather than enabling the
					// adapter directly.
					Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(intent);
					// 실제 상태 반영은 onResume 또는 BroadcastReceiver에서 처리
				}
			}else if (viewId == R.id.SETTING_NOTI_ROW) {
				// 알림 설정
				showLoading(tag);
				// Any pending registration is cancelled first, so only the latest toggle's reply
				// updates the row. A checked row sends "N" and an unchecked one sends "Y"; the row
				// then follows the pushYN value the server returns.
				apiService.cancel(registPushSettingsListener);
				apiService.registPushSettings(isChecked ? "N" : "Y", registPushSettingsListener);

			} else if (viewId == R.id.SETTING_ATTENDMANAGE_ATTENDAUTO_ROW) {
				// 자동출석 설정
				FragmentActivity context = getActivity();

				if (context == null) {
					return;
				}
				// Turning off stores both flags as false, unchecks the row, cancels the three
				// alarm kinds and stops both wake-up services. No permission or state checks are
				// made on this path.
				if (isChecked) {
					PrefStore.setAutoAttendEnabled(context, false);
					attendAutoRow.setChecked(false);
					PrefStore.setBleAttendEnabled(context, false);
					CommonUtils.cancelBleAlarm(context);
					CommonUtils.cancelObservingAlarms(context);
					CommonUtils.cancelEndLectureAlarm(context);
					context.stopService(new Intent(context, BLEWakeupService.class));
					context.stopService(new Intent(context, EndLectureBLEWakeupService.class));
					return;
				}

				// On API 31 and higher the list holds three permissions (scan, connect and fine
				// location); below that it holds only fine location.
				ArrayList<String> permissionList = new ArrayList<>();

				// Permission requirements based on API 31
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					permissionList.add(android.Manifest.permission.BLUETOOTH_SCAN);
					permissionList.add(android.Manifest.permission.BLUETOOTH_CONNECT);
				}
				permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);

				String[] permissionArray = new String[permissionList.size()];
				permissionList.toArray(permissionArray);

				// Request code 2. When this returns false, nothing is stored and the row is not
				// set checked here.
				if(!CommonUtils.requestPermissions(permissionArray, context, 2)) {
					return;
				}

				BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				// On API 33 and higher the adapter must already be on; the user gets a toast
				// instead of an enable prompt.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					BluetoothAdapter adapter = manager.getAdapter();
					if (!adapter.isEnabled()) {
						showToast(R.string.bluetooth_enable);
						return;
					}
				}

				// Automatic network time must be on; otherwise a guide toast is shown and nothing
				// is enabled.
				if (!CommonUtils.isAutoTimeEnabled(context)) {
					showToast(R.string.settings_section_guide_autotime);
					return;
				}

				// Reached only after every check passes. Both flags are stored, then an auto
				// launch is scheduled from the current time in compact form and the stored user
				// id.
				PrefStore.setBleAttendEnabled(context, true);
				PrefStore.setAutoAttendEnabled(context, true);
				attendAutoRow.setChecked(true);
				TermUtils.scheduleAutoLaunch(
						context,
						DateUtils.formatCompactTimestamp(System.currentTimeMillis()),
						PrefStore.getUserId(context)
				);
			} else if (viewId == R.id.SETTING_AUTO_LOGIN) {
				Activity context = getActivity();

				if (context == null) {
					return;
				}
				// Auto-login needs both a saved id and a saved password. If either is missing, a
				// one-button notice is shown and the preference stays as it was.
				boolean idSaved = PrefStore.isIdSaved(context);
				boolean pwdSaved = PrefStore.isPasswordSaved(context);
				SLog.d(tag, "id=" + idSaved + ", pwd=" + pwdSaved);

				if (!idSaved || !pwdSaved) {
					ListDialog dialog = new ListDialog(context);
					dialog.setTitle(getString(R.string.alert));
					dialog.setContent(getString(R.string.settings_section_guide_prev_save_idpwd));
					dialog.setShowClose(false);

					((SCampusApplication)context.getApplication()).showDialog(dialog);
					return;
				}

				// The stored value and the row are both set to the opposite of the pre-tap state.
				PrefStore.setAutoLogin(context, !isChecked);
				autoLoginRow.setChecked(!isChecked);
			} else if (viewId ==  R.id.SETTING_WIDGET_AUTOUPDATE) {
				Activity context = getActivity();

				if (context == null) {
					return;
				}
				// The widget preference and row flip the same way as auto-login.
				PrefStore.setWidgetAutoUpdate(context, !isChecked);
				widgetAutoUpdateRow.setChecked(!isChecked);
			}
		}
	};

	/** 푸시 설정 가져오기(앱 버전 체크 포함) */
	private HttpBaseConnectionTask.OnStatusListener pushSettingsListener = new HttpBaseConnectionTask.OnStatusListener() {
		@Override
		public void onFailed(final Exception e) {
			hideLoading(tag);
			showToast(R.string.error_network);
		}
		
		@Override
		public void onReceived(final ResMsgHeader header, final Object data) {
			// The payload is cast to ResPushSettings.
			handlePushSettings(header, (ResPushSettings)data);
		}
		
		@Override
		public void onCancelled() {
			hideLoading(tag);
		}
		
		@Override
		public void onSessionError(final ResMsgHeader header) {
			/** 세션 만료 처리 */
			hideLoading(tag);
			// getActivity() is null when the fragment is detached; the resulting exception is
			// caught and printed, and the toast has already been shown.
			try {
				showToast(header.resMsg);
				((SCampusApplication)getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void handlePushSettings(final ResMsgHeader header, final ResPushSettings data) {
			// Only resCd "000000" updates the rows. Any other code shows the server message, and
			// loading is hidden in both cases.
			if (TextUtils.equals(header.resCd, "000000")) {
				
				// 푸시설정
				notiRow.setChecked(TextUtils.equals(data.pushYN, "Y"));
				
				// appUrl is stored even when no update is required.
				appUrl = data.appUrl;
				
				// 앱 버전 업데이트 체크
				String clientVersion = null;
				boolean needUpdate = false;
				Context context = getActivity();
				
				if (context != null) {
					clientVersion = CommonUtils.getAppVersionName(context);
					// When the fragment is detached, needUpdate stays false, so the version row
					// stays non-clickable.
					needUpdate = CommonUtils.isUpdateRequired(context, data.appVer);
				}
				
				if (needUpdate) {
					versionCurrentRow.setArrowVisible(true);
					versionCurrentRow.setOption(R.string.update);
					versionCurrentRow.setOnClickListener(AttendSettingsFragment.this);
				} else {
					versionCurrentRow.setArrowVisible(false);
					versionCurrentRow.setOption(null);
					versionCurrentRow.setOnClickListener(null);
				}
				
				authList = data.authList;
				// For example, two account types make the button visible; one type or a null list
				// keeps it gone.
				changeAuthorityButton.setVisibility((data.authList != null && data.authList.size() > 1) ? View.VISIBLE : View.GONE);
				
				// Detached, there is no context for the labels.
				if (context != null) {
					final String newestLabel = context.getString(R.string.settings_section_version_newest);
					final String currentLabel = context.getString(R.string.settings_section_version_current);
					versionNewestView.setText(newestLabel + " " + data.appVer);
					// The current-version title is rebuilt with the same label and version name
					// that init used.
					versionCurrentRow.setTitle(currentLabel + " " + clientVersion);
				}
				
			} else {
				showToast(header.resMsg);
			}
			hideLoading(tag);
		}
	};
	
    /** 푸시 설정하기 */
    private HttpBaseConnectionTask.OnStatusListener registPushSettingsListener = new HttpBaseConnectionTask.OnStatusListener() {
        
        @Override
        public void onFailed(final Exception e) {
			hideLoading(tag);
            showToast(R.string.error_network);
        }
        
        @Override
        public void onReceived(final ResMsgHeader header, final Object data) {
            handleRegistPushSettings(header, (ResRegistPushSettings)data);
        }
        
        @Override
        public void onCancelled() {
            hideLoading(tag);
        }
        
        @Override
        public void onSessionError(final ResMsgHeader header) {
            /** 세션 만료 처리 */
            hideLoading(tag);
            try {
                showToast(header.resMsg);
                ((SCampusApplication)getActivity().getApplication()).onSessionExpired();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private void handleRegistPushSettings(final ResMsgHeader header, final ResRegistPushSettings data) {
			if (TextUtils.equals(header.resCd, "000000")) {
				// The row is set only from the server's pushYN. Failure, cancel and error replies
				// leave it untouched here.
				notiRow.setChecked(TextUtils.equals(data.pushYN, "Y"));
			} else {
				showToast(header.resMsg);
			}
			hideLoading(tag);
		}
    };
	
	/** 세션리퀘스터 에러 시 바로 로그아웃 되도록함 **/
	private OnStatusListener sessionListener = new OnStatusListener() {

		// Every outcome, including failure and cancel, ends in logout(), so the local sign-out
		// happens whatever the file storage reports.
		@Override
		public void onFailed(final Exception e) {
			logout();
		}

		@Override
		public void onCancelled() {
			logout();
		}

		@Override
		public void onReceived(final Object data) {
			logout();
		}
	};
	
	private OnStatusListener beaconListListener = new OnStatusListener() {
		@Override
		public void onFailed(final Exception e) {
			hideLoading(tag);
			// Shows the exception's own message instead of the generic network string.
			showToast(e.getMessage());
		}
		
		@Override
		public void onReceived(final Object data) {
			// The received list is passed to showBeaconSignatureDialog, and loading is hidden
			// afterwards.
			handleBeaconList((ArrayList)data);
		}
		
		@Override
		public void onCancelled() {
			hideLoading(tag);
		}
		
		private void handleBeaconList(final ArrayList data) {
			showBeaconSignatureDialog(data);
			
			hideLoading(tag);
		}
	};

	/** 비콘시그니처 연결 관련 다이얼로그 **/
	private void showBeaconSignatureDialog(ArrayList data){

		//다이얼로그 문구 및 오케이 여부 처리
		if (getUserType() == BaseActivity.UserType.STU || getUserType() == BaseActivity.UserType.PRO) {
			// Reached only for STU and PRO; for any other user type no dialog is shown.
			Activity context = getActivity();

			if (context == null) {
				return;
			}
			ListDialog dialog = new ListDialog(context);
			dialog.setTitle(getString(R.string.dialog_becon_sig_title));

			// Only show OK if we found at least 1 valid beacon
			if (getUserType() == BaseActivity.UserType.PRO){
				// PRO and students get different wording, and each chooses its text by whether the
				// list is empty. For example, zero beacons selects the "no" message.
				dialog.setContent(getString(data.size() > 0 ? R.string.dialog_becon_pro_sig_ok : R.string.dialog_becon_pro_sig_no));
			}else{
				dialog.setContent(getString(data.size() > 0 ? R.string.dialog_becon_sig_ok : R.string.dialog_becon_sig_no));
			}

			dialog.setShowClose(false);						//버튼이 하나만 보이게.

			((SCampusApplication)context.getApplication()).showDialog(dialog);
		}
	}

	/**
	 * On success, only the strongest BLE entry is passed to login. Cancel and failure log in with
	 * a null list.
	 */
	private OnStatusListener bleStrongestListener = new OnStatusListener() {
		@Override
		public void onReceived(final Object data) {
			pickStrongestBle((ArrayList<BleList>) data);
		}

		@Override
		public void onCancelled() {
			loginWithBles(null);
		}

		@Override
		public void onFailed(Exception e) {
			loginWithBles(null);
		}

		private void pickStrongestBle(ArrayList<BleList> bles) {
			ArrayList<BleList> filtered = new ArrayList<>();
			BleList strongest = null;
			// best starts at Integer.MIN_VALUE so the first non-zero reading always wins at first.
			// For readings -70, 0 and -55, the 0 is skipped and -55 is kept, giving a one-element
			// list; an all-zero input gives an empty list.
			int best = Integer.MIN_VALUE;

			for (BleList item : bles) {
				Integer rssi = Integer.valueOf(item.bleRssi);
				if (rssi == null || rssi == 0) {
					continue;
				}
				if (rssi > best) {
					best = rssi;
					strongest = item;
				}
			}

			if (strongest != null) {
				filtered.add(strongest);
			}
			loginWithBles(filtered);
		}

		// Logs in with the stored id and password and an empty third argument. Any earlier login
		// on loginListener is cancelled first, so only one reply is handled.
		private void loginWithBles(ArrayList<BleList> bles) {
			Activity context = getActivity();
			if (context == null) {
				return;
			}
			String userId = PrefStore.getUserId(context);
			String userPwd = PrefStore.getUserPwd(context);
			apiService.cancel(loginListener);
			apiService.login(userId, userPwd, "", bles, loginListener);
		}
	};
	
	private HttpBaseConnectionTask.OnStatusListener logoutListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onFailed(final Exception e) {
			// Even when the server logout fails, scanning stops and the local session logout still
			// runs; the alarms are cancelled only on the reply path.
			if (bleScanner != null) {
				bleScanner.cancel(true);
			}
			sessionRequester.logout(sessionListener);
		}

		@Override
		public void onReceived(final ResMsgHeader header, final Object data) {
			handleLogout((ResLogout)data);
		}

		@Override
		public void onCancelled() {
			// A cancelled logout only hides loading and does no local sign-out.
			hideLoading(tag);
		}

		@Override
		public void onSessionError(final ResMsgHeader header) {
			/** 세션 만료 처리 */
			hideLoading(tag);
			try {
				showToast(header.resMsg);
				((SCampusApplication)getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The contents of the reply are not inspected; any received reply leads to local sign-out
		// and alarm cancelling.
		private void handleLogout(final ResLogout data) {
			if (bleScanner != null) {
				bleScanner.cancel(true);
			}
			sessionRequester.logout(sessionListener);

			CommonUtils.cancelBleAlarm(getActivity());
			CommonUtils.cancelObservingAlarms(getActivity());
			CommonUtils.cancelEndLectureAlarm(getActivity());
		}
	};

    /* 로그아웃 확인 */
    private ListDialog.ListDialogListener logoutConfirmListener = new ListDialog.ListDialogListener() {

        @Override
        public void onConfirm(final Bundle data) {
            // The lecture filter is cleared before the request is sent. Loading is hidden later by
            // logout(), which every sessionListener outcome reaches.
            if (!canExcute()) {
                return;
            }
            FragmentActivity context = getActivity();

            if (context == null) {
                return;
            }
            PrefStore.setLectureFilter(context, null);

            showLoading(tag);

            String id = PrefStore.getUserId(context);

            /** 로그아웃 요청 */
            apiService.cancel(logoutListener);
            apiService.logout(id, logoutListener);
        }

        @Override
        public void onClose(final Bundle data) {
        }
    };
	
	/** 업그레이드 클릭 **/
	private ListDialog.ListDialogListener upgradeDialogListener = new ListDialog.ListDialogListener() {

		@Override
		public void onConfirm(final Bundle data) {
			if (!canExcute()) {
				return;
			}
			// The URL comes from the dialog's data bundle, where onClick stored appUrl. A null
			// bundle or an empty URL does nothing.
			String url = data != null ? data.getString("app_url") : null;

			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					/** 예외처리 해줘야 함 */
				}
			}
		}

		@Override
		public void onClose(final Bundle data) {
		}

	};
	
	/** 계정전환 이벤트 리스너 **/
	private ChoiceDialog.ChoiceListener authChoiceListener = new ChoiceDialog.ChoiceListener() {

		@Override
		public void onClose() {
		}

		@Override
		public void onSelected(final int position) {
			// position indexes authList, because onClick added the dialog items in authList order.
			if (!canExcute()) {
				return;
			}
			FragmentActivity context = getActivity();
			
			if (context == null) {
				return;
			}
			
			ResPushSettings.AuthType authType = (ResPushSettings.AuthType)authList.get(position);
			// The chosen type is stored before the comparison, so picking the current type still
			// writes it.
			PrefStore.setAuthType(context, authType.authType);
			
			String currentAuthCode = CommonUtils.getUserTypeCode(getUserType());
			
			// A null current code, or a choice equal to the current type (ignoring case), ends
			// here without logging in.
			if (currentAuthCode == null || currentAuthCode.equalsIgnoreCase(authType.authType)) {
				return;
			}
			
			String userId = PrefStore.getUserId(context);
			String userPwd = PrefStore.getUserPwd(context);
			
			showLoading(tag);
			apiService.cancel(loginListener);
			// Logs in again with the stored credentials and no BLE list. loginListener then
			// reopens MainActivity as the new account type.
			apiService.login(userId, userPwd, "", null, loginListener);
			PrefStore.isBleAttendEnabled(context);
		}
		
	};
	
	private HttpBaseConnectionTask.OnStatusListener loginListener = new HttpBaseConnectionTask.OnStatusListener() {
		
		@Override
		public void onFailed(final Exception e) {
			showToast(R.string.error_network);
			hideLoading(tag);
		}
		
		@Override
		public void onReceived(final ResMsgHeader header, final Object data) {
			handleLogin(header, (ResLogin)data);
		}
		
		@Override
		public void onCancelled() {
			hideLoading(tag);
		}
		
		@Override
		public void onSessionError(final ResMsgHeader header) {
			/** 세션 만료 처리 */
			hideLoading(tag);
			try {
				showToast(header.resMsg);
				((SCampusApplication)getActivity().getApplication()).onSessionExpired();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Only resCd "000000" opens MainActivity; any other code shows the server message. A
		// detached fragment returns before hideLoading runs.
		private void handleLogin(final ResMsgHeader header, final ResLogin data) {
			if (TextUtils.equals(header.resCd, "000000")) {
				final Context context = getActivity();
				
				if (context == null) {
					return;
				}
				
				final Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the top, closes the
				// activities above it and delivers this intent to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// The server's authType code picks the user_type extra. A code that matches no
				// branch adds no user_type extra.
				if (TextUtils.equals(data.authType, "0")) {
					/** 학생 **/
					intent.putExtra("user_type", "type_stu");
				} else if (TextUtils.equals(data.authType, "3")) {
					/** 관리자 **/
					intent.putExtra("user_type", "type_ma");
				} else if (TextUtils.equals(data.authType, "1")) {
					/** 교수 **/
					intent.putExtra("user_type", "type_pro");
				} else if (TextUtils.equals(data.authType, "2")) {
					intent.putExtra("user_type", "type_ch");
				} else if (TextUtils.equals(data.authType, "4")) {
					/** 조교 **/
					intent.putExtra("user_type", "type_ass");
				} else if (TextUtils.equals(data.authType, "31")) {
					/** 수석교수 **/
					intent.putExtra("user_type", "type_hpro");
				} else if (TextUtils.equals(data.authType, "32")) {
					/** 학과장 **/
					intent.putExtra("user_type", "type_dep");
				} else if (TextUtils.equals(data.authType, "33")) {
					/** 학장 **/
					intent.putExtra("user_type", "type_dean");
				} else if (TextUtils.equals(data.authType, "34")) {
					intent.putExtra("user_type", "type_cod");
				}
				
				ArrayList<LectureList> lectureList = data.todayLectureList;

				for (LectureList lecture : lectureList) {
					if (lecture != null && lecture.periodList != null) {
						// Periods are compared by length, then as text with the default-locale
						// Collator, so "9" sorts before "10".
						Collections.sort(lecture.periodList, periodComparator);
					}
				}

				// The login reply goes into a nested Bundle under "login_data". The server time,
				// the upper-cased login id and UPDATE status travel as extras alongside it.
				final Bundle bundle = new Bundle();
				bundle.putParcelable("login_data", data);

				intent.putExtra("sys_time", header.sysTime);
				intent.putExtra("login_data", bundle);
				intent.putExtra("login_id", getLoginId());
				intent.putExtra("status", BaseActivity.IntentStatus.UPDATE);
				startActivity(intent);
				
			} else {
				showToast(header.resMsg);
			}
			
			hideLoading(tag);
		}
	};
	
	/**
	 * Raw comparator used to sort each lecture's periods. The shorter string always sorts first;
	 * strings of equal length, such as "11" and "12", fall through to a Collator for the default
	 * locale captured when the fragment is created.
	 */
	private final Comparator periodComparator = new Comparator() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(final Object object1, final Object object2) {
			return comparePeriod((PeriodList)object1, (PeriodList)object2);
		}

		public final int comparePeriod(PeriodList pl1, PeriodList pl2) {
			if (pl1.period.length() != pl2.period.length()) {
				return pl1.period.length() - pl2.period.length();
			}
			return collator.compare(pl1.period, pl2.period);
		}
	};
	
	/** 권한명 얻기 **/
	private String getAuthorityName(final String authCode) {
		// Returns "" when the fragment is detached or the code matches no branch. Codes are
		// compared ignoring case.
		String authorityName = "";
		Context context = getActivity();
		
		if (context == null) {
			return authorityName;
		}
		
		if ("0".equalsIgnoreCase(authCode)) {
			authorityName = context.getString(R.string.authority_student);
        } else if ("1".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_faculty);
        } else if ("2".equalsIgnoreCase(authCode)) {
			authorityName = context.getString(R.string.authority_chapel);
			
        } else if ("3".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_manager);
        } else if ("4".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_assistant);
        } else if ("31".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_headprofessor);
        } else if ("32".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_departmenthead);
        } else if ("33".equalsIgnoreCase(authCode)) {
        	authorityName = context.getString(R.string.authority_dean);
        } else if ("34".equalsIgnoreCase(authCode)){
            authorityName = context.getString(R.string.authority_collegeofdean);
        }
		return authorityName;
	}
	
	@Override
	public void onClick(final View v) {
		if (!canExcute()) {
			return;
		}
		
		int id = v.getId();
		
		if (id == R.id.SETTING_BEACON_SIG_ROW) {
			/** 비콘 시그니처 **/
			
			BaseActivity.UserType userType = getUserType();
			
			// STU and PRO both request the beacon list, after cancelling any earlier request on
			// the same listener.
			if (userType == BaseActivity.UserType.STU || userType == BaseActivity.UserType.PRO) {
				// 모두 동일하게 Beacon API 사용
				showLoading(tag);
				beaconRequester.cancel(beaconListListener);
				beaconRequester.requestBeaconList(beaconListListener);
				
			} else if (userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.AS 
						|| userType == BaseActivity.UserType.HPRO || userType == BaseActivity.UserType.DEP 
						|| userType == BaseActivity.UserType.DEAN || userType == BaseActivity.UserType.COD) {
                FragmentActivity context = getActivity();
                if (context == null) {
                    return;
                }
                // checkBluetoothSupport may throw IllegalStateException; its message is shown and
                // isSupported stays false, so no screen opens.
                boolean isSupported = false;
                try {
                    isSupported = CommonUtils.checkBluetoothSupport(context);
                }catch(IllegalStateException e){
                    showToast(e.getMessage());
                }
				if(isSupported) {
                    /** 블루투스 연결관련 화면 **/
                    FragmentTransaction transaction = fm.beginTransaction();

                    // The BLE list screen is added over this fragment rather than replacing it.
                    // The back-stack entry is named after this class, so back returns here.
                    SettingsBleListFragment bleListFragment = new SettingsBleListFragment();

                    transaction.add(getBaseContainerId(), bleListFragment, SettingsBleListFragment.class.getSimpleName());
                    transaction.addToBackStack(AttendSettingsFragment.class.getSimpleName());
                    transaction.commit();
                }
			}
			
		} else if (id == R.id.SETTING_LOGIN_ROW) {
			// 로그아웃
			Activity context = getActivity();
			
			if (context == null) {
				return;
			}
			// Confirming runs logoutConfirmListener; closing does nothing.
			ListDialog dialog = new ListDialog(context);
			dialog.setTitle(getString(R.string.alert));
			dialog.setContent(getString(R.string.guide_logout));
			dialog.setListener(logoutConfirmListener);
			
			((SCampusApplication)context.getApplication()).showDialog(dialog);
		} else if (id == R.id.SETTING_VERSION_CURRENT) {
            Activity context = getActivity();
			if (context == null) {
				return;
			}
            ListDialog dialog = new ListDialog(context);
            dialog.setTitle(getString(R.string.alert));
            dialog.setContent(getString(R.string.upgrade));
            dialog.setListener(upgradeDialogListener);
            // appUrl travels in the dialog's data bundle and is read back by
            // upgradeDialogListener.
            dialog.getData().putString("app_url", appUrl);
            ((SCampusApplication)context.getApplication()).showDialog(dialog);
		} else if (id == R.id.SETTING_CHANGE_AUTHORITY) {
			
			Activity context = getActivity();
			
			if (context == null) {
				return;
			}
			
			ChoiceDialog dialog = new ChoiceDialog(context);
			dialog.setTitle(getString(R.string.settings_change_authority));
			
			// This button is visible only after a reply with more than one account type, and that
			// reply also set authList.
			for (Object obj : authList) {
				ResPushSettings.AuthType authType = (ResPushSettings.AuthType)obj;
				dialog.addItem(getAuthorityName(authType.authType));
			}
			
			// The current type is marked by matching display names, not by position.
			dialog.setCheckedItem(getAuthorityName(CommonUtils.getUserTypeCode(getUserType())));
			dialog.setListener(authChoiceListener);
			
			((SCampusApplication)context.getApplication()).showDialog(dialog);
		}
	}

	/**
	 * Returns null when detached or when no id is stored. Otherwise the id is upper-cased with the
	 * default locale and trimmed; for example, " ab1 " becomes "AB1".
	 */
	private String getLoginId() {
		FragmentActivity context = getActivity();

		if (context == null) {
			return null;
		}

		String id = PrefStore.getUserId(context);

		if (!TextUtils.isEmpty(id)) {
			return id.toUpperCase(Locale.getDefault()).trim();
		}

		return null;
	}

	/** 저장된 로그인 정보를 비우고 로그인 화면으로 이동 **/
	private void logout() {
		// Loading is hidden first, because this is where the logout flow started by
		// logoutConfirmListener ends.
		hideLoading(tag);
		FragmentActivity context = getActivity();

		if (context == null) {
			return;
		}
		// Five stored values are overwritten with "" so the next launch holds no session.
		PrefStore.setAuthType(context, "");
		PrefStore.setSessionId(context, "");
		PrefStore.setSessionKey(context, "");
		PrefStore.setLoginToken(context, "");
		PrefStore.setLoginInfo(context, "");

		Intent intent = new Intent("action.logout");
		// setPackage limits the "action.logout" broadcast to this app's own receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		// The host activity finishes after LoginActivity starts, so back does not return to the
		// settings screen.
		startActivity(new Intent(context, LoginActivity.class));
		context.finish();
	}

	@Override
	public void onDestroyView() {
		// Cancels the pending push-settings, logout, beacon-list and session requests before the
		// view is destroyed.
		hideLoading(tag);
		apiService.cancel(pushSettingsListener);
		apiService.cancel(logoutListener);
		beaconRequester.cancel(beaconListListener);
		sessionRequester.cancel(sessionListener);
		super.onDestroyView();
	}
	@Override
	public void refresh() {
	}

	/* 블루투스 설정 Receiver 시작 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing EXTRA_STATE counts as STATE_OFF. Only STATE_ON checks the row, so the
				// turning-on and turning-off states show unchecked.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

				beaconBleRow.setChecked(state == BluetoothAdapter.STATE_ON);
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Same type list as init, which guarantees bluetoothFilter was created before it is used
		// below.
		BaseActivity.UserType userType = this.getUserType();

		if(userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU ||
				userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.AS ||
				userType == BaseActivity.UserType.HPRO || userType == BaseActivity.UserType.DEP ||
				userType == BaseActivity.UserType.DEAN || userType == BaseActivity.UserType.COD
		) {
			final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// Re-reads the adapter each time the screen returns, since Bluetooth may have changed
			// while it was hidden, for example in the system settings opened on API 33 and higher.
			beaconBleRow.setChecked(adapter != null && adapter.isEnabled());

			FragmentActivity context = getActivity();

			if (context == null) {
				return;
			}
			// On API 34 and higher, receivers registered at runtime must declare an export flag.
			// RECEIVER_NOT_EXPORTED still receives this system broadcast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				// On API 34 and up a receiver flag is passed.
				context.registerReceiver(bluetoothStateReceiver, bluetoothFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(bluetoothStateReceiver, bluetoothFilter);
			}
		}
	}

	@Override
	public void onPause() {
		BaseActivity.UserType userType = this.getUserType();

		// Matches the onResume condition, so the receiver is unregistered only for user types that
		// registered it.
		if(userType == BaseActivity.UserType.MA || userType == BaseActivity.UserType.STU ||
				userType == BaseActivity.UserType.PRO || userType == BaseActivity.UserType.AS ||
				userType == BaseActivity.UserType.HPRO || userType == BaseActivity.UserType.DEP ||
				userType == BaseActivity.UserType.DEAN || userType == BaseActivity.UserType.COD
		) {
			Context context = getActivity();

			if (context != null) {
				context.unregisterReceiver(bluetoothStateReceiver);
			}
		}
		super.onPause();
	}
	/* 블루투스 설정 Receiver 끝 */
}
