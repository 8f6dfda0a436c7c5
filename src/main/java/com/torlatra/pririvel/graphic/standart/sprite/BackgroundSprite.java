/*
 * Draws a background bitmap wider than the screen, shifted left by a clamped fraction of its
 * overflow, and turns touches into listener calls: onDown records the start, onMove reports
 * horizontal drag and cancels the click after 20 px of travel, and onUp reports vertical swipes, a
 * click, then a stop.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;
import com.torlatra.pririvel.settings.LocalDataMng;

public class BackgroundSprite extends Renderable {

	private float day_time = 0;
	private int width = 0;
	
	Boolean down = false;
	Boolean click = false;

	float x_click;
	float y_click;
	public OnSwipListner listner;
	
	private Paint paint_text; 
	
	public BackgroundSprite()
	{
		paint_text = new Paint();
		paint_text.setColor(Color.RED);
		paint_text.setTextSize(15);
		width = ResourceManager.getWidth();
	}

	private Bitmap getBakground()
	{
		return ResourceManager.getBitmap(LocalDataMng.getBackgroundID());
	}
	
	/**
	 * Example: a 1500 px bitmap on a 1000 px screen with day_time 0.5 gives an offset of -250.
	 */
	public float getDislocation()
	{
		return -((getBakground().getWidth() - width) * day_time);
	}
	
	@Override
	public void calculate(float dT) {

	}
	
	public void updateSize(int width, int height)
	{
		this.width = width;
	}
	
	/**
	 * Clamps into 0..1 so the offset never moves past either bitmap edge.
	 */
	public void update(float day_time)
	{
		this.day_time = day_time;
		if(this.day_time > 1)
		{
			this.day_time = 1;
		}
		if(this.day_time < 0)
		{
			this.day_time = 0;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(getBakground(), -((getBakground().getWidth() - width) * day_time), 0, null);
	}
	
	@Override
	public Boolean onDown(float X, float Y)
	{
		down = true;
		click = true;
		x_click = X;
		y_click = Y;
		return true;
	}
	
	@Override
	public void onMove(float X, float Y)
	{
		if(Math.sqrt(Math.pow(X - x_click, 2) + Math.pow(Y - y_click, 2)) > 20)
		{
			click = false;	
		}
		if(listner != null)
		{
			float d = x_click - X;
			// A 250 px drag over a 500 px overflow reports 0.5, so dragging across the whole
			// hidden width reports 1.
			float dx = d / (getBakground().getWidth() - width);
			listner.OnDxSwip(dx);
		}

	}
	
	@Override
	public void onUp(float x, float y)
	{
		if(listner != null)
		{
			// A vertical swipe needs under 60 px of sideways drift and over 100 px of vertical
			// travel, with downward being positive y.
			if(Math.abs(x - x_click) < 60)
			{
				if(y - y_click > 100)
				{
					listner.OnDownSwip();
				}
				if(y - y_click < -100)
				{
					listner.OnUpSwip();
				}
			}
			if(click == true)
			{
				listner.OnClick();
			}
			listner.OnStopSwip();
		}
		click = false;
		down = false;
	}
	
	public interface OnSwipListner
	{
		void OnDxSwip(float dx);
		void OnUpSwip();
		void OnDownSwip();
		void OnClick();
		void OnStopSwip();
	}

}
