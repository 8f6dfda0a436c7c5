/*
 * Image button placed by screen percentages: onDown hit-tests the bitmap and marks it pushed,
 * onMove cancels the push after 50 px of drift, and onUp fires the listener only if the push
 * survived. Hidden buttons draw nothing and ignore touches.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

public class BtnSprite extends Renderable {


	Boolean isPushed = false;
	Boolean isVisible = false;

	float top = 0;
	float left = 0;

	//Kind of button
	int btnIdImg = R.drawable.btn;
	int btnIdImgPush = R.drawable.btn_push;
	
	View.OnClickListener listner = null;

	public BtnSprite() {

	}

	private Bitmap getButton()
	{
		return ResourceManager.getBitmap(btnIdImg);
	}
	private Bitmap getButtonDown()
	{
		return ResourceManager.getBitmap(btnIdImgPush);
	}
	public void setListner(View.OnClickListener lsn)
	{
		listner = lsn;
	}

	public void setVisible(Boolean visible)
	{
		isVisible = visible;
	}

	public void setBtnImage(int imgBtn, int imgBtnPush) {
		btnIdImg = imgBtn;
		btnIdImgPush = imgBtnPush;
	}

	public void setPosition(float left, float top)
	{
		// Inputs are percentages: left 50 on a 1080 px wide screen gives 540 px.
		this.top = ResourceManager.getHeight() * top / 100;
		this.left= ResourceManager.getWidth() * left / 100;
	}

	@Override
	public void calculate(float dT) {

	}

	@Override
	public void draw(Canvas canvas)
	{
		if(isVisible)
		{
			Bitmap button = isPushed ? getButtonDown() : getButton();
			canvas.drawBitmap(button, left, top, null);
		}
	}

	@Override
	public Boolean onDown(float X, float Y)
	{
		if(!isVisible)
		{
			return false;
		}
		// Bounds use the unpressed bitmap size, with edges counted as hits.
		if (!(Y < top || Y > top + getButton().getHeight() || X < left || X > left + getButton().getWidth()))
		{
			// The press point goes into the inherited x and y, which onMove measures drift from.
			x = X;
			y = Y;
			isPushed = true;
			return true;
		}
		return false;
	}

	@Override
	public void onMove(float X, float Y)
	{
		if(isPushed)
		{
			if(Math.sqrt(Math.pow(X - x, 2) + Math.pow(Y - y, 2)) > 50)
			{
				isPushed = false;
			}
		}
	}

	@Override
	public void onUp(float x, float y)
	{
		if(isPushed)
		{
			if(listner != null)
			{
				// The listener receives null rather than a View.
				listner.onClick(null);
			}
		}
		isPushed = false;
	}

}
