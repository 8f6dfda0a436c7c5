/*
 * Placement values for Element's two orientation fields; none is their default.
 */
package com.torlatra.pririvel.skin;

public enum Orientation 
{
	none, 
	top,
	center,
	bottom,
	left,
	right
}
