/*
 * Plain data for one skin element: its kind, id, position, size and orientations, RGB colour with
 * alpha, shadow width, and source file with format. All fields start at zero, none or null.
 */
package com.torlatra.pririvel.skin;

public class Element 
{	
	public ElementType type = ElementType.none;
	public int id = 0;

	//dimentinons
	public float top = 0;	
	public float left = 0;	
	public float width = 0;
	public float height = 0;
	public Orientation vertical_orientation = Orientation.none;
	public Orientation gorizontal_orientation = Orientation.none;

	//style
	public int color_r = 0;	
	public int color_g = 0;	
	public int color_b = 0;	
	public int alpha = 0;
															
	public float shadow_width = 0f;
			
	//file		
	public String file = null;
	public String format = null;

}
