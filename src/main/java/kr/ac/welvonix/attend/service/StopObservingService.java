/*
 * Cancels the pending alarm that would broadcast "action.ble.observing", then releases the wake
 * lock taken by StopObservingReceiver.
 */
package kr.ac.welvonix.attend.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.SLog;

import app.attend.util.CommonUtils;

public class StopObservingService extends IntentService {

	public StopObservingService() {
		super(StopObservingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without alarm permission nothing is cancelled, but the wake lock is still released
		// before returning.
		if(!CommonUtils.canScheduleAlarm(this)) {
			SLog.warn("StopObservingService", "++ onHandleIntent: not allowed AlarmRemainder permission");
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("action.ble.observing");
		PendingIntent alarmIntent;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// cancel matches on request code 20 and an equal intent, so both must agree with those
			// used when the alarm was set; Android 12 and later require a mutability flag.
			alarmIntent = PendingIntent.getBroadcast(
					this, 20, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			alarmIntent = PendingIntent.getBroadcast(this, 20, i, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmManager.cancel(alarmIntent);
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
