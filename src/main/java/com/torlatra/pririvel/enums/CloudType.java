/*
 * Cloud cover levels from no_cloud up to strong, plus none.
 */
package com.torlatra.pririvel.enums;

public enum CloudType {
	none,
	no_cloud,
	light,
	medium,
	strong;
}
