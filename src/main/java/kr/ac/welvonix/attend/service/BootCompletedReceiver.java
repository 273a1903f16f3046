package kr.ac.welvonix.attend.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * After boot, hands over to BootCompletedService under a wake lock, which that service releases.
 */
public class BootCompletedReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName cn = new ComponentName(context.getPackageName(), BootCompletedService.class.getName());
        startWakefulService(context, intent.setComponent(cn));
    }
}
