/*
 * Flashes lightning in bursts while lightning is on: calculate counts down a timer and raises the
 * flash flag on the shared DarkSprite when the timer runs out, and draw then shows a random bolt,
 * sets the next interval and clears the flag. A burst draws one bolt more than count_of_light, so
 * the first burst has four bolts and later ones two or three, with gaps under a third of a second
 * and pauses of 1 to 4 seconds between bursts.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;

import java.util.Random;

public class LaitningSprite extends Renderable {
	public LaitningSprite(DarkSprite darkSprite) 
	{
		this.darkSprie = darkSprite;
		mBitmapLait1 = ResourceManager.getBitmap(R.drawable.lightning0);
		mBitmapLait2 = ResourceManager.getBitmap(R.drawable.lightning1);
		mBitmapLait3 = ResourceManager.getBitmap(R.drawable.lightning2);
	}

	private DarkSprite darkSprie = null;
	private Bitmap mBitmapLait;
	private Bitmap mBitmapLait1;
	private Bitmap mBitmapLait2;
	private Bitmap mBitmapLait3;

	private Random rnd = new Random();

	private int count_of_light = 3;
	private float light_time = 5;
	private Boolean litning = false;


	@Override
	public void calculate(float timeDeltaSeconds) 
	{
		if (litning) 
		{
			light_time -= timeDeltaSeconds;
			// The flag stays raised on every calculate call until draw resets the timer.
			darkSprie.setLaitning(light_time < 0);
		}
	}

	public void setLaitning( Boolean isLitning)
	{
		litning = isLitning;
		// Switching lightning on or off always clears any flash still showing.
		darkSprie.setLaitning(false);
	}
	@Override
	public void draw(Canvas canvas) 
	{
		if (litning && light_time < 0) 
		{
			// Below zero means the burst is over; for example, a count of 1 gives bolts at 1 and
			// at 0, then a long pause.
			count_of_light--;
			if (count_of_light < 0) 
			{
				light_time = 1 + rnd.nextFloat() * 3;
				count_of_light = rnd.nextInt(2) + 1;
			} 
			else
			{
				light_time = rnd.nextFloat() / 3;
			}
			switch (rnd.nextInt(3)) 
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
			
			// The bolt is centred horizontally with a random shift of up to 150dp either way, and
			// placed a third of the way down the animation area, moved a further 50 to 150dp down.
			canvas.drawBitmap(mBitmapLait,
					ResourceManager.getWidth() / 2 - mBitmapLait.getWidth() / 2
							+ (rnd.nextFloat() * 300f *ResourceManager.getDensity() - 150  *
									ResourceManager.getDensity())
							, ResourceManager.getHeightOfAnimationArea() / 3 - mBitmapLait.getHeight() / 2
							+ (rnd.nextFloat() * 100f *ResourceManager.getDensity() + 50  *ResourceManager.getDensity()), null);
			darkSprie.setLaitning(false);
		}

	}
}
