/*
 * Draws scrolling cloud layers and cross-fades between cloud types. UpdateData picks new random
 * speeds on a type change and restarts a fade counter; calculate advances time and raises the
 * counter to 255; draw paints the previous type fading out beneath the current one fading in. Each
 * layer tiles its bitmap across the screen, shifted by an external dislocation.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.Random;

public class CloudSprite extends Renderable {

	private Random rnd = new Random();
	
	private PointF[] positions;
	private double[] speeds;
	private double[] dislocations;
	
	/**
	 * Only the first count of the five generated layers are drawn.
	 */
	private int count = 3;
	
	private float upd = 0;
	private float curentDisloacation = 0;

	private CloudType prev_type;
	private CloudType curent_type;
	
	private Paint paint_opacity;

	double time = 0;
	
	public CloudSprite()
	{

		paint_opacity = new Paint();
		paint_opacity.setAlpha(200);
		curent_type = CloudType.no_cloud;
		// Places clouds so the medium bitmap's bottom lands at three quarters of the animation
		// area height.
		y = ResourceManager.getHeightOfAnimationArea() * 3 / 4 - ResourceManager.getBitmap(R.drawable.clouds).getHeight();
		// preload the other cloud bitmaps
		ResourceManager.getBitmap(R.drawable.clouds_light);
		ResourceManager.getBitmap(R.drawable.clouds_storm);
		
		positions = new PointF[5];
		speeds = new double[5];
		dislocations = new double[5];
		
		for(int i = 0; i < 5; i++)
		{
			// Each layer gets a start phase in 0..1 and a vertical offset from -150 dp up to just
			// under 0.
			positions[i] = new PointF(rnd.nextFloat(), rnd.nextInt((int) (ResourceManager.getDensity() * 150)) - ResourceManager.getDensity() * 150);
			speeds[i] = 0.01 + (rnd.nextFloat() / 20);
			dislocations[i] =  (rnd.nextFloat() * Math.PI);
		}

	}

	@Override
	public void calculate(float dT) 
	{
		time += dT;
		if(upd < 255)
		{
			// Rises 127.5 per unit of dT, so the fade completes once dT sums to 2.
			upd += dT * 255f / 2f;
		}
		if(upd > 255)
		{
			upd = 255;
		}
	}

	public void setCurentDislocation(float dif)
	{
		curentDisloacation = dif;
	}
	
	public void drawCloud(Canvas canvas, CloudType type, int opasity)
	{
		if(type == null)
			return;
		if(type != CloudType.no_cloud && type != CloudType.none)
		{
			Bitmap mCloud = null;
			paint_opacity.setAlpha(opasity);
			switch (type)
			{
				case light:
					mCloud = ResourceManager.getBitmap(R.drawable.clouds_light);
					break;
				case medium:
					mCloud = ResourceManager.getBitmap(R.drawable.clouds);
					break;
				case strong:
					mCloud = ResourceManager.getBitmap(R.drawable.clouds_storm);
					break;
				default:
					break;
			}
			int width = mCloud.getWidth();

			for(int i = 0; i < count; i++)
			{
				float pos = (float) (positions[i].x + speeds[i] * time);
				// Subtracting the ceiling leaves a phase in (-1, 0]; 2.3 becomes -0.7.
				pos -= Math.ceil(pos);
				
				int n =	0; 
				// Tiles copies one width apart, skipping those lying fully left of the screen,
				// until the next copy would start past the right edge.
				do{
					if(width * pos + curentDisloacation + width * n > 0)
					{
						canvas.drawBitmap(mCloud, -width + width * pos + curentDisloacation + width * n, y + positions[i].y, paint_opacity);
					}
					n++;
				}
				while(-width + width * pos + curentDisloacation + width * n < ResourceManager.getWidth());

			}			
		}
	}
	
	public void draw(Canvas canvas) 
	{
		if(positions != null)
		{
			if(upd < 255)
			{
				// prev_type is null until the first change, and drawCloud ignores null.
				drawCloud(canvas, prev_type, (int) (255 - upd));
			}
			drawCloud(canvas, curent_type, (int) upd);
		}
	}
	
	public void UpdateData(CloudType type)
	{	
		// Repeating the current type keeps the running fade and speeds.
		if(curent_type != type)
		{
			upd = 0;
			switch (type)
			{
				case light:
					for(int i = 0; i < 5; i++)
					{
						speeds[i] = (0.01 + (rnd.nextFloat() / 35));
					}
					break;
				case medium:
					for(int i = 0; i < 5; i++)
					{
						speeds[i] = (0.01 + (rnd.nextFloat() / 25));

					}
					break;
				case strong:
					for(int i = 0; i < 5; i++)
					{
						speeds[i] = (0.02 + (rnd.nextFloat() / 15));

					}
					break;
				default:
					break;
			}
			
			prev_type = curent_type;
			curent_type = type;
		}
	}

}
