/*
 * Plain holder for one light circle's size, alpha, blur, position and on flag.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

public class LightCircle {
	public float _size = 0;
	public float _alpha = 0;
	public float _blur = 0;
	public float _x = 0;
	public float _y = 0;
	public Boolean _isEnable = false;
}
