/*
 * Draws a background image that pans sideways with the time of day and turns touch events into
 * swipe and click callbacks. update clamps a day fraction, and draw and getDislocation turn that
 * fraction into a horizontal offset. onDown, onMove and onUp share the press point and click flag,
 * so they must arrive in that order for each gesture. Changing the selected-background setting
 * calls settingChange, which rebuilds the sprite with the constructor's sizing rules.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.settings.ISettingListner;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.IntValue;

import javax.microedition.khronos.opengles.GL10;

public class GLBackgroundSprite extends GLDrawElement implements ISettingListner
{
	private GLSprite _background = null;
	private float day_time = 0;
	private int width = 0;

	
	public GLBackgroundSprite()
	{
		super();
		
		paint_text.setColor(Color.RED);
		paint_text.setTextSize(15f);
		width = ResourceManager.getWidth();
		// A picked image is loaded as a bitmap at its own size. A built-in resource is scaled to
		// the animation area's height with its aspect kept: a real size of 1000x400 in a 600-high
		// area gives a factor of 1.5 and a 1500x600 sprite.
		if (LocalDataMng.getBackgroundID() == R.id.item_select_image)
			_background = GLSpriteFactory.createBitmapSprite(ResourceManager.loadBitmap(LocalDataMng.getBackgroundID()));
		else
		{
			_background = GLSpriteFactory.createResourceSprite(LocalDataMng.getBackgroundID());
			float fin_k = ResourceManager.getHeightOfAnimationArea()/_background.getRealHeight();
			
			_background.resize(_background.getRealWidth()*fin_k, ResourceManager.getHeightOfAnimationArea());
		}
        SettingsMng.instance().registrListner(IntValue.SelectedBackground, this);
}
	
	/**
	 * The offset runs from 0 at day_time 0 to minus the image's overflow at 1. A 1600-wide image
	 * on an 800-wide screen at 0.5 gives -400.
	 */
	public float getDislocation()
	{
		return -(_background.getWidth() - width) * day_time;
	}

	public void updateSize( int width, int height)
	{
		this.width = width;
	}

	/**
	 * Clamping keeps the pan inside the image, so no edge is ever exposed.
	 */
	public void update(float dayTime )
	{
		day_time = dayTime;
		if (day_time > 1.0f)
			day_time = 1.0f;
		if (day_time < 0.0f)
			day_time = 0.0f;
	}	
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		
	}	
	
	@Override
	public void draw(GL10 gl)
	{
		_background.move(-(_background.getWidth() - width)*day_time, 0, 0);
		_background.draw(gl);
	}	
	
	Boolean down = false;
	Boolean click = false;
	float x_click, y_click;
	public Boolean onDown(float x, float y)
	{
		down = true;
		click = true;
		x_click = x;
		y_click = y;
		return true;
	}
	
	public void onMove(float x, float y)
	{
		// Moving more than 20 pixels from the press point cancels the click for this gesture.
		if (Math.sqrt(Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2)) > 20)
			click = false;
		if (_listner != null)
			_listner.OnDxSwip((x_click - x)/( _background.getWidth() - width));
	}
	
	public void onUp(float x, float y)
	{
		if (_listner != null)
		{
			// A vertical swipe needs under 60 pixels of sideways drift and over 100 pixels of
			// vertical travel. Screen y grows downward, so a positive difference means a downward
			// swipe.
			if (Math.abs(x - x_click) < 60)
			{
				if ( y - y_click > 100)
					_listner.OnDownSwip();
	
				if ( y - y_click < -100)
					_listner.OnUpSwip();
				
			}
			
			if (click)
				_listner.OnClick();

			_listner.OnStopSwip();
		}
		// The flags reset even without a listener, so the next gesture starts fresh.
		click = false;
		down = false;
	}
	
	////////////////////<!-- Event listner region -->///////////////////////////

		
	public interface GLOnSwipListner//Swipe listner interface
	{
		public void OnUpSwip();//swipe up listner
		public void OnDownSwip();//swipe down listner
		public void OnDxSwip(float dx_multiplication);//horizontal swipe listner
		public void OnStopSwip();//swipe end listner
		public void OnClick(); 
	}

	GLOnSwipListner _listner;
	
	public void setSwipListner(GLOnSwipListner listner)
	{
		_listner = listner;
	}

	private Paint paint_text = new Paint();

	@Override
	public void settingChange()
	{
		// The old sprite is released before its replacement is built and sized by the same branch
		// as in the constructor.
		GLSpriteFactory.destroySprite(_background);
		if (LocalDataMng.getBackgroundID() == R.id.item_select_image)
			_background = GLSpriteFactory.createBitmapSprite(ResourceManager.loadBitmap(LocalDataMng.getBackgroundID()));
		else
		{
			_background = GLSpriteFactory.createResourceSprite(LocalDataMng.getBackgroundID());
			float fin_k = ResourceManager.getHeightOfAnimationArea()/_background.getRealHeight();
			
			_background.resize(_background.getRealWidth()*fin_k, ResourceManager.getHeightOfAnimationArea());
		}
	}
	
}
