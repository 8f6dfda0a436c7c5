/*
 * Fetches city search results and weather forecasts as XML and turns them into city and weather
 * objects for the rest of the app. Each request goes to a caching proxy first and falls back to
 * the service's own host on timeout or on the proxy's error page. providerLoadWeather drives the
 * weather path: loadWeatherWeek downloads one document, then parseLocation, parseCurrentWeather
 * and parseHour fill the shared _weather object, and updateWeather merges in cached data. Progress
 * goes out as status changes, as a 0–1 fraction for city search and in seven steps for weather.
 */
package com.torlatra.pririvel.weather_providers;

import com.apsalar.sdk.Apsalar;
import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.LocationMng;
import com.torlatra.pririvel.SunsetMng;
import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.SunsetValue;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.UndergroundCondition;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.FloatValue;

import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UndergroundProvider extends WeatherProvider {
	
	/**
	 * Turns step counts 0..7 into a percentage, e.g. step 3 gives 300/7 ≈ 42.9.
	 */
	private void updateProgress (float progress) {
		updateProgressStatus( progress * 100 / 7 );
	}
	
	/**
	 * Tags this provider's info with its provider type.
	 */
	public UndergroundProvider() {
		_providerInfo = new WeatherProviderInfo(WeatherProviderType.wUnderground);
	}
	
	/**
	 * Intentionally ignores the given list; the list is only built by providerLoadCityList.
	 */
	@Override
	public void setCityList (ProviderCityList cityList) {
	}	
	
	/**
	 * Nothing to cancel; the city search runs to completion once started.
	 */
	@Override
	public void stopLoadCityList() {
		
	}
	
	/**
	 * No-op; the weather load cannot be interrupted midway.
	 */
	@Override
	public void stopLoadWeatherData() {
		
	}

	@Override
	protected void providerLoadCityList() throws Exception {
		// Resets progress so a new search does not show the previous search's fraction.
		searchStatus = 0;
		_cityList = new ArrayList<CityInfo>();
		try {
			// Decoding before encoding keeps an already-encoded name from being encoded twice.
			String cityNameForCheck = URLEncoder.encode(	URLDecoder.decode( _cityName ) );
			String url = "http://cache.weather-proxy.example/autocomplete.wunderground.com/aq?query=" + cityNameForCheck + "&format=xml";
			String lines;
			try {
				// The proxy gets a 15000 ms timeout; the direct fallback requests use WebMng's
				// default.
				lines = WebMng.getResponse( url, 15000 );
				// The proxy can answer with an error page instead of failing, so that text is
				// turned into a timeout to reach the same fallback.
				if ( lines.contains( "The requested URL could not be retrieved" ) ) {
					throw new ConnectTimeoutException();	
				}
				// Analytics events record whether the proxy or the direct host answered.
				Apsalar.event( "CacheAnswered" );
			} catch (SocketTimeoutException e) {
				lines = WebMng.getResponse( "http://autocomplete.wunderground.com/aq?query=" + cityNameForCheck + "&format=xml" );
				Apsalar.event( "CacheTimeout" );
			} catch (ConnectTimeoutException e) {
				lines = WebMng.getResponse( "http://autocomplete.wunderground.com/aq?query=" + cityNameForCheck + "&format=xml" );
				Apsalar.event( "CacheTimeout" );
			}
			cityListUpdate( 0.2 );
			
			Document doc = Helper.getXmlDocument( lines );
			cityListUpdate( 0.4 );
			// The four tag lists are read in parallel by index, so every result must carry each
			// tag in the same order.
			NodeList names = doc.getElementsByTagName("name");
			cityListUpdate( 0.5 );
			NodeList types = doc.getElementsByTagName("type");
			cityListUpdate( 0.6 );
			NodeList ids = doc.getElementsByTagName("l");
			cityListUpdate( 0.7 );
			NodeList regions = doc.getElementsByTagName("tz");
			cityListUpdate( 0.8 );
			
			// Only entries whose type is "city" are kept, so the list can be shorter than the
			// number of results.
			for (int i = 0; i < names.getLength(); i++) {
				if (types.item(i).getFirstChild().getNodeValue().compareTo("city") == 0) {
					// Add city
					CityInfo info = new CityInfo();					
					info.CityName = names.item(i).getFirstChild().getNodeValue();
					String text = regions.item(i).getFirstChild().getNodeValue();
					// Time zone names become readable regions, e.g. "America/New_York" becomes
					// "America, New York".
					info.RegionName = text.replace( "/", ", " ).replace( "_", " " );
					info.CityID = ids.item(i).getFirstChild().getNodeValue();
					_cityList.add(info);
					// Maps the loop position into the last 20% of progress, e.g. i = 5 of 10 gives
					// 0.9.
					cityListUpdate( 0.8 + ( 0.2 * i / names.getLength() ) );
				}
			}
			cityListUpdate( 1 );
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		changeCurentStatus(WebStatus.UPDATED_CITY);
	}
	
	/**
	 * Search progress as a fraction from 0 to 1, read by listeners through getSearchStatus.
	 */
	private double searchStatus = 0;
		
	/**
	 * Stores the fraction before notifying, so listeners that call getSearchStatus see the new
	 * value.
	 */
	private void cityListUpdate(double progress) {
		searchStatus = progress;		
		changeCurentStatus(WebStatus.UPDATING_CITY_PROGRESS_CHANGE);
	}

	@Override
	public double getSearchStatus() {
		return searchStatus;
	}
	
	
	/**
	 * Maps the device language to the code used in the request URL; Java's older codes "iw" and
	 * "in" are mapped along with "he", and any unlisted language is sent uppercased, e.g. "fr"
	 * becomes "FR".
	 */
	private String getLanguageLeters() {
		String lang = Locale.getDefault().getLanguage();		
		if ( lang.startsWith( "bg" ) ) { return "BU"; }
		else if ( lang.startsWith( "zh" ) ) { return "CN"; }
		else if ( lang.startsWith( "hr" ) ) { return "CR"; }
		else if ( lang.startsWith( "cs" ) ) { return "CZ"; }
		else if ( lang.startsWith( "da" ) ) { return "DK"; }
		else if ( lang.startsWith( "de" ) ) { return "DL"; }
		else if ( lang.startsWith( "el" ) ) { return "GR"; }
		else if ( lang.startsWith( "he" ) ) { return "IL"; }
		else if ( lang.startsWith( "iw" ) ) { return "IL"; }
		else if ( lang.startsWith( "in" ) ) { return "ID"; }
		else if ( lang.startsWith( "ja" ) ) { return "JP"; }
		else if ( lang.startsWith( "ko" ) ) { return "KR"; }
		else if ( lang.startsWith( "nb" ) ) { return "NO"; }
		else if ( lang.startsWith( "pt" ) ) { return "BR"; }
		else if ( lang.startsWith( "es" ) ) { return "SP"; }
		else if ( lang.startsWith( "sv" ) ) { return "SW"; }
		else if ( lang.startsWith( "uk" ) ) { return "UA"; }
		else if ( lang.startsWith( "vi" ) ) { return "VU"; }
		else { return lang.toUpperCase(); }
	}
	
	/**
	 * cityID is appended straight after the language, so it must begin with "/", as both the
	 * autocomplete ids and the "/q/lat,lon" query built in providerLoadWeather do.
	 */
	private void loadWeatherWeek(String cityID) {		
		String dev_id = "YOUR_API_KEY";
		String url_link = "http://cache.weather-proxy.example/api.wunderground.com/api/" + dev_id + "/geolookup/conditions/hourly10day/lang:" + getLanguageLeters() + cityID + ".xml";
		
		try {
			String lines;
			long time = System.currentTimeMillis();
			try {
				lines = WebMng.getResponse( url_link, 15000 );
				if ( lines.contains( "The requested URL could not be retrieved" ) ) {
					throw new ConnectTimeoutException();	
				}
				Apsalar.event( "CacheAnswered" );
			} catch (SocketTimeoutException e) {
				lines = WebMng.getResponse( "http://api.wunderground.com/api/" + dev_id + "/geolookup/conditions/hourly10day/lang:" + getLanguageLeters() + cityID + ".xml" );
				Apsalar.event( "CacheTimeout" );
			} catch (ConnectTimeoutException e) {
				lines = WebMng.getResponse( "http://api.wunderground.com/api/" + dev_id + "/geolookup/conditions/hourly10day/lang:" + getLanguageLeters() + cityID + ".xml" );
				Apsalar.event( "CacheTimeout" );
			}
			long elapsed = System.currentTimeMillis() - time;			
			updateProgress( 1 );
			Document doc = Helper.getXmlDocument( lines );
			updateProgress( 2 );
			// A response with an error element, or one that did not parse, yields an error status
			// and stores no days.
			if (doc != null && doc.getElementsByTagName("error").getLength() <= 0) {
				// The location is parsed first because it supplies the latitude and longitude the
				// sunrise and sunset calculations need below.
				Node node = doc.getElementsByTagName("location").item(0);
				parseLocation(node);
				updateProgress( 3 );
				WeatherCard currentWatherCard = new WeatherCard();
				node = doc.getElementsByTagName("current_observation").item(0);			
				parseCurrentWeather(node, currentWatherCard);
				_weather.setCurrentCondition( currentWatherCard );
				updateProgress( 4 );
				NodeList hourly_forecast = doc.getElementsByTagName("forecast");
				// At least 20 hourly entries are required; fewer is reported as an error.
				if (hourly_forecast != null && hourly_forecast.getLength() >= 20) {
					updateProgress( 5 );
					// Create empty card and day
					WeatherCard card;
					card = new WeatherCard();
					WeatherDay day = new WeatherDay();
					day.SetAllToNull();
					
					// The first hour is kept only if it is the 3rd, 4th or 5th hour of its
					// six-hour block (hour % 6 > 2), e.g. hour 4 is kept and hour 2 is not.
					int hour = parseHour(hourly_forecast.item(0), card);
					int day_number = 0;
					if ((hour % 6) > 2) {
						day.AddCard(card);
						// Calculate sunset-sunrise
						if ( card.dayPeriod == 0 ) {
							// The longitude is passed to the sunset calculation with its sign
							// flipped.
							SunsetValue value = SunsetMng.calcSunset( day.date, 
									-_weather.getCityInfo().longitude, 
									_weather.getCityInfo().latitude, 
									_weather.getCityInfo().UTC );
							day.sunset = value.sunset;
							day.sunrise = value.sunrise;						
							_weather.setDay(day_number, day);
							day_number++;
							day = new WeatherDay();
							day.SetAllToNull();
						}
					}
					updateProgress( 6 );
					
					int dislocation;
					// Offsets the sampling so that, with consecutive hourly entries, the picked
					// cards fall on hours 3, 9, 15 and 21: hour 4 gives 6 - 1 = 5, landing on hour
					// 9; hour 2 gives 6 - 5 = 1, landing on hour 3; hour 9 gives 6, skipping the
					// hour-9 card already added.
					dislocation = 6 - (((hour + 3) % 6)) % 6;
					
					
					// Take every sixth hourly forecast
					for (int i = 0; i < 20; i++) {
						card = new WeatherCard();
						hour = parseHour(hourly_forecast.item( 6 * i + dislocation ), card);						
						day.AddCard(card);	
						
						if ( card.dayPeriod == 0 ) {																
							// Calculate sunset-sunrise
							SunsetValue value = SunsetMng.calcSunset( day.date, 
									-_weather.getCityInfo().longitude, 
									_weather.getCityInfo().latitude, 
									_weather.getCityInfo().UTC );
							day.sunset = value.sunset;
							day.sunrise = value.sunrise;
							_weather.setDay(day_number, day);
							day_number++;
							day = new WeatherDay();
						}
					}
					// Stores the last, possibly incomplete, day that no dayPeriod-0 card closed.
					_weather.setDay(day_number, day);
					updateProgress( 7 );
				} else {
					changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
				}
				
			} else {
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Days stored before the failure are dropped, so providerLoadWeather reports no success.
			_weather = null;
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
	}
	
	
	
	/**
	 * Scans only the node's direct children, so missing tags leave the existing city values
	 * unchanged.
	 */
	private void parseLocation(Node node) {
		Node n = node.getFirstChild();

		String type;
		for (; n != null; n = n.getNextSibling()) {
			type = n.getNodeName();
			// City
			if (type.compareTo("city") == 0) {
				_weather.getCityInfo().CityName = n.getFirstChild().getNodeValue();
			}
			// lat
			if (type.compareTo("lat") == 0) {
				_weather.getCityInfo().latitude = Float.parseFloat(n.getFirstChild().getNodeValue());
			}
			// lon
			if (type.compareTo("lon") == 0) {
				_weather.getCityInfo().longitude = Float.parseFloat(n.getFirstChild().getNodeValue());
			}
			
		}
	}
	
	/**
	 * Returns the text of the first direct child with that tag name, or null when there is none;
	 * parsing a null result throws, and loadWeatherWeek's catch handles that.
	 */
	private String getValue(String name, Node nodeToSearch) {
		Node node = nodeToSearch.getFirstChild();
		
		String type;
		for (; node != null; node = node.getNextSibling()) {
			type = node.getNodeName();
			
			if (type.compareTo(name) == 0) {
				return node.getFirstChild().getNodeValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Fills the card from one forecast node and returns its hour, which depends on FCTTIME having
	 * been present to set dateOfCard.
	 */
	private int parseHour(Node hourForecast, WeatherCard card) {
		
		Node n = hourForecast.getFirstChild();

		String type;
		for (; n != null; n = n.getNextSibling()) {
			type = n.getNodeName();
			// Time
			if (type.compareTo("FCTTIME") == 0) {
				String value = getValue("epoch", n);
				long dataUnixTime = Long.parseLong(value);

				// The epoch value is in seconds, so it is scaled to milliseconds; getHours then
				// gives the hour in the device's default time zone.
				Date dat = new Date(dataUnixTime * 1000);
				card.dateOfCard = dat;
				card.setCardTime( dat.getHours() );

			}
			
			if (type.compareTo("temp") == 0) {
				String value = getValue("english", n);
				// Temperature is read in Fahrenheit and rounded, e.g. 71.5 becomes 72.
				int temperature = Math.round(Float.parseFloat(value));
				card.setTempercheF(temperature);
			}
			
			// mslp
			if (type.compareTo("mslp") == 0) {
				String value = getValue("metric", n);
				card.setPressureIn_hPa(Integer.parseInt(value));
			}
			
			// wdir
			if (type.compareTo("wdir") == 0) {
				String value = getValue("dir", n);			
				card.windDirection = value;
			}
			
			// wspd
			if (type.compareTo("wspd") == 0) {
				String value = getValue("metric", n);	
				card.setWindInKmh(Float.parseFloat(value));
			}
			
			// uvi
			if (type.compareTo("uvi") == 0) {
				String uv_txt = n.getFirstChild().getNodeValue();
				// Values starting with -999 mark missing readings and leave uvIndex unchanged.
				if (uv_txt != null &&  uv_txt != ""  && uv_txt.startsWith("-999") == false) {
					card.uvIndex = Math.round(Float.parseFloat(uv_txt));
				}
			}
			
			// humidity
			if (type.compareTo("humidity") == 0) {
				String humidity = n.getFirstChild().getNodeValue();								
				card.humidity = Integer.parseInt(humidity);				
			}
			// condition
			if (type.compareTo("condition") == 0) {
				String condition = n.getFirstChild().getNodeValue();						
				card.description = condition;
			}
			
			// icon
			if (type.compareTo("icon") == 0) {
				String icon = n.getFirstChild().getNodeValue();						
				calcIcon(card, icon);
			}
		}
		
		return card.dateOfCard.getHours();
	}
	
	private void parseCurrentWeather(Node node, WeatherCard card) {
		Node n = node.getFirstChild();
		String type;
		for (; n != null; n = n.getNextSibling()) {
			type = n.getNodeName();
			// Wind speed
			if (type.compareTo("wind_kph") == 0) {
				String data = n.getFirstChild().getNodeValue();
				// Missing readings start with -999 and are skipped, so the card keeps its default
				// wind value.
				if (data.startsWith( "-999" ) == false) {
					card.setWindInKmh(Float.parseFloat( data ));
				}				
			}
			// Wind gusts
			if (type.compareTo("wind_gust_kph") == 0) {
				String data = n.getFirstChild().getNodeValue();
				if (data.startsWith("-999") == false) {
					card.setWindGustsInKmh(Float.parseFloat(data));
				}
			}
			// Icon
			if (type.compareTo("icon") == 0) {				
				calcIcon(card, n.getFirstChild().getNodeValue());
			}
			// Wind direction
			if (type.compareTo("wind_dir") == 0) {
				String data = n.getFirstChild().getNodeValue();
				card.windDirection = data;
			}
			
			// UV index
			if (type.compareTo("UV") == 0) {
				String uv_txt = n.getFirstChild().getNodeValue();
				if (uv_txt != null &&  uv_txt != ""  && uv_txt.startsWith("-999") == false) {
					card.uvIndex = Math.round(Float.parseFloat(uv_txt));
				}				
			}
			// Pressure 
			if (type.compareTo("pressure_mb") == 0) {
				String data = n.getFirstChild().getNodeValue();
				card.setPressureIn_hPa(Integer.parseInt(data));
			}
			
			// Humidity
			if (type.compareTo("relative_humidity") == 0) {
				String data = n.getFirstChild().getNodeValue();
				// Helper.getNumber is used here, unlike the plain integer parse in parseHour.
				card.humidity = Helper.getNumber(data);
			}
			
			// Temperature
			if (type.compareTo("temp_f") == 0) {
				String data = n.getFirstChild().getNodeValue();
				card.setTempercheF(Math.round(Float.parseFloat(data)));
			}
			
			// Weather description
			if (type.compareTo("weather") == 0) {
				String data = n.getFirstChild().getNodeValue();
				card.description = data;
			}
			
			// Time and UTC in one XML
			if (type.compareTo("observation_time_rfc822") == 0) {						
				String data = n.getFirstChild().getNodeValue();
				
				// Get UTC					
				int pos = data.lastIndexOf( " " );
				String utcTxt = data.substring( pos + 1, pos +  6); 
				Float utc = Float.parseFloat( utcTxt.substring( 1, 3 ) );  
				if ( utcTxt.substring( 3, 4 ).compareTo( "0" ) != 0 ) {
					utc += 0.5F;
				}
				if ( utcTxt.substring( 0, 1 ).compareTo( "-" ) == 0 ) {
					utc *= -1;
				}				
				// The derived offset is stored on the city because the sunset calculations in
				// loadWeatherWeek read it.
				_weather.getCityInfo().UTC = utc;
				
				// Get date without the zone offset
				data = data.substring( 0, data.lastIndexOf( " " ) );
				// With the offset removed, the deprecated Date(String) parser reads the time in
				// the device's local zone.
				Date dat = new Date(data);
				card.dateOfCard = dat;
				card.setCardTime( dat.getHours() );
			}
		}
	}
	
	/**
	 * Sets only the cloud, precipitation and lightning fields the icon name implies; other fields
	 * are left as they are.
	 */
	private void calcIcon(WeatherCard dayCard, String icon) {
		UndergroundCondition cond = UndergroundCondition.sunny;
		try {
			// Unknown icon names, and a null, throw here and fall back to sunny, which changes
			// nothing on the card.
			cond = UndergroundCondition.valueOf( icon );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		switch ( cond ) {
		case chanceflurries:
			dayCard.cloudType = CloudType.medium;
			dayCard.precipitationType = PrecipitationType.snow_low;
			break;
		case chancerain:
			dayCard.cloudType = CloudType.light;
			dayCard.precipitationType = PrecipitationType.rain_low;
			break;
		case chancesleet:
			dayCard.cloudType = CloudType.light;
			dayCard.precipitationType = PrecipitationType.snow_and_rain;
			break;
		case chancesnow:
			dayCard.cloudType = CloudType.light;
			dayCard.precipitationType = PrecipitationType.snow_low;
			break;
		case chancetstorms:
			dayCard.cloudType = CloudType.strong;
			dayCard.precipitationType = PrecipitationType.rain_medium;
			dayCard.isLighting = true;
			break;
		case cloudy:
			dayCard.cloudType = CloudType.strong;			
			break;
		case flurries:
		case snow:
			dayCard.cloudType = CloudType.strong;
			dayCard.precipitationType = PrecipitationType.snow_high;
			break;
		case fog:
		case hazy:
		case mostlysunny:
		case partlycloudy:
			dayCard.cloudType = CloudType.light;
			break;
		case mostlycloudy:
		case partlysunny:
			dayCard.cloudType = CloudType.medium;
			break;
		case sleet:
			dayCard.cloudType = CloudType.medium;
			dayCard.precipitationType = PrecipitationType.snow_and_rain;
			break;
		case rain:
			dayCard.cloudType = CloudType.strong;
			dayCard.precipitationType = PrecipitationType.rain_high;
			break;
		case tstorms:
			dayCard.cloudType = CloudType.strong;
			dayCard.precipitationType = PrecipitationType.rain_high;
			dayCard.isLighting = true;
			break;
		case sunny:
			break;
		default:
			break;						
		}
	}
	
	/**
	 * Fills gaps in the first five new days from locally stored weather, but only when that data
	 * came from the same provider type and the same city ID, compared ignoring case.
	 */
	private void updateWeather() {
		WeatherData curentData = LocalDataMng.getWeather();		
		if (curentData == null || curentData.getProviderInfo().getType() != _weather.getProviderInfo().getType() || 
				curentData.getCityInfo().CityID.compareToIgnoreCase(_weather.getCityInfo().CityID) != 0) {
			
		} else {
			for (int i = 0; i < 5; i++) { // For all days
				WeatherDay day = _weather.getDay(i);
				if (day == null) { continue; } // If no current day.
				
				// Days with all four parts already set are never overwritten by cached data.
				if (day.morning != null && day.day != null && day.evening != null && day.night != null) { // If all parts are filled
					continue; // It is all right - do not touch them. 
				}
				
				// Builds a date key that cannot collide within a year, since month * 32 + day
				// stays below 400; e.g. day 15 of month 2 in year 112 gives 15 + 64 + 44800 =
				// 44879.
				int dayOfDate = day.date.getDate() + day.date.getMonth() * 32 + day.date.getYear() * 400;
				
				for (int j = 0; j < 5; j++) {
					WeatherDay dayOfCurrentWeather = curentData.getDay(j);
					if (dayOfCurrentWeather == null) {continue;}
					
					int dayOfDateCurent = dayOfCurrentWeather.date.getDate() +
							dayOfCurrentWeather.date.getMonth() * 32 + dayOfCurrentWeather.date.getYear() * 400;
					
					if (dayOfDateCurent == dayOfDate) {
						if (day.morning == null) {
							day.morning = dayOfCurrentWeather.morning;							
						}
						
						if (day.day == null) {
							day.day = dayOfCurrentWeather.day;
						}
						
						if (day.evening == null) {
							day.evening = dayOfCurrentWeather.evening;
						}
						
						if (day.night == null) {
							day.night = dayOfCurrentWeather.night;
						}
						
						// Stops at the first cached day with the same date.
						break;
					}
				}
				
				
			}
		}
		
		// When day 0 is missing or has no parts while day 1 exists, the days shift down one slot
		// and slot 4 gets an empty day; this runs whether or not a merge happened.
		if (_weather.getDay(1) != null && (_weather.getDay(0) == null || _weather.getDay(0).morning == null && 
				_weather.getDay(0).day == null && _weather.getDay(0).evening == null && _weather.getDay(0).night == null)) {
			
			_weather.setDay(0, _weather.getDay(1));
			_weather.setDay(1, _weather.getDay(2));
			_weather.setDay(2, _weather.getDay(3));
			_weather.setDay(3, _weather.getDay(4));
			_weather.setDay(4, new WeatherDay());
		}
	}
	
	@Override
	protected void providerLoadWeather() throws Exception {
		// Load daily forecast
		updateProgress(0);
		// The constructor's empty day 0 stays in place unless the load stored a day.
		WeatherDay emptyDay = _weather.getDay(0);
		// A fixed city loads by its stored ID; an auto-located city loads by coordinates.
		if (_weather.getCityInfo().isAutolocation == false) {
			loadWeatherWeek(_weather.getCityInfo().CityID);
		} else {
			// Saved coordinates replace the city's own coordinates only when they are set.
			if (SettingsMng.instance().getFloat(FloatValue.Latitude) != null) {
				_weather.getCityInfo().latitude = SettingsMng.instance().getFloat(FloatValue.Latitude);
			}
			if (SettingsMng.instance().getFloat(FloatValue.Longitude) != null) {
				_weather.getCityInfo().longitude = SettingsMng.instance().getFloat(FloatValue.Longitude);
			}			
			if (_weather.getCityInfo().isLocationDefine() == false) {				
				// With no known location, a location search starts and no weather is loaded, so
				// the check below reports an error.
				LocationMng.instance().startSearch();
			}else {
				String query = "/q/" + _weather.getCityInfo().latitude + "," + _weather.getCityInfo().longitude; 
				loadWeatherWeek(query);

			}
		}
		
		// Success means _weather survived and day 0 is a different object from the one captured
		// before the load.
		if (_weather != null && _weather.getDay(0) != emptyDay) {
			updateWeather();
			changeCurentStatus(WebStatus.UPDATED_WEATHER);	
		} else {
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);	
		}		
	}
	
	@Override
	protected String getLinkToCity(String id) {
		// Ignores the id and always returns the service's home page.
		return "http://www.wunderground.com";
	}
}
