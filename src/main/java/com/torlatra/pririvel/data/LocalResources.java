/*
 * Lazily created singleton that loads drawable and stored images as bitmaps, resizes certain ones
 * to the screen, and caches most of them in a map keyed by resource id. getBitmap serves from the
 * cache and calls loadBitmap on a miss or a recycled entry. clearResource and clearAllResource
 * recycle cached bitmaps, so callers holding those bitmaps must not draw them afterwards. It also
 * keeps the screen size in portrait orientation and the density, and offers text helpers measured
 * with a Paint.
 */
package com.torlatra.pririvel.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.WeatherApplication;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.IntValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Resource Manager
 */

public class LocalResources 
{	
	private static LocalResources _instance = null;
	private LocalResources()
	{
		_context = WeatherApplication.getAppContext();
		_sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)(_context.getSystemService(
				Context.WINDOW_SERVICE));
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Screen size is stored in portrait orientation, with width as the smaller side, so
		// 1920x1080 gives width 1080 and height 1920.
		if (dm.widthPixels < dm.heightPixels)
		{
			_width = dm.widthPixels;
			_height = dm.heightPixels;
		}
		else
		{
			_height = dm.widthPixels;
			_width = dm.heightPixels;
		}
		_density = dm.density;
		// The animation area starts as the full height until setHeightOfAnimationArea changes it.
		_heightOfAnimationArea = _height;
	}
	
	public static LocalResources instance()
	{
		if (_instance == null)
		{
			_instance = new LocalResources();
		}
		return _instance;
	}
	
	/**
	 * Shared by every decode; RGB_565 uses two bytes per pixel and has no alpha channel.
	 */
	private BitmapFactory.Options _sBitmapOptions = new BitmapFactory.Options();
	private HashMap<Integer, Bitmap> _bmpList = new HashMap<Integer, Bitmap>();
	private int _width;
	private int _height;
	private int _heightOfAnimationArea;
	private float _density = 1.0f;
	private Context _context = null;
	
	public float getDensity()
	{
		return _density;
	}
	
	public int getHeight()
	{
		return _height;
	}
	
	public int getWidth()
	{
		return _width;
	}
	
	public int getHeightOfAnimationArea()
	{
		return _heightOfAnimationArea;
	}
	
	public void setHeightOfAnimationArea(int newValue)
	{
		_heightOfAnimationArea = newValue;
	}

	public int getStringWidth(String str, Paint targetPaint)
	{
		Rect temp_rect = new Rect();
		targetPaint.getTextBounds(str, 0, str.length(), temp_rect);
		return temp_rect.width();
	}
	
	public String getCroupString(String str, Paint targetPaint, float maxWidth)
	{
		if (getStringWidth(str, targetPaint) <= maxWidth)
		{
			return str;
		}

		int strLen = str.length();
		for (int i = 1; i < strLen; i++)
		{
			if (getStringWidth(str.substring(0, strLen - i) + "...", targetPaint) <= maxWidth)
			{
				return str.substring(0, strLen - i) + "...";
			}
		}
		return "";
	}
	
	public String convertFirstCharToUpper(String str)
	{
		return (str == null || str.length() == 0) ? "" : (str.substring(0, 1).toUpperCase() + str.substring(1));
	}
	
	public XmlResourceParser getXml(int id)
	{
		return _context.getResources().getXml(id);
	}
	
	public String getText(int resourceId)
	{
		// Returns an empty string instead of reading resources when no context is set.
		if (_context == null)
		{
			return "";
		}
		return _context.getResources().getText(resourceId).toString();
	}

	public Bitmap getBitmap(int resourceId)
	{
		Bitmap bmp = null;
		
		// These bitmaps are always loaded fresh and never cached
		if (resourceId == R.drawable.widget_clock
			|| resourceId == R.drawable.digits )
		{
			return loadBitmap(resourceId);
		}
		
		if (_bmpList.containsKey(resourceId))
		{
			bmp = _bmpList.get(resourceId);
		}
		
		// A recycled entry is reloaded and replaces the stale one in the map.
		if (bmp == null || bmp.isRecycled())
		{
			bmp = loadBitmap(resourceId);
			// Locks the same map that the clear methods lock.
			synchronized (_bmpList) {
				_bmpList.put(resourceId, bmp);
			}
					
		}
		return bmp;
	}
	
	public Bitmap loadBitmap(int resourceId)
	{
		int errCount = 1;
		
		Bitmap bitmap = null;
		
		// On success the loop runs once; only an OutOfMemoryError sends it round again.
		while (true)
		{
			try 
			{
				// This id stands for a user-chosen background stored as panorama.png in app
				// storage. If the file is missing or unreadable, the selection is reset to 0 and
				// the default background from LocalDataMng is loaded instead.
				if (resourceId == R.id.item_select_image)
				{
		        	File f = _context.getFileStreamPath("panorama.png");
		        	if (!f.exists())
		        	{
		        		SettingsMng.instance().setInt(IntValue.SelectedBackground, 0);
		        		bitmap = loadBitmap(LocalDataMng.getBackgroundID());
		        	}
		        	else
		        	{
		        		try
		        		{
		        			FileInputStream fs = _context.openFileInput("panorama.png");
		        			bitmap = BitmapFactory.decodeStream(fs, null, _sBitmapOptions);
		        			fs.close();
		        		}
		        	    catch (FileNotFoundException e) 
		        	    {
		        	    	SettingsMng.instance().setInt(IntValue.SelectedBackground, 0);
		        	    	bitmap = loadBitmap(LocalDataMng.getBackgroundID());
		        	    }
		        	    catch (IOException e)
		        	    {
		        	    	SettingsMng.instance().setInt(IntValue.SelectedBackground, 0);
		        	    	bitmap = loadBitmap(LocalDataMng.getBackgroundID());
		        	    }
		        	}
				}
				else
				{
					// The options object is shared, so the sample size is reset before each
					// decode.
					_sBitmapOptions.inSampleSize = 1;
					
					// Without a context nothing is decoded and the result stays null.
					if (_context != null)
					{
						InputStream is = _context.getResources().openRawResource(resourceId);
						try {
							bitmap = BitmapFactory.decodeStream(is, null, _sBitmapOptions);
							
							if (resourceId == R.drawable.day_part_selection)
							{
								// Widened to a quarter of ResourceManager's width with its height
								// kept, but only when narrower than that.
								if (bitmap.getWidth() < ResourceManager.getWidth() / 4)
								{
									bitmap = ResourceManager.getResizedBitmap(
											bitmap, bitmap.getHeight(), ResourceManager.getWidth() / 4);
								}
							}
							
							if (resourceId == R.drawable.day_selection)
							{
								// Made square at a quarter of ResourceManager's width, but only
								// when narrower than that.
								if (bitmap.getWidth() < ResourceManager.getWidth() / 4)
								{
									bitmap = ResourceManager.getResizedBitmap(
											bitmap, ResourceManager.getWidth() / 4, ResourceManager.getWidth() / 4);
								}
							}
							
							if ((resourceId == R.drawable.canyon) ||
								(resourceId == R.drawable.forest) ||
								(resourceId == R.drawable.island) ||
								(resourceId == R.drawable.ocean) ||
								(resourceId == R.drawable.winter) ||
								(resourceId == R.drawable.plain))
							{
								// Scaled to the screen height with the aspect ratio kept; e.g. an
								// image 800 high and 1200 wide with a screen height of 1600 gives
								// coeff 2 and a 1600 by 2400 result.
								if (bitmap.getHeight() != _height)
								{
									float coeff = _height;
									coeff /= bitmap.getHeight();
									bitmap = ResourceManager.getResizedBitmap(
										bitmap, _height, (int)(bitmap.getWidth() * coeff));
								}
							}
							
							if ((resourceId == R.drawable.strong_rain) ||
								(resourceId == R.drawable.slow_rain))
							{
								// Always rescaled to the screen height, with width computed in
								// integer arithmetic; e.g. width 100, height 400 and screen height
								// 1600 give width 400.
								bitmap = ResourceManager.getResizedBitmap(
										bitmap, _height, bitmap.getWidth() * _height / bitmap.getHeight());
							}
							
							// These sprites are scaled by density when it differs from 1 by more
							// than 0.02; e.g. density 1.5 turns 20 by 40 into 30 by 60.
							if (Math.abs(_density - 1.0f) > 0.02)
							{
								switch (resourceId)
								{
								case R.drawable.btn:
								case R.drawable.btn_push:
								case R.drawable.clouds:
								case R.drawable.clouds_light:
								case R.drawable.clouds_storm:
								case R.drawable.drop:
								case R.drawable.drop_lage:
								case R.drawable.drop_mini:
								case R.drawable.lightning0:
								case R.drawable.lightning1:
								case R.drawable.lightning2:
								case R.drawable.snow:
								case R.drawable.snow_lage:
								case R.drawable.snow_mini:
								case R.drawable.star:
									bitmap = ResourceManager.getResizedBitmap(
										bitmap, (int)(_density * bitmap.getHeight()), (int)(_density * bitmap.getWidth()));
									break;
								default:
									break;
								}
							}
						} finally {
							try {
								// Closing in finally releases the stream even when decoding or
								// resizing throws.
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
			catch (OutOfMemoryError e)
			{
				// Retry after a GC, giving up after the third failure
				errCount ++;
				if (errCount <= 3)
				{
					System.gc();
					try 
					{
						Thread.sleep(1000);
					} 
					catch (Exception ex) {}
				}
				else
				{
					throw e;
				}
			}
		}
		return bitmap;
	}
	
	public void clearAllResource()
	{
		synchronized (_bmpList) {
			for (Bitmap ref : _bmpList.values())
			{
				// Every cached bitmap is recycled, including ones that callers still hold.
				ref.recycle();
			}
			_bmpList.clear();
			System.gc();
		}
	}
	
	public void clearResource(int resourceId)
	{
		synchronized (_bmpList) {
			// A missing id leaves the map unchanged, but a GC is still requested.
			if (_bmpList.get(resourceId) != null)
			{
				if (_bmpList.get(resourceId) != null)
				{
					_bmpList.get(resourceId).recycle();
					_bmpList.remove(resourceId);
				}
			}
			System.gc();
		}
	}
	
	public void onDestroy()
	{
		clearAllResource();
	}
}
