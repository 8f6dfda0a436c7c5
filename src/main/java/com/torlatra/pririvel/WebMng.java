/*
 * Runs the app's network work through one current provider object at a time, which is created for
 * each request and does a city search or a weather load on a worker thread. The provider reports
 * its statuses back through a listener that sends each one to the city or the weather status
 * handler. A city search goes through two providers in turn, adds each one's non-empty city list
 * to a shared combined list, and stores that list locally when the sequence ends. A finished
 * weather load stores the provider's weather. All state is static and shared by callers, worker
 * threads and provider callbacks, and registered listeners hear of every status change. The class
 * also offers blocking HTTP text fetches and a server version check.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.torlatra.pririvel.data.GeneralCityList;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.interfaces.IOnWebStatusChange;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;
import com.torlatra.pririvel.weather_providers.AccuweatherProvider;
import com.torlatra.pririvel.weather_providers.GoogleProvider;
import com.torlatra.pririvel.weather_providers.MyForecastProvider;
import com.torlatra.pririvel.weather_providers.UndergroundProvider;
import com.torlatra.pririvel.weather_providers.WeatherProvider;
import com.torlatra.pririvel.weather_providers.YrProvider;

import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebMng {
	
	/**
	 * Returns null when the Wi-Fi service is unavailable, and the caller treats that like having
	 * no Wi-Fi connection.
	 */
	private static WifiInfo getWiFiInfo()
	{
		WifiManager wifiManager = (WifiManager) WeatherApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);           
		if(wifiManager != null)
		{
			return wifiManager.getConnectionInfo();
		}
		else return null;
	} 
	
	/**
	 * Lock for the status fields and for swapping currentProvider; listeners are notified outside
	 * it.
	 */
	private static Object syncObj = new Object();
	
	private static WeatherProvider currentProvider = null;
	private static WebStatus curentCityStatus = WebStatus.UPDATE_NONE;
	private static WebStatus curentWeatherStatus = WebStatus.UPDATE_NONE;
	private static List<IOnWebStatusChange> listners = null;
	private static ThreadCityListLoad cityRequestThread = null;
	private static Thread weatherRequestThread = null;
	/**
	 * Step of the running city search: 0 for the first provider and 1 for the second, and -1
	 * before any search has run. getSearchStatus builds its percentage from it.
	 */
	private static int currentProviderId = -1;
	/**
	 * Combined result of the current city search, with one entry per provider that found cities;
	 * it is replaced each time a search starts.
	 */
	private static GeneralCityList cityList = null;
	
	public static WebStatus getLastCityStatus() { return curentCityStatus; }
	
	public static WebStatus getLastWeatherStatus() { return curentWeatherStatus; }
	
	public static void clearListners() 
	{
		if(listners != null)
			listners.clear();
		// Setting the list to null lets addListner create a fresh one the next time it is called.
		listners = null;
	}
	
	public static void addListner(IOnWebStatusChange listner)
	{
		if(listners == null)
			// Statuses are reported on worker threads while screens add and remove listeners.
			listners = new CopyOnWriteArrayList<IOnWebStatusChange>();
		listners.add(listner);
	}
	
	public static void removeListners(IOnWebStatusChange listner)
	{
		if(listners != null)
			listners.remove(listner);
	}
	
	public static void loadCityList()
	{
		// A second call while a search is running is ignored. The stored status is the progress
		// value while a provider reports progress.
		if(curentCityStatus != WebStatus.UPDATING_CITY && curentCityStatus != WebStatus.UPDATING_CITY_PROGRESS_CHANGE)
		{
			// The step is reset before the first status report so that progress starts at 0%.
			currentProviderId = 0;
			changeCityCurentStatus(WebStatus.UPDATING_CITY_PROGRESS_CHANGE);
			cityList = new GeneralCityList();
			
			// A running weather load is stopped with its error status, since the search replaces
			// its provider; listeners already see the search running.
			if(curentWeatherStatus == WebStatus.UPDATING_WEATHER)
				stopLoadWeatherData();
			// City searches always start with Yr and continue with wUnderground.
			createProvider(WeatherProviderType.Yr);
			
			changeCityCurentStatus(WebStatus.UPDATING_CITY);
			cityRequestThread = new ThreadCityListLoad();
			cityRequestThread.start();
		}
	}
	
	private static void changeCityCurentStatus(WebStatus value)
	{
		synchronized(syncObj)
		{
			curentCityStatus = value;
		}
		
		// Only a provider's final city status reaches here; the provider's list is added only if
		// it is non-empty.
		if(curentCityStatus == WebStatus.UPDATED_CITY || curentCityStatus == WebStatus.UPDATED_CITY_ERROR)
		{
			if(currentProvider != null && currentProvider.getProviderInfo() != null)
			{
				if(currentProvider.getCityList() != null && currentProvider.getCityList().size() > 0)
				{
					ProviderCityList lst = new ProviderCityList(currentProvider.getProviderInfo());
					lst.setCityList(currentProvider.getCityList());
					
					cityList.addProviderCityList(lst);
				}
			}

			// Searches run through the providers one after another before the result is stored;
			// a stopped search (no provider left) is not continued.
			if(currentProviderId < 1 && currentProvider != null)
			{
				// The status is set directly and the recursive call passes a progress value, so
				// the recursion only notifies listeners. The return that follows means listeners
				// never see the first provider's finished status. The second provider is given the
				// first provider's list and then starts its search on the calling thread.
				curentCityStatus = WebStatus.UPDATING_CITY;
				currentProviderId++;
				changeCityCurentStatus(WebStatus.UPDATING_CITY_PROGRESS_CHANGE);
				switch(currentProviderId)
				{
				case 1: createProvider(WeatherProviderType.wUnderground);
					if(cityList.getCityList() != null && cityList.getCityList().size() > 0)
						currentProvider.setCityList(cityList.getCityList().get(0));
					break;
				}
				currentProvider.loadCityList();
				return;
			}
			else
			{
				// Reached after the last step or after a stop. An empty combined list turns the
				// status into NOT_FOUND, and the combined list is stored even when it is empty.
				if(cityList.getCityList().size() == 0)
					curentCityStatus = WebStatus.UPDATED_CITY_NOT_FOUND;
				
				LocalDataMng.setCityList(cityList);
			}
		}
		
		if(curentCityStatus == WebStatus.UPDATED_CITY || curentCityStatus == WebStatus.UPDATED_CITY_ERROR)
			cityRequestThread = null;
		if(listners != null)
			for(IOnWebStatusChange listner: listners)
				listner.UpdateStatusIsChanged(curentCityStatus, isAuto);
	} 
	
	private static void changeWeatherCurentStatus(WebStatus value)
	{
		synchronized(syncObj)
		{
			// Progress values go to listeners but are not stored, so getLastWeatherStatus keeps
			// reporting UPDATING_WEATHER during a load.
			if(value != WebStatus.UPDATING_WEATHER_PROGRESS_CHANGE)
			{
				curentWeatherStatus = value;
				// The weather is saved only when the load succeeded and the provider returned
				// data.
				if(currentProvider != null && value == WebStatus.UPDATED_WEATHER)
				{
					
					WeatherData newWeather = currentProvider.getWeather();

					if(newWeather != null)
						LocalDataMng.setWeather(newWeather);
				}
				if(curentWeatherStatus == WebStatus.UPDATED_WEATHER || curentWeatherStatus == WebStatus.UPDATED_WEATHER_ERROR)
					weatherRequestThread = null;
			}
		}
		// Listeners receive the value that was passed in, together with the isAuto flag from the
		// last accepted loadWeatherData call.
		if(listners != null)
			for(IOnWebStatusChange listner: listners)
				listner.UpdateStatusIsChanged(value, isAuto);
	} 
	
	public static String getStatus()
	{
		return currentProvider != null ? currentProvider.getStatus() : "";
	} 
	
	public static String getSearchStatus()
	{
		// For example, at step 1 with a provider search status of 0.4, the result is 50 + 0.4 × 50
		// = 70, which is formatted as "70%".
		Double status = (double) (currentProviderId * 50);
		if(currentProvider != null)
		{
			status += currentProvider.getSearchStatus() * 50.0;
		}
		return String.format("%.0f", status) + "%";
	} 
	
	private static class ThreadCityListLoad extends Thread
	{
		@Override
		public void run()
		{
			// The outcome is reported through the provider's listener; an exception that escapes
			// the provider ends the search with an error.
			try
			{
				if(currentProvider != null)
					currentProvider.loadCityList();
			}
			catch(Exception e)
			{ 
				changeCityCurentStatus(WebStatus.UPDATED_CITY_ERROR);
			}
		}
	}
	
	private static class ThreadWeatherLoad extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// weatherCity is read from the static field, which loadWeatherData sets before it
				// starts this thread.
				if(currentProvider != null)
					currentProvider.loadWeatherData(weatherCity);
			}
			catch(Exception e)
			{
				changeWeatherCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			}
		}
	} 
	
	public static void stopLoadCityData()
	{
		// Detaching the provider first means its own stop reports nothing. With no provider left,
		// the error status below stores the cities found so far instead of moving on to the next
		// provider.
		destroyProvider();
		
		if(cityRequestThread != null)
			cityRequestThread.interrupt();
		changeCityCurentStatus(WebStatus.UPDATED_CITY_ERROR);
	}
	
	public static void stopLoadWeatherData()
	{
		destroyProvider();

		if(weatherRequestThread != null)
			weatherRequestThread.interrupt();
		changeWeatherCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
	}
	
	private static Boolean isAuto = true;
	
	private static CityInfo weatherCity = null;
	
	public static void loadWeatherData(CityInfo inf, boolean isAutoupdate)
	{
		// The call is ignored without any report while a weather load or a city search is running.
		if(curentWeatherStatus != WebStatus.UPDATING_WEATHER && curentCityStatus != WebStatus.UPDATING_CITY && curentCityStatus != WebStatus.UPDATING_CITY_PROGRESS_CHANGE)
		{
			isAuto = isAutoupdate;
			// Only automatic updates check the Wi-Fi-only setting. A network id of -1 means there
			// is no Wi-Fi connection, and the load then ends with an error status before any
			// provider is created.
			if(isAutoupdate && SettingsMng.instance().getBool(BoolValue.IsWifiUpdateOnly))
			{
				WifiInfo wifiInfo = getWiFiInfo();
				if(wifiInfo == null || wifiInfo.getNetworkId() == -1)
				{
					changeWeatherCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
					return;
				}
			}
			// Demo mode and the location search are handled by the provider.
			createProvider(inf.providerInf.getType());
			// This is set before the thread starts because the thread reads it.
			weatherCity = inf;
			changeWeatherCurentStatus(WebStatus.UPDATING_WEATHER);
			weatherRequestThread = new ThreadWeatherLoad();
			weatherRequestThread.start();
		}
	} 
	
	public static String getResponse(String url) throws IOException
	{
		// Uses a 20000 ms connect and read timeout, joins lines without breaks, and sends no
		// cookie.
		return getResponse(url, 20000);
	}
	
	public static String getResponse(String url, int timeout) throws IOException
	{
		return getResponse(url, timeout, false, null);
	}
	
	public static String getResponse(String url, boolean isNeedLineBreaks, BasicClientCookie cookie) throws IOException
	{
		return getResponse(url, 20000, isNeedLineBreaks, cookie);
	}
	
	private static String getResponse(String url, int timeout, boolean isNeedLineBreaks, BasicClientCookie cookie) throws IOException
	{
		URLConnection connection = new URL(url).openConnection();
		// A timeout surfaces as SocketTimeoutException.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		if(cookie != null)
			connection.setRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
		BufferedReader stream = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")), 16384);
		StringBuilder response = new StringBuilder();
		String line;
		// readLine strips line endings, so without isNeedLineBreaks the lines are joined directly;
		// for example, "a" and "b" become "ab".
		while((line = stream.readLine()) != null)
		{
			response.append(line);
			if(isNeedLineBreaks)
				response.append("\n");
		}
		stream.close();
		return response.toString();
	}
	
	public static void loadVersion()
	{
        try
        {
        	// The file has the version number on its first line and the version name on its
        	// second.
        	String verURL = "http://www.vendor.example/downloads/PririVel.ver";
        	
        	// A beta licence selects a different version file.
        	if(LicenseManager.isBeta())
        		verURL = "http://www.vendor.example/downloads/PririVelBeta.ver";
        	
            URL url = new URL(verURL);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            BufferedReader stream = new BufferedReader(new InputStreamReader(connection.getInputStream()), 16384);
            
            String line;
            
            line = stream.readLine();
            // A first line that is not a number throws here before anything is saved, and every
            // exception is only printed.
            int ver = Integer.parseInt(line);
            SettingsMng.instance().setInt(IntValue.ServerVer, ver);
            
            line = stream.readLine();
            SettingsMng.instance().setString(StringValue.ServerVerName, line);
            
            // The check time is recorded only after both lines have been read.
            SettingsMng.instance().setLong(LongValue.TimeOfLastVerUpdate, new Date().getTime());
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
	} 
	
	/**
	 * Any earlier provider is always destroyed first, so at most one provider is active and
	 * reporting at a time.
	 */
	private static void createProvider(WeatherProviderType providerType)
	{
		destroyProvider();
		
		synchronized(syncObj)
		{
			switch(providerType)
			{
			case Accuweather: currentProvider = new AccuweatherProvider(); break;
			case Yr: currentProvider = new YrProvider(); break;
			case Google: currentProvider = new GoogleProvider(); break;
			case MyForecast: currentProvider = new MyForecastProvider(); break;
			// Every type not listed above, including the one used for the second search step, gets
			// this provider.
			default: currentProvider = new UndergroundProvider(); break;
			}
		}
		
		currentProvider.setListner(new IOnWebStatusChange()
		{

			@Override
			public void UpdateStatusIsChanged(WebStatus newValue, Boolean isAutomatic) 
			{
				// Statuses are sent to the weather or city handler by kind; UPDATE_NONE counts as
				// a weather status, and values not listed are dropped.
				switch(newValue)
				{
				case UPDATE_NONE:
				case UPDATING_WEATHER:
				case UPDATED_WEATHER:
				case UPDATED_WEATHER_ERROR:	
				case UPDATING_WEATHER_PROGRESS_CHANGE:
					changeWeatherCurentStatus(newValue);
					break;
				case UPDATING_CITY:
				case UPDATED_CITY:
				case UPDATED_CITY_ERROR:
				case UPDATING_CITY_PROGRESS_CHANGE:
					changeCityCurentStatus(newValue);
					break;
				}
			}
		});
	}
	
	private static void destroyProvider()
	{
		synchronized(syncObj)
		{
			if(currentProvider != null)
			{
				// The listener is removed before the provider is stopped, so the stop calls cannot
				// feed statuses back into the handlers.
				currentProvider.setListner(null);
				currentProvider.stopLoadWeatherData();
				currentProvider.stopLoadCityList();
				currentProvider = null;
			}
		}
	}
}
