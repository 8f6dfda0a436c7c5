/*
 * Draws scrolling cloud layers whose bitmap depends on the cloud type, cross-fading when the type
 * changes. UpdateData starts a fade by resetting upd and choosing new speeds for each layer.
 * calculate advances the shared clock and the fade. draw paints the old type fading out under the
 * new one fading in. Each layer tiles its bitmap sideways, scrolled by speed times elapsed time
 * plus the offset from setCurentDislocation.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.enums.CloudType;

import java.util.Random;

public class CloudSprite extends Renderable{
	private CloudType curent_type, prev_type;
	private PointF[] positions;
	private double[] speeds, dislocations;
	private Random rnd= new Random();
	/**
	 * Only the first count of the five layers are drawn.
	 */
	private int count = 3;
	/**
	 * Fade progress from 0 to 255, used as the new type's alpha; the previous type gets 255 minus
	 * it.
	 */
	private float upd = 0;
	private float curentDisloacation = 0;
	double time = 0;
	private Paint paint_opacity = new Paint();
	
	public void UpdateData(CloudType newType){
		// Passing the same type again keeps the current fade and speeds, and none leaves the
		// speeds unchanged.
		if(curent_type!=newType){
			upd = 0;
			switch (newType){
			case none:
				break;
			case light:
				for(int i = 0; i<5; i++){
					// Light gives 0.01 to about 0.039 bitmap widths per second, medium up to 0.05,
					// and strong 0.02 to about 0.087.
					speeds[i] = rnd.nextFloat()/35.0f+0.01;
				}
				break;
			case medium:
				for(int i = 0; i<5; i++){
					speeds[i] = rnd.nextFloat()/25.0f+0.01;
				}
				break;
			case strong:
				for(int i = 0; i<5; i++){
					speeds[i] = 0.02+rnd.nextFloat()/15.0f;
				}
				break;
			}
			
			prev_type = curent_type;
			curent_type = newType;
		}
	}
	
	public CloudSprite(){
		paint_opacity.setAlpha(200);
		curent_type = CloudType.none;
		// The cloud base sits at three quarters of the animation area height, raised by the medium
		// bitmap's height; each layer then adds a random offset in [-150 dp, 0).
		y = ResourceManager.getHeightOfAnimationArea() * 3 / 4 - ResourceManager.getBitmap(R.drawable.clouds).getHeight();
		// preload the other cloud bitmaps
		ResourceManager.getBitmap(R.drawable.clouds_light);
		ResourceManager.getBitmap(R.drawable.clouds_storm);

		positions = new PointF[5];
		speeds = new double[5];
		dislocations = new double[5];
		for(int i = 0; i<5; i++){
			positions[i] = new PointF(rnd.nextFloat(), rnd.nextInt((int)(ResourceManager.getDensity()*150)) - ResourceManager.getDensity()*150);
			speeds[i] = 0.01+rnd.nextFloat()/20;
			dislocations[i] = rnd.nextFloat() * Math.PI;
		}

	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		time += timeDeltaSeconds;
		if(upd<255)
			upd+=timeDeltaSeconds*255/2;
		if(upd>255)
			upd = 255;
	}

	public void setCurentDislocation(float dif){
		curentDisloacation = dif; 
	}
	
	public void drawCloud(Canvas canvas, CloudType type, int opacity){
		if(type == null || type == CloudType.none){
			return;
		}

		Bitmap mCloud = null;
		
		paint_opacity.setAlpha(opacity);

		switch(type){
			case light: mCloud = ResourceManager.getBitmap(R.drawable.clouds_light); break;
			case medium: mCloud = ResourceManager.getBitmap(R.drawable.clouds); break;
			case strong: mCloud = ResourceManager.getBitmap(R.drawable.clouds_storm); break;
		}
		
		int width = mCloud.getWidth();
		float pos;
		int n;
		for(int i = 0; i<count; i++){
			n = 0;
			pos = (float)(positions[i].x+speeds[i]*time);
			// This keeps only the fraction in (-1, 0], so 2.3 becomes 2.3-3 = -0.7 and the pattern
			// wraps every bitmap width.
			pos -= (float)Math.ceil(pos);
			do{
			    // A tile is drawn only if its right edge is past the screen's left edge, and tiles
			    // continue until one starts beyond the screen width.
			    if (width*pos + curentDisloacation + width*n > 0)
				canvas.drawBitmap(mCloud, - width + width*pos + curentDisloacation + width*n, y + positions[i].y, paint_opacity);
			    n++;

			} while(- width + width*pos + curentDisloacation + width*n < ResourceManager.getWidth());
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(positions!=null){
			if(upd<255){
				drawCloud(canvas, prev_type, (int)(255-upd));
			}
			
			drawCloud(canvas, curent_type, (int)upd);
		}
	}

}
