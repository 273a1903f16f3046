/*
 * Drives a home-screen widget that shows the signed-in user's current and next lecture, attendance
 * counts and status icon, and lets the user refresh it or request attendance from the widget
 * itself. Taps come back as broadcasts to onReceive, which records appContext and checks the
 * attendInProgress or refreshInProgress flag before calling actionRefresh or executeAttend. A
 * refresh asks the network client for the status with an empty beacon list. An attendance request
 * first runs a Bluetooth scan and sends only the strongest beacon. The listeners store each reply
 * in the static refreshStatus and redraw every placed widget through one shared RemoteViews, and
 * several helpers do nothing or return null until appContext has been set.
 */
package kr.ac.welvonix.attend;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import scheduler.WidgetScheduler;

import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.protocol.vo.response.ResWidgetAttendStatusRefresh;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;
import kr.ac.welvonix.attend.vo.OnStatusListener;

import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.network.BleScanner;
import app.network.NetworkManager;
import app.network.PrefStore;

/**
 * State is held in static fields because a new provider object handles each broadcast, so instance
 * fields would not last between taps; the statics live only as long as the process does.
 */
public class WelvonixAppWidget extends AppWidgetProvider {

    /**
     * Application context taken from onEnabled, onReceive and onUpdate; it is null until one of
     * them runs, which is why most helpers below test it before use.
     */
    private static Context appContext;

    /**
     * Last status reply, read by updateAppWidget for every text and icon; it starts empty, is
     * replaced by refresh and attendance replies, and is reset to a new empty object when
     * actionRefresh finds the user logged out.
     */
    private static ResWidgetAttendStatusRefresh refreshStatus = new ResWidgetAttendStatusRefresh();
    /**
     * Guard flags: onReceive sets one before starting an action and each listener callback or
     * early-exit branch clears it, so a second tap while a request is pending is ignored.
     */
    private static boolean attendInProgress = false;
    private static boolean refreshInProgress = false;

    /**
     * One RemoteViews shared by every widget instance; updateAppWidget creates it lazily and
     * onDeleted drops it, and setProgressVisibility does nothing while it is null.
     */
    private static RemoteViews remoteViews;

    /**
     * Kept so showToast can cancel the toast on screen before showing the next one.
     */
    private static Toast toast;

    static Context getAppContext() {
        return appContext;
    }

    static ResWidgetAttendStatusRefresh getRefreshStatus() {
        return refreshStatus;
    }

    static void setAttendInProgress(boolean attendInProgress) {
        WelvonixAppWidget.attendInProgress = attendInProgress;
    }

    static void setRefreshInProgress(boolean refreshInProgress) {
        WelvonixAppWidget.refreshInProgress = refreshInProgress;
    }

    static void setRefreshStatus(ResWidgetAttendStatusRefresh status) {
        WelvonixAppWidget.refreshStatus = status;
    }

    /**
     * launchIntroWithMessage, initDisplay, setProgressVisible and showMessage only forward to the
     * private helpers so the anonymous listeners can reach them; initDisplay redraws every placed
     * widget, not just one.
     */
    static void launchIntroWithMessage(String msg) {
        launchIntro(msg);
    }

    static void initDisplay(Context context) {
        updateAllWidgets(context);
    }

    static void setProgressVisible(int visibility) {
        setProgressVisibility(visibility);
    }

    static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    // 앱 출결 리스너
    private static OnStatusListener bleScanListener = new OnStatusListener() {
        @Override
        public void onReceived(Object response) {
            // Receives the beacon list from the scan that executeAttend starts and treats it as
            // BleList entries.
            handleScanResult((ArrayList<BleList>) response);
        }
        // Picks the single beacon with the highest RSSI and sends it, with the saved id and
        // password, as the attendance request. Example: readings -70, 0 and -55 keep the -55
        // beacon, because zero is skipped and -55 is greater than -70. An empty or all-zero list
        // ends the attempt with the no-classroom toast instead.
        private void handleScanResult(ArrayList<BleList> responseList) {
            ArrayList<BleList> nearestList = new ArrayList<BleList>();

            // keep only the beacon with the strongest signal
            BleList rssiMax = null;
            // Starting at Integer.MIN_VALUE lets the first non-zero reading, however negative,
            // become the maximum.
            int maxSignal = Integer.MIN_VALUE;
            for(BleList bleVo : responseList) {
                Integer rssi = Integer.valueOf(bleVo.bleRssi);
                // A zero reading is treated as no signal and never chosen.
                if(rssi != null && rssi != 0) {
                    if (rssi > maxSignal) {
                        maxSignal = rssi;
                        rssiMax = bleVo;
                    }
                }
            }
            // nearestList therefore holds either no beacon or exactly one.
            if (rssiMax != null) {
                nearestList.add(rssiMax);
            }

            SLog.v("WelvonixAppWidget", "onReceived: " + nearestList.size());

            if (getAppContext() != null) {
                if (nearestList.size() > 0) {
                    NetworkManager attendClient = ApiHolder.getInstance(getAppContext()).getAttendClient();
                    // The same listener instance is cancelled and then passed again, so an older
                    // attendance request does not report to attendResultListener alongside the new
                    // one.
                    attendClient.cancel(getAttendResultListener());
                    attendClient.getWidgetAttendStatusRefresh(PrefStore.getUserId(getAppContext()), PrefStore.getUserPwd(getAppContext()), nearestList, getAttendResultListener());
                } else {
                    setProgressVisible(View.GONE);
                    setAttendInProgress(false);
                    showMessage(getAppContext(), "강의실이 아닙니다.");
                }
            } else {
                // With no context no toast can be shown, but attendInProgress is still cleared so
                // the next tap on the attend button is accepted.
                setProgressVisible(View.GONE);
                setAttendInProgress(false);
            }
        }

        @Override
        public void onFailed(Exception e) {
            SLog.v("WelvonixAppWidget", "onFailed >>");
            // A scan failure clears the flag and spinner and reports the generic network error
            // text.
            setAttendInProgress(false);
            setProgressVisible(View.GONE);

            if (getAppContext() != null) {
                showMessage(getAppContext(), getAppContext().getString(R.string.error_network));
            }
            SLog.v("WelvonixAppWidget", "onFailed <<");
        }

        @Override
        public void onCancelled() {
            SLog.v("WelvonixAppWidget", "onCancelled >>");
            // A cancelled scan is reported with the same no-classroom message used for an empty
            // result.
            setAttendInProgress(false);
            setProgressVisible(View.GONE);

            if (getAppContext() != null) {
                showMessage(getAppContext(), "강의실이 아닙니다.");
            }
            SLog.v("WelvonixAppWidget", "onCancelled <<");
        }
    };

    /**
     * Handles the reply to the attendance request sent by handleScanResult. Every callback hides
     * the spinner and clears attendInProgress first, so the attend button works again whatever the
     * outcome.
     */
    private static HttpBaseConnectionTask.OnStatusListener attendResultListener = new HttpBaseConnectionTask.OnStatusListener<ResWidgetAttendStatusRefresh>() {
        @Override
        public void onReceived(ResMsgHeader header, ResWidgetAttendStatusRefresh attendStatus) {
            handleReceived(header, attendStatus);
        }

        public void handleReceived(ResMsgHeader header, ResWidgetAttendStatusRefresh attendStatus) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onReceived >>");
            setAttendInProgress(false);

            if (getAppContext() != null) {
                // Only this result code is treated as success: the reply replaces refreshStatus, a
                // non-empty authType is saved to preferences, and every widget is redrawn. Any
                // other code shows the server's resMsg and keeps the previous status.
                if(TextUtils.equals(header.resCd, "000000")) {
                    showMessage(getAppContext(), "출결 요청에 성공하였습니다.");
                    setRefreshStatus(attendStatus);
                    SLog.d("WelvonixAppWidget", "authType=" + getRefreshStatus().authType);
                    if (!TextUtils.isEmpty(getRefreshStatus().authType)) {
                        PrefStore.setAuthType(getAppContext(), getRefreshStatus().authType);
                    }
                    initDisplay(getAppContext());
                } else {
                    showMessage(getAppContext(), header.resMsg);
                }
            }
            SLog.v("WelvonixAppWidget", "onReceived <<");
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onSessionError >>");
            setAttendInProgress(false);
            // A session error sends the user to IntroActivity, using the server's message as the
            // toast text.
            launchIntroWithMessage(header.resMsg);
            SLog.v("WelvonixAppWidget", "onSessionError <<");
        }

        @Override
        public void onCancelled() {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onCancelled >>");
            setAttendInProgress(false);

            if (getAppContext() != null) {
                showMessage(getAppContext(), getAppContext().getString(R.string.error_network));
            }
            SLog.v("WelvonixAppWidget", "onCancelled <<");
        }

        @Override
        public void onFailed(Exception e) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onFailed >>");
            setAttendInProgress(false);

            if (getAppContext() != null) {
                showMessage(getAppContext(), getAppContext().getString(R.string.error_network));
            }
            SLog.v("WelvonixAppWidget", "onFailed <<");
        }
    };

    /**
     * Used by handleScanResult to cancel and re-send with this one listener instance.
     */
    static HttpBaseConnectionTask.OnStatusListener getAttendResultListener() {
        return attendResultListener;
    }

    /**
     * Handles replies to the status refresh started by actionRefresh; it follows
     * attendResultListener's steps but clears refreshInProgress and shows no success toast.
     */
    private static HttpBaseConnectionTask.OnStatusListener refreshListener = new HttpBaseConnectionTask.OnStatusListener<ResWidgetAttendStatusRefresh>() {

        @Override
        public void onReceived(ResMsgHeader header, ResWidgetAttendStatusRefresh refreshStatus) {
            handleReceived(header, refreshStatus);
        }

        public void handleReceived(ResMsgHeader header, ResWidgetAttendStatusRefresh refreshStatus) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onReceived >>");
            // The reply is stored before the result code is checked, so an unsuccessful refresh
            // still replaces refreshStatus although the widgets are only redrawn on success.
            setRefreshStatus(refreshStatus);
            setRefreshInProgress(false);

            if (getAppContext() != null) {
                if(TextUtils.equals(header.resCd, "000000")) {
                    SLog.d("WelvonixAppWidget", " ++ authType="+ getRefreshStatus().authType);
                    if (!TextUtils.isEmpty(getRefreshStatus().authType)) {
                        PrefStore.setAuthType(getAppContext(), getRefreshStatus().authType);
                    }
                    initDisplay(getAppContext());
                } else {
                    showMessage(getAppContext(), header.resMsg);
                }
            }
            SLog.v("WelvonixAppWidget", "onReceived <<");
        }

        @Override
        public void onSessionError(ResMsgHeader header) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onSessionError >>");
            setRefreshInProgress(false);
            launchIntroWithMessage(header.resMsg);
            SLog.v("WelvonixAppWidget", "onSessionError <<");
        }

        @Override
        public void onCancelled() {
            // A cancelled refresh shows no message; it only hides the spinner and releases the
            // refresh guard.
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onCancelled >>");
            setRefreshInProgress(false);
            SLog.v("WelvonixAppWidget", "onCancelled <<");
        }

        @Override
        public void onFailed(Exception e) {
            setProgressVisible(View.GONE);
            SLog.v("WelvonixAppWidget", "onFailed >>");
            setRefreshInProgress(false);

            if (getAppContext() != null) {
                showMessage(getAppContext(), getAppContext().getString(R.string.error_network));
            }
            SLog.v("WelvonixAppWidget", "onFailed <<");
        }
    };

    /**
     * When logged in, it cancels pending work on the shared network client, shows the spinner and
     * requests the status with an empty beacon list; refreshListener later clears
     * refreshInProgress. Otherwise it empties refreshStatus, redraws every widget, clears
     * refreshInProgress here, and opens IntroActivity only when isShowIntroPage is true. The tap
     * path sets refreshInProgress before calling; the APPWIDGET_UPDATE path does not.
     */
    private void actionRefresh(Context context, boolean isShowIntroPage) {
        SLog.v("WelvonixAppWidget", "actionRefresh >>");

        String id = PrefStore.getUserId(context);
        String pw = PrefStore.getUserPwd(context);
        if (isLoggedIn()) {
            SLog.d("WelvonixAppWidget", "actionRefresh id=" + id);
            NetworkManager attendClient = ApiHolder.getInstance(context).getAttendClient();
            attendClient.cancel(true);

            setProgressVisibility(View.VISIBLE);
            // The empty list marks this as a status refresh rather than an attendance request,
            // which always carries the chosen beacon.
            attendClient.getWidgetAttendStatusRefresh(id, pw, new ArrayList<BleList>(), refreshListener);
        } else {
            // Replaces the stored status with an empty object before the redraw, so no previous
            // user's lecture data stays on screen.
            refreshStatus = new ResWidgetAttendStatusRefresh();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = getWidgetIds(context);
            if (ids != null) {
                for (int widgetId : ids) {
                    SLog.w("WelvonixAppWidget", "id=" + widgetId);
                    updateAppWidget(context, appWidgetManager, widgetId);
                }
            }

            refreshInProgress = false;
            if (isShowIntroPage) {
                launchIntro(null);
            }
        }

        SLog.v("WelvonixAppWidget", "actionRefresh <<");
    }

    /**
     * Called from onReceive with attendInProgress already true, so every branch that does not
     * start a scan sets it back to false. A scan starts only when the user is logged in,
     * refreshStatus holds both authType and lectureId, and checkBluetoothReady passes; the flow
     * then continues in bleScanListener. A status missing either value starts a refresh instead,
     * and a logged-out user is sent to IntroActivity.
     */
    private void executeAttend(Context context) {
        SLog.v("WelvonixAppWidget", "executeAttend >>");

        String id = PrefStore.getUserId(context);
        String pw = PrefStore.getUserPwd(context);
        String authType = refreshStatus.authType;
        SLog.d("WelvonixAppWidget", "authType=" + authType + ", id=" + id);
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(refreshStatus.authType) && !TextUtils.isEmpty(refreshStatus.lectureId)) {
                // authType "0" and every other value go through the same readiness check, scan and
                // toast.
                if ("0".equals(authType)) {
                    if (checkBluetoothReady()) {
                        SLog.d("WelvonixAppWidget", "executeAttend id=" + id);
                        setProgressVisibility(View.VISIBLE);

                        BleScanner bleClient = ApiHolder.getInstance(context).getBleClient();
                        bleClient.cancel(bleScanListener);

                        bleClient.startScan(bleScanListener);

                        showToast(context, "출결 요청 진행중...");
                    } else {
                        attendInProgress = false;
                    }
                } else {
                    if (checkBluetoothReady()) {
                        SLog.d("WelvonixAppWidget", "executeAttend id=" + id);
                        setProgressVisibility(View.VISIBLE);

                        BleScanner bleClient = ApiHolder.getInstance(context).getBleClient();
                        bleClient.cancel(bleScanListener);

                        bleClient.startScan(bleScanListener);

                        showToast(context, "출결 요청 진행중...");
                    } else {
                        attendInProgress = false;
                    }
                }
            } else {
                attendInProgress = false;
                // The refresh guard is checked here as well, since this path reaches actionRefresh
                // without going through onReceive's refresh branch.
                if (!refreshInProgress) {
                    refreshInProgress = true;
                    actionRefresh(context, true);
                }
            }
        } else {
            attendInProgress = false;
            launchIntro(null);
        }

        SLog.v("WelvonixAppWidget", "executeAttend <<");
    }

    /**
     * Finds every placed instance of this provider by its component name; a null context gives an
     * empty array, so the callers' loops simply do nothing.
     */
    private static int[] getWidgetIds(Context context) {
        int[] ids = null;

        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), WelvonixAppWidget.class.getName());
            ids = appWidgetManager.getAppWidgetIds(componentName);
        } else {
            SLog.w("WelvonixAppWidget", " ++ context is null.");
            ids = new int[0];
        }

        return ids;
    }


    /**
     * Joins two parts with the localized space string, skipping empty parts: a building and room
     * give building, space, room, while an empty building gives the room alone. Returns null while
     * appContext is unset.
     */
    private static String retrieveWithSpace(String first, String second) {
        String result = "";

        if (appContext != null) {
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(first)) {
                sb.append(first).append(appContext.getString(R.string.space));
            }
            if (!TextUtils.isEmpty(second)) {
                sb.append(second);
            }
            result = sb.toString();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Builds a professor list joined by the localized comma and space; outside English each name
     * is followed by the localized professor title. Returns null without appContext or list, and
     * an empty list gives an empty string.
     */
    private static String retrieveProfs(ArrayList<LectureList.ProfList> profList) {
        String result;

        if (appContext != null && profList != null) {
            StringBuffer sb = new StringBuffer();
            for (LectureList.ProfList profL : profList) {
                if (sb.length() > 0) {
                    sb.append(appContext.getString(R.string.comma)).append(appContext.getString(R.string.space));
                }

                if (CommonUtils.getLanguage().equals(CommonUtils.LANG_ENGLISH)) {
                    sb.append(profL.profNm);
                } else {
                    sb.append(profL.profNm).append(appContext.getString(R.string.space)).append(appContext.getString(R.string.professor));
                }
            }

            result = sb.toString();
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Shows the given message, or the default auto-login notice when it is null or empty, as a
     * toast and then opens IntroActivity through a PendingIntent. From Android 12 (S) a
     * PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there and flags 0 on older
     * versions.
     */
    private static void launchIntro(String message) {
        if (appContext != null) {
            Intent intent = new Intent(appContext, IntroActivity.class);
            PendingIntent introPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                introPendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                introPendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
            }
            try {
                if (TextUtils.isEmpty(message)) {
                    message = "자동 로그인 상태에서만 가능한 기능입니다.";
                }
                showToast(appContext, message);

                // send() throws CanceledException if the PendingIntent has been cancelled; that
                // case is only printed.
                introPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Redraws every placed widget from refreshStatus; initDisplay is its package-level alias,
     * which is why the log lines name initDisplay.
     */
    private static void updateAllWidgets(Context context) {
        SLog.v("WelvonixAppWidget", ">> initDisplay() ");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = getWidgetIds(context);
        if (ids != null) {
            for (int id : ids) {
                SLog.w("WelvonixAppWidget", " ++ updateAppWidget id=" + id);
                updateAppWidget(context, appWidgetManager, id);
            }
        }

        SLog.v("WelvonixAppWidget", "<< initDisplay() ");
    }

    /**
     * Every one of the five checks must pass: login flag, non-empty saved id, valid auth,
     * non-empty saved password and the password-saved flag. Returns false before appContext is
     * set.
     */
    private static boolean isLoggedIn() {
        boolean result = false;

        if (appContext != null) {
            String id = PrefStore.getUserId(appContext);
            String pw = PrefStore.getUserPwd(appContext);
            if (PrefStore.isLoggedIn(appContext)
                    && !TextUtils.isEmpty(id)
                    && PrefStore.isAuthValid(appContext)
                    && !TextUtils.isEmpty(pw)
                    && PrefStore.isPasswordSaved(appContext)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Checks run in order: adapter present, adapter enabled on Android 13 and later,
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT granted on Android 12 and later, fine location granted,
     * and system location mode not off. The first failing check shows its own guide toast and the
     * method returns false; it returns true only when all pass.
     */
    private boolean checkBluetoothReady() {
        // Bluetooth를 지원하는지 확인
        boolean result = false;
        // getDefaultAdapter returns null on a device with no Bluetooth hardware.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            showToast(appContext, appContext.getString(R.string.unsupport_bluetooth_guide));
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !bluetoothManager.getAdapter().isEnabled()) {
                showToast(appContext, appContext.getString(R.string.bluetooth_enable));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    (ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                            ||
                            ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                showToast(appContext, appContext.getString(R.string.permission_bluetooth));
            } else {
                // 지리정보 권한 필요
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    showToast(appContext, appContext.getString(R.string.permission_location));
                } else {
                    boolean isEnabled = true;
                    try {
                        // A missing LOCATION_MODE setting counts as location off, just like
                        // LOCATION_MODE_OFF.
                        int gpsOverall = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        isEnabled = (gpsOverall != Settings.Secure.LOCATION_MODE_OFF);
                    } catch (Settings.SettingNotFoundException e) {
                        isEnabled = false;
                    }

                    if (!isEnabled) {
                        showToast(appContext, appContext.getString(R.string.location_service));
                    } else {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Changes only the progress view on the shared RemoteViews, then pushes the whole views object
     * to every placed widget. Nothing happens until both appContext and remoteViews exist, that is
     * until updateAppWidget has run at least once in this process.
     */
    private static void setProgressVisibility(int visibility) {
        SLog.d("WelvonixAppWidget", "ctx="+appContext +", v="+remoteViews);
        if (appContext != null && remoteViews != null) {
            remoteViews.setViewVisibility(R.id.WIDGET_PROGRESS, visibility);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            int[] ids = getWidgetIds(appContext);
            if (ids != null) {
                for (int id : ids) {
                    appWidgetManager.updateAppWidget(id, remoteViews);
                }
            }
        }
    }

    /**
     * The previous toast is cancelled so successive messages replace each other instead of
     * queueing up; each shows with LENGTH_LONG.
     */
    private static void showToast(Context context, String message) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Fills the shared RemoteViews from refreshStatus and pushes it to one widget id. The refresh
     * and attend buttons get broadcast PendingIntents back to this provider carrying the two
     * action strings that onReceive matches. The current and next lectures are found in
     * todayLectureList by lectureId and nextLectureId; without a current lecture the texts keep
     * their dash placeholders, except the title for authType "1".
     */
    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SLog.d("WelvonixAppWidget", ">> updateAppWidget() ");

        Intent refreshIntent = new Intent(context, WelvonixAppWidget.class)
                .setAction("kr.ac.welvonix.attend.widget.refresh");
        PendingIntent refreshPIntent;
        // Both PendingIntents use request code 0 but differ in action, so the system keeps them as
        // two separate intents; FLAG_UPDATE_CURRENT updates an existing one instead of creating
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            refreshPIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            refreshPIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Intent attendIntent = new Intent(context, WelvonixAppWidget.class)
                .setAction("kr.ac.welvonix.attend.widget.attend");
        PendingIntent attendPIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            attendPIntent = PendingIntent.getBroadcast(context, 0, attendIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            attendPIntent = PendingIntent.getBroadcast(context, 0, attendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Created once and reused, so settings from earlier calls, such as hidden views or icons,
        // stay until they are overwritten below.
        if (remoteViews == null) {
            SLog.v("WelvonixAppWidget", " ++ create RemoteViews");
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.welvonix_app_widget);
        }

        if (refreshStatus != null) {
            LectureList currentLecture = null;
            for (LectureList lecture : refreshStatus.todayLectureList) {
                // The first lecture whose lectureId equals the status's lectureId is taken; with
                // no match currentLecture stays null.
                if (TextUtils.equals(refreshStatus.lectureId, lecture.lectureId)) {
                    currentLecture = lecture;
                    SLog.v("WelvonixAppWidget", " ++ curn lecture=" + currentLecture);
                    break;
                }
            }

            LectureList nextLecture = null;
            SLog.w("WelvonixAppWidget", " ++ curnLec="+ currentLecture +", nextLec="+ refreshStatus.nextLectureId);
            for (LectureList lecture : refreshStatus.todayLectureList) {
                if (TextUtils.equals(refreshStatus.nextLectureId, lecture.lectureId)) {
                    nextLecture = lecture;
                    SLog.v("WelvonixAppWidget", "  ++ next lecture " + nextLecture);
                    break;
                }
            }


            String attendTime = "-:-:-";
            String lectureTitle = "-";
            String lectureTime = "-:-:-";
            String professor = "-";
            String classRoom = "-";
            String week = "-/-";

            String authType = refreshStatus.authType;
            SLog.d("WelvonixAppWidget", " ++ authType "+ authType);
            if (currentLecture != null) {
                // week
                week = String.format(appContext.getString(R.string.main_pro_week), currentLecture.currentPeriod, currentLecture.totalPeriod);

                // lecture title
                lectureTitle = currentLecture.lectureNm;

                // professor
                professor = retrieveProfs(currentLecture.profList);

                // class room
                classRoom = retrieveWithSpace(currentLecture.buildingNm, currentLecture.roomNm);

                // attendTime or start/stop time
                if ("1".equals(authType)) {
                    // attendTime = professor
                    if (!TextUtils.isEmpty(refreshStatus.attendTimeProf)) {
                        SLog.v("WelvonixAppWidget", " ++ attendTimeProf " + refreshStatus.attendStatusProf);
                        SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                        // For authType "1" the time comes from attendTimeProf, and
                        // attendStatusProf chooses the label put in front of it; a status matching
                        // none of S, E or C leaves the bare formatted time.
                        attendTime = DateUtils.formatDateTimeWith(refreshStatus.attendTimeProf, sdfOut);

                        if ("S".equals(refreshStatus.attendStatusProf)) {
                            attendTime = appContext.getString(R.string.main_pro_lecture_start_time) + attendTime;
                        } else if ("E".equals(refreshStatus.attendStatusProf)) {
                            attendTime = appContext.getString(R.string.main_pro_lecture_start_time) + attendTime;
                        } else if ("C".equals(refreshStatus.attendStatusProf)) {
                            attendTime = appContext.getString(R.string.main_pro_lecture_canel_time) + attendTime;
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(refreshStatus.attendTime)) {
                        SLog.v("WelvonixAppWidget", " ++ attendTimeStu " + refreshStatus.attendStatus);
                        SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                        attendTime = DateUtils.formatDateTimeWith(refreshStatus.attendTime, sdfOut);

                        // Student statuses are compared with string resources, so the status codes
                        // for attend, late, early and absence come from resources; an unmatched
                        // status leaves the bare formatted time.
                        if (appContext.getString(R.string.attend_status_attend).equals(refreshStatus.attendStatus)) {
                            attendTime = appContext.getString(R.string.main_stu_attend_time) + attendTime;
                        } else if (appContext.getString(R.string.attend_status_late).equals(refreshStatus.attendStatus)) {
                            attendTime = appContext.getString(R.string.main_stu_late_time) + attendTime;
                        } else if (appContext.getString(R.string.attend_status_early).equals(refreshStatus.attendStatus)) {
                            attendTime = appContext.getString(R.string.main_stu_early_time) + attendTime;
                        } else if (appContext.getString(R.string.attend_status_absence).equals(refreshStatus.attendStatus)) {
                            attendTime = appContext.getString(R.string.main_stu_absence_time) + attendTime;
                        }
                    }
                }

                // lecturetime
                SLog.v("WelvonixAppWidget", " ++ startDate " + currentLecture.startDate);
                // The time span runs from the first period's start to the last period's end, for
                // example periods 09:00 to 09:50 and 10:00 to 10:50 give the date then "09:00 ~
                // 10:50"; periodList must be non-empty whenever startDate is set.
                if (!TextUtils.isEmpty(currentLecture.startDate)) {
                    SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy.MM.dd");
                    lectureTime = DateUtils.formatDate(currentLecture.startDate, sdfOut) + " " +
                            DateUtils.formatTimeHourMinute(currentLecture.periodList.get(0).startTime) + " ~ " +
                            DateUtils.formatTimeHourMinute(currentLecture.periodList.get(currentLecture.periodList.size() - 1).endTime);
                }
                // The label is added even when startDate is empty, giving the label followed by
                // the dash placeholder.
                lectureTime = appContext.getString(R.string.main_stu_letcure_time) + lectureTime;
            } else {
                if ("1".equals(authType)) {
                    SLog.v("WelvonixAppWidget", " ++ pro type, end_of_lecture!");
                    lectureTitle = appContext.getString(R.string.end_of_lecture);
                }
            }

            // Only authType "0" shows the student detail block and status icon; any other value,
            // including empty, shows the professor layout.
            if ("0".equals(authType)) {
                remoteViews.setViewVisibility(R.id.WIDGET_ATTEND_DETAIL, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.WIDGET_LATOUT_ATTEND_PRO, View.GONE);
                remoteViews.setViewVisibility(R.id.WIDGET_ATTEND_STU, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.WIDGET_ATTEND_DETAIL, View.GONE);
                remoteViews.setViewVisibility(R.id.WIDGET_LATOUT_ATTEND_PRO, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.WIDGET_ATTEND_STU, View.GONE);
            }

            SLog.d("WelvonixAppWidget", " ++ lectureTitle="+ lectureTitle +", lecturetime="+ lectureTime+", professor="+ professor+", attendTime="+ attendTime + ", classRoom="+ classRoom);
            // The week text goes through Html.fromHtml, so the main_pro_week format string may
            // carry markup.
            remoteViews.setTextViewText(R.id.WIDGET_WEEK, Html.fromHtml(week));
            remoteViews.setTextViewText(R.id.WIDGET_LECTURE_TITLE, lectureTitle);
            remoteViews.setTextViewText(R.id.WIDGET_LECTURE_TIME, lectureTime);
            remoteViews.setTextViewText(R.id.WIDGET_PROFESSOR, professor);
            remoteViews.setTextViewText(R.id.WIDGET_ATTEND_TIME, attendTime);
            remoteViews.setTextViewText(R.id.WIDGET_CLASSROOM, classRoom);

            // next lecture
            String nextLectureText = "";
            // Produces "name (date start ~ end)", then the carriage_return resource, then building
            // and room; nextLecture's periodList must be non-empty here as well.
            if (nextLecture != null) {
                String lectureName = nextLecture.lectureNm;
                String lectureDate = DateUtils.formatMonthDay(nextLecture.startDate);
                String lectureStart = DateUtils.formatTimeHourMinute(nextLecture.periodList.get(0).startTime);
                String lectureEnd = DateUtils.formatTimeHourMinute(nextLecture.periodList.get(nextLecture.periodList.size() - 1).endTime);

                StringBuffer sb = new StringBuffer();
                sb.append(lectureName).append(" (")
                        .append(lectureDate).append(" ").append(lectureStart).append(" ~ ").append(lectureEnd).append(")")
                        .append(appContext.getString(R.string.carriage_return)).append(nextLecture.buildingNm).append(" ").append(nextLecture.roomNm)
                ;
                nextLectureText = sb.toString();
            }
            SLog.v("WelvonixAppWidget", " ++ nextLectureText=" + nextLectureText);
            remoteViews.setTextViewText(R.id.WIDGET_NEXT_LECTURE, nextLectureText);

            // An empty count from the server is shown as 0.
            remoteViews.setTextViewText(R.id.MAIN_STU_COUNT1, TextUtils.isEmpty(refreshStatus.cntAttend) ? "0" : refreshStatus.cntAttend);
            remoteViews.setTextViewText(R.id.MAIN_STU_COUNT2, TextUtils.isEmpty(refreshStatus.cntAbsence) ? "0" : refreshStatus.cntAbsence);
            remoteViews.setTextViewText(R.id.MAIN_STU_COUNT3, TextUtils.isEmpty(refreshStatus.cntLate) ? "0" : refreshStatus.cntLate);
            remoteViews.setTextViewText(R.id.MAIN_STU_COUNT4, TextUtils.isEmpty(refreshStatus.cntEarly) ? "0" : refreshStatus.cntEarly);

            // icon status
            if (currentLecture != null && appContext.getString(R.string.class_cancellation_fixed).equals(currentLecture.lectureProcStatus)) {
                remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_07);
            } else {
                if (appContext.getString(R.string.attend_status_attend).equals(refreshStatus.attendStatus)) {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_03);
                } else if (appContext.getString(R.string.attend_status_late).equals(refreshStatus.attendStatus)) {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_04);
                } else if (appContext.getString(R.string.attend_status_early).equals(refreshStatus.attendStatus)) {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_05);
                } else if (appContext.getString(R.string.attend_status_absence).equals(refreshStatus.attendStatus)) {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_06);
                } else if (appContext.getString(R.string.attend_status_non_certified).equals(refreshStatus.attendStatus)) {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_02);
                } else {
                    remoteViews.setImageViewResource(R.id.WIDGET_ATTEND_STU, R.drawable.widget_icon_condition_stu_01);
                }
            }
        }

        // broadcast request
        remoteViews.setViewVisibility(R.id.WIDGET_PROGRESS, View.GONE);
        // The spinner is hidden on every redraw, and the click intents are set outside the
        // refreshStatus block, so the buttons work even before any status has arrived; the attend
        // intent is bound to both the attend button and the student status icon.
        remoteViews.setOnClickPendingIntent(R.id.WIDGET_REFRESH, refreshPIntent);
        remoteViews.setOnClickPendingIntent(R.id.WIDGET_ATTEND, attendPIntent);
        remoteViews.setOnClickPendingIntent(R.id.WIDGET_ATTEND_STU, attendPIntent);

        SLog.v("WelvonixAppWidget", " ++ appWidgetId="+ appWidgetId);
        SLog.v("WelvonixAppWidget", " ++ mRemoteViews="+ remoteViews);
        SLog.v("WelvonixAppWidget", " ++ refreshPIntent="+ refreshPIntent);
        SLog.v("WelvonixAppWidget", " ++ attendPIntent="+ attendPIntent);
        // The widget's whole view is replaced by the shared RemoteViews, including any state left
        // from earlier calls.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        SLog.d("WelvonixAppWidget", "<< updateAppWidget() ");
    }

    /**
     * Cancels pending work on the shared clients and drops the shared RemoteViews, so the next
     * redraw builds a new one; the ApiHolder instance itself is kept.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SLog.w("WelvonixAppWidget", "onDeleted");
        ApiHolder.getInstance(context).release();
        remoteViews = null;
    }

    /**
     * Runs when the last instance is removed: it cancels pending client work and the
     * WidgetScheduler job set up in onEnabled.
     */
    @Override
    public void onDisabled(Context context) {
        SLog.w("WelvonixAppWidget", "onDisabled");
        ApiHolder.getInstance(context).release();
        WidgetScheduler.cancel(context.getApplicationContext());
    }

    /**
     * Runs when the first instance is placed; it records the context and starts scheduling through
     * WidgetScheduler.
     */
    @Override
    public void onEnabled(Context context) {
        SLog.w("WelvonixAppWidget", "onEnabled");
        appContext = context.getApplicationContext();
        WidgetScheduler.schedule(context.getApplicationContext());
    }

    /**
     * super.onReceive runs first, so the standard callbacks such as onUpdate, onEnabled and
     * onDeleted are dispatched before the custom refresh and attend actions sent by the
     * PendingIntents from updateAppWidget are handled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        SLog.v("WelvonixAppWidget", "onReceive >>");
        appContext = context.getApplicationContext();

        if (intent != null) {
            String action = intent.getAction();
            SLog.v("WelvonixAppWidget", " ++ action="+action+", isDoingRefresh="+ refreshInProgress);
            if ("kr.ac.welvonix.attend.widget.refresh".equals(action)) {
                if (!refreshInProgress) {
                    refreshInProgress = true;
                    actionRefresh(context, true);
                }
            } else if ("kr.ac.welvonix.attend.widget.attend".equals(action)) {
                if (!attendInProgress) {
                    attendInProgress = true;
                    // The application context is passed rather than the receiver context, matching
                    // what the static helpers use.
                    executeAttend(appContext);
                }
            } else if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
                boolean isWidgetSync = PrefStore.isWidgetAutoUpdate(appContext);
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // APPWIDGET_UPDATE fetches from the server only from 08:00 on and when auto-update
                // is enabled; at 07:30 the hour is 7, so the widgets are only redrawn from the
                // stored status. This branch neither checks nor sets refreshInProgress.
                if (hour >= 8 && isWidgetSync) {
                    actionRefresh(context, false);
                } else {
                    SLog.v("WelvonixAppWidget", " ++ not syc widget time");
                    updateAllWidgets(context);
                }
            }
        }
        SLog.v("WelvonixAppWidget", "onReceive <<");
    }

    /**
     * Only records the context; for update broadcasts, onReceive calls this through
     * super.onReceive and then redraws in its APPWIDGET_UPDATE branch.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SLog.w("WelvonixAppWidget", "onUpdate >>");
        appContext = context.getApplicationContext();
        SLog.w("WelvonixAppWidget", "onUpdate <<");
    }


    /**
     * Process-wide holder of one NetworkManager and one BleScanner, so every broadcast uses the
     * same clients and can cancel requests started by earlier ones.
     */
    private static class ApiHolder {
        private static ApiHolder instance;
        private BleScanner bleClient;
        private NetworkManager attendClient;

        private ApiHolder(Context context) {
            attendClient = new NetworkManager(context);
            bleClient = new BleScanner(context);
        }

        /**
         * The clients are built from the context of the first call; contexts passed on later calls
         * are ignored.
         */
        public static synchronized ApiHolder getInstance(Context context) {
            if (instance == null) {
                instance = new ApiHolder(context);
            }
            return instance;
        }

        public BleScanner getBleClient() {
            return bleClient;
        }

        public NetworkManager getAttendClient() {
            return attendClient;
        }

        /**
         * Cancels pending work on both clients but keeps the clients and the instance, so later
         * getInstance calls reuse them.
         */
        public void release() {
            if (attendClient != null) {
                attendClient.cancel(true);
            }
            if (bleClient != null) {
                bleClient.cancel(true);
            }
        }
    }

}
