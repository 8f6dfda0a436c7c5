/*
 * Long setting keys; their values are stored as decimal strings.
 */
package com.torlatra.pririvel.settings.values;

public enum LongValue {	
	TimeOfDemoStart,
	TimeOfLastUpdate,
	TimeOfLastVerUpdate
}
