package com.torlatra.pririvel.graphic.gl;

import android.view.View;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the scene view's frames on the calling thread with a given GL, as its GL thread does once
 * EGL has made a surface (there is no EGL under Robolectric).
 */
public class GLFrames {

	/** A new surface of w x h pixels: the renderer's surfaceCreated, then sizeChanged. */
	public static void surface(View glView, GL10 gl, int w, int h) {
		GLRenderer renderer = ((GLSurfaceView) glView).mRenderer;
		renderer.surfaceCreated(gl);
		renderer.sizeChanged(gl, w, h);
	}

	/** One frame: the pending drag move, calcFrame, drawFrame. */
	public static void frame(View glView, GL10 gl) {
		((GLSurfaceView) glView).frame(gl);
	}
}
