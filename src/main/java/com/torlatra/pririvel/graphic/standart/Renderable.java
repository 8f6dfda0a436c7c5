/*
 * Base for drawable objects: subclasses advance per-frame state in calculate, paint in draw, and
 * may override the touch callbacks, whose defaults ignore input and decline the press.
 */
package com.torlatra.pririvel.graphic.standart;

import android.graphics.Canvas;

public abstract class Renderable {
    public float velocityX;
    public float velocityY;
    public float velocityZ;

    public float x;
    public float y;
    public float z;
    public float _width;
    public float _height;
    public int opasity;

    public abstract void calculate(float dT);
    public abstract void draw(Canvas canvas);

    public void onMove(float X, float Y)
    {

    }

    public Boolean onDown(float X, float Y)
    {
    	return false;
    }

    public void onUp(float X, float Y)
    {

    }
}
