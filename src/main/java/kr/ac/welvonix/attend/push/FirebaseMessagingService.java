/*
 * Turns Firebase push messages into a notification that opens IntroActivity. When the app counts
 * as in the foreground, it also pops up AlertDialogActivity. A message body comes from the
 * notification payload, or else from the data "message" key. All notifications share one id.
 */
package kr.ac.welvonix.attend.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.ui.activity.IntroActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * The app counts as foreground when its process importance is FOREGROUND or VISIBLE. It also
     * counts when the keyguard restricts input, so a locked screen returns true even if the app is
     * not visible.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    private void showNotification(String message) {

        SLog.d("FirebaseMsgService", "received message : " + message);

        // There is no return after the alert, so a foreground message both opens the dialog and
        // posts a notification.
        if (isAppInForeground(this)) {

            AlertDialogActivity.startAlert(this, message);
        }

        // CLEAR_TOP makes tapping the notification bring an existing IntroActivity forward instead
        // of stacking another copy above it.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String title = getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ((SCampusApplication) getApplication()).getNotificationChannelId())
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        // Using the same id 257 as the subclass means the latest message always replaces any
        // earlier notification.
        nm.notify(257, builder.build());
    }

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
}
