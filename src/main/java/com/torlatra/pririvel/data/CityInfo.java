/*
 * Holds one location's names, id, coordinates, UTC offset and provider details. It writes these
 * to, or reads them from, a ValuesContainer under keys prefixed with a caller-supplied root.
 * Coordinates of 1000 mean the position is not yet known, which isLocationDefine checks.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.ValuesContainer;

public class CityInfo implements ISerializable
{
	public CityInfo()
	{
		CityName = "";
		AdvancedInfo = "";
		RegionName = "";
		CountryName = "";
		CityID = "";	
		Link = "";
		// 1000 lies outside any valid latitude or longitude, so it marks the position as unset.
		latitude = 1000.0f;
		longitude = 1000.0f;
		UTC = 0.0f;
		isAutolocation = false;
		isDemo = false;
		providerInf = new WeatherProviderInfo();
	}
	
	public String CityName;
	public String AdvancedInfo;
	public String RegionName;
	public String CountryName;
	public String CityID;
	public String Link;
	public float latitude;
	public float longitude;
	public float UTC;
	public Boolean isAutolocation;
	public Boolean isDemo;
	
	public WeatherProviderInfo providerInf;
	
	public Boolean isLocationDefine()
	{
		// Sum of the distances from the 1000/1000 marker: the defaults give 0 and so false, while
		// 55, 37 gives 945 + 963 and so true.
		float dLL = Math.abs(latitude-1000.0f) + Math.abs(longitude-1000.0f);
		return (dLL>1.0f)?true:false;
	}
	
	public String getDescription()
	{
		// Joins the non-empty parts with commas; e.g. an empty AdvancedInfo, region R and country
		// C give "R, C".
		String data = AdvancedInfo;
		
		if (!"".equals(RegionName))
		{
			if (!"".equals(data))
			{
				data += ", ";
			}
			data += RegionName;
		}

		if (!"".equals(CountryName))
		{
			if (!"".equals(data))
			{
				data += ", ";
			}
			data += CountryName;
		}
		return data;
	}
	
	public String getCityName()
	{
		return CityName;
	}
	public String getLink()
	{
		return Link;
	}
	public String getCityID()
	{
		return CityID;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// True when other's class is CityInfo or a supertype of it; such objects match on CityID
		// ignoring case, and anything else falls back to identity.
		if (other.getClass().isAssignableFrom(CityInfo.class))
			return CityID.compareToIgnoreCase(((CityInfo)other).CityID)==0 ? true : false;
		return super.equals(other);
	}

	@Override
	public ValuesContainer getData(ValuesContainer values, String root) 
	{
		if (values == null)
		{
			values = new ValuesContainer();
		}
		
		values.setString(root+"_CityName", CityName);
		values.setString(root+"_AdvancedInfo", AdvancedInfo);
		values.setString(root+"_RegionName", RegionName);
		values.setString(root+"_CountryName", CountryName);
		values.setString(root+"_CityID", CityID);
		values.setString(root+"_Link", Link);
		
		values.setFloat(root+"_UTC", UTC);
		// isDemo is not written, so it is not kept across a save and restore.
		values.setBool(root+"_isAutolocation", isAutolocation);
		values.setFloat(root+"_latitude", latitude);
		values.setFloat(root+"_longitude", longitude);
		
		// The provider info writes under the same root, so its key names must not clash with the
		// ones above.
		providerInf.getData(values, root);
		
		return values;
	}


	@Override
	public Boolean restoreObject(ValuesContainer keeper, String root) 
	{
		CityName = keeper.getString(root+"_CityName", "");
		AdvancedInfo = keeper.getString(root+"_AdvancedInfo", "");
		RegionName = keeper.getString(root+"_RegionName", "");
		CountryName = keeper.getString(root+"_CountryName", "");
		CityID = keeper.getString(root+"_CityID", "");
		Link = keeper.getString(root+"_Link", "");
		
		UTC = keeper.getFloat(root+"_UTC", 0.0f);
		// Missing keys fall back to the constructor's defaults, including the 1000 unset marker.
		latitude = keeper.getFloat(root+"_latitude", 1000.0f);
		longitude = keeper.getFloat(root+"_longitude", 1000.0f);
		isAutolocation = keeper.getBool(root+"_isAutolocation", false);

		providerInf.restoreObject(keeper, root);
		
		return true;
	}
}
