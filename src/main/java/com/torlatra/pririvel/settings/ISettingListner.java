/*
 * Callback interface notified when a setting changes.
 */
package com.torlatra.pririvel.settings;

public interface ISettingListner {
	public void settingChange();
}
