/*
 * Holds the fallback value for each settings enum in one static map, filled the first time
 * instance() is called. Long defaults are kept as strings and parsed in getLong. Boolean defaults
 * are kept as 1/0 ints and compared with 1 in getBool, the same encoding the converter writes.
 * Each getter returns null for a name with no entry.
 */
package com.torlatra.pririvel.settings;

import com.torlatra.pririvel.WeatherApplication;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.HashMap;

public class DefaultValues {
	private static DefaultValues _defValues = null;
	/**
	 * Keys are constants of several enum types, so each getter casts the stored object to the type
	 * used by its group.
	 */
	private static HashMap<Enum<?>,Object> _values = null;

	private DefaultValues(){
		
	}
	
	/**
	 * The map is built on the first call only, and later calls return the same instance. The
	 * 24-hour and locale-based defaults therefore reflect device state at that first call, which
	 * needs WeatherApplication.getAppContext() to be available.
	 */
	public static DefaultValues instance(){
		if(_defValues == null){
			_defValues = new DefaultValues();
			
			_values = new HashMap<Enum<?>,Object>();
			
			_values.put(IntValue.ProviderId, -1);
			_values.put(IntValue.SelectedBackground, 0);
			
			_values.put(IntValue.WallpaperTemperaturePos, 1);
			_values.put(IntValue.UpdatePeriod, 360);
			_values.put(IntValue.ServerVer, 0);
			_values.put(IntValue.CurrentVer, 0);
			_values.put(IntValue.PreassurePos, 0);
			_values.put(IntValue.SpeedPos, 0);
			_values.put(IntValue.InfoPos, 0);
			_values.put(IntValue.NavPos, 0);
			_values.put(IntValue.VerOfLastChangelog, -1);
						
			_values.put(LongValue.TimeOfDemoStart, "0");
			_values.put(LongValue.TimeOfLastVerUpdate, "0");
			_values.put(LongValue.TimeOfLastUpdate, "0");
			
			_values.put(StringValue.ServerVerName, "");
			_values.put(StringValue.CityId, "");
			_values.put(StringValue.CityName, "");
			_values.put(StringValue.VerName, "");
			_values.put(StringValue.DefineCityName, "");
			_values.put(StringValue.WeatherProviderLink, "");
			
			_values.put(BoolValue.IsCheckShellSetup, 0);
			_values.put(BoolValue.IsDemo, 0);
			_values.put(BoolValue.IsShowFps, 0);
			_values.put(BoolValue.MoveDayOnSlide, 0);
			_values.put(BoolValue.ShowClickEffectOnWallpaper, 0);
			
			_values.put(BoolValue.IsShowUpdateDialog, 1);
			
			Boolean timeFormat = android.text.format.DateFormat.is24HourFormat(WeatherApplication.getAppContext());
			
			_values.put(BoolValue.Is24HourFormat, timeFormat ? 1 : 0);
			
			_values.put(BoolValue.IsWifiUpdateOnly, 0);
			
			String locale = java.util.Locale.getDefault().getCountry();
			
			// IsF defaults to 1 when the default locale's country code is US, CA or JA, compared
			// case-insensitively; any other country, including an empty one, gives 0.
			if(locale.compareToIgnoreCase("US") == 0 || locale.compareToIgnoreCase("CA") == 0 || locale.compareToIgnoreCase("JA") == 0)
				_values.put(BoolValue.IsF, 1);
			else
				_values.put(BoolValue.IsF, 0);
			
		}
		
		return _defValues;
	}
	
	public Integer getInt(IntValue name){		
		return _values.containsKey(name) ? (Integer)_values.get(name) : null;
	}
	
	/**
	 * No FloatValue entry is ever put into the map, so this returns null for every name.
	 */
	public Float getFloat(FloatValue name){
		return _values.containsKey(name) ? (Float)_values.get(name) : null;
	}
	
	public String getString(StringValue name){
		return _values.containsKey(name) ? (String)_values.get(name) : null;
	}
	
	/**
	 * Long defaults are stored as "0", which parses to 0L.
	 */
	public Long getLong(LongValue name){
		return _values.containsKey(name) ? Long.parseLong((String)_values.get(name)) : null;
	}

	/**
	 * Any stored int other than 1, for example 0, reads as false.
	 */
	public Boolean getBool(BoolValue name){
		return _values.containsKey(name) ? ((Integer)_values.get(name) == 1 ? true : false) : null;
	}
}
