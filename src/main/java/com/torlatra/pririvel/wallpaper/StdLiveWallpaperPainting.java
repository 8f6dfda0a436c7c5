/*
 * Drives a live wallpaper: it builds a fixed set of sprites and, in a loop, advances and draws
 * them onto the surface. It also picks which part of a stored forecast day to show, based on the
 * scroll offset or the clock. Offset changes flow from doOffsetsChanged, which selects a
 * WeatherDay and a card, through updateWeather to the listener that sets each sprite's state. The
 * pause, resume, stop, size and touch methods change the wait and run flags or sprite state and
 * then notify this object's monitor, which run waits on between frames.
 */
package com.torlatra.pririvel.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.torlatra.pririvel.Mover;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.VerticalPositions;
import com.torlatra.pririvel.graphic.standart.Renderable;
import com.torlatra.pririvel.graphic.standart.SimpleCanvasRenderer;
import com.torlatra.pririvel.graphic.standart.sprite.BackgroundSprite;
import com.torlatra.pririvel.graphic.standart.sprite.CloudSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DarkSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DayNavigatorSprite;
import com.torlatra.pririvel.graphic.standart.sprite.LaitningSprite;
import com.torlatra.pririvel.graphic.standart.sprite.RainSprite;
import com.torlatra.pririvel.graphic.standart.sprite.StarsSprite;
import com.torlatra.pririvel.graphic.standart.sprite.SunSprite;
import com.torlatra.pririvel.graphic.standart.sprite.TermometrSprite;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StdLiveWallpaperPainting implements LiveWallpaperPainter {

	/* sprite */
	private BackgroundSprite background;
	/**
	 * Passed to the lightning and sun sprites' constructors, so all three share one instance.
	 */
	private DarkSprite dark;
	private LaitningSprite	lait;
	private SunSprite	sun;
	private CloudSprite cloud;	
	private RainSprite rain;
	private TermometrSprite termometr;
	private StarsSprite stars;
	
	/* renderers */
	private Mover animation_mover = null;
	/**
	 * Mover and renderer receive the same list, so each frame moves and then draws the same
	 * sprites.
	 */
	private SimpleCanvasRenderer animation_renderer = null;
		
	/**
	 * Stays null until forecast data exists; once built, it is kept until the stored update time
	 * or the day of month changes.
	 */
	private WeatherDay day_data = null;
	/**
	 * Compared by reference in updateWeather to skip repeated listener calls.
	 */
	private WeatherCard curentWeather = null;
	/**
	 * -1 never equals a day of month, so the first doOffsetsChanged always rebuilds day_data.
	 */
	private int curentDay = -1;
	private long _lastWeatherUpdate = 0;
	/**
	 * wait makes run block after each frame until notified; run keeps the loop going and is
	 * cleared only by stopPainting.
	 */
	private boolean wait;
	private boolean run;
	private SurfaceHolder surfaceHolder;	
		
	/**
	 * update() can run before the listener exists because it touches only the thermometer.
	 * weatherChangeListner must be assigned before the final doOffsetsChanged(0), since that call
	 * dereferences it.
	 */
	public StdLiveWallpaperPainting(SurfaceHolder surfaceHolder, Context context)
	{
		super();			
		
		this.surfaceHolder = surfaceHolder;
		wait = false;
			
		/* sprites */
		background = new BackgroundSprite();
		dark = new DarkSprite();
		lait = new LaitningSprite(dark);
		sun = new SunSprite(dark);
		cloud = new CloudSprite();
		rain = new RainSprite();
		termometr = new TermometrSprite();
		stars = new StarsSprite();
		
		/* apply settings */
		update();
					
		
		weatherChangeListner = new  DayNavigatorSprite.OnWeatherChangeListner() {
							
			@Override
			public void dayChange(float position) {		
				
				background.update(position);				
				cloud.setCurentDislocation(background.getDislocation());				
			}

			@Override
			public void weatherChange(WeatherCard card, int pos_index) {
								
				/* termometr */
				termometr.update(card);
				
				/* sun */
				sun.setDay(pos_index);
				
				// A null card means no forecast: no rain, no clouds, dark on, sun hidden, no
				// lightning.
				if (card != null)
				{										
					rain.UpdateData(card.precipitationType);	
					
					cloud.UpdateData(card.cloudType);
					
					dark.setDark(false);
					
					sun.setVisible(true);
					
					lait.setLaitning(card.isLighting);
				}
				else
				{					
					rain.UpdateData(PrecipitationType.none);					
					cloud.UpdateData(CloudType.no_cloud);
					
					dark.setDark(true);	
					
					sun.setVisible(false);
					
					lait.setLaitning(false);
				}				
			}

			@Override
			public void goToWeb() { }			
			
		};
		
		/* renderers */
		ArrayList<Renderable> renderableArray = new ArrayList<Renderable>();
		renderableArray.add(background);
		renderableArray.add(sun);
		renderableArray.add(cloud);
		renderableArray.add(rain);
		renderableArray.add(dark);
		renderableArray.add(lait);		
		renderableArray.add(termometr);
		renderableArray.add(stars);
		
		animation_renderer = new SimpleCanvasRenderer();
		animation_renderer.setRenderable(renderableArray);
		
		animation_mover = new Mover();
		animation_mover.setRenderables(renderableArray);
		
		/* update params */		
		doOffsetsChanged(0);
	}
	
	/**
	 * Setting values 0, 1 and 2 map to Top, Center and Down; any other value leaves the
	 * thermometer where it was.
	 */
	public void update()
	{
		/* update from settings */
		switch(SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos))
		{
		case 0:
			termometr.updatePositions(VerticalPositions.Top); break;
		case 1:
			termometr.updatePositions(VerticalPositions.Center); break;
		case 2:
			termometr.updatePositions(VerticalPositions.Down); break;
	}
	}
	
	public void pausePainting() {
		wait = true;
		synchronized (this) {
			this.notify();
		}
	}
		
	public void resumePainting() {
		wait = false;
		synchronized (this){
			this.notify();
		}
	}
		
	/**
	 * The notify wakes a paused loop so it rechecks run and exits.
	 */
	public void stopPainting() {
		run = false;
		synchronized (this) {
			this.notify();
		}
	}
	
	/**
	 * A locked canvas is posted even if drawing throws; exceptions are printed and the loop goes
	 * on.
	 */
	public void run() {
		run = true;
		Canvas c = null;
		while(run) {
			c = null;
			try {
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					doDraw(c);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			synchronized (this) {
				if(wait && run) {
					// While paused, each notify from here or the setters lets exactly one frame be
					// drawn; a stop that came during the frame ends the loop instead.
					try { wait();} catch(Exception e) {}
				}
			}
		}
	}
	
	public void setSurfaceSize(int width, int height) {
		
		/* update sizes */
		background.updateSize(width, height);
		dark.updateSize(width, height);				
			
		/* star radius */
		stars.setRadius(Math.min(width, height) / 5);
		
		synchronized (this) {
			this.notify();
		}
	}
	
	private void updateWeather(WeatherCard new_card)
	{
		// A null card always fires, so each call without data re-applies the dark state. Because
		// morning may share its object with day, and evening with night, moving between those
		// pairs fires nothing.
		if (curentWeather != new_card || new_card == null)
		{
			curentWeather = new_card;					
			weatherChangeListner.weatherChange(curentWeather, 0);
		}		
	}
	
	public void doOffsetsChanged(float position) 
	{
		weatherChangeListner.dayChange(position);	
		
		/* get current day */
		int day = Calendar.getInstance().getTime().getDate();	
		Long lastWeatherUpdateLong = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);
		
		
		// The day data is rebuilt only when the stored update time or today's day of month differs
		// from the last values seen.
		if (_lastWeatherUpdate != lastWeatherUpdateLong || curentDay != day)
		{
				
			curentDay = day;
			_lastWeatherUpdate = lastWeatherUpdateLong;	
			
			/*
			 *  Вычисление дня с которого начинается прогноз
			 *  
			 * 
			 */		
			int day_dislocation = 0;
			WeatherData week_data = LocalDataMng.getWeather();					
						
			if (week_data != null)
			{							
				Date curentDate = new Date();
				
				// month*40+day is at most 11*40+31=471 < 500, so keys sort like dates, e.g. 5
				// March gives 85 and 28 February gives 68 in the same year.
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();				
								
				int i;
				// Finds the first of days 0 to 3 not before today; if none qualifies, i ends at 4
				// and day 4 is taken.
				for (i = 0; i < 4; i++)
				{
					int date_of_day = week_data.getDay(i).date.getYear() * 500
									+ week_data.getDay(i).date.getMonth() * 40
									+ week_data.getDay(i).date.getDate();
					
					if (curent_dat <= date_of_day) break;										
				}				
				
				day_data = week_data.getDay(i + day_dislocation).clone();
				/*
				 *  Установить дефолтные значения, в случае отсуствия
				 * 
				 */
				if (day_data.evening == null && day_data.night != null)
					day_data.evening = day_data.night;
				
				if (day_data.day == null && day_data.evening != null)
				{
					day_data.day = day_data.evening.clone();
					day_data.day.isDay = true;
				}
						
				if (day_data.morning == null && day_data.day != null)
					day_data.morning = day_data.day;
			}			
		}
		
		/* if day prognosis not rdy, update without her */
		if (day_data == null)
		{
			/* Update weather data */		
			updateWeather(null); 		
			
			/* update background */
			dark.update(0);		
			
			/* Move day */
			sun.setDayTime(0);
		}
		else
		{						
			// With this setting on, the scroll offset is the time of day, e.g. 0.1 gives morning,
			// 0.4 day, 0.7 evening and 0.9 night.
			if (SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide))
			{
				dark.update(position);
								
				sun.setDayTime(position);
				
				/*
				 * Set animation positions
				 * 
				 */
				if (position < 1f/6f)				
					updateWeather(day_data.morning);			
				else if (position < 1f/2f)					
					updateWeather(day_data.day);				
				else if (position < 5f/6f)					
					updateWeather(day_data.evening);				
				else					
					updateWeather(day_data.night);									
			}
			else 
			{							
						
				// Without it, the clock decides: hours 6 to 20 light the scene at 1/3 and other
				// hours at 1. The card switches at 10, 17 and 21, so at hour 3 the scene is at
				// night lighting but shows the morning card.
				int hour = new Date().getHours();
						
				/*
				 * Set animation positions
				 * 
				 */			
				if (hour >= 6 && hour <=20)
				{
					dark.update(1f/3f);						
					sun.setDayTime(1f/3f);
				}
				else
				{
					dark.update(1);
					sun.setDayTime(1);
				}
				
				if (hour < 10)
					updateWeather(day_data.morning);
				else if (hour < 17)
					updateWeather(day_data.day);					
				else if (hour < 21)
					updateWeather(day_data.evening);
				else
					updateWeather(day_data.night);						
			}							
		}
		
		/* notify animation, that he have to redrae*/
		synchronized (this) {
			this.notify();
		}		
	}
	
	/**
	 * Clearing wait means drawing keeps running after a touch until pausePainting is called again.
	 */
	public void doTouchEvent(MotionEvent event) {
		if (SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper)) {
            stars.onDown(event.getX(), event.getY());
        }
		
		/* notify animation, that he have to redrae*/
		wait = false;
		synchronized (this) {
			this.notify();
		}	
	}
	
	/**
	 * Each frame advances the animation before drawing, so the drawn frame shows the moved state.
	 */
	private void doDraw(Canvas canvas) {
		
		if(animation_mover != null) {
			animation_mover.run();
		}
		
		if(animation_renderer != null) {
			animation_renderer.drawFrame(canvas);
		}
	}
	
	/* listener - navigator/GoeWeb */
	private DayNavigatorSprite.OnWeatherChangeListner weatherChangeListner;
	
}
