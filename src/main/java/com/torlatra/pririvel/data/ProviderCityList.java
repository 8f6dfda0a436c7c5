/*
 * Pairs one weather provider's info with the cities found for it.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.enums.WeatherProviderType;

import java.util.List;

public class ProviderCityList {
	private WeatherProviderInfo _info;
	private List<CityInfo> cityList;
	
	public ProviderCityList(WeatherProviderInfo info)
	{
		_info = info;
	}
	
	public WeatherProviderInfo getProviderInfo()
	{
		return _info;
	}
	
	public WeatherProviderType getProviderType()
	{
		return _info.getType();
	}
	
	public int getSize()
	{
		// The list stays null until setCityList is called, so the size reports 0 while
		// getCityInfoList returns null.
		return cityList == null ? 0 : cityList.size();
	}
	
	public List<CityInfo> getCityInfoList()
	{
		return cityList;
	}
	
	public void setCityList(List<CityInfo> newCityList)
	{
		// Stores the given list itself, so later changes to that list show here.
		cityList = newCityList;
	}
}
