/*
 * Darkens the sky around the moon. It builds and caches one moon sprite per lunar phase, and each
 * frame draws that sprite at the moon position and fills the rest of the animation area with
 * rectangles of the same tint and alpha. setDay must run before the first draw, because it is the
 * only place _moonShadow is assigned. setMoonPos, update, setDark, setLaitning and setAlfa decide
 * where the overlay goes and how strong it is. The lightning flag replaces the overlay with a
 * faint white flash over the whole area.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLPainter;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;

import java.util.Date;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLDarkSprite extends GLDrawElement
{
	private float _dayTime = 0;
	private float _alfa = 1;
	private float _dark = 192;
	private Boolean _isDark = false;
	private Boolean _litning = false;	
	private Bitmap _shadow = null;
	private HashMap<Integer, GLSprite> _shadowMaps = new HashMap<Integer, GLSprite>();
	private GLSprite _moonShadow = null;
	
	float _moonX = 0;
	float _moonY = 0;
	
	public GLDarkSprite()
	{
		super();
		
		_shadow = ResourceManager.getBitmap(R.drawable.moon_shadow);
		// Above density 1.5 the base image is scaled by density/1.5, and each side is rounded down
		// to an even number: 100 pixels at density 2 becomes 133, then 132.
		if (ResourceManager.getDensity() > 1.5f)
		{
			int h =  (((int)(_shadow.getHeight() * ResourceManager.getDensity()/1.5f)) / 2)*2;
			int w =  (((int)(_shadow.getWidth() * ResourceManager.getDensity()/1.5f)) / 2)*2;
			
			_shadow = ResourceManager.getResizedBitmap(_shadow, h, w);
		}
		
		paint_opacity = new Paint();
		paint_opacity.setAlpha(240);
	}
	
	public void setAlfa(float alfa)
	{
		_alfa = alfa;
	}

	private Paint paint_opacity;
	public void setDay(int dayOffset)
	{
		// dayOffset moves the date by whole days from now, so 1 means tomorrow.
		Date dat = new Date(System.currentTimeMillis() + 24*60*60*1000*dayOffset);
		int day = dat.getDate();
		int mounth = dat.getMonth() + 1;
		int year = dat.getYear() + 1900;
	
		// Approximate moon phase (0..29) for the date
		year -= 1995 ;
		// With the year offset applied, 5 years, day 10 and month 3 give (5 + 1)*11 - 14 + 10 + 3
		// = 65, and 65 % 30 = 5, which selects moon_05.
		int phase = (year % 19 + 1)*11 - 14 + day + mounth; 
		phase %= 30;
		// The cache key is the phase, so a date in another month gets its own phase's sprite.
		if (!_shadowMaps.containsKey(phase))
		{
			int moonId = 0;
			// Phases mirror around 15: 1 and 29 share moon_01, and 14 and 16 share moon_14. Phase
			// 15 matches no case and gets only the base image.
			switch (phase)
			{
				case 0: {moonId = R.drawable.moon_00; break;}
				case 1: case 29: {moonId = R.drawable.moon_01; break;}
				case 2: case 28: {moonId = R.drawable.moon_02; break;}
				case 3: case 27: {moonId = R.drawable.moon_03; break;}
				case 4: case 26: {moonId = R.drawable.moon_04; break;}
				case 5: case 25: {moonId = R.drawable.moon_05; break;}
				case 6: case 24: {moonId = R.drawable.moon_06; break;}
				case 7: case 23: {moonId = R.drawable.moon_07; break;}
				case 8: case 22: {moonId = R.drawable.moon_08; break;}
				case 9: case 21: {moonId = R.drawable.moon_09; break;}
				case 10: case 20: {moonId = R.drawable.moon_10; break;}
				case 11: case 19: {moonId = R.drawable.moon_11; break;}
				case 12: case 18: {moonId = R.drawable.moon_12; break;}
				case 13: case 17: {moonId = R.drawable.moon_13; break;}
				case 14: case 16: {moonId = R.drawable.moon_14; break;}
			}
			
			// The phase overlay is drawn onto a fresh ARGB copy of the base image, so the cached
			// sprite holds both.
			Bitmap bmp = Bitmap.createBitmap(_shadow.getWidth(), _shadow.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cnv = new Canvas(bmp);
			cnv.drawBitmap(_shadow, 0, 0, null);
			if (phase != 15)
			{
				Bitmap shadow = ResourceManager.getBitmap(moonId);
				
				if (ResourceManager.getDensity() > 1.5f)
				{
					int h =  (((int)(shadow.getHeight() / 1.5f * ResourceManager.getDensity())) / 2)*2;
					int w =  (((int)(shadow.getWidth() / 1.5f * ResourceManager.getDensity())) / 2)*2;
					
					shadow = ResourceManager.getResizedBitmap(shadow, h, w);
				}
				cnv.save();
				
				int rotation = 0;
				// Phases past 15 turn the shared overlay a further 180 degrees, which flips it for
				// the mirrored phase.
				if (phase > 15)
					rotation = 180;
				
				Float lat = SettingsMng.instance().getFloat(FloatValue.Latitude);
				
				if (lat != null)
				{
					// The overlay turns about the bitmap centre by 90 minus the stored latitude:
					// latitude 50 gives 40 degrees, or 220 for a phase past 15. With no latitude
					// stored the angle is 55.
					cnv.rotate(90 - lat + rotation, bmp.getWidth()/2, bmp.getHeight()/2);
				}
				else
				{
					cnv.rotate(55 + rotation, bmp.getWidth()/2, bmp.getHeight()/2);
				}
				// The overlay is centred on the canvas and drawn at alpha 240 from paint_opacity.
				cnv.drawBitmap(shadow, (cnv.getWidth() - shadow.getWidth()) / 2, (cnv.getHeight() - shadow.getHeight()) / 2,
						paint_opacity);
				cnv.restore();
			}
			
			_shadowMaps.put(phase, GLSpriteFactory.createBitmapSprite(bmp));
		}
		_moonShadow = _shadowMaps.get(phase);
	}
	public void setLaitning(Boolean isLitning)
	{
		_litning = isLitning;
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		
	}
	
	@Override
	public void draw( GL10 gl )
	{
		if (_litning)
		{
			// The flash is white at 64/255 of _alfa.
			GLPainter.drawRect(gl, 0, 0, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea(), 1, 1, 1, _alfa*64f/255f);
		}
		else
		{
			if (_isDark)
			{
				// Full darkness is black at 192/255 of _alfa.
				drawShadow(gl, _alfa*_dark/255f);
			}
			else
			{
				// Up to a third of the day a reddish tint fades out: at dayTime 0 the alpha is
				// about 0.33*_alfa, and at one third it is zero.
				if (_dayTime <= 0.33333334f)
					drawShadow(gl, 0.33f, 0.1f, 0, _alfa*Math.abs(0.33333334f - _dayTime)*250f/255f);
				else
				{
					float k = (0.5f);
		    		// After two thirds of the day the tint brightness k falls in a straight line
		    		// from 0.5 to 0 at dayTime 1, turning black. The alpha meanwhile grows from
		    		// about 0.35 to 0.71 of _alfa.
		    		if (_dayTime > 0.6666667f)
		    			k -= (_dayTime - 0.6666667f)*3f/2f;
		    		
					drawShadow(gl, k*0.33f, k*0.1f, 0f, _alfa*Math.abs(0.33333334f - _dayTime)*270f/255f);
				}
			}
		}
	}
	
	private void drawShadow(GL10 gl, float k)
	{
		drawShadow(gl, 0f, 0f, 0f, k);
	}
	private void drawShadow( GL10 gl, float r, float g, float b, float k )
	{
		// The moon sprite is centred on the moon position and takes the same tint and alpha as the
		// rectangles. The left and right rectangles cover the full height, and the top and bottom
		// ones fill the gaps above and below the moon.
		_moonShadow.move(_moonX - _moonShadow.getWidth()/2f, _moonY - _moonShadow.getHeight()/2f, 0);
		_moonShadow.setAlpha(k);
		_moonShadow.setColor(r, g, b);
		_moonShadow.draw(gl);
	
		//left
		GLPainter.drawRect(gl, 0, 0, _moonX - _moonShadow.getWidth()/2f, ResourceManager.getHeightOfAnimationArea(), r, g, b, k);
		//top
		GLPainter.drawRect(gl, _moonX - _moonShadow.getWidth()/2f, 0, _moonX + _moonShadow.getWidth()/2f, _moonY - _moonShadow.getHeight()/2f, r, g, b, k);
		//right
		GLPainter.drawRect(gl, _moonX + _moonShadow.getWidth()/2f, 0, ResourceManager.getWidth(), ResourceManager.getHeightOfAnimationArea(), r, g, b, k);
		//bottom
		GLPainter.drawRect(gl, _moonX - _moonShadow.getWidth()/2f, _moonY + _moonShadow.getHeight()/2f, 
						_moonX + _moonShadow.getWidth()/2f, ResourceManager.getHeightOfAnimationArea(), r, g, b, k);
	}
	
	public void setDark( Boolean isDark )
	{
		_isDark = isDark;
	}
	
	public void update( float dayTime )
	{
		_dayTime = dayTime;
		// Clamping to 0..1 keeps draw's tint and alpha formulas inside the range traced above.
		if (_dayTime > 1.0f)
			_dayTime = 1.0f;
		if (_dayTime < 0.0f)
			_dayTime = 0.0f;
	}

	public void setMoonPos( float x, float y )
	{
		_moonX = x;
		_moonY = y;
	}
}
