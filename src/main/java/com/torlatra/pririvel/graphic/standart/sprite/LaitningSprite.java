/*
 * Draws lightning flashes at random moments while enabled and drives the darkening of a
 * DarkSprite. calculate counts light_time down and turns darkening on once it goes negative. On
 * that frame draw picks one of three bitmaps, draws it at a random spot, schedules the next flash
 * and turns darkening off. Flashes come in short bursts up to 1/3 s apart, followed by a pause of
 * 1–4 s.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.Random;

public class LaitningSprite extends Renderable
{ 
	private Boolean litning = false;
	private int count_of_light = 3;
	private float light_time = 5;
	private Bitmap mBitmapLait;
	private Random rnd = new Random();
	private DarkSprite darkSprie = null; 
	private Bitmap mBitmapLait1;
	private Bitmap mBitmapLait2;
	private Bitmap mBitmapLait3;
	
	public LaitningSprite(DarkSprite dark_sprite)
	{ 
		darkSprie = dark_sprite;
		
		mBitmapLait1 = ResourceManager.getBitmap(R.drawable.lightning0);
		mBitmapLait2 = ResourceManager.getBitmap(R.drawable.lightning1);
		mBitmapLait3 = ResourceManager.getBitmap(R.drawable.lightning2);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if(litning)
		{
			if(light_time < 0)
			{
				count_of_light--;
				// When the burst runs out, the next burst gets 1 or 2 flashes and starts after a
				// 1–4 s pause.
				if(count_of_light < 0)
				{
					light_time = 1 + rnd.nextFloat()*3;
					count_of_light = 1+rnd.nextInt(2);
				}else
				{
					light_time = rnd.nextFloat()/3;
				}
				switch(rnd.nextInt( 3))
				{
					case 0: 
						mBitmapLait = mBitmapLait1;
						break;
					case 1:
						mBitmapLait = mBitmapLait2;
						break;
					case 2:
						mBitmapLait = mBitmapLait3;
						break;
				}
				
				// The bolt is centred within ±150dp of the screen middle horizontally, and
				// 50–150dp below the upper third of the animation area vertically.
				canvas.drawBitmap(mBitmapLait, ResourceManager.getWidth()/2 - mBitmapLait.getWidth()/2 + (rnd.nextFloat()*300*ResourceManager.getDensity() - 150*ResourceManager.getDensity()), 
					ResourceManager.getHeightOfAnimationArea()/3 - mBitmapLait.getHeight()/2 + rnd.nextFloat()*100*ResourceManager.getDensity() + 50*ResourceManager.getDensity() , 
					null);
				darkSprie.setLaitning(false);
			}
		}
	}

	@Override
	public void calculate(float timeDelta)
	{
		if(litning)
		{
			light_time -= timeDelta;
			darkSprie.setLaitning(light_time < 0);
		}
	}

	public void setLaitning(Boolean laitning)
	{
		litning = laitning;
		// Switching either way clears any darkening left on.
		darkSprie.setLaitning(false);
	}

}
