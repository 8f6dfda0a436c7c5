/*
 * Flashes one of three lightning images at a random spot in bursts while enabled, and tells the
 * linked dark sprite when a flash is due. calculate counts light_time down in seconds and passes
 * light_time < 0 to the dark sprite. On a frame where the timer has run out, draw picks the next
 * interval and image, draws it and clears the dark sprite's flag.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GLLaitningSprite extends GLDrawElement
{	
	private GLSprite _glLait, _glLait1, _glLait2, _glLait3;
	
	private int count_of_light = 3;
	private float light_time = 5;
	
	private Boolean litning = false;		
	private Random rnd = new Random();
	
	private GLDarkSprite darkSprie = null;
	
	public GLLaitningSprite(GLDarkSprite dark)
	{
		_glLait1 = GLSpriteFactory.createResourceSprite(R.drawable.lightning0);
		_glLait2 = GLSpriteFactory.createResourceSprite(R.drawable.lightning1);
		_glLait3 = GLSpriteFactory.createResourceSprite(R.drawable.lightning2);
		
		darkSprie = dark;
	}		
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		if(litning)
		{
			// The frame delta arrives in milliseconds and light_time is kept in seconds.
			light_time -= timeDeltaMilliSeconds / 1000f;
			
			// The flag is true only once the timer has expired, which is the same condition under
			// which draw shows a flash.
			darkSprie.setLaitning(light_time < 0);
		}
	}
	
	public void setLaitning(Boolean isLitning)
	{
		litning = isLitning;
		// Turning lightning on or off always clears the dark sprite's flag.
		darkSprie.setLaitning(false);
	}
	
	@Override
	public void draw(GL10 gl)
	{		
		if(litning)
		{
			if(light_time < 0)
			{						
				// Starting from 3, three expirations set short gaps of up to a third of a second.
				// The fourth takes the count below zero, sets a pause of 1 to 4 seconds and starts
				// a new burst of 1 or 2.
				count_of_light--;
				if(count_of_light < 0)
				{
					light_time = 1 + rnd.nextFloat() * 3;
					count_of_light = rnd.nextInt(2) + 1;
				}
				else
					light_time = rnd.nextFloat() / 3f;

				// nextInt(3) yields 0 to 2, so one case always matches and _glLait is always set
				// before it is used.
				switch (rnd.nextInt(3))
				{
					case 0:
						_glLait = _glLait1;
						break;
					case 1:
						_glLait = _glLait2;
						break;
					case 2:
						_glLait = _glLait3;
						break;
				}

				// Horizontally the flash is centred on the screen with a random shift of ±150
				// density units. Vertically its centre sits at a third of the area height plus 50
				// to 150 density units.
				_glLait.move((ResourceManager.getWidth() / 2 - _glLait.getWidth() / 2f) + (rnd.nextFloat() * 300 * ResourceManager.getDensity() - 150 * ResourceManager.getDensity()),
						  ResourceManager.getHeightOfAnimationArea() / 3 - _glLait.getHeight() / 2f + rnd.nextFloat() * 100 * ResourceManager.getDensity() + 50 * ResourceManager.getDensity(),
						  0);			
			
				_glLait.draw(gl);		
				// Once the flash is drawn, the flag that calculate set is cleared. The new
				// positive light_time keeps calculate from setting it again until the next expiry.
				darkSprie.setLaitning(false);				
			}
		}
	}
	
}
