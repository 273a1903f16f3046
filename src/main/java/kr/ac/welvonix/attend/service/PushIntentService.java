/*
 * Presents a push message carried by a wakeful intent. If CommonUtils.isOtherActivityRunning
 * reports true and the application is not in the background, it wakes the screen, vibrates, and
 * then either broadcasts a recertification message or shows an alert dialog; otherwise it posts a
 * status-bar notification. The wakeful intent is released at once on every path except the dialog,
 * where release waits for dismissal, so receivedIntent must still hold that message's intent at
 * that point.
 */
package kr.ac.welvonix.attend.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SCampusApplication;
import kr.ac.welvonix.attend.SLog;

import dialog.ListDialog;

import app.attend.util.CommonUtils;

public class PushIntentService extends CustomIntentService {

    /**
     * Set for each handled message and read later by releaseWakefulIntent, which may run after the
     * dialog closes.
     */
    private Intent receivedIntent;

    private void showNotification(String messageId, String strContents) {
        SLog.error("PushIntentService", "sendNotification : " + strContents);
        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = null;

        PendingIntent contentIntent;
        // Messages containing the recertification_parse_text string open through a broadcast of
        // action.recertification.launch that carries the id and contents; all other messages open
        // the app's launch activity.
        if(strContents.contains(this.getString(R.string.recertification_parse_text))) {
            intent = new Intent("action.recertification.launch");
            intent.putExtra("MESSAGE_ID", messageId);
            intent.putExtra("CONTENTS", strContents);
            intent.setPackage(getPackageName());
            // From Android 12 (API S) a PendingIntent must declare its mutability, hence
            // FLAG_IMMUTABLE in this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // replaces its extras with this message's.
                contentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            intent = getPackageManager().getLaunchIntentForPackage("kr.ac.welvonix.attend");
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        }

        String strTitle = this.getString(R.string.app_name);
        NotificationCompat.Builder mBuilder = (new NotificationCompat.Builder(this, ((SCampusApplication) getApplication()).getNotificationChannelId()))
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(strTitle).setContentText(strContents)
                .setContentIntent(contentIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // The fixed id 257 means a newer push replaces the notification still showing rather than
        // adding another.
        mNotificationManager.notify(257, mBuilder.build());
    }

    private void showAlertDialog(String message) {
        SCampusApplication application = (SCampusApplication)this.getApplication();
        String strTitle = this.getString(R.string.push_alert);
        ListDialog dialog = new ListDialog(application.getApplicationContext());
        dialog.useSystemOverlay();
        dialog.setTitle(strTitle);
        dialog.setContent(message);
        dialog.setShowClose(false);
        // The wakeful intent is completed only here, when the dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                onDialogDismiss(PushIntentService.this);
            }
        });
        application.showDialog(dialog);
    }

    /**
     * Releases the given service's wakeful intent; it is called from the dialog's dismiss
     * listener.
     */
    static void onDialogDismiss(PushIntentService pushService) {
        pushService.releaseWakefulIntent();
    }

    private void releaseWakefulIntent() {
        SLog.info("PushIntentService", ">> stopService");
        WakefulBroadcastReceiver.completeWakefulIntent(this.receivedIntent);
    }

    public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleMessage(Message msg) {
        this.receivedIntent = (Intent)msg.obj;
        String messageId = this.receivedIntent.getStringExtra("MESSAGE_ID");
        String strContents = this.receivedIntent.getStringExtra("CONTENTS");
        boolean isRunning = CommonUtils.isOtherActivityRunning(this);
        SCampusApplication application = (SCampusApplication) this.getApplication();
        boolean isBackground = application.isInBackground();
        SLog.error("PushIntentService", "onHandleIntent strContents : " + strContents);
        SLog.error("PushIntentService", "onHandleIntent isRunning : " + isRunning);
        SLog.error("PushIntentService", "onHandleIntent isBackground : " + isBackground);
        // Example: if an activity is running and the app is in the foreground, the in-app path
        // runs; if the app is in the background, or no such activity is running, a notification is
        // posted.
        if(isRunning && !isBackground) {
            // An empty in-app message shows nothing but still releases the wakeful intent.
            if(TextUtils.isEmpty(strContents)) {
                this.releaseWakefulIntent();
                return;
            }

            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // on for a while after the immediate release.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BLEWakeupService");
            wakeLock.acquire();
            wakeLock.release();
            AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            // Vibration is skipped when the ringer is silent.
            if(am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500L);
            }

            // Recertification messages go to an in-package action.recertification broadcast
            // instead of a dialog, and the wakeful intent is released right away.
            if(strContents.contains(this.getString(R.string.recertification_parse_text))) {
                Intent intent = new Intent("action.recertification");
                intent.putExtra("MESSAGE_ID", messageId);
                intent.putExtra("CONTENTS", strContents);
                intent.setPackage(this.getPackageName());
                this.sendBroadcast(intent);
                this.releaseWakefulIntent();
            } else {
                // No release happens here; it waits until the dialog is dismissed.
                this.showAlertDialog(strContents);
            }

        } else {
            this.showNotification(messageId, strContents);
            this.releaseWakefulIntent();
        }
    }
}
