/*
 * Draws a sliding weather navigator panel in OpenGL and turns touches on it into a chosen day and
 * part of day. The panel holds a title bar, a strip of four part-of-day cards, a strip of four day
 * cards and an about block below them. update(WeatherData) fills the day cards, then setAbsWeekPos
 * picks a day, updateDay fills the part-of-day cards, and setAbsDayPos picks a part and reports
 * its WeatherCard to the listener. Each frame, calculate eases the three Alignment positions while
 * no finger holds them, and draw renders everything from those positions. The listener must be set
 * before update, calculate or touches move a position, and update must run before the first draw,
 * which can read startUpdateDate.
 */
package com.torlatra.pririvel.graphic.gl.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.torlatra.pririvel.Alignment;
import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.graphic.gl.GLDrawElement;
import com.torlatra.pririvel.graphic.gl.GLPainter;
import com.torlatra.pririvel.graphic.gl.GLSprite;
import com.torlatra.pririvel.graphic.gl.GLSpriteFactory;
import com.torlatra.pririvel.graphic.gl.GLStringChanger;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class GLDayNavigatorSprite extends GLDrawElement {

	/**
	 * Callbacks to the panel's owner: the selected card and day offset, every horizontal day-part
	 * position as a 0..1 fraction, and a tap in the area below the day strip.
	 */
	public interface GLOnWeatherChangeListner {
		public void weatherChange(WeatherCard new_data, int date_shift);

		public void dayChange(float day_pos);

		public void goToWeb();
	};


	/**
	 * Last card passed to the listener; updateWeather compares against it by reference.
	 */
	private WeatherCard curentWeather = null;
	private Boolean isCurentForecastExist = false;
	private Boolean isToday = false;
	/**
	 * Hour at which the loaded data was created, or -1 when there is no current condition; draw
	 * uses it to decide when to show "now".
	 */
	private int updateHour = -1;
	/**
	 * Index 0..3 of the shown part of day (morning, day, evening, night), set in setAbsDayPos and
	 * read by draw.
	 */
	private int dayPart = 0;
	private String versionName = "";


	private float dayBmpHeigh;
	private float labelBmpHeigh;
	private float weekBmpHeigh;
	private float weekBmpWidth;
	private float iconBmpHeigh;
	private float iconBmpWidth;

	private GLStringChanger _str1 = null;
	private GLStringChanger _str2 = null;

	/**
	 * Positions as fractions of the horizontal travel, which is three quarters of the width: 0 is
	 * the first card, 1/3 the second, and 1 the fourth.
	 */
	private float day_pos = 0;
	private float week_pos = 0;
	private int selected_day = 0;

	/**
	 * True while a finger (or a swipe for day_down) is moving that position; calculate leaves a
	 * held alignment alone.
	 */
	private Boolean day_down = false;
	private Boolean week_down = false;
	private Boolean y_down = false;

	private Boolean is_Demo = false;
	private float demo_time = 0;

	/**
	 * Shared start point for whichever horizontal drag is active, in touch pixels.
	 */
	private float start_x = 0;
	private float start_y = 0;
	private float update_time = 0;

	private float day_abs_pos = 0;
	/**
	 * Vertical offset of the panel: in touch coordinates the title bar ends at y_pos and the day
	 * strip starts there, while draw places the bar at _height - y_pos.
	 */
	private float y_pos = 0;
	private float x_click = 0;
	private float y_click = 0;
	private float start_x_pos = 0;
	private float week_abs_pos = 0;

	/**
	 * Vertical dragging stays locked until the finger moves 30 dp from its start; onUp locks it
	 * again.
	 */
	private Boolean lock = true;
	/**
	 * Tap candidates set in onDown; onMove clears each one once the finger strays 20 px from the
	 * press point.
	 */
	private Boolean week_click = false;
	private Boolean web_click = false;
	private Boolean day_click = false;

	private GLSprite _forecastAvalibleInPro = null;
	private GLSprite _forecastNotAvalible = null;
	private GLSprite _label;
	private GLSprite _day_selection;
	private GLSprite _day_part_selection;
	private GLSprite _aw;
	private GLSprite _versionName;
	private GLSprite _site;
	private GLSprite _iconSprite;

	private float _width;
	private float _height;

	private GLDayCard morning;
	private GLDayCard day;
	private GLDayCard evening;
	private GLDayCard night;

	private GLWeekCard day_1;
	private GLWeekCard day_2;
	private GLWeekCard day_3;
	private GLWeekCard day_4;

	private GLOnWeatherChangeListner changeListner;

	private Alignment weekAlignment;
	private Alignment yAlignment;

	private Alignment dayAlignment;


	private Paint paint_update = null;
	private Paint paint_text = null;
	private Paint paint_black_text = null;


	private WeatherDay day_data = null;
	private WeatherData week_data = null;
	private Date startUpdateDate;

	public GLDayNavigatorSprite() {

		// Builds "name (number)" from the stored version settings and prefixes the localized
		// "version" word.
		String ver = SettingsMng.instance().getString(StringValue.VerName) + " ("
				+ SettingsMng.instance().getInt(IntValue.CurrentVer) + ")";

		versionName = "";
		if (ver != null && ver != ""){
			versionName =  ResourceManager.getText(R.string.version)
				+ " " + ver;
		}

		/*** CREATING PAINTS ***/
		paint_update = new Paint();
		paint_update.setColor(Color.WHITE);
		paint_update.setAlpha(160);
		paint_update.setTextAlign(Align.LEFT);
		paint_update.setTextSize(ResourceManager.getDensity() * 12);
		paint_update.setAntiAlias(true);
		paint_update.setTypeface(Typeface.DEFAULT);

		paint_text = new Paint();
		paint_text.setColor(Color.WHITE);
		paint_text.setTextAlign(Align.LEFT);
		paint_text.setTextSize(ResourceManager.getDensity() * 16);
		paint_text.setAntiAlias(true);
		paint_text.setTypeface(Typeface.DEFAULT);

		paint_black_text = new Paint();
		paint_black_text.setColor(Color.WHITE);
		paint_black_text.setTextAlign(Align.LEFT);
		paint_black_text.setTextSize(ResourceManager.getDensity() * 14);
		paint_black_text.setAntiAlias(true);
		paint_black_text.setTypeface(Typeface.DEFAULT);

		_forecastNotAvalible = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.forecastNotAvalible), paint_black_text);
		_forecastAvalibleInPro = GLSpriteFactory.createStringSprite(ResourceManager.getText(R.string.forecastAvalibleInPro), paint_black_text);
		
		// Title text with a licence suffix; each sprite gets its own Paint copy, so the later size
		// and colour changes to paint_text leave it as it was.
		_aw = GLSpriteFactory
				.createStringSprite("Animated Weather"
						+ (LicenseManager.isPro() ? " Pro"
								: (LicenseManager.isBeta() ? " BETA" : "")),
						new Paint(paint_text));

		// The version line uses 12 dp text; the size goes back to 16 dp for the link.
		paint_text.setTextSize(ResourceManager.getDensity() * 12);
		_versionName = GLSpriteFactory.createStringSprite(versionName,
				new Paint(paint_text));
		paint_text.setTextSize(ResourceManager.getDensity() * 16);

		// Link text is light blue and underlined, after which paint_text returns to white 16 dp
		// for the centred date line.
		paint_text.setColor(Color.rgb(0x88, 0x88, 0xff));
		paint_text.setUnderlineText(true);
		_site = GLSpriteFactory.createStringSprite(
					ResourceManager.getText(R.string.site), new Paint(paint_text));
		paint_text.setUnderlineText(false);
		paint_text.setTextSize(ResourceManager.getDensity() * 12);

		paint_text.setColor(Color.WHITE);

		paint_text.setTextSize(ResourceManager.getDensity() * 16);

		// Animated text lines: the date centred across the width, and the data age left-aligned 2
		// dp from the edge.
		_str1 = new GLStringChanger(500, paint_text, Align.CENTER,
				ResourceManager.getWidth() / 2, 0);
		_str2 = new GLStringChanger(500, paint_update, Align.LEFT,
				ResourceManager.getDensity() * 2, 0);

		_iconSprite = GLSpriteFactory.createResourceSprite(LicenseManager.isPro() ? R.drawable.about_icon_pro : R.drawable.about_icon);
		
		/*** GENERAL SPRITES ***/

		_label = GLSpriteFactory.createResourceSprite(R.drawable.label);
		_day_part_selection = GLSpriteFactory.createResourceSprite(R.drawable.day_part_selection);
		_day_part_selection.setHeight((int) (_day_part_selection.getHeight()));

		_width = ResourceManager.getWidth();
		_height = ResourceManager.getHeightOfAnimationArea();
		Bitmap day_selection = ResourceManager.getBitmap(R.drawable.day_selection);
		// The day highlight bitmap is scaled up to at least one card width, a quarter of the
		// screen, e.g. 270 px on a 1080 px screen.
		if (day_selection.getWidth() < _width / 4.0f){
			day_selection = ResourceManager.getResizedBitmap(day_selection, (int) (_width / 4.0f), (int) (_width / 4.0f));
		}
		
		// Paints the highlight over an opaque grey background so the sprite covers a whole card,
		// then draws it at half alpha.
		Bitmap garyBack = Bitmap.createBitmap(day_selection.getWidth(), day_selection.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas   cnv = new Canvas(garyBack);


		cnv.drawARGB(255, 128, 128, 128);
		cnv.drawBitmap(day_selection, 0, 0, null);
		_day_selection = GLSpriteFactory.createBitmapSprite(garyBack);
		_day_selection.setAlpha(0.5f);

		_day_part_selection.setColor(0.0f, 0.0f, 0.0f);
		_day_part_selection.setAlpha(0.5f);

		// Stretches the title bar to the full width, keeping its aspect ratio: a 720x60 image on
		// 1080 px becomes 1080x90.
		if (_label.getWidth() < _width) {
			_label.resize(_width, (_label.getRealHeight() * _width)
					/ _label.getRealWidth());
		}
		// The part-of-day highlight and the day highlight are widened to one card, keeping their
		// aspect ratio.
		if (_day_part_selection.getWidth() < _width / 4.0f) {
			_day_part_selection.resize(_width / 4.0f,
					(_day_part_selection.getRealHeight() * _width / 4.0f)
							/ _day_part_selection.getRealWidth());
		}

		if (_day_selection.getWidth() < _width / 4.0f) {
			_day_selection.resize(_width / 4.0f,
					(_day_selection.getRealHeight() * _width / 4.0f)
							/ _day_selection.getRealWidth());
		}

		// Sizes cached after resizing; layout, hit tests and alignment stops all use these.
		dayBmpHeigh = _day_part_selection.getHeight();
		labelBmpHeigh = _label.getHeight();
		weekBmpHeigh = _day_selection.getHeight();
		weekBmpWidth = _day_selection.getWidth();
		iconBmpHeigh = _iconSprite.getHeight();
		iconBmpWidth = _iconSprite.getWidth();

		// Card width in whole pixels; the four cards of each strip start at 0, w, 2w and 3w.
		int w = (int) _width / 4;

		morning = new GLDayCard(0, w, dayBmpHeigh);
		day = new GLDayCard(w, w, dayBmpHeigh);
		evening = new GLDayCard(w * 2, w, dayBmpHeigh);
		night = new GLDayCard(w * 3, w, dayBmpHeigh);

		// The last argument is the day index 0..3 of each day card.
		day_1 = new GLWeekCard(0, w, w, 0);
		day_2 = new GLWeekCard(w, w, w, 1);
		day_3 = new GLWeekCard(w * 2, w, w, 2);
		day_4 = new GLWeekCard(w * 3, w, w, 3);

		day_abs_pos = 0;
		y_pos = _height;

		// Stops at 0, 1/3, 2/3 and 1 land each day card under the highlight, since the travel
		// covers three card widths.
		weekAlignment = new Alignment(2);
		weekAlignment.addAligment(0f);
		weekAlignment.addAligment(1f / 3f);
		weekAlignment.addAligment(2f / 3f);
		weekAlignment.addAligment(1f);

		// Four vertical stops, each showing more of the panel: bar only at _height, then the day
		// strip, then one more card height, then 2.8 card heights.
		yAlignment = new Alignment(1000);
		yAlignment.addAligment(_height);
		yAlignment.addAligment(_height - dayBmpHeigh);
		yAlignment.addAligment(_height - dayBmpHeigh - w);
		yAlignment.addAligment(_height - dayBmpHeigh - 2.8f * w);
		yAlignment.setPos(y_pos);

		dayAlignment = new Alignment(2);
		dayAlignment.addAligment(0.0f);
		dayAlignment.addAligment(1.0f / 3f);
		dayAlignment.addAligment(2.0f / 3f);
		dayAlignment.addAligment(1f);

	}

	// FOR DEMO
	public void startDemo() {
		is_Demo = true;
	}

	public void stopDemo() {
		is_Demo = false;
	}

	/**
	 * Index of the vertical stop the panel is at or heading to; calculate also saves it in
	 * settings.
	 */
	public int getPos(){
		return yAlignment.getPosIndex();
	}
	
	public void setPos(int target_pos) {
		yAlignment.alignToIndex(target_pos);
	}

	/**
	 * Aims a quarter of the travel ahead or back; the stops sit a third apart, so the Alignment
	 * decides where it settles.
	 */
	public void nextWeekPos() {
		weekAlignment.alignTo(week_pos + 0.25f);
	}

	public void prevWeekPos() {
		weekAlignment.alignTo(week_pos - 0.25f);
	}

	public void nextDayPos() {
		dayAlignment.alignTo(day_pos + 0.25f);
	}

	public void prevDayPos() {
		dayAlignment.alignTo(day_pos - 0.25f);
	}

	public void SetOnWeatherChangeListner(GLOnWeatherChangeListner chListner) {
		changeListner = chListner;
	}

	/**
	 * Loads new data, returns the day strip to the first card, and picks the part of the day to
	 * show from the clock.
	 */
	public void update(WeatherData dat) {
		week_data = dat;

		startUpdateDate = new Date();
		weekAlignment.alignTo(0.0f);

		// "Now" handling in draw needs a current condition; without one updateHour stays -1.
		isCurentForecastExist =
				week_data != null && week_data.getCurrentCondition() != null;

		if (isCurentForecastExist) {
			updateHour = week_data._dateOfCreate.getHours();
		}
		else {
			updateHour = -1;
		}

		// Minutes since midnight, e.g. 14:30 gives 870.
		int t = new Date().getHours() * 60 + new Date().getMinutes();

		// Default boundaries are 10:00 (600), 17:00 (1020) and 21:00 (1260); sunrise and sunset
		// from day 1's night card replace the first two when positive.
		int tSunrise = 10 * 60;
		int tSuset = 17 * 60;
		int tNight = 21 * 60;

		if (week_data != null
				&& week_data.getDay(1) != null
				&& week_data.getDay(1).night != null) {
			if (week_data.getDay(1).night.getSunriseMinute() > 0) {
				tSunrise = week_data.getDay(1).night.getSunriseMinute();
			}
			if (week_data.getDay(1).night.getSunsetMinute() > 0) {
				tSuset = week_data.getDay(1).night.getSunsetMinute();
			}
		}

		// Picks the first window the time falls in and whose card exists, else night; at 870 with
		// sunset at 1020 and a day card, this aims at 0.33.
		if (t < tSunrise && week_data != null
				&& week_data.getDay(1) != null
				&& week_data.getDay(1).morning != null) {
			dayAlignment.alignTo(0.0f);
		}
		else if (t < tSuset && week_data != null
				&& week_data.getDay(1) != null
				&& week_data.getDay(1).day != null) {
			dayAlignment.alignTo(0.33f);
		}
		else if (t < tNight && week_data != null
				&& week_data.getDay(1) != null
				&& week_data.getDay(1).evening != null) {
			dayAlignment.alignTo(0.66f);
		}
		else {
			dayAlignment.alignTo(1f);
		}

		if (week_data != null) {

			Date curentDate = new Date();
			// Packs a date into one int that sorts by calendar day: month*40+date is at most 471,
			// under the 500 per year, so 5 March is 2*40+5=85 above year*500.
			int curent_dat = curentDate.getYear() * 500 +
					curentDate.getMonth() * 40 +
					curentDate.getDate();

			int i = 0;

			// Finds the first data day that is not before today; if none is, i ends at 4.
			for (; i < 4; i++) {
				int date_of_day = week_data.getDay(i).date.getYear() * 500 +
						week_data.getDay(i).date.getMonth() * 40 +
						week_data.getDay(i).date.getDate();
				if (curent_dat <= date_of_day) {
					break;
				}
			}

			// The four cards take consecutive data days from i, labelled today plus 0 to 3 days
			// (86,400,000 ms each).
			day_1.updateData(week_data.getDay(i), startUpdateDate);
			day_2.updateData(week_data.getDay(++i),	new Date(startUpdateDate.getTime() + 86400000));
			day_3.updateData(week_data.getDay(++i), new Date(startUpdateDate.getTime() + 172800000));

			// The fourth day gets data only with a Pro licence or in demo mode; otherwise it stays
			// empty and draw shows the Pro notice when it is selected.
			if (LicenseManager.isPro() || SettingsMng.instance().getBool(BoolValue.IsDemo)){
				day_4.updateData(week_data.getDay(++i), new Date(startUpdateDate.getTime() + 259200000));
			} else {
				day_4.updateData(null, new Date(startUpdateDate.getTime() + 259200000));
			}

		} else {
			day_1.updateData(null, startUpdateDate);
			day_2.updateData(null, new Date(startUpdateDate.getTime() + 86400000));
			day_3.updateData(null, new Date(startUpdateDate.getTime() + 172800000));
			day_4.updateData(null, new Date(startUpdateDate.getTime() + 259200000));

		}

		// Re-evaluates the selected day against the new cards, which refreshes the part-of-day
		// strip and notifies the listener.
		setAbsWeekPos(week_abs_pos);
	}

	@Override
	public void calculate(float timeDeltaMilliSeconds) {

		_str1.calculate(timeDeltaMilliSeconds);
		_str2.calculate(timeDeltaMilliSeconds);

		morning.calculate(timeDeltaMilliSeconds);
		day.calculate(timeDeltaMilliSeconds);
		evening.calculate(timeDeltaMilliSeconds);
		night.calculate(timeDeltaMilliSeconds);
		day_1.calculate(timeDeltaMilliSeconds);
		day_2.calculate(timeDeltaMilliSeconds);
		day_3.calculate(timeDeltaMilliSeconds);
		day_4.calculate(timeDeltaMilliSeconds);

		// Every timer below works on timeDeltaSeconds. Demo advances once this passes 8,
		// and update_time wraps every 4.
		float timeDeltaSeconds = timeDeltaMilliSeconds / 1000.0f;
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

		// Each alignment eases only while not held by a finger; when Calculate reports a change,
		// the new fraction is turned back into pixels (1/3 of an 810 px travel is 270 px).
		if (!day_down) {
			if (dayAlignment.Calculate(timeDeltaSeconds)) {
				day_pos = dayAlignment.getPos();
				setAbsDayPos(day_pos * _width * 3.0f / 4.0f);
			}
		}

		if (!y_down) {
			if (yAlignment.Calculate(timeDeltaSeconds)) {
				y_pos = yAlignment.getPos();
			} else {
				// Once the vertical position settles, its stop index is written to settings, only
				// when it differs, so it persists.
				if (yAlignment.getPosIndex() != SettingsMng.instance().getInt(IntValue.NavPos)) {
					SettingsMng.instance().setInt(IntValue.NavPos, yAlignment.getPosIndex());
				}
			}
		}

		if (!week_down) {
			if (weekAlignment.Calculate(timeDeltaSeconds)) {
				week_pos = weekAlignment.getPos();
				setAbsWeekPos(week_pos * _width * 3.0f / 4.0f);
			}
		}

	}

	/**
	 * Demo cycle: steps through the parts of the current day by 0.33, then at night jumps to the
	 * second day or back to the first; past the middle of the week it restarts at the first day
	 * and morning.
	 */
	private void MoveToNextCard(){
		if (week_pos > 0.5) {
			weekAlignment.alignTo(0.0f);
			dayAlignment.alignTo(0.0f);
		} else if (day_pos < 1.0f) {
			dayAlignment.alignTo(day_pos + 0.33f);
		} else {

			dayAlignment.alignTo(0.0f);

			if (week_pos == 0.0f) {
				weekAlignment.alignTo(0.333f);
			} else {
				weekAlignment.alignTo(0.0f);
			}
		}
	}

	@Override
	public void draw(GL10 gl) {

		// Grey half-transparent backing for the bar and part-of-day strip.
		GLPainter.drawRect(gl, 0, _height - y_pos, _width, _height - (y_pos + dayBmpHeigh), 0.5f, 0.5f, 0.5f, 0.5f);

		_label.move(0, _height - y_pos, 0);
		_label.draw(gl);

		// With data the part highlight sits over the chosen part; without it a centred message
		// fills the strip, the Pro notice for the fourth day on a free licence.
		if (day_data != null){
			_day_part_selection.move(day_abs_pos, _height - y_pos - dayBmpHeigh, 0);
			_day_part_selection.draw(gl);
		} else {
			if ((selected_day == 3) &&
					LicenseManager.isFree()) {
				_forecastAvalibleInPro.move((_width - _forecastAvalibleInPro.getWidth()) / 2,
						_height - (y_pos + (dayBmpHeigh + _forecastAvalibleInPro.getHeight()) / 2), 0);
				_forecastAvalibleInPro.draw(gl);
			} else {
				_forecastNotAvalible.move((_width - _forecastNotAvalible.getWidth()) / 2,
						_height - (y_pos + (dayBmpHeigh + _forecastNotAvalible.getHeight()) / 2), 0);
				_forecastNotAvalible.draw(gl);
			}
		}

		String dat = ResourceManager.getText(R.string.NA);

		Date curentTime = new Date();
		Date showDate;

		if (day_data != null) {
			showDate = day_data.date;
		} else {
			// Without day data the date is derived from the last update time; selected_day is
			// 0..3, so the offset peaks at 259,200,000 ms, within int range.
			showDate = new Date(startUpdateDate.getTime() + 86400000 * selected_day);
		}

		isToday = false;

		dat = "";
		// Prefixes a relative day word for today through four days ahead; isToday feeds the "now"
		// test below.
		if (compareDateDay(showDate, curentTime, 0)) {
			isToday = true;
			dat = ResourceManager.getText(R.string.day_0);
		}
		else if (compareDateDay(showDate, curentTime, 1)) {
			dat = ResourceManager.getText(R.string.day_1);
		}
		else if (compareDateDay(showDate, curentTime, 2)) {
			dat = ResourceManager.getText(R.string.day_2);
		}
		else if (compareDateDay(showDate, curentTime, 3)) {
			dat = ResourceManager.getText(R.string.day_3);
		}
		else if (compareDateDay(showDate, curentTime, 4)) {
			dat = ResourceManager.getText(R.string.day_4);
		}

		// The comma only follows a relative word; otherwise the line starts with the day number.
		if (dat != "") {
			dat += ", ";
		}
		dat += String.valueOf(showDate.getDate()) + " ";
		// getMonth is 0-based; any other value is shown as a raw number.
		switch (showDate.getMonth()) {
			case 0:
				dat += ResourceManager.getText(R.string.january);
				break;
			case 1:
				dat += ResourceManager.getText(R.string.february);
				break;
			case 2:
				dat += ResourceManager.getText(R.string.march);
				break;
			case 3:
				dat += ResourceManager.getText(R.string.april);
				break;
			case 4:
				dat += ResourceManager.getText(R.string.may);
				break;
			case 5:
				dat += ResourceManager.getText(R.string.june);
				break;
			case 6:
				dat += ResourceManager.getText(R.string.july);
				break;
			case 7:
				dat += ResourceManager.getText(R.string.august);
				break;
			case 8:
				dat += ResourceManager.getText(R.string.september);
				break;
			case 9:
				dat += ResourceManager.getText(R.string.october);
				break;
			case 10:
				dat += ResourceManager.getText(R.string.november);
				break;
			case 11:
				dat += ResourceManager.getText(R.string.december);
				break;
			default:
				dat += String.valueOf(showDate.getMonth());
				break;
		}

		int currentHour = curentTime.getHours();

		// Adds the part name, or "now" when the shown day is today and both the data's creation
		// hour and the current hour fall in that part's window: 0-10, 10-17, 17-21 or 21 onwards.
		if (day_data != null) {
			switch (dayPart) {
				case 0:
					if (!(isToday && updateHour >= 0 && updateHour < 10) ||
							(currentHour < 0 || currentHour >= 10)) {
						dat += ", " + ResourceManager.getText(R.string.morning);
					} else {
						dat += ", " + ResourceManager.getText(R.string.now);
					}
					break;
				case 1:
					if (!(isToday && updateHour >= 10 && updateHour < 17) ||
							(currentHour < 10 || currentHour >= 17)) {
						dat += ", " + ResourceManager.getText(R.string.day);
					} else {
						dat += ", " + ResourceManager.getText(R.string.now);
					}
					break;
				case 2:
					if (!(isToday && updateHour >= 17 && updateHour < 21) ||
							(currentHour < 17 || currentHour >= 21)) {
						dat += ", " + ResourceManager.getText(R.string.evening);
					} else {
						dat += ", " + ResourceManager.getText(R.string.now);
					}
					break;
				case 3:
					if (!(isToday && updateHour >= 21) ||
							currentHour < 21) {
						dat += ", " + ResourceManager.getText(R.string.night);
					} else {
						dat += ", " + ResourceManager.getText(R.string.now);
					}
					break;
			}
		}

		_str1.update(dat);
		_str1.move(_width / 2, _height - y_pos + 8 * ResourceManager.getDensity());
		_str1.draw(gl);

		String updStr = "";
		if (week_data != null && week_data._dateOfCreate != null) {
			// Data age: under a minute shows "<1 min", under an hour whole minutes, else whole
			// hours, so 7500 s gives 125 min and then 2 hours.
			long dif = (new Date().getTime() - week_data._dateOfCreate.getTime()) / 1000;

			if (dif < 60){
				updStr = "<1 " + ResourceManager.getText(R.string.min);
			} else {
				dif /= 60;

				if (dif < 60){
					updStr = String.valueOf(dif) + " " + ResourceManager.getText(R.string.min);
				} else {
					dif /= 60;
					updStr = String.valueOf(dif) + " " + ResourceManager.getText(R.string.hour);
				}
			}
		}

		_str2.update(updStr);
		_str2.move(2 * ResourceManager.getDensity(), _height - y_pos + (labelBmpHeigh - paint_update.getTextSize()) / 2);
		_str2.draw(gl);

		// Stacks the panel downward: part-of-day cards right under the bar, then the day strip.
		float top = _height - y_pos - dayBmpHeigh;

		morning.draw(gl, top);
		day.draw(gl, top);
		evening.draw(gl, top);
		night.draw(gl, top);

		top -= weekBmpHeigh;

		// Darkens the strip left and right of the highlighted card, then everything below the
		// strip down to 0.
		GLPainter.drawRect(gl, 0, top, _width * 3.0f / 4.0f * week_pos, top + weekBmpHeigh, 0, 0, 0, 0.5f);

		_day_selection.move(this.week_pos * _width * 3.0f / 4.0f, top, 0);
		_day_selection.draw(gl);

		GLPainter.drawRect(gl, (this.week_pos * _width * 3.0f / 4.0f + weekBmpWidth), top, _width, top + weekBmpHeigh, 0, 0, 0, 0.5f);

		GLPainter.drawRect(gl, 0, top, _width, 0, 0, 0, 0, 0.5f);

		day_1.draw(gl, top);
		day_2.draw(gl, top);
		day_3.draw(gl, top);
		day_4.draw(gl, top);

		// The about block moves with y_pos, so it comes into view as the panel opens; each line
		// sits a fixed step lower, the third one 1.4 times the 16 dp text size.
		float topAbout = y_pos + weekBmpHeigh + dayBmpHeigh + iconBmpHeigh + 8.0f*ResourceManager.getDensity();
		_iconSprite.move((_width - iconBmpWidth)/2, _height - topAbout , 0);
		_iconSprite.draw(gl);
		topAbout += 24.0f * ResourceManager.getDensity();
		_aw.move((_width - _aw.getWidth()) / 2, _height - topAbout, 0);
		_aw.draw(gl);
		topAbout += paint_text.getTextSize()*1.4f;
		_versionName.move((_width - _versionName.getWidth()) / 2, _height - topAbout, 0);
		_versionName.draw(gl);
		topAbout += 24.0f * ResourceManager.getDensity();
		_site.move((_width - _site.getWidth()) / 2, _height - topAbout, 0);
		_site.draw(gl);

	}

	/**
	 * True when date1 is on the same calendar day as date2 shifted by dislocation days;
	 * month*32+date is at most 383, under the 400 per year, so different days give different keys.
	 */
	public static boolean compareDateDay(Date date1, Date date2,
			int dislocation) {

		int day_1 = date1.getYear() * 400 + date1.getMonth() * 32
				+ date1.getDate();

		Date date3 = new Date(date2.getTime() + 86400000 * dislocation);
		int day_2 = date3.getYear() * 400 + date3.getMonth() * 32
				+ date3.getDate();

		return day_1 == day_2;
	}
	
	/**
	 * Tells the listener when the card reference changes, and on every null call; the listener is
	 * called directly, so it must be set.
	 */
	private void updateWeather(WeatherCard new_card) {
		if (curentWeather != new_card || new_card == null){
			curentWeather = new_card;
			changeListner.weatherChange(curentWeather, selected_day);
		}
	}

	/**
	 * Sets the part-of-day strip from pixels and picks the part whose stop is nearest; thresholds
	 * 1/6, 1/2 and 5/6 are midpoints between stops, so 0.4 selects day.
	 */
	public void setAbsDayPos(float newPos) {	

		day_abs_pos = newPos;
		day_pos = day_abs_pos / (_width * 3.0f / 4.0f);
		changeListner.dayChange(day_pos);
		
		if (day_data == null) {
			updateWeather(null);
		} else if (day_pos < 1.0f / 6.0f) {
			updateWeather(day_data.morning);
			dayPart = 0;
		} else if (day_pos < 1.0f / 2.0f) {
			updateWeather(day_data.day);
			dayPart = 1;
		} else if (day_pos < 5.0f / 6.0f) {
			updateWeather(day_data.evening);
			dayPart = 2;
		} else {
			updateWeather(day_data.night);
			dayPart = 3;
		}

	}

	/**
	 * On a new day, rebuilds the part-of-day stops from the cards that exist: night always, the
	 * others only when present; with no day all four stops are offered.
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

				dayAlignment.addAligment(1.0f);

				if (day_data.morning != null) {
					dayAlignment.addAligment(0.0f);
				}
				if (day_data.day != null) {
					dayAlignment.addAligment(1.0f / 3f);
				}
				if (day_data.evening != null) {
					dayAlignment.addAligment(2.0f / 3f);
				}

			} else {

				dayAlignment.addAligment(0.0f);
				dayAlignment.addAligment(1.0f / 3f);
				dayAlignment.addAligment(2.0f / 3f);
				dayAlignment.addAligment(1f);

				morning.updateData(null);
				day.updateData(null);
				evening.updateData(null);
				night.updateData(null);
			}

		}
		// Runs even when the day is unchanged, so the part and listener always match the current
		// position.
		setAbsDayPos(day_abs_pos);
	}

	/**
	 * Picks the selected day by the same midpoint thresholds as parts of day, then loads that
	 * card's data.
	 */
	public void setAbsWeekPos(float newPos) {

		week_abs_pos = newPos;
		week_pos = week_abs_pos / (_width * 3.0f / 4.0f);

		if (week_pos < 1.0f / 6.f) {
			selected_day = 0;
			updateDay(day_1.getData());
		} else if (week_pos < 1.0f / 2.0f) {
			selected_day = 1;
			updateDay(day_2.getData());
		} else if (week_pos < 5.0f / 6.0f) {
			selected_day = 2;
			updateDay(day_3.getData());
		} else {
			selected_day = 3;
			updateDay(day_4.getData());
		}

	}

	@Override
	public Boolean onDown(float x, float y) {
		day_down = false;

		if ((day_data != null) && (y >= y_pos) &&
				(y < y_pos + dayBmpHeigh)) {
				if (x >= day_abs_pos && x <= day_abs_pos + _width / 4.0f) {
					day_down = true;
					start_x = x;
					start_x_pos = day_abs_pos;
				}
				day_click = true;
				x_click = x;
				y_click = y;
		}

		if (y >= y_pos - labelBmpHeigh - 40.0f * ResourceManager.getDensity()) {
			start_y = (int) y;
			y_down = true;
		}

		if (y >= y_pos + dayBmpHeigh && y <= y_pos + dayBmpHeigh + weekBmpHeigh)
		{

			if (x >= week_pos * _width * 3.0f / 4.0f
					&& x <= week_pos * _width * 3.0f / 4.0f + _width / 4.0f) {
				week_down = true;
				start_x = x;
				start_x_pos = week_abs_pos;
			}
			week_click = true;
			x_click = x;
			y_click = y;
		}

		if (y > y_pos + dayBmpHeigh + weekBmpHeigh)
		{
			web_click = true;
			x_click = x;
			y_click = y;
		}

		return week_click || y_down || day_click || web_click;

	}

	/**
	 * External swipe: dx is a fraction of the width mapped onto the three-quarter travel, so 0.1
	 * on 1080 px moves 81 px from where the swipe began.
	 */
	public void onSwip(float dx) {
		if (!day_down) {
			start_x_pos = day_abs_pos;
			day_down = true;
		}

		setAbsDayPos(start_x_pos + _width * dx * 3.0f / 4.0f);
		// Keeps the alignment at the dragged spot, so easing resumes from there after release.
		dayAlignment.setPos(day_pos);
	}

	public void onStopSwip() {
		day_down = false;
	}

	@Override
	public void onMove(float x, float y) {

		// Drags add the finger's x offset in pixels to the start position.
		if (day_down) {
			setAbsDayPos(start_x_pos + x - start_x);
			dayAlignment.setPos(day_pos);
		}

		if (week_down) {
			setAbsWeekPos(start_x_pos + x - start_x);
			weekAlignment.setPos(week_pos);
		}

		if (y_down) {
			// Once the finger passes 30 dp the lock stays off until onUp, and the panel then
			// follows each move step.
			lock &= (Math.abs(y - start_y) < 30 * ResourceManager.getDensity());

			if (!lock) {
				y_pos += (int) y - start_y;
				start_y = (int) y;
				yAlignment.setPos(y_pos);
			}
		}

		// A tap survives only while the finger stays within 20 px of the press.
		if (day_click) {
			day_click &= (Math.sqrt(Math.pow(x - x_click, 2)
					+ Math.pow(y - y_click, 2)) < 20);
		}

		if (week_click) {
			week_click &= (Math.sqrt(Math.pow(x - x_click, 2)
					+ Math.pow(y - y_click, 2)) < 20);
		}

		if (web_click) {
			web_click &= (Math.sqrt(Math.pow(x - x_click, 2)
					+ Math.pow(y - y_click, 2)) < 20);
		}

	}

	@Override
	public void onUp(float x, float y) {

		day_down = false;
		y_down = false;
		week_down = false;
		lock = true;

		if (day_click) {
			dayAlignment.alignTo((x_click-40) / ( _width - _width / 4.0f));
		}

		if (week_click) {
			weekAlignment.alignTo((x_click-40) / ( _width - _width / 4.0f));
		}

		if (web_click) {
			if (changeListner != null)
				changeListner.goToWeb();
		}

		day_click = false;
		week_click = false;
		web_click = false;
	}

}
