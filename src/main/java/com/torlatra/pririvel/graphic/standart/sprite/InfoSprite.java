/*
 * An information panel that slides vertically at the top of the screen. It dims the area above its
 * label and draws the city name, the weather description, an optional FPS readout and six data
 * cards side by side. Its vertical offset pos snaps between three stops kept by yAlignment, except
 * while a finger drags it. onDown, onMove and onUp handle taps on the city label, pass drags to
 * one selected card and move the panel. update pushes WeatherCard values into the cards. calculate
 * also measures frame rate from draw calls and reports bucketed results through Apsalar.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.graphic.standart.Renderable;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

public class InfoSprite extends Renderable
{
	private DataCard dat_provider;
	private DataCard dat_wind;
	private DataCard dat_humidity;
	private DataCard dat_sunriseset;
	private DataCard dat_uv;
	private DataCard dat_barometer;
	
	private DataCard selected_dat;
	
	public InfoSprite(Context ctx)
	{
		_width = ResourceManager.getWidth();
		// The panel is 110dp tall: 90dp for the cards plus 20dp.
		_height = ResourceManager.getDensity()*90 + ResourceManager.getDensity()*20;
		
		mBitmapLabel = ResourceManager.getBitmap(R.drawable.label);
		
		panelHeight = mBitmapLabel.getHeight();
		yAlignment = new Alignment(1000);
		// The three stops are fully collapsed at 0, 20dp, and fully open at _height.
		yAlignment.addAligment(0);
		yAlignment.addAligment(20*ResourceManager.getDensity());
		yAlignment.addAligment(_height);
		
		//Initialize paints
		paint_black = new Paint();
		paint_black.setColor(Color.BLACK);
		paint_black.setAlpha(128);
		paint_text = new Paint(); 
		paint_text.setColor(Color.WHITE); 
		paint_text.setTextAlign(Paint.Align.CENTER); 
		paint_text.setTextSize(16*ResourceManager.getDensity()); 
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT); 
		
		//Initialize data cards
		float k = 0;
		int count = 6;
		// The six cards split the width evenly. At 1080px each is 180px wide, and card k starts at
		// k*180. Each is created at -_height and drawn relative to pos.
		dat_humidity = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_humidity), ResourceManager.getText(R.string.lblHumidity));
		k++;
		dat_wind = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_windrose), ResourceManager.getText(R.string.lblWind));
		k++;
		dat_barometer = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_barometer), ResourceManager.getText(R.string.lblPressure));
		k++;
		dat_sunriseset = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_sunriseset), ResourceManager.getText(R.string.lblSunrise));
		k++;
		dat_uv = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_uv), ResourceManager.getText(R.string.lblUV));
		k++;
		dat_provider = new DataCard(k*_width/count, -_height, _width/count, _height, ResourceManager.getBitmap(R.drawable.icon_na), ""); 
		dat_provider.setLinkLines(false, true, true);
	}
	
	int cityWidth = 0; 
	private boolean cityIsPushed = false;
	Runnable cityClickListner = null; 
	private boolean providerIsPushed = false;
	Runnable providerClickListner = null; 
	int providerWidth = 0;
	
	/**
	 * One listener then serves both the city tap and the provider tap.
	 */
	public void setClickListners(Runnable onCityClick)
	{
		setClickListners(onCityClick, onCityClick);
	}
	
	public void setClickListners(Runnable onCityClick, Runnable onProviderClick)
	{
		cityClickListner = onCityClick;
		providerClickListner = onProviderClick;
	}
	
	private int count = 0;
	/**
	 * These totals and countOfTest are static, so all instances share them, and each of the two
	 * reports fires only once per process.
	 */
	private static float totalTime = 0; 
	private static float totalFrames = 0;
	private float time;
	private float fps;
	
	private static int countOfTest = 0;
	
	@Override
	public void calculate(float timeDelta)
	{
		
		time += timeDelta;
		// Measurement runs in 3-second windows. count is the number of draw calls in the window,
		// so fps is draws per second of calculate time.
		if(time > 3.0f)
		{
			
			countOfTest++;
			totalTime += time;
			totalFrames += count;
			// The 10th window reports that window's rate. The 20th reports the average over all
			// windows so far. For example, 90 frames in 3.0s gives exactly 30, which is not >30,
			// so it falls into ">25".
			if(countOfTest == 10)
			{
				String evt = "FPS ";
				fps = count/time;
				if(fps > 30)
				{
					evt += ">30";
				} else if (fps > 25)
				{
					evt += ">25";
				} else if (fps > 20)
				{
					evt += ">20";
				} else if (fps > 15)
				{
					evt += ">15";
				} else if (fps > 10)
				{
					evt += ">10";
				} else if (fps > 5)
				{
					evt += ">5";
				} else
				{
					evt += "very low";
				}
				Apsalar.event(evt);
			}
			if(countOfTest == 20)
			{
				String evt = "FPS AVG ";
				fps = totalFrames/totalTime;
				if(fps > 30)
				{
					evt += ">30";
				} else if (fps > 25)
				{
					evt += ">25";
				} else if (fps > 20)
				{
					evt += ">20";
				} else if (fps > 15)
				{
					evt += ">15";
				} else if (fps > 10)
				{
					evt += ">10";
				} else if (fps > 5)
				{
					evt += ">5";
				} else
				{
					evt += "very low";
				}
				Apsalar.event(evt);
			}
			fps = count/time;
			time = 0;
			count = 0; 
		}
		
		// The snap animation is paused during a drag so it does not fight the finger.
		if(!down)
			if(yAlignment.Calculate(timeDelta))
				pos = yAlignment.getPos();
		
		// DataCard.calculate is called statically once per frame, not once per card.
		DataCard.calculate(timeDelta);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		//Draw background panel
		canvas.drawRect(0, 0, _width, pos, paint_black);
		canvas.drawBitmap(mBitmapLabel, 0, pos, null);
		
		String city_name = getCityName();
		
		//Draw corresponding texts
		paint_text.setTextAlign(Paint.Align.LEFT);
		// The city name is drawn left-aligned 4dp from the edge, with its baseline one text height
		// below the panel edge.
		canvas.drawText(city_name, (4)*ResourceManager.getDensity() , pos + paint_text.getTextSize(), paint_text);
		paint_text.setTextAlign(Paint.Align.RIGHT);
		paint_text.setColor(Color.rgb(200, 200, 200));
		paint_text.setTextAlign(Paint.Align.CENTER);
		// The description is centered just above the label and passed through getCroupString with
		// the screen width minus 12dp.
		canvas.drawText(ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(description), paint_text, ResourceManager.getWidth()-12*ResourceManager.getDensity()), _width/2, pos - 0.4f*paint_text.getTextSize(), paint_text);
		if(SettingsMng.instance().getBool(BoolValue.IsShowFps))
		{
			paint_text.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf((int)fps) + " fps" , _width/2, pos + paint_text.getTextSize(), paint_text);
		}
		// paint_text is shared, so its colour is put back to white before the cards and later
		// frames use it.
		paint_text.setColor(Color.WHITE);
		
		//Draw Weather Values
		dat_wind.draw(canvas, pos);
		dat_humidity.draw(canvas, pos);
		dat_sunriseset.draw(canvas, pos);
		dat_uv.draw(canvas, pos);
		dat_barometer.draw(canvas, pos);
		dat_provider.draw(canvas, pos); 
		
		// Counting happens in draw, so the FPS figures reflect frames actually drawn.
		count++;
	}
	
	/**
	 * Demo mode replaces the name with a fixed text. An empty city shows the current-location
	 * label, and any name is bracketed. A ▼ is appended when a city listener exists. onDown
	 * measures this same string for the tap area, so both must match.
	 */
	private String getCityName()
	{
		String city_name = LocalDataMng.getWeather().getCityInfo().CityName;
		
		if(SettingsMng.instance().getBool(BoolValue.IsDemo))
		{
			city_name = ResourceManager.getText(R.string.stopPrsintation);
		}
		else
		{
			if ("".equals(city_name))
				city_name = "["+ResourceManager.getText(R.string.curent_location)+"]";
			else
				city_name = "["+city_name+"]";
			
			if(city_name == "")
				city_name = ResourceManager.getText(R.string.chooseCity);
			else
			{
				if (cityClickListner != null)
					city_name += '\u25BC' ;
			}
		}
		return city_name;
	}
	
	public int getPos()
	{
		return yAlignment.getPosIndex();
	}
	
	@Override
	public Boolean onDown(float x, float y)
	{ 
		if(cityClickListner != null)
		{
			cityWidth = 0;
			cityIsPushed = false;
			String city_name = getCityName();
			// The tappable width is the measured text plus the 4dp left inset used when drawing.
			cityWidth = ResourceManager.getStringWidth(city_name, paint_text)+Math.round(4*ResourceManager.getDensity());
			
			// A city tap is armed only inside the label strip, from pos to pos+panelHeight, and
			// left of the text's right end. The tap point is stored to detect drift in onMove.
			if(y >= pos && y <=pos+panelHeight && x >= 0 && x <= cityWidth)
			{
				this.x = x;
				this.y = y;
				cityIsPushed = true;
			}
		}
		
		if(providerClickListner != null)
		{
			providerWidth = 0;
			providerIsPushed = false;
			
			if(y >= pos && y <=pos+panelHeight && x >= _width-providerWidth && x <= _width)
			{
				this.x = x;
				this.y = y;
				providerIsPushed = true;
			}
		}
		
		// Only the first card in this order that accepts the touch becomes selected and receives
		// later moves and the release.
		if(dat_barometer.onDown(x, y, pos))
			selected_dat = dat_barometer;
		else if(dat_humidity.onDown(x, y, pos))
			selected_dat = dat_humidity;
		else if(dat_provider.onDown(x, y, pos))
			selected_dat = dat_provider;
		else if(dat_sunriseset.onDown(x, y, pos))
			selected_dat = dat_sunriseset;
		else if(dat_uv.onDown(x, y, pos))
			selected_dat = dat_uv;
		else if(dat_wind.onDown(x, y, pos))
			selected_dat = dat_wind;
		
		down = false;
		
		// A touch above 40dp below the panel edge starts a possible panel drag and consumes the
		// event. Touches lower down are left for others.
		if(y < pos + 40*ResourceManager.getDensity())
		{
			down = true;
			start_y = (int)y;
			return true;
		}
		
		return false;
	}
	
	private int start_y = 0;
	private Boolean down = Boolean.valueOf(false);
	private Boolean lock = true;
	
	@Override
	public void onMove(float x, float y)
	{
		if(providerIsPushed || cityIsPushed)
		{
			// Moving more than 50dp from the press point cancels a pending city or provider tap.
			double dist = Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2));
			if(dist > 50*ResourceManager.getDensity())
			{
				providerIsPushed = cityIsPushed = false;
			}
		}
		
		if(selected_dat != null)
			selected_dat.onMove(x, y);
		
		if(down)
		{
			// lock clears only once the finger has moved 30dp vertically from the press. Once
			// cleared it stays cleared until onUp, so small jitter never moves the panel. At
			// density 2 that is 60px.
			lock = lock & Math.abs(y - start_y)<30*ResourceManager.getDensity();
			if(!lock)
			{
			
				// start_y is reset after each step so every move adds only the new delta. setPos
				// keeps the alignment in step, so snapping resumes from the dragged spot.
				pos += (int)y - start_y;
				start_y = (int)y;
				yAlignment.setPos(pos);
			}
		}
	}
	
	@Override
	public void onUp(float x, float y)
	{
		// A listener runs only if its tap was still armed at release. All gesture state is then
		// reset for the next touch.
		if(cityIsPushed && cityClickListner != null)
			cityClickListner.run();
		
		if(providerIsPushed && providerClickListner != null)
			providerClickListner.run();
		
		cityIsPushed = providerIsPushed = false;
		
		if(selected_dat != null)
			selected_dat.onUp(x, y);
		
		selected_dat = null;
		lock = true;
		down = false;
	}
	
	public void setPos(int target_pos)
	{
		// The argument goes to alignToIndex, so it selects a stop by index rather than a pixel
		// offset, matching what getPos returns.
		yAlignment.alignToIndex(target_pos);
	}

	private void updatePositions()
	{
	}
	 
	/**
	 * A null card blanks every card and the description. Otherwise humidity and UV appear only
	 * when not VALUE_NONE, sunrise/sunset only when sunrise is non-empty, and wind and barometer
	 * are always blank.
	 */
	public void update(WeatherCard new_data)
	{
		data = new_data;
		updatePositions();
		if(data == null)
		{
			dat_wind.update("", "", "");
			dat_humidity.update("", "", "");
			dat_sunriseset.update("", "", "");
			dat_uv.update("", "", "");
			dat_barometer.update("", "", "");
			dat_provider.update("", "", "");  
			description = "";
		}
		else
		{
			description = data.description;
			dat_wind.update("", "", "");
			if(data.humidity != WeatherCard.VALUE_NONE)
				dat_humidity.update(String.valueOf(data.humidity)+"%");
			else
				dat_humidity.update("", "", "");
			dat_barometer.update("", "", "");
			
			if(!"".equals(data.getSunrise()))
				dat_sunriseset.update(data.getSunrise(), data.getSunset());
			else
				dat_sunriseset.update("", "", "");
			
			
			if(data.uvIndex != WeatherCard.VALUE_NONE)
				dat_uv.update(String.valueOf(data.uvIndex), "UV", "class");
			else
				dat_uv.update("", "", "");
			
			
			dat_provider.setListner(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
	}
	
	public void update()
	{
		// Re-applies the last stored card to refresh every card.
		update(data);
	}
	
	private WeatherCard data = null;
	
	private Bitmap mBitmapLabel;
	
	private String description = "";
	private Alignment yAlignment;
	private int panelHeight = 0;
	
	private Paint paint_black;
	private Paint paint_text;
	private float pos = 0;
}
