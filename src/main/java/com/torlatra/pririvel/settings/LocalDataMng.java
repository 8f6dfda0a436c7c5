/*
 * Keeps the current weather, a built-in demo forecast and the city list in static fields, and
 * moves weather between them and SettingsMng. getWeather loads lazily through loadWeather, which
 * also migrates a city from legacy settings. setWeather validates a new forecast, stamps it, saves
 * it, records the update time and refreshes the widget. setCity replaces the weather for a new
 * city and starts an update. The remaining helpers turn stored settings into a background resource
 * and an update period, raising short periods for free licenses.
 */
package com.torlatra.pririvel.settings;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.WidgetManager;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.GeneralCityList;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.services.ServiceType;
import com.torlatra.pririvel.services.ServicesMng;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.Date;

public class LocalDataMng {

	private static GeneralCityList _cityList = null;
	public static String _inputCityName = "";
	
	// Время, в течение которого даются демо-фукции
	public static long getDemoPeriod(){
		// 604800000 ms is 7 × 24 × 3600 × 1000, that is seven days; setCity also uses it to
		// backdate the creation time.
		return 604800000;
	}
	
	private static WeatherData _demoWeather = null;
	/**
	 * Null until first loaded or replaced; readers should go through getWeather so the lazy load
	 * happens.
	 */
	private static WeatherData _curentWeather = null;
	
	public static void loadWeather(){
		// Starts from an empty CityInfo so restoreObject can fill in what was saved; the check
		// below treats a provider type of None as nothing restored.
		_curentWeather = new WeatherData(new CityInfo());
		
		if(SettingsMng.instance().restoreObject(_curentWeather)){
			// Records the restored forecast's creation time as the time of last update, so the two
			// values match.
			SettingsMng.instance().setLong(LongValue.TimeOfLastUpdate, _curentWeather._dateOfCreate.getTime());
		}			
		
		// Погода не восстановилась, пробуем восстановить её по городу из старых настроек
		if(_curentWeather.getProviderInfo().getType() == WeatherProviderType.None &&
			!"".equals(SettingsMng.instance().getString(StringValue.CityId))){
			CityInfo inf = new CityInfo();
			inf.CityID = SettingsMng.instance().getString(StringValue.CityId);
			inf.CityName = SettingsMng.instance().getString(StringValue.CityName);
			
			_curentWeather.setCityInfo(inf);
			
			if(SettingsMng.instance().restoreObject(_curentWeather)){
				SettingsMng.instance().setLong(LongValue.TimeOfLastUpdate, _curentWeather._dateOfCreate.getTime());
				// The legacy id and name are applied again after the restore so the saved record
				// carries them. Clearing CityId to an empty string makes the condition above false
				// on later loads.
				_curentWeather.getCityInfo().CityID = SettingsMng.instance().getString(StringValue.CityId);
				_curentWeather.getCityInfo().CityName = SettingsMng.instance().getString(StringValue.CityName);
				
				SettingsMng.instance().saveObject(_curentWeather);
				
				SettingsMng.instance().setString(StringValue.CityId, "");
			}
				
			// Saves whether or not the second restore succeeded, so the weather holding the legacy
			// city info is stored either way.
			SettingsMng.instance().saveObject(_curentWeather);
				
		}
	}
	
	public static WeatherData getDemoWeather(){
		
		// Built once and cached; later calls return the same object, so changes made to it by
		// callers persist.
		if(_demoWeather == null){
			CityInfo inf = new CityInfo();
			inf.CityName = "Demo";
			inf.isDemo = true;
			inf.providerInf = new WeatherProviderInfo(WeatherProviderType.wUnderground);
			
			_demoWeather = new WeatherData(inf);
			// Random weather fills every day first. The blocks below overwrite days 0 to 3 with
			// fixed values, giving temperatures in Fahrenheit through setTempercheF, and any later
			// days keep their random values.
			_demoWeather.makeRandomWeather();
			
			// Получаем день
			WeatherDay day = _demoWeather.getDay(0);
			
			day.morning.setTempercheF(14);
			day.morning.cloudType = CloudType.light;
			day.morning.precipitationType = PrecipitationType.rain_low;
			day.morning.isLighting = false;
			
			day.day.setTempercheF(16);
			day.day.cloudType = CloudType.no_cloud;
			day.day.precipitationType = PrecipitationType.rain_low;
			day.day.isLighting = false;
			day.day.description = "Description for day";
			
			day.evening.setTempercheF(13);
			day.evening.cloudType = CloudType.medium;
			day.evening.precipitationType = PrecipitationType.rain_high;
			day.evening.isLighting = false;
			
			day.night.setTempercheF(9);
			day.night.cloudType = CloudType.strong;
			day.night.precipitationType = PrecipitationType.rain_high;
			day.night.isLighting = true;
			
			_demoWeather.setDay(0, day);
			
			//******************************************************************************************
			
			// Получаем день
			day = _demoWeather.getDay(1);
			
			day.morning.setTempercheF(-4);
			day.morning.cloudType = CloudType.medium;
			day.morning.precipitationType = PrecipitationType.snow_low;
			day.morning.isLighting = false;
			
			day.day.setTempercheF(-1);
			day.day.cloudType = CloudType.light;
			day.day.precipitationType = PrecipitationType.none;
			day.day.isLighting = false;
			
			day.evening.setTempercheF(1);
			day.evening.cloudType = CloudType.medium;
			day.evening.precipitationType = PrecipitationType.snow_and_rain;
			day.evening.isLighting = false;
			
			day.night.setTempercheF(-5);
			day.night.cloudType = CloudType.medium;
			day.night.precipitationType = PrecipitationType.snow_high;
			day.night.isLighting = false;
			
			_demoWeather.setDay(1, day);
		
			//******************************************************************************************
			
			// Получаем день
			day = _demoWeather.getDay(2);
			
			day.morning.setTempercheF(-10);
			day.morning.cloudType = CloudType.medium;
			day.morning.precipitationType = PrecipitationType.snow_high;
			day.morning.isLighting = false;
			
			day.day.setTempercheF(-15);
			day.day.cloudType = CloudType.strong;
			day.day.precipitationType = PrecipitationType.snow_high;
			day.day.isLighting = false;
			
			day.evening.setTempercheF(-13);
			day.evening.cloudType = CloudType.light;
			day.evening.precipitationType = PrecipitationType.snow_low;
			day.evening.isLighting = false;
			
			day.night.setTempercheF(-15);
			day.night.cloudType = CloudType.light;
			day.night.precipitationType = PrecipitationType.none;
			day.night.isLighting = false;
			
			_demoWeather.setDay(2, day);
		
			//******************************************************************************************
			
			// Получаем день
			day = _demoWeather.getDay(3);
			
			day.morning.setTempercheF(-5);
			day.morning.cloudType = CloudType.light;
			day.morning.precipitationType = PrecipitationType.none;
			day.morning.isLighting = false;
			
			day.day.setTempercheF(-1);
			day.day.cloudType = CloudType.medium;
			day.day.precipitationType = PrecipitationType.none;
			day.day.isLighting = false;
			
			day.evening.setTempercheF(4);
			day.evening.cloudType = CloudType.strong;
			day.evening.precipitationType = PrecipitationType.rain_high;
			day.evening.isLighting = true;
			
			day.night.setTempercheF(6);
			day.night.cloudType = CloudType.light;
			day.night.precipitationType = PrecipitationType.rain_low;
			day.night.isLighting = false;			
			
			_demoWeather.setDay(3, day);
		}

		return _demoWeather;
	}
		
	public static void setCityList(GeneralCityList newList){
		_cityList = newList;
	}
	
	public static GeneralCityList getCityList(){
		return _cityList;
	}
	
	/**
	 * Replaces the weather unless both the new city and the current one are autolocated. For
	 * example, an autolocated city replaces a manually chosen one, but a second autolocation
	 * result is ignored. Calling getWeather here may run loadWeather first.
	 */
	public static void setCity(CityInfo info){		
		
		//Проверка, чтобы автоматически обновлять погоду только для первого города
		if(!info.isAutolocation || !getWeather().getCityInfo().isAutolocation){
			_curentWeather = new WeatherData(info);
			
			// The creation time is set getDemoPeriod() (seven days) before now before the record
			// is saved; update() is then called on the new object.
			_curentWeather._dateOfCreate = new Date(new Date().getTime() - LocalDataMng.getDemoPeriod());
			SettingsMng.instance().saveObject(_curentWeather);
			_curentWeather.update();
		}
		
	}
	
	public static void setWeather(WeatherData newWeather){
		
		// Rejects null, a missing first or second day, or a first or second day whose four parts
		// all lack a temperature (null or VALUE_NONE). In those cases the current weather, the
		// stored data and the widget stay unchanged.
		if(newWeather == null || newWeather.getDay(0) == null || newWeather.getDay(1) == null)
			return;
		
		if((newWeather.getDay(0).morning == null || newWeather.getDay(0).morning.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(0).day == null || newWeather.getDay(0).day.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(0).evening == null || newWeather.getDay(0).evening.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(0).night == null || newWeather.getDay(0).night.getTemperche() == WeatherCard.VALUE_NONE))
			return;

		if((newWeather.getDay(1).morning == null || newWeather.getDay(1).morning.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(1).day == null || newWeather.getDay(1).day.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(1).evening == null || newWeather.getDay(1).evening.getTemperche() == WeatherCard.VALUE_NONE) &&
		   (newWeather.getDay(1).night == null || newWeather.getDay(1).night.getTemperche() == WeatherCard.VALUE_NONE))
			return;
		
		// Links each part back to its day for days 0 to 4. A missing day or part throws, the
		// exception is printed, and the remaining parts of that day stay unlinked, while later
		// days are still processed.
		for(int i = 0; i < 5; i++){
			try{
				newWeather.getDay(i).morning.parent = newWeather.getDay(i);
				newWeather.getDay(i).day.parent = newWeather.getDay(i);
				newWeather.getDay(i).evening.parent = newWeather.getDay(i);
				newWeather.getDay(i).night.parent = newWeather.getDay(i);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	
		// Stamped before saving so the stored record and TimeOfLastUpdate carry the same time.
		newWeather._dateOfCreate = new Date();
		_curentWeather = newWeather;
		
		//Сохраняем погоду
		SettingsMng.instance().saveObject(_curentWeather);
		
		//Обновляем дату обновления
		SettingsMng.instance().setLong(LongValue.TimeOfLastUpdate, _curentWeather._dateOfCreate.getTime());
		
		//Обновляем виджет
		WidgetManager.updateWidget();
	}
	
	/**
	 * Runs loadWeather only while nothing is cached; after that it returns the cached object, even
	 * if the restore found nothing.
	 */
	public static WeatherData getWeather(){
		if(_curentWeather == null)
			loadWeather();
		
		return _curentWeather;
	}
	
	public static int getBackgroundID(){
		int background = R.drawable.canyon;
		
		// Values 1 to 6 select the other images; 0 and any unlisted value give the canyon image.
		switch(SettingsMng.instance().getInt(IntValue.SelectedBackground)){
		case 1:
			background = R.drawable.forest;
			break;
		case 2:
			background = R.drawable.island;
			break;
		case 3:
			background = R.drawable.ocean;
			break;
		case 4:
			background = R.drawable.plain;
			break;
		case 5:
			background = R.id.item_select_image;
			break;
		case 6:
			background = R.drawable.winter;
			break;
		case 0:
		default:
			background = R.drawable.canyon;	
			break;
		}
		
		return background;
	}
		
	public static void setUpdatePeriod(int newPeriod){
		SettingsMng.instance().setInt(IntValue.UpdatePeriod, newPeriod);
		
		// A period of 0 turns updates off by stopping the Update service; any other value starts
		// it.
		if(newPeriod == 0)
			ServicesMng.stopService(ServiceType.Update);
		else
			ServicesMng.startService(ServiceType.Update);
	}
	
	public static int getUpdatePeriod(){
		
		int updatePeriod = SettingsMng.instance().getInt(IntValue.UpdatePeriod);
		
		// For free licenses a nonzero period below 360 is raised to 360 and stored, so 60 becomes
		// 360, while 0 and 720 are returned unchanged.
		if(LicenseManager.isFree() && updatePeriod < 360 && updatePeriod != 0){
			updatePeriod = 360;
			SettingsMng.instance().setInt(IntValue.UpdatePeriod, 360);
		}
		
		return updatePeriod;
	}
}
