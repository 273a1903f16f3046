/*
 * Reads the notification body extra of an incoming push and passes it on under the MESSAGE_ID and
 * CONTENTS keys that PushIntentService reads.
 */
package kr.ac.welvonix.attend.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;

/**
 * Hands a push body to PushIntentService under a wakeful intent, which the service releases once
 * the message is shown. A broadcast without a body starts nothing.
 */
public class PushReceiver extends WakefulBroadcastReceiver {

    private void handlePush(Context context, String contents) {
        SLog.debug("PushReceiver", "received message : " + contents);
        if(contents.contains(context.getString(R.string.recertification_parse_text))) {
            Intent intent = new Intent("action.recertification");
            intent.putExtra("MESSAGE_ID", "");
            intent.putExtra("CONTENTS", contents);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BLEWakeupService");
            wakeLock.acquire();
            wakeLock.release();
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if(am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500L);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the gcm.notification.body extra is read. An empty but non-null body is still
        // forwarded, and PushIntentService drops it only on its in-app path.
        String message = intent.getStringExtra("gcm.notification.body");
        if (message == null) {
            return;
        }
        // The explicit Intent targets PushIntentService, and the message id is always an empty
        // string when sent from here.
        startWakefulService(context, new Intent(context, PushIntentService.class)
                .putExtra("MESSAGE_ID", "").putExtra("CONTENTS", message));
    }
}
