/*
 * Renders a slide-up weather panel and turns touch and animation into a selected forecast day and
 * day part. From top to bottom it draws a header label with the date and the forecast's age, a
 * strip of four day-part cards, a strip of four day cards, and an about area with a site link.
 * Three Alignment objects animate the panel's vertical position and the week and day selectors;
 * calculate copies their positions into week_pos, day_pos and y_pos each frame unless a finger is
 * dragging that control. setAbsWeekPos picks the day card and calls updateDay, which calls
 * setAbsDayPos, which picks the day part and notifies the listener. update(WeatherWeek) reloads
 * the week cards and then re-runs this chain.
 */
package com.torlatra.pririvel.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.SettingsManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherWeek;

import java.util.Date;

public class DayNavigatorSprite extends Renderable {
	/**
	 * weatherChange fires from updateWeather when the shown card changes, dayChange fires on every
	 * setAbsDayPos call with the normalized day position, and goToWeb fires on a tap below the
	 * week strip.
	 */
	public interface OnWeatherChangeListner{
		void weatherChange(WeatherCard newWeatherCard, int selectedDay);
		void dayChange(float dayPosition);
		void goToWeb();
	}
	/**
	 * Last card sent to the listener; it is compared by reference so the same card is not
	 * announced twice.
	 */
	private WeatherCard curentWeather = null;
	private Boolean isCurentForecastExist = false;
	private Boolean isToday = false;
	/**
	 * Hour at which the loaded forecast was created, or -1 when it has no current condition; draw
	 * uses it to decide whether to label a part as "now".
	 */
	private int updateHour = -1;
	/**
	 * Index from 0 to 3 of the day part chosen by setAbsDayPos; draw uses it to pick the part
	 * name.
	 */
	private int dayPart = 0;
	private String versionName = "";
	
	private OnWeatherChangeListner changeListner;
	
	private WeatherWeek week_data;
	private WeatherDay day_data;
	private Date startUpdateDate;
	
	/**
	 * Normalized selector positions: 0 is the leftmost card and 1 the rightmost, so pixel offset =
	 * pos * width * 3/4 because a selector is width/4 wide.
	 */
	private float day_pos = 0;
	private float week_pos = 0;
	private int selected_day = 0;
	/**
	 * While one of these is set, calculate leaves the matching Alignment alone so the animation
	 * does not fight the finger.
	 */
	private Boolean day_down = false;
	private Boolean week_down = false;
	private Boolean y_down = false;
	
	private Boolean is_Demo = false;
	private float demo_time = 0;
	
	/**
	 * start_x and start_x_pos are shared by the day and the week drag.
	 */
	private float start_x = 0;
	private float start_y = 0;
	
	private float update_time = 0;
	
	private float day_abs_pos = 0;
	private float y_pos = 0;
	
	/**
	 * Touch-down point used to tell a tap from a drag and to choose the tap target in onUp.
	 */
	private float x_click = 0;
	private float y_click = 0;
	
	private float start_x_pos = 0;
	private float week_abs_pos = 0;
	
	/**
	 * The vertical drag stays locked until the finger has moved 30 dp from its start; onUp locks
	 * it again.
	 */
	private Boolean lock = true;
	
	/**
	 * These flags are set in onDown, cleared in onMove once the finger moves 20 px away, and acted
	 * on in onUp.
	 */
	private Boolean week_click = false;
	private Boolean web_click = false;
	private Boolean day_click = false;
	
	private Alignment yAlignment;
	private Alignment weekAlignment;
	private Alignment dayAlignment;
	private Paint paint_back,paint_text,paint_black,paint_update,paint_black_text;
	
	private int dayBmpHeigh = 0;
	private int labelBmpHeigh = 0;
	private int weekBmpHeigh = 0;
	private int weekBmpWidth = 0;
	
	private int iconBmpHeigh = 0;
	private int iconBmpWidth = 0;
	
	private DayCard morning;
	private DayCard day ;
	private DayCard evening ;
	private DayCard night;
	private WeekCard day_1;
	private WeekCard day_2;
	private WeekCard day_3 ;
	private WeekCard day_4 ;
	
	public DayNavigatorSprite() {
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
		
		dayBmpHeigh = ResourceManager.getBitmap(R.drawable.day_part_selection).getHeight();
		labelBmpHeigh = ResourceManager.getBitmap(R.drawable.label).getHeight();
		
		weekBmpHeigh = ResourceManager.getBitmap(R.drawable.day_selection).getHeight();
		weekBmpWidth = ResourceManager.getBitmap(R.drawable.day_selection).getWidth();
		
		iconBmpHeigh = ResourceManager.getBitmap(LicenseManager.getCurentState() == 1 ?
				R.drawable.about_icon_pro : R.drawable.about_icon).getHeight();
		
		iconBmpWidth = ResourceManager.getBitmap(LicenseManager.getCurentState() == 1 ?
				R.drawable.about_icon_pro : R.drawable.about_icon).getWidth();
		
		width = ResourceManager.getWidth();
		height = ResourceManager.getHeightOfAnimationArea();
		
		// Four day-part cards side by side, each width/4 wide; at width 720 they start at 0, 180,
		// 360 and 540.
		morning = new DayCard(0, (int)(width/4), dayBmpHeigh);
		day = new DayCard( ((int)width/4), (int)width/4,dayBmpHeigh);
		evening = new DayCard((int)width/4*2, (int)width/4, dayBmpHeigh);
		night = new DayCard((int)width/4*3, (int)width/4,dayBmpHeigh);
		
		// Week cards are square, width/4 on each side; the last argument is the card's index.
		day_1 = new WeekCard(0, (int)width/4, (int)width/4, 0);
		day_2 = new WeekCard( ((int)width/4), (int)width/4, (int)width/4, 1);
		day_3 = new WeekCard((int)width/4*2, (int)width/4, (int)width/4, 2);
		day_4 = new WeekCard((int)width/4*3, (int)width/4, (int)width/4, 3);
		
		day_abs_pos = 0;
		// The panel starts collapsed, with only the label strip showing above the bottom edge.
		y_pos = height - labelBmpHeigh;
		
		// Stops 0, 1/3, 2/3 and 1 map to the four cards, e.g. 1/3 * 720 * 3/4 = 180 px, the left
		// edge of the second card.
		weekAlignment = new Alignment(2);
		weekAlignment.addAligment(0);
		weekAlignment.addAligment(1f/3f);
		weekAlignment.addAligment(2f/3f);
		weekAlignment.addAligment(1);
		
		// Vertical stops: label only, label plus day strip, plus the week strip, and finally the
		// expanded about area.
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(height - labelBmpHeigh);
		yAlignment.addAligment(height - labelBmpHeigh - dayBmpHeigh);
		yAlignment.addAligment(height - labelBmpHeigh - dayBmpHeigh - (int)width/4);
		yAlignment.addAligment(height - labelBmpHeigh - dayBmpHeigh - (int)width/4*2.8f);
		yAlignment.setPos(y_pos);
		
		dayAlignment = new Alignment(2);
		dayAlignment.addAligment(0);
		dayAlignment.addAligment(1f/3f);
		dayAlignment.addAligment(2f/3f);
		dayAlignment.addAligment(1);
	}
	
	public void startDemo(){
		is_Demo = true;
	}
	
	public void stopDemo(){
		is_Demo = false;
	}
	
	/**
	 * Index of the vertical stop as reported by yAlignment; setPos animates to a stop by the same
	 * index.
	 */
	public int getPos(){
		return yAlignment.getPosIndex();
	}
	
	public void setPos(int target_pos){
		yAlignment.alignToIndex(target_pos);
	}
	
	/**
	 * These four set a target a quarter beyond or before the current normalized position.
	 */
	public void nextWeekPos(){
		weekAlignment.alignTo(week_pos + 0.25f);
	}
	
	public void prevWeekPos(){
		weekAlignment.alignTo(week_pos - 0.25f);
	}
	
	public void nextDayPos(){
		dayAlignment.alignTo(day_pos + 0.25f);
	}
	
	public void prevDayPos(){
		dayAlignment.alignTo(day_pos - 0.25f);
	}
	
	public void SetOnWeatherChangeListner(OnWeatherChangeListner chListner){
		changeListner = chListner;
	}
	
	/**
	 * A null or empty version clears the text drawn under the title.
	 */
	public void setVersion(String ver){
		versionName = "";
		if(ver != null && !ver.isEmpty()){
			versionName = ResourceManager.getText(R.string.version) + " " +  ver;
		}
	}
	
	public void update(WeatherWeek dat){
		week_data = dat;
		// Base time for the week cards' dates and for the placeholder date that draw shows when a
		// day has no data.
		startUpdateDate = new Date();
		
		// A new forecast always resets the week selector to the first card.
		weekAlignment.alignTo(0);
		isCurentForecastExist = (week_data != null && week_data.getCurrentCondition() != null);
		if(isCurentForecastExist){
			updateHour = week_data.dateOfCreate.getHours();
		} else {
			updateHour = -1;
		}
		
		// The first day part is chosen by the current hour and skips to a later part when the
		// earlier one is missing; at 14:00 with no day part but an evening part, the target is
		// 0.66.
		int hour = (new Date()).getHours();
		if(hour < 10 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).morning != null) {
			dayAlignment.alignTo( 0 ); //иначе если показываем текущий день, уже поздее утро или днем то показываем нынешний
		} else if(hour < 17 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).day != null){
			dayAlignment.alignTo( 0.33f );
		} else if(hour < 21 && week_data != null && week_data.getDay(0) != null && week_data.getDay(0).evening != null){
			dayAlignment.alignTo( 0.66f );
		} else {
			dayAlignment.alignTo( 1 ); //ночь показываем
		}
		if(week_data != null){
			Date curentDate = new Date();
			// The date becomes a comparable integer: month * 40 + day stays below 500 (11 * 40 +
			// 31 = 471), so the order is kept across months and years.
			int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();
			
			// skip forecast days that are already in the past
			int i = 0;
			// Stops at the first forecast day that is today or later, so the first card never
			// shows a past day.
			for (i = 0; i < 4; i++) {
				int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() *40 + week_data.getDay(i).date.getDate();
				if(curent_dat <= date_of_day) break;
			}
			
			day_1.updateData(week_data.getDay(i), startUpdateDate);
			// Each following card takes the next forecast index and a date one more day
			// (86,400,000 ms) after startUpdateDate.
			day_2.updateData(week_data.getDay(++i), new Date(startUpdateDate.getTime() + 24*60*60*1000));
			day_3.updateData(week_data.getDay(++i), new Date(startUpdateDate.getTime() + 2*24*60*60*1000));
			// The fourth card gets data only with license state 1 or the demo setting; otherwise
			// it stays empty, and draw shows the pro-only message.
			if(LicenseManager.getCurentState() == 1 || SettingsManager.getIsDemo()){
				day_4.updateData(week_data.getDay(++i), new Date(startUpdateDate.getTime() + 3*24*60*60*1000));
			} else {
				day_4.updateData(null, new Date(startUpdateDate.getTime() + 3*24*60*60*1000));
			}
		} else {
			day_1.updateData(null, startUpdateDate);
			day_2.updateData(null, new Date(startUpdateDate.getTime() + 24*60*60*1000));
			day_3.updateData(null, new Date(startUpdateDate.getTime() + 2*24*60*60*1000));
			day_4.updateData(null, new Date(startUpdateDate.getTime() + 3*24*60*60*1000));
		}
		// Re-applying the current offset runs setAbsWeekPos, updateDay and setAbsDayPos again, so
		// the day cards and the listener see the new data.
		setAbsWeekPos(week_abs_pos);
	}
	
	@Override
	public void calculate(float timeDeltaSeconds) {
		// Demo mode moves to the next card every 8 seconds.
		if( is_Demo){
			demo_time += timeDeltaSeconds;
			if(demo_time > 8){
				demo_time = 0;
				MoveToNextCard();
			}
		}
		
		update_time += timeDeltaSeconds;
		if(update_time > 4) {
			update_time -= 4;
		}
		
		// Whenever Calculate returns true, the animated value is copied and turned into pixels,
		// e.g. 2/3 * 720 * 3/4 = 360.
		if(!day_down && dayAlignment.Calculate(timeDeltaSeconds)){
			day_pos = dayAlignment.getPos();
			setAbsDayPos(day_pos*width*3/4);
		}
		if(!y_down && yAlignment.Calculate(timeDeltaSeconds)){
			y_pos = yAlignment.getPos();
		}
		if(!week_down && weekAlignment.Calculate(timeDeltaSeconds)){
			week_pos = weekAlignment.getPos();
			setAbsWeekPos(week_pos*width*3/4);
		}
		
		morning.calculate(timeDeltaSeconds);
		day.calculate(timeDeltaSeconds);
		evening.calculate(timeDeltaSeconds);
		night.calculate(timeDeltaSeconds);
		
		day_1.calculate(timeDeltaSeconds);
		day_2.calculate(timeDeltaSeconds);
		day_3.calculate(timeDeltaSeconds);
		day_4.calculate(timeDeltaSeconds);
	}
	
	/**
	 * Demo tour: while day_pos is below 1, step forward a third; at 1, reset the day part and move
	 * the week between the first and second card; past the middle of the week, go back to the
	 * start.
	 */
	private void MoveToNextCard(){
		if (week_pos > 0.5){
			weekAlignment.alignTo(0);
			dayAlignment.alignTo(0);
		}else if(day_pos < 1){
			dayAlignment.alignTo(day_pos + 0.33f);
		} else {
			dayAlignment.alignTo(0);
			if(week_pos == 0){
				weekAlignment.alignTo(0.333f);
			} else {
				weekAlignment.alignTo(0f);
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(0, y_pos, this.width, y_pos+labelBmpHeigh+dayBmpHeigh, paint_back);
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.label), 0, y_pos, null);
		
		// With no day data, a message replaces the day-part selector; the fourth day with license
		// state 0 gets the pro-only text.
		if(day_data != null){
			canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.day_part_selection), day_abs_pos, y_pos + labelBmpHeigh, paint_black);
		} else {
			if(selected_day == 3 && LicenseManager.getCurentState() == 0){
				canvas.drawText(ResourceManager.getText(R.string.forecastAvalibleInPro), width/2, y_pos + labelBmpHeigh + paint_black_text.getTextSize()*1.5f, paint_black_text);
			} else {
				canvas.drawText(ResourceManager.getText(R.string.forecastNotAvalible), width/2, y_pos + labelBmpHeigh + paint_black_text.getTextSize()*1.5f, paint_black_text);
			}
		}
		
		ResourceManager.getText(R.string.NA);
		Date curentTime = new Date();
		Date showDate;
		// Without day data the date is derived from startUpdateDate plus selected_day days, so
		// update must have run before this path is drawn.
		if(day_data != null){
			showDate = day_data.date;
		} else {
			showDate = new Date(startUpdateDate.getTime() + 24*60*60*1000*selected_day);
		}
		isToday = false;
		String dat = "";
		// A relative day name is used for 0 to 4 days ahead; the first match wins, and isToday is
		// set only for day 0.
		if(compareDateDay(showDate, curentTime, 0)) {
			isToday = true;
			dat = ResourceManager.getText(R.string.day_0);
		} else if(compareDateDay(showDate, curentTime, 1)) {
			dat = ResourceManager.getText(R.string.day_1);
		} else if(compareDateDay(showDate, curentTime, 2)) {
			dat = ResourceManager.getText(R.string.day_2);
		} else if(compareDateDay(showDate, curentTime, 3)) {
			dat = ResourceManager.getText(R.string.day_3);
		} else if(compareDateDay(showDate, curentTime, 4)) {
			dat = ResourceManager.getText(R.string.day_4);
		} 
		if(dat != "") dat += ", ";
		dat += showDate.getDate() + " ";
		// getMonth is 0 to 11; any other value is appended as a raw number.
		switch(showDate.getMonth()){
		case 0:
			dat = dat + ResourceManager.getText(R.string.january);
			break;
		case 1:
			dat = dat + ResourceManager.getText(R.string.february);
			break;
		case 2:
			dat = dat + ResourceManager.getText(R.string.march);
			break;
		case 3:
			dat = dat + ResourceManager.getText(R.string.april);
			break;
		case 4:
			dat = dat + ResourceManager.getText(R.string.may);
			break;
		case 5:
			dat = dat + ResourceManager.getText(R.string.june);
			break;
		case 6:
			dat = dat + ResourceManager.getText(R.string.july);
			break;
		case 7:
			dat = dat + ResourceManager.getText(R.string.august);
			break;
		case 8:
			dat = dat + ResourceManager.getText(R.string.september);
			break;
		case 9:
			dat = dat + ResourceManager.getText(R.string.october);
			break;
		case 10:
			dat = dat + ResourceManager.getText(R.string.november);
			break;
		case 11:
			dat = dat + ResourceManager.getText(R.string.december);
			break;
		default:
			dat += showDate.getMonth();
		}
		int currentHour = curentTime.getHours();
		// "now" replaces the part name only when the day is today, the forecast was created in
		// that part's hour range, and the current hour is in the same range; e.g. created at
		// 11:00, now 15:00, dayPart 1.
		if( day_data != null) {
			switch(dayPart){
				case 0:
					if(isToday && updateHour >= 0 && updateHour < 10 && currentHour >= 00 && currentHour < 10){
						dat = dat + ", " + ResourceManager.getText(R.string.now);
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.morning);
					}
					break;
				case 1:
					if(isToday && updateHour >= 10&& updateHour < 17 && currentHour >= 10 && currentHour < 17){
						dat = dat + ", " + ResourceManager.getText(R.string.now);
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.day);
					}
					break;
				case 2:
					if(isToday && updateHour >= 17&& updateHour < 21 && currentHour >= 17 && currentHour < 21){
						dat = dat + ", " + ResourceManager.getText(R.string.now);
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.evening);
					}
					break;
				case 3:
					if(isToday && updateHour >= 21&& currentHour >= 21){
						dat = dat + ", " + ResourceManager.getText(R.string.now);
					} else {
						dat = dat + ", " + ResourceManager.getText(R.string.night);
					}
					break;
			}
		}
		
		canvas.drawText(dat, width/2, y_pos + paint_text.getTextSize(), paint_text);
		
		dat = "";
		if(week_data != null && week_data.dateOfCreate != null){
			// Age of the forecast in seconds, shown as "<1 min" under 60, as minutes under 60
			// minutes, and otherwise as whole hours, e.g. 7500 s -> 125 min -> 2 hours.
			long dif = (new Date().getTime() - week_data.dateOfCreate.getTime() )/1000;
			if(dif < 60){
				dat = "<1 " + ResourceManager.getText(R.string.min);
			} else {
				dif /= 60;
				if(dif < 60){
					dat = dif + " " + ResourceManager.getText(R.string.min);
				} else {
					dif /= 60;
					dat = dif + " " + ResourceManager.getText(R.string.hour);
				}
			}
		}
		canvas.drawText(dat, 2, y_pos + labelBmpHeigh - 8 * ResourceManager.getDensity(), paint_update);
		
		morning.draw(canvas, y_pos+labelBmpHeigh);
		day.draw(canvas, y_pos+labelBmpHeigh);
		evening.draw(canvas, y_pos+labelBmpHeigh);
		night.draw(canvas, y_pos+labelBmpHeigh);
		
		// The week strip is dimmed on both sides of the selector bitmap, which sits at week_pos *
		// width * 3/4.
		canvas.drawRect(0, y_pos + labelBmpHeigh + dayBmpHeigh, width * 3 / 4 * week_pos, y_pos + labelBmpHeigh + dayBmpHeigh + weekBmpHeigh, paint_black);
		canvas.drawBitmap(ResourceManager.getBitmap(R.drawable.day_selection), week_pos * width * 3 / 4, y_pos + labelBmpHeigh + dayBmpHeigh, paint_black);
		canvas.drawRect(week_pos * width * 3 / 4 + weekBmpWidth, y_pos + labelBmpHeigh + dayBmpHeigh, width, y_pos + labelBmpHeigh + dayBmpHeigh + weekBmpHeigh, paint_black);
		
		// Dims everything from the week strip down to the bottom of the area, one pixel past
		// height.
		canvas.drawRect(0, y_pos + labelBmpHeigh + dayBmpHeigh + weekBmpHeigh, width, height+1, paint_black);
		
		day_1.draw(canvas, y_pos+labelBmpHeigh + dayBmpHeigh);
		day_2.draw(canvas, y_pos+labelBmpHeigh + dayBmpHeigh);
		day_3.draw(canvas, y_pos+labelBmpHeigh + dayBmpHeigh);
		day_4.draw(canvas, y_pos+labelBmpHeigh + dayBmpHeigh);
		
		// The about block starts below the week strip, and topAbout moves down after each line.
		float topAbout = y_pos + labelBmpHeigh + weekBmpHeigh + dayBmpHeigh + iconBmpHeigh / 5;
		canvas.drawBitmap(ResourceManager.getBitmap(LicenseManager.getCurentState() == 1 ?
				R.drawable.about_icon_pro : R.drawable.about_icon), (width-iconBmpWidth)/2, topAbout, null);
		topAbout += iconBmpHeigh + paint_text.getTextSize()*1.5f;
		canvas.drawText( "Animated Weather" +
				(LicenseManager.getCurentState() == 1 ? " Pro" : LicenseManager.isBeta() ? " BETA" : ""), width/2, topAbout, paint_text);
		// paint_text also draws the header, so its size, colour and underline are changed only
		// here and set back to 16 dp white before returning.
		paint_text.setTextSize(12*ResourceManager.getDensity());
		topAbout += paint_text.getTextSize()*1.4f;
		canvas.drawText(versionName, width/2, topAbout, paint_text);
		paint_text.setTextSize(16*ResourceManager.getDensity());
		paint_text.setColor(Color.rgb(0x88, 0x88, 0xFF));
		topAbout += paint_text.getTextSize()*1.5f;
		paint_text.setUnderlineText(true);
		canvas.drawText(ResourceManager.getText(R.string.site), width/2, topAbout, paint_text);
		paint_text.setUnderlineText(false);
		paint_text.setTextSize(12*ResourceManager.getDensity());
		paint_text.setColor(Color.WHITE);
		paint_text.setTextSize(16*ResourceManager.getDensity());
	}
	
	/**
	 * Shifts date2 by dislocation days and compares calendar days by a key where month * 32 + day
	 * stays below 400 (11 * 32 + 31 = 383).
	 */
	public static boolean compareDateDay(Date date1, Date date2, int dislocation) {
		int day_1 = date1.getYear() * 400 + date1.getMonth() * 32 + date1.getDate();
		Date date3 = new Date(date2.getTime() + 24 * 60 * 60 * 1000 * dislocation);
		int day_2 = date3.getYear() * 400 + date3.getMonth() * 32 + date3.getDate();
		if(day_1 == day_2)
			return true;
		else
			return false;
	}
	
	private void updateWeather(WeatherCard new_card){
		// Notifies only on a new card reference, but always on null, so each pass over an empty
		// day reports again.
		if(curentWeather != new_card || new_card == null){
			curentWeather = new_card;
			changeListner.weatherChange(curentWeather, selected_day);
		}
	}
	
	/**
	 * Thresholds sit halfway between the stops 0, 1/3, 2/3 and 1; e.g. 360 px at width 720 gives
	 * 0.667, which is evening. The listener is used without a check, so it must be set before any
	 * position update.
	 */
	public void setAbsDayPos(float newPos){
		day_abs_pos = newPos;
		day_pos = day_abs_pos/(width*3f/4f);
		changeListner.dayChange(day_pos);
		if(day_data == null){
			updateWeather(null);
		} else if( day_pos < 1f/6f) {
			updateWeather(day_data.morning);
			dayPart = 0;
		} else if( day_pos < 1f/2f) {
			updateWeather(day_data.day);
			dayPart = 1;
		} else if( day_pos < 5f/6f) {
			updateWeather(day_data.evening);
			dayPart = 2;
		} else {
			updateWeather(day_data.night);
			dayPart = 3;
		}
	}

	private void updateDay(WeatherDay new_day){
		// Day stops are rebuilt only when a different day object arrives. The night stop is always
		// added, and other parts only when they exist, so the animation lands only on parts with
		// data; with no day, all four stops are added.
		if(day_data != new_day){
			day_data = new_day;
			dayAlignment.clearAligmentList();
			if(day_data != null){
				morning.updateData(day_data.morning);
				day.updateData(day_data.day);
				evening.updateData(day_data.evening);
				night.updateData(day_data.night);
				
				dayAlignment.addAligment(1);
				if(day_data.morning != null) dayAlignment.addAligment(0);
				if(day_data.day != null) dayAlignment.addAligment(1f/3f);
				if(day_data.evening != null) dayAlignment.addAligment(2f/3f);
			} else {
				dayAlignment.addAligment(0);
				dayAlignment.addAligment(1f/3f);
				dayAlignment.addAligment(2f/3f);
				dayAlignment.addAligment(1);
				
				morning.updateData(null);
				day.updateData(null);
				evening.updateData(null);
				night.updateData(null);
			}
		}
		// Runs every time, so the part selection is re-checked against the current day even when
		// the day is unchanged.
		setAbsDayPos(day_abs_pos);
	}
	
	
	/**
	 * The same midpoint thresholds as setAbsDayPos choose which week card's day is shown.
	 */
	public void setAbsWeekPos(float newPos){
		week_abs_pos = newPos;

		week_pos = week_abs_pos/(width*3f/4f);
		if(week_pos < 1f/6f) {
			selected_day = 0;
			updateDay( day_1.getData() );
		} else if( week_pos < 1f/2f) {
			selected_day = 1;
			updateDay( day_2.getData() );
		} else if( week_pos < 5f/6f) {
			selected_day = 2;
			updateDay( day_3.getData() );
		} else {
			selected_day = 3;
			updateDay( day_4.getData() );
		}
	}
	
	@Override
	public Boolean onDown(float x, float y) {
		day_down = false;
		if(day_data != null && y >= y_pos+ labelBmpHeigh && y < y_pos + dayBmpHeigh + labelBmpHeigh){
			if(x >= day_abs_pos && x <= day_abs_pos + width/4){
				day_down = true;
				start_x = x;
				start_x_pos = day_abs_pos;
			}
			day_click = true;
			x_click = x;
			y_click = y;
		}
		
		if(y >= y_pos - 40*ResourceManager.getDensity()){
			start_y = (int)y;
			y_down = true;
		}
		if(y >= y_pos + dayBmpHeigh + labelBmpHeigh && y <= y_pos + dayBmpHeigh + labelBmpHeigh + weekBmpHeigh){
			
			if(x >= week_pos * width * 3 / 4 && x <= week_pos * width * 3 / 4 + width/4){
				week_down = true;
				start_x = x;
				start_x_pos = week_abs_pos;
			}
			week_click = true;
			x_click = x;
			y_click = y;
		}
		
		if(y > y_pos + dayBmpHeigh + labelBmpHeigh + weekBmpHeigh){
			web_click = true;
			x_click = x;
			y_click = y;
		}
		
		// Returns true when any zone was hit, so the touch is claimed.
		if(week_click || y_down || day_click || web_click) return true;
		
		return false;
	}
	
	/**
	 * dx is a fraction of the width, scaled by 3/4 onto the day offset from where the swipe began;
	 * dx 0.25 at width 720 adds 135 px.
	 */
	public void onSwip(float dx) { 
		if(!day_down){
			start_x_pos = day_abs_pos;
			day_down = true;
		}
		setAbsDayPos(start_x_pos + width * dx * 3/4);
		dayAlignment.setPos(day_pos);
	}
	
	public void onStopSwip(){
		day_down = false;
	}
	
	@Override
	public void onMove(float x, float y) {
		if(day_down){
			setAbsDayPos(start_x_pos + x - start_x);
			dayAlignment.setPos(day_pos);
		}
		if(week_down){
			setAbsWeekPos(start_x_pos + x - start_x);
			weekAlignment.setPos(week_pos);
		}
		
		if(y_down) {
			// Once the threshold is crossed, lock stays false until onUp; after that y_pos follows
			// the finger by each move's delta.
			lock &= (Math.abs(y - start_y)) < 30 * ResourceManager.getDensity();
			if(!lock){
				y_pos += ((int)y - start_y);
				start_y = (int)y;
				yAlignment.setPos(y_pos);
			}
		}
		
		// A tap is cancelled once the finger has moved 20 px or more from the down point.
		if(day_click) day_click &= Math.sqrt(Math.pow(x-x_click,2)+Math.pow(y-y_click,2)) < 20;
		if(week_click) week_click &= Math.sqrt(Math.pow(x-x_click,2)+Math.pow(y-y_click,2)) < 20;
		if(web_click) web_click &= Math.sqrt(Math.pow(x-x_click,2)+Math.pow(y-y_click,2)) < 20;
	}
	
	@Override
	public void onUp(float x, float y) {
		day_down = false;
		y_down = false;
		week_down = false;
		lock = true;
		
		if(day_click){
			// A tap moves the selector to (x - 40) / (width * 3/4); x = 400 at width 720 gives 360
			// / 540 = 0.667.
			dayAlignment.alignTo((x_click-40)/(width-width/4));
		}
		if(week_click){
			weekAlignment.alignTo((x_click-40)/(width-width/4));
		}
		if(web_click && changeListner != null){
			changeListner.goToWeb();
		}
		
		day_click = false;
		week_click = false;
		web_click = false;
	}
}
