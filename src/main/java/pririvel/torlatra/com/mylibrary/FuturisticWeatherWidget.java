/*
 * Keeps a home-screen weather widget filled in by building a fresh RemoteViews from one layout,
 * setting its date, time, daytime forecast and tap actions, then pushing it to every instance of
 * this provider. The forecast, settings and location are read from files through FileManager on
 * each refresh. onEnabled starts two repeating alarms, one aimed at UpdateForecastReceiver and one
 * at TimeTickReceiver on minute boundaries. onDisabled cancels the clock alarm. onReceive sends
 * the custom "WEATHER_UPDATE_WIDGET" action and the standard update action into onUpdate, and
 * UpdateWidgetsTime is a static entry that refreshes and pushes each instance without a provider
 * callback.
 */
package pririvel.torlatra.com.mylibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.widget.RemoteViews;

import pririvel.torlatra.com.mylibrary.config.CONFIG_KEYS;
import pririvel.torlatra.com.mylibrary.data.LocationData;
import pririvel.torlatra.com.mylibrary.data.SettingsData;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;
import pririvel.torlatra.com.mylibrary.receivers.LoadMainApplicationReceiver;
import pririvel.torlatra.com.mylibrary.receivers.TimeTickReceiver;
import pririvel.torlatra.com.mylibrary.receivers.UpdateForecastReceiver;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;
import pririvel.torlatra.com.mylibrary.tools.WeatherIconTool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FuturisticWeatherWidget extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{
		try
        {
            // The ids passed in are not used; every instance of this provider is looked up again,
            // so all of them are refreshed whichever ids the caller passed.
            int[] IDs = appWidgetManager.getAppWidgetIds(new ComponentName(context,FuturisticWeatherWidget.class));
            for(int A=0; A<IDs.length; A++)
            {
                // Each instance gets its own new view, so every value and click action must be set
                // again before the push.
                RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.futuristic_weather_widget);
                UpdateWidgetButtonsAction(widget, context);
                UpdateWidgetTime(widget);
                UpdateWidgetWeatherForecast(widget, context);
                LogCollector.Log("FuturisticWeatherWidget ON_UPDATE id=" + String.valueOf(IDs[A]) + " complete");
                appWidgetManager.updateAppWidget(IDs[A], widget);
            }
        }
        catch (Exception Ex)
        {
            // The try wraps the whole loop, so an exception on one instance skips the instances
            // after it.
            LogCollector.LogExeption(Ex);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onEnabled(Context context) 
	{
        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Rounds up to the next whole minute, e.g. now = 125,430 ms gives 185,430, minus
            // 185,430 % 60,000 = 5,430, which is 180,000.
            long lCurrentTime = System.currentTimeMillis() + 60000;
            long lFirstTimeUpdate = lCurrentTime - (lCurrentTime % 60000);

            PendingIntent forecastUpdate = UpdateForecastPendingIntent(context);
            PendingIntent clockUpdate = UpdateClockPendingIntent(context);
            // The first forecast refresh fires 3 seconds after enabling, then repeats every
            // CONFIG_KEYS.UPDATE_FORECAST_TIME ms. RTC alarms do not wake a sleeping device.
            alarmManager.setRepeating(AlarmManager.RTC,System.currentTimeMillis() + 3000, CONFIG_KEYS.UPDATE_FORECAST_TIME, forecastUpdate);
            // Starting on a minute boundary keeps the shown HH:mm in step with the real clock
            // change.
            alarmManager.setRepeating(AlarmManager.RTC,lFirstTimeUpdate,60000, clockUpdate);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            super.onEnabled(context);
        }
        catch (Exception Ex)
        {
            LogCollector.LogExeption(Ex);
        }
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds)
	{
        super.onDeleted(context, appWidgetIds);
        LogCollector.Log("Widget is ON_DELETED");
    }
 
    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);
        // Rebuilds an equal PendingIntent (same target class, request code 0) so that cancel
        // matches the alarm registered in onEnabled.
        PendingIntent clockUpdate = UpdateClockPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(clockUpdate);
        LogCollector.Log("Widget is ON_DISABLED");
    }

    private PendingIntent UpdateForecastPendingIntent(Context context) 
	{
		Intent intent = new Intent(context, UpdateForecastReceiver.class);
		// Both alarm intents use request code 0 but aim at different receiver classes, so they
		// resolve to separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

    private PendingIntent UpdateClockPendingIntent(Context context)
    {
        Intent intent = new Intent(context, TimeTickReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();
        LogCollector.Log("FuturisticWeatherWidget ON_RECEIVE action " + action);
		try
        {
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, FuturisticWeatherWidget.class));
            AppWidgetManager widgetmgr = AppWidgetManager.getInstance(context);

            // The null check comes first because broadcasts may carry no action. Any other action
            // only goes on to the base class.
            if (action != null && (action.equals("WEATHER_UPDATE_WIDGET") || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)))
            {
                this.onUpdate(context, widgetmgr, appWidgetIds);
            }
        }
        catch (Exception Ex)
        {
            LogCollector.LogExeption(Ex);
        }
		// The base class still dispatches the standard widget broadcasts, such as enable, disable
		// and delete, to their callbacks.
		super.onReceive(context, intent);
	}

    private void UpdateWidgetButtonsAction(RemoteViews widget, Context context)
    {
        PendingIntent clockAction = SetClockOnClick(context);

        // Five views share one broadcast to LoadMainApplicationReceiver with action
        // "LOAD_MAIN_APP". Equal intents give back the same PendingIntent each time.
        widget.setOnClickPendingIntent(R.id.DayWeatherIcon, getPendingSelfIntent(context, "LOAD_MAIN_APP"));
        widget.setOnClickPendingIntent(R.id.LocationTextView, getPendingSelfIntent(context, "LOAD_MAIN_APP"));
        widget.setOnClickPendingIntent(R.id.DateTextView, getPendingSelfIntent(context, "LOAD_MAIN_APP"));
        widget.setOnClickPendingIntent(R.id.DescriptionTextView, getPendingSelfIntent(context, "LOAD_MAIN_APP"));
        widget.setOnClickPendingIntent(R.id.TemperatureDayTextView, getPendingSelfIntent(context, "LOAD_MAIN_APP"));

        // The time view gets a tap action only when an installed clock activity was found.
        // Otherwise tapping it does nothing.
        if(clockAction != null)
        {
            widget.setOnClickPendingIntent(R.id.HoursTextView, clockAction);
        }
    }

    private static void UpdateWidgetWeatherForecast(RemoteViews widget, Context context)
    {
        try
        {
            SettingsData settings = FileManager.LoadSettingsDataFile(context);
            WeatherCard dayWeather = FileManager.LoadDayTimeWeatherForecast(context);
            LocationData location = FileManager.LoadLocationDataFromFile(context);

            // With no saved forecast, placeholders are shown instead of leaving the fresh view's
            // fields unset.
            if(dayWeather == null)
            {
                SetEmptyValues(widget);
                LogCollector.Log("When UpdateWidget FuturisticWeatherWidget, dayWeathercard is null");
            }
            else
            {
                // Description holds a string-resource name, not display text, and is resolved to
                // localized text here.
                String description = GetStringResourceByName(context,dayWeather.Description);
                // GetTemperature takes the settings into account, and only the degree sign is
                // appended, e.g. "21°".
                String tempWithGrad = dayWeather.GetTemperature(settings) + "°";
                widget.setImageViewResource(R.id.DayWeatherIcon,WeatherIconTool.GetWeatherIconId(dayWeather));
                widget.setTextViewText(R.id.TemperatureDayTextView,tempWithGrad);
                widget.setTextViewText(R.id.LocationTextView,location.Name);
                widget.setTextViewText(R.id.DescriptionTextView,description);
                LogCollector.Log("FuturisticWeatherWidget UpdateWidgetWeatherForecast complete");
            }
        }
        catch (Exception Ex)
        {
            // Any failure, such as an unknown description name or a null location, replaces
            // whatever was set so far with placeholders, so the widget never shows a half-filled
            // forecast.
            SetEmptyValues(widget);
            LogCollector.LogExeption(Ex);
        }
    }

    public static void SetEmptyValues(RemoteViews widget)
    {
        String description = "Error";
        String temperature = "loading";
        String location = "Unknown";
        // Asks WeatherIconTool for the icon it returns when given a null card.
        widget.setImageViewResource(R.id.DayWeatherIcon,WeatherIconTool.GetWeatherIconId(null));
        widget.setTextViewText(R.id.TemperatureDayTextView,temperature);
        widget.setTextViewText(R.id.LocationTextView,location);
        widget.setTextViewText(R.id.DescriptionTextView,description);
    }

    public static String GetStringResourceByName(Context context,String aString)
    {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string of that name exists, and getString(0) then throws
        // Resources.NotFoundException, which callers must catch.
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return context.getString(resId);
    }

    /**
     * Runs on each clock tick. It reloads the forecast from files as well as the time, sets the
     * click actions again (the new view replaces the old one in full), then pushes each instance
     * separately.
     */
    public static void UpdateWidgetsTime(Context context)
    {
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, FuturisticWeatherWidget.class));

        for (int i = 0; i < appWidgetIds.length; i++)
        {
            RemoteViews widget = new RemoteViews(context.getPackageName(),R.layout.futuristic_weather_widget);
            // A throwaway provider instance is needed only because UpdateWidgetButtonsAction is an
            // instance method and this method is static.
            new FuturisticWeatherWidget().UpdateWidgetButtonsAction(widget, context);
            UpdateWidgetWeatherForecast(widget, context);
            // Unlike onUpdate, the push happens inside UpdateWidgetStaticTime, once per instance.
            UpdateWidgetStaticTime(widget, AppWidgetManager.getInstance(context), appWidgetIds[i]);
        }
    }

    private static void UpdateWidgetStaticTime(RemoteViews widget, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        Date date = new Date();
        // Patterns use the default locale. The pieces join into the same text as "dd MMMM, E",
        // e.g. "07 March, Tue".
        DateFormat day = new SimpleDateFormat("dd");
        DateFormat month = new SimpleDateFormat("MMMM");
        DateFormat dow = new SimpleDateFormat("E");
        // 24-hour time with leading zeros, e.g. "09:05".
        DateFormat hours = new SimpleDateFormat("HH:mm");

        String date_string = day.format(date) + " " + month.format(date) + ", " + dow.format(date);
        widget.setTextViewText(R.id.DateTextView, date_string);
        widget.setTextViewText(R.id.HoursTextView,hours.format(date));

        // Pushing here replaces that instance's whole view with this one.
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    //  WHEN WIDGET-UPDATE
    private void UpdateWidgetTime(RemoteViews widget)
    {
        Date date =new Date();
        // Gives the same date text as UpdateWidgetStaticTime but does not push; onUpdate pushes
        // after all setters have run.
        DateFormat day = new SimpleDateFormat("dd MMMM, E");
        DateFormat hours = new SimpleDateFormat("HH:mm");

        String date_string = day.format(date);

        widget.setTextViewText(R.id.DateTextView, date_string);
        widget.setTextViewText(R.id.HoursTextView,hours.format(date));
    }

    protected PendingIntent getPendingSelfIntent(Context context, String action)
    {
        Intent intent = new Intent(context, LoadMainApplicationReceiver.class);
        intent.setAction(action);
        // Request code 0 and flags 0 mean a repeated call with an equal intent returns the
        // existing PendingIntent unchanged.
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    private PendingIntent SetClockOnClick(Context context)
    {
        PendingIntent clock = null;
        final PackageManager packageManager = context.getPackageManager();
        // The launcher intent gets an explicit component only when a match is found below.
        // Otherwise it is never used.
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // Each row holds a label, a package and an activity class. Some packages appear twice so
        // that a second activity name is tried, and rows are checked in order.
        String[][] clockImpls=new String[][] {
                {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
                {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock" },
                {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock" },
                {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage" },
                {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.alarm.AlarmAlert" },
                {"Sony Ericsson Xperia Z", "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock" },
                {"Sony Ericsson Xperia Z", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm" },
                {"ASUS Tablets", "com.asus.deskclock", "com.asus.deskclock.DeskClock" },
                {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock" },
                {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.DeskClock" },
                {"LG Alarm Clock", "com.lge.clock", "com.lge.clock.AlarmClockActivity" },
                {"LG Alarm Clock", "com.lge.clock", "com.lge.clock.DefaultAlarmClockActivity" }
        };
        boolean foundClockImpl = false;

        for( int i=0; i < clockImpls.length; i++ )
        {
            String vendor = clockImpls[i][0];
            String packageName =clockImpls[i][1];
            String className = clockImpls[i][2];
            try
            {
                ComponentName cn = new ComponentName(packageName, className);
                // Only whether the activity exists matters; the returned info is thrown away. An
                // absent package or class throws NameNotFoundException.
                packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
                alarmClockIntent.setComponent(cn);
                foundClockImpl = true;
                // The first installed match wins, so rows higher in the table take priority.
                break;
            }
            catch (android.content.pm.PackageManager.NameNotFoundException e)
            {
                // clock app not installed, try the next one
            }
        }
        if (foundClockImpl)
            clock = PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
        return clock;
    }
}
