/*
 * Shows one day's weather as an icon with a right-aligned temperature string, cross-fading from
 * the previous reading to a new one. updateData queues new data and resets a progress counter.
 * calculate advances that counter up to 500 and then makes the new data current, and draw blends
 * both icons by the counter. The most recently constructed card is kept in a static field whose
 * icon cache the static getIcon methods use, so a card must exist before they are called.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class GLDayCard {
	
	
	
	private float x, y, width, height;
	
	private Paint paint_opacity;
	

	/**
	 * curent_data is what is shown; new_data holds the incoming reading while a fade is running
	 * and is null otherwise.
	 */
	private  WeatherCard curent_data = null; 
	private  WeatherCard new_data = null;
	
	/**
	 * Fade progress from 0 to 500, summed from the time argument of calculate.
	 */
	private float _upd = 0;
	private GLStringChanger _str  = null; 
	
	
	/**
	 * Sprites cached by drawable id, so each icon is created once and shared by every caller of
	 * getIcon.
	 */
	private HashMap<Integer, GLSprite> icons =new HashMap<Integer, GLSprite> ();
	
	public static GLDayCard _instance;
	
	public GLDayCard(float pos_x,  float w, float h){
		x = pos_x;
		width = w;
		height =h;
		
		paint_opacity = new Paint();
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setAlpha(200);
		paint_opacity.setTextSize(12 * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);
		
		_str = new GLStringChanger(500, paint_opacity, Paint.Align.RIGHT, 0, 0); 
		
		_instance = this;
	}
	
	
	public void updateData(WeatherCard data){
		// If a fade is still pending, its target becomes current at once, so only the latest two
		// readings ever blend.
		if (new_data != null)
			curent_data = new_data;
		
		new_data = data;
		
		_upd  =0;
		if (SettingsMng.instance().getBool(BoolValue.IsDemo)){
			_str.update("Demo");
		} else {
						
			String str_data = ResourceManager.getText(R.string.NA);
			// Positive values get a plus sign: 5 becomes +5°, -3 stays -3° and 0 stays 0°; missing
			// data shows the NA text.
			if ((data != null) && (data.getTemperche() != WeatherCard.VALUE_NONE)){
				str_data = data.getTemperche()+ "°";
				if (data.getTemperche()>0)
					str_data = "+"+str_data;
				} 
			
			_str.update(str_data);
		}
	}
	
	
	public void calculate(float time){
		
		_str.calculate(time);
		// Clamping makes the comparison with 500 exact: progress 480 plus 33 becomes 500 and the
		// swap happens on that frame. Once progress is at 500, nothing changes until the next
		// updateData.
		if (_upd<500){
			_upd +=time;
			if (_upd >500)
				_upd = 500;			
					
			if (_upd ==500){
				curent_data = new_data;
				new_data = null;
			}
		}
	}
	
	public static GLSprite getIcon(WeatherCard data){
		return getIcon( data, 0);
	}
	
	public static GLSprite getIcon(WeatherCard data, int day){
				int id = getIconId(data, day);
		
				if (!_instance.icons.containsKey(id))
					_instance.icons.put(id, GLSpriteFactory.createResourceSprite(id));
				
				return _instance.icons.get(id); 
	}
	
	/**
	 * Lightning outranks precipitation, which outranks cloud cover, and some icons have separate
	 * day and night variants. Without a temperature, day index 3 on a free license shows the key
	 * icon and every other case shows the not-available icon.
	 */
	public static int getIconId(WeatherCard data,  int day){
		int id = 0;
		if ((data != null) && (data.getTemperche() != WeatherCard.VALUE_NONE)) {
			if (data.isLighting){					
				id = data.isDay ?  R.drawable.icon_10  : R.drawable.icon_11; 
			} else {
				switch (data.precipitationType) {
					case snow_low: id =  data.isDay ?  R.drawable.icon_8  : R.drawable.icon_9; break;
					case snow_high: id =  R.drawable.icon_13; break;
					case snow_and_rain: id =  R.drawable.icon_14 ;  break;
					case rain_low: 
					case rain_medium: id = data.isDay ?  R.drawable.icon_6  : R.drawable.icon_7 ;  break;
					case rain_high: id =  R.drawable.icon_12 ; break;	
					default: {
							// no precipitation: pick the icon by cloudiness
							switch (data.cloudType) {
							case light: id =	data.isDay ?  R.drawable.icon_2  : R.drawable.icon_3;  break;
							case medium: id =  data.isDay ?   R.drawable.icon_4  : R.drawable.icon_5 ; break;
							case strong: id =  R.drawable.icon_15 ; break;
							default:id = data.isDay ?  R.drawable.icon_0  : R.drawable.icon_1;
																		
							} 
				}
							
				}
			}
		} else {
			
			if ((day ==3) && LicenseManager.isFree()){
				id = R.drawable.key;
			}else
				id = R.drawable.icon_na;
		}
		
		return id;
	}
	
	
	/**
	 * op is the fade weight from 0 to 500 and becomes alpha op/500; a zero weight or null data
	 * draws nothing. The shared sprite is resized to 34 density pixels high, keeping its aspect,
	 * so 64x48 at density 1 becomes about 45.3x34.
	 */
	private void drawIcon( GL10 gl, WeatherCard data, float op){
		
		if ((op != 0) && (data != null)){
			GLSprite img = getIcon( data);
			float new_height  = 34 * ResourceManager.getDensity();
			float new_width =  img.getWidth() * new_height /img.getHeight() ;
			img.resize(new_width, new_height);			
			float x_p = x + 4 * ResourceManager.getDensity();
			float y_p =y + ((height/2) - new_height/2); 
			img.move(x_p, y_p,0);	
			img.setAlpha(op / 500.0f);
			img.draw(gl);
			_str.move(x + width - 5 * ResourceManager.getDensity() , y + (height - paint_opacity.getTextSize()) / 2);
            _str.draw(gl);
		}
	}
	/**
	 * During a fade the two weights sum to 500: at progress 125 the new icon draws at alpha 0.25
	 * and the old one at 0.75.
	 */
	public void draw(GL10 gl , float y) {
		
		this.y = y;
		if (_upd<500){
			drawIcon( gl,  new_data,  _upd);
			drawIcon( gl,  curent_data,  500 - _upd);
		} else
			drawIcon( gl,  curent_data,  500);
		
	}
}
