package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.attend.util.CryptoUtils;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;

/**
 * The app's stored settings, one SharedPreferences file. The password is kept encrypted with the
 * device key (CryptoUtils).
 */
public final class PrefStore {

	private static final String PREF_NAME = "welvonix_attend";

	private PrefStore() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	private static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	// 로그인 정보 (LoginInfo)

	public static String getUserId(Context context) {
		return getString(context, "user_id", "");
	}

	public static void setUserId(Context context, String userId) {
		putString(context, "user_id", userId);
	}

	public static String getUserPwd(Context context) {
		return CryptoUtils.decryptString(context, getString(context, "user_pwd", ""));
	}

	public static void setUserPwd(Context context, String password) {
		putString(context, "user_pwd", CryptoUtils.encryptString(context, password));
	}

	public static boolean isIdSaved(Context context) {
		return prefs(context).getBoolean("id_saved", false);
	}

	public static void setIdSaved(Context context, boolean saved) {
		putBoolean(context, "id_saved", saved);
	}

	public static boolean isPasswordSaved(Context context) {
		return prefs(context).getBoolean("pwd_saved", false);
	}

	public static void setPasswordSaved(Context context, boolean saved) {
		putBoolean(context, "pwd_saved", saved);
	}

	public static boolean isAutoLoginSaved(Context context) {
		return prefs(context).getBoolean("auto_login", false);
	}

	public static void setAutoLogin(Context context, boolean autoLogin) {
		putBoolean(context, "auto_login", autoLogin);
	}

	/** 사용자 권한 (ResLogin.authType), 로그아웃 시 "" */
	public static String getAuthType(Context context) {
		return getString(context, "auth_type", "");
	}

	public static void setAuthType(Context context, String authType) {
		putString(context, "auth_type", authType);
	}

	public static boolean isAuthValid(Context context) {
		return !TextUtils.isEmpty(getAuthType(context));
	}

	/** A user id and a role are stored: set by a successful login, the role is blanked by logout. */
	public static boolean isLoggedIn(Context context) {
		return !TextUtils.isEmpty(getUserId(context)) && isAuthValid(context);
	}

	public static boolean isSessionActive(Context context) {
		return prefs(context).getBoolean("login_state", false);
	}

	public static void setLoginState(Context context, boolean loggedIn) {
		putBoolean(context, "login_state", loggedIn);
	}

	public static void setSessionId(Context context, String value) {
		putString(context, "session_id", value);
	}

	public static void setSessionKey(Context context, String value) {
		putString(context, "session_key", value);
	}

	public static void setLoginToken(Context context, String value) {
		putString(context, "login_token", value);
	}

	public static void setLoginInfo(Context context, String value) {
		putString(context, "login_info", value);
	}

	/** 개인 정보 활용 동의 */
	public static boolean isAgreementRequired(Context context) {
		return !prefs(context).getBoolean("agreed", false);
	}

	public static void setAgreed(Context context, boolean agreed) {
		putBoolean(context, "agreed", agreed);
	}

	// 단말

	public static String getPushToken(Context context) {
		return getString(context, "push_token", "");
	}

	public static void savePushToken(Context context, String token) {
		putString(context, "push_token", token);
	}

	public static String getDeviceUuid(Context context) {
		return getString(context, "device_uuid", "");
	}

	public static void saveDeviceUuid(Context context, String uuid) {
		putString(context, "device_uuid", uuid);
	}

	// 초기 정보 (R001)

	public static void setBleScanPeriod(Context context, String period) {
		putString(context, "ble_scan_period", period);
	}

	public static void setAppVersion(Context context, String version) {
		putString(context, "app_version", version);
	}

	// 시간표 (R013)

	public static void saveTimeTable(Context context, String ownerId, ResTimeTable timeTable) {
		prefs(context).edit().putString("time_table_owner", ownerId)
				.putString("time_table", timeTable == null ? null : new Gson().toJson(timeTable)).apply();
	}

	public static ResTimeTable getTimeTable(Context context) {
		String json = getString(context, "time_table", null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, ResTimeTable.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getTimeTableOwnerId(Context context) {
		return getString(context, "time_table_owner", null);
	}

	// 자동 출석

	/** The automatic-attendance setting, under the name the lecture alarm's callers use. */
	public static boolean isAutoLaunchEnabled(Context context) {
		return isAutoAttendEnabled(context);
	}

	public static void setAutoLaunch(Context context, boolean enabled) {
		setAutoAttendEnabled(context, enabled);
	}

	/** "1": 수업 종료 자동 확인 사용, on with automatic attendance */
	public static String getAutoEndLecture(Context context) {
		return isAutoAttendEnabled(context) ? "1" : "";
	}

	/** "1": 비콘이 보이면 바로 인증 */
	public static String getAttendMode(Context context) {
		return getString(context, "attend_mode", "");
	}

	public static boolean isAutoAttendEnabled(Context context) {
		return prefs(context).getBoolean("auto_attend", false);
	}

	public static void setAutoAttendEnabled(Context context, boolean enabled) {
		putBoolean(context, "auto_attend", enabled);
	}

	public static boolean isBleAttendEnabled(Context context) {
		return prefs(context).getBoolean("ble_attend", false);
	}

	public static void setBleAttendEnabled(Context context, boolean enabled) {
		putBoolean(context, "ble_attend", enabled);
	}

	/** BLE attendance stays on only while automatic attendance is on. */
	public static void refreshBleAttendState(Context context) {
		if (isBleAttendEnabled(context) && !isAutoAttendEnabled(context)) {
			setBleAttendEnabled(context, false);
		}
	}

	public static void saveLectureEndTime(Context context, long time) {
		putLong(context, "lecture_end_time", time);
	}

	public static void setNextScheduleTime(Context context, long time) {
		putLong(context, "next_schedule_time", time);
	}

	public static void setLectureFilter(Context context, String filter) {
		putString(context, "lecture_filter", filter);
	}

	// 위젯

	public static boolean isWidgetAutoUpdate(Context context) {
		return prefs(context).getBoolean("widget_auto_update", true);
	}

	public static void setWidgetAutoUpdate(Context context, boolean enabled) {
		putBoolean(context, "widget_auto_update", enabled);
	}
}
