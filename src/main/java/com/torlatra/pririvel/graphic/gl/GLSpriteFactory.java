package com.torlatra.pririvel.graphic.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlatra.pririvel.ResourceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

/**
 * Makes GL sprites from resources, bitmaps and strings. Creation only measures (it runs on the UI
 * thread and makes no GL call); the texture is made on the GL thread by loadTexture, called from
 * GLSprite.draw with the GL that the thread's renderer handed over in surfaceCreated.
 *
 * A texture has power-of-two sides (the sprite's width/height); the image (realWidth x
 * realHeight) sits in its bottom-left corner, which is where GLSprite's grid puts it.
 */
public class GLSpriteFactory
{
	private static boolean _hardwareBuffers = false;

	private static final Object _lock = new Object();
	/** GL of the renderer running on the calling thread. */
	private static final ThreadLocal<GL10> _threadGL = new ThreadLocal<GL10>();
	/** Sprites holding a texture, with the GL the texture belongs to. */
	private static final Map<GLSprite, GL10> _loaded = new WeakHashMap<GLSprite, GL10>();
	/** Sprites dropped by destroySprite: never loaded again. */
	private static final Map<GLSprite, Boolean> _destroyed = new WeakHashMap<GLSprite, Boolean>();
	/** Textures of dropped sprites, deleted on their own GL thread. */
	private static final Map<GL10, List<Integer>> _toDelete = new WeakHashMap<GL10, List<Integer>>();

	/**
	 * Sprites draw from client-side arrays (Grid); the mode is kept for callers.
	 */
	public static void setHardwareBuffersMode(boolean useHardwareBuffers)
	{
		_hardwareBuffers = useHardwareBuffers;
	}

	/**
	 * EGL attributes of the surface: 16-bit colour, no depth buffer (the scene is flat).
	 */
	public static int[] getConfigSpec()
	{
		return new int[] {
				EGL10.EGL_RED_SIZE, 5,
				EGL10.EGL_GREEN_SIZE, 6,
				EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_NONE };
	}

	public static GLSprite createResourceSprite(int resId)
	{
		GLSprite sprite = new GLSprite();
		sprite.mResourceId = resId;
		Bitmap bmp = resId != 0 ? ResourceManager.getBitmap(resId) : null;
		setSize(sprite, bmp != null ? bmp.getWidth() : 0, bmp != null ? bmp.getHeight() : 0);
		return sprite;
	}

	public static GLSprite createBitmapSprite(Bitmap bmp)
	{
		GLSprite sprite = new GLSprite();
		sprite.mResourceId = GLSprite.BITMAP;
		sprite.mBitmap = bmp;
		setSize(sprite, bmp != null ? bmp.getWidth() : 0, bmp != null ? bmp.getHeight() : 0);
		return sprite;
	}

	/**
	 * The sprite is as wide as the text and as high as the paint's ascent plus descent; an empty
	 * string gives width 0 and no texture.
	 */
	public static GLSprite createStringSprite(String str, Paint paint)
	{
		GLSprite sprite = new GLSprite();
		sprite.mResourceId = GLSprite.STRING_RES;
		sprite.mString = str != null ? str : "";
		// A copy: callers change their paint for the next sprite before this one is drawn.
		sprite.mPaint = new Paint(paint);
		sprite.mPaint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics fm = sprite.mPaint.getFontMetrics();
		int w = sprite.mString.length() > 0 ? (int) Math.ceil(sprite.mPaint.measureText(sprite.mString)) : 0;
		setSize(sprite, w, (int) Math.ceil(fm.descent - fm.ascent));
		return sprite;
	}

	/**
	 * May be called from any thread: the texture is deleted later on its GL thread, and the
	 * sprite's own bitmap is recycled (GLSprite.setTextureName(0)).
	 */
	public static void destroySprite(GLSprite sprite)
	{
		if (sprite == null)
			return;
		synchronized (_lock)
		{
			GL10 gl = _loaded.remove(sprite);
			if (gl != null && sprite.mTextureName != 0)
			{
				queueDelete(gl, sprite.mTextureName);
			}
			_destroyed.put(sprite, Boolean.TRUE);
			sprite.textureIsLoaded = false;
			sprite.setTextureName(0);
		}
	}

	/**
	 * Called on the GL thread (GLSprite.draw). Leaves the sprite unloaded when there is nothing to
	 * show (empty text, resource 0, no bitmap) or no GL on this thread.
	 */
	public static void loadTexture(GLSprite sprite)
	{
		synchronized (_lock)
		{
			GL10 gl = _threadGL.get();
			if (gl == null || _destroyed.containsKey(sprite))
				return;
			deleteTextures(gl);

			if (sprite.mTextureName != 0)
			{
				// The old name was given up after a GL error.
				queueDelete(gl, sprite.mTextureName);
				sprite.mTextureName = 0;
			}

			int realW = (int) sprite.realWidth;
			int realH = (int) sprite.realHeight;
			int texW = (int) sprite.width;
			int texH = (int) sprite.height;
			if (realW < 1 || realH < 1 || sprite.mResourceId == 0)
				return;

			Bitmap source = null;
			if (sprite.mResourceId == GLSprite.BITMAP)
			{
				source = sprite.mBitmap;
			}
			else if (sprite.mResourceId != GLSprite.STRING_RES)
			{
				source = ResourceManager.getBitmap(sprite.mResourceId);
			}
			if (sprite.mResourceId != GLSprite.STRING_RES && (source == null || source.isRecycled()))
				return;

			Bitmap texture = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(texture);
			int top = texH - realH;
			if (sprite.mResourceId == GLSprite.STRING_RES)
			{
				canvas.drawText(sprite.mString, 0, top - sprite.mPaint.getFontMetrics().ascent, sprite.mPaint);
			}
			else
			{
				canvas.drawBitmap(source, 0, top, null);
			}

			// Premultiplied RGBA rows, as the sprite's ONE / ONE_MINUS_SRC_ALPHA blend expects.
			ByteBuffer pixels = ByteBuffer.allocateDirect(texW * texH * 4).order(ByteOrder.nativeOrder());
			texture.copyPixelsToBuffer(pixels);
			pixels.position(0);
			texture.recycle();

			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texW, texH, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

			sprite.mTextureName = names[0];
			sprite.textureIsLoaded = true;
			_loaded.put(sprite, gl);
		}
	}

	/**
	 * Called by the renderer on its GL thread when a surface (a GL context) is made, or with
	 * null when it shuts down: textures made under this thread's previous GL are gone, so their
	 * sprites load again on their next draw.
	 */
	static void setGL(GL10 gl)
	{
		synchronized (_lock)
		{
			GL10 old = _threadGL.get();
			if (old != null && old != gl)
			{
				Iterator<Map.Entry<GLSprite, GL10>> it = _loaded.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<GLSprite, GL10> e = it.next();
					if (e.getValue() == old)
					{
						e.getKey().textureIsLoaded = false;
						e.getKey().mTextureName = 0;
						it.remove();
					}
				}
				_toDelete.remove(old);
			}
			_threadGL.set(gl);
		}
	}

	/**
	 * Deletes the textures of destroyed sprites that belong to gl; GL thread only.
	 */
	static void deleteTextures(GL10 gl)
	{
		synchronized (_lock)
		{
			List<Integer> names = _toDelete.remove(gl);
			if (names == null || names.isEmpty())
				return;
			int[] ids = new int[names.size()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = names.get(i);
			gl.glDeleteTextures(ids.length, ids, 0);
		}
	}

	private static void queueDelete(GL10 gl, int name)
	{
		List<Integer> names = _toDelete.get(gl);
		if (names == null)
		{
			names = new ArrayList<Integer>();
			_toDelete.put(gl, names);
		}
		names.add(name);
	}

	/**
	 * Texture sides are powers of two: 100 gives 128, 0 stays 0.
	 */
	private static void setSize(GLSprite sprite, int w, int h)
	{
		sprite.realWidth = w;
		sprite.realHeight = h;
		sprite.width = pow2(w);
		sprite.height = pow2(h);
		if (w > 0 && h > 0)
		{
			sprite.resetSize();
		}
		else
		{
			// No image: nothing to place in the grid (it would divide by 0).
			sprite.currentWidth = w;
			sprite.currentHeight = h;
		}
	}

	private static int pow2(int n)
	{
		if (n <= 0)
			return 0;
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}
}
