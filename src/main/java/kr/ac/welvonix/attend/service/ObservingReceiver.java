/*
 * Starts ObservingService under a wake lock for broadcasts with the action action.ble.observing,
 * reusing the incoming intent with its component retargeted. The service releases the lock through
 * completeWakefulIntent, and broadcasts with other actions are ignored.
 */
package kr.ac.welvonix.attend.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.SLog;

public class ObservingReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(intent.getAction(), "action.ble.observing")) {
            SLog.info("ObservingReceiver", ">> onReceive");
            ComponentName cn = new ComponentName(context.getPackageName(), ObservingService.class.getName());
            startWakefulService(context, intent.setComponent(cn));
        }

    }
}
