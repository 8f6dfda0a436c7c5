/*
 * Draws one line of text as a GL sprite, placed by percentages of the screen and aligned left,
 * centre or right when drawn. setPos turns percentages into pixels, setText rebuilds the sprite at
 * a new size, and draw places and renders it only while visible.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;

import javax.microedition.khronos.opengles.GL10;

public class GLLabel extends GLDrawElement
{
	Paint _txtPaint = null;	
	GLSprite _text = null;
	
	Boolean _visible = false;
	
	float _x,_y;
	Align _txtAlign = Align.LEFT;  
	
	public GLLabel()
	{
		if(_txtPaint == null)
		{
			_txtPaint = new Paint();
			_txtPaint.setColor(Color.WHITE);
			_txtPaint.setAntiAlias(true);
			_txtPaint.setTypeface(Typeface.DEFAULT);
			// Text size is multiplied by screen density; setText later replaces this size.
			_txtPaint.setTextSize(20 * ResourceManager.getDensity());
			
			// An empty-string sprite exists from the start, so draw and setText always have a
			// sprite to work with.
			_text = GLSpriteFactory.createStringSprite("", _txtPaint);	
		}						
	}
	
	public void setVisible(Boolean visible)	
	{
		_visible = visible;
	}
	
	public void setPos(float x, float y, Align txtAlign)
	{
		// Both arguments are percentages: x = 50 on a 1080-pixel-wide screen gives 540, and _y is
		// an offset down from the top of the animation area.
		_x = ResourceManager.getWidth() * x / 100f;
		_y = ResourceManager.getHeightOfAnimationArea() * y / 100f;
		_txtAlign = txtAlign;
	}
	
	@Override
	public void draw(GL10 gl)
	{
		if(_visible)
		{						
			// The sprite is placed at area height minus _y. CENTER shifts it left by half its
			// width, and any value other than LEFT or CENTER shifts it by its full width, so the
			// text ends at _x.
			if(_txtAlign == Align.LEFT)
				_text.move(_x, ResourceManager.getHeightOfAnimationArea() - _y, 0);				
			else if(_txtAlign == Align.CENTER)
				_text.move(_x - _text.getWidth() / 2, ResourceManager.getHeightOfAnimationArea() - _y, 0);				
			else
				_text.move(_x - _text.getWidth(), ResourceManager.getHeightOfAnimationArea() - _y, 0);
				
			
			_text.draw(gl);			
		}
	}
	
	public void setText(String txt, float size)
	{
		_txtPaint.setTextSize(ResourceManager.getDensity() * size);
		// The old sprite goes to destroySprite before a new one is built with the resized paint.
		if (_text != null) GLSpriteFactory.destroySprite(_text);
		_text = GLSpriteFactory.createStringSprite(txt, _txtPaint);
	}
	
}
