package pririvel.torlatra.com.mylibrary.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that storing weather forecast data
 *
 */
public class WeatherData
{
    /**
     * Location data for this forecast
     */
    public LocationData LocationData;
    /**
     * Update time for this forecast
     */
    public Date UpdateTime;
    /**
     * Weather days list
     */
    public List<WeatherDay> WeatherDaysList = new ArrayList<WeatherDay>();

    /**
     * Function for adding day to weather days list
     *
     * @param pWeatherDay - day for adding
     */
    public void AddDayToList(WeatherDay pWeatherDay)
    {
        // No null or duplicate check; days stay in the order they are added.
        WeatherDaysList.add(pWeatherDay);
    }
}
