/*
 * Draws the selected background bitmap shifted sideways by the time of day, and turns raw touches
 * into swipe and click events for a listener. update clamps the day position to 0..1. draw and
 * getDislocation both shift the image by that fraction of how far it overhangs the screen width.
 * onDown records the start point, onMove streams horizontal drags, and onUp sorts the gesture into
 * swipe, click and stop events.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.SettingsManager;

public class BackgroundSprite extends Renderable {
	private float day_time = 0;
	private int width = 0;
	public OnSwipListner listner;
	Boolean down = false, click = false;
	float x_click, y_click;
	private Paint paint_text = new Paint();

	public BackgroundSprite() {
		paint_text.setColor(Color.RED);
		paint_text.setTextSize(15);
		width = ResourceManager.getWidth();
	}

	private Bitmap getBakground() {
		return ResourceManager.getBitmap(SettingsManager.getBackgroundID());
	}

	/**
	 * For a 1500 px image on a 1000 px screen at day position 0.5 the offset is -(500)*0.5 = -250.
	 */
	public float getDislocation() {
		return -(getBakground().getWidth() - width) * day_time;
	}

	public void updateSize(int w, int h) {
		width = w;
	}

	public void update(float dayPos) {
		day_time = dayPos;
		if (day_time > 1)
			day_time = 1;
		if (day_time < 0)
			day_time = 0;
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(getBakground(), -(getBakground().getWidth() - width)
				* day_time, 0, null);
	}

	@Override
	public Boolean onDown(float x, float y) {
		down = true;
		click = true;
		x_click = x;
		y_click = y;
		return true;
	}

	@Override
	public void onMove(float x, float y) {
		// Moving more than 20 px from the press point means the gesture no longer counts as a
		// click.
		if (Math.sqrt(Math.pow((x - x_click), 2) + Math.pow((y - y_click), 2)) > 20)
			click = false;
		if (listner != null)
			listner.OnDxSwip((x_click - x)
					/ (getBakground().getWidth() - width));
	}

	@Override
	public void onUp(float x, float y) {
		if (listner != null) {
			// A vertical swipe needs under 60 px of sideways drift and more than 100 px of
			// vertical travel, with down being positive y.
			if (Math.abs(x - x_click) < 60) {
				if ((y - y_click) > 100)
					listner.OnDownSwip();
				if ((y - y_click) < -100)
					listner.OnUpSwip();
			}
			if (click)
				listner.OnClick();
			// This fires after any swipe or click callback, so it ends every gesture.
			listner.OnStopSwip();
		}
		click = false;
		down = false;
	}

	public interface OnSwipListner {
		public void OnDxSwip(float dx_position);

		public void OnDownSwip();

		public void OnUpSwip();

		public void OnStopSwip();

		public void OnClick();
	}

}
