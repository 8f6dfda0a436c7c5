/*
 * Covers the whole screen with black whose alpha follows the time of day, or a fixed 192 when dark
 * is set. While lightning is on, a white wash replaces the black overlay.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class DarkSprite extends Renderable{

    private float day_time = 0;
    private Rect mainRect;
    private int light = 0;
    private int dark = 192;
    private Boolean isDark = false;
    private Boolean litning = false;
    private Paint paint_opacity = new Paint();

    public DarkSprite(){
	paint_opacity.setColor(Color.BLACK);
	paint_opacity.setAlpha(255);
    }

    /**
     * Clearing the rectangle makes the next draw rebuild it from the canvas size.
     */
    public void updateSize(int w, int h){
	mainRect = null;
    }

    public void setLaitning(Boolean newLitninig){
	litning = newLitninig;
    }

    @Override
    public void calculate(float timeDeltaSeconds) {

    }

    @Override
    public void draw(Canvas canvas) {
	if(mainRect==null)
	    mainRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
	// After the 64-alpha white wash the paint goes back to black with the dark or day alpha, ready
	// for later frames.
	if(litning){
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setAlpha(64);
		canvas.drawRect(mainRect, paint_opacity);
	        paint_opacity.setColor(Color.BLACK);
	        if(isDark){
	            paint_opacity.setAlpha(dark);
	        }
	        else{
	            paint_opacity.setAlpha(light);
	        }
	}
	else{
	   canvas.drawRect(mainRect, paint_opacity);
	}
    }

    public void setDark(Boolean newIsDark){
	isDark = newIsDark;
	if(isDark){
	    paint_opacity.setAlpha(dark);
	}
	else{
	    paint_opacity.setAlpha(light);
	}
    }

    public void update(float dayPos) {
	day_time = dayPos;
	if(day_time>1)
	    day_time = 1;
	if(day_time < 0 )
	    day_time = 0;
	// Alpha is 0 at a third of the day and rises in both directions, to 100 at 0 and 200 at 1.
	light = (int)(Math.abs((float)1/3-day_time)*300);
	// While dark, the day alpha is stored but not applied; setDark(false) restores it.
	if(!isDark){
	    paint_opacity.setAlpha(light);
	}
    }

}
