/*
 * Sky and precipitation condition names, from chance variants to tstorms, closed by unknown.
 */
package com.torlatra.pririvel.enums;

public enum UndergroundCondition{
	chanceflurries,
	chancerain,
	chancesleet,
	chancesnow,
	chancetstorms,
	clear,
	cloudy,
	flurries,
	fog,
	hazy,
	mostlycloudy,
	mostlysunny,
	partlycloudy,
	partlysunny,
	sleet,
	rain,
	snow,
	sunny,
	tstorms,
	unknown
}
