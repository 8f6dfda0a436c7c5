/*
 * Draws a 4x2 home-screen widget as a bitmap and hands it to the launcher through a PNG file. Both
 * onUpdate and onReceive lead to a pass over every instance of this provider. In that pass, each
 * instance's WidgetInfo is restored from SettingsMng. Each enabled instance then gets RemoteViews
 * from buildUpdate, which renders the image with WidgetManager, writes it to app storage and wires
 * two tap targets. onDeleted overwrites the stored settings of removed instances.
 */
package com.torlatra.pririvel;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.widget.WidgetInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WidgetProvider_4_2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try
		{
			// The passed appWidgetIds are ignored and the ids are queried from the manager
			// instead, which is why onReceive can call this method with null.
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context,WidgetProvider_4_2.class));

			int updCount = 0;
			for (int i=0; i<ids.length; i++)
			{
				WidgetInfo inf = new WidgetInfo(ids[i]);
				SettingsMng.instance().restoreObject(inf);

				// Disabled widgets are counted in the total but left untouched, so they keep
				// whatever view they last showed.
				if (inf.IsEnabled)
				{
					Log.v(getClass().getName(), "Update Widget ["+String.valueOf(ids[i])+"]");
					updCount++;

					showNotice(context, "Updating id="+String.valueOf(ids[i]));
					RemoteViews rv = buildUpdate(context, inf);
					// A null result means the bitmap or its file could not be produced, and the
					// widget then keeps its previous view.
					if (rv != null){
						appWidgetManager.updateAppWidget(ids[i], rv);
					}					
				}
			}
			showNotice(context, "UPD = "+String.valueOf(updCount)+"/"+String.valueOf(ids.length));
		}catch (Exception e)
		{
			// Any exception ends the loop, so widgets later in ids are not updated in this pass.
			showNotice(context, e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for (int i = 0; i < appWidgetIds.length; i++) {
			WidgetInfo inf = new WidgetInfo(appWidgetIds[i]);
			// Stores a freshly constructed WidgetInfo under the deleted id, replacing the saved
			// settings with whatever that constructor sets.
			SettingsMng.instance().saveObject(inf);
		}
		super.onDeleted(context, appWidgetIds);
	}

	private RemoteViews buildUpdate(Context context, WidgetInfo inf)
	{
		try
		{
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_preview_4_2);				
			
			Bitmap bmp = WidgetManager.getWidgetView(context, WidgetManager.WIDGET_4_2, inf);

			// A missing or zero-sized bitmap returns null before any file is touched.
			if ( (bmp==null) || (bmp.getWidth()==0) || (bmp.getHeight()==0))
				{
					return null;
				}
			
			// Alternate between two file names so the launcher notices the image changed
			String fileName0 = "widget_4_2_"+inf.GetId()+"_0.png";
			String fileName1 = "widget_4_2_"+inf.GetId()+"_1.png";
			
			File f0 = context.getFileStreamPath(fileName0);
			File f1 = context.getFileStreamPath(fileName1);
			
			File f = f0;
			String fileName = fileName0;
			// If _0 exists, it is removed and _1 is written. If only _1 exists, it is removed and
			// _0 is written. With neither present, _0 is written. Successive updates therefore
			// alternate between the two names.
			if (f0.exists())
			{
				f0.delete();
				f = f1;
				fileName = fileName1;
			}
			else if (f1.exists())
			{
				f1.delete();
				f = f0;
				fileName = fileName0;
				
			}
			
			try
			{
				FileOutputStream out = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				return null;
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
			
			// The URI is set only when the write produced a file; otherwise the view keeps the
			// image from its layout.
			if (f.exists())
			{				
				Uri fileUri = Uri.parse(f.getAbsolutePath());
				updateViews.setImageViewUri(R.id.ImageViewMain, fileUri);
			}				

			Intent defineIntentUp = new Intent();
			if (!"".equals(inf.Activity))
			{
				defineIntentUp.setAction(Intent.ACTION_VIEW);
				defineIntentUp.addCategory(Intent.CATEGORY_LAUNCHER);
				// The package is taken as everything before the last dot, e.g.
				// com.example.app.Main gives package com.example.app.
				defineIntentUp.setClassName(inf.Activity.substring(0,inf.Activity.lastIndexOf('.')), inf.Activity);
			}
			else
			{
				defineIntentUp.setClass(context, LicenseManager.getMainClass());
			}
			PendingIntent pendingIntentUp = PendingIntent.getActivity(context, 0, defineIntentUp, 0);			
			updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_4_2_up, pendingIntentUp);


			// The lower tap target always opens the main class, whatever Activity the widget is
			// set to.
			Intent defineIntentDown = new Intent();
			defineIntentDown.setClass(context, LicenseManager.getMainClass());
			PendingIntent pendingIntentDown = PendingIntent.getActivity(context, 0, defineIntentDown, 0);			
			updateViews.setOnClickPendingIntent(R.id.ImageViewWidget_4_2_down, pendingIntentDown);


			return updateViews;
		}
		catch (Exception e)
		{
			showNotice(context, e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		showNotice(context, "onReceive: "+action);
		if (action != null)
		{
			if (action.equals("UPDATE_ACTION")
					|| action.equals("UPDATE_ACTION_TIME") 
					|| action.equals(Intent.ACTION_DATE_CHANGED)
					|| action.equals(Intent.ACTION_SCREEN_ON) )
			{
				AppWidgetManager mgr = AppWidgetManager.getInstance(context);
				// Passing null ids works because onUpdate reads the ids from the manager itself.
				onUpdate(context, mgr, null);
			}

		}
		super.onReceive(context, intent);
	}
	
	/**
	 * Has an empty body, so the notices sent from the other methods produce no output.
	 */
	public static void showNotice(Context context, String noty)
	{
	}
}
