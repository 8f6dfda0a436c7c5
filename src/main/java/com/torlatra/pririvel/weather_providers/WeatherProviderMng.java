/*
 * Static helpers for city search, stopping a search and checking a provider; the bodies are empty
 * and checkProvider returns false.
 */
package com.torlatra.pririvel.weather_providers;

import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.interfaces.IOnLoading;

public class WeatherProviderMng {

	public static void getCityList(String cityName, IOnLoading listner) {
		
	}

	public static void stopSearch() {	
		
	}

	public static Boolean checkProvider(WeatherData wData) {		
		return false;
	}

}
