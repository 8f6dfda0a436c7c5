/*
 * Text button centered over the animation area, with an optional large description and small
 * notification text drawn above it. The constructor centers it horizontally and 10 dp above
 * vertical center; setTopOffset stacks it by whole button heights plus 4 dp gaps. onDown marks a
 * hit as pushed, onMove cancels after 50 px of drift, and onUp fires the listener if still pushed;
 * an empty label hides the bitmap and disables touch but still draws the upper texts.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.standart.Renderable;

public class ButtonSprite extends Renderable {

	/**
	 * These shadow the inherited x and y, so the press point is kept here, not in the base fields.
	 */
	float x;
	float y;

	Boolean isPushed = false;
	Boolean isVisible = false;

	Paint text_paint = null;
	Paint dscr_paint = null;
	Paint notyfy_paint = null;

	//String of Button
	String btnText = "";
	String descriptionText = "";
	String notifyText = "";

	float top;
	
	float left;

	View.OnClickListener listner = null;

	public ButtonSprite() {
		text_paint = new Paint();
		text_paint.setColor(Color.WHITE);
		text_paint.setTextAlign(Align.CENTER);
		text_paint.setTextSize(20 * ResourceManager.getDensity());
		text_paint.setAntiAlias(true);
		text_paint.setTypeface(Typeface.DEFAULT);
		
		dscr_paint = new Paint();
		dscr_paint.setColor(Color.WHITE);
		dscr_paint.setTextAlign(Align.CENTER);
		dscr_paint.setTextSize(28 * ResourceManager.getDensity());
		dscr_paint.setAntiAlias(true);
		dscr_paint.setTypeface(Typeface.DEFAULT);
		
		notyfy_paint = new Paint();
		notyfy_paint.setColor(Color.WHITE);
		notyfy_paint.setTextAlign(Align.CENTER);
		notyfy_paint.setTextSize(14 * ResourceManager.getDensity());
		notyfy_paint.setAntiAlias(true);
		notyfy_paint.setTypeface(Typeface.DEFAULT);
		
		// Example: a 600 px area, a 100 px bitmap and density 2 give top = 250 - 20 = 230.
		top = (ResourceManager.getHeightOfAnimationArea() - getButton().getHeight()) / 2 - (int)(10 * ResourceManager.getDensity());
		left = (ResourceManager.getWidth() - getButton().getWidth()) / 2;
	}

	private Bitmap getButton()
	{
		return ResourceManager.getBitmap(R.drawable.btn);
	}
	private Bitmap getButtonDown()
	{
		return ResourceManager.getBitmap(R.drawable.btn_push);
	}
	
	public void setTopOffset(int offset)
	{
		top = (ResourceManager.getHeightOfAnimationArea() - getButton().getHeight()) / 2 - (int)(10 * ResourceManager.getDensity());
		// With that 100 px bitmap at density 2, each offset step adds 108 px; negative offsets
		// move the button up.
		top += (getButton().getHeight() + (4 * ResourceManager.getDensity())) * offset;
	}

	public void setListner(View.OnClickListener lsn)
	{
		listner = lsn;
	}

	public void setText(String text) {
		setText(text, "", "");
	}
	
	public void setText(String text, String descr) {
		setText(text, descr, "");
	}
	
	/**
	 * The shorter overloads pass empty strings for the missing texts, which then draw nothing
	 * visible.
	 */
	public void setText(String text, String descr, String notyfy) {
		btnText = text;
		descriptionText = descr;
		notifyText = notyfy;
	}

	public void setVisible(Boolean visible)
	{
		isVisible = visible;
	}

	@Override
	public void calculate(float dT) {

	}

	@Override
	public void draw(Canvas canvas)
	{
		if(isVisible)
		{
			if(!btnText.isEmpty())
			{
				Bitmap button = isPushed ? getButtonDown() : getButton();
				canvas.drawBitmap(button, left, top, null);
				// Adding a third of the text size lowers the baseline so the label looks
				// vertically centered in the bitmap.
				canvas.drawText(btnText, left + (getButton().getWidth()/2), top + getButton().getHeight()/2 + (text_paint.getTextSize()/3), text_paint);
			}

			// The description baseline sits a full text size above the button top, the
			// notification half a size above.
			canvas.drawText(descriptionText, left + (getButton().getWidth()/2), top - (dscr_paint.getTextSize()), dscr_paint);
			canvas.drawText(notifyText, left + (getButton().getWidth()/2), top - (notyfy_paint.getTextSize()/2), notyfy_paint);
		}
	}

	@Override
	public Boolean onDown(float X, float Y)
	{
		// An empty label means no visible button, so the touch is declined.
		if(!isVisible || btnText.isEmpty())
		{
			return false;
		}
		if (!(Y < top || Y > top + getButton().getHeight() || X < left || X > left + getButton().getWidth()))
		{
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
				listner.onClick(null);
			}
		}
		isPushed = false;
	}

}
