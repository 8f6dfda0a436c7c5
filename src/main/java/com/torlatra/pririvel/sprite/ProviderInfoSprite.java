/*
 * Shows a provider logo with its underlined site name near the top of the screen and opens the
 * provider's web page when that band is tapped. setInfo and setVisible decide whether it is
 * active; onDown records the press, onMove cancels it past 50dp, and onUp starts the browser
 * activity.
 */
package com.torlatra.pririvel.sprite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.pririvel.ResourceManager;

public class ProviderInfoSprite extends Renderable {
	float x;
	float y; 
	Boolean isPushed = false;
	Boolean isVisible = false;
	/**
	 * Top edge of the logo, 34dp truncated to whole pixels.
	 */
	float top;
	float center;
	Paint text_paint = null;
	String btnText = "";
	String site = "";
	String link = "";
	/**
	 * Zero means no logo is set; the sprite then stays inactive.
	 */
	int imgId = 0; 
	Activity act = null;
	
	public ProviderInfoSprite(Activity actToLunch ) 
	{
		act = actToLunch;
		text_paint = new Paint();
		text_paint.setColor(Color.rgb( 136, 136, 255));		
		text_paint.setUnderlineText(true);
		text_paint.setTextAlign(Align.CENTER);
		text_paint.setTextSize(16f * ResourceManager.getDensity());
		text_paint.setAntiAlias(true);
		text_paint.setTypeface(Typeface.DEFAULT);

		top = (int)(34 * ResourceManager.getDensity());
		center = ResourceManager.getWidth()/2;
	}

	public void setInfo(int imgId, String site, String link)
	{
		this.imgId = imgId;
		this.site = site;
		this.link = link;
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
	}
	public void setVisible( Boolean newVisible)
	{
		isVisible = newVisible;
	}
	private Boolean isActive()
	{
		// Active only when visible, an image id is set and that id yields a bitmap.
		return (isVisible && imgId != 0) ? (getLogo() != null) ? true : false : false;
	}
	private Bitmap getLogo()
	{
		return (imgId == 0 ) ? null : ResourceManager.getBitmap(imgId);		
	}
	@Override
	public void draw(Canvas canvas) {
		if(isActive())
		{
			canvas.drawBitmap(getLogo(), center - getLogo().getWidth() / 2, top
					, null);
			// The site text baseline sits 18dp below the logo.
			canvas.drawText(site, center, top + getLogo().getHeight() +
					18 * ResourceManager.getDensity(), text_paint);
		}

	}

	@Override
	public Boolean onDown(float x, float y) {
		if(!isActive())
			return false;
		
		// The tap area spans the full width, from the logo's top down to the site text's baseline.
		if(y >= top && y <= top + getLogo().getHeight() + 18 *ResourceManager.getDensity())
		{
			this.x = x;
			this.y = y;
			isPushed = true;
			return true;
		}
		return false;
	}

	@Override
	public void onMove(float x, float y) {
		if(isPushed)
		{
			double dist = Math.sqrt( (Math.pow(x-this.x, 2 ) + Math.pow(y-this.y, 2 ) ) );
			// A move of more than 50dp from the press cancels the tap.
			if(dist > 50 *ResourceManager.getDensity())
				isPushed = false;
		}

	}

	@Override
	public void onUp(float x, float y) {
		if(isPushed)
		{
		    // The stored link gets an http scheme and is opened with the activity given to the
		    // constructor.
		    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+ link ) );
		    act.startActivity(webIntent);
		}
		isPushed = false;
	}

}
