package pririvel.torlatra.com.mylibrary;

import pririvel.torlatra.com.mylibrary.tools.LogCollector;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class WebManager {

    /**
     * HTTP GET of url, body read as UTF-8 and parsed as one JSON object. Returns null on any
     * failure; the cause is only logged.
     */
    public static JSONObject readJsonFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                return (JSONObject) new JSONParser().parse(reader);
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            LogCollector.LogExeption(ex);
            return null;
        }
    }
}
