/*
 * Draws blurred circles placed along the segment from point A to point B, each at its own fraction
 * of the way, all sharing one alpha; nothing is drawn while alpha is zero or below.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.torlatra.pririvel.ResourceManager;

import java.util.ArrayList;

public class Blics {

	float _x1;
	float _y1;
	float _x2;
	float _y2 = 0;
	int _alpha = 0;
	
	class Blic
	{
		public float _pos = 0;
		public float _size = 0;
		public int _color = Color.WHITE;
		
		public Blic (float pos, float size, int color)
		{
			_pos = pos;
			_size = size;
			_color = color;
		}
	}
	
	
	Paint _paint;
	ArrayList<Blic> _blics;

	public Blics()
	{
		_paint = new Paint();
		_blics = new ArrayList<Blic>();
		// The blur radius is 3 px multiplied by screen density.
		_paint.setMaskFilter(new BlurMaskFilter(3 * ResourceManager.getDensity(), BlurMaskFilter.Blur.NORMAL));
	}
	
	public void setDotA(float x, float y)
	{
		_x1 = x;
		_y1 = y;
	}
	
	public void setDotB(float x, float y)
	{
		_x2 = x;
		_y2 = y;
	}

	public void setAlpha(int alpha)
	{
		_alpha = alpha;
	}
	
	public void clear()
	{
		_blics.clear();
	}
	
	public void addBlic(float pos, float size, int color)
	{
		_blics.add(new Blic(pos, size, color));
	}
	
	public void draw(Canvas canvas)
	{
		if(_alpha > 0)
		{
			for(Blic curentBlic : _blics)
			{
				_paint.setColor(curentBlic._color);
				_paint.setAlpha(_alpha);
				// A pos of 0 lands on A, 1 on B and 0.5 at the midpoint; values outside 0..1
				// extend past the ends.
				float cx = _x1 + (_x2 - _x1) * curentBlic._pos;
				float cy = _y1 + (_y2 - _y1) * curentBlic._pos;
				canvas.drawCircle(cx, cy, curentBlic._size, _paint);
			}
		}
	}


}
