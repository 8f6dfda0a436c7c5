/*
 * Hosts the 2x1 widget: it redraws each enabled instance from its stored WidgetInfo, attaches a
 * tap action, and reacts to UPDATE_ACTION and date-change broadcasts. The images come from
 * WidgetManager.getWidgetView.
 */
package com.torlatra.pririvel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.widget.WidgetInfo;

public class WidgetProvider_2_1 extends AppWidgetProvider
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Ignores the passed ids and asks for all instances of this provider, which lets onReceive
		// call it with null.
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider_2_1.class));

		for (int i = 0; i < ids.length; i++)
		{
			WidgetInfo inf = new WidgetInfo(ids[i]);

			// Fills the WidgetInfo from saved settings; only enabled instances are redrawn, and a
			// null view leaves that widget as it was.
			SettingsMng.instance().restoreObject(inf);

			if (inf.IsEnabled == true)
			{

				showNotice(context, "Updating id=" + String.valueOf(ids[i]));
				RemoteViews updWidgetView = buildUpdate(context, inf);
				if (updWidgetView != null)
					appWidgetManager.updateAppWidget(ids[i], updWidgetView);
			}
		}
	}

	private RemoteViews buildUpdate(Context context, WidgetInfo inf)
	{
		try
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_preview_2_1);

			Bitmap bmp = WidgetManager.getWidgetView(context, WidgetManager.WIDGET_2_1, inf);

			// A null or zero-sized bitmap makes the method return null.
			if (bmp != null && bmp.getWidth() != 0 && bmp.getHeight() != 0)
			{
				updateViews.setImageViewBitmap(R.id.ImageViewWidget_2_1, bmp);

				Intent defineIntent = new Intent();

				// A tap opens the main activity of whichever build is licensed, checking pro
				// first, then beta, else free.
				if (LicenseManager.isPro())
				{
					defineIntent.setClass(context, com.torlatra.pririvel.PririVel.class);
				}
				else if (LicenseManager.isBeta())
				{
					defineIntent.setClass(context, com.torlatra.pririvel.beta.PririVel.class);
				}
				else
				{
					defineIntent.setClass(context, com.torlatra.pririvel.free.PririVel.class);
				}

				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);

				updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_2_1, pendingIntent);

			}
			else
			{
				updateViews = null;
			}

			return updateViews;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (int id : appWidgetIds)
		{
			// Saves a WidgetInfo built only from the id for each deleted widget.
			WidgetInfo inf = new WidgetInfo(id);

			SettingsMng.instance().saveObject(inf);
		}

		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		showNotice(context, "onReceive: " + action);

		if (action != null)
		{
			// The app's update broadcast and the system date change both redraw all instances;
			// super.onReceive still runs for the standard widget actions.
			if (action.equals("UPDATE_ACTION") || action.equals(Intent.ACTION_DATE_CHANGED))
			{
				onUpdate(context, AppWidgetManager.getInstance(context), null);
			}
		}
		super.onReceive(context, intent);
	}

	/**
	 * Empty body, so calls to it have no effect.
	 */
	private void showNotice(Context ctx, String noty)
	{
	}

}
