/*
 * Holds one city's forecast: a list of WeatherDay entries, an optional current-conditions
 * WeatherCard and the CityInfo. The constructor creates five blank days spaced 24 hours apart from
 * the creation time. The current card's parent is bound to the first day on set, on get and after
 * restore, so its sunrise and sunset follow day 0. getData and restoreObject persist everything
 * under a "weather"-based prefix.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.ValuesContainer;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherData implements ISerializable
{
	private int _dayCount = 5;
	public Date _dateOfCreate = null;
	public List<WeatherDay> _list = null;
	private WeatherCard _currentConditions = null;
	private CityInfo _cityInfo;

	
	//constractors
	public WeatherData(CityInfo inf)
	{
		_list = new ArrayList<WeatherDay>();
		_dateOfCreate = new Date();
		// Day offsets use int arithmetic. This is fine here, since i * 86,400,000 stays below
		// Integer.MAX_VALUE for i up to 24.
		for(int i=0; i < _dayCount; i++)
		{
			WeatherDay tmpDay = new WeatherDay();
			tmpDay.date = new Date(_dateOfCreate.getTime() + i * 24*60*60*1000);
			_list.add(tmpDay);
		}
		_cityInfo = inf;
		if(_cityInfo == null)
			_cityInfo = new CityInfo();
	}

	public CityInfo getCityInfo()
	{
		return _cityInfo;
	}

	public void setCityInfo(CityInfo inf)
	{
		_cityInfo = inf;
	}

	//working with I/O		
	public void update()
	{
		WebMng.loadWeatherData(_cityInfo, false);
	}

	//todo
	public String getCurrentUpdateStatus()
	{
		return "";
	}
	
	public WeatherProviderInfo getProviderInfo()
	{				
		return _cityInfo.providerInf;
	}

	public WeatherCard getCurrentCondition()
	{
		// Rebinding on every read keeps the card attached to whatever day currently sits at index
		// 0, even after setDay replaced it.
		if(_list.size() > 0 && _currentConditions != null)		
			_currentConditions.parent = _list.get(0);
		
		return _currentConditions;
	}

	public void setCurrentCondition(WeatherCard data)
	{	
		_currentConditions = data;
		if (_list.size() > 0 && _currentConditions != null)
			_currentConditions.parent = _list.get(0);
	}

	public WeatherDay getDay(int i)
	{
		// An index past the end returns null. A negative index still reaches List.get and throws
		// IndexOutOfBoundsException.
		if(_list == null || i > (_list.size() - 1))
			return null;
		return _list.get(i);
	}

	public void setDay(int i, WeatherDay data)
	{
		// An index beyond the end appends the day at the end rather than at i. Otherwise the entry
		// at i is replaced.
		if(_list.size() - 1 < i)
			_list.add(data);
		else 
		{	
			_list.remove(i);
			_list.add(i, data);
		}
	}
		
	public void makeRandomWeather()
	{
		for(WeatherDay day : _list)
			day.Randomize();
	}

	@Override
	public Boolean restoreObject(ValuesContainer values, String root)
	{		
		// The root argument is ignored. The method looks first under the fixed prefix "weather",
		// which is what getData writes when root is empty, then under the city's ID. It returns
		// false if neither is marked as set up.
		String s = "weather";
		if(!values.getBool(s + "_isSetup", false))
		{
			s = _cityInfo.CityID;
			if(!values.getBool(s + "_isSetup", false))
				return false;
		}
		
		if(!values.getBool(s + "_isCurrentConditionsSetup", false))
			_currentConditions = null;
		else 
		{
			_currentConditions = new WeatherCard();
			_currentConditions.restoreObject(values, s + "_currentConditions");
		}
		
		// Falls back to 4 days when no count is stored. A day that fails to restore returns false
		// with _list only partly filled and the current card already replaced.
		_dayCount = values.getInt(s + "_dayCount", 4);
		_dateOfCreate = new Date(values.getLong(s + "_startDate", (long)0));
		_list = new ArrayList<WeatherDay>();
		for(int i = 0; i < _dayCount; i++)
		{
			WeatherDay tmpDay = new WeatherDay();
			if(!tmpDay.restoreObject(values,  s + "_day" + String.valueOf(i)))
				return false;
			_list.add(tmpDay);
		}
		// The CityInfo is rebuilt from the same prefix, replacing the one passed to the
		// constructor.
		_cityInfo = new CityInfo();
		_cityInfo.restoreObject(values, s);
		if(_list.size() > 0 && _currentConditions != null)			
		{
			_currentConditions.parent = _list.get(0);
		}
		return true;
		
	}
	
	@Override
	public ValuesContainer getData(ValuesContainer values, String root)
	{
		if(values == null)
			values = new ValuesContainer();
		String s = root + "weather";
		// Besides filling the container, this also saves the city ID into the global settings.
		SettingsMng.instance().setString(StringValue.CityId, _cityInfo.CityID);
		
		values.setBool(s + "_isSetup", true);		
		values.setBool(s + "_isCurrentConditionsSetup", _currentConditions == null ? false : true);		
		if(_currentConditions != null)
			_currentConditions.getData(values, s + "_currentConditions");			
		values.setInt(s + "_dayCount", _dayCount);
		values.setLong(s + "_startDate", _dateOfCreate.getTime());				
		// Writes _dayCount entries, so _list must hold at least that many days.
		for(int i = 0; i < _dayCount; i++)
		{
			_list.get(i).getData(values, s + "_day" + String.valueOf(i));			
		}
		_cityInfo.getData(values, s);		
		return values;
	}
}
