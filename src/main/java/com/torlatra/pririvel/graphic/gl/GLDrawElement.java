/*
 * Base screen element whose drawing, per-frame update and touch hooks do nothing; onDown reports
 * false unless overridden.
 */
package com.torlatra.pririvel.graphic.gl;

import javax.microedition.khronos.opengles.GL10;

public class GLDrawElement
{
	public void draw(GL10 gl)
	{		
	}	
	
	public void calculate(float frameTime)
	{
	}
	
	public Boolean onDown(float x, float y)
	{
		return false;
	}
	
	public void onMove(float x, float y)
	{
	}
	
	public void onUp(float x, float y)
	{		
	}
}
