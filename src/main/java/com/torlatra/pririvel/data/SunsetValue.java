/*
 * Holds sunrise and sunset times as plain strings.
 */
package com.torlatra.pririvel.data;

public class SunsetValue {
	public String sunrise;
	public String sunset;
	
	public SunsetValue()
	{
		
	}
}
