/*
 * A receiver registered in onCreate and removed in onDestroy calls WidgetManager.updateByTime for
 * each broadcast it gets; a start command calls it once more.
 */
package com.torlatra.pririvel.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torlatra.pririvel.WidgetManager;

/**
 * Keeps the 4x2 clock widget current: redraws it when started and on every minute tick.
 */
public class ClockService extends Service {
	
	private BroadcastReceiver _timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WidgetManager.updateByTime();
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		// Clock and time-zone changes also redraw, so the widget need not wait for the next tick
		// to show the new time.
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(_timeReceiver, filter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		WidgetManager.updateByTime();
		// If the system kills the service, it is recreated, and onCreate registers the receiver
		// again.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(_timeReceiver);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
