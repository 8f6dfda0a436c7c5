/*
 * Turns one HTTP weather feed into the app's data: a city lookup and a current-plus-forecast
 * weather set. City search runs providerLoadCityList, then tryAddNewInfo, then getCityInfo, which
 * cuts the city string out of the first response line by hand. A weather load runs
 * providerLoadWeather, then loadWeatherWeek, which sends the stored latitude and longitude, parses
 * the first response line with getDocument and fills _weather. Along the way calcIcon turns icon
 * file names into cloud and precipitation fields, and updateWeather then shifts the days down when
 * day 0 came back empty. Each outcome is reported through changeCurentStatus.
 */
package com.torlatra.pririvel.weather_providers;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.GoogleCondition;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.StringValue;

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
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GoogleProvider extends WeatherProvider
{
	/**
	 * Shared by every request so addHeader can pick a header set at random each time.
	 */
	private Random _rnd = new Random();
	
	/**
	 * Scales a step count to a percentage where 4 steps are 100; for example, step 2 gives 2 / 4 ×
	 * 100 = 50.
	 */
	private void updateProgress(float newStatus)
	{
		updateProgressStatus(newStatus / 4f * 100f);
	}
	
	@Override
	public void setCityList(ProviderCityList newList) {
	}
	
	/**
	 * Picks one of four header sets with equal odds. Only the last set adds a form Content-Type
	 * and leaves out the Connection header.
	 */
	private void addHeader(HttpPost postRequest)
	{
		switch (_rnd.nextInt(4))
		{
			case 0:
				postRequest.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0; FDM;");
				postRequest.setHeader("Accept", "image/jpeg, application/x-ms-application, image/gif, application/xaml+xml, image/pjpeg, application/x-ms-xbap, application/msword, application/vnd.ms-excel, application/vnd.ms-powerpoint");
				postRequest.setHeader("Connection", "Keep-Alive");
			break;	
			case 1:
				postRequest.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7");
				postRequest.setHeader("Accept", "application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
				postRequest.setHeader("Connection", "keep-alive");
			break;
			case 2:
				postRequest.setHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; ru; rv:1.9.2.12) Gecko/20101026 AskTbCPUID/3.9.1.14019 Firefox/3.6.12");
		        postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		        postRequest.setHeader("Connection", "keep-alive");
			break;
			default:
				
				postRequest.setHeader("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
				postRequest.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
				postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}
	}
	
	/**
	 * Throws on network failure and returns null when the response reports a problem. Callers must
	 * handle both.
	 */
	private CityInfo getCityInfo(String cityNameForCheck) throws ClientProtocolException, IOException
	{
		// Decoding first and then encoding gives the same query for a name that arrives plain or
		// already URL-encoded, so it is never encoded twice.
		String dText = URLDecoder.decode(cityNameForCheck);
		String encodedName = URLEncoder.encode(dText);
		String url_link = "http://www.google.com/ig/api?weather=";
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Allows relative and circular redirects, up to 20 hops, so the request can follow the
		// server's redirect chain.
		httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
		httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
		httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);

		HttpPost postRequest = new HttpPost(url_link+encodedName);
		addHeader(postRequest);
		HttpResponse rp = httpClient.execute(postRequest);

		// Only the first line of the body is read, so this code assumes the whole XML reply sits
		// on one line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(rp.getEntity().getContent()));
		String line = reader.readLine();	
		reader.close();
		CityInfo info = null;
		
		if (line.contains("problem_cause"))
		{
			info = null;
		}
		else
		{		
			// The +12 skips `<city data="`, including its opening quote, and the -1 drops the
			// closing quote before `/>`. For example, `<city data="Paris, France"/>` gives "Paris,
			// France".
			int pos = line.indexOf("<city data=") + 12;
			int pos2 = line.indexOf("/>",pos) - 1;
			
			String city = line.substring(pos, pos2);
			
			info = new CityInfo();
			
			// A comma splits the name from the rest. The +2 skips the comma and the space after
			// it, so "Paris, France" becomes CityName "Paris" and AdvancedInfo "France".
			if (city.indexOf(",") != -1)
			{
				info.CityName = city.substring(0,city.indexOf(","));
				info.AdvancedInfo = city.substring(city.indexOf(",")+2);
			}
			else
			{
				info.CityName = city;
			}

			
			// The full string, comma part included, is kept as the ID that providerLoadWeather
			// later passes to loadWeatherWeek.
			info.CityID = city;
				
			info.Link = getLinkToCity("");
		}	
		
		return info;
	}
	
	/**
	 * Holds the query strings already tried during one city search. It is null until
	 * providerLoadCityList sets it, so tryAddNewInfo must not run before that.
	 */
	private List<String> _checkedList = null;
	/**
	 * A repeated query string is skipped before any network call. A found city is added only if
	 * _cityList does not already contain it. Any exception is printed and swallowed, so a failed
	 * lookup just leaves the list without that entry.
	 */
	private void tryAddNewInfo(String cityLine)
	{
		if (!_checkedList.contains(cityLine))
		{
			_checkedList.add(cityLine);
					
			// if city not added
			try
			{
				CityInfo cityInf = getCityInfo(cityLine);		
					
				if (cityInf != null && !_cityList.contains(cityInf))
				{
					_cityList.add(cityInf);
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void providerLoadCityList() throws Exception
	{
		// Resetting both lists gives every search a fresh result and a fresh duplicate check. The
		// city list holds at most one entry, because only _cityName is looked up.
		searchStatus = 0.0;
		_cityList = new ArrayList<CityInfo>();
		_checkedList = new ArrayList<String>();
		
		tryAddNewInfo(_cityName);
		
		changeCurentStatus(WebStatus.UPDATED_CITY);
	}
	
	/**
	 * Only providerLoadCityList sets this, back to 0.
	 */
	double searchStatus = 0.0;
	@Override
	public double getSearchStatus()
	{
		return searchStatus;
	}
	
	@Override
	public void stopLoadCityList() {		
	}
	
	@Override
	public void stopLoadWeatherData() {
	}
	
	@Override
	protected String getLinkToCity(String id) {
		
		return "www.google.com";
	}
	
	/**
	 * Returns null when parsing fails, because the exception is printed rather than thrown.
	 */
	public static Document getDocument(String lines) throws IOException
	{	
		Document document = null;
		InputSource inputSource = new InputSource( new StringReader( lines ) );
		
		DocumentBuilderFactory factory;
		DocumentBuilder builder;		
		
		try
		{
			factory = DocumentBuilderFactory.newInstance();
			// reject DTDs so no external entities get resolved; ignored where the parser lacks the feature
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				factory.setExpandEntityReferences(false);
			}
			builder = factory.newDocumentBuilder();
			document = builder.parse( inputSource );
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return document;
	}
	
	/**
	 * Errors are reported to the caller in two ways. An early return sets the error status but
	 * keeps _weather as it is. Any exception sets _weather to null. The HTTP client is always shut
	 * down in the finally block.
	 */
	private void loadWeatherWeek(String cityID)
	{
		DefaultHttpClient httpClient = null;
		
		try
		{
			String url_link = "http://www.google.com/ig/api?weather=";		
			String cityName = URLEncoder.encode(cityID);
			
			String query = "";
			
			// Both coordinates must be set. Without either one the request is never sent.
			if (SettingsMng.instance().getFloat(FloatValue.Latitude) == null || SettingsMng.instance().getFloat(FloatValue.Longitude) == null )
			{
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
				return;
			}
			
			// Coordinates are sent as integer millionths of a degree. For example, a latitude of
			// 55.5 becomes 55500000, which gives a query such as
			// ",,,55500000,37620000&oe=utf-8&hl=en".
			String coordinate = Integer.toString((int)(1e6f * SettingsMng.instance().getFloat(FloatValue.Latitude)));
			query += ",,,"+coordinate;
			
			coordinate = Integer.toString((int)(1e6f * SettingsMng.instance().getFloat(FloatValue.Longitude)));
			query += ","+coordinate;
			
			query += "&oe=utf-8&hl="+Locale.getDefault().getLanguage();
			
			httpClient = new DefaultHttpClient();
			
			httpClient.getParams().setParameter("http.protocol.reject-relative-redirect", false);
			httpClient.getParams().setParameter("http.protocol.max-redirects", 20);
			httpClient.getParams().setParameter("http.protocol.allow-circular-redirects", true);

			HttpPost postRequest = new HttpPost( url_link + query );
			addHeader(postRequest);
			
			HttpResponse rp = httpClient.execute(postRequest);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(rp.getEntity().getContent()));
			String line = reader.readLine();
			
			// If parsing failed, doc is null and the next line throws. The outer catch then treats
			// it as a load error.
			Document doc = getDocument(line);
			
			if (doc.getElementsByTagName("problem_cause").getLength() > 0)
			{
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
				return;
			}	
			
			// Get forecast date
			Node foreDate = doc.getElementsByTagName("forecast_date").item(0);
			NamedNodeMap dateNode = foreDate.getAttributes();
			Node dateInf = dateNode.getNamedItem("data");
			
			String forecastDate = dateInf.getNodeValue();
			// The forecast date is read as "YYYY-MM-DD". The deprecated Date constructor needs
			// year - 1900 and a month counted from 0.
			String[] forecastInfo = forecastDate.split("-");
			int year = Integer.parseInt(forecastInfo[0]);
			int mounth = Integer.parseInt(forecastInfo[1]);
			int day_n = Integer.parseInt(forecastInfo[2]);
			
			Date curD = new Date(year - 1900, mounth - 1, day_n);
			 
			// Get units
			Node unitsSystem =  doc.getElementsByTagName("unit_system").item(0);
			NamedNodeMap unitN = unitsSystem.getAttributes();
			// Only "SI" counts as metric. Any other value means forecast temperatures are read as
			// Fahrenheit.
			boolean isMetric = unitN.getNamedItem("data").getNodeValue().equals("SI") ? true : false;
			
			
			int curHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			WeatherCard curR = null;

			try
			{
				curR = new WeatherCard();
				// Hours from 6 to before 17 count as daytime.
				curR.isDay = curHours >= 6 && curHours < 17;
		
			 	// The children are read by position: 0 is the description and 1 is the
			 	// temperature, always passed as Fahrenheit. 3 is humidity and 5 is wind. 4 is the
			 	// icon, read after the wind.
			 	NodeList childNodes = doc.getElementsByTagName("current_conditions").item(0).getChildNodes();
				 		      					
				String str = childNodes.item(0).getAttributes().getNamedItem("data").getNodeValue();					
				curR.description = str;
								
				str = childNodes.item(1).getAttributes().getNamedItem("data").getNodeValue();
				
				curR.setTempercheF(Integer.parseInt(str));
									    
				str = childNodes.item(3).getAttributes().getNamedItem("data").getNodeValue();				
				curR.humidity = Helper.getNumber(str);			
				
				str = childNodes.item(5).getAttributes().getNamedItem("data").getNodeValue();
				// Takes the second space-separated word and removes commas, so "Wind: NW at 4 mph"
				// gives "NW".
				curR.windDirection = str.split(" ")[1].replace(",", "");
					
				str = childNodes.item(4).getAttributes().getNamedItem("data").getNodeValue();
	
				// Icon values of 19 characters or fewer are ignored, so the card keeps its default
				// cloud and precipitation.
				if (str != null)
				{
					if (str.length() > 19)
					{
						str = str.substring(19);
						calcIcon(curR,str);
					}	
				}		
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				curR = null;
			}	
			finally
			{
				 // Runs even when parsing failed. In that case the current condition is cleared to
				 // null and the forecast load carries on.
				 _weather.setCurrentCondition(curR);
			}
			
			NodeList cond = doc.getElementsByTagName("forecast_conditions");
						
			for (int i = 0; i < cond.getLength(); i++) 
			{
		      	NodeList forecastNode = cond.item(i).getChildNodes();
		      	
		      	WeatherDay result = new WeatherDay();
				WeatherCard forecastDay = new WeatherCard();
				// Each day gets just two cards. Morning and day share one object, and evening and
				// night share the other, so changing a field on one also changes its partner.
				forecastDay.isDay = true;
				WeatherCard forecastNight = new WeatherCard();
				forecastNight.isDay = false;	
				
				long time = curD.getTime();
				// Day i's date is the forecast date plus i × 86,400,000 ms. For example, i = 2
				// gives two days later.
				time = time + i * 24*60*60*1000;
				
				result.date = new Date(time);
				result.morning = forecastDay;
				result.day = forecastDay;
				result.evening = forecastNight;
				result.night = forecastNight;
				
				// Forecast children are read by position: 4 is the description, 1 is the night
				// temperature, 2 is the day temperature and 3 is the icon.
				Node temperatures =  forecastNode.item(4).getAttributes().getNamedItem("data");				
				String tempString = temperatures.getNodeValue();
				forecastDay.description = tempString;
				forecastNight.description = tempString;
				
				temperatures =  forecastNode.item(1).getAttributes().getNamedItem("data");					
				tempString = temperatures.getNodeValue();
				if( isMetric)
					forecastNight.setTempercheC(Integer.parseInt( tempString ) );
				else
					forecastNight.setTempercheF(Integer.parseInt( tempString ) );
				  		
				temperatures =  forecastNode.item(2).getAttributes().getNamedItem("data");					
				tempString = temperatures.getNodeValue();
				if( isMetric)
					forecastDay.setTempercheC( Integer.parseInt( tempString ) );
				else
					forecastDay.setTempercheF( Integer.parseInt( tempString ) );

				Node icon =  forecastNode.item(3).getAttributes().getNamedItem("data");	
				
				String str = icon.getNodeValue();
				
				if (str != null)
				{
					if (str.length() > 19)
					{
						// drop the 19-character path prefix of the icon
						str = str.substring(19);
					
						// Both cards get the same icon, so day and night share one sky state.
						calcIcon(forecastDay,str);
						calcIcon(forecastNight,str);
							
					}		
				}
						 
				_weather.setDay(i, result);
				
				// Progress reaches 100 after the fourth forecast day.
				updateProgress(i + 1);		
		    }							
			
			if (curR != null)
			{
				Date curT = Calendar.getInstance().getTime();
				int curDay = curT.getDate();
				
				WeatherDay dayR = null;
				
				// Looks for the stored day whose day of the month matches today. If none matches,
				// dayR ends as the last day in the list.
				for (int i = 0; i < _weather._list.size(); i++)
				{
					dayR = _weather.getDay(i);
					
					if (dayR.date.getDate() == curDay)
							break;
				}			
				
				// The UV index is copied from the forecast card before that card is replaced,
				// because the current conditions carry no UV value.
				curR.uvIndex = dayR.day.uvIndex;
				
				// The current card goes into one slot chosen by the hour: before 10 is morning,
				// before 17 is day, before 21 is evening, and anything later is night. Replacing
				// morning or day breaks the sharing for that slot only. For example, at 9:00
				// morning gets the current card and day keeps the forecast card.
				if (curHours < 10)
				
					dayR.morning = curR;
				else if (curHours < 17)
					dayR.day = curR;
				else if (curHours < 21)
					dayR.evening = curR;
				else 
					dayR.night = curR;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Days stored before the failure are dropped, so providerLoadWeather reports no success.
			_weather = null;
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
		finally
		{
			if( httpClient != null )
				httpClient.getConnectionManager().shutdown();
		}
	}
	

	/**
	 * Drops the last 4 characters (the file extension) and upper-cases the rest, so
	 * "chance_of_rain.gif" becomes CHANCE_OF_RAIN. An unknown name leaves icon as SUNNY, which has
	 * no case below, so the card stays unchanged.
	 */
	private void calcIcon(WeatherCard result, String str)
	{  
        String val = str.toUpperCase().substring(0, str.length() - 4);
		GoogleCondition icon = GoogleCondition.SUNNY;
		
		try
		{
			icon = GoogleCondition.valueOf(val);	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		switch (icon)
		{
			case STORM:
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_high;
				// isLighting is only ever set to true here, never reset, so calling this again on
				// a card cannot clear it.
				result.isLighting = true;
				break;
			case LIGHT_RAIN:
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.rain_low;
				break;
			case MIST:
				result.cloudType = CloudType.light;
				break;
			case SNOW:
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.snow_high;
				break;
			case LIGHT_SNOW:
			case CHANCE_OF_SNOW:
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.snow_low;
				break;
			case CHANCE_OF_STORM:
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_high;
				result.isLighting = true;
				break;
			case FLURRIES: 	
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.snow_high;
				break;
			case PARTLY_CLOUDY: 	
			case PARTLY_SUNNY: 	
				result.cloudType = CloudType.medium;
				break;							
			case CLEAR: 	
				result.cloudType = CloudType.light;
				break;
			case CLOUDY: 	
				result.cloudType = CloudType.medium;
				break;
			case SCATTERED_THUNDERSTORMS: 	
			case THUNDERSTORM: 	
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_high;
				result.isLighting = true;
				break;
			case OVERCAST: 	
				result.cloudType = CloudType.strong;
				break;
			case SHOWERS: 	
			case SCATTERED_SHOWERS:
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_high;
				break;
			case DUST: 	
				result.cloudType = CloudType.light;
				break;
			case FOG: 	
				result.cloudType = CloudType.light;
				break;
			case MOSTLY_SUNNY: 	
				result.cloudType = CloudType.light;
				break;
			case ICY: 	
				result.cloudType = CloudType.light;
				result.precipitationType = PrecipitationType.snow_low;
				break;
			case SMOKE: 	
			case HAZE: 
				result.cloudType = CloudType.light;
				break;
			case SNOW_SHOWERS: 	
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.snow_high;
				break;
			case RAIN: 	
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_medium;
				break;
			case CHANCE_OF_TSTORM: 	
				result.cloudType = CloudType.strong;
				result.precipitationType = PrecipitationType.rain_high;
				result.isLighting = true;
				break;
			case MOSTLY_CLOUDY: 	
				result.cloudType = CloudType.medium;
				break;
			case CHANCE_OF_RAIN:
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.rain_low;
				break;
			case SLEET: 	
			case RAIN_AND_SNOW:
				result.cloudType = CloudType.medium;
				result.precipitationType = PrecipitationType.snow_and_rain;
				break;	
			case FREEZING_DRIZZLE: 
				result.cloudType = CloudType.light;
				break;
			default:
				break;
		}
	}
	
	/**
	 * When day 1 exists and day 0 is missing or has all four slots null, days 1 to 4 move down one
	 * place and slot 4 gets a fresh empty day. This assumes slots up to 4 can be read and written.
	 */
	private void updateWeather()
	{				
		// fix lost data

		if( _weather.getDay( 1 ) != null)
		{
			if( _weather.getDay(0) == null || (_weather.getDay(0).morning == null && _weather.getDay(0).day == null && _weather.getDay(0).evening == null && _weather.getDay(0).night == null ))
			{						
				_weather.setDay(0, _weather.getDay(1));
				_weather.setDay(1, _weather.getDay(2));
				_weather.setDay(2, _weather.getDay(3));
				_weather.setDay(3, _weather.getDay(4));
				_weather.setDay(4, new WeatherDay());			
			}		
		}	
	}
	
	@Override
	protected void providerLoadWeather() throws Exception {
		// Progress is reset to 0 before any network work, so the caller sees a fresh percentage.
		updateProgress(0);
		// The constructor's empty day 0 stays in place unless the load stored a day.
		WeatherDay emptyDay = _weather.getDay(0);
		loadWeatherWeek(_weather.getCityInfo().CityID);
		
		// A null _weather means loadWeatherWeek threw. An unchanged day 0 means no forecast day
		// was stored. In either case the load is reported as an error.
		if( _weather != null && _weather.getDay(0) != emptyDay)
		{
			updateWeather();
			
			// The displayed city name always comes from settings, not from the weather response.
			_weather.getCityInfo().CityName = SettingsMng.instance().getString(StringValue.DefineCityName);
			changeCurentStatus(WebStatus.UPDATED_WEATHER);			
		}
		else
		{
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
	}
}
