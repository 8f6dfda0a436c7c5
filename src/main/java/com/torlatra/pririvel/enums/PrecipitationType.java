/*
 * Precipitation kinds: none, three rain levels, mixed snow and rain, two snow levels.
 */
package com.torlatra.pririvel.enums;

public enum PrecipitationType {
	none,
	rain_low,
	rain_medium,
	rain_high,
	snow_and_rain,
	snow_low,
	snow_high;
}
