/*
 * Darkens the screen with a translucent overlay and cuts soft light spots into it. update maps a
 * day position to the overlay's alpha, setDark swaps in a fixed darker alpha, and setLaitning adds
 * a white wash on each frame. draw keeps an offscreen bitmap the size of the canvas and paints the
 * overlay and each enabled circle onto it. It then composites that bitmap onto the canvas with the
 * same paint, so the alpha applies to the whole layer.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

import java.util.ArrayList;

public class DarkSprite  extends Renderable {	
	private float day_time = 0.0f;	
	private int light = 0;
	/**
	 * Alpha used while isDark is set, in place of the day-derived light value.
	 */
	private int dark = 192;
	private Boolean isDark = false;
	private Boolean litning = false;
	private Rect mainRect;			
	
	private Bitmap background = null;
	private Canvas backgroundCnv = null;
	
	private ArrayList<LightCircle> _circles = new ArrayList<LightCircle>();
	
	private BlurMaskFilter smallBlurFilter = new BlurMaskFilter(
			10.0f * ResourceManager.getDensity(), BlurMaskFilter.Blur.NORMAL);
	private BlurMaskFilter largeBlurFilter = new BlurMaskFilter(
			40.0f * ResourceManager.getDensity(), BlurMaskFilter.Blur.NORMAL);

	private Paint paint_opacity = new Paint();
	private Paint paint_hole;			
	
	public DarkSprite()
	{			
		paint_opacity.setColor(Color.BLACK);
		paint_opacity.setAlpha(255);
		
		paint_hole = new Paint();		
	    paint_hole.setColor(0);
	}	
	
	public void updateSize(int newWidth, int newHeight){
		mainRect = null;		
		background = null;
	}		
	
	public void setLaitning(Boolean isLitning)
	{
		this.litning = isLitning;		
	}
	
    @Override
    public void calculate(float timeDeltaSeconds)
    {    	    	
	}
	
	@Override
	public void draw(Canvas canvas)
	{				
		// Both are sized from the canvas drawn. updateSize clears them so they are rebuilt on the
		// next draw.
		if (mainRect == null) { mainRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());}
		if(background == null)
		{
			background = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			backgroundCnv = new Canvas(background);
		}			
		
		if(litning)
		{
			paint_opacity.setColor(Color.WHITE);
			paint_opacity.setAlpha(64);
			backgroundCnv.drawRect(mainRect, paint_opacity);			
									
			// setColor also sets alpha, so BLACK resets it to 255; the branch below restores the
			// dark or day alpha before the final composite.
			paint_opacity.setColor(Color.BLACK);
			
			if(isDark)
			{
				paint_opacity.setAlpha(dark);
			}
			else
			{			
				paint_opacity.setAlpha(light);	
			}
		}
		else
		{			
			backgroundCnv.drawRect(mainRect, paint_opacity);
		}
						
		paint_hole.setColor(Color.argb(100, 255, 255, 255));		

		for (LightCircle circle : _circles) 
		{
			if(circle._isEnable)
			{
				// Circles with _blur under 10 get the 10dp blur (scaled by density), all others
				// get the 40dp one.
				if(circle._blur < 10.0f) { paint_hole.setMaskFilter(smallBlurFilter); } 
				else 											{ paint_hole.setMaskFilter(largeBlurFilter); }
						
				backgroundCnv.drawCircle(
						circle._x,   
						circle._y,
						circle._size,
						paint_hole);								
			}
		}					
			
		// The bitmap is drawn with paint_opacity, so the light or dark alpha also scales the
		// finished layer.
		canvas.drawBitmap(background, 0, 0, paint_opacity);
	}	
	
	public void setDark(Boolean isDark)
	{		
		this.isDark = isDark;
		
		if(this.isDark)
		{
			paint_opacity.setAlpha(dark);			
		}
		else
		{
			paint_opacity.setAlpha(light);
		}		
	}
	
	public void update(float day_pos)
	{		
		this.day_time = day_pos;
		if(this.day_time > 1.0f) { this.day_time = 1.0f;}
		if(this.day_time < 0.0f) { this.day_time = 0.0f;}
		
		// Alpha is 0 at a third of the day and rises toward both ends: 0.0 gives 100, 0.5 gives 50
		// and 1.0 gives 200.
		this.light = (int)(Math.abs(0.33333333333f - this.day_time) * 300);
		
		// While dark, the fixed dark alpha stays in place; light is still stored so that
		// setDark(false) can use it.
		if(!this.isDark)
		{
			paint_opacity.setAlpha(light);						
		}				
	}
	
	public void addCircle(LightCircle circle)
	{
		this._circles.add(circle);
	}		
	
}
