/*
 * Robolectric tests of the weather widget and of the forecast path it drives through its alarms.
 * The main test places a widget and finds its clock alarm and forecast alarm by their repeat
 * intervals. It runs the forecast alarm by starting UpdateServise by hand and waiting for its
 * executor. Between runs it writes the location and settings files the main app would write, then
 * checks the saved forecast and the redrawn views. Two smaller tests check that a forecast slot
 * without rain or snow parses as no precipitation, and that a forecast saved under a Thai default
 * locale reads back with dates near now.
 */
package pririvel.torlatra.com.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.torlatra.pririvel.stubs.WeatherServiceStandIn;

import pririvel.torlatra.com.mylibrary.data.PrecipitationType;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;
import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.data.WeatherDay;
import pririvel.torlatra.com.mylibrary.tools.WeatherIconTool;

@RunWith(RobolectricTestRunner.class)
public class FuturisticWeatherWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // The app's external files folder (getExternalFilesDir(null) on a device), built as FileManager does.
    private final File filesDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files");

    @BeforeClass
    public static void startStandIn() throws Exception {
        WeatherServiceStandIn.start();
    }

    @Test
    public void placedWidgetShowsSavedForecastInSettingsUnit() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

        // A new user places the widget: nothing written by the host yet, so placeholders.
        int id = widgets.createWidget(FuturisticWeatherWidget.class, R.layout.futuristic_weather_widget);
        // Sending ACTION_APPWIDGET_ENABLED to the widget's own component and then idling the main
        // looper lets the provider react as on a first placement; the alarms looked up below must
        // exist after this.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, FuturisticWeatherWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
        View view = widgets.getViewFor(id);
        assertEquals("Unknown", text(view, R.id.LocationTextView));
        assertEquals("loading", text(view, R.id.TemperatureDayTextView));
        assertEquals(R.drawable.icon_na, shadowOf(((ImageView) view.findViewById(R.id.DayWeatherIcon)).getDrawable()).getCreatedFromResId());

        // The two alarms are told apart only by repeat interval: 60000 ms is one minute for the
        // clock, and 43200000 ms is twelve hours for the forecast. An alarm with any other
        // interval is ignored, and if two alarms share an interval the last one listed wins.
        ShadowAlarmManager.ScheduledAlarm clock = null, forecast = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.interval == 60000) clock = alarm;
            if (alarm.interval == 43200000) forecast = alarm;
        }
        assertNotNull(clock);
        assertNotNull(forecast);
        runForecastAlarm(forecast);
        // With no LocationData written yet, the forecast run must leave nothing that loads, so
        // LoadWeatherDataFile gives null.
        assertNull(DataManager.LoadWeatherDataFile(filesDir.getPath()));

        // Non-Latin-1 place name in °C, a second place in °F
        String[][] places = {{"Москва", "55.75", "37.62", "3", "Celsius"}, {"New York", "40.71", "-74.01", "-5", "Fahrenheit"}};
        // Each row holds a name, latitude, longitude, UTC offset and temperature unit; it is
        // written as the LocationData and SettingsData files before each forecast run.
        for (String[] place : places) {
            write("LocationData", "{\"name\":\"" + place[0] + "\",\"country\":\"\",\"latitude\":\"" + place[1]
                    + "\",\"longitude\":\"" + place[2] + "\",\"utc\":\"" + place[3] + "\"}");
            write("SettingsData", "{\"TemperatureUnit\":\"" + place[4] + "\",\"PressureUnit\":\"hPa\",\"SpeedUnit\":\"KmH\"}");
            runForecastAlarm(forecast);
            WeatherData saved = DataManager.LoadWeatherDataFile(filesDir.getPath());
            assertEquals(place[0], saved.LocationData.Name);

            clock.operation.send(); // this tick writes SettingsData back; the next one reads it
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) view.findViewById(R.id.HoursTextView)).setText("");
            // HH:mm is taken both before and after the tick, and either value is accepted, because
            // the minute may roll over between them; clearing HoursTextView above ensures the text
            // comes from this tick.
            String before = new SimpleDateFormat("HH:mm").format(new Date());
            clock.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            String hours = text(view, R.id.HoursTextView);
            assertTrue(hours, hours.equals(before) || hours.equals(new SimpleDateFormat("HH:mm").format(new Date())));
            // The pattern "dd MMMM, E" gives, in an English locale, text such as "05 March, Thu".
            assertEquals(new SimpleDateFormat("dd MMMM, E").format(new Date()), text(view, R.id.DateTextView));

            WeatherCard card = FileManager.LoadDayTimeWeatherForecast(app);
            // Fahrenheit is derived from the stored value and truncated by the int cast: 20 gives
            // 68, and -3 gives 26.6, which becomes 26.
            int temperature = place[4].equals("Celsius") ? card.Temperature : (int) (card.Temperature * 1.8F + 32);
            assertEquals(temperature + "°", text(view, R.id.TemperatureDayTextView));
            assertEquals(place[0], text(view, R.id.LocationTextView));
            // The description is compared ignoring case, with underscores turned into spaces, so a
            // card description "light_rain" matches "Light rain".
            assertTrue(card.Description, text(view, R.id.DescriptionTextView).equalsIgnoreCase(card.Description.replace('_', ' ')));
            int icon = shadowOf(((ImageView) view.findViewById(R.id.DayWeatherIcon)).getDrawable()).getCreatedFromResId();
            // GetWeatherIconId returns a boxed id, hence intValue(), so that the int overload of
            // assertEquals is used.
            assertEquals(WeatherIconTool.GetWeatherIconId(card).intValue(), icon);
        }
        // The reads of the host's files and of the forecast left no file open.
        assertEquals(0, openFiles(new File(filesDir, "Resources/WeatherData")));

        // A clock tick redraws the widget in full, as a home screen does; tapping it still opens the main app.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // With views recreated on every update, this tick must rebuild the whole widget, click
        // handler included, for the tap below to still launch an activity.
        clock.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        widgets.getViewFor(id).findViewById(R.id.DayWeatherIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The started activity must be the package's launcher activity; only the components are
        // compared.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
    }

    @Test
    public void dryTimeSlotHasNoPrecipitation() throws Exception {
        // A single forecast time slot with neither a rain nor a snow entry and zero cloud cover.
        JSONObject dry = (JSONObject) new JSONParser().parse("{\"dt_txt\":\"2026-12-18 12:00:00\",\"main\":{\"temp_max\":3.2,"
                + "\"pressure\":1012,\"humidity\":80},\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\","
                + "\"icon\":\"01d\"}],\"clouds\":{\"all\":0},\"wind\":{\"speed\":3.1,\"deg\":200}}");
        assertEquals(PrecipitationType.None, OpenWeatherMap_Provider.ParseForecastToWeatherCard(dry).PrecipitationType);
    }

    @Test
    public void forecastSavedInThaiLocaleReadsBackWithItsDates() throws Exception {
        write("LocationData", "{\"name\":\"Oslo\",\"country\":\"\",\"latitude\":\"59.91\",\"longitude\":\"10.75\",\"utc\":\"1\"}");
        Locale locale = Locale.getDefault();
        // The Thai locale gives Java a Buddhist calendar by default, 543 years ahead, so any date
        // formatted or parsed with the default locale would fall far outside the five-day window
        // checked below.
        Locale.setDefault(new Locale("th", "TH"));
        WeatherData saved;
        // The default locale is restored in finally, so a failure here cannot leave the Thai
        // locale set for later tests.
        try {
            ProviderManager.UpdateWeatherForecast(app);
            saved = DataManager.LoadWeatherDataFile(filesDir.getPath());
        } finally {
            Locale.setDefault(locale);
        }
        for (WeatherDay day : saved.WeatherDaysList) {
            // Each day date and card date must lie within five days of now in either direction;
            // the assertion message shows the offending date.
            assertTrue(String.valueOf(day.DayDate), Math.abs(day.DayDate.getTime() - System.currentTimeMillis()) < TimeUnit.DAYS.toMillis(5));
            for (WeatherCard card : day.WeatherCardsList)
                assertTrue(String.valueOf(card.Date), Math.abs(card.Date.getTime() - System.currentTimeMillis()) < TimeUnit.DAYS.toMillis(5));
        }
    }

    /**
     * Fires the forecast alarm, then creates and runs the UpdateServise it started by hand,
     * because Robolectric only records started services and does not run them.
     */
    private void runForecastAlarm(ShadowAlarmManager.ScheduledAlarm forecast) throws Exception {
        forecast.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        do { // the main app's own services were started as well
            // If no UpdateServise was started, getNextStartedService runs out and gives null, and
            // the loop ends with a NullPointerException.
            service = shadowOf(app).getNextStartedService();
        } while (!UpdateServise.class.getName().equals(service.getComponent().getClassName()));
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        ServiceController<UpdateServise> controller = Robolectric.buildService(UpdateServise.class, service).create().startCommand(0, 1);
        controller.destroy();
        // awaitTermination returns true only after a shutdown, so this relies on destroy()
        // shutting the executor down; its queued work then has 30 seconds to finish before the
        // saved file is read.
        assertTrue(controller.get().executorService.awaitTermination(30, TimeUnit.SECONDS));
    }

    private void write(String name, String json) throws Exception {
        File file = new File(filesDir, "Resources/WeatherData/" + name);
        // A fresh run has no Resources/WeatherData folder, so it is created before the first
        // write.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // UTF-8 bytes keep the Cyrillic place name intact in the file.
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    // Open file descriptors of this process on files below the folder.
    private static int openFiles(File folder) throws Exception {
        int open = 0;
        // Each entry of /proc/self/fd links to what that descriptor has open; this needs a /proc
        // file system, and without one listFiles gives null and the loop throws.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // The folder is made canonical so that it matches the resolved absolute path a
                // descriptor link points to, even if filesDir passes through a symlink.
                if (Files.readSymbolicLink(fd.toPath()).startsWith(folder.getCanonicalFile().toPath())) open++;
            } catch (IOException closed) {
                // closed while listing
            }
        }
        return open;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
