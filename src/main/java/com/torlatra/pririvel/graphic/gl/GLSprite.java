/*
 * Textured quad drawn through a 2x2 Grid, with its texture loaded by GLSpriteFactory on demand
 * during draw and again after a GL error. The grid's corner extents scale the inherited width and
 * height by currentWidth/realWidth and currentHeight/realHeight, and resize, setWidth and
 * setHeight rebuild it. draw translates to the position, optionally rotates about the sprite's
 * centre, applies a premultiplied tint and alpha, and can use a blend override for a single draw.
 */
package com.torlatra.pririvel.graphic.gl;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.torlatra.pririvel.ResourceManager;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class GLSprite extends GLRenderable 
{	
	/**
	 * Sentinel resource ids for sprites built from a string or a bitmap; resetSize leaves these at
	 * their real size.
	 */
	protected static final Integer STRING_RES = Integer.MIN_VALUE;
	protected static final Integer BITMAP = Integer.MIN_VALUE + 1;
	
	protected int mTextureName;
    protected int mResourceId;
    protected Bitmap mBitmap = null;
	protected String mString = null;
	protected Paint mPaint;	
	protected boolean textureIsLoaded = false;
	
	protected Grid mGrid = new Grid(2, 2);		
	protected float realWidth = 0;
	protected float realHeight = 0;
	
	protected float currentWidth = 0;
	protected float currentHeight = 0;
	
	private float rx = 0;
	private float ry = 0;
	private float rz = 0;
	float r = 1.f;
	float g = 1.f;
	float b = 1.f;
	float alpha = 1.f;
	
	public float dy = 0;
	
	public String getString()
	{
		return mString;
	}
		
	/**
	 * Far corner extent is width * currentWidth / realWidth; for example width 100, realWidth 50
	 * and currentWidth 25 give 50. With realWidth still 0 the division yields infinity or NaN.
	 */
	public void resize(float wd, float hg)
	{		
		currentHeight = hg;
		currentWidth = wd;
		
        mGrid.set(0, 0, 0.0f, 0.0f, 0.f, 0.0f, 1.0f, null);
        mGrid.set(1, 0, width * currentWidth / realWidth, 0.0f, 0.f, 1.0f, 1.0f, null);
        mGrid.set(0, 1, 0.0f, height * currentHeight / realHeight, 0.0f, 0.0f, 0.0f, null);
        mGrid.set(1, 1, width * currentWidth / realWidth, height * currentHeight / realHeight, 0.0f, 1.0f, 0.0f, null);
	}
	
	public void setHeight(float newHeight)
	{
		currentHeight = newHeight;
		
        mGrid.set(0, 0, 0.0f, 0.0f, 0.f, 0.0f, 1.0f, null);
        mGrid.set(1, 0, width * currentWidth / realWidth, 0.0f, 0.f, 1.0f, 1.0f, null);
        mGrid.set(0, 1, 0.0f, height * currentHeight / realHeight, 0.0f, 0.0f, 0.0f, null);
        mGrid.set(1, 1, width * currentWidth / realWidth, height * currentHeight / realHeight, 0.0f, 1.0f, 0.0f, null);
	}
	
	public void setWidth(float newWidth)
	{
		currentWidth = newWidth;
		
        mGrid.set(0, 0, 0.0f, 0.0f, 0.f, 0.0f, 1.0f, null);
        mGrid.set(1, 0, width * currentWidth / realWidth, 0.0f, 0.f, 1.0f, 1.0f, null);
        mGrid.set(0, 1, 0.0f, height * currentHeight / realHeight, 0.0f, 0.0f, 0.0f, null);
        mGrid.set(1, 1, width * currentWidth / realWidth, height * currentHeight / realHeight, 0.0f, 1.0f, 0.0f, null);
		
	}
	
	public float getHeight()
	{
		return currentHeight;
	}
	
	public float getWidth()
	{
		return currentWidth;
	}
	
	public float getRealHeight()
	{
		return realHeight;
	}
	
	public float getRealWidth()
	{
		return realWidth;
	}
	
	/**
	 * A name of 0 recycles and drops any held bitmap before the name is stored.
	 */
	public void setTextureName(int newValue)
	{
		if(newValue == 0)
		{
			if(mBitmap != null)		
			{
				mBitmap.recycle();				
			}
			
			mBitmap = null;
		}
		
		mTextureName = newValue;
	}
	
	public int getTextureName()
	{
		return mTextureName;
	}
	
	public int getResourceId()
	{
		return mResourceId;
	}
	
	public Grid getGrid()
	{
		return mGrid;
	}
		
	public void rotate(float rx, float ry, float rz)
	{
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
	}
	
	public void setColor(float r, float g, float b)
	{
		this.r = r;
		this.g = g;
		this.b = b;
	}
	
	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}
	
	/**
	 * -1 means no override; the three-argument setAlpha sets them and draw resets them after one
	 * grid draw.
	 */
	int _srcParam = -1;
	int _dstParam = -1;
	
	public void setAlpha(float alpha, int srcParam, int dstParam)
	{
		this.alpha = alpha;		
		_srcParam = srcParam;
		_dstParam = dstParam;
	}
	
	public void move(float x, float y, float z)
	{
		this.x = x;
		// dy is subtracted, so the stored y is always offset from the requested one.
		this.y = y - dy;
		this.z = z;
	}
	
	public void draw(GL10 gl)
	{
		// A missing texture triggers a load; if it is still unusable the sprite is skipped this
		// frame and loading is retried on the next.
		if((textureIsLoaded == false) || (mTextureName == 0))
		{
			GLSpriteFactory.loadTexture(this);
		}
		
		if((textureIsLoaded == false) || (mTextureName == 0))
			return;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);
		
		if(mGrid == null)
		{
			((GL11Ext) gl).glDrawTexfOES(x, y, z, width, height);
		}
		else
		{			
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_BLEND);
			// Colour is premultiplied by alpha to match this blend mode; white at alpha 0.5
			// becomes (0.5, 0.5, 0.5, 0.5), which GL_MODULATE applies to the texture.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);		
			gl.glColor4f(r * alpha, g * alpha, b * alpha, alpha);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			
			gl.glTranslatef(x, y, z);
			
			// Rotation is about the sprite's centre: translate by half the current size, rotate
			// about X, then Y, then Z, and translate back.
			if(rx != 0 || ry != 0 || rz != 0)
			{
				gl.glTranslatef(currentWidth / 2, currentHeight / 2, 0);
				gl.glRotatef(rx, 1, 0, 0);
				gl.glRotatef(ry, 0, 1, 0);
				gl.glRotatef(rz, 0, 0, 1);
				gl.glTranslatef(-currentWidth / 2, -currentHeight / 2, 0);
			}
			
			if((_dstParam != -1) && (_srcParam != -1))
			{
				gl.glBlendFunc(_srcParam, _dstParam);
			}
			
			mGrid.draw(gl, true);
			
			int error = gl.glGetError();
			// A GL error marks the texture unloaded so the next draw reloads it.
			if(error != GL10.GL_NO_ERROR)
			{
				Log.e("AnimatdeWeather", "Draw Error: " + error);
			    textureIsLoaded = false;
			    mTextureName = 0;			    
			}			
			
			gl.glPopMatrix();
			
			if((_dstParam != -1) && (_srcParam != -1))
			{
				_dstParam = -1;
				_srcParam = -1;
			}
			
			error = gl.glGetError();
			if(error != GL10.GL_NO_ERROR)
			{
				Log.e("AnimatdeWeather", "Draw Error: " + error);
			    textureIsLoaded = false;
			    mTextureName = 0;			    
			}
		}
	}

	public void resetSize()
	{
		// Above density 1.5, resource sprites are scaled to realSize / 1.5 * density; realWidth 60
		// at density 2.0 gives 80.
		if((ResourceManager.getDensity() > 1.5f) && (mResourceId != STRING_RES) && (mResourceId != BITMAP))
		{
			resize((realWidth / 1.5f) * ResourceManager.getDensity(), (realHeight / 1.5f) * ResourceManager.getDensity());
		}
		else
		{
			resize(realWidth, realHeight);
		}	
	}
}
