/*
 * Draws one day cell of the week strip on a Canvas and fades its icon in. updateData sets the day
 * and restarts the fade. calculate advances the fade timer each frame. draw turns that timer into
 * the icon's alpha, then writes the day name and temperatures. Calls are expected in that order.
 */
package com.torlatra.pririvel.graphic.standart.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;

import java.util.Date;

/**
 * One cell of the week strip, showing an icon, a short day name, and temperatures or a
 * placeholder. Canvas twin of GLWeekCard.
 */
public class WeekCard {
	
	/**
	 * Null means no forecast for this cell; draw then shows the NA text or the buy and pro labels.
	 */
	private WeatherDay data = null;
	private float upd = 0;
	private Date dayDate = new Date();
	/**
	 * Cell index in the strip; it is passed to DayCard.getIcon, and the value 3 selects the buy
	 * and pro labels.
	 */
	private int day_pos = 0;
	
	private float x;
	private int width;
	private int height;
	private Paint paint_opacity;
	private Paint paint_icon;
	
	public WeekCard(int pos_x, int w, int h, int day) {
		day_pos = day;
		
		x = pos_x;
		width = w;
		height = h;
		
		paint_opacity = new Paint();
		paint_opacity.setColor(Color.WHITE);
		paint_opacity.setAlpha(200);
		paint_opacity.setTextAlign(Paint.Align.CENTER);
		paint_opacity.setTextSize(12 * ResourceManager.getDensity());
		paint_opacity.setAntiAlias(true);
		paint_opacity.setTypeface(Typeface.DEFAULT);
		
		paint_icon = new Paint();
		paint_icon.setAlpha(0);
	}
	
	public WeatherDay getData() {
		return data;
	}
	
	public void updateData(WeatherDay data, Date dateOfDay) {
		this.data = data;
		if (data != null && data.date != null) { dayDate = data.date; }
		else { dayDate = dateOfDay; }
		// Restarts the icon fade-in.
		upd = 0;
	}
	
	public void calculate(float timeDeltaSeconds)
	{
		// The icon fades in over half a second: upd runs 0..500 ms.
		if (upd < 500) { upd += timeDeltaSeconds * 1000; }
		// Clamps any overshoot so alpha never passes 255: at upd 480, a 0.05 s frame gives 530,
		// which is cut back to 500.
		if (upd > 500) { upd = 500; }
	}
	
	public void draw(Canvas canvas, float y) {
		
		Bitmap img;
		// Prefers the day card's icon, falls back to the night card, and passes null when there is
		// no data.
		if (data == null) {
			img = DayCard.getIcon(null, day_pos);
		} else if (data.day != null) {
			img = DayCard.getIcon(data.day, day_pos);
		} else {
			img = DayCard.getIcon(data.night, day_pos);
		}
		
		// Maps the fade timer to alpha, e.g. upd 250 gives 127.
		paint_icon.setAlpha((int) (upd * 255 / 500));
		canvas.drawBitmap(img, x + width / 2f - img.getWidth() / 2f, y + height / 2f - img.getHeight() / 2f, paint_icon);
		
		float top_line = y + paint_opacity.getTextSize() + 4 * ResourceManager.getDensity();
		// The bottom baseline sits 3 dp above the cell's bottom edge, raised by the descent so
		// descenders stay inside.
		float bottom_line = y + height - 3 * ResourceManager.getDensity() - paint_opacity.descent();
		
		// A fourth cell with no data shows the buy and pro labels instead of the day name.
		if (data == null && day_pos == 3) {
			canvas.drawText(ResourceManager.getText(R.string.buy), x + width / 2f, top_line, paint_opacity);
			canvas.drawText(ResourceManager.getText(R.string.pro), x + width / 2f, bottom_line, paint_opacity);
			return;
		}
		
		canvas.drawText(Helper.getDayShortName(dayDate), x + width / 2f, top_line, paint_opacity);
		
		String str_data;
		// Demo mode replaces the temperature text even when data exists.
		if (SettingsMng.instance().getBool(BoolValue.IsDemo)) {
			str_data = "Demo";
		} else if (data == null) {
			str_data = ResourceManager.getText(R.string.NA);
		} else {
			str_data = "";
			// Builds "day/night", e.g. "+20°/-3°"; with one side only, no slash.
			if (data.day != null && data.day.getTemperche() != WeatherCard.VALUE_NONE) {
				str_data += data.day.getTemperche() > 0 ? "+" : "";
				str_data += String.valueOf(data.day.getTemperche()) + "\u00b0";
			}
			if (data.night != null && data.night.getTemperche() != WeatherCard.VALUE_NONE) {
				str_data += str_data.length() > 0 ? "/" : "";
				str_data += data.night.getTemperche() > 0 ? "+" : "";
				str_data += String.valueOf(data.night.getTemperche()) + "\u00b0";
			}
		}
		canvas.drawText(str_data, x + width / 2f, bottom_line, paint_opacity);
	}
}
