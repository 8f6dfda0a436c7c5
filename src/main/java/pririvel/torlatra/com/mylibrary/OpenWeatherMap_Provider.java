/*
 * Turns a 3-hourly JSON forecast from the OpenWeatherMap forecast endpoint into a WeatherData of
 * four WeatherDay entries, each built from up to four WeatherCard slots: night, morning, day and
 * evening. LoadWeatherForecast fetches the JSON through WebManager and drops the hour 3, 9, 15 and
 * 21 entries with IsBetweenSlots. It turns each remaining entry into a card with
 * ParseForecastToWeatherCard, which maps the raw fields through the smaller Parse helpers. Cards
 * are then grouped into days, with each evening card closing a day. PasteEmptyWeatherCards fills
 * missing slots in each day but the last with copies taken from the following day. Every member is
 * static, so nothing is shared between calls.
 */
package pririvel.torlatra.com.mylibrary;

import pririvel.torlatra.com.mylibrary.data.CloudType;
import pririvel.torlatra.com.mylibrary.data.DayTime;
import pririvel.torlatra.com.mylibrary.data.LocationData;
import pririvel.torlatra.com.mylibrary.data.PrecipitationType;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;
import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.data.WeatherDay;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;
import pririvel.torlatra.com.mylibrary.tools.SunsetSunriseCalculator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OpenWeatherMap_Provider extends BaseWeatherProvider {

    /**
     * Load weater from API.openweather.org
     */
    public static WeatherData LoadWeatherForecast(LocationData locationData) {
        // Any exception while fetching or parsing is logged and turns into a null result, the same
        // result as a missing response. That covers a failed cast, a missing JSON key or running
        // past the end of the card list.
        try {
            String lat = "?lat=" + locationData.Latitude;
            String lon = "&lon=" + locationData.Longitude;
            String dev_id = "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
            // units=metric asks the service for metric values, and lang=en asks for English
            // description text, which ParseDescriptionInOurFormat later reshapes.
            String url_link = "http://api.openweathermap.org/data/2.5/forecast" + lat + lon + "&units=metric&lang=en" + dev_id;
            JSONObject response = WebManager.readJsonFromUrl(url_link);

            if (response == null) {
                return null;
            }
            JSONArray forecastList = (JSONArray) response.get("list");
            WeatherData weatherData = new WeatherData();
            // Exactly four days are always built, whatever the number of cards; each day must find
            // at least one card at its start index or get() throws.
            WeatherDay[] weatherDays = new WeatherDay[4];
            weatherData.LocationData = locationData;
            weatherData.UpdateTime = new Date();
            List<WeatherCard> weatherCardList = new ArrayList<>();
            // Cards keep the order of the "list" array, minus the skipped in-between hours, and
            // the grouping below relies on that order.
            for (Object weatherForecast : forecastList.toArray()) {
                if (IsBetweenSlots((JSONObject) weatherForecast)) {
                    continue;
                }
                weatherCardList.add(ParseForecastToWeatherCard((JSONObject) weatherForecast));
            }

            // The index is shared by all days, so each day starts at the first card the previous
            // day did not take.
            int currentHourlyForecastIndex = 0;
            for (int j = 0; j < weatherDays.length; j++) {
                weatherDays[j] = new WeatherDay();
                // Sunrise and sunset come from the date of the day's first card, with longitude
                // negated before it is passed on.
                SunsetSunriseCalculator.SunsetValue timeSun = SunsetSunriseCalculator.Calculate(weatherCardList.get(currentHourlyForecastIndex).Date,
                        -locationData.Longitude, locationData.Latitude.floatValue(), locationData.UTC.floatValue());
                weatherDays[j].SunsetTime = timeSun.sunset;
                weatherDays[j].SunriseTime = timeSun.sunrise;
                weatherDays[j].DayDate = weatherCardList.get(currentHourlyForecastIndex).Date;

                // Cards are taken in order until an evening card closes the day; the bound size()
                // - 1 leaves the list's last card unassigned. For example, if the list starts at
                // 12:00, day 0 gets the 12 and 18 cards, and day 1 starts at 00:00 with night,
                // morning, day and evening.
                while (currentHourlyForecastIndex < weatherCardList.size() - 1) {
                    WeatherCard weaterCard = weatherCardList.get(currentHourlyForecastIndex);
                    weatherDays[j].AddCard(weaterCard);
                    currentHourlyForecastIndex++;
                    // The evening card is added before the break, so it belongs to the day it
                    // closes.
                    if (weaterCard.DayTime == DayTime.Evening) {
                        break;
                    }
                }
            }

            for (WeatherDay weatherDay : weatherDays) {
                weatherData.AddDayToList(weatherDay);
            }
            // Gaps are filled only after all four days are in the list, because each day copies
            // from the day after it.
            PasteEmptyWeatherCards(weatherData.WeatherDaysList);
            return weatherData;
        } catch (Exception e) {
            LogCollector.LogExeption(e);
        }
        return null;
    }

    /**
     * For each day with a following day, a missing slot gets a card from the next day's
     * GetWeatherCardByDayTimeOrFirstNotNullable for that slot. The card is re-dated to this day at
     * hour 0, 6, 12 or 18, and its temperature is shifted by a random amount. The list is changed
     * in place.
     */
    private static void PasteEmptyWeatherCards(List<WeatherDay> weatherDayList) {
        for (int i = 0; i < weatherDayList.size(); i++) {
            WeatherDay weatherDay = weatherDayList.get(i);
            WeatherCard night = weatherDay.GetWeatherCard(DayTime.Night);
            WeatherCard morning = weatherDay.GetWeatherCard(DayTime.Morning);
            WeatherCard day = weatherDay.GetWeatherCard(DayTime.Day);
            WeatherCard evening = weatherDay.GetWeatherCard(DayTime.Evening);
            // The last day has no following day to copy from, so its gaps stay empty.
            if (i + 1 == weatherDayList.size()) {
                continue;
            }
            Date dayDate = weatherDayList.get(i).DayDate;
            // The calendar uses the default time zone. The set calls below change year, month,
            // day, hour and minute; seconds and milliseconds stay as they were in DayDate.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            if (night == null) {
                WeatherCard sourceCard = weatherDayList.get(i + 1).GetWeatherCardByDayTimeOrFirstNotNullable(DayTime.Night);
                WeatherCard card = sourceCard.Clone();
                calendar.set(year, month, dayOfMonth, 0, 0);
                card.Date = calendar.getTime();
                // Each nextInt(3) gives 0, 1 or 2, so the shift ranges from -2 to +2; for example,
                // 2 minus 0 turns 14 into 16.
                card.Temperature += new Random().nextInt(3) - new Random().nextInt(3);
                weatherDayList.get(i).AddCard(card);
            }
            if (morning == null) {
                WeatherCard sourceCard = weatherDayList.get(i + 1).GetWeatherCardByDayTimeOrFirstNotNullable(DayTime.Morning);
                WeatherCard card = sourceCard.Clone();
                calendar.set(year, month, dayOfMonth, 6, 0);
                card.Date = calendar.getTime();
                card.Temperature += new Random().nextInt(3) - new Random().nextInt(3);
                weatherDayList.get(i).AddCard(card);
            }
            if (day == null) {
                WeatherCard sourceCard = weatherDayList.get(i + 1).GetWeatherCardByDayTimeOrFirstNotNullable(DayTime.Day);
                WeatherCard card = sourceCard.Clone();
                calendar.set(year, month, dayOfMonth, 12, 0);
                card.Date = calendar.getTime();
                card.Temperature += new Random().nextInt(3) - new Random().nextInt(3);
                weatherDayList.get(i).AddCard(card);
            }
            if (evening == null) {
                WeatherCard sourceCard = weatherDayList.get(i + 1).GetWeatherCardByDayTimeOrFirstNotNullable(DayTime.Evening);
                WeatherCard card = sourceCard.Clone();
                calendar.set(year, month, dayOfMonth, 18, 0);
                card.Date = calendar.getTime();
                card.Temperature += new Random().nextInt(3) - new Random().nextInt(3);
                weatherDayList.get(i).AddCard(card);
            }
        }
    }

    /**
     * Parse 3 hourly forecast to weatherCard
     *
     * @param forecast - one 3 hourly forecast from API
     */
    public static WeatherCard ParseForecastToWeatherCard(JSONObject forecast) throws ParseException {
        // json-simple gives a JSON number back as Long when it has no fraction and as Double when
        // it does, so each numeric field is checked against both classes. A value of any other
        // type leaves the 0 default, and a missing key makes getClass() throw.
        WeatherCard resultWeatherCard = new WeatherCard();
        String updateTime = (String) forecast.get("dt_txt");
        Date weatherCardDate = ParseDate(updateTime);
        JSONObject main = (JSONObject) forecast.get("main");
        Double temperature;
        //Temperature
        temperature = 0.0;
        // temp_max is used as the card's temperature and is later cut to an int by truncation
        // toward zero, so 21.8 becomes 21 and -3.7 becomes -3.
        if (main.get("temp_max").getClass().equals(Long.class))
            temperature = ((Long) main.get("temp_max")).doubleValue();
        if (main.get("temp_max").getClass().equals(Double.class))
            temperature = (Double) main.get("temp_max");

        //Pressure
        Double pressure = 0.0;
        if (main.get("pressure").getClass().equals(Long.class))
            pressure = ((Long) main.get("pressure")).doubleValue();
        if (main.get("pressure").getClass().equals(Double.class))
            pressure = (Double) main.get("pressure");

        //Humidity
        Long humidity = 0L;
        if (main.get("humidity").getClass().equals(Long.class))
            humidity = (Long) main.get("humidity");
        if (main.get("humidity").getClass().equals(Double.class))
            humidity = ((Double) main.get("humidity")).longValue();

        //weather
        JSONArray weather = (JSONArray) forecast.get("weather");
        Integer id = 0;
        String Description = "";
        // When the array holds several entries, the id and description of the last one win; an
        // empty array leaves id 0 and an empty description.
        for (Object weatherObject : weather.toArray()) {
            id = ((Long) ((JSONObject) weatherObject).get("id")).intValue();
            String main_name = (String) ((JSONObject) weatherObject).get("main");
            Description = (String) ((JSONObject) weatherObject).get("description");
            String icon = (String) ((JSONObject) weatherObject).get("icon");
        }

        //wind
        JSONObject JSONweatherWind = (JSONObject) forecast.get("wind");
        Double windSpeed = 0.0;
        if (JSONweatherWind.get("speed").getClass().equals(Long.class))
            windSpeed = ((Long) JSONweatherWind.get("speed")).doubleValue();

        if (JSONweatherWind.get("speed").getClass().equals(Double.class))
            windSpeed = (Double) JSONweatherWind.get("speed");

        Double windDirectionDegree = 0.0;
        if (JSONweatherWind.get("deg").getClass().equals(Long.class))
            windDirectionDegree = ((Long) JSONweatherWind.get("deg")).doubleValue();
        if (JSONweatherWind.get("deg").getClass().equals(Double.class))
            windDirectionDegree = (Double) JSONweatherWind.get("deg");

        //rain, snow, clouds
        JSONObject JSONweatherRain = (JSONObject) forecast.get("rain");
        JSONObject JSONweatherSnow = (JSONObject) forecast.get("snow");
        JSONObject JSONweatherClouds = (JSONObject) forecast.get("clouds");

        // The same parsed Date feeds both the card date and its DayTime slot, so the slot always
        // matches the dt_txt hour.
        resultWeatherCard.Date = weatherCardDate;
        resultWeatherCard.DayTime = ParseDayTime(weatherCardDate);
        resultWeatherCard.WindDirection = ParseWindDirection(windDirectionDegree);
        resultWeatherCard.WindSpeed = windSpeed;
        resultWeatherCard.Humidity = humidity.intValue();
        resultWeatherCard.Pressure = pressure;
        resultWeatherCard.Temperature = temperature.intValue();
        resultWeatherCard.Description = ParseDescriptionInOurFormat(Description);
        resultWeatherCard.CloudType = ParseCloutType(JSONweatherClouds);
        resultWeatherCard.PrecipitationType = ParsePrecipitation(JSONweatherRain, JSONweatherSnow);
        // The condition id decides lightning independently of the cloud and precipitation fields.
        resultWeatherCard.IsLighting = ParseIsLighting(id);
        return resultWeatherCard;
    }

    /**
     * Spaces become underscores; commas, periods and colons are dropped; all other characters,
     * case included, pass through unchanged. For example, "light rain, shower" becomes
     * "light_rain_shower".
     */
    public static String ParseDescriptionInOurFormat(String description) {
        char[] charArray = description.toCharArray();
        StringBuilder builed = new StringBuilder();
        for (char symbol : charArray) {
            if (Character.valueOf(symbol).equals(' ')) {
                symbol = '_';
            }
            if (Character.valueOf(symbol).equals(',')
                    || Character.valueOf(symbol).equals('.')
                    || Character.valueOf(symbol).equals(':')) {
                continue;
            }
            builed.append(symbol);
        }

        return builed.toString();
    }

    /**
     * Parse 3 hourly forecast to DayTime
     *
     * @return - DayTime value
     */
    private static DayTime ParseDayTime(Date date) {
        // The hour is read in the default time zone, the same zone ParseDate parsed dt_txt in, so
        // it matches the hour written in the text. Only exact hours 0, 6, 12 and 18 map to a slot;
        // any other hour, such as 1, gives None.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        DayTime dayTime = DayTime.None;
        switch (hours) {
            case 0:
                dayTime = DayTime.Night;
                break;
            case 6:
                dayTime = DayTime.Morning;
                break;
            case 12:
                dayTime = DayTime.Day;
                break;
            case 18:
                dayTime = DayTime.Evening;
                break;
        }
        return dayTime;
    }

    /**
     * Parse lighting value
     *
     * @return return - lighting information by forecast code
     */
    private static Boolean ParseIsLighting(Integer parseNumber) {
        // Codes from 200 to 232 inclusive count as lightning; 199 and 233 do not.
        if (parseNumber >= 200 && parseNumber <= 232) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the forecast lies between the 6 hourly slots (hour % 6 == 3).
     * Such forecasts are skipped.
     */
    private static boolean IsBetweenSlots(JSONObject forecast) throws ParseException {
        // The hour is parsed here separately with the same pattern as ParseDate. For example, 15 %
        // 6 = 3, so a 15:00 entry is skipped, while 18 % 6 = 0 keeps an 18:00 entry.
        String updateTime = (String) forecast.get("dt_txt");

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date updateTimeDate = format.parse(updateTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(updateTimeDate);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        if (hours % 6 == 3) {
            return true;
        }
        return false;
    }

    /**
     * Parse weather updateTime
     *
     * @param dateString - date as string
     * @return - date
     */
    private static Date ParseDate(String dateString) throws ParseException {
        // The text is read in the device's default time zone, and a ParseException reaches the
        // caller.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return format.parse(dateString);
    }

    /**
     * Parse wind_direction from API
     *
     * @param deg - wind direction in degrees from API
     * @return - string direction
     */
    private static String ParseWindDirection(Double deg) {
        // The circle is cut into sixteen 22.5-degree sectors centered on the compass points. Both
        // bounds are strict, so a value exactly on a boundary, 0 and 360 included, stays "N/A".
        // For example, 200 lies between 191.25 and 213.75 and gives "SSW".
        String result = "N/A";
        if ((deg > 348.75 && deg < 360) || (deg > 0 && deg < 11.25)) {
            result = "N";
        }
        if (deg > 11.25 && deg < 33.75) {
            result = "NNE";
        }
        if (deg > 33.75 && deg < 56.25) {
            result = "NE";
        }
        if (deg > 56.25 && deg < 78.75) {
            result = "ENE";
        }
        if (deg > 78.75 && deg < 101.25) {
            result = "E";
        }
        if (deg > 101.25 && deg < 123.75) {
            result = "ESE";
        }
        if (deg > 123.75 && deg < 146.25) {
            result = "SE";
        }
        if (deg > 146.25 && deg < 168.75) {
            result = "SSE";
        }
        if (deg > 168.75 && deg < 191.25) {
            result = "S";
        }
        if (deg > 191.25 && deg < 213.75) {
            result = "SSW";
        }
        if (deg > 213.75 && deg < 236.25) {
            result = "SW";
        }
        if (deg > 236.25 && deg < 258.75) {
            result = "WSW";
        }
        if (deg > 258.75 && deg < 281.25) {
            result = "W";
        }
        if (deg > 281.25 && deg < 303.75) {
            result = "WNW";
        }
        if (deg > 303.75 && deg < 326.25) {
            result = "NW";
        }
        if (deg > 326.25 && deg < 348.75) {
            result = "NNW";
        }
        return result;
    }

    /**
     * The "all" value maps as follows: 0 or below gives NoCloud, above 0 and below 30 gives Light,
     * 30 up to below 75 gives Medium, and 75 or more gives Storm. For example, 40 gives Medium. A
     * missing clouds object makes get() throw.
     */
    private static CloudType ParseCloutType(JSONObject clouds) {
        Double parseNumber = 0.0;
        if (clouds.get("all").getClass().equals(Long.class))
            parseNumber = ((Long) clouds.get("all")).doubleValue();
        if (clouds.get("all").getClass().equals(Double.class))
            parseNumber = (Double) clouds.get("all");

        CloudType cloudType = CloudType.NoCloud;
        if (parseNumber > 0 && parseNumber < 30) {
            cloudType = CloudType.Light;
        }
        if (parseNumber >= 30 && parseNumber < 75) {
            cloudType = CloudType.Medium;
        }
        if (parseNumber >= 75) {
            cloudType = CloudType.Storm;
        }
        return cloudType;
    }

    private static PrecipitationType ParsePrecipitation(JSONObject rain, JSONObject snow) {
        PrecipitationType precipitationResult = PrecipitationType.None;
        // Dry time slots come without a rain or snow object.
        if (rain == null) rain = new JSONObject();
        if (snow == null) snow = new JSONObject();

        // Snow alone uses its "3h" amount: above 10 gives SnowHigh, and anything else, 10 itself
        // included, gives SnowLow.
        if (snow.size() > 0 && rain.size() == 0) {
            Double parseSnowNumber = 3.0;
            if (snow.get("3h").getClass().equals(Long.class))
                parseSnowNumber = ((Long) snow.get("3h")).doubleValue();
            if (snow.get("3h").getClass().equals(Double.class))
                parseSnowNumber = (Double) snow.get("3h");

            if (parseSnowNumber > 10) {
                precipitationResult = PrecipitationType.SnowHigh;
            } else {
                precipitationResult = PrecipitationType.SnowLow;
            }
        }

        // Rain alone uses its "3h" amount. Above 0 and below 10 gives RainLow, above 10 and below
        // 20 gives RainMedium, and above 20 gives RainHigh. Exactly 10, exactly 20, or 0 and below
        // leave None; for example, 12.5 gives RainMedium.
        if (rain.size() > 0 && snow.size() == 0 && rain.size() > 0) {
            Double parseRainNumber = 3.0;
            if (rain.get("3h").getClass().equals(Long.class))
                parseRainNumber = ((Long) rain.get("3h")).doubleValue();
            if (rain.get("3h").getClass().equals(Double.class))
                parseRainNumber = (Double) rain.get("3h");

            if (parseRainNumber > 0 & parseRainNumber < 10) {
                precipitationResult = PrecipitationType.RainLow;
            }
            if (parseRainNumber > 10 & parseRainNumber < 20) {
                precipitationResult = PrecipitationType.RainMedium;
            }
            if (parseRainNumber > 20) {
                precipitationResult = PrecipitationType.RainHigh;
            }
        }

        // When both objects have entries, SnowRain is the result and neither amount is read.
        if (rain.size() > 0 && snow.size() > 0) {
            precipitationResult = PrecipitationType.SnowRain;
        }
        return precipitationResult;
    }
}
