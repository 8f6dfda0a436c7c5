/*
 * Renders weather widget images as bitmaps and triggers widget refreshes by broadcasting update
 * actions. getWidgetView picks a renderer from the widget type and screen density. The two 2x1
 * renderers draw directly onto a canvas sized like widget_bg, sharing one static Paint. The 4x2
 * path only gathers data and hands the drawing to WidgetSkinManager. Each renderer reads the
 * cached forecast from LocalDataMng and resolves either the current condition (day -1) or a
 * forecast day, counted as an offset from the first entry not earlier than today, before
 * formatting temperatures and an elapsed-since-update label.
 */
package com.torlatra.pririvel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.graphic.standart.sprite.DayCard;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.widget.WidgetInfo;
import com.torlatra.pririvel.widget.WidgetSkinManager;

import java.util.Date;

public class WidgetManager
{
	/**
	 * Widget type codes accepted by getWidgetView; any other value makes it return null.
	 */
	public static final int WIDGET_2_1 = 0;
	public static final int WIDGET_4_2 = 1;

	/**
	 * Built lazily by initPaint and shared by both 2x1 renderers, so text size, colour and
	 * alignment set during one render carry into the next unless set again; for this reason each
	 * renderer sets the text size first.
	 */
	static Paint paintMain = null;

	/**
	 * Wraps an intent with action UPDATE_ACTION in a broadcast PendingIntent and sends it at once;
	 * WidgetProvider_2_1.onReceive redraws its widgets on that action. A cancelled PendingIntent
	 * is only logged.
	 */
	public static void updateWidget()
	{
		try
		{
			PendingIntent pIntent = PendingIntent.getBroadcast(WeatherApplication.getAppContext(), 0, new Intent("UPDATE_ACTION"), 0);
			pIntent.send();
		}
		catch (PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same broadcast pattern with action UPDATE_ACTION_TIME; any exception is logged and
	 * swallowed.
	 */
	public static void updateByTime()
	{
		try
		{
			PendingIntent pIntent = PendingIntent.getBroadcast(WeatherApplication.getAppContext(), 0, new Intent("UPDATE_ACTION_TIME"), 0);
			pIntent.send();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 2x1 widgets below density 0.9 use getWidgetViewQvga, otherwise getWidgetViewStandart, and
	 * both get only inf.DayOfWidget; 4x2 widgets use getWidgetViewWithClock with the whole
	 * WidgetInfo. Example: density 0.75 with WIDGET_2_1 takes the Qvga path.
	 */
	public static Bitmap getWidgetView(Context ctx, int widget_type, WidgetInfo inf)
	{
		if (widget_type == WIDGET_2_1)
		{
			if (ResourceManager.getDensity() < 0.9)
			{
				return getWidgetViewQvga(ctx, inf.DayOfWidget);
			}
			else
			{
				return getWidgetViewStandart(ctx, inf.DayOfWidget);
			}
		}
		else if (widget_type == WIDGET_4_2)
		{
			return getWidgetViewWithClock(ctx, inf);
		}
		return null;
	}

	/**
	 * Builds the 4x2 image by choosing a WeatherDay and a last-update label, then delegating all
	 * drawing to WidgetSkinManager.getWidget.
	 */
	private static Bitmap getWidgetViewWithClock(Context ctx, WidgetInfo inf)
	{
		WeatherDay dayData = null;
		WeatherCard currentData;

		WeatherData week_data = LocalDataMng.getWeather();

		// DayOfWidget -1 asks for the current condition, which is usable only when both a forecast
		// and its current condition exist.
		Boolean isCurentWeather = (inf.DayOfWidget == -1 && week_data != null && week_data.getCurrentCondition() != null);

		// Falls back to today's forecast by writing 0 into the caller's WidgetInfo, so the caller
		// sees the changed value after return.
		if (isCurentWeather == false && inf.DayOfWidget == -1)
		{
			inf.DayOfWidget = 0;
		}

		if (isCurentWeather)
		{
			currentData = week_data.getCurrentCondition();

			// Default day/night flag from the forecast's creation hour: true only for hours 9
			// through 21.
			currentData.isDay = (week_data._dateOfCreate.getHours() > 8 && week_data._dateOfCreate.getHours() < 22);

			// Current minutes since midnight, e.g. 07:30 gives 7*60+30 = 450, compared below
			// against the sunrise and sunset minutes.
			int t = (new Date()).getHours() * 60 + (new Date()).getMinutes();

			// When a sunrise string is present, the sun window replaces the hour-based flag; e.g.
			// sunrise minute 360 and sunset 1200 mark 450 as day.
			if (!"".equals(week_data.getCurrentCondition().getSunrise()))
			{
				currentData.isDay = (week_data.getCurrentCondition().getSunriseMinute() <= t && t <= week_data.getCurrentCondition().getSunsetMinute());
			}

			// Synthetic day whose day slot holds the current condition; the night slot is filled
			// below from the forecast.
			dayData = new WeatherDay();
			dayData.date = week_data._dateOfCreate;
			dayData.day = currentData;
			dayData.night = null;

			try
			{
				// Date.getYear counts from 1900 and getMonth from 0. Because the day stays below
				// 40 and month*40+day stays below 500, the key keeps calendar order: year 100,
				// month 11, day 31 gives 50471, and year 101, month 0, day 1 gives 50501.
				Date curentDate = new Date();

				// comparable day key built from year, month and day
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();

				int i = 0;

				// Finds the first of the first four forecast entries dated today or later; if none
				// qualifies, the loop exits with i = 4.
				for (i = 0; i < 4; i++)
				{
					int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();

					if (curent_dat <= date_of_day)
					{
						break;
					}
				}

				// The night slot takes the daytime card of the entry after today's. Any exception
				// from this lookup is caught and logged, leaving night null.
				dayData.night = week_data.getDay(i + 1).day;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			// Forecast mode treats DayOfWidget as an offset from the first entry not earlier than
			// today; with no cached forecast, dayData stays null.
			if (week_data != null)
			{
				Date curentDate = new Date();

				// comparable day key built from year, month and day
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();

				int i = 0;

				for (i = 0; i < 4; i++)
				{
					int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();

					if (curent_dat <= date_of_day)
					{
						break;
					}
				}

				// E.g. entries for yesterday, today and tomorrow give i = 1, so DayOfWidget 1
				// selects entry 2.
				dayData = week_data.getDay(i + inf.DayOfWidget);
			}
		}

		String lastUpdTime = "";

		// The default label is the provider's short name whenever a provider type other than None
		// is set.
		if (LocalDataMng.getWeather().getProviderInfo().getType() != WeatherProviderType.None)
		{
			lastUpdTime = LocalDataMng.getWeather().getProviderInfo().getShortName();
		}

		// ShowUpdateTime replaces that label with the age of the cached forecast, when its
		// creation time is known.
		if (inf.ShowUpdateTime)
		{
			if ((week_data != null) && (week_data._dateOfCreate != null))
			{
				// Age in whole seconds, reduced to minutes and then hours by integer division.
				// E.g. 3725 s becomes 62 min and then shows as 1 hour, while 59 s shows as <1 min.
				long dif = (new Date().getTime() - week_data._dateOfCreate.getTime()) / 1000;

				if (dif < 60) // 1 minute
				{
					lastUpdTime = "<1 " + ResourceManager.getText(R.string.min);
				}
				else
				{
					dif /= 60;
					if (dif < 60) // 1 hour
					{
						lastUpdTime = (dif + " " + ResourceManager.getText(R.string.min));
					}
					else
					{
						dif /= 60;
						lastUpdTime = (dif + " " + ResourceManager.getText(R.string.hour));
					}
				}
			}
		}

		// DayOfWidget is -1 here only when the current condition was chosen.
		return WidgetSkinManager.getWidget(ctx, inf.Skin, inf.SkinSubId, dayData, LocalDataMng.getWeather().getCityInfo().CityName, lastUpdTime, inf.DayOfWidget, false);
	}

	/**
	 * Draws the 2x1 widget below density 0.9. It puts down the background, a centred condition
	 * icon, the day label at top left, the city at bottom left and temperatures near the bottom,
	 * with a base text size of 16*density. Data selection follows getWidgetViewWithClock, except
	 * that day is a local copy and no night card is attached to the current condition.
	 */
	private static Bitmap getWidgetViewQvga(Context ctx, int day)
	{
		initPaint();

		// Resets the shared paint's size, since an earlier render may have left it at 20*density
		// or 11*density.
		paintMain.setTextSize(16 * ResourceManager.getDensity());

		// Geting weather data

		WeatherDay dayData = null;
		WeatherData week_data = LocalDataMng.getWeather();
		WeatherCard currentData = null;

		Boolean isCurentWeather = (day == -1 && week_data != null && week_data.getCurrentCondition() != null);

		if (isCurentWeather == false && day == -1)
		{
			day = 0;
		}

		if (isCurentWeather)
		{
			currentData = week_data.getCurrentCondition();

			// Same hour and sunrise/sunset rule as the 4x2 path, writing isDay onto the object
			// returned by getCurrentCondition.
			currentData.isDay = (week_data._dateOfCreate.getHours() > 8 && week_data._dateOfCreate.getHours() < 22);

			int t = (new Date()).getHours() * 60 + (new Date()).getMinutes();

			if (!"".equals(week_data.getCurrentCondition().getSunrise()))
			{
				currentData.isDay = (week_data.getCurrentCondition().getSunriseMinute() <= t && t <= week_data.getCurrentCondition().getSunsetMinute());
			}
		}
		else
		{
			if (week_data != null)
			{
				Date curentDate = new Date();

				// comparable day key built from year, month and day
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();

				int i = 0;

				for (i = 0; i < 4; i++)
				{
					int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();

					if (curent_dat <= date_of_day)
					{
						break;
					}
				}

				// Same offset rule: the index of the first entry not earlier than today, plus day.
				dayData = week_data.getDay(i + day);
			}
		}

		// The output bitmap matches widget_bg's size and uses ARGB_8888, so it keeps an alpha
		// channel.
		Bitmap widgetView = Bitmap.createBitmap(ResourceManager.getBitmap(R.drawable.widget_bg).getWidth(), ResourceManager.getBitmap(R.drawable.widget_bg).getHeight(), Bitmap.Config.ARGB_8888);

		Canvas widgetCanvas = new Canvas(widgetView);

		widgetCanvas.drawBitmap(ResourceManager.getBitmap(R.drawable.widget_bg), 0, 0, null);

		String cityName = LocalDataMng.getWeather().getCityInfo().CityName;

		Bitmap icon = null;

		// An empty city name counts as no data, and getIcon is then called with null.
		if (isCurentWeather)
		{
			if ((currentData != null) && (!"".equals(cityName)))
			{
				icon = DayCard.getIcon(currentData);
			}
			else
			{
				icon = DayCard.getIcon(null);
			}
		}
		else if ((dayData != null) && (!"".equals(cityName)))
		{
			// Forecast days use the daytime card for the icon and fall back to the night card.
			if (dayData.day != null)
			{
				icon = DayCard.getIcon(dayData.day);
			}
			else
			{
				icon = DayCard.getIcon(dayData.night);
			}
		}
		else
		{
			icon = DayCard.getIcon(null);
		}

		// Centres the icon using integer halves of the size difference; e.g. a 150-wide background
		// and a 64-wide icon put it at x = 43.
		widgetCanvas.drawBitmap(icon, (widgetView.getWidth() - icon.getWidth()) / 2, (widgetView.getHeight() - icon.getHeight()) / 2, null);

		if (!"".equals(cityName))
		{
			// Horizontal space reserved when the city name is cut to fit the bitmap width.
			float dayStringSize = (24 * ResourceManager.getDensity());

			paintMain.setColor(0xffffffff);
			paintMain.setTextAlign(Paint.Align.LEFT);

			if (week_data != null && !"".equals(cityName))
			{
				// Draw data string
				String dayName = "";

				// Only offsets -1 to 3 get a label, and any other offset leaves it empty; day
				// stays -1 here only when the current condition is used.
				switch (day)
				{
					case -1:
						dayName = ResourceManager.getText(R.string.now);
						break;

					case 0:
						dayName = ResourceManager.getText(R.string.day_0);
						break;

					case 1:
						dayName = ResourceManager.getText(R.string.day_1);
						break;

					case 2:
						dayName = ResourceManager.getText(R.string.day_2);
						break;

					case 3:
						dayName = ResourceManager.getText(R.string.day_3);
						break;
				}

				widgetCanvas.drawText(dayName, (12 * ResourceManager.getDensity()), (paintMain.getTextSize() * 1.9f), paintMain);
			}

			// Draw city string

			paintMain.setColor(0xffffffff);
			paintMain.setTextAlign(Paint.Align.LEFT);

			// The city's baseline sits 1.1 text heights above the bottom edge, and the name is cut
			// to the width minus dayStringSize.
			widgetCanvas.drawText(ResourceManager.getCroupString(cityName, paintMain, widgetView.getWidth() - dayStringSize), (12 * ResourceManager.getDensity()), widgetView.getHeight() - (paintMain.getTextSize() * 1.1f), paintMain);

		}

		if (isCurentWeather && !"".equals(cityName))
		{
			if (currentData != null)
			{
				if (currentData.getTemperche() != WeatherCard.VALUE_NONE)
				{
					// Positive values get an explicit plus sign and every value gets a degree
					// sign: 5 becomes +5°, -3 stays -3° and 0 shows as 0°.
					String str_temp = String.valueOf(currentData.getTemperche());

					if (currentData.getTemperche() > 0)
					{
						str_temp = "+" + str_temp;
					}

					str_temp = str_temp + "°";

					// The temperature is drawn at 20*density, then the size goes back to
					// 16*density so later text uses the base size.
					paintMain.setTextSize(20 * ResourceManager.getDensity());
					widgetCanvas.drawText(str_temp, 12 * ResourceManager.getDensity(), widgetView.getHeight() - 16 * ResourceManager.getDensity() * 2.3f, paintMain);

					paintMain.setTextSize(16 * ResourceManager.getDensity());

				}
			}
		}
		else if ((dayData != null) && (!"".equals(cityName)))
		{
			if (dayData.day != null)
			{
				if (dayData.day.getTemperche() != WeatherCard.VALUE_NONE)
				{
					String str_temp = String.valueOf(dayData.day.getTemperche());

					if (dayData.day.getTemperche() > 0)
					{
						str_temp = "+" + str_temp;
					}

					str_temp = str_temp + "°";

					paintMain.setTextSize(20 * ResourceManager.getDensity());
					widgetCanvas.drawText(str_temp, 12 * ResourceManager.getDensity(), widgetView.getHeight() - 16 * ResourceManager.getDensity() * 2.3f, paintMain);

					paintMain.setTextSize(16 * ResourceManager.getDensity());
				}
			}

			// The night temperature is right-aligned in black at the opposite corner, and the
			// paint keeps that alignment and colour afterwards.
			if (dayData.night != null)
			{
				if (dayData.night.getTemperche() != WeatherCard.VALUE_NONE)
				{
					String str_temp = String.valueOf(dayData.night.getTemperche());

					if (dayData.night.getTemperche() > 0)
					{
						str_temp = "+" + str_temp;
					}

					str_temp = str_temp + "°";

					paintMain.setTextAlign(Paint.Align.RIGHT);
					paintMain.setColor(0xff000000);
					widgetCanvas.drawText(str_temp, widgetView.getWidth() - (12 * ResourceManager.getDensity()), widgetView.getHeight() - (paintMain.getTextSize() * 2.3f), paintMain);
				}
			}
		}

		return widgetView;
	}

	/**
	 * Draws the 2x1 widget for density 0.9 and above, in the same order as getWidgetViewQvga but
	 * with an 11*density base text size. The day label sits at top right beside the city, a
	 * description line runs along the bottom, and the current condition also gets an update-age
	 * label.
	 */
	private static Bitmap getWidgetViewStandart(Context ctx, int day)
	{
		initPaint();

		paintMain.setTextSize(11 * ResourceManager.getDensity());

		// Geting weather data

		WeatherDay dayData = null;
		WeatherData week_data = LocalDataMng.getWeather();
		WeatherCard currentData = null;

		Boolean isCurentWeather = (day == -1 && week_data != null && week_data.getCurrentCondition() != null);

		if (isCurentWeather == false && day == -1)
		{
			day = 0;
		}

		if (isCurentWeather)
		{
			currentData = week_data.getCurrentCondition();

			currentData.isDay = (week_data._dateOfCreate.getHours() > 8 && week_data._dateOfCreate.getHours() < 22);

			int t = (new Date()).getHours() * 60 + (new Date()).getMinutes();

			if (!"".equals(week_data.getCurrentCondition().getSunrise()))
			{
				currentData.isDay = (week_data.getCurrentCondition().getSunriseMinute() <= t && t <= week_data.getCurrentCondition().getSunsetMinute());
			}
		}
		else
		{
			if (week_data != null)
			{
				Date curentDate = new Date();

				// comparable day key built from year, month and day
				int curent_dat = curentDate.getYear() * 500 + curentDate.getMonth() * 40 + curentDate.getDate();

				int i = 0;

				for (i = 0; i < 4; i++)
				{
					int date_of_day = week_data.getDay(i).date.getYear() * 500 + week_data.getDay(i).date.getMonth() * 40 + week_data.getDay(i).date.getDate();

					if (curent_dat <= date_of_day)
					{
						break;
					}
				}

				dayData = week_data.getDay(i + day);
			}
		}

		Bitmap widgetView = Bitmap.createBitmap(ResourceManager.getBitmap(R.drawable.widget_bg).getWidth(), ResourceManager.getBitmap(R.drawable.widget_bg).getHeight(), Bitmap.Config.ARGB_8888);

		Canvas widgetCanvas = new Canvas(widgetView);

		widgetCanvas.drawBitmap(ResourceManager.getBitmap(R.drawable.widget_bg), 0, 0, null);

		String cityName = LocalDataMng.getWeather().getCityInfo().CityName;

		Bitmap icon = null;

		if (isCurentWeather)
		{
			if ((currentData != null) && (!"".equals(cityName)))
			{
				icon = DayCard.getIcon(currentData);
			}
			else
			{
				icon = DayCard.getIcon(null);
			}
		}
		else if ((dayData != null) && (!"".equals(cityName)))
		{
			if (dayData.day != null)
			{
				icon = DayCard.getIcon(dayData.day);
			}
			else
			{
				icon = DayCard.getIcon(dayData.night);
			}
		}
		else
		{
			icon = DayCard.getIcon(null);
		}

		widgetCanvas.drawBitmap(icon, (widgetView.getWidth() - icon.getWidth()) / 2, (widgetView.getHeight() - icon.getHeight()) / 2, null);

		if (!"".equals(cityName))
		{
			// This margin grows by the drawn label's width below, so the city name is cut before
			// it reaches the day label; e.g. density 1.5 and a 40-pixel label reserve 45+40 = 85
			// pixels.
			float dayStringSize = (30 * ResourceManager.getDensity());

			paintMain.setTextAlign(Paint.Align.RIGHT);

			if (week_data != null && !"".equals(cityName))
			{
				// Draw data string

				String dayName = "";

				switch (day)
				{
					case -1:
						dayName = ResourceManager.getText(R.string.now);
						break;

					case 0:
						dayName = ResourceManager.getText(R.string.day_0);
						break;

					case 1:
						dayName = ResourceManager.getText(R.string.day_1);
						break;

					case 2:
						dayName = ResourceManager.getText(R.string.day_2);
						break;

					case 3:
						dayName = ResourceManager.getText(R.string.day_3);
						break;
				}

				// Right-aligned 12*density from the right edge, on the same baseline (2.2 text
				// heights) as the city name.
				widgetCanvas.drawText(dayName, widgetView.getWidth() - (12 * ResourceManager.getDensity()), (paintMain.getTextSize() * 2.2f), paintMain);

				dayStringSize += ResourceManager.getStringWidth(dayName, paintMain);
			}

			// Draw city string

			paintMain.setColor(0xffffffff);
			paintMain.setTextAlign(Paint.Align.LEFT);

			widgetCanvas.drawText(ResourceManager.getCroupString(cityName, paintMain, widgetView.getWidth() - dayStringSize), (12 * ResourceManager.getDensity()), (paintMain.getTextSize() * 2.2f), paintMain);

		}

		if (isCurentWeather && !"".equals(cityName))
		{
			paintMain.setTextAlign(Paint.Align.LEFT);

			// Description with its first letter upper-cased, cut to the width minus 24*density, on
			// a baseline 1.4 text heights above the bottom.
			widgetCanvas.drawText(ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(currentData.description), paintMain, widgetView.getWidth() - (24 * ResourceManager.getDensity())), (12 * ResourceManager.getDensity()), widgetView.getHeight() - paintMain.getTextSize() * 1.4f, paintMain);

			if (currentData.getTemperche() != WeatherCard.VALUE_NONE)
			{
				String str_temp = String.valueOf(currentData.getTemperche());

				if (currentData.getTemperche() > 0)
				{
					str_temp = "+" + str_temp;
				}

				str_temp = str_temp + "°";

				paintMain.setTextSize(20 * ResourceManager.getDensity());
				// Temperature baseline sits 32*density above the bottom, over the description
				// line.
				widgetCanvas.drawText(str_temp, 12 * ResourceManager.getDensity(), widgetView.getHeight() - 32 * ResourceManager.getDensity(), paintMain);

				paintMain.setTextSize(11 * ResourceManager.getDensity());

				// The update age is computed only when a temperature is shown, with the same
				// second/minute/hour reduction as getWidgetViewWithClock.
				String lastUpdTime = "";

				if ((week_data != null) && (week_data._dateOfCreate != null))
				{
					long dif = (new Date().getTime() - week_data._dateOfCreate.getTime()) / 1000;

					if (dif < 60) // 1 minute
					{
						lastUpdTime = "<1 " + ResourceManager.getText(R.string.min);
					}
					else
					{
						dif /= 60;
						if (dif < 60) // 1 hour
						{
							lastUpdTime = (dif + " " + ResourceManager.getText(R.string.min));
						}
						else
						{
							dif /= 60;
							lastUpdTime = (dif + " " + ResourceManager.getText(R.string.hour));
						}
					}
				}

				paintMain.setTextAlign(Paint.Align.RIGHT);
				// The age label is drawn in grey at the right, then white is restored for later
				// text.
				paintMain.setColor(0xffcccccc);

				widgetCanvas.drawText(lastUpdTime, widgetView.getWidth() - 12 * ResourceManager.getDensity(), widgetView.getHeight() - paintMain.getTextSize() * 3.0f, paintMain);

				paintMain.setColor(0xffffffff);
			}
		}
		else if ((dayData != null) && (!"".equals(cityName)))
		{
			// For forecast days the description comes only from the daytime card.
			if (dayData.day != null)
			{
				paintMain.setTextAlign(Paint.Align.LEFT);

				widgetCanvas.drawText(ResourceManager.getCroupString(ResourceManager.convertFirstCharToUpper(dayData.day.description), paintMain, widgetView.getWidth() - (24 * ResourceManager.getDensity())), (12 * ResourceManager.getDensity()), widgetView.getHeight() - paintMain.getTextSize() * 1.4f, paintMain);
			}

			if (dayData.day != null)
			{

				if (dayData.day.getTemperche() != WeatherCard.VALUE_NONE)
				{
					String str_temp = String.valueOf(dayData.day.getTemperche());

					if (dayData.day.getTemperche() > 0)
					{
						str_temp = "+" + str_temp;
					}

					str_temp = str_temp + "°";

					paintMain.setTextSize(20 * ResourceManager.getDensity());
					widgetCanvas.drawText(str_temp, 12 * ResourceManager.getDensity(), widgetView.getHeight() - 32 * ResourceManager.getDensity(), paintMain);

					paintMain.setTextSize(11 * ResourceManager.getDensity());
				}
			}

			if (dayData.night != null)
			{
				if (dayData.night.getTemperche() != WeatherCard.VALUE_NONE)
				{
					String str_temp = String.valueOf(dayData.night.getTemperche());

					if (dayData.night.getTemperche() > 0)
					{
						str_temp = "+" + str_temp;
					}

					str_temp = str_temp + "°";

					paintMain.setTextAlign(Paint.Align.RIGHT);
					paintMain.setColor(0xffcccccc);
					// A grey night caption sits above the night temperature, both right-aligned at
					// the 12*density margin.
					widgetCanvas.drawText(ResourceManager.convertFirstCharToUpper(ResourceManager.getText(R.string.night)), widgetView.getWidth() - (12 * ResourceManager.getDensity()), widgetView.getHeight() - (paintMain.getTextSize() * 4.3f), paintMain);
					paintMain.setColor(0xffffffff);
					widgetCanvas.drawText(str_temp, widgetView.getWidth() - (12 * ResourceManager.getDensity()), widgetView.getHeight() - (paintMain.getTextSize() * 3.0f), paintMain);
				}
			}
		}

		return widgetView;
	}

	/**
	 * Creates the shared paint once: white, 11*density, anti-aliased, default typeface, with a
	 * black shadow offset by density. Later calls leave the existing paint untouched, so the
	 * shadow keeps the density read on the first call.
	 */
	private static void initPaint()
	{
		if (paintMain == null)
		{
			paintMain = new Paint();
			paintMain.setColor(0xffffffff);
			paintMain.setTextSize(11 * ResourceManager.getDensity());
			paintMain.setAntiAlias(true);
			paintMain.setTypeface(Typeface.DEFAULT);
			paintMain.setShadowLayer(1.0f, 1.0f * ResourceManager.getDensity(), 1.0f * ResourceManager.getDensity(), 0xff000000);
		}
	}
}
