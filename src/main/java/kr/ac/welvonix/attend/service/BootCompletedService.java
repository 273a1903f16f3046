/*
 * Re-arms the auto-launch alarm on an IntentService worker thread: when alarms can be scheduled
 * and auto-launch is on, observing alarms are cancelled and, in auto-time mode, a new launch is
 * scheduled from the current time and the stored user id. The wakeful intent is released once this
 * work finishes, whether or not an alarm was set.
 */
package kr.ac.welvonix.attend.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import kr.ac.welvonix.attend.SLog;

import app.network.PrefStore;

import app.attend.util.CommonUtils;
import app.attend.util.DateUtils;
import app.attend.util.TermUtils;

public class BootCompletedService extends IntentService {

	private static final String logTag = "BootCompletedService";

	public BootCompletedService() {
		super(BootCompletedService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (CommonUtils.canScheduleAlarm(this)) {
			boolean isSet = PrefStore.isAutoLaunchEnabled(this);
			SLog.d(logTag, "onHandleIntent wakeupSet : " + isSet);
			if (isSet) {
				CommonUtils.cancelObservingAlarms(this);

				// if autoTime mode, set alarm
				if (CommonUtils.isAutoTimeEnabled(this)) {
					String curTimeStr = DateUtils.formatCompactTimestamp(System.currentTimeMillis());
					TermUtils.scheduleAutoLaunch(this, curTimeStr, PrefStore.getUserId(this));
				}
			}
		}

		//release resources correctly
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

}
