/*
 * Contract for a rendering layer: supplies the view to show, takes key and lifecycle events,
 * accepts new weather data and toggles the demo.
 */
package com.torlatra.pririvel.graphic;

import android.view.KeyEvent;
import android.view.View;

import com.torlatra.pririvel.data.WeatherData;

public interface IGraphicProcessor {
	public View getView();
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public void onResume();
	public void onDestroy();
	public void updateWeather(WeatherData newWeather);
	public void startDemo();
	public void stopDemo();
}
