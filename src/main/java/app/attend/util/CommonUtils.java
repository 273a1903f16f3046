/*
 * Static helpers shared across the attendance app. They build request URLs whose user id and auth
 * type are AES-encrypted with a key that depends on the day, compare dotted version strings, and
 * check permissions and Bluetooth support. They also schedule or cancel exact wake-up alarms for
 * the two BLE wakeup services and the observing broadcasts. currentLanguage is the only shared
 * state; setDefaultLanguage writes it and getLanguage reads it. Every alarm helper first passes
 * canScheduleAlarm. Each cancel helper must rebuild the same PendingIntent, with the same target
 * and request code, as the method that set the alarm, or AlarmManager finds nothing to cancel.
 */
package app.attend.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.network.BaseNetworkManager;
import app.network.PrefStore;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.response.ResLogin;
import kr.ac.welvonix.attend.protocol.vo.response.ResTimeTable;
import kr.ac.welvonix.attend.service.BLEWakeupService;
import kr.ac.welvonix.attend.service.EndLectureBLEWakeupService;
import kr.ac.welvonix.attend.ui.activity.BaseActivity;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import kr.ac.welvonix.attend.ui.activity.MainActivity;
import kr.ac.welvonix.attend.utils.EncryptionKeyStore;

public abstract class CommonUtils {

	/**
	 * Locale.toString gives language_COUNTRY form, so these hold "ko_KR" and "en_US".
	 */
	public static final String LANG_KOREAN = Locale.KOREA.toString();
	public static final String LANG_ENGLISH = Locale.US.toString();

	/**
	 * Process-wide and unsynchronized; it starts as LANG_KOREAN and changes only through
	 * setDefaultLanguage.
	 */
	public static String currentLanguage = LANG_KOREAN;

	public static void clearLectureList(Context ctx, String email, String hyhg, ArrayList courseList) {
		// 현재 아무 작업도 하지 않는다.
	}

	public static void clearLectureTable(Context ctx, String email, ResTimeTable.LectureList lectureList) {
		// 현재 아무 작업도 하지 않는다.
	}

	/**
	 * Maps each user type to a fixed code string, with the numbering jumping from 4 to 31 for the
	 * last four types. A null or unlisted type yields null, which callers must handle.
	 */
	public static String getUserTypeCode(BaseActivity.UserType userType) {
		if (userType == BaseActivity.UserType.STU) {
			return "0";
		} else if (userType == BaseActivity.UserType.PRO) {
			return "1";
		} else if (userType == BaseActivity.UserType.CH) {
			return "2";
		} else if (userType == BaseActivity.UserType.MA) {
			return "3";
		} else if (userType == BaseActivity.UserType.AS) {
			return "4";
		} else if (userType == BaseActivity.UserType.HPRO) {
			return "31";
		} else if (userType == BaseActivity.UserType.DEP) {
			return "32";
		} else if (userType == BaseActivity.UserType.DEAN) {
			return "33";
		} else if (userType == BaseActivity.UserType.COD) {
			return "34";
		}
		return null;
	}

	/**
	 * Returns the UUID cached in PrefStore when there is one; otherwise it derives a UUID from
	 * ANDROID_ID and caches it, so repeated calls return the same string.
	 */
	public static String getDeviceUuid(Context context) {

		String uuid = null;
		uuid = PrefStore.getDeviceUuid(context);
		if(!TextUtils.isEmpty(uuid)) {
			// The parsed result is discarded. This only checks the stored text, throwing
			// IllegalArgumentException for a malformed value before it is returned.
			UUID.fromString(uuid);
			return uuid;
		}

		try {
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			SLog.v("CommonUtils", "++ getDeviceUUID androidId : "+androidId);
			// nameUUIDFromBytes builds a name-based version 3 UUID, so the same ANDROID_ID always
			// maps to the same UUID.
			uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
			SLog.v("CommonUtils", "++ getDeviceUUID uuid : "+uuid);
		} catch (Exception e) {
		}

		// If the lookup above threw, uuid is still null, and that null is what gets saved and
		// returned.
		PrefStore.saveDeviceUuid(context, uuid);

		return uuid;
	}

	public static String getLanguage() {
		return currentLanguage;
	}

	/**
	 * Uses the Activity's own checkSelfPermission, which exists from API 23.
	 */
	public static boolean hasPermission(String permission, Activity activity) {
		return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns null as soon as the context, resources, configuration or locale is missing. Once all
	 * of them exist, it returns Locale.KOREA's string, the same value as LANG_KOREAN.
	 */
	public static String getLanguageCode(Context context) {
		String lang = null;
		if (context == null) {
			return lang;
		}

		Resources res = context.getResources();
		if (res == null) {
			return lang;
		}

		Configuration config = res.getConfiguration();
		if (config == null) {
			return lang;
		}

		Locale sysLocale = config.locale;
		if (sysLocale == null) {
			return lang;
		}

		return Locale.KOREA.toString();
	}


	/**
	 * Any NullPointerException along the chain, such as a missing WifiManager or connection info,
	 * is swallowed and null is returned.
	 */
	public static String getWifiMacAddress(Context context) {

		String macAddress = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		} catch (NullPointerException e) {}

		return macAddress;
	}

	/**
	 * Walks from the context through resources and configuration, returning null at the first
	 * missing link and otherwise the configuration's locale.
	 */
	public static Locale getLocale(Context context) {
		Locale sysLocale = null;
		if (context == null) {
			return sysLocale;
		}

		Resources res = context.getResources();
		if (res == null) {
			return sysLocale;
		}

		Configuration config = res.getConfiguration();
		if (config == null) {
			return sysLocale;
		}

		sysLocale = config.locale;
		if (sysLocale == null) {
			return sysLocale;
		}

		return sysLocale;
	}

	/**
	 * Produces BaseNetworkManager.baseUrl + base + "?" followed by the query. An exception inside
	 * the try is printed, and the URL built so far is returned, possibly ending right after "?".
	 */
	public static String buildUrl(String base, String id, ArrayList<ResLogin.TermList> termList, String lang, String authtype) {
		String hyhg = null;
		if (termList != null && termList.size() > 0) {
			// Only the first term's yearTerm is sent. With no terms, hyhg stays null and is
			// appended as the text "null".
			hyhg = termList.get(0).yearTerm;
		}

		StringBuffer buffer = new StringBuffer(BaseNetworkManager.baseUrl);
		buffer.append(base);
		buffer.append("?");

		try {
			// Format pattern "D" gives the day of the year, 1 to 366, so the key index changes
			// every local day; on February 1 it is 32.
			String keyString = new EncryptionKeyStore().getSecretKey(Integer.parseInt(new SimpleDateFormat("D").format(Calendar.getInstance().getTime())));

			// When id is empty no userId is written, so the query starts with "&hyhg=".
			if (!TextUtils.isEmpty(id)) {
				String encryptedId = AesCipher.encrypt(id, keyString);
				// URL-encoding is needed because the Base64 output of AesCipher.encrypt can
				// contain '+', '/' and '='.
				encryptedId = URLEncoder.encode(encryptedId, "utf-8");
				SLog.v("ContentValues", "encUserId=" + encryptedId);
				buffer.append("userId=");
				buffer.append(encryptedId);
			}
			buffer.append("&hyhg=");
			buffer.append(hyhg);
			if (!TextUtils.isEmpty(lang)) {
				buffer.append("&lang=");
				buffer.append(lang);
			}
			if (!TextUtils.isEmpty(authtype)) {
				String encryptedAuthType = AesCipher.encrypt(authtype, keyString);
				encryptedAuthType = URLEncoder.encode(encryptedAuthType, "utf-8");
				SLog.v("ContentValues", "encAuthType=" + encryptedAuthType);
				buffer.append("&authType=");
				buffer.append(encryptedAuthType);
			}

			// String concatenation turns a null part into the text "null", so id "s1" with no
			// authtype hashes "s1null".
			String hashKey = id + authtype;
			Sha1Hasher hasher = new Sha1Hasher();
			String encryptedStr = hasher.hexDigest(hashKey);

			buffer.append("&enc=");
			buffer.append(encryptedStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	public static void setDefaultLanguage(Context mContext) {
		Locale sysLocale = getLocale(mContext);
		if (Locale.KOREA.equals(sysLocale)) {
			currentLanguage = LANG_KOREAN;
		} else {
			currentLanguage = LANG_ENGLISH;
		}
		// This assignment runs last, so currentLanguage ends up as LANG_KOREAN whichever branch
		// ran above.
		currentLanguage = LANG_KOREAN;
	}

	/**
	 * Returns null when the package lookup fails or the context is null.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * Returns true only when updateVer is numerically higher than the installed version name. A
	 * null context, an empty version or any non-numeric part gives false.
	 */
	public static boolean isUpdateRequired(Context context, String updateVer) {
		if(context == null){
			return false;
		}

		String currentVer = getAppVersionName(context);
		if(TextUtils.isEmpty(currentVer) || TextUtils.isEmpty(updateVer)) {
			return false;
		}

		// Splitting stops at four parts, so "1.2.3.4.5" yields a last part "4.5", which fails to
		// parse and makes the result false.
		String intro_update_ver_array[] = updateVer.split("\\.", 4);
		String local_ver_array[] = currentVer.split("\\.", 4);

		// Pads the shorter array with "0" so both have equal length. For example, update "1.10"
		// against installed "1.9.2" becomes 1,10,0 against 1,9,2. The first parts tie, and 10 > 9
		// returns true, where comparing the parts as text would not.
		if(local_ver_array.length != intro_update_ver_array.length){
			int maxSize = Math.max(local_ver_array.length, intro_update_ver_array.length);
			String temp_array[] = new String[maxSize];
			for(int i=0; i<maxSize; i++){
				temp_array[i] = "0";
			}
			if(local_ver_array.length < intro_update_ver_array.length){
				System.arraycopy(local_ver_array, 0, temp_array, 0, local_ver_array.length);
				local_ver_array = new String[maxSize];
				System.arraycopy(temp_array, 0, local_ver_array, 0, temp_array.length);
			} else {
				System.arraycopy(intro_update_ver_array, 0, temp_array, 0, intro_update_ver_array.length);
				intro_update_ver_array = new String[maxSize];
				System.arraycopy(temp_array, 0, intro_update_ver_array, 0, temp_array.length);
			}
		}

		try {
			// Parts are compared from left to right as integers; the first difference decides, and
			// equal versions return false.
			for(int i=0; i<local_ver_array.length; i++){
				if(Integer.valueOf(intro_update_ver_array[i]) > Integer.valueOf(local_ver_array[i])){
					return true;
				}
				if(Integer.valueOf(intro_update_ver_array[i]) < Integer.valueOf(local_ver_array[i])){
					return false;
				}
			}
		} catch (NumberFormatException nfe) {}

		return false;
	}

	/**
	 * Returns false only for a null context. A device without BLE, or without a Bluetooth adapter,
	 * makes it throw IllegalStateException with a user-facing message, which callers must catch.
	 */
	public static boolean checkBluetoothSupport(Context context) {
		if(context == null) {
			return false;
		}

		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			throw new IllegalStateException(context.getString(R.string.unsupport_bluetooth_ble_guide));
		}

		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (bluetoothAdapter == null) {
			throw new IllegalStateException(context.getString(R.string.unsupport_bluetooth_guide));
		}

		return true;
	}

	/**
	 * True when any task returned by getRunningTasks has the intro, login or main screen on top
	 * with at least one activity.
	 */
	public static boolean isOtherActivityRunning(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		String introActivity = IntroActivity.class.getName();
		String loginActivity = LoginActivity.class.getName();
		String mainActivity = MainActivity.class.getName();
		for (ActivityManager.RunningTaskInfo task : recentTasks) {
			String activityName = task.topActivity.getClassName();
			if((activityName.equals(introActivity) || activityName.equals(loginActivity) || activityName.equals(mainActivity)) && task.numActivities > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when every permission is already granted. Otherwise it requests only the
	 * missing ones and returns false, and the user's answer reaches the activity later under
	 * requestCode.
	 */
	public static boolean requestPermissions(String[] permissions, Activity activity, int requestCode) {
		ArrayList<String> permissionList = new ArrayList<>();
		for(String permission : permissions) {
			if(!hasPermission(permission, activity)) {
				permissionList.add(permission);
			}
		}

		if(permissionList.size() > 0) {
			String[] array = new String[permissionList.size()];
			activity.requestPermissions(permissionList.toArray(array), requestCode);
			return false;
		}

		return true;
	}

	/**
	 * A missing AUTO_TIME setting leaves res at 0, so it counts as disabled.
	 */
	public static boolean isAutoTimeEnabled(Context context) {
		int res = 0;
		try {
			res = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
		} catch (Settings.SettingNotFoundException ignored) {
		}
		return res == 1;
	}

	/**
	 * Schedules BLEWakeupService to start at alarmTime, in epoch millis, as an exact RTC_WAKEUP
	 * alarm. nowTime is parsed by DateUtils; if alarmTime is not after it, nothing is scheduled
	 * and any earlier alarm stays in place.
	 */
	public static void setBleAlarm(Context context, String nowTime, long alarmTime){
		if(context != null && canScheduleAlarm(context)) {
			long now = DateUtils.parseDateTimeMillis(nowTime);
			if ((alarmTime - now) <= 0) {
				return;
			}

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, BLEWakeupService.class);
			SLog.v("CommonUtils", "++ setAlarm time : "+ DateUtils.formatCompactTimestamp(alarmTime));
			// Request code 19 pairs this alarm with cancelBleAlarm.
			int requestCode = 19;

			PendingIntent sender;
			// From Android 12 every PendingIntent must state its mutability, hence FLAG_IMMUTABLE
			// on that branch.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Cancel alarms
			am.cancel(sender);

			// The cancel just before this drops any pending alarm for the same PendingIntent, so
			// only the newest time fires.
			am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender);

			SLog.v("CommonUtils", "++ setAlarm lectureMillis : "+alarmTime);
		} else {
			SLog.w("CommonUtils", "++ setAlarm: not allowed AlarmRemainder permission");
		}
	}

	/**
	 * Rebuilds the PendingIntent exactly as setBleAlarm does, with the same service and request
	 * code 19, because cancel only matches an identical one.
	 */
	public static void cancelBleAlarm(Context context){
		if(context != null && canScheduleAlarm(context)) {

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, BLEWakeupService.class);
			int requestCode = 19;

			PendingIntent sender;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Cancel alarms
			am.cancel(sender);
		} else {
			SLog.w("CommonUtils", "++ cancelAlarm:: not allowed AlarmRemainder permission");
		}
	}

	/**
	 * Same flow as setBleAlarm, but it targets EndLectureBLEWakeupService with request code 22,
	 * which cancelEndLectureAlarm must reuse.
	 */
	public static void setEndLectureAlarm(Context context, String nowTime, long alarmTime){
		if(context != null && canScheduleAlarm(context)) {
			long now = DateUtils.parseDateTimeMillis(nowTime);
			if ((alarmTime - now) <= 0) {
				return;
			}

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, EndLectureBLEWakeupService.class);
			SLog.v("EndLectureBLEWakeupService", "++ setAlarm time : "+ DateUtils.formatCompactTimestamp(alarmTime));
			int requestCode = 22;

			PendingIntent sender;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Cancel alarms
			am.cancel(sender);

			am.setExact(AlarmManager.RTC_WAKEUP, alarmTime, sender);

			SLog.v("EndLectureBLEWakeupService", "++ setAlarm lectureMillis : "+alarmTime);
		} else {
			SLog.w("CommonUtils", "++ setEndLectureAlarm: not allowed AlarmRemainder permission");
		}
	}

	public static void cancelEndLectureAlarm(Context context){
		if(context != null && canScheduleAlarm(context)) {

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, EndLectureBLEWakeupService.class);
			int requestCode = 22;

			PendingIntent sender;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Cancel alarms
			am.cancel(sender);
		} else {
			SLog.w("CommonUtils", "++ cancelEndLectureAlarm: not allowed AlarmRemainder permission");
		}
	}

	/**
	 * Cancels two broadcast alarms identified by action string and request code: 21 for stop
	 * observing and 20 for observing. These must match the PendingIntents that scheduled them,
	 * since cancel compares the action and the request code.
	 */
	public static void cancelObservingAlarms(Context context) {
		if(context != null && canScheduleAlarm(context)) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent sender;

			// STOP_OBSERVING
			Intent intent = new Intent("action.ble.stop_observing");
			int requestCode = 21;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}


			// Cancel alarms
			am.cancel(sender);

			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// OBSERVING
			intent = new Intent("action.ble.observing");
			requestCode = 20;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// Cancel alarms
			am.cancel(sender);
		} else {
			SLog.w("CommonUtils", "++ cancelStuAlarm: not allowed AlarmRemainder permission");
		}
	}

	/**
	 * Opens the system screen where the user can grant exact alarms to this package. Returning
	 * true means only that the screen was started, not that permission was given.
	 */
	public static boolean requestExactAlarmPermission(Activity activity) {
		if(activity != null) {
			Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:"+activity.getPackageName()));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			activity.startActivity(intent);
			return true;
		}

		return false;
	}

	/**
	 * Gate for every alarm helper. Before Android 12 exact alarms need no grant and this returns
	 * true; from Android 12 it asks AlarmManager, and any exception is logged and treated as
	 * false.
	 */
	public static boolean canScheduleAlarm(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				return alarmManager.canScheduleExactAlarms();
			} else {
				return true;
			}
		} catch(Exception e) {
			SLog.e("CommonUtils", " ++ ERR: ", e);
		}

		return false;
	}

	public static void setBackground(View v, Drawable d) {
		v.setBackground(d);
	}

}
