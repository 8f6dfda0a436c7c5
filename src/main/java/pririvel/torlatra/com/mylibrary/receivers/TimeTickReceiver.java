package pririvel.torlatra.com.mylibrary.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pririvel.torlatra.com.mylibrary.FuturisticWeatherWidget;

/**
 *  Receiver for catching Tick time every minute and updating widget passed time every minute
 *
 */
public class TimeTickReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Update widget time, received every minute
        FuturisticWeatherWidget.UpdateWidgetsTime(context);
    }
}
