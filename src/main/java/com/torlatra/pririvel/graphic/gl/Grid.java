package com.torlatra.pririvel.graphic.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of w x h vertices (position, texture coordinate, optional colour) kept in direct
 * buffers in native order, drawn as two triangles per cell.
 */
public class Grid
{
	private int mW;
	private int mH;
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private FloatBuffer mColorBuffer = null;
	private ShortBuffer mIndexBuffer;
	private int mIndexCount;

	public Grid(int w, int h)
	{
		mW = w;
		mH = h;
		int size = w * h;

		mVertexBuffer = ByteBuffer.allocateDirect(size * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoordBuffer = ByteBuffer.allocateDirect(size * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// Each cell (i, j)-(i+1, j+1) gives two triangles.
		mIndexCount = (w - 1) * (h - 1) * 6;
		mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int j = 0; j < h - 1; j++)
		{
			for (int i = 0; i < w - 1; i++)
			{
				short a = (short) (j * w + i);
				short b = (short) (j * w + i + 1);
				short c = (short) ((j + 1) * w + i);
				short d = (short) ((j + 1) * w + i + 1);
				mIndexBuffer.put(a).put(b).put(c);
				mIndexBuffer.put(b).put(d).put(c);
			}
		}
		mIndexBuffer.position(0);
	}

	/**
	 * Sets vertex (i, j): position x, y, z, texture coordinate u, v and, when color is not null,
	 * its RGBA colour.
	 */
	public void set(int i, int j, float x, float y, float z, float u, float v, float[] color)
	{
		int index = j * mW + i;

		mVertexBuffer.put(index * 3, x);
		mVertexBuffer.put(index * 3 + 1, y);
		mVertexBuffer.put(index * 3 + 2, z);

		mTexCoordBuffer.put(index * 2, u);
		mTexCoordBuffer.put(index * 2 + 1, v);

		if (color != null)
		{
			if (mColorBuffer == null)
			{
				mColorBuffer = ByteBuffer.allocateDirect(mW * mH * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			}
			for (int k = 0; k < 4; k++)
			{
				mColorBuffer.put(index * 4 + k, color[k]);
			}
		}
	}

	public void draw(GL10 gl, boolean useTexture)
	{
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		mVertexBuffer.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);

		if (useTexture)
		{
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			mTexCoordBuffer.position(0);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		}
		else
		{
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}

		if (mColorBuffer != null)
		{
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			mColorBuffer.position(0);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		}

		mIndexBuffer.position(0);
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

		if (mColorBuffer != null)
		{
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
		if (!useTexture)
		{
			// Texturing is the state every other drawer expects (see GLPainter).
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}
}
