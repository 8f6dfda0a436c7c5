/*
 * Base for drawable objects, holding a position (x, y, z) and a size.
 */
package com.torlatra.pririvel.graphic.gl;

public abstract class GLRenderable 
{
	public float x;
	public float y;
	public float z;
	
	public float width;
	public float height;
}
