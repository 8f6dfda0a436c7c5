/*
 * Rain and snow drop kinds, each in min, normal and max variants.
 */
package com.torlatra.pririvel.enums;

public enum DropType{
    rain_min,
    rain_normal,
    rain_max,
    snow_min,
    snow_normal,
    snow_max
};
