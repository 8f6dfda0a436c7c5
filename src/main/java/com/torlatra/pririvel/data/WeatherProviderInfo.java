/*
 * Describes one weather data source: its display names, web site, drawable ids, and which extra
 * readings (humidity, wind, barometer, sunrise/sunset, UV) it supplies. Every type change goes
 * through setType, which rebuilds the flag map so it always matches the current type. Persistence
 * through ISerializable stores only a numeric id under root + "_providerId". restoreObject maps
 * that id back with getWeatherProviderTypeById and calls setType again, so the flags are derived
 * rather than saved. The id table in getId and the static lookup must stay inverse to each other.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.AdvInfoType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.ValuesContainer;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.HashMap;

public class WeatherProviderInfo implements ISerializable{
	
	/**
	 * Starts as None and is changed only through setType, so infoList always matches it.
	 */
	private WeatherProviderType type = WeatherProviderType.None;
	/**
	 * Per-reading availability for the current type, rebuilt by setType with five keys for every
	 * type except the unreachable default.
	 */
	private HashMap<AdvInfoType, Boolean> infoList = new HashMap<AdvInfoType, Boolean>();
	
	/**
	 * Calls setType rather than relying on the field default so the map holds all-false flags
	 * instead of staying empty.
	 */
	public WeatherProviderInfo(){
		setType(WeatherProviderType.None);
	}
	
	public WeatherProviderInfo(WeatherProviderType value){
		setType(value);
	}
	
	public WeatherProviderType getType(){
		return type;
	}
	
	/**
	 * Stored id, independent of enum declaration order: Accuweather is 0 though Yr is declared
	 * first, and None gives -1. Must mirror getWeatherProviderTypeById.
	 */
	private int getId(){
		switch(type){
		case Accuweather:
			return 0;
		case Yr:
			return 1;
		case Google:
			return 2;
		case MyForecast:
			return 3;
		case wUnderground:
			return 4;
		default:
			return -1;
		}
	}
	
	public String getShortName(){
		switch(type){
		case Yr:
			return "Yr";
		case Accuweather:
			return "Accuweather";
		case Google:
			return "Google";
		case MyForecast:
			return "MyForecast";
		case wUnderground:
			return "wUnderground";
		default:
			return ResourceManager.getText(R.string.NA);
		}
	}
	
	public String getName(){
		switch(type){
		case Yr:
			return "Yr.no";
		case Accuweather:
			return "Accuweather.com";
		case Google:
			return "Google";
		case MyForecast:
			return "MyForecast";
		case wUnderground:
			return "wUnderground";
		default:
			return ResourceManager.getText(R.string.NA);
		}
	}
	
	/**
	 * Unlike getIconId there is no default here, so None falls through to 0 rather than a
	 * placeholder drawable.
	 */
	public int getLogoId(){
		switch(type){
		case Yr:
			return R.drawable.logo_yr_no;
		case Accuweather:
			return R.drawable.logo_accuweather;
		case Google:
			return R.drawable.logo_google;
		case MyForecast:
			return R.drawable.logo_my_forecast;
		case wUnderground:
			return R.drawable.logo_underground;
		}
		
		return 0;
	}
	
	public int getIconId(){
		switch(type){
		case Yr:
			return R.drawable.icon_yr_no;
		case Accuweather:
			return R.drawable.icon_accuweather;
		case Google:
			return R.drawable.icon_google;
		case MyForecast:
			return R.drawable.icon_my_forecast;
		case wUnderground:
			return R.drawable.icon_underground;
		default:
			return R.drawable.icon_na;
		}
	}
	
	/**
	 * A non-empty stored link setting takes priority over the type's own site; for None with an
	 * empty setting the result is "".
	 */
	public String getLink(){
		String link = SettingsMng.instance().getString(StringValue.WeatherProviderLink);
		if ("".equals(link)){
			link = getSite();
		}
		return link;
	}
	
	public String getSite(){
		switch(type){
		case Accuweather:
			return "www.Accuweather.com";
		case Yr:
			return "www.Yr.no";
		case Google:
			return "www.Google.com";
		case MyForecast:
			return "www.MyForecast.com";
		case wUnderground:
			return "www.wUnderground.com/?apiref=YOUR_API_REF";
		default:
			return "";
		}
	}
	
	/**
	 * Returns the live map, so a caller's changes alter this object until the next setType.
	 */
	public HashMap<AdvInfoType, Boolean> getProviderAdvInfo(){
		return infoList;
	}
	
	private void setType(WeatherProviderType new_value){
		type = new_value;
		
		// Clearing first stops flags from a previous type surviving; none and provider are never
		// put, so lookups of those keys give null.
		infoList.clear();
		
		switch(type){
		case Accuweather:
			infoList.put(AdvInfoType.humidity, true);
			infoList.put(AdvInfoType.wind, true);
			infoList.put(AdvInfoType.barometer, false);
			infoList.put(AdvInfoType.sunriseset, true);
			infoList.put(AdvInfoType.uv, true);
			break;
		case Yr: 
			infoList.put(AdvInfoType.humidity, false);
			infoList.put(AdvInfoType.wind, true);
			infoList.put(AdvInfoType.barometer, true);
			infoList.put(AdvInfoType.sunriseset, true);
			infoList.put(AdvInfoType.uv, false);
			break;
		case Google:
			infoList.put(AdvInfoType.humidity, true);
			infoList.put(AdvInfoType.wind, true);
			infoList.put(AdvInfoType.barometer, false);
			infoList.put(AdvInfoType.sunriseset, false);
			infoList.put(AdvInfoType.uv, false);
			break;
		case MyForecast:
			infoList.put(AdvInfoType.humidity, true);
			infoList.put(AdvInfoType.wind, true);
			infoList.put(AdvInfoType.barometer, true);
			infoList.put(AdvInfoType.sunriseset, false);
			infoList.put(AdvInfoType.uv, true);
			break;
		case wUnderground:
			infoList.put(AdvInfoType.humidity, true);
			infoList.put(AdvInfoType.wind, true);
			infoList.put(AdvInfoType.barometer, true);
			infoList.put(AdvInfoType.sunriseset, true);
			infoList.put(AdvInfoType.uv, true);
			break;
		case None:
			infoList.put(AdvInfoType.humidity, false);
			infoList.put(AdvInfoType.wind, false);
			infoList.put(AdvInfoType.barometer, false);
			infoList.put(AdvInfoType.sunriseset, false);
			infoList.put(AdvInfoType.uv, false);
			break;
		// No current constant reaches here; a newly added constant would leave the map empty.
		default:
			break;
		}
	}

	@Override
	public ValuesContainer getData(ValuesContainer values, String root) {
		if (values == null)
			values = new ValuesContainer();

		// Only the id is saved; the flags are regenerated by setType on restore.
		values.setInt(root + "_providerId", getId());
		
		return values;
	}

	@Override
	public Boolean restoreObject(ValuesContainer keeper, String root) {
		// A missing key yields -1, which restores as None with all-false flags; a stored 2
		// restores Google with humidity and wind true.
		int providerId = keeper.getInt(root + "_providerId", -1);
		setType(getWeatherProviderTypeById(providerId));
		return true;
	}
	
	/**
	 * Inverse of getId; any unlisted id, including -1, maps to None.
	 */
	public static WeatherProviderType getWeatherProviderTypeById(int id){
		switch(id){
		case 0:
			return WeatherProviderType.Accuweather;
		case 1:
			return WeatherProviderType.Yr;
		case 2:
			return WeatherProviderType.Google;
		case 3:
			return WeatherProviderType.MyForecast;
		case 4:
			return WeatherProviderType.wUnderground;
		default:
			return WeatherProviderType.None;
		}
	}
}
