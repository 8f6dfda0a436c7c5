/*
 * Eight compass points clockwise from N, with none listed first.
 */
package com.torlatra.pririvel.enums;

public enum WindDirection {
	none,
	N,
	NE,
	E,
	SE,
	S,
	SW,
	W,
	NW
}
