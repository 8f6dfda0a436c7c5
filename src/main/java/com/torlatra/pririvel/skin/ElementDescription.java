/*
 * Constant names repeat Element's public field names, plus an extra skin_element.
 */
package com.torlatra.pririvel.skin;

public enum ElementDescription 
{
	skin_element,
	id,		
	
	alpha,
	type,	
	top,
	left,
	width,
	height,
	vertical_orientation,
	gorizontal_orientation,
	color_r,
	color_g,
	color_b,
	shadow_width,
		
	//file
	file,
	
	
	format;
}
