/*
 * Runs the weather wallpaper through OpenGL: the constructor builds the sprites, hands them to a
 * SimpleGLRenderer and attaches that renderer to a GLLiveWallpaperView on the given surface. Only
 * one instance is kept in a static field, and getInstance stops the previous one before building a
 * new one. Each call to doOffsetsChanged moves the background and reloads today's WeatherDay when
 * the stored update time or the day of the month has changed. It then picks one of four weather
 * cards, by swipe position or by clock hour, and pushes it through the listener to the sprites.
 */
package com.torlatra.pririvel.wallpaper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.VerticalPositions;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLLiveWallpaperView;
import com.torlatra.pririvel.graphic.gl.SimpleGLRenderer;
import com.torlatra.pririvel.graphic.gl.sprite.GLBackgroundSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLCloudSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLDarkSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLaitningSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLLensFlare;
import com.torlatra.pririvel.graphic.gl.sprite.GLRainSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLSunSprite;
import com.torlatra.pririvel.graphic.gl.sprite.GLTermometrSprite;
import com.torlatra.pririvel.graphic.standart.sprite.DayNavigatorSprite;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GLLiveWallpaperPainting implements LiveWallpaperPainter {
        private SimpleGLRenderer animation_renderer = null;
        private GLLiveWallpaperView _GlLwView;

        /**
         * Today's weather with its empty parts filled in; stays null until weather data is found,
         * and keeps its last value when a reload finds none.
         */
        private WeatherDay day_data = null;
        /**
         * Last card passed to the listener; updateWeather compares against it by reference to skip
         * repeats.
         */
        private WeatherCard curentWeather = null;
        /**
         * Starts at -1, which no day of the month can equal, so the first doOffsetsChanged always
         * loads weather data.
         */
        private int curentDay = -1;
        /**
         * Stored update time seen at the last load; when the stored value differs, the data is
         * loaded again.
         */
        private long _lastWeatherUpdate = 0;


        private GLBackgroundSprite background;
        private GLDarkSprite dark;
        private GLLaitningSprite lait;
        private GLSunSprite sun;
        private GLCloudSprite cloud;
        private GLRainSprite rain;
        private GLTermometrSprite termometr;

        private DayNavigatorSprite.OnWeatherChangeListner weatherChangeListner;

        /**
         * Set by getInstance and cleared by stopPainting.
         */
        private static GLLiveWallpaperPainting _instance = null;

        /**
         * Never reuses an instance: each call stops the current one and builds a new one with its
         * own view and renderer.
         */
        public static GLLiveWallpaperPainting getInstance(SurfaceHolder surfaceHolder, Context context) {
                if (_instance != null) {
                        _instance.stopPainting();
                }
                _instance = new GLLiveWallpaperPainting(surfaceHolder, context);
                return _instance;
        }

        /**
         * Order matters: the sprites must exist before update() and the listener, and the listener
         * must exist before doOffsetsChanged(0), which calls it.
         */
        private GLLiveWallpaperPainting(SurfaceHolder surfaceHolder, Context context) {
                _GlLwView = new GLLiveWallpaperView(surfaceHolder);

                background = new GLBackgroundSprite();
                dark = new GLDarkSprite();
                // Lightning and sun get the same dark sprite that is drawn in the list below.
                lait = new GLLaitningSprite(dark);
                sun = new GLSunSprite(dark, new GLLensFlare());
                cloud = new GLCloudSprite();
                rain = new GLRainSprite();
                termometr = new GLTermometrSprite();

                update();

                weatherChangeListner = new DayNavigatorSprite.OnWeatherChangeListner() {
                        // The background is moved first, because the cloud copies the background's
                        // dislocation right after.
                        public void dayChange(float time) {
                                background.update(time);
                                cloud.setCurentDislocation(background.getDislocation());
                        }

                        // A null card means there is no weather: no rain or clouds, dark on, sun
                        // hidden and no lightning.
                        public void weatherChange(WeatherCard newWeather, int day) {
                                termometr.update(newWeather);
                                sun.setDay(day);
                                if (newWeather != null) {
                                        rain.UpdateData(newWeather.precipitationType);
                                        cloud.UpdateData(newWeather.cloudType);
                                        dark.setDark(false);
                                        sun.setVisible(true);
                                        lait.setLaitning(newWeather.isLighting);
                                } else {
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

                // These are the same sprite objects the listener changes, so weather changes reach
                // what the renderer draws.
                List<GLDrawElement> renderableArray = new ArrayList<GLDrawElement>();
                renderableArray.add(background);
                renderableArray.add(sun);
                renderableArray.add(cloud);
                renderableArray.add(rain);
                renderableArray.add(dark);
                renderableArray.add(lait);
                renderableArray.add(termometr);

                animation_renderer = new SimpleGLRenderer(context);
                animation_renderer.setSprites(renderableArray);

                // Sets the first weather and light state before the renderer is attached to the
                // view.
                doOffsetsChanged(0);
                _GlLwView.setRenderer(animation_renderer);
        }

        /**
         * Maps the stored setting 0, 1 or 2 to top, center or down; any other value leaves the
         * thermometer where it is.
         */
        public void update() {
                switch (SettingsMng.instance().getInt(IntValue.WallpaperTemperaturePos)) {
                case 0:
                        termometr.updatePositions(VerticalPositions.Top);
                        break;
                case 1:
                        termometr.updatePositions(VerticalPositions.Center);
                        break;
                case 2:
                        termometr.updatePositions(VerticalPositions.Down);
                        break;
                }
        }

        public void pausePainting() {
                _GlLwView.onPause();
        }

        public void resumePainting() {
                _GlLwView.onResume();
        }

        /**
         * Clears the static instance, so a later getInstance does not stop this object a second
         * time.
         */
        public void stopPainting() {
                _GlLwView.stopPaint();
                _instance = null;
        }

        /**
         * The notify only has an effect if some thread is waiting on this object's monitor.
         */
        public void setSurfaceSize(int width, int height) {
                synchronized (this) {
                        _GlLwView.surfaceChanged(null, 0, width, height);
                        notify();
                }
        }

        /**
         * A repeat of the same card is skipped, but null is always passed on, so the no-data state
         * is applied on every call.
         */
        private void updateWeather(WeatherCard new_card) {
                if (curentWeather != new_card || new_card == null) {
                        curentWeather = new_card;
                        weatherChangeListner.weatherChange(curentWeather, 0);
                }
        }

        /**
         * Takes day_pos, a swipe offset whose branches below treat 0 to 1 as morning through
         * night. It reloads data only when needed and then updates light, sun and weather.
         */
        public void doOffsetsChanged(float day_pos) {
                weatherChangeListner.dayChange(day_pos);

                int dayOfMounth = Calendar.getInstance().getTime().getDate();
                Long lastWeatherUpdate = SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate);

                // If neither the stored update time nor the date has changed, day_data from the
                // last load is kept.
                if (_lastWeatherUpdate != lastWeatherUpdate || curentDay != dayOfMounth) {
                        curentDay = dayOfMounth;
                        _lastWeatherUpdate = lastWeatherUpdate;

                        // If no weather is stored, day_data is left unchanged, and may still be
                        // null.
                        WeatherData week_data = LocalDataMng.getWeather();
                        int day_dislocation = 0;

                        if (week_data != null) {
                                Date curentDate = new Date();
                                // year, month and day packed into one comparable number
                                int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();
                                int date_of_day;
                                int i;
                                // Picks the first of the four days whose packed date is today or
                                // later. For example, if day 0 is yesterday and day 1 is today,
                                // the loop breaks with i = 1.
                                for (i = 0; i < 4; i++) {
                                        date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();
                                        if (curent_dat <= date_of_day) {
                                                break;
                                        }
                                }
                                // day_dislocation is 0 here, so the chosen day is just i.
                                int day_of_week = i + day_dislocation;

                                day_data = week_data.getDay(day_of_week).clone();
                                // Gaps are filled backwards from night to morning, so a day that
                                // has only night data ends with all four parts set. Evening
                                // becomes night, day becomes a copy of evening marked as daytime,
                                // and morning becomes day.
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
                // With no data, light and sun are set to position 0 and the no-weather state is
                // shown.
                if (day_data == null) {
                        updateWeather(null);
                        dark.update(0);
                        sun.setDayTime(0);
                } else {
                        // The swipe position splits into four ranges: below 1/6 is morning, below
                        // 0.5 is day, below 5/6 is evening, and the rest is night. For example,
                        // 0.4 gives the day card.
                        if (SettingsMng.instance().getBool(BoolValue.MoveDayOnSlide)) {
                                dark.update(day_pos);
                                sun.setDayTime(day_pos);
                                if (day_pos < 1f / 6f) {
                                        updateWeather(day_data.morning);
                                } else if (day_pos < 0.5f) {
                                        updateWeather(day_data.day);
                                } else if (day_pos < 5f / 6f) {
                                        updateWeather(day_data.evening);
                                } else {
                                        updateWeather(day_data.night);
                                }
                        } else {
                                // Without swipe movement, the clock decides. Hours 6 to 20 use the
                                // daytime light 1/3, and other hours use 1. Hours 0 to 9 pick
                                // morning, 10 to 16 day, 17 to 20 evening, and 21 to 23 night. For
                                // example, 18:00 gives the evening card in daytime light.
                                Date d = new Date();
                                int hour = d.getHours();
                                if (hour >= 6 && hour <= 20) {
                                        dark.update(1f / 3f);
                                        sun.setDayTime(1f / 3f);
                                } else {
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
         * The event is not read; when the click-effect setting is off, nothing happens.
         */
        public void doTouchEvent(MotionEvent event) {
                if (SettingsMng.instance().getBool(BoolValue.ShowClickEffectOnWallpaper)) {
                        synchronized (this) {
                                notify();
                        }
                }
        }

}
