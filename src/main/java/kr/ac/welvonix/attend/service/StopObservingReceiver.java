/*
 * Hands each "action.ble.stop_observing" broadcast to StopObservingService while holding a wake
 * lock, and ignores every other action.
 */
package kr.ac.welvonix.attend.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.SLog;

public class StopObservingReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(TextUtils.equals(intent.getAction(), "action.ble.stop_observing")) {
			SLog.info("StopObservingReceiver", ">> onReceive");
			ComponentName comp = new ComponentName(context.getPackageName(), StopObservingService.class.getName());
			// The received intent is retargeted to the service, which must call
			// completeWakefulIntent on it to release the wake lock.
			startWakefulService(context, (intent.setComponent(comp)));
		}
	}
}
