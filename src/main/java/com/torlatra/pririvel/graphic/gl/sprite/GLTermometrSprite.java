/*
 * Draws a plate showing the current temperature at a chosen vertical spot in the animation area.
 * update(WeatherCard) stores the card and rebuilds the text. A GLStringChanger animates that text
 * in calculate and draws it over the plate, and an empty text hides both. updatePositions sets the
 * plate offset and moves the text along with it.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.enums.VerticalPositions;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;

import javax.microedition.khronos.opengles.GL10;

public class GLTermometrSprite extends GLDrawElement {
	
	/**
	 * Empty when there is no temperature, and draw then skips both the plate and the text.
	 */
	private String str_data = "";
	private GLStringChanger _str = null;
	private WeatherCard curentData;
	
	private float pos = 0;
	private VerticalPositions position = VerticalPositions.Center;
	private Boolean _vis = true;
	
	private GLSprite mBitmapBack;
	private Paint textPaint;
	private float x, y;
	
	public GLTermometrSprite() {		
		
		mBitmapBack = GLSpriteFactory.createResourceSprite(R.drawable.temp_back);
		
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(26*ResourceManager.getDensity());
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT);
	
		// Must run before x and y are computed, since y uses pos.
		updatePositions(position);
		
		// The first text spot is the plate centre, raised by a third of the text size and flipped
		// against the area height.
		x = (mBitmapBack.getWidth()/2.f);
		y = pos+mBitmapBack.getHeight()/2.f+textPaint.getTextSize()/3.f;
		_str = new GLStringChanger(500, textPaint, Paint.Align.CENTER, x, ResourceManager.getHeightOfAnimationArea()-y);
	}
	
	
	/**
	 * Top leaves half a plate height above the plate (pos = area height - 1.5 plate heights).
	 * Center splits the free height evenly. Down lifts the plate by half its height. Any other
	 * value keeps the old pos.
	 */
	public void updatePositions(VerticalPositions new_position) {
		position = new_position;
		switch (position) {
		case Top:
			pos = ResourceManager.getHeightOfAnimationArea() - mBitmapBack.getHeight() - (mBitmapBack.getHeight()/2);			
			break;
		case Center:
			pos = (ResourceManager.getHeightOfAnimationArea()-mBitmapBack.getHeight())/2.f;
			break;
		case Down:
			pos = (mBitmapBack.getHeight()/2);
			break;

		default:
			break;
		}		
		// The text follows the plate (x and _str are set after the constructor's first call).
		if (_str != null)
			_str.move(x, pos + mBitmapBack.getHeight()/2.f - textPaint.getTextSize()/3.f);
	}
	
	
	public void update() {
		if ((curentData != null)&&(curentData.getTemperche() != WeatherCard.VALUE_NONE)) {
			str_data = String.valueOf(curentData.getTemperche());
			// Positive values get a plus sign and the unit follows the degree sign, so 5 gives
			// "+5°" and then the unit. Zero and negative values get no added sign.
			if (curentData.getTemperche() > 0) {
				str_data = "+"+str_data;
			}
			str_data += "°"+curentData.getTempercheEd(); 
		}
		else
			str_data = "";
			
		_str.update(str_data);
	}
	
		
	public void update(WeatherCard data) {
		curentData = data;		
		update();
	}
	
	@Override
	public void calculate(float timeDeltaMilliSeconds) {
		// A hidden thermometer does not advance its text animation.
		if (_vis)
			_str.calculate(timeDeltaMilliSeconds);
	}

	@Override
	public void draw(GL10 gl) {
		if (_vis) {			
			if (str_data != ""){
				mBitmapBack.move(0, pos, 0);
				mBitmapBack.draw(gl);
				_str.draw(gl);
			}
		}
	}

	
	public void setVisible(Boolean vis) {
		_vis = vis;
	}	

}
