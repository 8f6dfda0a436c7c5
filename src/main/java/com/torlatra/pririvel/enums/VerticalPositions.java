/*
 * Three vertical placements, Top, Center and Down, in that order.
 */
package com.torlatra.pririvel.enums;

public enum VerticalPositions {
	Top,
	Center,
	Down
}
