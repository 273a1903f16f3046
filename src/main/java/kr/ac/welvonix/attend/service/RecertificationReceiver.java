/*
 * Forwards every broadcast it receives, whatever its action and with its extras unchanged, to
 * ResertificationService under a wake lock. That service completes the wakeful intent after
 * rebroadcasting the message and launching the app.
 */
package kr.ac.welvonix.attend.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.SLog;

public class RecertificationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SLog.info("RecertificationReceiver", "++ onReceive action : " + intent.getAction());
        ComponentName cn = new ComponentName(context.getPackageName(), ResertificationService.class.getName());
        startWakefulService(context, intent.setComponent(cn));
    }
}
