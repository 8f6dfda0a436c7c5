/*
 * An image button placed by screen percentages. It is drawn with its pushed or normal bitmap while
 * visible. It calls its click listener when a press that began inside it is released without
 * drifting more than 50 px.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;

public class BtnSprite extends Renderable {

	Boolean isPushed = false;
	Boolean isVisible = false;
	float top = 0, left = 0;
	int btnIdImg = R.drawable.btn;
	int btnIdImgPush = R.drawable.btn_push;
	View.OnClickListener listner = null;

	public BtnSprite() {

	}

	private Bitmap getButton() {
		return ResourceManager.getBitmap(btnIdImg);
	}

	private Bitmap getButtonDown() {
		return ResourceManager.getBitmap(btnIdImgPush);
	}

	@Override
	public void calculate(float timeDeltaSeconds) {
	}

	@Override
	public void draw(Canvas canvas) {
		if (isVisible)
			canvas.drawBitmap(isPushed ? getButtonDown() : getButton(), left,
					top, null);
	}

	public void setListner(View.OnClickListener l) {
		listner = l;
	}

	public void setVisible(Boolean v) {
		isVisible = v;
	}

	public void setBtnImage(int id_up, int id_down) {
		btnIdImg = id_up;
		btnIdImgPush = id_down;
	}

	/**
	 * The arguments are percentages, so 50, 50 on a 1080x1920 screen puts the top-left corner at
	 * 540, 960.
	 */
	public void setPosition(float x_procent, float y_procent) {
		top = (ResourceManager.getHeight() * y_procent) / 100.0f;
		left = (ResourceManager.getWidth() * x_procent) / 100.0f;
	}

	@Override
	public Boolean onDown(float x, float y) {
		if (!isVisible)
			return false;
		// The hit test uses the normal bitmap's size from the top-left corner; a hidden button
		// never claims the touch.
		if (y < top || y > top + getButton().getHeight() || x < left
				|| x > left + getButton().getWidth())
			return false;
		// The press point goes into the x and y fields inherited from Renderable and is used by
		// the drift check in onMove.
		this.x = x;
		this.y = y;
		isPushed = true;
		return true;
	}

	@Override
	public void onMove(float x, float y) {
		if (isPushed) {
			double dist = Math.sqrt(Math.pow((x - this.x), 2)
					+ Math.pow((y - this.y), 2));
			if (dist > 50)
				isPushed = false;
		}
	}

	@Override
	public void onUp(float x, float y) {
		if (isPushed && listner != null)
			listner.onClick(null);
		isPushed = false;
	}

}
