/*
 * String setting keys; each constant's name is its stored key.
 */
package com.torlatra.pririvel.settings.values;

public enum StringValue 
{
	CityName,
	CityId,
	VerName,
	DefineCityName,
	LastCityName,	
	ServerVerName,
	WeatherProviderLink

}
