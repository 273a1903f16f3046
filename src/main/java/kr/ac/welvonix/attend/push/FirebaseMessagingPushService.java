/*
 * Takes a Firebase push message and either shows it in the app or posts a system notification. The
 * choice depends on whether the app's activities are running and the application is not in the
 * background. In the app, a message containing the recertification text goes out as a
 * package-local broadcast. Any other message opens AlertDialogActivity. Out of the app,
 * sendNotification makes the same recertification split, choosing between a broadcast to
 * RecertificationReceiver and the app's launch intent. The class extends this package's own
 * FirebaseMessagingService and overrides onMessageReceived, so this class's routing replaces the
 * parent's.
 */
package kr.ac.welvonix.attend.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.service.RecertificationReceiver;

import app.network.PrefStore;

import app.attend.util.CommonUtils;

public class FirebaseMessagingPushService extends FirebaseMessagingService {

    /**
     * An empty message on the in-app path does nothing: there is no dialog, no broadcast and no
     * notification. On the other path the message goes to sendNotification even if it is empty.
     */
    private void showNotification(String message) {

        SLog.d("FirebaseMsgService", "received message : " + message);

        boolean isAppRunning = CommonUtils.isOtherActivityRunning(this);

        SCampusApplication app = (SCampusApplication) getApplication();
        if (isAppRunning && !app.isInBackground()) {

            SLog.d("FirebaseMsgService", "received message : 1");

            if (!TextUtils.isEmpty(message)) {

                SLog.d("FirebaseMsgService", "received message : 2");

                // 화면 깨우기 및 진동
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

                // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on. ON_AFTER_RELEASE keeps
                // it lit for a while after the immediate release.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, "Attend:BLEWakeupService");
                wakeLock.acquire();
                wakeLock.release();

                AudioManager manAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Vibration is skipped only in silent mode, so vibrate-only mode still vibrates
                // for 500 ms.
                if (manAudio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vib.vibrate(500);
                }

                // The check is a substring test against a localized string resource, so the same
                // push can be routed differently if the app language changes.
                if (message.contains(getString(R.string.recertification_parse_text))) {

                    Intent msg_intent = new Intent("action.recertification");
                    msg_intent.putExtra("MESSAGE_ID", "");
                    msg_intent.putExtra("CONTENTS", message);
                    // Restricting the broadcast to this package means only this app's receivers
                    // get the recertification message.
                    msg_intent.setPackage(getPackageName());
                    sendBroadcast(msg_intent);

                } else {

                    AlertDialogActivity.startAlert(this, message);
                }
            }
        } else {

            SLog.d("FirebaseMsgService", "received message : 3");

            sendNotification(message);
        }
    }

    /**
     * The PendingIntent starts with FLAG_UPDATE_CURRENT and request code 0. A newer message
     * therefore refreshes the extras of an older pending intent of the same kind instead of
     * creating a second one. FLAG_IMMUTABLE is added on Android 12 and above.
     */
    private void sendNotification(String message) {
        SLog.d("FirebaseMsgService", "received message : 4");

        SLog.info("FirebaseMessagingService", "sendNotification : " + message);
        int requestCode = 0;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent pendingIntent;

        if (message.contains(getString(R.string.recertification_parse_text))) {
            Intent intent = new Intent(this, RecertificationReceiver.class);
            intent.setAction("action.recertification.launch");
            intent.putExtra("MESSAGE_ID", "");
            intent.putExtra("CONTENTS", message);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, flags);

        } else {
            final Intent intentLaunch = getPackageManager().getLaunchIntentForPackage(getPackageName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE; // 필수: PendingIntent 생성 시 FLAG_IMMUTABLE 설정
            }
            pendingIntent = PendingIntent.getActivity(this, requestCode, intentLaunch, flags);
        }

        String contentTitle = getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder;
        // Channel-less builders are used only before Android 8.0, because later versions need a
        // channel id taken from the application.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(this);
        } else {
            SCampusApplication application = (SCampusApplication) this.getApplication();
            String channel = application.getNotificationChannelId();
            notificationBuilder = new NotificationCompat.Builder(this, channel);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(contentTitle).setContentText(message)
                .setContentIntent(pendingIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // The fixed id 257 makes each new push replace the previous notification rather than stack
        // up.
        notificationManager.notify(257, notificationBuilder.build());
    }

    /**
     * A notification payload takes priority. If it exists but has no body, nothing is shown, and
     * the data "message" key is not checked. The data key is read only when there is no
     * notification payload at all.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SLog.info("FirebaseMsgService", "noti=" + remoteMessage.getNotification());
        SLog.info("FirebaseMsgService", "data=" + remoteMessage.getData());

        if (remoteMessage.getNotification() != null) {
            String message = remoteMessage.getNotification().getBody();
            if (message != null) {
                showNotification(message);
            }
        } else {
            if (remoteMessage.getData() != null) {
                String message = remoteMessage.getData().get("message");
                if (message != null) {
                    showNotification(message);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // This method is called whenever a new token is generated.
        // If you would like to send messages to a specific device,
        // you can use this token to identify the specific device.
        // You can set up a server to send the token to your servers
        // and analyze the data.

        SLog.trace("FirebaseMsgService", "Refreshed token: " + token);
        // The token is stored locally before the registration request, so it is kept even when
        // that request throws and the exception is swallowed.
        PrefStore.savePushToken(getApplicationContext(), token);
        try{
            // 업데이트를 하기 위한 API 서비스 요청
            ((SCampusApplication) getApplication()).getNetworkManager().registerPushToken(null);

        }catch (Exception e){}
    }
}
