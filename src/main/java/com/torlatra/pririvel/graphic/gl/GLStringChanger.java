package com.torlatra.pririvel.graphic.gl;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text that cross-fades to a new text: update is called every frame and only a changed
 * text starts a fade (the old sprite fades out while the new one fades in over fadeMs). The
 * position is the text's anchor (left, centre or right by align) on its baseline, in GL
 * coordinates.
 */
public class GLStringChanger
{
	private int _fadeMs;
	private Paint _paint;
	private Paint.Align _align;
	private float _x;
	private float _y;

	private String _text = null;
	private GLSprite _current = null;
	private GLSprite _previous = null;
	private float _time = 0;

	public GLStringChanger(int fadeMs, Paint paint, Paint.Align align, float x, float y)
	{
		_fadeMs = fadeMs;
		_paint = paint;
		_align = align;
		_x = x;
		_y = y;
	}

	public synchronized void update(String text)
	{
		if (text == null)
			text = "";
		if (text.equals(_text))
			return;

		// A fade still running is cut short: its outgoing text is dropped.
		GLSpriteFactory.destroySprite(_previous);
		_previous = _current;
		_current = GLSpriteFactory.createStringSprite(text, _paint);
		_text = text;
		_time = 0;
	}

	public synchronized void calculate(float ms)
	{
		if (_time < _fadeMs)
		{
			_time += ms;
		}
		if (_time >= _fadeMs && _previous != null)
		{
			GLSpriteFactory.destroySprite(_previous);
			_previous = null;
		}
	}

	public synchronized void move(float x, float y)
	{
		_x = x;
		_y = y;
	}

	public synchronized void draw(GL10 gl)
	{
		float k = _fadeMs > 0 ? Math.min(1f, _time / _fadeMs) : 1f;
		if (_previous != null)
		{
			drawSprite(gl, _previous, 1f - k);
		}
		if (_current != null)
		{
			drawSprite(gl, _current, k);
		}
	}

	private void drawSprite(GL10 gl, GLSprite sprite, float alpha)
	{
		if (alpha <= 0 || sprite.getWidth() <= 0)
			return;
		float left = _x;
		if (_align == Paint.Align.CENTER)
			left -= sprite.getWidth() / 2f;
		else if (_align == Paint.Align.RIGHT)
			left -= sprite.getWidth();
		// The sprite's bottom is the descent below the baseline.
		sprite.move(left, _y - sprite.mPaint.getFontMetrics().descent, 0);
		sprite.setAlpha(alpha);
		sprite.draw(gl);
	}
}
