package pririvel.torlatra.com.mylibrary.data;

import pririvel.torlatra.com.mylibrary.tools.LogCollector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class that storing day weather data
 *
 */
public class WeatherDay
{
    /**
     * This day date
     */
    public Date DayDate;

    /**
     * This day sun rise time
     */
    public String SunriseTime;

    /**
     * This day sun set time
     */
    public String SunsetTime;

    /**
     * List of weather cards
     */
    public List<WeatherCard> WeatherCardsList = new ArrayList<WeatherCard>();

    /**
     * void for adding card to list
     *
     * @param pWeatherCard - weather card for adding
     */
    public void AddCard(WeatherCard pWeatherCard)
    {
        WeatherCardsList.add(pWeatherCard);
    }

    /**
     * Function for getting weather card by day time
     *
     * @param pIndex - index of day time for finding this card
     * @return weather card for this day time
     */
    public WeatherCard GetWeatherCard(DayTime pIndex)
    {
        // The loop does not stop at a match, so with two cards for one day time the last wins;
        // null when none matches.
        WeatherCard MyWeatherCard = null;
        for (WeatherCard WC : WeatherCardsList)
        {
            if (WC.DayTime.equals(pIndex))
                MyWeatherCard = WC;
        }
        return MyWeatherCard;
    }

    /**
     * Function for getting weather card for current day time
     *
     * @param DayTimeIndex - needed day time
     * @return weather card for this day time
     */
    public WeatherCard GetWeatherCardByDayTimeOrFirstNotNullable(DayTime DayTimeIndex)
    {
        // Falls back to the first non-null card when no card has the requested day time; still
        // null if there is none.
        WeatherCard Card = GetWeatherCard(DayTimeIndex);
        if (Card == null)
        {
            Card = GetFirstNotNullableCard();
        }
        return Card;
    }

    /**
     * Function for getting first not null weather card
     */
    public WeatherCard GetFirstNotNullableCard()
    {
        WeatherCard ResultCard = null;
        // An empty list is logged and gives null; null entries inside the list are skipped.
        if (WeatherCardsList != null && WeatherCardsList.size() != 0)
        {
            for (WeatherCard WC : WeatherCardsList)
            {
                if (WC != null)
                {
                    ResultCard = WC;
                    break;
                }
            }
        }
        else
            LogCollector.Log("WeatherDay problem, WeatherCardList is null or empty!!, WeatherDay");
        return ResultCard;
    }
}
