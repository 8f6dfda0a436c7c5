/*
 * Draws a sliding weather panel with a date header, a strip of four day-part cards, a strip of
 * four forecast-day cards and an about block with icon, title, version and site link. Three
 * Alignment objects animate the panel's vertical offset, the selected forecast day and the
 * selected day part toward fixed snap points. calculate advances them, and setAbsWeekPos and
 * setAbsDayPos turn pixel positions into fractions that pick the selected day and part, which
 * updateDay and updateWeather pass on to the listener. SetOnWeatherChangeListner must be called
 * before update, since update reaches setAbsDayPos, which calls the listener. update must also run
 * before draw, because draw reads the forecastDate that update sets.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.graphic.standart.Renderable;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.Date;

public class DayNavigatorSprite extends Renderable {
	// If weather data exist for current city
	private Boolean isCurentForecastExist = false;
	
	// Weather data
	private WeatherData week_data;
	/**
	 * Forecast of the currently selected week card; null when that card has no data, which
	 * switches draw to a message instead of the selection highlight.
	 */
	private WeatherDay day_data;
	
	// Navigator content
	private DayCard morning, day, evening, night;
	/**
	 * Four forecast-day columns; each one's date is forecastDate plus 0 to 3 days.
	 */
	private WeekCard day_1, day_2, day_3, day_4;
	
	/**
	 * Last card sent to the listener, compared by reference in updateWeather.
	 */
	private WeatherCard curentWeather = null;
	
	// Animation Times
	private float update_time;
	
	/**
	 * Recomputed on every draw; true when the shown date is the current calendar day.
	 */
	private Boolean isToday = false;
	/**
	 * Hour at which the data was created, or -1 when there is no current condition; draw uses it
	 * to choose the "now" label.
	 */
	private int updateHour = -1;
	/**
	 * Index 0 to 3 of the selected day part (morning, day, evening, night); setAbsDayPos changes
	 * it only while day_data is non-null.
	 */
	private int dayPart = 0;
	
	// Parent layaut change listener
	private OnWeatherChangeListner changeListner;
	
	// Animation alignment elements
	private Alignment weekAlignment, yAlignment, dayAlignment;
	
	// Current card data
	private float day_pos, week_pos, y_pos;
	
	// Selected week day ( 0 = today, 1, 2, 3 )
	private int selected_day;
	
	// Movements directions
	private Boolean day_down = false, week_down = false, y_down = false;
	
	// Demo mode
	private Boolean is_Demo = false;
	/**
	 * Seconds since the last automatic card step in demo mode; it resets after 8 seconds.
	 */
	private float demo_time = 0;
	
	// Drag start positions
	private float start_x = 0, start_y = 0;
	
	// Paints
	private Paint paint_text, paint_black_text, paint_update, paint_back, paint_black;
	
	// Elements position
	private float day_abs_pos, week_abs_pos, start_x_pos;
	/**
	 * Moment of the last update call, used as the base date for the four week cards.
	 */
	private Date forecastDate;
	
	// Click data.
	private float x_click, y_click;
	
	/**
	 * Holds the vertical drag still until the pointer moves 30 dp from start_y; onUp sets it back
	 * to true.
	 */
	private Boolean lock = true;
	/**
	 * Tap flags set in onDown, cleared in onMove once the pointer moves 20 px or more, and acted
	 * on in onUp.
	 */
	private Boolean week_click = false;
	private Boolean day_click = false;
	private Boolean web_click = false;
	
	// Local sizes
	private int dayBmpHeigh = 0;
	/**
	 * Bitmap sizes are read once here so that layout and hit tests share the same measurements.
	 */
	private int labelBmpHeigh = 0;
	private int weekBmpHeigh = 0;
	private int weekBmpWidth = 0;
	private int iconBmpHeigh = 0;
	private int iconBmpWidth = 0;
	
	/**
	 * Stays empty unless the settings give a version string.
	 */
	private String versionName = "";
	
	/**
	 * Builds the paints, measures the bitmaps and splits the width into four equal columns. With a
	 * width of 480, w is 120 and the cards start at 0, 120, 240 and 360.
	 */
	public DayNavigatorSprite()
	{
		// Joins the version name and the version number, for example "name (12)", behind a
		// localized prefix.
		String ver = SettingsMng.instance().getString(StringValue.VerName) +
				" (" + String.valueOf(SettingsMng.instance().getInt(IntValue.CurrentVer)) + ")";
		versionName = "";
		if (ver != null && ver != "") {
			versionName = ResourceManager.getText(R.string.version) +  " " + ver;
		}
		
		paint_back = new Paint();
		paint_back.setColor(Color.GRAY);
		paint_back.setAlpha(128);
		
		paint_update = new Paint();
		paint_update.setColor(Color.WHITE);
		paint_update.setAlpha(160);
		paint_update.setTextAlign(Paint.Align.LEFT);
		paint_update.setTextSize(12*ResourceManager.getDensity());
		paint_update.setAntiAlias(true);
		paint_update.setTypeface(Typeface.DEFAULT);
		
		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextAlign(Paint.Align.CENTER);
		paint_text.setTextSize(16*ResourceManager.getDensity());
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);
		
		paint_black_text = new Paint();
		paint_black_text.setColor(Color.WHITE);
		paint_black_text.setTextAlign(Paint.Align.CENTER);
		paint_black_text.setTextSize(14*ResourceManager.getDensity());
		paint_black_text.setAntiAlias(true);
		paint_black_text.setTypeface(Typeface.DEFAULT);
		
		paint_black = new Paint();
		paint_black.setColor(Color.BLACK);
		paint_black.setAlpha(128);
		
		// Background sizes
		dayBmpHeigh = ResourceManager.getBitmap(R.drawable.day_part_selection).getHeight();
		labelBmpHeigh = ResourceManager.getBitmap(R.drawable.label).getHeight();
		weekBmpHeigh = ResourceManager.getBitmap(R.drawable.day_selection).getHeight();
		weekBmpWidth = ResourceManager.getBitmap(R.drawable.day_selection).getWidth();
		iconBmpHeigh = ResourceManager.getBitmap(
				LicenseManager.isPro() ? R.drawable.about_icon_pro : R.drawable.about_icon).getHeight();
		iconBmpWidth = ResourceManager.getBitmap(
				LicenseManager.isPro() ? R.drawable.about_icon_pro : R.drawable.about_icon).getWidth();
		
		// The panel uses the whole screen width but only the height of the animation area.
		_width = ResourceManager.getWidth();
		_height = ResourceManager.getHeightOfAnimationArea();
		
		// Column width. Dragging positions are measured over three of these columns, because the
		// selection box is one column wide.
		int w = (int)_width/4;
		
		morning = new DayCard(0, w, dayBmpHeigh);
		day = new DayCard(w, w, dayBmpHeigh);
		evening = new DayCard(w*2, w, dayBmpHeigh);
		night = new DayCard(w*3, w, dayBmpHeigh);
		
		day_1 = new WeekCard(0, w, w, 0);
		day_2 = new WeekCard(w, w, w, 1);
		day_3 = new WeekCard(w*2, w, w, 2);
		day_4 = new WeekCard(w*3, w, w, 3);
		
		day_abs_pos = 0;
		
		// Starts collapsed, with only the header strip showing above the bottom edge.
		y_pos = _height - labelBmpHeigh;
		
		// The fractions 0, 1/3, 2/3 and 1 times three quarters of the width land on each column
		// start. For example, 1/3 × 360 = 120 with a width of 480.
		weekAlignment = new Alignment(2);
		weekAlignment.addAligment(0);
		weekAlignment.addAligment(1/3f);
		weekAlignment.addAligment(2/3f);
		weekAlignment.addAligment(1);
		
		// Vertical snap points, from top to bottom of the screen: header only, header plus
		// day-part strip, plus the week strip (w high), and a further 2.8 w that also reveals the
		// about block.
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(_height - labelBmpHeigh);
		yAlignment.addAligment(_height - labelBmpHeigh - dayBmpHeigh);
		yAlignment.addAligment(_height - labelBmpHeigh - dayBmpHeigh - w);
		yAlignment.addAligment(_height - labelBmpHeigh - dayBmpHeigh - w*2.8f);
		yAlignment.setPos(y_pos);
		
		dayAlignment = new Alignment(2);
		dayAlignment.addAligment(0);
		dayAlignment.addAligment(1/3f);
		dayAlignment.addAligment(2/3f);
		dayAlignment.addAligment(1);
	}
	
	// Demo operation
	public void startDemo()
	{
		is_Demo = true;
	}
	
	public void stopDemo()
	{
		is_Demo = false;
	}
	
	// Get/Set animation position
	public int getPos()
	{
		// Index of the vertical snap point, in the order the points were added in the constructor.
		return yAlignment.getPosIndex();
	}
	public void setPos(int target_pos)
	{
		yAlignment.alignToIndex(target_pos);
	}
	
	// Move to next/prev day of week
	public void nextWeekPos()
	{
		// Snap points sit a third apart, so an offset of a quarter lands past the midpoint toward
		// the next point.
		weekAlignment.alignTo(week_pos + 0.25f);

	}
	public void prevWeekPos()
	{
		weekAlignment.alignTo(week_pos - 0.25f);
	}
	
	// Move to next/prev day time of day
	public void nextDayPos() {
		dayAlignment.alignTo(day_pos + 0.25f);
	}
	
	public void prevDayPos() {
		dayAlignment.alignTo(day_pos - 0.25f);
	}
	
	// Set weather listener
	public void SetOnWeatherChangeListner(OnWeatherChangeListner chListner)
	{
		changeListner = chListner;
	}
	
	// Update weater data
	public void update(WeatherData dat)
	{
		week_data = dat;
		forecastDate = new Date();
		
		weekAlignment.alignTo(0);
		
		// The update hour is kept only when a current condition exists, so the "now" label never
		// appears without one.
		isCurentForecastExist = week_data != null && week_data.getCurrentCondition() != null;
		
		if (isCurentForecastExist) {
			updateHour = week_data._dateOfCreate.getHours();
		} else {
			updateHour = -1;
		}
		
		// Picks the first part whose band includes the hour and which has data: before 10 morning,
		// before 17 day, before 21 evening, otherwise night. At 8 h with no morning data but day
		// data present, the target is 0.33.
		int hour = (new Date()).getHours();
		if (hour < 10 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).morning != null) {
			dayAlignment.alignTo(0);
		} else if (hour < 17 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).day != null) {
			dayAlignment.alignTo(0.33f);
		} else if (hour < 21 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).evening != null) {
			dayAlignment.alignTo(0.66f);
		} else {
			dayAlignment.alignTo(1);
		}
		
		if (week_data != null) {
			int i;
			
			Date curentDate = new Date();
			// Builds a sortable day key. Month × 40 stays above any day of month, and year × 500
			// stays above 11 × 40 + 31 = 471. For example, 5 March gives year × 500 + 80 + 5.
			int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();
			
			// Skip forecast days that are already in the past
			for (i = 0; i < 4; i++) {
				int date_of_day = week_data.getDay(i).date.getYear() * 500 +
						  week_data.getDay(i).date.getMonth() * 40 +
						  week_data.getDay(i).date.getDate();
				if (curent_dat <= date_of_day) {
					break;
				}
			}
			
			// The days read are consecutive indexes from i, and the card dates are forecastDate
			// plus whole days of 86,400,000 ms.
			day_1.updateData(week_data.getDay(i), forecastDate);
			day_2.updateData(week_data.getDay(++i), new Date(forecastDate.getTime() + 1000*60*60*24));
			day_3.updateData(week_data.getDay(++i), new Date(forecastDate.getTime() + 1000*60*60*24*2));
			// Free users outside demo mode get an empty fourth card, which draw then shows as a
			// Pro-only message.
			if (!LicenseManager.isPro() && !SettingsMng.instance().getBool(BoolValue.IsDemo)) {
				day_4.updateData(null, new Date(forecastDate.getTime() + 1000*60*60*24*3));
			} else {
				day_4.updateData(week_data.getDay(++i), new Date(forecastDate.getTime() + 1000*60*60*24*3));
			}
		} else {
			day_1.updateData(null, forecastDate);
			day_2.updateData(null, new Date(forecastDate.getTime() + 1000*60*60*24));
			day_3.updateData(null, new Date(forecastDate.getTime() + 1000*60*60*24*2));
			day_4.updateData(null, new Date(forecastDate.getTime() + 1000*60*60*24*3));
		}
		
		// Re-derives the selected day and day part from the current pixel position, so the new
		// data is shown at once.
		setAbsWeekPos(week_abs_pos);
	}
	
	// Move day card to next day part
	private void MoveToNextCard()
	{
		if (week_pos > 0.5) {
			weekAlignment.alignTo(0);
			dayAlignment.alignTo(0);
		} else if (day_pos < 1) {
			dayAlignment.alignTo(day_pos + 0.33f);
		} else {
			dayAlignment.alignTo(0);
			if (week_pos == 0) {
				weekAlignment.alignTo(0.333f);
			} else {
				weekAlignment.alignTo(0);
			}
		}
	}
	
	// Calculate cards animation
	@Override
	public void calculate(float timeDeltaSeconds)
	{
		// In demo mode, a card step fires each time the accumulated time passes 8 seconds.
		if (is_Demo) {
			demo_time += timeDeltaSeconds;
			if (demo_time > 8) {
				demo_time = 0;
				MoveToNextCard();
			}
		}
		
		update_time += timeDeltaSeconds;
		if (update_time > 4) {
			update_time -= 4;
		}
		
		// A strip being dragged is not animated, so the finger position wins. When Calculate
		// reports true, the new fraction is read and converted to pixels.
		if (!day_down) {
			if (dayAlignment.Calculate(timeDeltaSeconds)) {
				day_pos = dayAlignment.getPos();
				// Fraction to pixels over three columns. For example, 0.5 × 480 × 3 / 4 = 180.
				setAbsDayPos(day_pos * _width * 3 / 4);
			}
		}
		if (!y_down) {
			if (yAlignment.Calculate(timeDeltaSeconds)) {
				y_pos = yAlignment.getPos();
			}
		}
		if (!week_down) {
			if (weekAlignment.Calculate(timeDeltaSeconds)) {
				week_pos = weekAlignment.getPos();
				setAbsWeekPos(week_pos * _width * 3 / 4);
			}
		}
		
		// Each card runs its own animation after the positions are updated.
		morning.calculate(timeDeltaSeconds);
		day.calculate(timeDeltaSeconds);
		evening.calculate(timeDeltaSeconds);
		night.calculate(timeDeltaSeconds);
		day_1.calculate(timeDeltaSeconds);
		day_2.calculate(timeDeltaSeconds);
		day_3.calculate(timeDeltaSeconds);
		day_4.calculate(timeDeltaSeconds);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		float day_top = y_pos + labelBmpHeigh;
		
		// Background
		canvas.drawRect(0, y_pos, _width, y_pos + labelBmpHeigh + dayBmpHeigh, paint_back);
		
		// Header
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.label), 0, y_pos, null);
		
		// Selection day
		if (day_data != null) {
			// The highlight shows only when the selected day has data; otherwise a message
			// explains why nothing is shown.
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.day_part_selection), day_abs_pos, y_pos + labelBmpHeigh, paint_black);
		} else {
			// A free licence on the fourth day gets the Pro message instead of the generic "not
			// available" text.
			if (selected_day==3 && LicenseManager.isFree()) {
				canvas.drawText(ResourceManager.getText(R.string.forecastAvalibleInPro), _width/2, y_pos + labelBmpHeigh + paint_black_text.getTextSize() * 1.5f, paint_black_text);
			} else {
				canvas.drawText(ResourceManager.getText(R.string.forecastNotAvalible), _width/2, y_pos + labelBmpHeigh + paint_black_text.getTextSize() * 1.5f, paint_black_text);
			}
		}
		
		ResourceManager.getText(R.string.NA);
		
		// Current date
		Date curentTime = new Date();
		
		// day of date
		Date showDate;
		// Without day data, the date is derived from forecastDate plus the selected column's day
		// offset.
		if (day_data != null)
			showDate = day_data.date;
		else
			showDate = new Date(forecastDate.getTime() + (1000*60*60*24*selected_day));
		
		// Date string
		String dat = "";
		isToday = false;
		// Labels up to four days ahead with a relative word, checked in order from today.
		if (compareDateDay(showDate, curentTime, 0)) { isToday = true; dat = ResourceManager.getText(R.string.day_0); }
		else if (compareDateDay(showDate, curentTime, 1)) { dat = ResourceManager.getText(R.string.day_1); }
		else if (compareDateDay(showDate, curentTime, 2)) { dat = ResourceManager.getText(R.string.day_2); }
		else if (compareDateDay(showDate, curentTime, 3)) { dat = ResourceManager.getText(R.string.day_3); }
		else if (compareDateDay(showDate, curentTime, 4)) { dat = ResourceManager.getText(R.string.day_4); }
		// The comma separator is added only when a relative word was found.
		if (dat != "") {
			dat = dat + ", ";
		}
		dat = dat + String.valueOf(showDate.getDate()) + " ";
		// Months are zero-based; any other value is printed as a number.
		switch(showDate.getMonth()) {
		case 0: 
			dat = dat + ResourceManager.getText(R.string.january); break;
		case 1: 
			dat = dat + ResourceManager.getText(R.string.february); break;
		case 2: 
			dat = dat + ResourceManager.getText(R.string.march); break;
		case 3: 
			dat = dat + ResourceManager.getText(R.string.april); break;
		case 4: 
			dat = dat + ResourceManager.getText(R.string.may); break;
		case 5: 
			dat = dat + ResourceManager.getText(R.string.june); break;
		case 6: 
			dat = dat + ResourceManager.getText(R.string.july); break;
		case 7: 
			dat = dat + ResourceManager.getText(R.string.august); break;
		case 8: 
			dat = dat + ResourceManager.getText(R.string.september); break;
		case 9: 
			dat = dat + ResourceManager.getText(R.string.october); break;
		case 10: 
			dat = dat + ResourceManager.getText(R.string.november); break;
		case 11: 
			dat = dat + ResourceManager.getText(R.string.december); break;
		default: 
			dat = dat + String.valueOf(showDate.getMonth()); break;
		}
		
		int currentHour = curentTime.getHours();
		
		if (day_data != null) {
			// "now" replaces the part name only for today, when both the data's creation hour and
			// the current hour fall in that part's band: morning below 10, day 10–16, evening
			// 17–20, night 21 and later. With data created at 11 h, a current time of 15 h and
			// part 1, the label reads "now".
			switch (dayPart) {
				case 0:
					if (isToday && updateHour >= 0 && updateHour < 10 && currentHour >= 0 && currentHour < 10) {
						dat = dat + ", " + ResourceManager.getText(R.string.now);
						break;
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.morning);
					}
					break;
				case 1:
					if (isToday && updateHour >= 10 && updateHour < 17 && currentHour >= 10 && currentHour < 17) {
						dat = dat + ", " + ResourceManager.getText(R.string.now);
						break;
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.day);
					}
					break;
				case 2: 
					if (isToday && updateHour >= 17 && updateHour < 21 && currentHour >= 17 && currentHour < 21) {
						dat = dat + ", " + ResourceManager.getText(R.string.now);
						break;
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.evening);
					}
					break;
				case 3: 
					if (isToday && updateHour >= 21 && currentHour >= 21) {
						dat = dat + ", " + ResourceManager.getText(R.string.now);
						break;
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.night);
					}
					break;
			}
		}
		
		// Day of week and part
		canvas.drawText( dat, _width/2, y_pos + paint_text.getTextSize(), paint_text);
		
		// Update date string
		String updStr = "";
		if (week_data!=null && week_data._dateOfCreate != null) {
			// Age of the data in whole units. Under 60 s shows "<1 min", under 60 min shows
			// minutes, and anything else shows hours. For example, 7500 s is 125 min and shows as
			// 2 hours.
			long dif = (new Date().getTime() - week_data._dateOfCreate.getTime())/1000;
			if (dif < 60) {
				updStr = "<1 " + ResourceManager.getText(R.string.min);
			} else {
				dif = dif/60;
				if (dif < 60) {
					updStr = String.valueOf(dif) + " " + ResourceManager.getText(R.string.min);
				} else {
					dif = dif/60;
					updStr = String.valueOf(dif) + " " + ResourceManager.getText(R.string.hour);
				}
			}
		}
		
		// Draw update string
		canvas.drawText(
				updStr,
				2,
				y_pos + labelBmpHeigh - 8*ResourceManager.getDensity(),
				paint_update);
		
		// Day-part cards are drawn just below the header.
		morning.draw(canvas, day_top);
		day.draw(canvas, day_top);
		evening.draw(canvas, day_top);
		night.draw(canvas, day_top);

		day_top += dayBmpHeigh;
		
		// Darkens the week strip to the left of the selection, draws the selection bitmap at
		// week_pos × 3/4 of the width, darkens the strip to its right, then darkens everything
		// below down to the panel bottom.
		canvas.drawRect(0, day_top, _width*3/4 * week_pos, day_top + weekBmpHeigh, paint_black);
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.day_selection), week_pos * (_width * 3 / 4), day_top, paint_black);
		canvas.drawRect(week_pos * (_width * 3 / 4) + weekBmpWidth, day_top, _width, day_top+weekBmpHeigh, paint_black);
		canvas.drawRect(0, day_top+weekBmpHeigh, _width, _height + 1, paint_black);
		
		day_1.draw(canvas, day_top);
		day_2.draw(canvas, day_top);
		day_3.draw(canvas, day_top);
		day_4.draw(canvas, day_top);
		
		// The about block starts one fifth of the icon height below the week strip.
		day_top = y_pos + labelBmpHeigh + weekBmpHeigh + dayBmpHeigh + iconBmpHeigh/5;
		
		canvas.drawBitmap(
				ResourceManager.getBitmap(
						LicenseManager.isPro() ? R.drawable.about_icon_pro : R.drawable.about_icon),
						(_width - iconBmpWidth) / 2,
						day_top,
						null);
		
		day_top += iconBmpHeigh + paint_text.getTextSize()*1.5f;
		
		// The title gets a Pro or BETA suffix depending on the licence.
		canvas.drawText("Animated Weather" + (LicenseManager.isPro() ? " Pro" : (LicenseManager.isBeta() ? " BETA" : "")), _width/2, day_top, paint_text);
		
		// paint_text is shared with the header, so its size, colour and underline are changed only
		// for these lines and set back to 16 dp white afterwards.
		paint_text.setTextSize(12*ResourceManager.getDensity());
		
		day_top += paint_text.getTextSize() * 1.4f;
		canvas.drawText( versionName, _width/2, day_top, paint_text);
		
		paint_text.setTextSize(16*ResourceManager.getDensity());
		
		paint_text.setColor(Color.rgb(136, 136, 255));
		
		day_top += paint_text.getTextSize() * 1.5f;
		paint_text.setUnderlineText(true);
		canvas.drawText( ResourceManager.getText(R.string.site), _width/2, day_top, paint_text);
		paint_text.setUnderlineText(false);
		
		paint_text.setTextSize(12*ResourceManager.getDensity());
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(16*ResourceManager.getDensity());
	}
	
	/**
	 * Returns true when date1 falls on the calendar day of date2 shifted by dislocation days. The
	 * key uses month × 32 and year × 400, both above 31 and 383, so distinct days never collide.
	 */
	public static boolean compareDateDay(Date date1, Date date2, int dislocation)
	{
		int day_1 = date1.getYear() * 400 +
					date1.getMonth() * 32 +
					date1.getDate();
		
		Date date3 = new Date(date2.getTime() + (1000*60*60*24*dislocation));
		
		
		int day_2 = date3.getYear() * 400 +
					date3.getMonth() * 32 +
					date3.getDate();
		return (day_1 == day_2);
	}
	
	/**
	 * Notifies the listener when the card reference changes. A null card notifies on every call,
	 * even if the previous card was also null.
	 */
	private void updateWeather(WeatherCard new_card) {
		if (curentWeather != new_card || new_card == null) {
			curentWeather = new_card;
			changeListner.weatherChange(curentWeather, selected_day);
		}
	}
	
	/**
	 * Callbacks for the selected card and its week index, for every change of day-part fraction,
	 * and for a tap below the week strip.
	 */
	public interface OnWeatherChangeListner 
	{
		public void weatherChange(WeatherCard card, int index);
		public void dayChange(float pos);
		public void goToWeb();
	}
	
	/**
	 * Converts the pixel offset into a fraction of three columns and reports it on every call. The
	 * part is chosen by the midpoints between snap points. For example, 200 px at width 480 gives
	 * 200 / 360 = 0.556, which is evening.
	 */
	public void setAbsDayPos(float newPos)
	{
		day_abs_pos = newPos;
		day_pos = day_abs_pos  / (_width*3/4);
		
		changeListner.dayChange(day_pos);
		
		if (day_data == null) {
			updateWeather(null);
		} else if (day_pos < 1/6f) {
			updateWeather(day_data.morning);
			dayPart = 0;
		} else if (day_pos < 1/2f) {
			updateWeather(day_data.day);
			dayPart = 1;
		} else if (day_pos < 5/6f) {
			updateWeather(day_data.evening);
			dayPart = 2;
		} else {
			updateWeather(day_data.night);
			dayPart = 3;
		}
	}
	
	/**
	 * When the selected day changes, this rebuilds the day snap points. Night (1) is always kept,
	 * and the others are added only if their part exists; a null day gets all four. It always ends
	 * by re-running setAbsDayPos, so the part and the listener follow the new day.
	 */
	private void updateDay(WeatherDay new_day) {
		if (day_data != new_day) {
			day_data = new_day;
			dayAlignment.clearAligmentList();
			if (day_data != null) {
				morning.updateData(day_data.morning);
				day.updateData(day_data.day);
				evening.updateData(day_data.evening);
				night.updateData(day_data.night);
				dayAlignment.addAligment(1);
				if (day_data.morning != null) {
					dayAlignment.addAligment(0);
				}
				if (day_data.day != null) {
					dayAlignment.addAligment(1/3f);
				}
				if (day_data.evening != null) {
					dayAlignment.addAligment(2/3f);
				}
			} else {
				dayAlignment.addAligment(0);
				dayAlignment.addAligment(1/3f);
				dayAlignment.addAligment(2/3f);
				dayAlignment.addAligment(1);
				morning.updateData(null);
				day.updateData(null);
				evening.updateData(null);
				night.updateData(null);
			}
		}
		setAbsDayPos(day_abs_pos);
	}
	
	/**
	 * Same conversion as setAbsDayPos. The column is chosen by midpoints at 1/6, 1/2 and 5/6, and
	 * that column's data becomes the selected day.
	 */
	public void setAbsWeekPos(float newPos)
	{
		week_abs_pos = newPos;
		week_pos = week_abs_pos/(_width*3/4);
		
		if (week_pos < 1/6.0f) {
			selected_day = 0;
			updateDay(day_1.getData());
		} else if (week_pos < 1/2f) {
			selected_day = 1;
			updateDay(day_2.getData());
		} else if (week_pos < 5/6.0f) {
			selected_day = 2;
			updateDay(day_3.getData());
		} else {
			selected_day = 3;
			updateDay(day_4.getData());
		}
	}
	
	/**
	 * Hit-tests the press against each band. A press on the selection box starts a drag, and a
	 * press anywhere in a strip counts as a tap. Returns true if any band was hit.
	 */
	@Override
	public Boolean onDown(float x, float y)
	{
		day_down = false;
		if (day_data != null && y >= y_pos + labelBmpHeigh && y < y_pos + dayBmpHeigh + labelBmpHeigh) {
			if (x >= day_abs_pos && x <= day_abs_pos + _width/4.0f) {
				day_down = true;
				start_x = x;
				start_x_pos = day_abs_pos;
			}
			day_click = true;
			x_click = x;
			y_click = y;
		}
		
		// A press anywhere below a 40 dp margin above the header can start dragging the panel
		// vertically.
		if (y >= y_pos-40*ResourceManager.getDensity()) {
			y_down = true;
			start_y = (int)y;
		}

		// The week strip begins right under the day-part strip and is weekBmpHeigh tall.
		if (y >= y_pos + dayBmpHeigh + labelBmpHeigh && y <= y_pos + dayBmpHeigh + labelBmpHeigh + weekBmpHeigh) {
			if (x >= week_pos * (_width * 3 / 4) && x <= week_pos * (_width * 3 / 4) + _width/4.0f) {
				week_down = true;
				start_x = x;
				start_x_pos = week_abs_pos;
			}
			week_click = true;
			x_click = x;
			y_click = y;
		}
		
		// Presses below the week strip count as a tap on the site link.
		if (y > y_pos + dayBmpHeigh + labelBmpHeigh + weekBmpHeigh) {
			web_click = true;
			x_click = x;
			y_click = y;
		}
		return week_click || y_down || day_click || web_click;
	}

	// Swipe weather card
	public void onSwip(float dx)
	{
		if (!day_down) {
			start_x_pos = day_abs_pos;
			day_down = true;
		}
		setAbsDayPos(start_x_pos + _width * dx * (3/4f));
		dayAlignment.setPos(day_pos);		
	}
	
	// Stop swipe weather card
	public void onStopSwip()
	{
	    day_down = false;
	}
	
	@Override
	public void onMove(float x, float y)
	{
		if (day_down) {
			// Offsets are measured from the press point, and the dragged fraction is handed to the
			// alignment, which calculate skips while day_down is set.
			setAbsDayPos(start_x_pos + x - start_x);
			dayAlignment.setPos(day_pos);
		}
		
		if (week_down) {
			setAbsWeekPos(start_x_pos + x - start_x);
			weekAlignment.setPos(week_pos);
		}
		
		if (y_down) {
			// Once the pointer passes 30 dp, the lock stays off for the rest of the gesture
			// because of the and-assignment.
			lock &= (Math.abs(y - start_y) < 30*ResourceManager.getDensity());
			if (!lock) {
				// Moves by the change since the last event, then rebases start_y.
				y_pos += (int)y - start_y;
				start_y = (int)y;
				yAlignment.setPos(y_pos);
			}
		}
		
		// A click is cancelled once the pointer moves too far from where it went down
		if (day_click) {
			day_click &= (Math.sqrt( Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2) ) < 20);
		}
		if (week_click) {
			week_click &= (Math.sqrt( Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2) ) < 20);
		}
		if (web_click) {
			web_click &= (Math.sqrt( Math.pow(x - x_click, 2) + Math.pow(y - y_click, 2) ) < 20);
		}
	}
	
	/**
	 * Ends every drag, then turns a remaining tap into a target fraction of three columns. With
	 * width 480, a tap at x = 280 gives 240 / 360 = 0.667, which is evening.
	 */
	@Override
	public void onUp(float x, float y)
	{
		day_down = false;
		y_down = false;
		week_down = false;
		lock = true;
		if (day_click) {
			dayAlignment.alignTo((x_click-40)/(_width-_width/4.0f));
		}
		if (week_click) {
			weekAlignment.alignTo((x_click-40)/(_width-_width/4.0f));
		}
		if (web_click && changeListner != null) {
			changeListner.goToWeb();
		}
		day_click = false;
		week_click = false;
		web_click = false;
	}
}
