/*
 * Kinds of extra readings; WeatherProviderInfo keys its availability map by these.
 */
package com.torlatra.pririvel.enums;

public enum AdvInfoType{
	none,
	wind, 
	humidity,
	barometer,
	sunriseset,
	uv,
	provider
}
