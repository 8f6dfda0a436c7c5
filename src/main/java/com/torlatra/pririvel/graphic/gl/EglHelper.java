package com.torlatra.pririvel.graphic.gl;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL set-up for one GL thread: start makes the display, config and context, createSurface makes
 * the window surface current and gives its GL, swap shows the frame, finish releases everything
 * (safe to call twice or before start).
 */
public class EglHelper
{
	private EGL10 mEgl;
	private EGLDisplay mEglDisplay;
	private EGLConfig mEglConfig;
	private EGLContext mEglContext;
	private EGLSurface mEglSurface;

	public EglHelper()
	{
	}

	public void start(int[] configSpec)
	{
		mEgl = (EGL10) EGLContext.getEGL();
		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		mEgl.eglInitialize(mEglDisplay, version);

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfig = new int[1];
		mEgl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, numConfig);
		if (numConfig[0] < 1)
		{
			throw new RuntimeException("No EGL config matches the spec");
		}
		mEglConfig = configs[0];

		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, null);
		if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT)
		{
			throw new RuntimeException("eglCreateContext failed: " + mEgl.eglGetError());
		}
		mEglSurface = null;
	}

	public GL createSurface(SurfaceHolder holder)
	{
		destroySurface();

		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);
		if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE)
		{
			throw new RuntimeException("eglCreateWindowSurface failed: " + mEgl.eglGetError());
		}
		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
		return mEglContext.getGL();
	}

	public boolean swap()
	{
		return mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	public void finish()
	{
		if (mEgl == null)
			return;
		destroySurface();
		if (mEglContext != null)
		{
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}
		if (mEglDisplay != null)
		{
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}
		mEgl = null;
	}

	private void destroySurface()
	{
		if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE)
		{
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}
		mEglSurface = null;
	}
}
