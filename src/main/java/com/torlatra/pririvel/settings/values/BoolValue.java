/*
 * Boolean setting keys; each constant's name is its stored key.
 */
package com.torlatra.pririvel.settings.values;

public enum BoolValue 
{	IsCheckShellSetup,
	Is24HourFormat,
	IsDemo,
	IsF,
	IsShowUpdateDialog, 
	IsShowFps, 
	MoveDayOnSlide,
	ShowClickEffectOnWallpaper,
	IsWifiUpdateOnly
	
}
