/*
 * Draws one day slot of a week strip: a weather icon centred in its box, a day name above it and a
 * temperature line below. updateData stores the day and restarts a 500 ms icon fade, which
 * calculate advances. draw takes the strip's vertical offset on each call and picks the icon and
 * texts from the stored data. Slot 3 with no data shows two resource labels in place of the day
 * name and temperatures.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class GLWeekCard {
	
	private WeatherDay data = null;
	/**
	 * Milliseconds since the last updateData, capped at 500. The icon alpha is upd/500.
	 */
	private float upd = 0;
	/**
	 * The date whose short name is shown: the data's own date if it has one, otherwise the date
	 * passed to updateData.
	 */
	private Date dayDate = new Date();
	private int day_pos = 0;
	
	private GLStringChanger _str1 = null;
	private GLStringChanger _str2 = null;
	private GLSprite _buy = null;
	private GLSprite _pro = null;		
	
	private float x;
	private int width;
	private int height;
	private Paint paint_opacity;

	public GLWeekCard(int pos_x, int w, int h, int day) {		
		day_pos = day;
		
		x = pos_x;
		width = w;
		height = h;
		
		paint_opacity = new Paint();
		paint_opacity.setAlpha(200);
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setTextSize(12*ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);
		
		if (_buy == null) _buy = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.buy), paint_opacity);			
		if (_pro == null) _pro = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.pro), paint_opacity);
		
		_str1 = new GLStringChanger(500, paint_opacity, Paint.Align.CENTER, 0, 0);
		_str2 = new GLStringChanger(500, paint_opacity, Paint.Align.CENTER, 0, 0);
		
	}
	
	
	public WeatherDay getData() {
		return data;
	}	
	
	public void updateData(WeatherDay data, Date dateOfDay) {		
		this.data = data;
		if ((data != null)&&(data.date != null)) dayDate = data.date;
		else dayDate = dateOfDay;
		upd = 0;
	}	
	
	
	public void calculate(float timeDeltaMilliSeconds){		
		
		_str1.calculate(timeDeltaMilliSeconds);
		_str2.calculate(timeDeltaMilliSeconds);		
		
		if (upd < 500) upd+=timeDeltaMilliSeconds;
		if (upd > 500) upd = 500;		
	}
	
	
	public void  draw(GL10 gl, float y) {
		
		GLSprite img;
			
		// With no data the icon comes from a null card. Otherwise the day part is used, and the
		// night part only when the day part is null.
		if (data == null) 
			{
				img = GLDayCard.getIcon(null, day_pos);		
			}
		else
			if (data.day != null) 
				{
					img = GLDayCard.getIcon(data.day, day_pos);
				}
			else  
				{
					img = GLDayCard.getIcon(data.night, day_pos);
				}
		img.resetSize();			
		
		float new_height = img.getHeight();
		float new_width = img.getWidth();
		// Centres the icon in the box that spans x to x+width and y to y+height.
		float x_p = x + width/2 - new_width/2.f;
		float y_p = height/2+y - new_height/2.f;					
		
		img.move(x_p, y_p, 0);
		img.setAlpha(upd/500f);
		img.draw(gl);
		
		// Slot 3 with no data shows the two labels: one near the top of the box and one near the
		// bottom.
		if ((data == null)&&(day_pos == 3)){
			_buy.move(x+( width- _buy.getWidth())/2.f, height +y - _buy.getHeight() - 4*ResourceManager.getDensity(), 0);
			_buy.draw(gl);
			
			_pro.move(x+( width- _pro.getWidth())/2.f, 3*ResourceManager.getDensity() + y, 0);
			_pro.draw(gl);			
		} else {	
						
			String str_data = Helper.getDayShortName(dayDate);
			_str1.update(str_data);
			_str1.move(x+(width/2), height +y - paint_opacity.getTextSize()- 4*ResourceManager.getDensity());
			_str1.draw(gl);			
			
			// In demo mode the lower line is always "Demo", whatever the data holds.
			if (SettingsMng.instance().getBool(BoolValue.IsDemo)){
				_str2.update("Demo");
				_str2.move(x+(width/2), 3*ResourceManager.getDensity() + y);
				_str2.draw(gl);
			} else {			
					
				str_data = ResourceManager.getText(R.string.NA);
				if (data == null) {					
					_str2.update(str_data);
					_str2.move(x+(width/2), 3*ResourceManager.getDensity() + y);
					_str2.draw(gl);
				}
				else {				
					// Builds the day and night temperatures: day 12 and night -2 give "+12°/-2°".
					// With only a night value the line is "-2°", and with neither it is empty.
					str_data = "";
					if ((data.day != null) && (data.day.getTemperche() != WeatherCard.VALUE_NONE)) {
						str_data += data.day.getTemperche() > 0 ? "+" : "";
						str_data += String.valueOf(data.day.getTemperche())+"°";
					}
					if ((data.night != null) && (data.night.getTemperche() != WeatherCard.VALUE_NONE)) {
						// The slash is added only after a day value has been written.
						str_data += str_data != "" ? "/" : "";
						str_data += data.night.getTemperche() > 0 ? "+" : "";
						str_data += String.valueOf(data.night.getTemperche())+"°";
					}				
					_str2.update(str_data);
					_str2.move(x+(width/2), 3*ResourceManager.getDensity() + y);
					_str2.draw(gl);
				}
			}
		}					
	}
	
}
