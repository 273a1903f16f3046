/*
 * Shows the sign-in screen, fills the form from saved ID, password and auto-login choices, and
 * sends credentials through the application's shared NetworkManager. A login tap checks the input
 * and stores it in loginInfo. It may first show an agreement dialog, whose confirm handler reads
 * the ID and password back from the dialog's Bundle. login cancels any pending request before
 * sending a new one with connectionListener. On success, connectionListener stores the auth type
 * and check-box choices, sorts each lecture's periods, starts MainActivity with the response and
 * finishes this screen. statusListener takes a BLE scan result and resends the loginInfo
 * credentials with at most one beacon, and onDestroy detaches both listeners from the shared
 * services.
 */
package kr.ac.welvonix.attend.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import dialog.ListDialog;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.vo.OnStatusListener;
import model.LoginInfo;
import app.network.BleScanner;
import app.network.FileStorage;
import app.network.NetworkManager;
import app.network.PrefStore;
import app.attend.util.CommonUtils;

/**
 * @설명 : 로그인 정보를 입력 하는 화면 출력 클래스.
 */
public class LoginActivity extends BaseABActivity implements View.OnClickListener {

	/* 멤버 변수  */
	private EditText idInput;				// 입력한 아이디.
	private EditText passInput;				// 입력한 암호.
	private CheckBox idCheck;				// id checkbox.
	private CheckBox passCheck;				// pass 체크  checkbox.
	private CheckBox autoLoginCheck;		// 자동 로그인 체크  checkbox.
	
	private NetworkManager connection;			// 로그인 연동 클래스.
	private FileStorage tokenService;
	private BleScanner bleScanner;
	
	/**
	 * Holds the ID and password of the last attempt that passed the checks; the hidden test view
	 * and the BLE callbacks reuse these values instead of reading the fields again.
	 */
	private LoginInfo loginInfo;			// 아이디와 암호를 저장한 객체.
	private String tag = LoginActivity.class.getSimpleName();					// 로그 태그.
	

	
	/**
	 * @설명 : ID저장 체크 박스와 자동 로그인 박스의 상태를 변경 하는 리스너.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int id = buttonView.getId();
			// Keeps the boxes nested: auto-login implies password saving, which implies ID saving.
			// Each setChecked here fires this listener again for the other box, so unchecking ID
			// unchecks password, and that callback then unchecks auto-login too.
			if (id == R.id.LOGIN_CHECK_ID) {
				// ID 체크를 짝제 -> 암호 체크, 자동 로그인 체크 해제
				if(!isChecked){
					passCheck.setChecked(false);
					autoLoginCheck.setChecked(false);
				}
			} else if (id == R.id.LOGIN_CHECK_PASS) {
				// 암호 체크를 설정 -> ID체그 자동 설정
				if(isChecked){
					idCheck.setChecked(true);
				} 
				//then 암호 체크를 해제 -> 자동 로그인 체크 해제
				else{
					autoLoginCheck.setChecked(false);
				}
			} else if (id == R.id.LOGIN_AUTO_LOGIN) {
				// 자동 로그인을 선택 -> ID, 암호 체크 설정
				if(isChecked){
					idCheck.setChecked(true);
					passCheck.setChecked(true);
					autoLoginCheck.setChecked(true);
				}
			}
		}
	};
	
	/*
	 * onCreate(Bundle savedInstanceState)
	 * 수행행위 : Activity 생성시 호출되는 메소드.
	 * 수행 위치: 액티비티를 생성할 때
	 * @param savedInstanceState
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginInfo = new LoginInfo(this);
		// 디폴트 언어 설정.
		CommonUtils.setDefaultLanguage(getApplicationContext());
		setContentView(R.layout.activity_login);
		View view=this.getCustomActionBar();
		view.findViewById(R.id.ACTIONBAR_TITLE).setBackgroundResource(R.drawable.logo_welvonix_white);
		view.findViewById(R.id.ACTIONBAR_lINE).setVisibility(View.GONE);
		this.getCustomActionBar().setBackgroundColor(Color.parseColor("#0d2275"));
		// find views. 
		idInput = findViewById(R.id.LOGIN_INPUT_ID);
		passInput = findViewById(R.id.LOGIN_INPUT_PASS);
		idCheck = findViewById(R.id.LOGIN_CHECK_ID);
		passCheck = findViewById(R.id.LOGIN_CHECK_PASS);
		autoLoginCheck = findViewById(R.id.LOGIN_AUTO_LOGIN);
		
		// Runs before the check-box listener is attached, so restoring does not trigger the
		// cascade; a stored mix such as password on with ID off stays as saved.
		restoreSavedState();
		
		// set listeners.
		findViewById(R.id.LOGIN_BUTTON_LOGIN).setOnClickListener(this);
		
		SCampusApplication sApplication = (SCampusApplication)getApplication();
		connection = sApplication.getNetworkManager();
		tokenService = sApplication.getFileStorage();
		bleScanner = sApplication.getBleScanner();
		
		passInput.setTypeface(Typeface.DEFAULT);
		
		// 체크 박스 리스너 설정
		idCheck.setOnCheckedChangeListener(checkedChangeListener);
		passCheck.setOnCheckedChangeListener(checkedChangeListener);
		autoLoginCheck.setOnCheckedChangeListener(checkedChangeListener);
}
	
	/* onCreateOptionsMenu(Menu menu)
	 * 수행 위치: 옵션메뉴가 화면에 표시될 때.
	 * 수행행위 : 커스텀 액션바 설정.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Custom Action Bar 설정.
		getCustomActionBar().setBackVisible(false);
		getCustomActionBar().setMenuVisible(false);

		// Only when RELEASE_MODE is false: adds a square click target, with this activity as its
		// listener, and a label. The findViewById check stops duplicates from being added when the
		// menu is created again.
		if (SCampusApplication.RELEASE_MODE == false) {
			View view = getCustomActionBar().findViewById(R.id.ACTIONBAR_HIDDEN);
			if (view == null) {
				View newView = new View(this);
				newView.setId(R.id.ACTIONBAR_HIDDEN);
				int size = getResources().getDimensionPixelSize(R.dimen.actionbar_hidden_size);
				newView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
				newView.setOnClickListener(this);
				getCustomActionBar().addView(newView);
				
				TextView textView = new TextView(this);
				textView.setTextColor(Color.WHITE);
				textView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
				textView.setText(R.string.test_mode_fixed);
				getCustomActionBar().addView(textView);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	

	/*
	 * onDestroy()
	 * 수행행위 : Activity 가 메모리상에서 사라질 경우 호출되는 메소드.
	 * 수행위치 : 액티비티가 종료될 때.
	 */
	@Override
	protected void onDestroy() {
		// 이벤트 리스너 해지
		connection.cancel(connectionListener);
		// Unhooks this activity's listeners from the application-wide services so their callbacks
		// no longer run for it.
		bleScanner.cancel(statusListener);
		super.onDestroy();
	}


	/*
	 * @설명 : 로그인 시도 하는 함수.
	 * @param id
	 * @param pass
	 */
	private void login(String id, String pass) {
		SLog.w(tag, " ++ "+PrefStore.isSessionActive(LoginActivity.this));
			// Cancelling first leaves at most one request pending with connectionListener. This
			// path sends a null beacon list, where the BLE path sends a list of zero or one
			// beacons.
			connection.cancel(connectionListener);
			connection.login(id, pass, "", null, connectionListener);
	}

	/*
	 * @설명 : 사용자가 입력한 아이디를 반환.
	 * @return id
	 */
	private String getTrimmedId() {
		// Returns null for empty input. Otherwise it upper-cases with the default locale and then
		// trims, so " ab1 " becomes "AB1".
		String id = idInput.getText().toString();
		if(!TextUtils.isEmpty(id)){
			id = id.toUpperCase(Locale.getDefault()).trim();
		} else {
			id = null;
		}
		return id;
	}

	
	/**
	 * @설명 : 저장된 id, password, 자동로그인 상태를 불러 온다.
	 */
	private void restoreSavedState() {

		// Each saved flag decides whether its stored value is filled in, and the check boxes are
		// then set to exactly those flags.
		boolean idCheckState = PrefStore.isIdSaved(LoginActivity.this); 
		boolean passCheckState = PrefStore.isPasswordSaved(LoginActivity.this); 
		boolean autoCheckState = PrefStore.isAutoLoginSaved(LoginActivity.this); 
		if(idCheckState){
			String id = PrefStore.getUserId(LoginActivity.this); 
			idInput.setText(id);
		}
		if(passCheckState){
			String pass = PrefStore.getUserPwd(LoginActivity.this); 
		    passInput.setText(pass);
		}
		idCheck.setChecked(idCheckState);
		passCheck.setChecked(passCheckState);
		autoLoginCheck.setChecked(autoCheckState);
	}


	



	// onClick(View ) 메소드.
    @Override
    public void onClick(View v) {
        // A tap is ignored when acquireClickLock returns false; this also applies to the hidden
        // test view.
        if (acquireClickLock() == false) {
            return;
        }
    	int id = v.getId();
		if (id == R.id.LOGIN_BUTTON_LOGIN) {
				String trimmedId = getTrimmedId();
				String pass = passInput.getText().toString();
				// The ID is checked before the password, so only one alert is shown. Both values
				// go into loginInfo before the agreement check, so later callbacks can use them.
				if (TextUtils.isEmpty(trimmedId)){
					showAlertResource(R.string.error_check_id_before_login);
				} else if (TextUtils.isEmpty(pass)) {
					showAlertResource(R.string.error_check_pass_before_login);
				} else {
					loginInfo.id = trimmedId;
					loginInfo.password = pass;
					//로그인 시도.
						if (PrefStore.isAgreementRequired(this)) {
							ListDialog dialog =new ListDialog(LoginActivity.this);
							dialog.setTitle(getString(R.string.usring_confirm_title));
							dialog.setContent(getString(R.string.usring_confirm_content));
							dialog.setConfirmText(getString(R.string.agreement));
							dialog.setCloseText(getString(R.string.cancel));
							dialog.setListener(dialogListener);
							dialog.getData().putString("id", loginInfo.id);
							dialog.getData().putString("pass", loginInfo.password);
							((SCampusApplication)getApplication()).showDialog(dialog);
							return;
						}
						// The loading message uses this activity's tag, which every listener
						// callback passes to hideLoading.
						showLoadingMessage(getString(R.string.loading_login), tag);
						 // 디바이스 고유값 불러오기
						CommonUtils.getDeviceUuid(this);

						login(trimmedId, pass);
				}
		} else if (id == R.id.ACTIONBAR_HIDDEN) {
   				// Sends loginInfo.id as it stands, with an empty password, after a 200 ms delay.
   				// No input is read or checked on this path.
   				showLoading(tag);
   				new Handler().postDelayed(new Runnable() {	
   					@Override
   					public void run() {
   						login(loginInfo.id, "");
   					}
       			}, 200);
		}
	}

    
    
    private ListDialog.ListDialogListener dialogListener = new ListDialog.ListDialogListener() {
		@Override
		public void onConfirm(Bundle data) {
			if (acquireClickLock() == false) {
				return;
			}
			// Agreement is stored even when the Bundle lacks an ID or password; in that case no
			// login starts.
			PrefStore.setAgreed(LoginActivity.this, true);
		
			if(data!=null){
				String id = data.getString("id");
				String pass = data.getString("pass");
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pass)){
					showLoadingMessage(getString(R.string.loading_login), tag);
					 // 디바이스 고유값 불러오기
					CommonUtils.getDeviceUuid(LoginActivity.this);
					login(id, pass);
				}
			}
		}


		@Override
		public void onClose(Bundle data) {
			// 개인 정보 활용 동의 거절 했을 경우, click lock 해제를 위해 추가
			acquireClickLock();
		}

	};
    
    
    /**
     * Orders periods by string length first and then by collation. "2" therefore sorts before "10"
     * (length 1 against 2), while equal lengths such as "3" and "4" fall back to the Collator.
     */
    private Comparator<PeriodList> periodComparator = new Comparator<PeriodList>() {

		// Created once with the default locale and shared by every comparison this comparator
		// makes.
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(PeriodList o1, PeriodList o2) {
			if (o1.period.length() != o2.period.length()) {
				return o1.period.length() - o2.period.length();
			}
			return collator.compare(o1.period, o2.period);
		}

	};
	

    
    
	
	/**
	 * 로그인에 대한 후처리 인터페이스.
	 */
	private HttpBaseConnectionTask.OnStatusListener connectionListener = new HttpBaseConnectionTask.OnStatusListener() {

		@Override
		public void onSessionError(ResMsgHeader header) {
			// The server's message is shown as is, and the loading indicator started by the tap is
			// cleared.
			showAlert(header.resMsg);
			hideLoading(tag);
		}

		@Override
		public void onReceived(ResMsgHeader header, Object data) {
			handleLoginResponse(header, (ResLogin) data);
		}

		@Override
		public void onFailed(Exception e) {
			showAlertResource(R.string.error_network);
			hideLoading(tag);
		}

		@Override
		public void onCancelled() {
			hideLoading(tag);
		}


        //로그인 서버 응답 파싱.
        private void handleLoginResponse(ResMsgHeader header, ResLogin resLogin) {
            SLog.w(tag, "header=" + header);
            SLog.w(tag, "body=" + resLogin);

            // Only header code "000000" takes the success path. Any other code shows the server's
            // message and leaves saved settings unchanged.
            if (TextUtils.equals(header.resCd, "000000")) {

                // The boxes are read when the response arrives rather than at tap time, so changes
                // made while waiting take effect.
                boolean saveId = idCheck.isChecked();
                boolean savePassword = passCheck.isChecked();

                // An empty authType is rejected before anything is saved, and the user stays on
                // this screen.
                if (TextUtils.isEmpty(resLogin.authType)) {
                    // 권한이 없음.
                    hideLoading(tag);
                    showAlert(getString(R.string.error_check_id_pwd));
                    return;
                }
                // 권한을 저장한다.
                PrefStore.setAuthType(LoginActivity.this, resLogin.authType);



                tokenService.saveToken(loginInfo.id, null);

                // 체크 상태를 저장 한다.
                loginInfo.saveCheckState(saveId, savePassword);

                // 자동 로그인 설정을 저장.
                PrefStore.setAutoLogin(LoginActivity.this, autoLoginCheck.isChecked());

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                // user type을 intent에 포함 시킨다.

                if (TextUtils.equals(resLogin.authType, "0")) {
                    // Each listed authType string sets one user_type extra. An unlisted value such
                    // as "5" adds no user_type but still opens MainActivity.
                    intent.putExtra("user_type", "type_stu");
                } else if (TextUtils.equals(resLogin.authType, "3")) {
                    intent.putExtra("user_type", "type_ma");
                } else if (TextUtils.equals(resLogin.authType, "1")) {
                    intent.putExtra("user_type", "type_pro");
                } else if (TextUtils.equals(resLogin.authType, "2")) {
                    intent.putExtra("user_type", "type_ch");
                } else if (TextUtils.equals(resLogin.authType, "4")) {
                    intent.putExtra("user_type", "type_ass");
                } else if (TextUtils.equals(resLogin.authType, "31")) {
                    intent.putExtra("user_type", "type_hpro");
                } else if (TextUtils.equals(resLogin.authType, "32")) {
                    intent.putExtra("user_type", "type_dep");
                } else if (TextUtils.equals(resLogin.authType, "33")) {
                    intent.putExtra("user_type", "type_dean");
                } else if (TextUtils.equals(resLogin.authType, "34")) {
                    intent.putExtra("user_type", "type_cod");
                }

                // 시간표 정렬.
                ArrayList<LectureList> lectureList = resLogin.todayLectureList;
                // Null entries and entries without a period list are skipped. Sorting changes
                // resLogin in place before it is packed into the Bundle below.
                for (LectureList item : lectureList) {
                    if (item == null) {
                        continue;
                    }
                    ArrayList<PeriodList> periodList = item.periodList;
                    if (periodList != null) {
                        Collections.sort(periodList, periodComparator);
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putParcelable("login_data", resLogin);
                intent.putExtra("sys_time", header.sysTime);
                intent.putExtra("login_data", bundle);
                // login_id is read again from the input field through getTrimmedId, not taken from
                // loginInfo.
                intent.putExtra("login_id", getTrimmedId());
                intent.putExtra("status", BaseActivity.IntentStatus.UPDATE);
                startActivity(intent);
                // finish closes the login screen once MainActivity has been started.
                finish();
            } else {
                showAlert(header.resMsg);
            }
            // Reached on the failure branch and after finish on success. The empty-authType branch
            // has already hidden the indicator and returned.
            hideLoading(tag);
        }
    };

	/**
	 * BLE 스캔 결과 처리 후 로그인.
	 */
	private OnStatusListener statusListener = new OnStatusListener() {

		@Override
		public void onReceived(Object obj) {
			// bleList 객체를 선언.
			@SuppressWarnings("unchecked")
			ArrayList<BleList> beaconList = (ArrayList<BleList>) obj;
			selectStrongestBle(beaconList);
		}

		// BLE 신호값이 가장 강한 값 하나만 선택하도록 함.
		public void selectStrongestBle (ArrayList<BleList> beaconList) {
			ArrayList<BleList> strongestList = new ArrayList<BleList>();
			BleList strongest = null;

			// Picks the beacon with the highest RSSI and skips empty and zero readings. With
			// readings -80, 0 and -60, the -60 beacon wins. strongestList ends with that one
			// beacon, or stays empty if every reading was skipped.
			int strongestRssi = Integer.MIN_VALUE;

			for(BleList list : beaconList) {
				Integer rssi = list.bleRssi.isEmpty() ? null : Integer.valueOf(list.bleRssi);

				if(rssi == null) {
					continue;
				} else if (rssi == 0) {
					continue;
				} else if (rssi > strongestRssi) {
					strongestRssi = rssi;
					strongest= list;
				}
			}

			if(null != strongest) {
				strongestList.add(strongest);
			}

			SLog.w(tag, "id="+loginInfo.id);

			connection.cancel(connectionListener);
			// The scan result is sent with the credentials saved in loginInfo, and any pending
			// login request is cancelled first.
			connection.login(loginInfo.id, loginInfo.password, "" , strongestList, connectionListener);
		}
	

		@Override
		public void onFailed(Exception e) {
			// A failed or cancelled scan still logs in, with a null beacon list as on the plain
			// login path.
			connection.cancel(connectionListener);
			connection.login(loginInfo.id, loginInfo.password, "" ,null, connectionListener);
		}

		@Override
		public void onCancelled() {
			connection.cancel(connectionListener);
			connection.login(loginInfo.id, loginInfo.password, "" ,null, connectionListener);
		}
	};




}
