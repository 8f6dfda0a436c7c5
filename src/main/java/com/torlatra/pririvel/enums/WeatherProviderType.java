/*
 * Declaration order differs from the numeric ids WeatherProviderInfo stores, so reordering
 * constants leaves saved ids intact.
 */
package com.torlatra.pririvel.enums;

public enum WeatherProviderType{
	None,
	Yr,
	Accuweather,
	Google,
	MyForecast,
	wUnderground
}
