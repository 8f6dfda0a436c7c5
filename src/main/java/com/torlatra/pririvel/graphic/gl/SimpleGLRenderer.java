/*
 * The GL thread drives it: surfaceCreated once per new context, sizeChanged each time the surface
 * is made, then calcFrame and drawFrame every frame, and shutdown when the context goes. Every
 * element is stepped by calcFrame before any of them is drawn.
 */
package com.torlatra.pririvel.graphic.gl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a list of elements in list order on a flat scene: pixel coordinates, origin at the
 * bottom-left, textures blended as premultiplied alpha.
 */
public class SimpleGLRenderer implements GLRenderer
{
	private Context _context;
	private List<GLDrawElement> _sprites = new ArrayList<GLDrawElement>();

	public SimpleGLRenderer(Context context)
	{
		_context = context;
	}

	public void setSprites(List<GLDrawElement> sprites)
	{
		// The list is stored as given, not copied, and both per-frame loops walk it from the next
		// frame on.
		_sprites = sprites;
	}

	@Override
	public void surfaceCreated(GL10 gl)
	{
		// A new context: the sprites' textures load again through the factory on this thread.
		GLSpriteFactory.setGL(gl);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// The source colour is added unscaled, so texture colours must already be multiplied by
		// alpha; a texel with alpha 0 but a non-black colour would add light.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public void sizeChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// One unit is one pixel, with y growing upward: on a 480x800 surface, (240, 0) is the
		// middle of the bottom edge.
		gl.glOrthof(0f, width, 0f, height, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void calcFrame(float frameTime)
	{
		for (GLDrawElement sprite : _sprites)
		{
			sprite.calculate(frameTime);
		}
	}

	@Override
	public void drawFrame(GL10 gl)
	{
		GLSpriteFactory.deleteTextures(gl);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The model-view matrix is reset so that nothing left by the previous frame's drawing
		// shifts this frame.
		gl.glLoadIdentity();
		for (GLDrawElement sprite : _sprites)
		{
			sprite.draw(gl);
		}
	}

	@Override
	public void shutdown(GL10 gl)
	{
		GLSpriteFactory.setGL(null);
	}
}
