/*
 * Fetches weather from an XML forecast service and writes it into the inherited _weather model,
 * where each WeatherDay holds morning, day, evening and night WeatherCards. providerLoadWeather
 * calls loadWeatherWeek, which makes three requests in order: current conditions, then the
 * expanded forecast (one day per forecast node, with a day card and a night card), then the
 * detailed forecast, whose segments are merged in through updateWeatherDay. Current conditions
 * then replace today's segment chosen by the local hour. calcIcon turns the service's icon codes
 * into cloud, precipitation, fog and lightning flags. The city search sends a single name query
 * and reads its reply by string search, not XML parsing. Progress is reported on a 0 to 15 step
 * scale.
 */
package com.torlatra.pririvel.weather_providers;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyForecastProvider extends WeatherProvider {

    /**
     * Used only by addHeader to pick one of its header sets.
     */
    private Random _rnd = new Random();
    
    /**
     * Maps a step on the 0 to 15 scale to a percent, so step 3 reports 20 and step 15 reports 100.
     */
    private void updateProgress(float step)
    {
    	updateProgressStatus(step / 15f * 100f);
    }

    
    /**
     * Set from the report element of the expanded forecast, then copied into the city info by
     * providerLoadWeather after a successful load; it stays empty if no load has succeeded.
     */
    private String _currentCityName = "";

    /**
     * Ignores the given list; this provider builds its own list in providerLoadCityList.
     */
    @Override
    public void setCityList(ProviderCityList cityList) {

    }
    
    /**
     * nextInt(4) yields 0 to 3, so the default branch handles 3 and the four sets are equally
     * likely. Only that branch sets a form-data Content-Type; the others set a Connection header
     * instead.
     */
    private void addHeader(HttpPost postRequest) {
    	switch(_rnd.nextInt(4))
    	{
    	case 0:
    		postRequest.setHeader("User-Agent", 
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; FDM;");
	    	postRequest.setHeader("Accept", "image/jpeg, application/x-ms-application, image/gif, application/xaml+xml, image/pjpeg, application/x-ms-xbap, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint");
	    	postRequest.setHeader("Connection", "Keep-Alive");
	    	break;
    	case 1:
    		postRequest.setHeader("User-Agent", 
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7");
	    	postRequest.setHeader("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
	    	postRequest.setHeader("Connection", "keep-alive");
    		break;
    	case 2:
    		postRequest.setHeader("User-Agent", 
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; ru; rv:1.9.2.12) Gecko/20101026 AskTbCPUID/3.9.1.14019 Firefox/3.6.12");
	    	postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
	    	postRequest.setHeader("Connection", "keep-alive");
    		break;
    	default:
    		postRequest.setHeader("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
    		postRequest.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
    		postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
    		break;
    	}
    }
    
    /**
     * Returns null when either of the first two reply lines contains "Exception" or when the
     * second line has no city_name attribute. Decoding before encoding keeps an already encoded
     * name from being encoded twice: "New%20York" decodes to "New York" and is sent as "New+York".
     */
    private CityInfo getCityInfo(String cityNameForCheck) throws ClientProtocolException, IOException {
    	CityInfo res = null;
		String cityName = URLEncoder.encode(URLDecoder.decode(cityNameForCheck));
	    String url_link = "http://xml.customweather.com/xml?client=CLIENT_ID&client_password=CLIENT_PASSWORD&product=detailed_forecast&name=";
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    // Follows up to 20 redirects, including relative and circular ones; every request in this
	    // class uses the same three settings.
	    httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
	    httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
	    httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
	    HttpPost postRequest = new HttpPost(url_link + cityName);
	    addHeader(postRequest);
	    // An analytics event is recorded before each request to the service.
	    Apsalar.event("MyForecast.getCityInfo");
	    HttpResponse httpResponse = httpClient.execute(postRequest);
	    BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
	    // The first line is only checked for an error; the city data is read from the second line.
	    String firstLine = responseReader.readLine();
	    if(firstLine.contains("Exception")) {
	    	responseReader.close();
	    } else {
		    String currentLine = responseReader.readLine();
		    responseReader.close();
		    if(!currentLine.contains("Exception")) {
			    // "city_name=" has 10 characters, so adding 11 also skips the opening quote. When
			    // the attribute is missing, indexOf returns -1 and index becomes 10, which the
			    // next test rejects.
			    int index = currentLine.indexOf("city_name=") + 11;
			    if(index != 10) {
			    // The value runs up to the next double quote after its start.
			    String name = currentLine.substring(index, currentLine.indexOf("\"",index));

			    res = new CityInfo();			    
			    res.CityName = name;			    			    			    
			    // "country_name=" has 13 characters; adding 14 also skips the opening quote.
			    index = currentLine.indexOf("country_name=") + 14;
			    String country = currentLine.substring(index, currentLine.indexOf("\"",index));
			    res.AdvancedInfo = country;
			    // The ID joins name and country, so city "Paris" with country "France" gives
			    // "Paris, France".
			    res.CityID = name + ", " + country;
			    // getLinkToCity ignores its argument, so every city gets the same fixed link.
			    res.Link = this.getLinkToCity("");
			    }
		    }
	    }
	    return res;
    }
    
    /**
     * Names already queried during the current search, reset by providerLoadCityList, so each name
     * is sent to the service at most once per search.
     */
    private List<String> _checkedList = null;

    /**
     * The result is added only when it is not null and the list's contains check does not find it.
     * Any failure is printed and swallowed, leaving the list as it was.
     */
    private void tryAddNewInfo(String newCity)
    {
	    if(!_checkedList.contains(newCity))
	    {
	    	_checkedList.add(newCity);
	    	try {
				CityInfo cityInf = getCityInfo(newCity);
				if(cityInf != null && !this._cityList.contains(cityInf))
				{
					this._cityList.add(cityInf);			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
    }
    
    /**
     * Both lists are created before the lookup because tryAddNewInfo reads _checkedList. The
     * status becomes UPDATED_CITY even when the lookup added nothing.
     */
    @Override
    protected void providerLoadCityList() throws Exception {
    	searchStatus = 0;
    	_cityList = new ArrayList<CityInfo>();
    	_checkedList = new ArrayList<String>();
    	tryAddNewInfo(_cityName);
    	changeCurentStatus(WebStatus.UPDATED_CITY);
    }

    /**
     * Set to 0 when a search starts and not raised anywhere in this class.
     */
    double searchStatus = 0;
    
    @Override
    public double getSearchStatus(){
    	return searchStatus;
    }

    /**
     * Does nothing, so a city search already running goes on to the end.
     */
    @Override
    public void stopLoadCityList() {
    }

    /**
     * Does nothing, so a weather load already running goes on to the end.
     */
    @Override
    public void stopLoadWeatherData() {
    }

	/**
	 * Returns null when parsing fails, because the exception is printed here and not thrown.
	 * Callers that then read elements from the result land in their own catch blocks.
	 */
	public static Document getDocument(String xml) throws IOException {
		Document dom = null;
		StringReader sr  =  new  StringReader(xml);   
		  InputSource is = new InputSource(sr);
        try {
	        //get a factory
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // запрещаем DOCTYPE, чтобы не подгружались внешние сущности; если парсер это не поддерживает, работаем как раньше
	        try {
	        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException ignored) {
	        }
	        //using factory get an instance of document builder
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        //parse using builder to get DOM representation of the XML file
	        dom = db.parse(is);
			}catch (Exception pce) {
				pce.printStackTrace();
			}
		return dom;
	}

	/**
	 * cityName is the query suffix built by loadWeatherWeek (the latitude and longitude
	 * parameters) and is appended to the URL as is. Returns null when the reply holds a cw_error
	 * element or when any step throws.
	 */
	private WeatherCard getCurentConditions(String cityName)
	{
		try
		{
		    String url_link = "http://xml.customweather.com/xml?client=CLIENT_ID&metric=true&client_password=CLIENT_PASSWORD&product=current_conditions";
		    DefaultHttpClient httpClient = new DefaultHttpClient();
		    httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
		    httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
		    httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
		    HttpPost postRequest = new HttpPost(url_link + cityName);
		    addHeader(postRequest);
		    Apsalar.event("MyForecast.getCurentConditions");
		    HttpResponse httpResponse = httpClient.execute(postRequest);
		    BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
		    // Lines are joined with no separators, which is enough because all values are read
		    // from attributes.
		    String responseXml = "";
		    while (true) {
		        String line = responseReader.readLine();
		        if (line == null)
		        	break;
		        responseXml += line;
		    }
		    // The client is shut down as soon as the whole body has been read.
		    if(httpClient!=null)
		    	httpClient.getConnectionManager().shutdown();
		    Document doc = getDocument(responseXml);
		    if(doc.getElementsByTagName("cw_error").getLength() > 0)
		    	return null;
		    
		    // Обрабатываем.
		    WeatherCard res = new WeatherCard();
		    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);            
            // Day or night is decided from the device's local hour, not from data in the reply:
            // hours from 6 to before 17 are daytime.
            res.isDay = hour >= 6 && hour < 17;
            // Only the first observation element is used; all values come from its attributes.
            Node current_forecast = doc.getElementsByTagName("observation").item(0);
            String description = current_forecast.getAttributes().getNamedItem("description").getNodeValue();
            res.description = description;
            String temperature = current_forecast.getAttributes().getNamedItem("temperature").getNodeValue();
			// metric=true in the URL asks for Celsius; the value is rounded, so "12.6" is stored
			// as 13.
			res.setTempercheC(Math.round(Float.parseFloat(temperature)));
            String humidity = current_forecast.getAttributes().getNamedItem("humidity").getNodeValue();
            res.humidity = Math.round(Float.parseFloat(humidity));
            // getNamedItem returns null for a missing attribute, and the exception this causes is
            // swallowed, so windDirection is optional and keeps its default.
            try {
	            res.windDirection = current_forecast.getAttributes().getNamedItem("wind_short").getNodeValue();
            } catch (Exception ex)
            {}
            
            String icon_code = current_forecast.getAttributes().getNamedItem("icon").getNodeValue();
            // calcIcon leaves the card unchanged when the code is not a number.
            if(icon_code != null)
            {
            	calcIcon(res, icon_code);
            }
            return res;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
    
    private void loadWeatherWeek(String cityName) {
    	DefaultHttpClient httpClient = null;
    	try {
				// The encoded name is overwritten just below by the coordinate parameters, or the
				// method returns, so the name itself is never sent.
				cityName = URLEncoder.encode(cityName);
    			Float latitude = SettingsMng.instance().getFloat(FloatValue.Latitude);
    			Float longitude = SettingsMng.instance().getFloat(FloatValue.Longitude);
        		if(latitude != null && longitude != null) {
        			// Builds a suffix such as "&latitude=55.75&longitude=37.62" that is appended
        			// to all three product URLs.
        			cityName = "&latitude=" + Float.toString(latitude).replace(',','.');
        			cityName += "&longitude=" + Float.toString(longitude).replace(',','.');
        		}
        		else
        		{
        			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
        			return;
        		}
    			// May be null when the request fails; it is stored either way and used again near
    			// the end.
    			WeatherCard currentData = getCurentConditions(cityName);
    			_weather.setCurrentCondition(currentData);
    			
			    String url_link = "http://xml.customweather.com/xml?client=CLIENT_ID&metric=true&client_password=CLIENT_PASSWORD&product=expanded_forecast";
			    httpClient = new DefaultHttpClient();
			    httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
			    httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
			    httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
			    HttpPost postRequest = new HttpPost(url_link + cityName);
			    addHeader(postRequest);
			    Apsalar.event("MyForecast.loadWeatherWeek");
			    HttpResponse httpResponse = httpClient.execute(postRequest);
			    BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			    String responseXml = "";
			    while (true) {
			        String line = responseReader.readLine();
			        if (line == null)
			        	break;
			        responseXml += line;
			    }
			    Document doc = getDocument(responseXml);
			    if(doc.getElementsByTagName("cw_error").getLength() > 0)
			    {
			    	changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			    	return;
			    }
			    
			    // Kept so that providerLoadWeather can rename the city after a successful load.
			    _currentCityName = doc.getElementsByTagName("report").item(0).getAttributes().getNamedItem("city_name").getNodeValue();
			    NodeList forecasts = doc.getElementsByTagName("forecast");
			    
			    // Counts stored days: the n-th forecast node becomes the WeatherDay at index n.
			    int currentDateIndex = 0;
			    WeatherDay currentDate = null;
			    int currentLine = 0;
			    
			    while(true)
			    {
			    	// The loop ends after the last forecast node has been handled.
			    	if(currentLine  >= forecasts.getLength())
			    	{
			    	    if(currentDate != null)
			    	    {
			    	        // Every day is stored as it is read, so the last one goes back to its own slot.
           			        _weather.setDay(currentDateIndex - 1, currentDate);
			    	    }
			    		break;
			    	}
			    	// This pass reports steps 0 to n-1; with 7 forecast nodes it reaches step 6,
			    	// which is 40%.
			    	updateProgress(currentLine);
	            	Node current_forecast = forecasts.item(currentLine);
	                WeatherCard dayCard = new WeatherCard();
	                WeatherCard nightCard = new WeatherCard();
	                String dateString = current_forecast.getAttributes().getNamedItem("iso8601").getNodeValue();
	                // The first ten characters hold year, month and day separated by hyphens.
	                dateString = dateString.substring(0, 10);
	            
	                int year = Integer.parseInt(dateString.split("-")[0]);
	                int month = Integer.parseInt(dateString.split("-")[1]);
	                int day = Integer.parseInt(dateString.split("-")[2]);
	                
	                // The deprecated constructor takes year minus 1900 and a zero-based month and
	                // gives local midnight, which lets updateWeatherDay compare days by exact
	                // time.
	                Date date = new Date(year - 1900, month - 1, day);
	                
	        		currentDate = new WeatherDay(); 
	        		currentDate.morning = null;
	        		currentDate.day = null;
	        		currentDate.evening = null;
	        		currentDate.night = null;
	        		currentDate.date = date;
	                    
	                dayCard.isDay = true;
	                nightCard.isDay = false;
	                //текст
	                String description = current_forecast.getAttributes().getNamedItem("description").getNodeValue();
	                dayCard.description = description;
	                nightCard.description = description;

	                //температура
	                String low_temp = current_forecast.getAttributes().getNamedItem("low_temp").getNodeValue();
	    			// The low temperature goes to the night card and the high temperature to the
	    			// day card.
	    			nightCard.setTempercheC(Math.round(Float.parseFloat(low_temp)));
	                String high_temp = current_forecast.getAttributes().getNamedItem("high_temp").getNodeValue();
	    			dayCard.setTempercheC(Math.round(Float.parseFloat(high_temp)));

                    // A uv_index that is not an integer throws, and the outer catch then drops the
                    // whole load.
                    int uvindex = Integer.parseInt(current_forecast.getAttributes().getNamedItem("uv_index").getNodeValue());

		        	//ветер
		            try {
	                    dayCard.windDirection = current_forecast.getAttributes().getNamedItem("wind_short").getNodeValue();
	                    nightCard.windDirection = dayCard.windDirection;
		            } catch (Exception ex)
		            {                        	
		            }
		            dayCard.uvIndex = uvindex;
		            nightCard.uvIndex = uvindex;
		            
	                dayCard.humidity = Integer.parseInt(current_forecast.getAttributes().getNamedItem("humidity").getNodeValue());
	                nightCard.humidity = dayCard.humidity;

	                String icon_code = current_forecast.getAttributes().getNamedItem("icon").getNodeValue();
                    calcIcon(dayCard, icon_code);
                    calcIcon(nightCard, icon_code);
                    // Morning and day share one card object, as do evening and night, until the
                    // detailed pass replaces single segments.
                    currentDate.morning = dayCard;
                    currentDate.day = dayCard;
                    currentDate.evening = nightCard;
                    currentDate.night = nightCard;
                    _weather.setDay(currentDateIndex, currentDate);
	                currentDateIndex++;
	                currentLine++;
		    	}
			    // The detailed product returns one forecast node per day segment, marked M, A, E
			    // or N.
			    url_link = "http://xml.customweather.com/xml?client=CLIENT_ID&metric=true&client_password=CLIENT_PASSWORD&product=detailed_forecast";
			    // The expanded-pass client is shut down before a new one is created for this
			    // request.
			    httpClient.getConnectionManager().shutdown();
			    httpClient = new DefaultHttpClient();
			    httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
			    httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
			    httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);
			    postRequest = new HttpPost(url_link + cityName);
			    addHeader(postRequest);
			    Apsalar.event("MyForecast.loadWeatherWeek");
			    httpResponse = httpClient.execute(postRequest);
			    responseReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			    responseXml = "";
			    while (true) {
			        String line = responseReader.readLine();
			        if (line == null)
			        	break;
			        responseXml += line;
			    }
			    doc = getDocument(responseXml);
			    if(doc.getElementsByTagName("cw_error").getLength() > 0)
			    {
			    	changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			    	return;
			    }
			    
			    forecasts = doc.getElementsByTagName("forecast");
			    // A null currentDate means the next node starts a new day.
			    currentDate = null;
			    currentLine = 0;
			    
			    while(true)
			    {
			    	if(currentLine  >= forecasts.getLength())
			    	{
			    	    if(currentDate != null)
			    	    {
			    	    	// A final day that had no N segment is merged here, so its segments
			    	    	// are not lost.
			    	    	updateWeatherDay(currentDate);
			    	    }
			    		break;
			    	}
			    	// The detailed pass reports progress from step 7 to 15, continuing after the
			    	// expanded pass. Forecast 3 of 12 here gives 9 / 15 * 100, 60%.
			    	updateProgress(7 + 8f * currentLine / forecasts.getLength());
	            	Node current_forecast = forecasts.item(currentLine);
	                // The segment letter decides which slot of the day the card fills.
	                String seg = current_forecast.getAttributes().getNamedItem("segment").getNodeValue();
	            	if(currentDate == null) {
		                String dateString = current_forecast.getAttributes().getNamedItem("iso8601").getNodeValue();
		                dateString = dateString.substring(0, 10);
		            
		                int year = Integer.parseInt(dateString.split("-")[0]);
		                int month = Integer.parseInt(dateString.split("-")[1]);
		                int day = Integer.parseInt(dateString.split("-")[2]);
		                
		                Date date = new Date(year - 1900, month - 1, day);
		                
		        		currentDate = new WeatherDay(); 
		        		currentDate.morning = null;
		        		currentDate.day = null;
		        		currentDate.evening = null;
		        		currentDate.night = null;
		        		
		                if(seg.compareToIgnoreCase("N") == 0)
		                {
		                	// 86400000 ms is 24 hours, so a day whose first node is a night
		                	// segment is filed under the date before the one it carries.
		                	date = new Date(date.getTime() - 86400000);
		                }
		        		currentDate.date = date;
	            	}
	            	
	                WeatherCard segmentCard = new WeatherCard();
	                // Day is the default; E and N segments clear it below.
	                segmentCard.isDay = true;
	            	
	                //текст
	                String description = current_forecast.getAttributes().getNamedItem("description").getNodeValue();
	                segmentCard.description = description;

	                //температура
	                String temp = current_forecast.getAttributes().getNamedItem("temperature").getNodeValue();
	                segmentCard.setTempercheC(Math.round(Float.parseFloat(temp)));


	                try {
	                    segmentCard.windDirection = current_forecast.getAttributes().getNamedItem("wind_short").getNodeValue();
		            } catch (Exception ex){}
	                
                    segmentCard.humidity = Integer.parseInt(current_forecast.getAttributes().getNamedItem("humidity").getNodeValue());
	                String icon_code = current_forecast.getAttributes().getNamedItem("icon").getNodeValue();
                	calcIcon(segmentCard, icon_code);
	                // A letter other than M, A, E or N still consumes a node, but its card is not
	                // stored.
	                if(seg.compareToIgnoreCase("M") == 0)
	                {
	                	currentDate.morning = segmentCard;
	                }
	                if(seg.compareToIgnoreCase("A") == 0)
	                {
	                	currentDate.day = segmentCard;
	                }
	                if(seg.compareToIgnoreCase("E") == 0)
	                {
	                	segmentCard.isDay = false;
	                	currentDate.evening = segmentCard;
	                }
	                // N closes a day: it is merged at once and currentDate is cleared, so a run of
	                // M, A, E, N, M gives one full day and then starts a second.
	                if(seg.compareToIgnoreCase("N") == 0)
	                {
	                	segmentCard.isDay = false;
	                	currentDate.night = segmentCard;
            	        updateWeatherDay(currentDate);
            	        currentDate = null;
	                }
	                currentLine++;
		    	}

	            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			    if(currentData != null)
			    {
			    	// текущие условия записываем в сегодняшний день (если он не найден, то в последний)
			    	int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                	WeatherDay today = null;
                	for(int i = 0; i < _weather._list.size(); i++)
                	{
                		today = _weather.getDay(i);
                		// Only the day of the month is compared, so a stored day from another
                		// month with the same number also matches.
                		if(today.date.getDate() == day)
                			break;
                	}
            		// The UV index comes from the forecast's day card, since none is read from the
            		// current-conditions reply.
            		if(today.day != null) {
                		currentData.uvIndex = today.day.uvIndex;
            		}
            		// Hours 0 to 9 give morning, 10 to 16 day, 17 to 20 evening and 21 to 23
            		// night; at 18 the current card replaces the evening one.
            		if(hour < 10)
            		{
            			today.morning = currentData;
            		} else {
	                	if(hour < 17)
	                		today.day = currentData;
	                	else if(hour < 21)
	                		today.evening = currentData;
	                	else
	                		today.night = currentData;
            		}
			    }
			    // The finally block shuts the client down again, which also covers the early
			    // returns above.
			    httpClient.getConnectionManager().shutdown();
			    // Step 15 reports 100%.
			    updateProgress(15f);
        	} catch(Exception ex)
        	{
				ex.printStackTrace();
				// Days stored before the failure are dropped, so providerLoadWeather reports no
				// success.
				_weather = null;
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
				updateProgress(15f);
        	} finally {
        		// Also runs after the early returns on cw_error, so the client is shut down on
        		// those paths as well.
        		if(httpClient!=null)
        			httpClient.getConnectionManager().shutdown();
        	}
    }
    
    /**
     * Merges one detailed-pass day into _weather. When the first stored day is later than the new
     * day, the list is shifted right by one, the new day is put first, and its missing segments
     * are taken from locally saved weather. Otherwise the stored day with the same exact time
     * receives each non-null segment. A day that matches neither case is not stored.
     */
    private void updateWeatherDay(WeatherDay currentDate) {
    	// если добавляемый день раньше первого дня в списке, сдвигаем список и ставим его в начало.
    	int max = _weather._list.size();
    	for(int i = 0; i < max; i++)
    	{
    		WeatherDay weatherDay = _weather.getDay(i);
		    // Insertion is checked only against slot 0; for example, it fires when slot 0 holds
		    // the day after the new day.
		    if(i == 0 && weatherDay.date.after(currentDate.date))
		    {
		        // Copying from the end keeps each day from being overwritten before it moves; the
		        // last day drops out of the list.
		        for(int j = max - 1; j > 0; j--) {
		        	_weather.setDay(j, _weather.getDay(j-1));
		        }
		    	_weather.setDay(0, currentDate);
		        // The saved weather is loaded before it is read on the next line.
		        LocalDataMng.loadWeather();
	        	WeatherData oldData = LocalDataMng.getWeather();
	        	if(oldData != null)
	        	{
	        		for(int j = 0; j < oldData._list.size();j++)
	        		{
	        			WeatherDay oldDate = oldData.getDay(j);
	        			// Saved days are matched by day of month only; the first match is used.
	        			if(oldDate.date.getDate() == currentDate.date.getDate())
	        			{
	        				// A present segment only takes the saved UV index, when the saved day has
	        				// that segment. A missing segment is filled with the saved card as a whole.
	        				if(currentDate.morning != null && oldDate.morning != null)
	        					currentDate.morning.uvIndex = oldDate.morning.uvIndex;
	        				else if(currentDate.morning == null)
	        					currentDate.morning = oldDate.morning;

	        				if(currentDate.day != null && oldDate.day != null)
	        					currentDate.day.uvIndex = oldDate.day.uvIndex;
	        				else if(currentDate.day == null)
	        					currentDate.day = oldDate.day;
	        				
	        				if(currentDate.evening != null && oldDate.evening != null)
	        					currentDate.evening.uvIndex = oldDate.evening.uvIndex;
	        				else if(currentDate.evening == null)
	        					currentDate.evening = oldDate.evening;
	        				
	        				if(currentDate.night != null && oldDate.night != null)
	        					currentDate.night.uvIndex = oldDate.night.uvIndex;
	        				else if(currentDate.night == null)
	        					currentDate.night = oldDate.night;
	        				break;
	        			}
	        		}
	        	}
		    }
		    else if(weatherDay.date.getTime() == currentDate.date.getTime())
    		{
	            if(currentDate.morning != null)
	            {
	            	// The detailed segment keeps the UV index from the expanded pass, since this
	            	// pass does not read one.
	            	currentDate.morning.uvIndex = weatherDay.morning.uvIndex;
		        	weatherDay.morning = currentDate.morning;
	            }
	            if(currentDate.day != null)
	            {
	            	currentDate.day.uvIndex = weatherDay.day.uvIndex;
	            	weatherDay.day = currentDate.day;
	            }
	            if(currentDate.evening != null)
	            {
	            	currentDate.evening.uvIndex = weatherDay.evening.uvIndex;
	            	weatherDay.evening = currentDate.evening;
	            }
	            if(currentDate.night != null)
	            {
	            	currentDate.night.uvIndex = weatherDay.night.uvIndex;
	            	weatherDay.night = currentDate.night;
	            }
                    
	            // The scan stops at the first match, so each day updates at most one stored day.
	            break;
	        }
    	}
	}

	/**
	 * Code 1 and any code not listed leave the card unchanged. Fields are only set, never cleared,
	 * so the card keeps its defaults for anything a case does not touch; for example, 22 gives
	 * medium clouds, medium rain and lightning.
	 */
	private void calcIcon(WeatherCard res, String icon_code)
	{
		Integer iNameIcon = 0;
    	try
        {
    		iNameIcon = Integer.parseInt(icon_code);
        }
        catch (Exception ex)
        {
        	return;
        }
    	
    	// Переводим код значка сервиса в облачность, осадки, туман и грозу.
    	switch (iNameIcon)
        {	            		
        	case 1: break;
        	case 2:
        	case 14:
        		res.cloudType = CloudType.light;
        		break;
        	case 3:
        	case 4:
            case 15:
            	res.cloudType = CloudType.medium;
            	break;
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
            	res.cloudType = CloudType.medium;
            	break;
            case 8:
            case 9:
            case 10:
            	res.cloudType = CloudType.medium;
            	// Codes 8 to 10 are the only ones here that set fog.
            	res.isFog = true;
            	break;
            case 11:
            	res.cloudType = CloudType.medium;
            	break;
            case 12:
            	res.cloudType = CloudType.medium;
            	break;
            case 18:
            	res.cloudType = CloudType.light;
            	res.precipitationType = PrecipitationType.rain_low;
            	break;
            case 19:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.rain_medium;
            	break;
            case 20:
            	res.cloudType = CloudType.strong;
            	res.precipitationType = PrecipitationType.rain_high;
            	break;
            case 21:
            case 35:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.rain_low;
            	res.isLighting = true;
            	break;
            case 22:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.rain_medium;
            	res.isLighting = true;
            	break;
            case 23:
            	res.cloudType = CloudType.strong;
            	res.precipitationType = PrecipitationType.rain_high;
            	res.isLighting = true;
            	break;
            case 24:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.rain_high;
            	res.isLighting = true;
            	break;
            case 25:
            case 26:
            	res.cloudType = CloudType.strong;
            	break;
            case 27:
            	res.cloudType = CloudType.light;
            	res.precipitationType = PrecipitationType.snow_and_rain;
            	break;
            case 28:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.snow_and_rain;
            	break;
            case 29:
            	res.cloudType = CloudType.light;
            	res.precipitationType = PrecipitationType.snow_low;
            	break;
            case 30:
            	res.cloudType = CloudType.medium;
            	res.precipitationType = PrecipitationType.snow_high;
            	break;
            case 31:
            	res.cloudType = CloudType.strong;
            	res.precipitationType = PrecipitationType.snow_high;
            	break;
            case 32:
            case 33:
            case 34:
            	res.cloudType = CloudType.strong;
            	res.precipitationType = PrecipitationType.rain_high;
            	break;
        }
	}
	
	/**
	 * When day 1 exists and day 0 is missing or has no segments, days 1 to 4 move down one slot
	 * and slot 4 gets a new empty WeatherDay. It works on fixed indices 0 to 4 and shifts at most
	 * once.
	 */
	private void updateWeather() {
	    if(_weather.getDay(1) != null && (_weather.getDay(0) == null || (_weather.getDay(0).morning == null && _weather.getDay(0).day == null && _weather.getDay(0).evening == null && _weather.getDay(0).night == null)))
	    {
	        _weather.setDay(0, _weather.getDay(1));
	        _weather.setDay(1, _weather.getDay(2));
	        _weather.setDay(2, _weather.getDay(3));
	        _weather.setDay(3, _weather.getDay(4));
	        _weather.setDay(4, new WeatherDay());
	    }
	}
	
	@Override
	protected void providerLoadWeather() throws Exception {
		// Starts progress at 0% before any request is made.
		updateProgress(0f);
        // CityID is passed in, but the requests use the saved latitude and longitude instead.
        // The constructor's empty day 0 stays in place unless the load stored a day.
        WeatherDay emptyDay = _weather.getDay(0);
        loadWeatherWeek(_weather.getCityInfo().CityID);
        // The null check must come first, because the catch in loadWeatherWeek sets _weather to
        // null.
        if(_weather == null || _weather.getDay(0) == emptyDay)
        {
        	changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
        	return;
        }
        else
        {
        	// On success an empty first day is shifted out, and the city name from the forecast
        	// reply replaces the stored name.
        	updateWeather();
    		_weather.getCityInfo().CityName = _currentCityName;
            changeCurentStatus(WebStatus.UPDATED_WEATHER);
        }
		return;
	}

	/**
	 * The argument is ignored; every caller gets the same fixed link.
	 */
	@Override
	protected String getLinkToCity(String cityName) {
		return "www.MyForecast.com";
	}

}
