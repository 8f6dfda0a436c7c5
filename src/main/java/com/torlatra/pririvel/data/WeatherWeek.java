/*
 * Holds a multi-day weather forecast: a list of day entries, optional current conditions, a
 * provider id with its derived provider info, and a creation date. The constructor fills in days
 * spaced one day apart from now. getData writes everything into a ValuesContainer under keys built
 * from root plus the city id string from SettingsMng, and restoreObject reads the same keys back,
 * so both must build identical key names.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.ValuesContainer;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherWeek implements ISerializable{
    private int dayCount = 5;
    public java.util.Date dateOfCreate = null;
    public List<WeatherDay> list = null;
    public String cityId = "";
    public WeatherProviderInfo providerInf = null;
    private WeatherCard currentConditions = null;
    private int providerId = 0;
    
    
    public WeatherWeek() {
        list = new ArrayList<WeatherDay>();
        dateOfCreate = new java.util.Date();
        for (int i = 0; i < dayCount; i++) {
            WeatherDay tmpDay = new WeatherDay();
            // Offsets use int milliseconds per day, so day i is i*86,400,000 ms after creation;
            // for example, i=2 is 172,800,000 ms later.
            tmpDay.date = new java.util.Date(dateOfCreate.getTime() + (i * 24 * 60 * 60 * 1000));
            list.add(tmpDay);
        }
    }
    
    public void setProviderId(int id) {
        providerId = id;
        // providerInf is rebuilt from the id, so the two stay consistent only when the id is
        // changed through this setter.
        providerInf = new WeatherProviderInfo(WeatherProviderInfo.getWeatherProviderTypeById(providerId));
    }
    
    public int getProviderId() {
        return providerId;
    }
    
    public WeatherCard getCurrentCondition() {
        return currentConditions;
    }
    
    public void setCurrentCondition(WeatherCard data) {
    	currentConditions = data;
    }
    
    public WeatherDay getDay(int i) {
        // An index past the end gives null; a negative index is not checked and reaches list.get.
        return (list != null && i <= (list.size() - 1)) ? list.get(i) : null;
    }
    
    public void setDay(int i, WeatherDay data) {
        // An index past the end appends instead of placing at i, so setDay(7, d) on five days
        // stores d at index 5.
        if ((list.size() - 1) < i) {
            list.add(data);
        } else {
            list.remove(i);
            list.add(i, data);
        }
    }
    
    public void Random() {
        for (WeatherDay day : list) {
            day.Randomize();
        }
    }

	@Override
	public Boolean restoreObject(ValuesContainer values, String root) {
		// The key prefix uses the city id from SettingsMng, not this object's cityId field.
		String s = root + SettingsMng.instance().getString(StringValue.CityId);
		if (values.getBool(s + "_isSetup", false)) {
			if (!values.getBool(s + "_isCurrentConditionsSetup", false))
				currentConditions = null;
			else {
				currentConditions = new WeatherCard();
				currentConditions.restoreObject(values, s + "_\u043f\u0457\u0405urrentConditions");
			}
			
			dayCount = values.getInt(s + "_dayCount", 4);
			dateOfCreate = new Date(values.getLong(s + "_startDate", (long)0));
			providerId = values.getInt(s + "_providerId", 0);
			providerInf = new WeatherProviderInfo(WeatherProviderInfo.getWeatherProviderTypeById(providerId));
			cityId = values.getString(s + "_cityId", "");
			list = new ArrayList<WeatherDay>();
			for (int i = 0; i < dayCount; i++) {
				WeatherDay tmpDay = new WeatherDay();
				// Returns false on the first day that fails, leaving the fields already replaced
				// above in their new state.
				if (!tmpDay.restoreObject(values, s + "_day" + String.valueOf(i)))
					return false;
				list.add(tmpDay);
			}
			return true;
		} else
			return false;
	}

	@Override
	public ValuesContainer getData(ValuesContainer values, String root) {
		if (values == null)
			values = new ValuesContainer();
		
		String s = root + SettingsMng.instance().getString(StringValue.CityId);
		values.setBool(s + "_isSetup", true);
		values.setBool(s + "_isCurrentConditionsSetup", (currentConditions != null));
		if (currentConditions != null)
			currentConditions.getData(values, s + "_\u043f\u0457\u0405urrentConditions");
		values.setInt(s + "_dayCount", dayCount);
		values.setLong(s + "_startDate", dateOfCreate.getTime());
		values.setInt(s + "_providerId", providerId);
		values.setString(s + "_cityId", cityId);
		// Writes dayCount entries, so the list must hold at least dayCount days.
		for (int i = 0; i < dayCount; i++)
			list.get(i).getData(values, s + "_day" + String.valueOf(i));
		return values;
	}
}
