/*
 * Renders this provider's home-screen widgets as a bitmap and refreshes every instance of it.
 * onUpdate looks up all widget ids, restores each one's saved settings into a WidgetInfo, and
 * passes it to buildUpdate, which draws the 2x1 image and makes a tap open PririVel. onReceive
 * sends a custom "UPDATE_ACTION" broadcast or a date change down the same path.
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

public class WidgetProvider extends AppWidgetProvider {
	/**
	 * Static, so it is shared by all provider instances in the process; it goes up on every build
	 * attempt, failed ones included.
	 */
	static int buildCount=0;
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	// Get all ids
        ComponentName thisWidget = new ComponentName(context,
                WidgetProvider.class);
        // The appWidgetIds argument is ignored, so any call refreshes every instance of this
        // provider.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
        	showNotice(context, "Updating id="+String.valueOf(widgetId));
        	
        	WidgetInfo inf = new WidgetInfo(widgetId);
        	// Settings are restored before the build so the bitmap reflects this widget's stored
        	// state.
        	SettingsMng.instance().restoreObject(inf);
        	RemoteViews updateViews = buildUpdate(context, inf);
            
            // Instruct the widget manager to update the widget; a failed build keeps its last view
            if (updateViews != null)
                appWidgetManager.updateAppWidget(widgetId, updateViews);
        }
    }

    /**
     * Returns null if any step throws, and that null is what onUpdate checks.
     */
    private RemoteViews buildUpdate(Context context, WidgetInfo inf) {
    	String noty = (LicenseManager.isPro()?"Pro:":"Free:")+"Widget update.";
    	showNotice(context, noty);
    	RemoteViews updateViews = null;

    	try{
    		buildCount++;
    		updateViews = new RemoteViews(context.getPackageName(), R.layout.initial_widget);
            Bitmap bmp = WidgetManager.getWidgetView(context, WidgetManager.WIDGET_2_1, inf);
            showNotice(context, String.valueOf(ResourceManager.getDensity()));
            updateViews.setImageViewBitmap(R.id.ImageViewWidget, bmp);
            
			Intent defineIntent = new Intent();
			defineIntent.setClass(context, PririVel.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);
			updateViews.setOnClickPendingIntent(R.id.ImageViewWidget, pendingIntent);

    	}catch (Exception e) {
    		e.printStackTrace();
    		updateViews = null;
		}
        return updateViews;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      showNotice(context, "onReceive: "+action);
      if (action!=null && (action.equals("UPDATE_ACTION") || action.equals(Intent.ACTION_DATE_CHANGED))) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // The array's contents are never read, because onUpdate fetches the ids itself.
        onUpdate(context, appWidgetManager, new int[1]);
      } else {
        // Standard widget broadcasts reach the base class, which dispatches them to onUpdate.
        super.onReceive(context, intent);
      }
    }
    
    private void showNotice(Context context, String noty) {
    }
}
