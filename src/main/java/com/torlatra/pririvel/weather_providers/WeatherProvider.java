/*
 * Base class for weather sources: it searches for cities and loads weather, and reports each
 * result as a WebStatus to one listener. loadCityList encodes the typed name and swaps a
 * five-digit zip for a place name. It then either serves a cache shared by all providers or calls
 * the subclass search, and changeCurentStatus stores the list in that cache when UPDATED_CITY
 * fires. loadWeatherData creates a WeatherData and calls the subclass loader; for an autolocated
 * city with no coordinates it first waits for a location event. Cache keys and the Yr check read
 * _providerInfo, so a subclass sets it before these run.
 */
package com.torlatra.pririvel.weather_providers;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.LocationMng;
import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.LocationStatus;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.interfaces.IOnLocationStatusChange;
import com.torlatra.pririvel.interfaces.IOnWebStatusChange;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.LongValue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Base provider, represent weather provider
//------------------------------------------------------------------------------
abstract public class WeatherProvider {
	/**
	 * Static, so every provider instance shares it; the key is the provider name followed by the
	 * lowercased encoded city name.
	 */
	private static HashMap<String, ArrayList<CityInfo>> _requestCache = new HashMap<String, ArrayList<CityInfo>>();
	/**
	 * Held while a status event fires and while the listener is swapped, so the two never
	 * interleave.
	 */
	private Object _syncObj = new Object();
	//listner on change weather status
	protected IOnWebStatusChange _listner = null;
	//list of city weather
	protected ArrayList<CityInfo> _cityList = null;
	//last city search name
	protected String _cityName= "";
	//last city search weather data
	protected WeatherData _weather = null;	
	//weather provider info
	protected WeatherProviderInfo _providerInfo = null;
	//progress of weather loading
	protected float _progress = 0.0f;
	//load weather data after location update
	private Boolean _isNeedToListen = false;
	//city whose weather waits for the location
	private CityInfo _locationCity = null;
	
	public WeatherProviderInfo getProviderInfo(){
		return _providerInfo;
	}
		
	//set list of cities
	//--------------------------------------------------------------------------
	public void setCityList(ProviderCityList list){		
	}
	
	/**
	 * Subclass hooks: the city search reads _cityName and fills _cityList, and the weather loader
	 * fills the _weather created just before it is called.
	 */
	protected abstract void providerLoadCityList() throws Exception;
	protected abstract void providerLoadWeather() throws Exception;
	
	public abstract void stopLoadCityList();
	public abstract void stopLoadWeatherData();
	
	//check if the input is a five-digit zip code
	protected Boolean isZipCode(String zip){
		// matches() needs the whole string to fit, so "12345" passes but "123456" and "1234a" do
		// not.
		Pattern p = Pattern.compile("\\d{5}");
		Matcher m = p.matcher(zip);
		return m.matches();		
	}
		
	/**
	 * Runs a one-off UndergroundProvider search and reshapes its first hit, e.g. "A - B, C, D"
	 * becomes "B, C, D" and then "B, C". Returns "" when there is no hit or on any exception,
	 * including text with no " - " or too few commas.
	 */
	private String getLocationNameByZip(String zip){
		try{
			UndergroundProvider tempProvider = new UndergroundProvider();
			tempProvider._cityName = zip;
			tempProvider.providerLoadCityList();
			
			if (tempProvider._cityList.size() > 0){
				String name = tempProvider._cityList.get(0).getCityName() + ", " + tempProvider._cityList.get(0).getDescription();
				name = name.split(" - ")[1];
				name = name.split(",")[0] + "," + name.split(",")[1];
				return name;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return "";
	}
	
	//get fresh city list
	//--------------------------------------------------------------------------
	public void loadCityList(){
		try{
			_cityName = URLEncoder.encode(LocalDataMng._inputCityName).trim();
			
			if (isZipCode(_cityName)){
				_cityName = getLocationNameByZip(_cityName);
				
				// Yr gets only the part before the first comma, e.g. "B, C" becomes "B".
				if (_providerInfo.getType() == WeatherProviderType.Yr){
					_cityName = _cityName.split(",")[0];
				}
				
				// The lookup returns a plain name, so it is encoded again to match the form used
				// for cache keys.
				_cityName = URLEncoder.encode(_cityName);
			}
			
			//find in cache
			if ("".equals(_cityName.trim())){
				changeCurentStatus(WebStatus.UPDATED_CITY_ERROR);
			}else if (_requestCache.containsKey(_providerInfo.getName() + _cityName.toLowerCase())){
				_cityList = _requestCache.get(_providerInfo.getName() + _cityName.toLowerCase());
				
				// A cached null or empty list is not reported; it triggers a fresh search instead.
				if(_cityList == null || _cityList.size() < 1){
					_cityList = null;
					providerLoadCityList();
				}else{
					changeCurentStatus(WebStatus.UPDATED_CITY);				
				}
			}else{
				_cityList = null;
				providerLoadCityList();
			}
		}catch(Exception e){
			_cityList = null;
			changeCurentStatus(WebStatus.UPDATED_CITY_ERROR);
		}		
	}
	
	//change current status and fire events
	//--------------------------------------------------------------------------	
	protected void changeCurentStatus(WebStatus value){
		synchronized(_syncObj){
			// Only the first list stored under a key is kept; later results for the same name do
			// not replace it.
			if (value == WebStatus.UPDATED_CITY){
				if (!_requestCache.containsKey(_providerInfo.getName() + _cityName.toLowerCase())){
					_requestCache.put(_providerInfo.getName() + _cityName.toLowerCase(), _cityList);
				}
			}
			
			if (value == WebStatus.UPDATED_WEATHER_ERROR){
				Apsalar.event("LoadWeatherDataError");
			}
			
			if (_listner != null){
				_listner.UpdateStatusIsChanged(value, false);
			}
		}
	}
	
	/**
	 * The value is stored before the event fires, so a listener calling getStatus sees the new
	 * figure.
	 */
	protected void updateProgressStatus(float value){
		_progress = value;
		changeCurentStatus(WebStatus.UPDATING_WEATHER_PROGRESS_CHANGE);
	}

	//get link to open city in browser
	//--------------------------------------------------------------------------
	protected abstract String getLinkToCity(String cityId);
	
	//get current load or search status
	//--------------------------------------------------------------------------
	public String getStatus(){
		// "%.00f" prints no decimals, e.g. 42.6 gives "43%".
		return String.format("%.00f", _progress) + "%";
	}
	
	//search for proccess of download
	//--------------------------------------------------------------------------
	public double getSearchStatus(){
		return 0;
	}
	
	//set weather request listner	
	//--------------------------------------------------------------------------
	public void setListner(IOnWebStatusChange listner){
		synchronized(_syncObj){
			_listner = listner;
		}
	}
	
	//get weather data 
	//--------------------------------------------------------------------------
	public WeatherData getWeather(){
		return _weather;
	}
	
	//get city list
	//--------------------------------------------------------------------------
	public ArrayList<CityInfo> getCityList(){
		return _cityList;
	}
	
	/**
	 * Acts only while _isNeedToListen is set by loadWeatherData, and clears it first so later
	 * location events are ignored.
	 */
	IOnLocationStatusChange _locationListner = new IOnLocationStatusChange(){
		@Override
		public void statusChanged(LocationStatus newValue) {
			try{
				if (_isNeedToListen){
					switch(newValue){			
					case PositionError:
						_isNeedToListen = false;
						_weather = null;
						changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
						break;
					// A failed city-name lookup still loads weather, by the position found.
					case CityNameDefineError:
					// Loads for the city saved in _locationCity when the wait began.
					case CityNameDefine:
						_isNeedToListen = false;
						
						_weather = new WeatherData(_locationCity);
						providerLoadWeather();
						break;	
					}
				}
			}catch(Exception e){
				// A failure in the subclass loader is reported as a weather error.
				e.printStackTrace();
				_weather = null;
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			}			
		}		
	};
	
	//get fresh weather data for define city
	//--------------------------------------------------------------------------
	public void loadWeatherData(final CityInfo inf){
		try{
			Apsalar.event("LoadWeatherData");
			
			// The progress is reset to 0 and an event fires before any other step.
			updateProgressStatus(0.0f);

			// 345600000 ms is 4 × 24 × 3600 × 1000; with abs, a stored time ahead of the clock
			// also triggers the version load.
			if (Math.abs(SettingsMng.instance().getLong(LongValue.TimeOfLastVerUpdate) - new Date().getTime()) >=  345600000){// >= 4 days
				WebMng.loadVersion();
			}
				
			// Cleared so getWeather returns null until new data exists, and stays null on error.
			_weather = null;
				
			if (SettingsMng.instance().getBool(BoolValue.IsDemo)){
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			}else if(inf.isAutolocation){
				// Loads at once if the city has its own location or a latitude and longitude are
				// both saved.
				if (inf.isLocationDefine() || (SettingsMng.instance().getFloat(FloatValue.Latitude) != null && SettingsMng.instance().getFloat(FloatValue.Longitude) != null)){
					_weather = new WeatherData(inf);
					providerLoadWeather();
				}else{
					_locationCity = inf;
					LocationMng.instance().addListner(_locationListner);
					// The flag is set before startSearch in case the search reports a status
					// before it returns.
					_isNeedToListen = true;
					LocationMng.instance().startSearch();
				}
			}else{
				String cityID = inf.CityID;
				// A city that is not autolocated needs a non-empty CityID to load.
				if (cityID == null || cityID.equals("")){
					changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
				}else{
					_weather = new WeatherData(inf);
					providerLoadWeather();
				}
			}
		}catch(Exception e){
			_weather = null;
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}		
	}
	
	
}
