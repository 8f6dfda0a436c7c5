/*
 * Float setting keys; each constant's name is its stored key.
 */
package com.torlatra.pririvel.settings.values;

public enum FloatValue {	
	Latitude,
	Longitude
}
