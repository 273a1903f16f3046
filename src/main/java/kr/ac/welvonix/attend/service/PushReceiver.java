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
 * Handles pushes inside the receiver itself. Only recertification messages produce a broadcast and
 * vibration; others are just logged.
 */
public class PushReceiver extends WakefulBroadcastReceiver {

    private void handlePush(Context context, String contents) {
        SLog.debug("PushReceiver", "received message : " + contents);
        if(contents.contains(context.getString(R.string.recertification_parse_text))) {
            Intent intent = new Intent("action.recertification");
            // The push body carries no message id, so an empty one is sent.
            intent.putExtra("MESSAGE_ID", "");
            intent.putExtra("CONTENTS", contents);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            PowerManager pm = (PowerManager)context.getSystemService("power");
            PowerManager.WakeLock wakeLock = pm.newWakeLock(805306394, "BLEWakeupService");
            wakeLock.acquire();
            wakeLock.release();
            AudioManager am = (AudioManager)context.getSystemService("audio");
            if(am.getRingerMode() != 0) {
                Vibrator vibrator = (Vibrator)context.getSystemService("vibrator");
                vibrator.vibrate(500L);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is swallowed here, and in that case completeWakefulIntent is not reached.
        try{
            String message = intent.getStringExtra("gcm.notification.body");
            handlePush(context, message);
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        } catch(Exception e){

        }
    }
}
