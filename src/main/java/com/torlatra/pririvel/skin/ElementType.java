/*
 * Kinds of skin element; none is the default of Element.type.
 */
package com.torlatra.pririvel.skin;

public enum ElementType 
{
	none,
	background,
	
	digit_1,
	digit_2,
	digit_3,
	digit_4,
	
	city_name,
	upd_time,
	day_name,
	day_temp,
	day_icon,
	
	description,
	date,
	night_name,
	night_temp,
	night_icon,
	am_icon,
	pm_icon,
	
	free_icon,
	
	graphics

}
