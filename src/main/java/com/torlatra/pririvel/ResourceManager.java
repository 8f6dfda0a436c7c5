/*
 * Static helpers that pass resource, text, bitmap and screen-size queries on to the LocalResources
 * singleton. They hold no state of their own. The class also adds a few utilities: scaling a
 * bitmap onto a new ARGB_8888 canvas, measuring text and cutting it down to a pixel width, and
 * upper-casing a first letter.
 */
package com.torlatra.pririvel;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torlatra.pririvel.data.LocalResources;

public class ResourceManager {
	
	public ResourceManager()
	{
	}
		
	static public LocalResources getResources()
	{
		return LocalResources.instance();
	}
		
	/**
	 * Only obtains the singleton, so that it exists before later calls.
	 */
	static public void init()
	{
		LocalResources.instance();
	}
		
	static public float getDensity()
	{
		return LocalResources.instance().getDensity();		
	}
		
	static public int getHeight()
	{
		return LocalResources.instance().getHeight();
	}
	
	static public int getWidth()
	{
		return LocalResources.instance().getWidth();
	}
	
	static public int getHeightOfAnimationArea()
	{
		return LocalResources.instance().getHeightOfAnimationArea();		
	}
		
	static public void setHeightOfAnimationArea( int newValue)
	{
		LocalResources.instance().setHeightOfAnimationArea( newValue);	
	}
	
	/**
	 * Returns a copy of the Bitmap scaled by the given multiplier
	 * @param bm - Bitmap to be resized
	 * @param mul - scale multiplier 
	 * @return resized Bitmap
	 */
	static public Bitmap getResizedBitmap( Bitmap bm, float mul)
	{
		// Sizes are truncated to int: a 200×100 bitmap with mul 0.5 gives height 50 and width 100.
		// The overload takes height before width.
		return getResizedBitmap( bm, (int)(bm.getHeight() * mul), (int)(bm.getWidth() * mul) );
	}
	
	/**
	 * Draws bm through a scale matrix into a new bitmap. For example, a width of 200 with newWidth
	 * 100 gives scaleWidth 0.5, and FILTER_BITMAP_FLAG smooths the scaled pixels.
	 */
	static public Bitmap getResizedBitmap( Bitmap bm, int newHeight, int newWidth) {		
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);			
		
		Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		Canvas canvas = new Canvas(resizedBitmap);		
		canvas.drawBitmap(bm, matrix, paint);
		return resizedBitmap;
	}
	
	static public int getStringWidth( String str, Paint targetPaint)
	{
		Rect bounds = new Rect();
		// getTextBounds gives the tight box around the glyphs, so spacing before and after them is
		// not counted.
		targetPaint.getTextBounds(str, 0, str.length(), bounds);
		return bounds.width();
	}
	
	/**
	 * Returns str unchanged if it fits. Otherwise it removes one trailing character at a time,
	 * adds "..." and returns the first result that fits, so "Monday" tries "Monda...", then
	 * "Mond...", and so on. If even the first character plus "..." is too wide, or str has only
	 * one character, the result is an empty string.
	 */
	static public String getCroupString( String str, Paint targetPaint, float maxWidth)
	{
		if ( getStringWidth( str, targetPaint) <= maxWidth)
		{
			return str;
		}
		for (int i = 1; i < str.length(); i++){
			if ( getStringWidth( str.substring( 0,  str.length() - i) + "...", targetPaint) <= maxWidth )
			{
				return str.substring( 0,  str.length() - i) + "...";
			}
		}
		return "";
	}
	
	/**
	 * Upper-cases only the first character, so "abc" becomes "Abc" and "a" becomes "A"; null gives
	 * an empty string.
	 */
	static public String convertFirstCharToUpper( String str)
	{
		try
		{
			if ( str != null && str != "" )
				if ( str.length() == 1)
					return str.substring( 0, 1).toUpperCase();
				else
					return str.substring( 0, 1).toUpperCase() 
						+ str.substring(1);
		}
		catch ( Exception ex)
		{
			ex.printStackTrace();
			return "";
		}
		return "";				
	}
	
	static public String getText(int resourceId)
	{
		return LocalResources.instance().getText( resourceId);
	}
	
	static public XmlResourceParser getXml(int resourceId)
	{
		return LocalResources.instance().getXml( resourceId);
	}
	
	static public Bitmap getBitmap(int resourceId)
	{
		return LocalResources.instance().getBitmap( resourceId);
	}
	
	/**
	 * Loads the bitmap for the given resource through LocalResources.
	 * @param resourceId - resource identifier
	 * @return loaded Bitmap
	 */
	static public Bitmap loadBitmap(int resourceId)
	{
		return LocalResources.instance().loadBitmap( resourceId);
	}
	
	static public void clearAllResource()
	{
		LocalResources.instance().clearAllResource();
	}
	static public void clearResource( int resourceId){
		LocalResources.instance().clearResource(resourceId);
	}
	
	/**
	 * Frees every cached resource, the same as clearAllResource.
	 */
	static public void onDestroy()
	{
		LocalResources.instance().clearAllResource();
	}	
}
