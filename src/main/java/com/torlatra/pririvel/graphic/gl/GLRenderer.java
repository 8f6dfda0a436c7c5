/*
 * Callbacks a render loop invokes: surface and size setup, per-frame update, drawing and shutdown.
 */
package com.torlatra.pririvel.graphic.gl;

import javax.microedition.khronos.opengles.GL10;

public interface GLRenderer
{
	void sizeChanged(GL10 gl, int width, int height);
	void surfaceCreated(GL10 gl);
	
	void calcFrame(float frameTime);    
	void drawFrame(GL10 gl);
	
	void shutdown(GL10 gl);	
}
