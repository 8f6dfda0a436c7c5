package pririvel.torlatra.com.mylibrary.config;

/**
 * Class used in project for settings
 *
 */
public class CONFIG_KEYS
{
    // WEATHER DATA path in folder AppFolder
    public static final String WEATHERDATA_PATH = "/Resources/WeatherData/WeatherData";
    // LOCATION DATA path in folder AppFolder
    public static final String LOCATIONDATA_PATH = "/Resources/WeatherData/LocationData";
    // SETTINGS DATA path in folder AppFolder
    public static final String SETTINGSDATA_PATH = "/Resources/WeatherData/SettingsData";
    // TIME FORMAT for parse time from string to date
    public static final String TIME_FORMAT = "dd MM yyyy HH:mm";
    // DEBUG TAG for Log
    public static final String DEBUG_TAG = "DEBUG";
    // SIMPLE LOG TAG for Log
    public static final String SIMPLELOG_TAG = "LOG";
    // TIME out for weather forecast update
    public static final int UPDATE_FORECAST_TIME = 43200000;
}
