/*
 * Draws a rotating sun and, one canvas width to its right, a moon, and slides both left as the day
 * time grows so that the moon enters as the sun leaves. calculate fades a shared alpha toward
 * visible or hidden at 255 per second and turns the sun; setDayTime sets the horizontal position,
 * and setDay sets the date that chooses the moon bitmap.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;

import java.util.Date;

public class SunSprite extends Renderable {
	private int speed = 5;
	private float rotate = 0;
	private float pos = 0;
	private float alpha = 0;
	private Boolean visible = true;
	Date dayDate = null;
	
	private Paint paint_opacity = new Paint();
	
	public SunSprite(){
		paint_opacity.setAlpha(255);
		paint_opacity.setAntiAlias(true);
		// preload the sun and moon bitmaps
		ResourceManager.getBitmap(R.drawable.sun);
		ResourceManager.getBitmap(R.drawable.moon);
	}
	
    @Override
	public void calculate(float timeDeltaSeconds){
    	if (visible){
    		if (alpha<255){
    			alpha+=255*timeDeltaSeconds;
    			if (alpha>255)alpha = 255;
    		}
    	} else {
    		if (alpha>0){
    			alpha-=255*timeDeltaSeconds;
    			if (alpha<0)alpha = 0;
    		}
    	}
    	
		// With speed 5 the sun turns 9.375 degrees per second.
		rotate +=speed*15*timeDeltaSeconds/8; 
		if (rotate>360) rotate-=360; 
	}
	
	public void setVisible(Boolean isVisible){
		visible = isVisible;
	}
	
	public void setDay(int day){
		// The offset counts whole days from the current clock; until this is called dayDate is
		// null and the plain moon is drawn.
		dayDate = new Date(new Date().getTime()+day*24*60*60*1000);
	}
	
	public void setDayTime(float time){
		// time from 0 to 1 maps to 0..255, truncated and clamped.
		pos  = (int) (time*255);
		if (pos>255) pos = 255;
		if (pos<0) pos = 0;
	}
	
	public void draw(Canvas canvas){
		// pos 0 puts the sun at the right edge; pos 255 on a 480 px canvas gives 480 - 717 = -237,
		// which places the moon at 243.
		int px = canvas.getWidth()-(int) (pos*canvas.getWidth()*1.5 / 256);
		int py = canvas.getHeight()/3;
		canvas.save();
		canvas.rotate(rotate, px, py 
				);
		paint_opacity.setAlpha((int) alpha);
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.sun), 
						px - ResourceManager.getBitmap(R.drawable.sun).getWidth()/2, 
						py - ResourceManager.getBitmap(R.drawable.sun).getHeight()/2, 
						paint_opacity);
		canvas.restore();
		
		// getMonth counts from 0 and getDate is the day of the month, so these tests pick special
		// moon bitmaps for one day of the tenth month and for day 23 of the twelfth month through
		// day 2 of the first.
		if (dayDate!=null && dayDate.getDate()==31 && dayDate.getMonth()==9){
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_halloween), 
					canvas.getWidth()+ px - ResourceManager.getBitmap(R.drawable.moon_halloween).getWidth()/2, 
					py - ResourceManager.getBitmap(R.drawable.moon_halloween).getHeight()/2, 
					paint_opacity);
		} else
		if (dayDate!=null && 
				((dayDate.getDate()>22 && dayDate.getMonth()==11)||(dayDate.getDate()<3 && dayDate.getMonth()==0))
					){
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon_santa), 
					canvas.getWidth()+ px - ResourceManager.getBitmap(R.drawable.moon_santa).getWidth()/2, 
					py - ResourceManager.getBitmap(R.drawable.moon_santa).getHeight()/2, 
					paint_opacity);
		} else
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.moon), 
					canvas.getWidth()+ px - ResourceManager.getBitmap(R.drawable.moon).getWidth()/2, 
					py - ResourceManager.getBitmap(R.drawable.moon).getHeight()/2, 
					paint_opacity);
	}

}
