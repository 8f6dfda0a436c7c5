/*
 * Draws one row with a weather icon and a temperature for a WeatherCard, cross-fading when the
 * data changes. updateData queues the new data and restarts the fade. calculate advances the fade
 * by 255 per second and commits the new data when it ends. draw paints the new data at the fade
 * alpha and the old data at its complement. The static getIcon maps weather fields to a drawable,
 * checking lightning first, then precipitation, then cloud cover.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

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
	
	private Paint paint_opacity;	
	
	private int width = 0;
	private	int height = 0;
	private	float x = 0;
	private	float y = 0;
	
	private WeatherCard curent_data = null;
	private WeatherCard new_data = null;
	private float upd= 0;	
	
	public DayCard(int pos_x, int w, int h) {
		x = pos_x;
		width = w;
		height = h; 
		
		paint_opacity = new Paint();
		paint_opacity.setAlpha(200);
		paint_opacity.setColor(Color.WHITE);		
		paint_opacity.setTextAlign(Paint.Align.RIGHT);
		paint_opacity.setTextSize(12.0f * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);		
	}
	
	public void updateData(WeatherCard data) {
		// A fade still running is cut short: the pending data becomes current at once and the
		// older current data is dropped.
		if(new_data != null) { curent_data = new_data;	}
		new_data = data;
		upd = 0;		
	}
	
	 public void calculate(float timeDeltaSeconds)
	 {
		 // Grows by 255 per second. Once it reaches 255, the new data is committed and cleared.
		 if(upd < 255) 
			{ 
				upd += timeDeltaSeconds * 255; 
			if(upd >= 255) 
				{ 
					upd = 255;
					
					curent_data = new_data;
					new_data = null;
				}
			}
	 }
	 
	 public static Bitmap getIcon(WeatherCard data) {
		 // Day 0 never selects the key drawable, so this form shows icon_na for missing data.
		 return getIcon(data, 0); 
	 }

	 public static Bitmap getIcon(WeatherCard data, int day) {
			
			Bitmap bitmap;
			
			if(data == null || data.getTemperche() == WeatherCard.VALUE_NONE)
			{
				// With missing data, day index 3 shows the key drawable when
				// LicenseManager.isFree() returns true; every other case shows icon_na.
				if(day == 3 && LicenseManager.isFree())
				{
					bitmap = ResourceManager.getBitmap(R.drawable.key);
				}
				else
				{
					bitmap = ResourceManager.getBitmap(R.drawable.icon_na);
				}
			}
			else
			{					
				// Lightning takes precedence over any precipitation or cloud value.
				if(data.isLighting) {
					if(data.isDay) {
						bitmap = ResourceManager.getBitmap(R.drawable.icon_10);
					}
					else {
						bitmap = ResourceManager.getBitmap(R.drawable.icon_11);
					}
				} 
				else { 					
					switch (data.precipitationType) {
						case rain_low:
						case rain_medium:
						{
							if(data.isDay) {
								bitmap = ResourceManager.getBitmap(R.drawable.icon_6);
							}
							else {
								bitmap = ResourceManager.getBitmap(R.drawable.icon_7);
							}
							break;
						}
						
						case rain_high:
						{
							bitmap = ResourceManager.getBitmap(R.drawable.icon_12);							
							break;
						}
						
						case snow_and_rain:
						{
							bitmap = ResourceManager.getBitmap(R.drawable.icon_14);
							break;
						}							
						
						case snow_low:
						{				
							if(data.isDay) {
								bitmap = ResourceManager.getBitmap(R.drawable.icon_8);
							}
							else {
								bitmap = ResourceManager.getBitmap(R.drawable.icon_9);
							}
							break;
						}
						
						case snow_high:
						{
							bitmap = ResourceManager.getBitmap(R.drawable.icon_13);							
							break;
						}
						
						// When the precipitation type matches none of the cases above, the cloud
						// type picks the icon; an unmatched cloud type falls back to the no_cloud
						// icons.
						default: {
							
							switch (data.cloudType) {
								case light:
								{
									if(data.isDay) {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_2);
									}
									else {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_3);
									}
									break;
								}
								
								case medium:
								{
									if(data.isDay) {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_4);
									}
									else {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_5);
									}
									break;
								}
								case strong:
								{
									bitmap = ResourceManager.getBitmap(R.drawable.icon_15);
									break;
								}
								
								case no_cloud: 
								default:
								{
									if(data.isDay) {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_0);
									}
									else {
										bitmap = ResourceManager.getBitmap(R.drawable.icon_1);
									}
								}
							}
							
							break;
						}
					}
				}
			}
			
			return bitmap; 
		}
	 
	 private void drawIcon(Canvas canvas, WeatherCard data, int opacity) {
			
		 // Returning on alpha 0 or null data lets draw pass an empty side of a fade without
		 // checks, such as new_data before any update.
		 if(opacity == 0)
		 {
			 return;
		 }
		 
		 if(data == null)
		 {
			 return;
		 }
		 
		 paint_opacity.setAlpha(opacity);
		 
		 Bitmap img = DayCard.getIcon(data);		
			
			float new_height = 34 * ResourceManager.getDensity();
			// The icon is scaled to 34dp high and keeps its aspect ratio: a 50x40 bitmap at
			// density 1 becomes 42.5 by 34.
			float new_width = new_height * img.getWidth() / img.getHeight();
			float x_p = x + 4 * ResourceManager.getDensity();
			float y_p = y + height/2 - new_height/2;
			
			canvas.drawBitmap(img, null, new RectF(x_p, y_p, x_p + new_width, y_p + new_height), paint_opacity);						
			
			String str_data = ResourceManager.getText(R.string.NA);
			
			if(data.getTemperche() != WeatherCard.VALUE_NONE)
			{
				str_data = data.getTemperche() + "°"; 
				// Positive values get a plus sign: 5 shows as "+5°", -3 as "-3°" and 0 as "0°".
				if(data.getTemperche() > 0) { str_data = "+" + str_data; }					  
			}		
			
			// The right-aligned text ends 5dp in from the right edge, with its baseline 5dp below
			// the vertical middle.
			canvas.drawText(str_data, x + width - 5 * ResourceManager.getDensity(), y + height/2 + 5 * ResourceManager.getDensity(), paint_opacity);			
	 }
	 
	 public void draw(Canvas canvas, float y) {
		 
		 this.y = y;
		 
		 // For example, upd 100 draws the new data at alpha 100 and the current data at 155.
		 if(upd < 255)
		 {
			 drawIcon(canvas, new_data, (int)upd);
			 drawIcon(canvas, curent_data, 255 - (int)upd);		 
		 }
		 else
		 {
			 drawIcon(canvas, curent_data, 255);
		 }
	 }
}
