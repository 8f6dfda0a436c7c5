/*
 * Shows a temperature label on a background bitmap and cross-fades from the old text to the new
 * one whenever new weather data arrives. update stores the formatted text in str_new_data and
 * restarts the fade counter upd, calculate advances upd and at 255 moves the new text into
 * str_curent_data, and draw places the bitmap in the chosen vertical slot and paints both texts
 * with alphas taken from upd.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.enums.VerticalPositions;
import com.torlatra.pririvel.graphic.standart.Renderable;

public class TermometrSprite extends Renderable {
	/**
	 * Stored by update(WeatherCard); the no-argument update reformats from it, so while it is null
	 * that call yields an empty label.
	 */
	private WeatherCard curentData=null;
	
	private String str_curent_data = "";
	private String str_new_data = "";
	
	/**
	 * Fade progress from 0 to 255; below 255 a cross-fade is running, and at 255 only the current
	 * text is shown.
	 */
	private float upd = 0;
	
	private int  pos =0;
	
	private VerticalPositions position = VerticalPositions.Center;
	

	private Bitmap mBitmapBack = ResourceManager.getBitmap(R.drawable.temp_back);
	private Paint textPaint = new Paint();
	
	private Paint opacityPaint; 

	public TermometrSprite(){
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(28.0f*ResourceManager.getDensity());
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT);
		
		opacityPaint = new Paint();
		opacityPaint.setAlpha(255);
		
		pos = (ResourceManager.getHeightOfAnimationArea()- mBitmapBack.getHeight())/2;
		x = mBitmapBack.getWidth()/2;
		
		// The baseline sits a third of the text size below the bitmap's middle, so the text looks
		// centred on it; draw recomputes pos and y on every frame.
		y =  pos+mBitmapBack.getHeight()/2+textPaint.getTextSize()/3;

	}
	
	public void updatePositions(VerticalPositions new_position){
		position = new_position;
	}

	public void update(){

		//update text and start upd; after a finished fade the shown text is already current
		if (upd<255) str_curent_data = str_new_data;
		// Positive values get a leading plus, negatives keep the minus from String.valueOf, and
		// zero has no sign, so 5 becomes "+5°" followed by getTempercheEd. A null card or
		// VALUE_NONE gives an empty label.
		if (curentData!=null && curentData.getTemperche()!=WeatherCard.VALUE_NONE){
			str_new_data = String.valueOf(curentData.getTemperche());
			if (curentData.getTemperche()>0) str_new_data="+"+str_new_data;
			str_new_data+="°"+curentData.getTempercheEd();
		} else str_new_data = "";
		upd = 0;
	}
		
	public void update(WeatherCard data){

		curentData = data;
		//update text and start upd; after a finished fade the shown text is already current
		if (upd<255) str_curent_data = str_new_data;
		if (data!=null && data.getTemperche()!=WeatherCard.VALUE_NONE){
			str_new_data = String.valueOf(data.getTemperche());
			if (data.getTemperche()>0) str_new_data="+"+str_new_data;
			str_new_data+="°"+data.getTempercheEd();
		}else str_new_data = "";
		upd = 0;
	}
	
    @Override 
    public void calculate(float timeDeltaSeconds){
		if (upd<255){
			// The fade takes about one second whatever the frame rate; a 0.1 s frame adds 25.5.
			upd+=(timeDeltaSeconds*255);
			if (upd>=255){
				upd = 255;
				str_curent_data = str_new_data;
				str_new_data = "";
			}
		}
	}
	
	public void drawTemp(Canvas canvas, String str, int opacity){
		textPaint.setAlpha(opacity);
		canvas.drawText(str, x, y, textPaint);
	}
	
	public void draw(Canvas canvas){
		switch(position){
			case Top:
				// Top leaves half a bitmap height above the background, and Down leaves the same
				// gap below it.
				pos = mBitmapBack.getHeight()/2;
				break;
				
			case Center:
				pos = (canvas.getHeight() - mBitmapBack.getHeight())/2;
				break;
				
			case Down:
				pos = canvas.getHeight()-mBitmapBack.getHeight()-mBitmapBack.getHeight()/2;
				break;
		}
		y =  pos+mBitmapBack.getHeight()/2+textPaint.getTextSize()/3;
		
		if (str_new_data!="" || str_curent_data!="") canvas.drawBitmap(mBitmapBack, 0, pos, opacityPaint);
		// During the fade the new text rises from alpha 0 to 255 while the old one falls from 200
		// to 0; at upd 127.5 they are drawn at 127 and 100.
		if (upd<255){
			drawTemp(canvas,str_new_data,(int)upd);
			drawTemp(canvas,str_curent_data,200-(int)(upd*200/255));
		}
		else{ 
			// With upd at 255 this is alpha 200, the label's resting opacity.
			drawTemp(canvas,str_curent_data,(int)(upd*200/255));
		}
	}

}
