/*
 * Collects per-provider city lists in display order.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.enums.WeatherProviderType;

import java.util.ArrayList;
import java.util.List;

public class GeneralCityList {
	private List<ProviderCityList> cityList;
	
	public GeneralCityList()
	{
		cityList = new ArrayList<ProviderCityList>();
	}
	
	public List<ProviderCityList> getCityList()
	{
		return cityList;
	}
	
	public void clearCityList()
	{
		cityList.clear();
	}
	
	public void addProviderCityList(ProviderCityList new_list)
	{
		// With a Pro license, wUnderground lists go to the front; if several arrive, the last one
		// added ends up first.
		if (LicenseManager.isPro() && new_list.getProviderType() == WeatherProviderType.wUnderground)
		{
			cityList.add(0, new_list);
		}
		else
		{
			cityList.add(new_list);
		}
	}
}
