/*
 * Callback receiving the new WebStatus and an isAutomatic Boolean flag.
 */
package com.torlatra.pririvel.interfaces;

import com.torlatra.pririvel.enums.WebStatus;

public interface IOnWebStatusChange {
	void UpdateStatusIsChanged(WebStatus newValue, Boolean isAutomatic);
}
