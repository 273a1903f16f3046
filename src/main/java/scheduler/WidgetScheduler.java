/*
 * Starts and stops a half-hourly update broadcast to the widget; schedule and cancel build the
 * same PendingIntent, which is what lets cancel find the alarm that schedule set.
 */
package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import kr.ac.welvonix.attend.WelvonixAppWidget;

/**
 * The widget's periodic update: an inexact repeating alarm that sends APPWIDGET_UPDATE to
 * WelvonixAppWidget, which refreshes from the server in its allowed hours.
 */
public final class WidgetScheduler {

	private WidgetScheduler() {
	}

	public static void schedule(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			// RTC does not wake the device; the first update comes half an hour from now, then
			// about every half hour, because the system may batch inexact alarms.
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
					AlarmManager.INTERVAL_HALF_HOUR, updateIntent(context));
		}
	}

	public static void cancel(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am != null) {
			am.cancel(updateIntent(context));
		}
	}

	private static PendingIntent updateIntent(Context context) {
		Intent intent = new Intent(context, WelvonixAppWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The immutability flag exists from API 23, so older versions get only
			// FLAG_UPDATE_CURRENT.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
}
