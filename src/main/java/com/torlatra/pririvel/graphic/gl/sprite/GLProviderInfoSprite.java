package com.torlatra.pririvel.graphic.gl.sprite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLProviderInfoSprite extends GLDrawElement 
{
	float x, y;
	Boolean isPushed = false;
	Boolean isVisible = false;
	
	Paint text_paint = null;
	GLSprite _logo = null, _site = null;
	
	float top, center;
	String btnText = "";
	String _link = "";
	
	int imgId = 0;
	Activity act = null;
	
	public GLProviderInfoSprite(Activity actToLunch)
	{
		act = actToLunch;		
		
		text_paint = new Paint();		
		text_paint.setColor(Color.rgb(0x88, 0x88, 0xFF));
		text_paint.setUnderlineText(true);
		text_paint.setTextSize(16 * ResourceManager.getDensity());		
		text_paint.setAntiAlias(true);
		text_paint.setTypeface(Typeface.DEFAULT);						
		
		// The top margin is 34 density units truncated to a whole pixel, and center is half the
		// screen width.
		top = (int)(34 * ResourceManager.getDensity()); 
		center = ResourceManager.getWidth() / 2;
	}
	
	public void setInfo(int imgId, String site, String link)
	{
		if (_logo != null) GLSpriteFactory.destroySprite(_logo);
		_logo = GLSpriteFactory.createResourceSprite(imgId);
		
		if (_site != null) GLSpriteFactory.destroySprite(_site);		
		_site = GLSpriteFactory.createStringSprite(site, text_paint);		
		_link = link;
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		
	}	
		
	public void setVisible(Boolean newVisible)
	{
		isVisible = newVisible;
	}
	
	private Boolean isActive()
	{
		return isVisible && _logo != null;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if (isActive())
		{
			// Any exception from placing or drawing the sprites is printed and not rethrown.
			try
			{
				// top is measured down from the top edge, so the sprite's y is the area height
				// minus top minus the logo height.
				_logo.move(center - _logo.getWidth() / 2, ResourceManager.getHeightOfAnimationArea() -  (top + _logo.getHeight()), 0);
				_logo.draw(gl);
				
				// The site text sits under the logo with an 8 density unit gap.
				_site.move(center - _site.getWidth() / 2, ResourceManager.getHeightOfAnimationArea() -  (top + _site.getHeight() +
						  _logo.getHeight() + 8 * ResourceManager.getDensity()), 0);			
				_site.draw(gl);
			}
			catch (Exception e)  
			{
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{
		if(!isActive()) return false;			
		
		// Only y is tested, so any x within the band counts. The band runs from top to the bottom
		// of the text plus 18 density units.
		if (y < top || y > (top + _logo.getHeight() + _site.getHeight() + 18 * ResourceManager.getDensity())) 
			return false;
		
		this.x = x;		
		this.y = y;
		
		isPushed = true;
		
		return true;
	}
	
	@Override
	public void onMove(float x, float y)
	{		
		if (!isPushed) return;
		
		// This is the straight-line distance from the press point; at density 2 the press is
		// dropped beyond 100 pixels.
		double dist = Math.sqrt(Math.pow(x - this.x,2) + Math.pow(y - this.y,2));
		if (dist > 50 * ResourceManager.getDensity())
			isPushed = false;		
	}
	
	@Override
	public void onUp(float x, float y)
	{
		if (isPushed)
		{
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + _link));
			act.startActivity(webIntent);
		}
		
		// The press is cleared after every release, so each tap needs a new onDown.
		isPushed = false;
	}
}
