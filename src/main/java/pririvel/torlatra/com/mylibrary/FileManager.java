/*
 * Reads and writes the app's weather, settings and location state as UTF-8 JSON files in external
 * storage, and appends timestamped lines to a log file there. Loaders parse a file with
 * json-simple and hand the object to WeatherDataJSONTool, and the save methods build JSON that the
 * matching loader reads back. LoadSettingsData instead reads unit choices from SharedPreferences.
 * Each method catches its own exceptions, and the loaders return null on failure.
 * LoadSettingsDataFile can call LoadLocationDataFromFile and SaveSettingsDataToFile to fill in and
 * store a missing location block, and LoadDayTimeWeatherForecast builds on
 * LoadWeatherDataFromFile.
 */
package pririvel.torlatra.com.mylibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import pririvel.torlatra.com.mylibrary.data.LocationData;
import pririvel.torlatra.com.mylibrary.data.LocationSettingsData;
import pririvel.torlatra.com.mylibrary.data.PressureUnit;
import pririvel.torlatra.com.mylibrary.data.SettingsData;
import pririvel.torlatra.com.mylibrary.data.SpeedUnit;
import pririvel.torlatra.com.mylibrary.data.TemperatureUnit;
import pririvel.torlatra.com.mylibrary.data.WeatherCard;
import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.data.WeatherDay;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;
import pririvel.torlatra.com.mylibrary.tools.WeatherDataJSONTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class FileManager {

    // Picks the weather card from the past that lies closest to the current time.
    public static WeatherCard LoadDayTimeWeatherForecast(Context targetContext)
    {
        WeatherData currentWeatherData;
        WeatherCard DayForecast;
        try
        {
            // A null result here makes the next line throw, and the catch turns that into a null
            // return.
            currentWeatherData = LoadWeatherDataFromFile(targetContext);
            List<WeatherDay> weatherDays = currentWeatherData.WeatherDaysList;

            // Starts from the very first card so that a card is still returned when none lies in
            // the past; an empty day or card list throws here and yields null.
            DayForecast = weatherDays.get(0).WeatherCardsList.get(0);
            Date currentDate = new Date();
            long currentDateMilliseconds = currentDate.getTime();
            // Long.MAX_VALUE as the starting distance lets the first past card found replace the
            // default.
            long minTimeDifference = Long.MAX_VALUE;

            for (WeatherDay weatherDay : weatherDays)
            {
                List<WeatherCard> dayWeatherCards = weatherDay.WeatherCardsList;

                for (WeatherCard weatherCard : dayWeatherCards)
                {
                    long weatherCardDateMilliseconds = weatherCard.Date.getTime();
                    // For a past card this is simply how long ago it was, e.g. a card at 09:00
                    // checked at 10:30 gives 5,400,000 ms.
                    long deltaTime = Math.abs(currentDateMilliseconds - weatherCardDateMilliseconds);
                    // Cards at or after the current time are skipped: with cards at 12:00 and
                    // 15:00 checked at 14:00, the 15:00 card is only one hour away but in the
                    // future, so the 12:00 card is chosen.
                    Boolean isInPast = weatherCard.Date.getTime() < new Date().getTime();
                    // The comparison is strict, so when two cards are equally distant the one
                    // visited first stays.
                    if (deltaTime < minTimeDifference && isInPast)
                    {
                        minTimeDifference = deltaTime;
                        DayForecast = weatherCard;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including an empty list, gives null rather than the default first card.
            LogCollector.LogExeption(ex);

            DayForecast = null;
        }

        return DayForecast;
    }


    public static SettingsData LoadSettingsDataFile(Context targetContext)
    {
        SettingsData recivedSettingsData;
        FileInputStream settingsDataFileStream;
        JSONParser parser;
        Object settingsDataObject;
        JSONObject settingsDataJSON;
        TemperatureUnit pendingTemperatureUnit;
        PressureUnit pendingPressureUnit;
        SpeedUnit pendingSpeedUnit;
        LocationData Location;
        LocationSettingsData pendingLocationSettingsData;
        try
        {

            File exstorage = Environment.getExternalStorageDirectory();

            // This is the path inside the app's own folder in external storage, and
            // SaveSettingsDataToFile writes to the same path.
            String filesDirPath = exstorage.getPath() + "/Android/data/" + targetContext.getPackageName() + "/files/Resources/WeatherData/SettingsData";
            parser = new JSONParser();

            settingsDataFileStream = new FileInputStream(filesDirPath);
            try
            {
                // The file is decoded as UTF-8 to match the encoder the save methods use.
                settingsDataObject = parser.parse(new InputStreamReader(settingsDataFileStream, "UTF-8"));
            }
            finally
            {
                settingsDataFileStream.close();
            }
            settingsDataJSON = (JSONObject) settingsDataObject;


            recivedSettingsData = new SettingsData();
            // valueOf needs the exact constant name. A missing key passes null and an unknown name
            // is rejected, and both throw, so the whole load returns null.
            pendingTemperatureUnit = TemperatureUnit.valueOf((String)settingsDataJSON.get("TemperatureUnit"));
            pendingPressureUnit = PressureUnit.valueOf((String)settingsDataJSON.get("PressureUnit"));
            pendingSpeedUnit = SpeedUnit.valueOf((String)settingsDataJSON.get("SpeedUnit"));

            recivedSettingsData.SpeedUnit = pendingSpeedUnit;
            recivedSettingsData.PressureUnit = pendingPressureUnit;
            recivedSettingsData.TemperatureUnit = pendingTemperatureUnit;

            // A file without a LocationSettings block takes its location from the separate
            // LocationData file and is then rewritten with the block, so later loads take this
            // first branch.
            if(settingsDataJSON.get("LocationSettings") != null) {

                JSONObject LocationSettingsJSONObject = (JSONObject) settingsDataJSON.get("LocationSettings");

                // The saved block comes from WeatherDataJSONTool.ParseSettingsData, so its key
                // names have to match this CurrentLocationData lookup.
                Location = WeatherDataJSONTool.ParseLocationDataFromJSON((JSONObject) LocationSettingsJSONObject.get("CurrentLocationData"));
                pendingLocationSettingsData = new LocationSettingsData();
                pendingLocationSettingsData.CurrentLocation = Location;

                recivedSettingsData.LocationSettingsData = pendingLocationSettingsData;
            }
            else
            {
                // This may be null when the LocationData file is missing or unreadable, and it is
                // stored as it is.
                Location = LoadLocationDataFromFile(targetContext);
                pendingLocationSettingsData = new LocationSettingsData();
                pendingLocationSettingsData.CurrentLocation = Location;
                recivedSettingsData.LocationSettingsData = pendingLocationSettingsData;
                // This rewrites the file that was just read. A failed save is only logged, and the
                // loaded settings are still returned.
                SaveSettingsDataToFile(recivedSettingsData, targetContext);
            }



        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);

            recivedSettingsData = null;
        }

        return recivedSettingsData;
    }

    public static SettingsData LoadSettingsData(Context targetContext)
    {
        SettingsData recivedSettingsData;
        TemperatureUnit pendingTemperatureUnit;
        PressureUnit pendingPressureUnit;
        SpeedUnit pendingSpeedUnit;
        try
        {
            // The preferences name is the package name plus a fixed suffix, e.g. package x.y gives
            // x.y.v2.playerprefs.
            String sharedPreferenceName = targetContext.getPackageName() + ".v2.playerprefs";
            SharedPreferences sharedPref = targetContext.getSharedPreferences(
                    sharedPreferenceName,
                    Context.MODE_PRIVATE);


            int TemperatureUnitNum = 0;
            int PressureUnitNum = 0;
            int SpeedUnitNum = 0;
            // When SettingsData is absent the default "empty" is not valid JSON, so the parse
            // below throws and the method returns null even if the unit keys are present.
            String settingsDataString = sharedPref.getString("SettingsData", "empty");

            // Units are stored as ordinal positions and default to 0, the first constant of each
            // enum.
            SpeedUnitNum = sharedPref.getInt("SpeedUnit", 0);
            TemperatureUnitNum = sharedPref.getInt("TemperatureUnit", 0);
            PressureUnitNum = sharedPref.getInt("PressureUnit", 0);

            // An index past the last constant, e.g. 3 for an enum with three constants, throws
            // ArrayIndexOutOfBoundsException, and the catch turns that into null.
            pendingTemperatureUnit = TemperatureUnit.values()[TemperatureUnitNum];
            pendingPressureUnit = PressureUnit.values()[PressureUnitNum];
            pendingSpeedUnit = SpeedUnit.values()[SpeedUnitNum];


            JSONParser parser = new JSONParser();
            Object obj = parser.parse(settingsDataString);

            // A stored value that is not a JSON object fails this cast and also ends in null.
            JSONObject settingsDataJSON = (JSONObject) obj;


            recivedSettingsData = new SettingsData();

            recivedSettingsData.SpeedUnit = pendingSpeedUnit;
            recivedSettingsData.PressureUnit = pendingPressureUnit;
            recivedSettingsData.TemperatureUnit = pendingTemperatureUnit;


        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);

            recivedSettingsData = null;
        }

        return recivedSettingsData;
    }

    public static LocationData LoadLocationDataFromFile(Context targetContext)
    {
        LocationData pendingLocationData;
        FileInputStream locationDataFileStream;
        JSONParser parser;
        Object locationDataObject;
        JSONObject locationDataJSON;
        try
        {

            File exstorage = Environment.getExternalStorageDirectory();

            // This file sits in the same folder as the settings and weather files.
            String filesDirPath = exstorage.getPath() + "/Android/data/" + targetContext.getPackageName() + "/files/Resources/WeatherData/LocationData";
            parser = new JSONParser();

            locationDataFileStream = new FileInputStream(filesDirPath);
            try
            {
                locationDataObject = parser.parse(new InputStreamReader(locationDataFileStream, "UTF-8"));
            }
            finally
            {
                locationDataFileStream.close();
            }
            locationDataJSON = (JSONObject) locationDataObject;

            pendingLocationData = WeatherDataJSONTool.ParseLocationDataFromJSON(locationDataJSON);
            // The check only chooses which message is logged; null is returned in either case.
            if (pendingLocationData == null)
            {
                LogCollector.Log("LocationData is null, FileManager");
                pendingLocationData = null;
            }
            else
                LogCollector.Log("LocationData from File Loaded!");
        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);

            pendingLocationData = null;
        }

        return pendingLocationData;
    }

    public static WeatherData LoadWeatherDataFromFile(Context targetContext)
    {

        WeatherData weatherData;
        FileInputStream weatherDataFileStream;
        JSONParser parser;
        Object weatherDataObject;
        JSONObject weatherDataJSON;
        try {

            File exstorage = Environment.getExternalStorageDirectory();

            // SaveWeatherDataToFile writes this file, and LoadDayTimeWeatherForecast reads it
            // through this method.
            String filesDirPath = exstorage.getPath() + "/Android/data/" + targetContext.getPackageName() + "/files/Resources/WeatherData/WeatherData";
            parser = new JSONParser();

            weatherDataFileStream = new FileInputStream(filesDirPath);
            try {
                weatherDataObject = parser.parse(new InputStreamReader(weatherDataFileStream, "UTF-8"));
            } finally {
                weatherDataFileStream.close();
            }
            // A file whose top-level JSON is an array or a scalar fails this cast and ends in
            // null.
            weatherDataJSON = (JSONObject) weatherDataObject;

            weatherData = WeatherDataJSONTool.ParseJSONToWeatherData(weatherDataJSON);
            if (weatherData == null)
            {
                LogCollector.Log("WeatherData is null, FileManager");
                weatherData = null;
            }
            else
                LogCollector.Log("WeatherData from File Loaded!");
        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);

            weatherData = null;
        }

        return weatherData;
    }

    /**
     * Differs from the Context overload only in its path: it reads
     * Resources/WeatherData/WeatherData straight under the external storage root, the same
     * relative path DataManager.LoadWeatherDataFile appends to its base directory.
     */
    public static WeatherData LoadWeatherDataFromFile()
    {

        WeatherData weatherData;
        FileInputStream weatherDataFileStream;
        JSONParser parser;
        Object weatherDataObject;
        JSONObject weatherDataJSON;
        try {

            File exstorage = Environment.getExternalStorageDirectory();

            String filesDirPath = exstorage.getPath() + "/Resources/WeatherData/WeatherData";
            parser = new JSONParser();

            weatherDataFileStream = new FileInputStream(filesDirPath);
            try {
                weatherDataObject = parser.parse(new InputStreamReader(weatherDataFileStream, "UTF-8"));
            } finally {
                weatherDataFileStream.close();
            }
            weatherDataJSON = (JSONObject) weatherDataObject;

            weatherData = WeatherDataJSONTool.ParseJSONToWeatherData(weatherDataJSON);
            if (weatherData == null)
            {
                LogCollector.Log("WeatherData is null, FileManager");
                weatherData = null;
            }
            else
                LogCollector.Log("WeatherData from File Loaded!");
        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);

            weatherData = null;
        }

        return weatherData;
    }

    public static void SaveSettingsDataToFile(SettingsData recivedSettingsData, Context targetContext)
    {
        JSONObject settingsDataJSON;
        Writer char_output;
        String filesDirPath;
        try
        {

            File exstorage = Environment.getExternalStorageDirectory();

            // This is the same path LoadSettingsDataFile reads. Folders are not created here, so a
            // missing directory makes FileOutputStream throw, and the failure is only logged.
            filesDirPath = exstorage.getPath() + "/Android/data/" + targetContext.getPackageName() + "/files/Resources/WeatherData/SettingsData";

            // A null argument is logged and nothing is written, so any existing file is left as it
            // was.
            if (recivedSettingsData == null)
                LogCollector.Log("SettingsData is null, Saving Cancelled, FileManager");
            else {
                // Same layout LoadSettingsDataFile reads: the units plus a LocationSettings block.
                settingsDataJSON = new JSONObject();
                // A null unit field throws here, before the file is opened, so the old file stays
                // intact.
                settingsDataJSON.put("TemperatureUnit", recivedSettingsData.TemperatureUnit.toString());
                settingsDataJSON.put("PressureUnit", recivedSettingsData.PressureUnit.toString());
                settingsDataJSON.put("SpeedUnit", recivedSettingsData.SpeedUnit.toString());
                settingsDataJSON.put("LocationSettings", WeatherDataJSONTool.ParseSettingsData(recivedSettingsData));


                // FileOutputStream truncates the existing file, so each save replaces the whole
                // document, and the UTF-8 encoder matches what the loaders decode.
                char_output = new OutputStreamWriter(
                        new FileOutputStream(filesDirPath),
                        Charset.forName("UTF-8").newEncoder());

                char_output.write(settingsDataJSON.toJSONString());
                // Closing flushes the encoded text through to the file.
                char_output.close();

                LogCollector.Log("SettingsData saveed in " + filesDirPath);
            }

        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);
        }
    }

    public static void SaveWeatherDataToFile(WeatherData recivedWeatherData, Context targetContext)
    {
        JSONObject weatherDataJSON;
        Writer char_output;
        String filesDirPath;
        try
        {

            File exstorage = Environment.getExternalStorageDirectory();

            filesDirPath = exstorage.getPath() + "/Android/data/" + targetContext.getPackageName() + "/files/Resources/WeatherData/WeatherData";

            if (recivedWeatherData == null)
                LogCollector.Log("WeatherData is null, Saving Cancelled, FileManager");
            else {
                // The data is serialized with WeatherDataJSONTool, whose ParseJSONToWeatherData is
                // what each weather loader uses to read it back.
                weatherDataJSON = WeatherDataJSONTool.ParseWeatherDataToJSON(recivedWeatherData);


                // Like the settings save, this overwrites the whole file with UTF-8 text.
                char_output = new OutputStreamWriter(
                        new FileOutputStream(filesDirPath),
                        Charset.forName("UTF-8").newEncoder());

                char_output.write(weatherDataJSON.toJSONString());
                char_output.close();

                LogCollector.Log("WeatherData saveed in " + filesDirPath);
            }

        }
        catch (Exception ex)
        {
            LogCollector.LogExeption(ex);
        }
    }

    public static void WriteLogToFile(String logex)
    {
        try {
            File exstorage = Environment.getExternalStorageDirectory();
            // The log file sits at the external storage root, outside the package folder that
            // holds the data files.
            String filesDirPath = exstorage.getPath() + "/WeatherLogs.txt";

            File file = new File(filesDirPath);

            // A failed createNewFile is only printed, because the FileWriter below creates the
            // file itself when it is missing and the directory exists.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Each line starts with the 24-hour time, with no date and no separator, e.g.
                // "Saved" logged at 14:05 is written as 14:05Saved.
                String curTime = new SimpleDateFormat("HH:mm").format(new Date());
                String toWriteLog = curTime + logex;

                // The true flag opens the file for appending, so it grows across calls, and each
                // message opens and closes its own writer.
                BufferedWriter mBufferedWriter = new BufferedWriter(new FileWriter(file, true));
                mBufferedWriter.append(toWriteLog);
                mBufferedWriter.newLine();
                mBufferedWriter.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {

        }
    }
}
