package com.torlatra.pririvel.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.LongValue;

import java.util.Date;

/**
 * Loads the weather of the current city as an automatic update when the update period (in minutes)
 * has passed since the last update, then stops.
 */
public class UpdateService extends Service {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int period = LocalDataMng.getUpdatePeriod();
		long lastUpdate = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);
		
		if (period != 0 && new Date().getTime() - lastUpdate >= period * 60000L)
			WebMng.loadWeatherData(LocalDataMng.getWeather().getCityInfo(), true);
		
		stopSelf(startId);
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
