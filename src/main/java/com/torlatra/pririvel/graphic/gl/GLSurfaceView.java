package com.torlatra.pririvel.graphic.gl;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The view of the GL scene. Its renderer runs on a GL thread of its own (EGL through EglHelper),
 * which waits while there is no surface. Touch moves of the dragged element are handed to the GL
 * thread (onMove) and delivered there before the next frame, so elements change only on the
 * thread that draws them.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	GLRenderer mRenderer;
	private GLThread mGLThread;

	private final Object mMoveLock = new Object();
	private GLDrawElement mMoveSprite = null;
	private float mMoveX;
	private float mMoveY;
	private long mLastTime = 0;

	public GLSurfaceView(Context context)
	{
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(GLRenderer renderer)
	{
		mRenderer = renderer;
		mGLThread = new GLThread();
		mGLThread.start();
	}

	/**
	 * The element's onMove(x, y) runs on the GL thread before the next frame; a null sprite drops
	 * a move not yet delivered (the drag has ended).
	 */
	public void onMove(GLDrawElement sprite, float x, float y)
	{
		synchronized (mMoveLock)
		{
			mMoveSprite = sprite;
			mMoveX = x;
			mMoveY = y;
		}
	}

	/**
	 * One frame on the calling (GL) thread: the pending move, then calcFrame with the time since
	 * the previous frame (0 for the first), then drawFrame.
	 */
	void frame(GL10 gl)
	{
		GLDrawElement sprite;
		float x, y;
		synchronized (mMoveLock)
		{
			sprite = mMoveSprite;
			x = mMoveX;
			y = mMoveY;
			mMoveSprite = null;
		}
		if (sprite != null)
		{
			sprite.onMove(x, y);
		}

		long time = SystemClock.uptimeMillis();
		float frameTime = mLastTime > 0 ? time - mLastTime : 0;
		mLastTime = time;

		mRenderer.calcFrame(frameTime);
		mRenderer.drawFrame(gl);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (mGLThread != null)
			mGLThread.surfaceCreated();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		if (mGLThread != null)
			mGLThread.onWindowResize(w, h);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (mGLThread != null)
			mGLThread.surfaceDestroyed();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (mGLThread != null)
			mGLThread.requestExitAndWait();
	}

	class GLThread extends Thread
	{
		private boolean mDone = false;
		private boolean mHasSurface = false;
		private boolean mHasEgl = false;
		private boolean mSizeChanged = true;
		private int mWidth = 0;
		private int mHeight = 0;

		GLThread()
		{
			setName("GLThread");
		}

		@Override
		public void run()
		{
			EglHelper egl = new EglHelper();
			GL10 gl = null;
			try
			{
				while (true)
				{
					boolean sizeChanged;
					int w, h;
					synchronized (this)
					{
						// Without a surface EGL is released at once, so surfaceDestroyed can return.
						while (!mDone && !mHasSurface)
						{
							if (mHasEgl)
							{
								if (gl != null)
									mRenderer.shutdown(gl);
								gl = null;
								egl.finish();
								mHasEgl = false;
								notifyAll();
							}
							wait();
						}
						if (mDone)
							break;
						sizeChanged = mSizeChanged;
						mSizeChanged = false;
						w = mWidth;
						h = mHeight;
					}

					if (!mHasEgl)
					{
						egl.start(GLSpriteFactory.getConfigSpec());
						synchronized (this)
						{
							mHasEgl = true;
						}
					}
					if (gl == null || sizeChanged)
					{
						boolean created = gl == null;
						gl = (GL10) egl.createSurface(getHolder());
						if (created)
							mRenderer.surfaceCreated(gl);
						mRenderer.sizeChanged(gl, w, h);
					}

					if (w > 0 && h > 0)
					{
						frame(gl);
						egl.swap();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (gl != null)
					mRenderer.shutdown(gl);
				egl.finish();
				synchronized (this)
				{
					mHasEgl = false;
					notifyAll();
				}
			}
		}

		public synchronized void surfaceCreated()
		{
			mHasSurface = true;
			mSizeChanged = true;
			notifyAll();
		}

		/**
		 * Returns once the GL thread has let go of the surface.
		 */
		public synchronized void surfaceDestroyed()
		{
			mHasSurface = false;
			notifyAll();
			while (mHasEgl && isAlive())
			{
				try
				{
					wait(100);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		public synchronized void onWindowResize(int w, int h)
		{
			mWidth = w;
			mHeight = h;
			mSizeChanged = true;
			notifyAll();
		}

		public void requestExitAndWait()
		{
			synchronized (this)
			{
				mDone = true;
				notifyAll();
			}
			try
			{
				join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}
}
