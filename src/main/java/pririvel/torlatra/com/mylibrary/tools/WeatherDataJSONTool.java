/*
 * Converts between the weather model objects and json-simple trees that follow the contract below,
 * using the pattern "dd MM yyyy HH:mm" in the English locale for every date, so times round-trip
 * at minute precision. Writing descends from ParseWeatherDataToJSON through WeatherDayToJSON to
 * WeatherCardToJSON, with LocationDataToJSON shared by weather and settings output; reading
 * mirrors this with ParseWeatherDayFromJSON and ParseWeatherCardFromJSON. Numbers and booleans
 * travel as strings, written with toString and read back with the matching parse methods. Reading
 * failures are logged through LogCollector and turned into null results.
 */
package pririvel.torlatra.com.mylibrary.tools;

import pririvel.torlatra.com.mylibrary.data.CloudType;
import pririvel.torlatra.com.mylibrary.data.DayTime;
import pririvel.torlatra.com.mylibrary.data.LocationData;
import pririvel.torlatra.com.mylibrary.data.PrecipitationType;
import pririvel.torlatra.com.mylibrary.data.SettingsData;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;
import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.data.WeatherDay;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

//Контракт JSON
/*{
        updatetime:
        location:
            {
            name:
            country:
            longitude:
            latitude:
            utc:
            }

        weatherdays:
            [
                {
                date:
                sunrise:
                sunset:
                weathercards:
                    [
                        {
                        date:
                        daytime:
                        humidity:
                        pressure:
                        temperature:
                        winddirection:
                        windstrong:
                        windgusts:
                        description:
                        cloudtype:
                        precipitation:
                        islighting:
                        }
                    ]
                }
            ]
        }
*/
public class WeatherDataJSONTool
{
    /**
     * Any exception, including a ParseException from a nested day date, a missing key or a wrong
     * cast, is logged and makes the result null.
     */
    public static WeatherData ParseJSONToWeatherData(JSONObject jsonObject)
            throws ParseException
    {
        WeatherData data = null;
        try
        {
            WeatherData newWeatherData = new WeatherData();
            String updateTime = (String)jsonObject.get("updatetime");
            // English locale and default time zone; this must match the pattern written by
            // ParseWeatherDataToJSON.
            DateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
            Date updateTimeDate = format.parse(updateTime);
            List<WeatherDay> weatherDaysList = new ArrayList<WeatherDay>();
            JSONArray weatherDaysArray = (JSONArray)jsonObject.get("weatherdays");
            // Days keep their array order and are parsed before the location, so one bad day date
            // discards the whole result.
            for(Object dayOBJ: weatherDaysArray.toArray())
            {
                JSONObject weatherDayJSON = (JSONObject)dayOBJ;
                WeatherDay newWeatherDay = ParseWeatherDayFromJSON(weatherDayJSON);
                weatherDaysList.add(newWeatherDay);
            }
            newWeatherData.UpdateTime = updateTimeDate;
            // ParseLocationDataFromJSON catches its own errors, so a malformed location leaves
            // LocationData null while the days survive.
            newWeatherData.LocationData = ParseLocationDataFromJSON((JSONObject)jsonObject.get("location"));
            newWeatherData.WeatherDaysList = weatherDaysList;

            data = newWeatherData;

        }
        catch(Exception e)
        {
            LogCollector.LogExeption(e);
        }


        return data;
    }

    /**
     * Builds the settings object under the keys "CurrentLocationData", "FavouriteLocations" and
     * "LastLocations". Each location is written through LocationDataToJSON.
     */
    public static JSONObject ParseSettingsData(SettingsData settingsData)
    {
        JSONObject jsonSettingsObject = new JSONObject();
        // CurrentLocation must be non-null, because LocationDataToJSON reads its fields directly.
        jsonSettingsObject.put("CurrentLocationData", LocationDataToJSON(settingsData.LocationSettingsData.CurrentLocation));
        JSONArray favouriteLocationsArray = new JSONArray();
        JSONArray lastLocationsArray = new JSONArray();
        // Favourite and recent locations are written in their collections' iteration order, one
        // object per location.
        for(LocationData locationData: settingsData.LocationSettingsData.FavouriteLocations)
            favouriteLocationsArray.add(LocationDataToJSON(locationData));

        for(LocationData locationData: settingsData.LocationSettingsData.LastLocations)
            lastLocationsArray.add(LocationDataToJSON(locationData));
        jsonSettingsObject.put("FavouriteLocations", favouriteLocationsArray);
        jsonSettingsObject.put("LastLocations", lastLocationsArray);
        return jsonSettingsObject;
    }

    /**
     * Unlike ParseLocationDataFromJSON, this catches nothing, so a missing or non-numeric
     * coordinate throws to the caller.
     */
    private static LocationData ParseLocationInfo( JSONObject jsonLocationObject)
    {
        LocationData locationData = new LocationData();
        locationData.Name = (String)jsonLocationObject.get("name");
        locationData.Country = (String)jsonLocationObject.get("country");
        locationData.Latitude =  Float.parseFloat((String)jsonLocationObject.get("latitude"));
        locationData.Longitude = Float.parseFloat((String)jsonLocationObject.get("longitude"));
        locationData.UTC = Float.parseFloat((String)jsonLocationObject.get("utc"));
        return locationData;
    }

    /**
     * A bad day date throws ParseException to the caller, while card failures are absorbed card by
     * card.
     */
    private static WeatherDay ParseWeatherDayFromJSON(JSONObject weatherDayJSON)
            throws ParseException
    {
        WeatherDay resultWeatherDay = new WeatherDay();
        String date = (String)weatherDayJSON.get("date");
        String sunrise = (String)weatherDayJSON.get("sunrise");
        String sunset = (String)weatherDayJSON.get("sunset");
        DateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
        Date updateTimeDate = format.parse(date);
        // A day without a weathercards array fails on toArray, and that exception reaches the
        // caller.
        JSONArray weatherCardsArray = (JSONArray)weatherDayJSON.get("weathercards");
        List<WeatherCard> weatherCardsList = new ArrayList<WeatherCard>();
        // A card that fails to parse is added as null, so the list length still matches the JSON
        // array.
        for(Object card: weatherCardsArray.toArray())
            weatherCardsList.add(ParseWeatherCardFromJSON((JSONObject)card));

        resultWeatherDay.WeatherCardsList = weatherCardsList;
        resultWeatherDay.SunriseTime = sunrise;
        resultWeatherDay.SunsetTime = sunset;
        resultWeatherDay.DayDate = updateTimeDate;

        return resultWeatherDay;
    }

    /**
     * Any missing key, wrong type or unparsable number is logged and yields null instead of a
     * partly filled card.
     */
    private static WeatherCard ParseWeatherCardFromJSON(JSONObject jsonObject)
    {
        WeatherCard weatherCard = null;
        try
        {
            weatherCard = new WeatherCard();

            String dateString = (String)jsonObject.get("date");
            DateFormat format = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
            Date date = format.parse(dateString);
            String daytime = (String)jsonObject.get("daytime");
            // humidity and temperature must be integer text; a value such as "21.5" makes parseInt
            // throw, so the card becomes null.
            Integer humidity = Integer.parseInt((String)jsonObject.get("humidity"));
            Double pressure = Double.parseDouble((String)jsonObject.get("pressure"));
            Integer temperature = Integer.parseInt((String)jsonObject.get("temperature"));
            String winddirection = (String)jsonObject.get("winddirection");
            Double windstrong = Double.parseDouble((String)jsonObject.get("windstrong"));
            // Wind gusts are not read from the JSON; the card always gets 0.0, which matches the
            // empty string that WeatherCardToJSON writes.
            Double windgusts = 0d;
            String description = (String)jsonObject.get("description");
            String cloudtype = (String)jsonObject.get("cloudtype");
            String precipitation = (String)jsonObject.get("precipitation");
            // Boolean.parseBoolean gives true only for "true" in any letter case; anything else,
            // including null, gives false.
            Boolean islighting = Boolean.parseBoolean((String)jsonObject.get("islighting"));

            weatherCard.Date = date;
            // The enum fields depend on each type's fromString accepting the strings that
            // WeatherCardToJSON writes with toString.
            weatherCard.DayTime = DayTime.fromString(daytime);
            weatherCard.Pressure = pressure;
            weatherCard.Temperature = temperature;
            weatherCard.Humidity = humidity;
            weatherCard.WindDirection = winddirection;
            weatherCard.WindSpeed = windstrong;
            weatherCard.WindGusts = 0.0;
            weatherCard.Description = description;
            weatherCard.CloudType = CloudType.fromString(cloudtype);
            weatherCard.PrecipitationType = PrecipitationType.fromString(precipitation);
            weatherCard.IsLighting = islighting;
        }
        catch(Exception e)
        {
            LogCollector.LogExeption(e);
            weatherCard = null;
        }

        return weatherCard;
    }

    /**
     * Reads name, country and the three numbers stored as strings; any failure is logged and
     * returns null rather than a partial location.
     */
    public static LocationData ParseLocationDataFromJSON(JSONObject jsonObject)
    {
        LocationData result = null;
        try
        {
            String name = (String)jsonObject.get("name");
            String country = (String)jsonObject.get("country");
            String locID = (String)jsonObject.get("locID");
            Float latitude = Float.parseFloat((String)jsonObject.get("latitude"));
            Float longitude = Float.parseFloat((String)jsonObject.get("longitude"));
            Float utc = Float.parseFloat((String)jsonObject.get("utc"));
            result = new LocationData();
            result.Name = name;
            result.Country = country;
            result.Latitude = latitude;
            result.Longitude = longitude;
            result.UTC = utc;

        }
        catch(Exception e)
        {
            LogCollector.LogExeption(e);
            result = null;
        }

        return result;
    }

    /**
     * Writes the location, update time and days in list order; each field used here is
     * dereferenced, so none may be null.
     */
    public static JSONObject ParseWeatherDataToJSON(WeatherData weatherData)
    {
        JSONObject weatherDataJsonObject = new JSONObject();
        weatherDataJsonObject.put("location", LocationDataToJSON(weatherData.LocationData));
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
        weatherDataJsonObject.put("updatetime", formatter.format(weatherData.UpdateTime));
        JSONArray weatherDaysArray = new JSONArray();
        for(WeatherDay weatherDay: weatherData.WeatherDaysList)
            weatherDaysArray.add(WeatherDayToJSON(weatherDay));
        weatherDataJsonObject.put("weatherdays", weatherDaysArray);
        return weatherDataJsonObject;
    }

    /**
     * Coordinates and offset are stored as Float.toString text, which Float.parseFloat on the
     * reading side turns back into the same value.
     */
    public static JSONObject LocationDataToJSON(LocationData info)
    {
        JSONObject resultJsonObject = new JSONObject();
        resultJsonObject.put("name", info.Name);
        resultJsonObject.put("country", info.Country);
        resultJsonObject.put("latitude", info.Latitude.toString());
        resultJsonObject.put("longitude", info.Longitude.toString());
        resultJsonObject.put("utc", info.UTC.toString());
        return resultJsonObject;
    }

    private static JSONObject WeatherDayToJSON(WeatherDay weatherDay)
    {
        JSONObject weatherDayJsonObject = new JSONObject();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
        // Only day, month, year, hours and minutes are kept, so seconds are lost on the round
        // trip.
        weatherDayJsonObject.put("date", formatter.format(weatherDay.DayDate));
        weatherDayJsonObject.put("sunrise", weatherDay.SunriseTime);
        weatherDayJsonObject.put("sunset", weatherDay.SunsetTime);
        JSONArray weatherCardArray = new JSONArray();
        for(WeatherCard weatherCard: weatherDay.WeatherCardsList)
        {
            JSONObject weatherCardJson = WeatherCardToJSON(weatherCard);
            weatherCardArray.add(weatherCardJson);

        }

        weatherDayJsonObject.put("weathercards", weatherCardArray);
        return weatherDayJsonObject;
    }

    /**
     * Every numeric, enum or boolean field is written through toString, so none may be null;
     * windgusts is written empty because the reader does not use it.
     */
    private static JSONObject WeatherCardToJSON(WeatherCard weatherCard)
    {
        JSONObject weatherCardJsonObject = new JSONObject();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy HH:mm", Locale.ENGLISH);
        weatherCardJsonObject.put("date", formatter.format(weatherCard.Date));
        weatherCardJsonObject.put("daytime", weatherCard.DayTime.toString());
        weatherCardJsonObject.put("humidity", weatherCard.Humidity.toString());
        weatherCardJsonObject.put("pressure", weatherCard.Pressure.toString());
        weatherCardJsonObject.put("temperature", weatherCard.Temperature.toString());
        weatherCardJsonObject.put("winddirection", weatherCard.WindDirection);
        weatherCardJsonObject.put("windstrong", weatherCard.WindSpeed.toString());
        weatherCardJsonObject.put("windgusts", "");
        weatherCardJsonObject.put("description", weatherCard.Description);
        weatherCardJsonObject.put("cloudtype", weatherCard.CloudType.toString());
        weatherCardJsonObject.put("precipitation", weatherCard.PrecipitationType.toString());
        weatherCardJsonObject.put("islighting", weatherCard.IsLighting.toString());
        return weatherCardJsonObject;
    }
}
