package pririvel.torlatra.com.mylibrary.config;

/**
 * Class used in project for broad casting
 *
 */
public class ACTION_KEYS
{
    /**
     * Update widget action
     */
    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    /**
     * Update widget time
     */
    public static final String TIME_UPDATE_WIDGET = "TIME_UPDATE_WIDGET";
    /**
     * Update widget weather
     */
    public static final String WEATHER_UPDATE_WIDGET = "WEATHER_UPDATE_WIDGET";
    /**
     * Run main app action
     */
    public static final String ACTION_LOAD_MAIN_APP = "LOAD_MAIN_APP";
}
