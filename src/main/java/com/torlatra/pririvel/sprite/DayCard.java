/*
 * Draws one day's weather entry as an icon on the left and a temperature on the right, and
 * cross-fades from the shown data to newly supplied data. updateData queues the incoming card and
 * restarts the fade. calculate advances the fade counter upd with elapsed time. draw paints the
 * old and new cards with complementary alpha until upd reaches 255, then only the current one. The
 * static getIcon maps a card's lightning, precipitation, cloud and day/night fields to a drawable
 * bitmap.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;

public class DayCard {

	/**
	 * One Paint serves both the icon and the text; drawIcon resets its alpha before each layer.
	 */
	private Paint paint_opacity ;
	   	

	private float y;
	
	private int height;
	private int width;
	private float x;
	
	
			
	/**
	 * curent_data fades out (or is shown fully once the fade ends), new_data fades in, and upd
	 * (0–255) is new_data's alpha.
	 */
	private WeatherCard curent_data = null;
	private WeatherCard new_data = null;
	private float upd = 0;
	
	
	public DayCard(int pos_x, int w, int h  ){
		  this.x=pos_x;
		  this.width = w;
		  this.height=h;
		    
		
		    paint_opacity = new Paint();
		    paint_opacity.setAlpha(200);
	        paint_opacity.setColor(Color.WHITE);
	        paint_opacity.setTextAlign(Paint.Align.RIGHT);
	        paint_opacity.setTextSize(12 * ResourceManager.getDensity());
	        paint_opacity.setAntiAlias(true);
	        paint_opacity.setTypeface(Typeface.DEFAULT);
	        
	}
	/**
	 * If an earlier update is still pending, it is promoted straight to current, skipping the rest
	 * of its fade, so two quick updates show the first while the second fades in.
	 */
	public void updateData(WeatherCard data){
		
		if (new_data!=null) {
			curent_data = new_data;
		}
		new_data = data;
		upd=0;		
	}
	
	/**
	 * upd rises by 255 per second, so a fade lasts about one second. Once it reaches 255, the new
	 * data becomes current and the pending slot is cleared.
	 */
	public void calculate(float time_delta_s){
		if (upd<255) {
			upd+=255*time_delta_s;			
		
			if (upd>=255) {
				upd=255;
				curent_data = new_data;
				new_data=null;
			}
		}
	}
	
	public static Bitmap getIcon(WeatherCard data){
		return getIcon(data,0);		
	}
	
	
	public static Bitmap getIcon(WeatherCard data,int day){
		Bitmap icon;
		// A null card or a missing temperature gives a placeholder; day index 3 with license state
		// 0 gets the key icon instead.
		if(data == null || data.getTemperche() == WeatherCard.VALUE_NONE  ){			
			if(day == 3 && LicenseManager.getCurentState() == 0){
				icon = ResourceManager.getBitmap(R.drawable.key); 
			}else{
				icon = ResourceManager.getBitmap(R.drawable.icon_na); 
			}
			return icon;
		}
		// Lightning outranks precipitation, and precipitation outranks cloud cover.
		if (data.isLighting  ) {
			if (data.isDay)		icon = ResourceManager.getBitmap(R.drawable.icon_10);
			else		icon =  ResourceManager.getBitmap(R.drawable.icon_11);					
		}else {
		
			switch (data.precipitationType) {
			
			case snow_low:
					
				if (data.isDay) { 
					icon = ResourceManager.getBitmap(R.drawable.icon_8);
				}else icon  = ResourceManager.getBitmap(R.drawable.icon_9);
				
				break;
				
			case rain_low:				
			case rain_medium:
					
				if (data.isDay) { 
					icon = ResourceManager.getBitmap(R.drawable.icon_6);
				}else icon = ResourceManager.getBitmap(R.drawable.icon_7);
				
				break;
				
			case rain_high:
					
				icon = ResourceManager.getBitmap(R.drawable.icon_12);
				
				break;
				
			case snow_and_rain:		    	
				icon = ResourceManager.getBitmap(R.drawable.icon_14);					
				break;
				
			case snow_high:
					
				icon = ResourceManager.getBitmap(R.drawable.icon_13); 
				
				break;

			// When no precipitation case applies, cloud cover picks the icon.
			default:
					
				switch (data.cloudType) {					
				case light:

					if (data.isDay) {
						icon = ResourceManager.getBitmap(R.drawable.icon_2); 
					}else icon = ResourceManager.getBitmap(R.drawable.icon_3); 

					break;

				case medium:

					if (data.isDay) {
						icon = ResourceManager.getBitmap(R.drawable.icon_4); 
					}else icon = ResourceManager.getBitmap(R.drawable.icon_5); 

					break;

				case strong:
					icon = ResourceManager.getBitmap(R.drawable.icon_15); 
					break;
				default:

					if (data.isDay) {
						icon = ResourceManager.getBitmap(R.drawable.icon_0); 
					}else icon = ResourceManager.getBitmap(R.drawable.icon_1); 

					break;
				}
			}
						
					
		}
		return icon;
	}
	
	/**
	 * op is the alpha from 0 to 255; zero or a null card draws nothing.
	 */
	private void drawIcon(Canvas canvas,WeatherCard data,int op){
		
		if (op==0 || data == null) {
			return;
		}
		
		paint_opacity.setAlpha(op);

		Bitmap text = getIcon(data);
		
		// The icon is scaled to 34dp high, keeping its aspect ratio: a 64×48 bitmap at density 2
		// gives a height of 68 and a width of 68*64/48 ≈ 90.7.
		float new_height = 34 *ResourceManager.getDensity();		
		float new_width = (new_height* text.getWidth())/ text.getHeight();
		
		float x_p = x + 4 *ResourceManager.getDensity();		
		// Centers the icon vertically within the card height.
		float y_p = y+ height/2 - new_height/2;
		
		canvas.drawBitmap(text, null, new RectF(x_p, y_p, x_p+new_width, y_p+ new_height), paint_opacity);	
		
		
				
		String str_data = ResourceManager.getText(R.string.NA);;
		
		// Values above zero get a leading plus; zero and below are concatenated as they are.
		if(data.getTemperche() != WeatherCard.VALUE_NONE  ){
			str_data = data.getTemperche()+"°";
			
			if (data.getTemperche()>0) {
				str_data = "+"+str_data;
			}
		
		}
		// The paint is right-aligned, so the text ends 5dp from the right edge, with its baseline
		// 5dp below the vertical center.
		canvas.drawText(str_data, x+width - 5* ResourceManager.getDensity(), y+height/2+5* ResourceManager.getDensity(), paint_opacity);
					
		
	}
		
	
	public void draw(Canvas canvas,float y_offset){
		// y must be set first because drawIcon reads it.
		this.y=y_offset;
		
		// During a fade, with upd at 100, the new card draws at alpha 100 and the old one at 155.
		if (upd<255) {			
			drawIcon(canvas, new_data, (int)upd);			
			drawIcon(canvas, curent_data, 255-(int)upd);
		}else{
			drawIcon(canvas, curent_data, 255);
		}
		
	}
}
