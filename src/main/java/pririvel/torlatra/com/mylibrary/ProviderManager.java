/*
 * Runs one forecast refresh. It reads the saved location through FileManager and downloads the
 * forecast through OpenWeatherMap_Provider. On success it stores the result twice: to a file
 * through FileManager, and as a JSON string in SharedPreferences.
 */
package pririvel.torlatra.com.mylibrary;

import android.content.Context;
import android.content.SharedPreferences;

import pririvel.torlatra.com.mylibrary.data.LocationData;
import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;
import pririvel.torlatra.com.mylibrary.tools.WeatherDataJSONTool;

public class ProviderManager {

    public static OpenWeatherMap_Provider WeatherProvider;

    public static void UpdateWeatherForecast(Context context) {
        LocationData locationData = FileManager.LoadLocationDataFromFile(context);
        // With no saved location, nothing is fetched and nothing is logged.
        if (locationData != null) {
            WeatherData weatherData = OpenWeatherMap_Provider.LoadWeatherForecast(locationData);
            if (weatherData != null) {
                FileManager.SaveWeatherDataToFile(weatherData, context);
                // Mode 0 is MODE_PRIVATE; the JSON goes under key "WEATHERDATA" in the
                // "WEATHERDATA_PREF" file. apply() writes to disk in the background, so the method
                // returns before the write finishes.
                SharedPreferences settings = context.getSharedPreferences("WEATHERDATA_PREF", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("WEATHERDATA", WeatherDataJSONTool.ParseWeatherDataToJSON(weatherData).toJSONString());
                editor.apply();
                LogCollector.Log("Loaded from server data sucesfull saved to file");
            } else {
                LogCollector.Log("Loaded from server data is null");
            }
        }
    }
}
