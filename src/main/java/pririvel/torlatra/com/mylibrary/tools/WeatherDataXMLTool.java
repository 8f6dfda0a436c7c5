/*
 * Ignores the given DOM document and returns a newly constructed WeatherData.
 */
package pririvel.torlatra.com.mylibrary.tools;

import pririvel.torlatra.com.mylibrary.data.WeatherData;

import org.w3c.dom.Document;

public class WeatherDataXMLTool
{
    public static WeatherData GetWeatherDataFromXML(Document xmlDocument)
    {
        return new WeatherData();
    }
}
