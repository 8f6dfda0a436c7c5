/*
 * Integer setting keys, named as stored; SettingsManagerVersion holds the store format version.
 */
package com.torlatra.pririvel.settings.values;

public enum IntValue 
{
	SettingsManagerVersion,
	SelectedBackground,
	ProviderId, 
	ServerVer,
	WallpaperTemperaturePos,

	UpdatePeriod,
	CurrentVer,
	VerOfLastChangelog,
	PreassurePos,
	SpeedPos,
	InfoPos,
	NavPos
	  

}
