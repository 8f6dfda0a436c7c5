/*
 * Draws the weather wallpaper on a Canvas from its own thread: each pass locks the surface, runs a
 * Mover and then a SimpleCanvasRenderer over one shared sprite list, and posts the canvas. The run
 * and wait flags are set by stopPainting, pausePainting and resumePainting, and a notify on this
 * object wakes the loop when it is blocked after a frame. Weather is chosen the same way as in
 * GLLiveWallpaperPainting, and touches can add a star effect.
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

public class LiveWallpaperPainting extends Thread {
	private SurfaceHolder surfaceHolder;
	/**
	 * Set to true when the thread starts; clearing it ends the loop after the current frame.
	 */
	private boolean run;
	/**
	 * When true, the thread blocks after a frame until some notify on this object.
	 */
	private boolean wait;

	private Mover animation_mover = null;
	private SimpleCanvasRenderer animation_renderer = null;

	private WeatherDay day_data = null;
	private WeatherCard curentWeather = null;
	private int curentDay = -1;
	private long _lastWeatherUpdate = 0;

	private BackgroundSprite background;
	private DarkSprite dark;
	private LaitningSprite lait;
	private SunSprite sun;
	private CloudSprite cloud;
	private RainSprite rain;
	private TermometrSprite termometr;
	/**
	 * Its radius comes from setSurfaceSize, and it takes touch points in doTouchEvent.
	 */
	private StarsSprite stars;

	private DayNavigatorSprite.OnWeatherChangeListner weatherChangeListner;

	/**
	 * Builds everything but does not start drawing; the caller must start the thread.
	 */
	public LiveWallpaperPainting(SurfaceHolder surfaceHolder, Context context) {
		this.surfaceHolder = surfaceHolder;
		wait = false;

		background = new BackgroundSprite();
		dark = new DarkSprite();
		lait = new LaitningSprite(dark);
		sun = new SunSprite(dark);
		cloud = new CloudSprite();
		rain = new RainSprite();
		termometr = new TermometrSprite();
		stars = new StarsSprite();
		
		update();
		
		weatherChangeListner = new DayNavigatorSprite.OnWeatherChangeListner() {
			public void dayChange(float time) {
				background.update(time);
				cloud.setCurentDislocation(background.getDislocation());
			}

			public void weatherChange(WeatherCard newWeather, int day) {
				termometr.update(newWeather);
				sun.setDay(day);
				if (newWeather != null){
					rain.UpdateData(newWeather.precipitationType);
					cloud.UpdateData(newWeather.cloudType);
					dark.setDark(false);
					sun.setVisible(true);
					lait.setLaitning(newWeather.isLighting);
				} 
				else {
					rain.UpdateData(PrecipitationType.none);
					cloud.UpdateData(CloudType.no_cloud);
					dark.setDark(true);
					sun.setVisible(false);
					lait.setLaitning(false);
				}
			}

			public void goToWeb() {
			}
		};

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

		// The mover gets the same list as the renderer, so each frame draws what was just
		// advanced.
		animation_mover = new Mover();
		animation_mover.setRenderables(renderableArray);
		doOffsetsChanged(0);
	}
	
	public void update(){
		switch (SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos)){
			case 0: termometr.updatePositions(VerticalPositions.Top); break;
			case 1: termometr.updatePositions(VerticalPositions.Center); break;
			case 2: termometr.updatePositions(VerticalPositions.Down); break;
		}
	}

	/**
	 * Drawing stops only at the end-of-frame check, so a frame already in progress still finishes.
	 */
	public void pausePainting() {
             wait = true;
             synchronized (this) {
                  notify();
             }
	}

	public void resumePainting() {
             wait = false;
             synchronized (this) {
                  notify();
             }
	}

	/**
	 * The notify wakes a paused thread so it sees run cleared and leaves the loop.
	 */
	public void stopPainting() {
		run = false;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void run() {
		setName("PririVelLiveWallpaperThread");
		run = true;
		Canvas c = null;
		while (run) {
			c = null;
			try {
				// Any exception from locking or drawing is printed and the loop goes on. The
				// finally posts every canvas that was obtained, so the surface is not left locked.
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					doDraw(c);
				}
			} catch (Exception e) {				
				e.printStackTrace();
			} finally {
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
			// Waiting is checked after each frame, unless a stop came during it. Any notify wakes
			// the thread, and interrupts are swallowed.
			synchronized (this) {
				if (wait && run) {
					try {
						wait();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	public void setSurfaceSize(int width, int height) {
		background.updateSize(width,height);
		dark.updateSize(width, height);
		// A fifth of the shorter side: for example, 1080 by 1920 gives 216.
		stars.setRadius(Math.min(width, height)/5);
		synchronized (this) {
			notify();
		}		
	}
	
    /**
     * Skips a repeat of the same card by reference, but always passes null on.
     */
    private void updateWeather(WeatherCard new_card) {
           if (curentWeather != new_card || new_card == null) {
                 curentWeather = new_card;
                 weatherChangeListner.weatherChange(curentWeather, 0);
           }
    }

	/**
	 * Reloads today's weather only when the stored update time or the date changes, and fills
	 * empty parts from night back to morning. It then picks a card by swipe range (1/6, 0.5, 5/6)
	 * or by clock hour.
	 */
	public void doOffsetsChanged(float day_pos) {
		weatherChangeListner.dayChange(day_pos);
		
		int dayOfMounth = Calendar.getInstance().getTime().getDate();
		Long lastWeatherUpdate = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);

		if (_lastWeatherUpdate != lastWeatherUpdate || curentDay != dayOfMounth) {
			curentDay = dayOfMounth;
			_lastWeatherUpdate = lastWeatherUpdate;

			WeatherData week_data = LocalDataMng.getWeather();
			int day_dislocation = 0;

			if (week_data != null) { 		
				Date curentDate = new Date();
				// year, month and day packed into one comparable number
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();
				int date_of_day;
				int i;
				for (i = 0; i < 4; i++) {	
					date_of_day =  week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();
					if (curent_dat <= date_of_day ) {
						break;
					}
				}			
				int day_of_week = i + day_dislocation;
	
				day_data = week_data.getDay(day_of_week).clone();
				if (day_data.evening == null && day_data.night != null) {
					day_data.evening = day_data.night;
				}
				if (day_data.day == null && day_data.evening != null) {
					day_data.day = day_data.evening.clone();
					day_data.day.isDay = true;
				}
				if (day_data.morning == null && day_data.day != null) {
					day_data.morning = day_data.day;
				}
			}
		}
		if (day_data == null) {
			updateWeather(null);
			dark.update(0);
			sun.setDayTime(0);
		} else {
			
			if (SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide)) {
				dark.update(day_pos);
				sun.setDayTime(day_pos);
				if (day_pos < 1f / 6f) {
					updateWeather(day_data.morning);						
				} else if(day_pos < 0.5f) {
					updateWeather(day_data.day);
				} else if(day_pos < 5f / 6f) {
					updateWeather(day_data.evening);
				} else {
					updateWeather(day_data.night);
				}
			} else {
				Date d = new Date();
				int hour = d.getHours();
				if (hour >= 6 && hour <=20 ){
					dark.update(1f / 3f);
					sun.setDayTime(1f/3f);
				}
				else{
					dark.update(1);
					sun.setDayTime(1);
				}
				if (hour < 10) {
					updateWeather(day_data.morning);
				} else if (hour < 17) {
					updateWeather(day_data.day);
				} else if (hour < 21) {
					updateWeather(day_data.evening);
				} else {
					updateWeather(day_data.night);
				}
			}
		}
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Clears wait and notifies, so a touch restarts the draw loop even while it is paused.
	 */
	public void doTouchEvent(MotionEvent event) {
		if (SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper)){
			stars.onDown(event.getX(), event.getY());
		}
		wait = false;

		synchronized (this) {
			notify();
		}
	}

	/**
	 * Animation is advanced before drawing, so every frame shows the updated state.
	 */
	private void doDraw(Canvas canvas) {
		if (animation_mover != null) {
			animation_mover.run();
		}

		if (animation_renderer != null) {
			animation_renderer.drawFrame(canvas);
		}
	}

}
