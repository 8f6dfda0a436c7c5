/*
 * Both start and stop go through the application context. For Update they also set or cancel the
 * alarm. The two build identical PendingIntents, so the cancel matches the alarm that was set.
 */
package com.torlatra.pririvel.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torlatra.pririvel.WeatherApplication;

/**
 * Starts and stops the services. The update service is driven by a repeating alarm that reaches
 * AlarmReceiver with an "alarm_message" extra; UpdateService itself decides whether the period is due.
 */
public class ServicesMng {
	
	private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	
	private static Class<?> getServiceClass(ServiceType type) {
		// Any type other than Clock maps to UpdateService.
		return type == ServiceType.Clock ? ClockService.class : UpdateService.class;
	}
	
	private static PendingIntent getAlarmIntent(Context ctx) {
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("alarm_message", ServiceType.Update.toString());
		// The same target class and request code 0 give the same PendingIntent on every call. A
		// repeated start therefore replaces the existing alarm instead of adding a second one, and
		// cancel finds it.
		return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public static void startService(ServiceType type) {
		Context ctx = WeatherApplication.getAppContext();
		ctx.startService(new Intent(ctx, getServiceClass(type)));
		
		if (type == ServiceType.Update) {
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake the device. The first alarm fires one
			// interval after the call and then every 15 minutes; the service started just above
			// covers the check that is due now.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ALARM_INTERVAL, ALARM_INTERVAL, getAlarmIntent(ctx));
		}
	}
	
	public static void stopService(ServiceType type) {
		Context ctx = WeatherApplication.getAppContext();
		ctx.stopService(new Intent(ctx, getServiceClass(type)));
		
		if (type == ServiceType.Update) {
			AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(getAlarmIntent(ctx));
		}
	}
}
