/*
 * Singleton that finds the device position and then a city name, reporting each stage to
 * registered listeners through LocationStatus values. startSearch stops any running search,
 * fetches the system LocationManager and runs findPosition on a new thread. findPosition seeds
 * coordinates from the last known fix and arms a live update request together with a one-minute
 * timeout thread. Whichever of the first live fix or the timeout wins the _isNeedToStop flag
 * starts SearchCityThread, which resolves the city with the Geocoder. A timer repeats startSearch
 * every two hours.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.enums.LocationStatus;
import com.torlatra.pririvel.interfaces.IOnLocationStatusChange;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationMng {

	/**
	 * One minute, in milliseconds, that ExceptionThread waits for a live fix.
	 */
	private static final int EXCEPTION_DELAY = 1 * 60 * 1000;

	/**
	 * Two hours in milliseconds: the delay before the first timed search and the interval between
	 * later ones.
	 */
	private static final int BEST_PROVIDER_SHCEDULE = 120 * 60 * 1000;

	private static LocationMng _locationMng = null;
	
	private LocationManager _locationService;

	private Exception _lastExc = null;
	private String _provider = "";
	private Boolean _notify = true;

	private String _cityName = "";
	private Float _latitude = null;
	private Float _longitude = null;
	
	private List<IOnLocationStatusChange> _listners = null;
	
	private Object _locker = new Object();

	private Thread _searchThread = null;

	private Timer _timer = new Timer();
	private Thread _exceptionThread = null;

	/**
	 * One-shot gate between the live fix and the timeout: the first side to switch it from false
	 * to true acts, and the other does nothing. updatePosition resets it for each search.
	 */
	private AtomicBoolean _isNeedToStop = new AtomicBoolean(false);

	private LocationListener _locationListener = null;
	
	private LocationMng() 
	{
		synchronized (_locker)
		{
			_listners = new ArrayList<IOnLocationStatusChange>();
		}
		
		_timer.schedule(_locationCheckingTask, BEST_PROVIDER_SHCEDULE, BEST_PROVIDER_SHCEDULE);
	}
	
	public static LocationMng instance()
	{
		// Created lazily on the first call; constructing it starts the repeating timer.
		if(_locationMng == null) {
			
			_locationMng = new LocationMng();
		}
		
		return _locationMng;
	}
	
	public String getCityName() {
		return _cityName;
	}

	public Double getLatitude() {
		return (_latitude != null 
				? _latitude.doubleValue() 
						: null);
	}
	
	public Double getLongitude() {
		return (_longitude != null 
				? _longitude.doubleValue() 
						: null);
	}

	public Exception getLastException() {
		return _lastExc;
	}

	private TimerTask _locationCheckingTask = new TimerTask() {
		
		@Override
		public void run() {
			startSearch();
		}
	};
	
	void setStatus(LocationStatus ls) {
		try {
			// Listeners run on the calling thread while _locker is held. An exception from one
			// stops the rest for this status and is only printed.
			if (_notify) {
				synchronized (_locker) {

					if (_listners != null && _listners.size() > 0) {
						Iterator<IOnLocationStatusChange> it = _listners
								.iterator();
						while (it.hasNext()) {
							IOnLocationStatusChange listner = it.next();
							listner.statusChanged(ls);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addListner(IOnLocationStatusChange listner) {
		synchronized (_locker) {
			// A listener already registered (by equals) is not added twice.
			if (!_listners.contains(listner)) {
				_listners.add(listner);
			}
		}
	}

	public void delListner(IOnLocationStatusChange listner) {
		synchronized (_locker) {
			_listners.remove(listner);
		}
	}

	void defineCityName() {

		// Makes up to five attempts. After the fifth failure, CityNameDefineError is reported
		// once. A search stopped meanwhile (thread interrupted) ends without a report.
		if (_latitude != null && _longitude != null) {
			int errCount = 0;
			Boolean err = true;
			do {
				// The geocoder is tried first and the other source returns false, so each attempt
				// is one geocoder call, with no pause between attempts.
				if (googleCityDefine() || myForecastCityDefine()) {
					break;
				}
				errCount++;

				if (errCount > 4) {
					err = false;
					setStatus(LocationStatus.CityNameDefineError);
				}
			} while (err && !Thread.currentThread().isInterrupted());
		} else {
			setStatus(LocationStatus.PositionError);
		}
	}

	private Boolean myForecastCityDefine() {
		return false;
	}

	private Boolean googleCityDefine() 
	{
		try 
		{
			Apsalar.event("LocationMng.googleCityDefine");
			Geocoder geocoder = new Geocoder(WeatherApplication.getAppContext(), Locale.ENGLISH);
			// Up to five results are requested, but only the first is used: its locality, or its
			// feature name when the locality is null or blank.
			List<Address> addresses = geocoder.getFromLocation(
					_latitude.floatValue(), _longitude.floatValue(), 5);
			// An empty result or an IOException makes the attempt count as failed.
			if (addresses != null && addresses.size() > 0) {
				_cityName = addresses.get(0).getLocality();
				if (_cityName == null || _cityName.trim().compareTo("") == 0) {
					_cityName = addresses.get(0).getFeatureName();
				}
				setStatus(LocationStatus.CityNameDefine);
				return true;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	private void findPosition() {
		try {

			_latitude = null;
			_longitude = null;
			_cityName = "";
			
			boolean isGPSEnabled = false;
			boolean isNetworkEnabled = false;

			try {				
				isGPSEnabled = _locationService
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
			}

			try {
				isNetworkEnabled = _locationService
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			} catch (Exception e2) {
			}

			// The last known GPS fix is preferred, then the network one. If found, it seeds the
			// coordinates and is saved to settings, so the timeout path has a position to use when
			// no live fix arrives.
			if (isGPSEnabled || isNetworkEnabled) {
				Location location = _locationService
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);

				if (location == null) {
					location = _locationService
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (location != null) {
					_latitude = (float) location.getLatitude();
					_longitude = (float) location.getLongitude();
					SettingsMng.instance().setFloat(FloatValue.Longitude, _longitude);
					SettingsMng.instance().setFloat(FloatValue.Latitude, _latitude);
				}
			}

			// Runs even when no last known position exists, so a live fix is still requested.
			updatePosition();

		} catch (Exception e) {
			e.printStackTrace();
			_lastExc = e;
			setStatus(LocationStatus.PositionError);
		}
	}

	private void updatePosition() {
		// Network wins whenever it is enabled. GPS is used only when network is off, and with both
		// off the network provider is still chosen.
		_provider = LocationManager.NETWORK_PROVIDER;
		if (_locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			_provider = LocationManager.GPS_PROVIDER;
		}

		if (_locationService
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			_provider = LocationManager.NETWORK_PROVIDER;
		}
		
		_isNeedToStop.set(false);
		
		// Posted through WeatherApplication.startEvent rather than called here; the listener is
		// stored so the timeout thread and stopSearch can remove it.
		Runnable r = new Runnable() {
			public void run() {

				_locationService.requestLocationUpdates(_provider, 0, 0,
						_locationListener = new LocationListener() {

							public void onStatusChanged(String provider, int status,
									Bundle extras) {
							}

							public void onProviderEnabled(String provider) {

							}

							public void onProviderDisabled(String provider) {
							}

							public void onLocationChanged(
									Location location) 
							{
								// The listener is removed at its first fix; a fix after the timeout is ignored here.
								_locationService.removeUpdates(this);
								if(_isNeedToStop.compareAndSet(false, true))
								{
									_latitude = (float) location.getLatitude();
									_longitude = (float) location.getLongitude();
									
									SettingsMng.instance().setFloat(FloatValue.Longitude, _longitude);
									SettingsMng.instance().setFloat(FloatValue.Latitude, _latitude);
									
									_searchThread = new SearchCityThread();
									_searchThread.start();
								}
							}
						});
			}
		};

		if(_exceptionThread != null)
		{
			// The previous timeout thread is interrupted and ends without acting.
			try
			{
				_exceptionThread.interrupt();
			}
			catch(Exception e)
			{
			}
		}
		
		_exceptionThread = new ExceptionThread();
		_exceptionThread.start();
		WeatherApplication.startEvent(r);
	}

	class ExceptionThread extends Thread{
		
		public ExceptionThread()
		{
			setName("Location Exception Thread");
		}
		
		@Override
		public void run() 
		{
			try {
				sleep(EXCEPTION_DELAY);
			} catch (InterruptedException e) {
				return;
			}
			
			if(_isNeedToStop.compareAndSet(false, true))
			{
				if(_locationListener != null)
				{
					_locationService.removeUpdates(_locationListener);
				}
				
				// The coordinates here come from the last known fix seeded by findPosition, since
				// no live fix has set them.
				if(_latitude != null && _longitude != null)
				{
					_searchThread = new SearchCityThread();
					_searchThread.start();
				}
				else
				{
					setStatus(LocationStatus.PositionError);
				}
			}
		}
	}
	
	class LocationMngThread extends Thread {
		@Override
		public void run() {
			setName("Location Manager Thread");
			findPosition();
		}
	}

	class SearchCityThread extends Thread 
	{
		@Override
		public void run() 
		{
			setName("Search City Thread");
			// PositionFound is reported before the city lookup starts, whether the coordinates
			// came from a live fix or the last known one.
			setStatus(LocationStatus.PositionFound);
			defineCityName();
		}
	}

	public void stopSearch() {
		// Listeners are muted while the running search thread is interrupted (a city search then
		// ends after its current attempt) and the location listener is removed.
		_notify = false;
		try {
			if (_searchThread != null) {
				_searchThread.interrupt();
			}
			if (_locationListener != null) {
				_locationService.removeUpdates(_locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		_notify = true;
	}

	public void startSearch() {
		stopSearch();

		// The service reference is fetched before the worker thread starts, as findPosition and
		// updatePosition use it.
		_locationService = (LocationManager) WeatherApplication.getAppContext().getSystemService(
						Context.LOCATION_SERVICE);
		
		_searchThread = new LocationMngThread();
		_searchThread.start();
	}
}
