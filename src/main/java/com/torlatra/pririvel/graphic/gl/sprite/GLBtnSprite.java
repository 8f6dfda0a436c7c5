/*
 * Draws a push button from a normal image, a pressed image and a text sprite, and follows one
 * press from onDown through onMove to onUp. The click listener fires only if the finger stays near
 * the press point. The position is kept in touch coordinates measured from the top of the
 * animation area, and draw flips it into GL coordinates measured from the bottom. Nothing is drawn
 * or hit-tested until setVisible(true).
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLBtnSprite extends GLDrawElement
{
	Boolean isPushed = false;
	Boolean isVisible = false;
	Align _align = Paint.Align.LEFT;
	float top = 0;
	float left = 0;
	float _x = 0;
	float _y = 0;
	GLSprite _img = GLSpriteFactory.createResourceSprite(R.drawable.btn);
	GLSprite _imgPush = GLSpriteFactory.createResourceSprite(R.drawable.btn_push);
	
	View.OnClickListener listner = null;
	
	GLSprite _btnText = null;
	Paint text_paint = null;
	
	int _step = 0;
	
	public GLBtnSprite()
	{
		this("");

	}
	
	public GLBtnSprite(String txt)
	{
		this(txt, 20);
	}

	public GLBtnSprite(String txt, float textSize)
	{
		if (text_paint == null)
		{
			text_paint = new Paint();
			text_paint.setColor(Color.WHITE);
			text_paint.setAntiAlias(true);
			text_paint.setTypeface(Typeface.DEFAULT);
		}
		// The text size is scaled by screen density, so the default 20 becomes 40 at density 2.
		text_paint.setTextSize(ResourceManager.getDensity() * textSize);
		if (_btnText != null)
			GLSpriteFactory.destroySprite(_btnText);
		_btnText = GLSpriteFactory.createStringSprite(txt, text_paint);
		
		// Both images are scaled by density once, here, and the text is centred over whichever
		// image is shown.
		_img.resize(_img.getRealWidth()*ResourceManager.getDensity(), _img.getRealHeight()*ResourceManager.getDensity());
		_imgPush.resize(_imgPush.getRealWidth()*ResourceManager.getDensity(), _imgPush.getRealHeight()*ResourceManager.getDensity());
	}
	
	
	@Override
	public void calculate(float timeDeltaMilliSeconds)
	{
		
	}	
	
	@Override
	public void draw(GL10 gl)
	{
		if (!isVisible)
			return;
		
		float l = left;
		// Alignment decides which edge of the image sits at left: CENTER shifts it by half the
		// width and RIGHT by the whole width.
		if (_align == Paint.Align.CENTER)
			l -= _img.getWidth()/2f;
		if (_align == Paint.Align.RIGHT)
			l -= _img.getWidth();
		if (isPushed)
		{
			// top counts down from the top edge, so the image's bottom edge sits at the area
			// height minus top minus the image height.
			_imgPush.move(l, ResourceManager.getHeightOfAnimationArea() - top - _imgPush.getHeight(), 0);
			_imgPush.draw(gl);
		}
		else
		{
			_img.move(l, ResourceManager.getHeightOfAnimationArea() - top - _img.getHeight(), 0);
			_img.draw(gl);
		}
		
		if (_btnText != null)
		{
			// The text is centred horizontally, and its bottom sits half the image height plus a
			// third of the text height below the button's top edge.
			_btnText.move(l + _img.getWidth()/2f - _btnText.getWidth()/2f, 
					ResourceManager.getHeightOfAnimationArea() - top - (_img.getHeight()/2f + _btnText.getHeight()/3f), 0);
			_btnText.draw(gl);
		}
		
		
	}	
	
	public void setText( String txt)
	{
		if (_btnText != null)
		{
			// The previous text sprite is released before a new one is rendered with the shared
			// paint.
			GLSpriteFactory.destroySprite(_btnText);
		}
		_btnText = GLSpriteFactory.createStringSprite(txt, text_paint);
	}
	
	public void setListner(View.OnClickListener newListner)
	{
		listner = newListner;
	}
	
	public void setVisible( Boolean newVisible)
	{
		isVisible = newVisible;
	}

	public void setBtnImage( int img, int img_push)
	{
		GLSpriteFactory.destroySprite(_img);
		GLSpriteFactory.destroySprite(_imgPush);
		_img = GLSpriteFactory.createResourceSprite(img);
		_imgPush = GLSpriteFactory.createResourceSprite(img_push);
	}
	
	public void setPosition( float x, float y, Align al)
	{
		// x and y are percentages. With an 800-wide, 600-high area, setPosition(50, 10, CENTER)
		// gives left 400 and top 60, and a 200-wide image then spans 300 to 500.
		top = ResourceManager.getHeightOfAnimationArea()*y/100;
		left = ResourceManager.getWidth()*x/100;
		_align = al;
	}
	
	public Boolean onDown(float x, float y)
	{
		if (!isVisible)
			return false;
		
		float l = left;
		if (_align == Paint.Align.CENTER)
			l -= _img.getWidth()/2f;
		if (_align == Paint.Align.RIGHT)
			l -= _img.getWidth();
		// The hit test uses the normal image's size and the same alignment shift as draw, in touch
		// coordinates.
		if (y >=top && y <= top + _img.getHeight())
		{
			if (x >= l && x <= l + _img.getWidth())
			{
				_x = x;
				_y = y;
				isPushed = true;
				return true;
			}
		}
		return false;
	}
	
	public void onMove(float x, float y)
	{
		if (isPushed)
		{
			// Sliding more than 50 pixels from the press point releases the button without a
			// click.
			if (Math.sqrt(Math.pow(x - _x, 2) + Math.pow(y - _y, 2)) > 50)
				isPushed = false;
		}
	}
	
	public void onUp(float x, float y)
	{
		if (isPushed && listner != null)
		{
			// The listener receives null in place of a View.
			listner.onClick(null);
		}
		isPushed = false;
	}
}
