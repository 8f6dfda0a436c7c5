/*
 * Holds one forecast slot's readings (temperature, pressure, wind, humidity, sky flags and enums)
 * and converts them on read into the units picked in SettingsMng. Temperature is kept in
 * Fahrenheit, pressure in hPa and wind in km/h, and the getters scale these to the user's unit or
 * report them as unset. Sunrise and sunset are read through the parent WeatherDay. getData and
 * restoreObject write and read the same root-prefixed keys in a ValuesContainer, so key names must
 * match in both; dateOfCard, dayPeriod and parent are not among them.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WindDirection;
import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.ValuesContainer;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;

import java.util.Date;
import java.util.Random;

public class WeatherCard implements Cloneable, ISerializable {
	/**
	 * Marks an unset reading. Int fields compare to it exactly. Float fields compare below
	 * VALUE_NONE + 10000, so any float under about -2147473648 counts as unset.
	 */
	public static int VALUE_NONE = Integer.MIN_VALUE;
	private static Random rnd =new Random();
	
	public Boolean isDay = true;
	public Boolean isFog = false;
	public Boolean isSuny = true;
	public Boolean isLighting = false;
	public Date dateOfCard = null;
	/* 0 - night, 1 - morning, 2 - day, 3 - evning */
	public int dayPeriod = VALUE_NONE; 
	private float pressure = VALUE_NONE; // in hPa
	public int humidity = VALUE_NONE;
	public int uvIndex = VALUE_NONE;
	public int moonSpace = VALUE_NONE;
	/**
	 * Always stored in Fahrenheit: setTempercheC converts on the way in, and getTemperche converts
	 * back when the Celsius setting is active.
	 */
	private int temperche = VALUE_NONE;
	private float windStrong = VALUE_NONE;// in km/h
	private float windGusts = VALUE_NONE;
	public String description = "";
	public String windDirection = "";
	public CloudType cloudType = CloudType.no_cloud;
	public PrecipitationType precipitationType = PrecipitationType.none;
	public WeatherDay parent = null; 

	public void setWindInKmh(float value)
	{
		windStrong = value;
	}

	public void setWindGustsInKmh(float value)
	{
		windGusts = value;
	}

	public void setPressureIn_hPa(float value)
	{
		pressure = value;
	}

	//state format
	public String getPressure ()
	{
		// An unset pressure returns null, not "", so callers can tell "no data" apart from an
		// unknown unit index.
		if(this.pressure < (VALUE_NONE + 10000))
			return null;
	    // The unit index 0..3 picks hPa, mmHg, atm or psi. For example, 1013 hPa with index 1
	    // gives 1013 * 0.75006 ≈ 759.81, shown as "759.8". String.format uses the default locale,
	    // so the decimal separator may be a comma.
	    int pre = SettingsMng.instance().getInt(IntValue.PreassurePos);
		switch (pre)
	    {
	        case 0: //hPa
	            return String.format("%.0f", pressure);
	        case 1: //mm
	            return String.format("%.1f", pressure * 0.75006375541921);
	        case 2: //atm
	            return String.format("%.3f", pressure * 0.00098692326671601);
	        case 3: //Psi
	            return String.format("%.2f", pressure * 0.014503773773022);
	    }
	    // Reached only for an index outside 0..3.
	    return "";
	}
	
	//state format string
	public String getPressureUnit ()
	{
		int pre = SettingsMng.instance().getInt(IntValue.PreassurePos);
		switch (pre)
	    {
	        case 0: //hPa
	            return ResourceManager.getText(R.string.h_pa);
	        case 1: //mm
	            return ResourceManager.getText(R.string.mm_hg);
	        case 2: //atm
	            return ResourceManager.getText(R.string.atm);
	        case 3: //Psi
	            return ResourceManager.getText(R.string.psi);
	    }
	    return "";
	}	
	
	public void setCardTime (int hour)
	{
	    // Hours 0-6 map to 0 (night), 7-12 to 1, 13-18 to 2 and 19+ to 3. For example, hour 13
	    // gives 2 and hour 6 gives 0.
	    dayPeriod = hour <  7  ? 0 :
	                hour < 13  ? 1 :
	                hour < 19  ? 2 :
	                             3;

	    // Overrides any earlier isDay, so only morning and day count as daytime.
	    isDay = dayPeriod > 0 && dayPeriod < 3;

	    // A night card from before 7:00 is re-dated one day earlier. This only happens if
	    // dateOfCard was set before this call.
	    if (dayPeriod == 0 && dateOfCard != null)
	        dateOfCard = new Date(dateOfCard.getTime() - 24 * 60 * 60 * 1000);
	}
	
	@Override
	public WeatherCard clone()
	{
		// Copies every field except parent, which stays null; WeatherDay.clone rebinds it. Date is
		// mutable and is copied, while strings and enum values are shared.
		WeatherCard clone_card = new WeatherCard();		
		clone_card.isDay = this.isDay;
		clone_card.isFog = this.isFog;
		clone_card.isSuny = this.isSuny;
		clone_card.isLighting = this.isLighting;
		if(this.dateOfCard != null)
			clone_card.dateOfCard = (Date)this.dateOfCard.clone();
		else
			clone_card.dateOfCard = null;
		clone_card.dayPeriod = this.dayPeriod;
		clone_card.pressure = this.pressure;
		clone_card.humidity = this.humidity;
		clone_card.uvIndex = this.uvIndex;
		clone_card.moonSpace = this.moonSpace;
		clone_card.windStrong = this.windStrong;
		clone_card.temperche = this.temperche;
		clone_card.windGusts = this.windGusts;
		clone_card.description = this.description;
		clone_card.windDirection = this.windDirection;
		clone_card.cloudType = this.cloudType;
		clone_card.precipitationType = this.precipitationType;
		return clone_card;
	}

	
	public Integer getSunriseMinute()
	{
		String str_time = this.getSunrise();
		if("".equals(str_time))
			return 0;
		// Expects "H:mm" text. For example, "06:30" gives 6*60 + 30 = 390. An empty string,
		// including the case with no parent, yields 0.
		return Integer.valueOf(str_time.split(":")[0]) * 60 + Integer.valueOf(str_time.split(":")[1]);
	}

	public String getSunrise()
	{
		if(parent == null)
			return "";
		return parent.sunrise;
	}


	public Integer getSunsetMinute()
	{
		String str_time = this.getSunset();
		if("".equals(str_time))
			return 0;
		// Same parsing as getSunriseMinute; "19:45" gives 19*60 + 45 = 1185.
		return Integer.valueOf(str_time.split(":")[0]) * 60 + Integer.valueOf(str_time.split(":")[1]);
	}


	public String getSunset()
	{
		if(parent == null)
			return "";
		return parent.sunset;
	}

	public String getTempercheEd()
	{
		if (SettingsMng.instance().getBool(BoolValue.IsF))
		    return ResourceManager.getText(R.string.F);
		else
			return ResourceManager.getText(R.string.C);		
	}
	
	public void setTempercheC(int t)
	{
		// The float cast keeps the fraction before rounding. For example, 21 °C gives 21*9/5 + 32
		// = 69.8, stored as 70.
		float temp= (float)t * 9 / 5 +32;
		temperche = Math.round(temp);
	}

	public void setTempercheF(int t)
	{
		temperche = t;
	}

	//state format
	public int getTemperche()
	{
		if(temperche == VALUE_NONE)
			return VALUE_NONE;
		else 
			return SettingsMng.instance().getBool(BoolValue.IsF) ? temperche : Math.round((float)(temperche - 32) * 5 / 9);
	}
	
    //state format
	public String getWind ()
    {	
		String str=null;	
    	// An unset wind returns null. Gusts are not checked here, so a gust value alone is never
    	// shown.
    	if(windStrong < (VALUE_NONE + 10000))
    		return str;
    	
    	str = "";
        // For example, 36 km/h with index 1 gives 36 * 0.27778 = "10.0". An index outside 0..3
        // leaves the text "" and adds no gusts either.
        switch (SettingsMng.instance().getInt(IntValue.SpeedPos))
        {
            case 0: //km/h
                str += String.format("%.1f", windStrong);
                break;
            case 1: //m/s
                str += String.format("%.1f", windStrong * 0.27777777777778);
                break;
            case 2: //mgph
                str += String.format("%.1f", windStrong * 0.62137119223733);
                break;
            case 3: //feeth/s
                str += String.format("%.1f", windStrong * 0.91134444444444);
                break;
        }

        // Gusts are appended as " - x" in the same unit, but only when they are set, e.g. "10.0 -
        // 15.0".
        if (windGusts > (VALUE_NONE + 10000))
        	switch (SettingsMng.instance().getInt(IntValue.SpeedPos))
            {
                case 0: //km/h
                    str += " - " + String.format("%.1f", windGusts);
                    break;
                case 1: //m/s
                    str += " - " + String.format("%.1f", windGusts * 0.27777777777778);
                    break;
                case 2: //mgph
                    str += " - " + String.format("%.1f", windGusts * 0.62137119223733);
                    break;
                case 3: //feeth/s
                    str += " - " + String.format("%.1f", windGusts * 0.91134444444444);
                    break;
            }
        return str;
    }

	//state format string
	public String getWindUnit()
    {
        switch (SettingsMng.instance().getInt(IntValue.SpeedPos))
        {
            case 0: //km/h
                return ResourceManager.getText(R.string.kmh);
            case 1: //m/s
                return ResourceManager.getText(R.string.ms);  
            case 2: //mgph
                return ResourceManager.getText(R.string.mph);
            case 3: //feeth/s
                return ResourceManager.getText(R.string.fpsec);
        }
        return "";
    }

	/**
	 * Fills test values: temperature -50..49 written straight into the Fahrenheit store, pressure
	 * 950..1049, humidity 30..99, wind 0..29 and moonSpace 0..99. isDay, uvIndex, windGusts,
	 * description and dayPeriod are left as they were.
	 */
	public void Randomize()
	{
		temperche = (int)(rnd.nextFloat() * 100) - 50;		
		isFog = rnd.nextBoolean();
		isSuny = rnd.nextBoolean();
		isLighting = rnd.nextBoolean();
		pressure = rnd.nextInt(100) + 950;
		humidity = rnd.nextInt(70) + 30;
		windStrong = rnd.nextInt(30);
		moonSpace = rnd.nextInt(100);
		
		// The fixed bounds 9, 4 and 7 require each enum to have at least that many constants, or
		// the array index throws.
		windDirection = WindDirection.values()[rnd.nextInt(9)].toString();		
		cloudType = CloudType.values()[rnd.nextInt(4)];
		precipitationType = PrecipitationType.values()[rnd.nextInt(7)];
	}
		
	@Override
	public Boolean restoreObject(ValuesContainer keeper, String root)
	{
		isDay = keeper.getBool(root + "_isDay", true);		
		isFog = keeper.getBool(root + "_isFog", false);
		isSuny = keeper.getBool(root + "_isSuny", true);
		isLighting = keeper.getBool(root + "_isLighting", false);
		pressure = keeper.getFloat(root + "_atmosferPreasher", (float) VALUE_NONE);
		humidity = keeper.getInt(root + "_humidity", VALUE_NONE);
		uvIndex = keeper.getInt(root + "_uvIndex", VALUE_NONE);
		moonSpace = keeper.getInt(root + "_moonSpace", VALUE_NONE);
		temperche = keeper.getInt(root + "_temperche", VALUE_NONE);
		windStrong = keeper.getFloat(root + "_windStrongInt", (float) VALUE_NONE);
		windGusts = keeper.getFloat(root + "_windGustsInt", (float) VALUE_NONE);
		windDirection = keeper.getString(root + "_windDirection", "");
		cloudType = CloudType.valueOf(keeper.getString(root + "_cloudType", cloudType.toString()));
		precipitationType = PrecipitationType.valueOf(keeper.getString(root + "_precipitationType", precipitationType.toString()));
		description = keeper.getString(root + "_description", "");
		return true;
	}
			
	@Override
	public ValuesContainer getData(ValuesContainer values, String root)
	{
		// Creates a container when none is passed and returns it, so a caller can pass null and
		// keep the result.
		if(values == null)
			values = new ValuesContainer();
		
		values.setBool(root + "_isDay", isDay);
		values.setBool(root + "_isFog", isFog);
		values.setBool(root + "_isSuny", isSuny);
		values.setBool(root + "_isLighting", isLighting);
		values.setFloat(root + "_atmosferPreasher", pressure);
		values.setInt(root + "_humidity", this.humidity);
		values.setInt(root + "_uvIndex", this.uvIndex);
		values.setInt(root + "_moonSpace", this.moonSpace);
		values.setInt(root + "_temperche", this.temperche);
		values.setFloat(root + "_windStrongInt", this.windStrong);
		values.setFloat(root + "_windGustsInt", this.windGusts);
		
		values.setString(root + "_windDirection", this.windDirection);
		values.setString(root + "_cloudType", this.cloudType.toString());
		values.setString(root + "_precipitationType", this.precipitationType.toString());
		values.setString(root + "_description", this.description);
		return values;
	}
}
