/*
 * Sends the WEATHER_UPDATE_WIDGET action as a broadcast through a PendingIntent so any receiver
 * registered for it can redraw its widgets; failures are logged and swallowed.
 */
package pririvel.torlatra.com.mylibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import pririvel.torlatra.com.mylibrary.tools.LogCollector;

public class WidgetManager {
    public static void UpdateWidgets(Context context) {
        try {
            Intent updteForecastForWidgetsIntent = new Intent("WEATHER_UPDATE_WIDGET");
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, updteForecastForWidgetsIntent, 0);
            pIntent.send();
        }catch(Exception e)
        {
            LogCollector.LogExeption(e);
        }
    }
}
