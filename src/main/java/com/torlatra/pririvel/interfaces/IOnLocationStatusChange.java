/*
 * Callback whose single method receives the new LocationStatus value.
 */
package com.torlatra.pririvel.interfaces;

import com.torlatra.pririvel.enums.LocationStatus;

public interface IOnLocationStatusChange {
	void statusChanged(LocationStatus newValue);
}
