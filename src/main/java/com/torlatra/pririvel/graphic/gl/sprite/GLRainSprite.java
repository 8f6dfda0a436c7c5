/*
 * Animates precipitation in two ways: a full-height rain sheet whose presence follows rainStrong,
 * and a list of Drop objects drawn as drop or snow sprites. UpdateData sets the type and the
 * target number of drops. calculate ramps rainStrong, advances the drops, trims any excess and
 * tops the list up. draw shifts the sheet sideways at random and maps each drop's getX and getY
 * onto the screen.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.DropType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.standart.sprite.Drop;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLRainSprite extends GLDrawElement
{	
	private GLSprite _glMiniSnow	= GLSpriteFactory.createResourceSprite(R.drawable.snow_mini);
	private GLSprite _glSnow		= GLSpriteFactory.createResourceSprite(R.drawable.snow);
	private GLSprite _glBigSnow		= GLSpriteFactory.createResourceSprite(R.drawable.snow_lage);
	
	private GLSprite _glMiniDrop	= GLSpriteFactory.createResourceSprite(R.drawable.drop_mini);
	private GLSprite _glDrop		= GLSpriteFactory.createResourceSprite(R.drawable.drop);
	private GLSprite _glBigDrop		= GLSpriteFactory.createResourceSprite(R.drawable.drop_lage);
	
	private GLSprite _glStrongRain	= GLSpriteFactory.createResourceSprite(R.drawable.strong_rain);
	private GLSprite _glSlowRain	= GLSpriteFactory.createResourceSprite(R.drawable.slow_rain);
	

    private int count = 0;
	private float rainStrong = 0;
	
	Random rnd = new Random();
	/**
	 * The sheet's previous horizontal offset, which draw compares against when choosing the next
	 * one.
	 */
	float x = 0;
	
	private PrecipitationType precipitation_type =  PrecipitationType.none;
	
	private List<Drop> drops;
	
	public GLRainSprite()
	{		
		// The sheet is scaled to the area height with its aspect ratio kept: a 512×1024 texture on
		// an 800-pixel area becomes 400×800.
		_glStrongRain.resize(_glStrongRain.getRealWidth() * ResourceManager.getHeightOfAnimationArea() / _glStrongRain.getRealHeight(), ResourceManager.getHeightOfAnimationArea());		
		_glStrongRain.setAlpha(0.6f);	
		
		_glSlowRain.resize(_glSlowRain.getRealWidth() * ResourceManager.getHeightOfAnimationArea() / _glSlowRain.getRealHeight(), ResourceManager.getHeightOfAnimationArea());		
		_glSlowRain.setAlpha(0.6f);	
		
		drops = new ArrayList<Drop>();
	}

	public void UpdateData(PrecipitationType value)
	{
		precipitation_type = value;
		switch (precipitation_type)
		{
			case rain_low	: count = 5; break;
			case rain_medium: count = 10; break;
			case rain_high  : count = 20; break;
			case snow_and_rain: count = 30; break;				
			case snow_low	: count = 60; break;
			case snow_high	: count = 150; break;
			// Any other type, including none, sets a target of zero, so calculate removes drops as
			// they report back.
			default: count = 0; break;
		}			
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		float timeDeltaSeconds = timeDeltaMilliSeconds / 1000f;
		
		List<Drop> delDrops = new ArrayList<Drop>();
		
		if(precipitation_type == PrecipitationType.rain_high ||
		   precipitation_type == PrecipitationType.rain_medium ||
		   precipitation_type == PrecipitationType.rain_low ||
		   precipitation_type == PrecipitationType.snow_and_rain)
		{		
			int limit = 100;
			
			if(precipitation_type == PrecipitationType.rain_high)
				limit = 150;
				
			if(precipitation_type == PrecipitationType.rain_medium)
				limit = 125;
			
										
			// rainStrong moves toward the limit at 50 per second: 100 for low rain and
			// snow_and_rain, 125 for medium, 150 for high, so going from 0 to 150 takes 3 seconds.
			// A value already above the limit is left as it is. Every other type decays it to 0 at
			// the same rate.
			if(rainStrong < limit)
			{
				rainStrong += 50 * timeDeltaSeconds;
				if(rainStrong > limit) rainStrong = limit;				
			}
		}
		else
		{
			if(rainStrong > 0)
			{
				rainStrong -= 50 * timeDeltaSeconds;
				if(rainStrong < 0) rainStrong = 0;			
			}
		}
		
		for(Drop d : drops)
		{			
			// A drop is removed only when its calculate returns true and the list, less the
			// removals already queued, still exceeds count. With 30 drops and count 5, up to 25
			// can be queued.
			if(d.calculate(timeDeltaSeconds, precipitation_type))
			{
				if(drops.size() - delDrops.size() > count)
					delDrops.add(d);
			}
		}
		
		// Removal waits until the loop ends, because changing the list inside a for-each loop
		// would throw ConcurrentModificationException.
		if(delDrops.size() > 0)
		{			
			for(Drop d : delDrops)
				drops.remove(d);
		}

		// drops.size() is re-read as the list grows, so each call adds about half the shortfall:
		// with count 20 and no drops, it stops after 10.
		for(int i = 0; i < count - drops.size(); i++)
			drops.add(new Drop(precipitation_type));
	}
	
	
	@Override
	public void draw(GL10 gl)
	{	
		if(rainStrong > 0)
		{		
			float new_x; 
			// The amount by which the sheet is wider than the screen.
			float rain_x = _glStrongRain.getWidth() - ResourceManager.getWidth();
			// Only retry for a distant offset when the rain texture leaves room for one from any
			// previous offset, i.e. more than 60 density units of overhang
			do
			{
				new_x = 0;
				if(rain_x > 0) new_x = rnd.nextFloat() * (rain_x);
			}while(rain_x > 60 * ResourceManager.getDensity() && Math.abs(x - new_x) < 30 * ResourceManager.getDensity());
			
			x = new_x;
			
			// Only rain_high uses the strong sheet, and every other type draws the slow sheet
			// while rainStrong is above zero.
			if(precipitation_type == PrecipitationType.rain_high)
			{
				_glStrongRain.move(-x, 0, 0);
				_glStrongRain.draw(gl);
			}
			else
			{
				_glSlowRain.move(-x, 0, 0);
				_glSlowRain.draw(gl);
			}
		}

		{	
			for(Drop d : drops) 
			{
				// x spans from -150 to the screen width, so drops can start left of the screen. y
				// spans from -50 to the area height and is flipped when the sprite is moved.
				int x = (int)((ResourceManager.getWidth() + 150) * d.getX()) - 150;					
				int y = (int) (d.getY() * (ResourceManager.getHeightOfAnimationArea() + 50) - 50);				
																				
				GLSprite glDrop = null;					
				
				// Any other drop type leaves glDrop null, and that drop is skipped.
				switch (d.getType())
				{
					case rain_min 	: glDrop = _glMiniDrop; break;
					case rain_normal: glDrop = _glDrop; break;
					case rain_max	: glDrop = _glBigDrop; break;							
								
					case snow_min	: glDrop = _glMiniSnow; break;
					case snow_normal: glDrop = _glSnow; break;
					case snow_max	: glDrop = _glBigSnow; break;	
				}	

				if(glDrop != null)
				{
					// One sprite is shared by every drop of a type, so the drop's rotation and
					// position are applied just before each draw.
					d.rotate(glDrop);
					
					glDrop.move(x, ResourceManager.getHeightOfAnimationArea() - y, 0);					
					glDrop.draw(gl);
				}				
			}
		}		
	}		
}
