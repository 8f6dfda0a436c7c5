/*
 * Loads weather data from a JSON file under a directory the caller passes in and turns it into a
 * WeatherData object through WeatherDataJSONTool, logging and returning null on any failure.
 */
package pririvel.torlatra.com.mylibrary;

import pririvel.torlatra.com.mylibrary.data.WeatherData;
import pririvel.torlatra.com.mylibrary.tools.LogCollector;
import pririvel.torlatra.com.mylibrary.tools.WeatherDataJSONTool;

import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DataManager {

    public static WeatherData LoadWeatherDataFile(String absolutePath) {

        FileInputStream weatherDataFileStream;
        JSONParser parser;
        Object weatherDataObject;
        JSONObject weatherDataJSON;
        WeatherData weatherData;
        try {
            String filesDirPath = absolutePath;
            // The file sits at a fixed relative path under the given directory, e.g. a base of
            // /data gives /data/Resources/WeatherData/WeatherData.
            filesDirPath = filesDirPath + "/Resources/WeatherData/WeatherData";
            LogCollector.DebugLog(filesDirPath);
            parser = new JSONParser();

            weatherDataFileStream = new FileInputStream(filesDirPath);
            try {
                weatherDataObject = parser.parse(new InputStreamReader(weatherDataFileStream, "UTF-8"));
            } finally {
                // Closing in finally releases the stream even when parsing throws, and that
                // exception still reaches the outer catch.
                weatherDataFileStream.close();
            }
            weatherDataJSON = (JSONObject) weatherDataObject;

            weatherData = WeatherDataJSONTool.ParseJSONToWeatherData(weatherDataJSON);


        } catch (Exception ex) {
            LogCollector.LogExeption(ex);
            weatherData = null;
        }

        return weatherData;
    }
}
