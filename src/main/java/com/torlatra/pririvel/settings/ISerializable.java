/*
 * Lets an object save itself to and restore itself from a ValuesContainer under a key prefix.
 */
package com.torlatra.pririvel.settings;

public interface ISerializable {
	ValuesContainer getData(ValuesContainer data, String prefix);
	Boolean restoreObject(ValuesContainer data, String prefix);
}
