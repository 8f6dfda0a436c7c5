/*
 * Scrapes forecasts from the Accuweather mobile pages: a search page gives the list of matching
 * cities, and per-day detail pages plus hourly pages fill the days of _weather.
 * providerLoadWeather starts one ThreadDayParsing per day; each runs loadDayData, which starts two
 * ThreadDayPartParsing threads for hours 9 and 21 while it fetches the day's detail page itself,
 * then joins them and merges the cards. Every page is read line by line, and the calc helpers pick
 * values out of a line by searching for fixed markers and write them into a WeatherCard or
 * WeatherDay. All worker threads share updStatus, which each successful page fetch raises by one,
 * and every request gets the cookie from addCookie and the headers from addHeader.
 */
package com.torlatra.pririvel.weather_providers;

import android.net.Uri;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WebStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class AccuweatherProvider extends WeatherProvider {
	
	/**
	 * Language codes the site accepts in its lang parameter, built on the first call to
	 * getCurentLang and shared by all instances.
	 */
	static ArrayList<String> langList = null;
	
	
	/**
	 * Stores the raw count and reports it as a share of 12 fetches: four days, each with one
	 * detail page and two hourly pages. For example, 6 completed fetches report 50.
	 */
	private void updateProgress(float progress) {
		updStatus = progress;
		updateProgressStatus(progress / 12 * 100);
	}
	
	/**
	 * Count of page fetches finished so far in the current weather load, raised by the worker
	 * threads and reset at the start of each load.
	 */
	private float updStatus = 0f;
	@Override
	protected void providerLoadCityList() throws Exception {
		String url = "http://www.accuweather.com/m/MultipleLocations.aspx?loc=";
		
		String line = null;
		HttpClient httpClient = new DefaultHttpClient();
		// these lines here let the http client handle our weird urls
		httpClient.getParams().setParameter(
		                "http.protocol.reject-relative-redirect", false);
		httpClient.getParams().setParameter(
		                "http.protocol.max-redirects", 20);
		httpClient.getParams().setParameter(
		                "http.protocol.allow-circular-redirects", true);  
		addCookie((DefaultHttpClient)httpClient);
		// The city name is appended directly after loc= and the request is sent as a POST.
		HttpPost postRequest = new HttpPost(url + this._cityName);
		addHeader(postRequest);
		HttpResponse response = httpClient.execute(postRequest);
		BufferedReader reader = new BufferedReader(
		 new InputStreamReader(response.getEntity().getContent()));
		_cityList = new ArrayList<CityInfo>();
		// Each line that contains cityid= holds one result. For a line like <a
		// href="...cityid=123">Paris, France</a>, the id is the text from the '=' to the next
		// quote ("123"), and the label between '>' and '<' is split at its first comma into
		// CityName "Paris" and AdvancedInfo " France", with the leading space kept. A label with
		// no comma makes substring throw, which ends the whole load with that exception.
		while ((line  = reader.readLine()) != null) {
			String city = "cityid=";
			
			int pos = line.indexOf(city);
			if (pos != -1) {
				String value = line.substring(line.indexOf(">",  pos) + 1, line.indexOf("<",  pos + 1));
				
				CityInfo ci = new CityInfo();
				ci.CityName = value.substring(0, value.indexOf(","));
				ci.AdvancedInfo = value.substring(value.indexOf(",") + 1);
				ci.CityID = line.substring(line.indexOf("=", pos) + 1, line.indexOf("\"", pos + 1));
				ci.Link = getLinkToCity(ci.CityID);
				_cityList.add(ci);
			}
			
			// Reading stops at the closing html tag, so nothing after the page body is scanned.
			if (line.indexOf("</html>") != -1) {
				break;
			}
		}
		reader.close();
		
		changeCurentStatus(WebStatus.UPDATED_CITY);
	}
	
	@Override
	public void stopLoadCityList() {
		
	}
	
	/**
	 * A null thread is skipped, and an exception from stop is printed and otherwise ignored.
	 */
	private void stopThread(Thread th) {
		if (th != null) {
			try {
				th.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Worker threads of the current load, kept in fields so stopLoadWeatherData can reach them
	 * from another thread. They are cleared once the load finishes.
	 */
	ThreadDayParsing day0 = null;
	ThreadDayParsing day1 = null;
	ThreadDayParsing day2 = null;
	ThreadDayParsing day3 = null;
	ThreadDayParsing day4 = null;
	ThreadDayPartParsing dataMorning = null;
	ThreadDayPartParsing dataEvening = null;
	
	@Override
	public void stopLoadWeatherData() {
		stopThread(day0);
		stopThread(day1);
		stopThread(day2);
		stopThread(day3);
		stopThread(day4);
		stopThread(dataEvening);
		stopThread(dataMorning);
	}
	@Override
	protected void providerLoadWeather() throws Exception {
		// The progress count starts from zero on every load, because each fetch adds to whatever
		// value is stored.
		updStatus = 0f;
		day0 = new ThreadDayParsing(0);
		day1 = new ThreadDayParsing(1);
		day2 = new ThreadDayParsing(2);
		day3 = new ThreadDayParsing(3);
		// day4 is created only when the first detail page turns out not to describe today.
		day4 = null;
		day0.start();
		day1.start();
		day2.start();
		day3.start();
		
		// day0 is joined first because its page date anchors the dates given to all the other
		// days.
		day0.join();
		Date startDate = new Date();
		if (day0.getData() != null) {
			startDate = day0.getData().date;
			// Compares day of month only. If the site's first day is not today, a fifth detail
			// page is fetched. The count is lowered by 3 first, so its three extra fetches still
			// end at 12 of 12.
			int iDay0 = (new Date()).getDate();
			if (iDay0 != startDate.getDate()) {
				updateProgress(updStatus - 3);
				day4 = new ThreadDayParsing(4);
				day4.start();
				day4.join();
				if (day4.getData() != null) {
					// Day offsets are whole multiples of 86,400,000 ms; four days is 345,600,000,
					// which still fits in an int.
					day4.getData().date = new Date(startDate.getTime() + 1000 * 3600 * 24 * 4);
				}
			}
		}
		
		// The other days are joined only after the optional fifth day, so their fetches run
		// alongside it.
		day1.join();
		day2.join();
		day3.join();
		
		// Pages after the first yield only the current time as their date, so days 1 to 3 are
		// stamped at whole-day offsets from day 0, or from now if day 0 failed.
		if (day1.getData() != null) {
			day1.getData().date = new Date(startDate.getTime() + 1000 * 3600 * 24);
		}
		
		if (day2.getData() != null){
			day2.getData().date = new Date(startDate.getTime() + 1000 * 3600 * 24 + 1000 * 3600 * 24);
		}
		
		if (day3.getData() != null){
			day3.getData().date = new Date(startDate.getTime() + 1000 * 3600 * 24 + 1000 * 3600 * 24 + 1000 * 3600 * 24);
		}
		
		// Any day whose thread got no data is stored as null.
		_weather.setDay(0, day0.getData());
		_weather.setDay(1, day1.getData());
		_weather.setDay(2, day2.getData());
		_weather.setDay(3, day3.getData());
		if (day4 != null) {
			_weather.setDay(4, day4.getData());
		}
		// References are dropped so a later stop call finds nothing left to stop.
		day0 = null;
		day1 = null;
		day2 = null;
		day3 = null;
		day4 = null;
		
		// The load counts as successful only if day 0 has a morning or a day card, whatever the
		// other days hold.
		if (_weather != null && _weather.getDay(0) != null && 
				(_weather.getDay(0).morning != null || _weather.getDay(0).day != null)) {
			changeCurentStatus(WebStatus.UPDATED_WEATHER);
		} else {
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
	}

	
	/**
	 * Maps the device language to a code from langList, falling back to "en". For example, "de" is
	 * returned as is, while "zh" matches none of the zh-cn, zh-tw or zh-hk entries and gives "en".
	 */
	private String getCurentLang() {
		if (langList == null) {
			langList = new ArrayList<String>();
	        langList.add("zh-cn");
	        langList.add("zh-tw");
	        langList.add("zh-hk");
	        langList.add("cs");
	        langList.add("nl");
	        langList.add("da");
	        langList.add("fi");
	        langList.add("fr");
	        langList.add("fr-ca");
	        langList.add("de");
	        langList.add("hi");
	        langList.add("hu");
	        langList.add("it");
	        langList.add("no");
	        langList.add("pl");
	        langList.add("pt-br");
	        langList.add("pt");
	        langList.add("ro");
	        langList.add("ru");
	        langList.add("sk");
	        langList.add("es-ar");
	        langList.add("es");
	        langList.add("es-mx");
	        langList.add("sv");
	        langList.add("en");
	        langList.add("en-gb");
	        langList.add("en-us");
	        langList.add("tr");
	        langList.add("el");
	        langList.add("ja");
	        langList.add("ko");
	        langList.add("ca");
	        langList.add("he");
		}
		String lang = Locale.getDefault().getLanguage();
		
		// Java reports Hebrew with the old code "iw", while the site list uses "he".
		if (lang.compareToIgnoreCase("iw") == 0) {
			lang = "he";
		} else {
			lang = lang.toLowerCase();
			lang = lang.replace('_', '-');
		    if (langList.contains(lang)){
		    	return lang;
		    }
		    // Retries with just the first two letters, so a code with a suffix can still match its
		    // base language.
		    lang = lang.substring(0,2);
		    if (langList.contains(lang)){
		    	return lang;
		    }
			lang = "en";
		}
		return lang;
	}
	
	/**
	 * Returns the day of month from a line with the _Date marker, or -1. The number is the text
	 * after the space found from three characters before the '<'. For "Mon 14<" that space sits
	 * right before "14", and for "Mon 5<" it is found one character later, giving "5".
	 */
	private int calcDate(String line) {
		int date = -1;
		String value = "_Date\">";
		int pos = line.indexOf(value);
		if (pos != -1) {
			pos = line.indexOf("<", pos);
			value = line.substring(line.indexOf(" ", pos - 3) + 1, pos);
			date = Integer.valueOf(value);
		}
		return date;
	}
	
	/**
	 * Reads the number between "icons/" and ".png" (for example "icons/12.png" gives 12). Each
	 * case only raises cloudType and precipitationType from lower levels and never lowers them, so
	 * when a card sees several icons the heaviest wins. Rain icons leave a snow state unchanged,
	 * and snow icons leave a rain state unchanged. An unlisted number changes nothing but still
	 * returns true, and a non-numeric value throws NumberFormatException.
	 */
	private Boolean calcIcon(String line, WeatherCard card) {
		String value = "icons/";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf("/", pos) + 1, line.indexOf(".png", pos + 1));
			// the icon number raises clouds, precipitation and lightning of the card
			switch (Integer.parseInt(value)) {
			// Icons 1 and 33, like 30, 31 and 32 further down, leave the card unchanged.
			case 1:
			case 33:
				break;
			case 2:
			case 35:
			case 36:
			case 37:
				if (card.cloudType == CloudType.no_cloud) {
					card.cloudType = CloudType.light;
				}
				break;
			case 3:
			case 4:
			case 5:
			case 34:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light) {
					card.cloudType = CloudType.medium;
				}
				break;
			case 6:
			case 7:
			case 8:
			case 11:
			case 38:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				break;
			case 12:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				break;
			case 13:
			case 14:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light) {
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
						card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				break;
			case 15:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
						card.precipitationType == PrecipitationType.rain_low) {
						card.precipitationType = PrecipitationType.rain_medium;
					}
				card.isLighting = true;
				break;
			case 16:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light) {
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				
				card.isLighting = true;
				break;
			case 18:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low ||
					card.precipitationType == PrecipitationType.rain_medium) {
					card.precipitationType = PrecipitationType.rain_high;
				}
				break;
			case 19:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.snow_low ||
					card.precipitationType == PrecipitationType.snow_and_rain) {
					card.precipitationType = PrecipitationType.snow_high;
				}
				break;
			case 20:
			case 21:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light){
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.snow_low ||
					card.precipitationType == PrecipitationType.snow_and_rain) {
					card.precipitationType = PrecipitationType.snow_high;
				}
				break;
			case 22:
			case 24:
			case 25:
			case 26:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.snow_low ||
					card.precipitationType == PrecipitationType.snow_and_rain) {
					card.precipitationType = PrecipitationType.snow_high;
				}
				break;
			case 23:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light){
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.snow_low ||
					card.precipitationType == PrecipitationType.snow_and_rain) {
					card.precipitationType = PrecipitationType.snow_high;
				}
				break;
			// Icon 29 sets mixed snow and rain only when there is no precipitation yet, so any
			// rain or snow level already set is kept.
			case 29:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				if (card.precipitationType == PrecipitationType.none){
					card.precipitationType = PrecipitationType.snow_and_rain;
				}
				break;
			case 30:
				break;
			case 31:
				break;
			case 32:
				break;
			case 39:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light) {
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
						card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				break;
			case 40:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light ||
					card.cloudType == CloudType.medium) {
					card.cloudType = CloudType.strong;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low ||
					card.precipitationType == PrecipitationType.rain_medium) {
					card.precipitationType = PrecipitationType.rain_high;
				}
				break;
			case 17:
			case 41:
				if (card.cloudType == CloudType.no_cloud){
					card.cloudType = CloudType.light;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				
				card.isLighting = true;
				break;
			case 42:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light){
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.rain_low) {
					card.precipitationType = PrecipitationType.rain_medium;
				}
				
				card.isLighting = true;
				break;
			case 43:
			case 44:
				if (card.cloudType == CloudType.no_cloud || 
					card.cloudType == CloudType.light){
					card.cloudType = CloudType.medium;
				}
				
				if (card.precipitationType == PrecipitationType.none ||
					card.precipitationType == PrecipitationType.snow_low ||
					card.precipitationType == PrecipitationType.snow_and_rain) {
					card.precipitationType = PrecipitationType.snow_high;
				}
				break;					
			}
			return true;
		}
	}
	
	/**
	 * Reads the hourly temperature after the _lT marker. The text up to one character before the
	 * next '<' is the number, and that last character is the unit. Celsius is converted, so "21°C"
	 * gives 21 * 9 / 5 + 32 = 69.8, stored as 70. The card always holds Fahrenheit.
	 */
	private Boolean calcTempHour(String line, WeatherCard card) {
		String value = "_lT\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(">", pos), line.indexOf("<", pos + 1) - 1);
			Integer temp = Helper.getNumber(value);
			value = line.substring(line.indexOf("<", pos + 1) - 1, line.indexOf("<", pos + 1));
			if (value.compareToIgnoreCase("F")==0) {
				card.setTempercheF(temp);
			} else {
				card.setTempercheF(Math.round(temp.intValue() * 9.0f / 5.0f + 32f));
			}
			return true;
		}
	}
	/**
	 * Same parsing as calcTempHour for the _High marker, or _Low when no _High is on the line.
	 * Each matching line calls setTempercheF again.
	 */
	private Boolean calcTemp(String line, WeatherCard card) {
		String value = "_High\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			value = "_Low\">";
			pos = line.indexOf(value);
		}
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(">", pos), line.indexOf("<", pos + 1) - 1);
			Integer temp = Helper.getNumber(value);
			value = line.substring(line.indexOf("<", pos + 1) - 1, line.indexOf("<", pos + 1));
			if (value.compareToIgnoreCase("F")==0) {
				card.setTempercheF(temp);
			} else {
				card.setTempercheF(Math.round(temp.intValue() * 9.0f / 5.0f + 32f));
			}
			return true;
		}
	}
	
	/**
	 * Humidity is the text after the first space following the marker up to '%'. For example
	 * "Humidity 65%" gives 65.
	 */
	private Boolean calcHumidityHour(String line, WeatherCard card) {
		String value = "_H\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(" ", pos) + 1, line.indexOf("%", pos + 1));
			card.humidity = Integer.parseInt(value);
			return true;
		}
	}
	
	/**
	 * The wind text after the first space is split on spaces. The first word is the direction, and
	 * a second word that is not a number is added to it, so "NW 10 km/h" gives "NW". The text
	 * needs at least two words for values[1] to exist.
	 */
	private Boolean calcWinds(String line, WeatherCard card) {
		String value = "_Winds\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			value = "_WindsN\">";
			pos = line.indexOf(value);
		}
		if (pos == -1) {
			// gust lines are recognised but not parsed
			value = "_Gusts\">";
			pos = line.indexOf(value);
			if (pos == -1) {
				value = "_GustsN\">";
				pos = line.indexOf(value);
			}
			return pos != -1;
		} else {
			value = line.substring(line.indexOf(" ", pos) + 1, line.indexOf("<", pos + 1));
			String values[] = value.split(" ");
			card.windDirection = values[0];
			if (Helper.getNumber(values[1]) == WeatherCard.VALUE_NONE) {
				card.windDirection = card.windDirection + " " + values[1];
			}
			return true;
		}
	}
	
	/**
	 * Same parsing as calcWinds for the hourly _W marker, without the gust check.
	 */
	private Boolean calcWindsHour(String line, WeatherCard card) {
		String value = "_W\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(" ", pos) + 1, line.indexOf("<", pos + 1));
			String values[] = value.split(" ");
			card.windDirection = values[0];
			if (Helper.getNumber(values[1]) == WeatherCard.VALUE_NONE) {
				card.windDirection = card.windDirection + " " + values[1];
			}
			return true;
		}
	}
	
	/**
	 * Stores the text between the marker's '>' and the next '<'. The marker holds no '<', so
	 * searching from pos finds the closing tag.
	 */
	private Boolean calcDescription(String line, WeatherCard card) {
		String value = "_CurText\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			value = "_TextN\">";
			pos = line.indexOf(value);
		}
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(">", pos) + 1, line.indexOf("<", pos));
			card.description = value;
			return true;
		}
	}
	
	/**
	 * The +2 skips the '>' and one more character after it. The value is kept as raw text on the
	 * WeatherDay, not on a card.
	 */
	private Boolean calcSunrise(String line, WeatherDay card) {
		String value = "_Sunrise\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(">", pos) + 2, line.indexOf("<", pos));
			card.sunrise = value;
			return true;
		}
	}
	
	/**
	 * Only the _SunsetN marker is recognised for sunset.
	 */
	private Boolean calcSunset(String line, WeatherDay card) {
		String value = "_SunsetN\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(">", pos) + 2, line.indexOf("<", pos));
			card.sunset = value;
			return true;
		}
	}

	/**
	 * UV comes from a bar image path: the single character after "/5/" is parsed, so
	 * ".../indexes/Bars/5/3.png" gives 3. Only one digit is read.
	 */
	private Boolean calcUV(String line, WeatherCard card) {
		String value = "/indexes/Bars/5/";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf("/5/", pos) + 3, line.indexOf("/5/", pos) + 4);
			card.uvIndex = Integer.parseInt(value);
			return true;
		}
	}
	
	private Boolean calcUVHour(String line, WeatherCard card) {
		String value = "_UV\">";
		int pos = line.indexOf(value);
		if (pos == -1) {
			return false;
		} else {
			value = line.substring(line.indexOf(" ", pos) + 1, line.indexOf("<", pos + 1));
			card.uvIndex = Integer.parseInt(value);
			return true;
		}
	}
	
	/**
	 * The cookie is added to this client's store for the site's host and root path and expires 300
	 * seconds after it is made, so it goes with every request of that client.
	 */
	private void addCookie(DefaultHttpClient httpClient) {
		BasicClientCookie cookie = new BasicClientCookie("PreferencesZ", "V=1.0&Depth=1&Speed=2&Temp=1&TempAbbr=1&Pressure=1");
		cookie.setDomain("www.accuweather.com");
		cookie.setPath("/");
		cookie.setExpiryDate(new Date((new Date()).getTime() + (1000*300)));
		httpClient.getCookieStore().addCookie(cookie);
	}
	
	/**
	 * Random source for the header choices in addHeader, shared by all threads of this provider.
	 */
	Random rnd = new Random();
	
	/**
	 * Builds a year-month-day hour:minute:second stamp without zero padding. Then picks one of
	 * four User-Agent strings (three get the stamp appended, the Chrome one does not) and one of
	 * six Accept strings that differ only in their q weights.
	 */
	private void addHeader(HttpPost postRequest) {
		Date now = new Date();
		String dateStamp = String.valueOf((now.getYear() + 1900)) + "-" + //get year
		                String.valueOf((now.getMonth() + 1)) + "-" + //get month
		                String.valueOf(now.getDate()) + " " + //get day
		                String.valueOf(now.getHours()) + ":" + //get hour
		                String.valueOf(now.getMinutes()) + ":" + //get minute
		                String.valueOf(now.getSeconds()); //get second
		
		switch (rnd.nextInt(4)) {
		case 0:
			postRequest.setHeader("User-Agent",
					"Mozilla/5.0 (Windows NT 6.1; rv:2.0) Gecko/20100101 Firefox/4.0" + dateStamp);
			break;
		case 1:
			postRequest.setHeader("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.16 (KHTML, like Gecko) Chrome/10.0.648.204 Safari/534.16");
			break;
		case 2:
			postRequest.setHeader("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; fr; rv:1.9.2.16) Gecko/20110319 Firefox/3.6.16" + dateStamp);
			break;
		case 3:
			postRequest.setHeader("User-Agent",
					"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)" + dateStamp);
			break;
		}
		
		switch (rnd.nextInt(6)) {
		case 0:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.4,*/*;q=0.3");
			break;
		case 1:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.5,*/*;q=0.4");
			break;
		case 2:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.6,*/*;q=0.5");
			break;
		case 3:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.7,*/*;q=0.6");
			break;
		case 4:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.8,*/*;q=0.7");
			break;
		case 5:
			postRequest.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			break;
		}
        postRequest.setHeader("Connection", "keep-alive");
	}
	
	/**
	 * Fetches the hourly page for hour offset day*24 + time (day 2 at 21 gives hour=69) and
	 * returns a card, or null. There are up to three attempts, with a 1 s pause before each retry.
	 * A page without a temperature returns null at once without retrying, and only exceptions lead
	 * to another try.
	 */
	private WeatherCard loadWeatherData(String cityID, int day, int time) {
		WeatherCard card = null;
		String url = "http://www.accuweather.com/m/Hourly.aspx?cityid=";
		String dirrectLink = "";

		for (int i = 3; i > 0 ; i--) {
			String line = null;
			HttpClient httpClient = null;
			// A rebuilt redirect link survives only into an even-numbered pass. With i running 3,
			// 2, 1, a link found after attempt 3 is used by attempt 2, then cleared so attempt 1
			// uses the normal URL again.
			if (dirrectLink != "" && ((i % 2) == 1)) {
				dirrectLink = "";
			}
			try {
				if(i != 3){
					Thread.sleep(1000);
				}
				
				card = new WeatherCard();
				// Hours before 6 or after 18 count as night, so of the hours used by loadDayData,
				// 9 gives a day card and 21 a night card.
				if ((time % 24) < 6 ||	(time % 24) > 18) {
					card.isDay = false;
				}
				url = "http://www.accuweather.com/m/Hourly.aspx?cityid=" + cityID + "&hour=" + Integer.toString(day*24 + time) + "&lang=" + getCurentLang();
				if (dirrectLink != "") {
					url = "http://www.accuweather.com" + dirrectLink;
				}
				httpClient = new DefaultHttpClient();
				// these lines here let the http client handle our weird urls
				httpClient.getParams().setParameter(
                                "http.protocol.reject-relative-redirect", false);
				httpClient.getParams().setParameter(
				                "http.protocol.max-redirects", 20);
				httpClient.getParams().setParameter(
				                "http.protocol.allow-circular-redirects", true);
				addCookie((DefaultHttpClient)httpClient);
				HttpPost postRequest = new HttpPost(url);
				addHeader(postRequest);
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));
				
				// lineID counts "linebu" lines. Temperature, humidity, wind and UV are read only
				// before the first one, icons keep raising the card until the third, and the third
				// ends the read.
				int lineID = 0;
				while ((line  = reader.readLine()) != null) {
					calcIcon(line, card);
					
					if (lineID < 1) {
						calcTempHour(line, card);
						calcHumidityHour(line, card);
						calcWindsHour(line, card);
						calcUVHour(line, card);
					}
					if (line.indexOf("linebu") != -1) {
						lineID++;
						if (lineID == 3) {
							break;
						}
					}
				}
				reader.close();
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				if (card.getTemperche() != WeatherCard.VALUE_NONE) {
					updateProgress(updStatus + 1);
					return card;
				} else {
					return null;
				}
			} catch(Exception e) {
				e.printStackTrace();
				// When a redirect target is not a valid URI, the URISyntaxException sits two
				// causes deep in the ClientProtocolException. Its raw input is decoded, and each
				// path segment except the one starting with hourly.aspx is URL-encoded, so
				// "/m/some place/Hourly.aspx?x" becomes "/m/some+place/Hourly.aspx?x".
				if (e.getClass() == ClientProtocolException.class && e.getCause() != null && e.getCause().getCause() instanceof URISyntaxException) {
					// rebuild the redirect target with encoded path parts for the next try
					dirrectLink = Uri.decode(((URISyntaxException) e.getCause().getCause()).getInput());
					
					String[] links = dirrectLink.split("/");
					
					dirrectLink = "";
					for (String item: links) {
						if (item.length() > 0) {
							if (item.toLowerCase().startsWith("hourly.aspx")) {
								dirrectLink = dirrectLink + "/" + item;
								continue;
							}
							item = URLEncoder.encode(item);
							dirrectLink = dirrectLink + "/" + item;
						}
					}
				}
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches detail page day+1 and fills a day card up to the "linebu" line, then a night card up
	 * to "linebk". It succeeds only if the night card has a temperature. If every attempt throws,
	 * the WeatherDay is still returned with null day and night cards.
	 */
	private WeatherDay loadWeatherData(String cityID, int day) {
		WeatherDay weatherDay = new WeatherDay();	
		weatherDay.day = null;
		weatherDay.night = null;
		Date curTime = new Date();
		
		String url = null;
		for (int i = 3; i > 0 ; i--) {
			String line = null;
			WeatherCard curWeatherCard = null;
			HttpClient httpClient = null;
			try {
				if (i != 3) {
					Thread.sleep(1000);
				}
				curWeatherCard = new WeatherCard();	
				curWeatherCard.isDay = true;
				url = "http://www.accuweather.com/m/Details" + String.valueOf(day + 1) + ".aspx?cityid=" + cityID + "&lang=" + getCurentLang();
				httpClient = new DefaultHttpClient();
				// these lines here let the http client handle our weird urls
				httpClient.getParams().setParameter(
                                "http.protocol.reject-relative-redirect", false);
				httpClient.getParams().setParameter(
				                "http.protocol.max-redirects", 20);
				httpClient.getParams().setParameter(
				                "http.protocol.allow-circular-redirects", true);
				addCookie((DefaultHttpClient)httpClient);
				HttpPost postRequest = new HttpPost(url);
				addHeader(postRequest);
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(
				new InputStreamReader(response.getEntity().getContent()));
				
				while ((line  = reader.readLine()) != null) {
					int date = calcDate(line);
					// Only day 0 dates itself from the page: it steps from two days before now, a
					// day at a time, until the day of month matches. With today the 10th and the
					// page showing 11, it goes 8, 9, 10, 11. For other days curTime stays now, and
					// providerLoadWeather replaces it.
					if (date != -1 && day == 0) {
						curTime = new Date(curTime.getTime() - 1000 * 3600 * 24 * 2);
						while (curTime.getDate() != date) {
							curTime = new Date(curTime.getTime() + 1000 * 3600 * 24);
						}
					}
					calcIcon(line, curWeatherCard);
					calcTemp(line, curWeatherCard);
					calcWinds(line, curWeatherCard);
					calcUV(line, curWeatherCard);
					// Sunrise and sunset go straight onto weatherDay, which lives across attempts,
					// so values from a failed attempt can remain.
					calcSunrise(line, weatherDay);
					calcSunset(line, weatherDay);
					calcDescription(line, curWeatherCard);
					
					if (line.indexOf("linebu") != -1) {
						weatherDay.day = curWeatherCard;
						curWeatherCard = new WeatherCard();
						curWeatherCard.isDay = false;
					}
					if (line.indexOf("linebk") != -1) {
						weatherDay.night = curWeatherCard;
						break;
					}
				}
				reader.close();
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				if (curWeatherCard != null && curWeatherCard.getTemperche() != WeatherCard.VALUE_NONE) {
					updateProgress(updStatus + 1);
					weatherDay.date = curTime;
					return weatherDay;
				} else {
					return null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return weatherDay;
	}
	
	/**
	 * Runs one hourly fetch on its own thread. The result is read through getData only after join,
	 * and the city id is taken from _weather when the thread runs.
	 */
	private class ThreadDayPartParsing extends Thread {
		private int dayForParsing = 0;
		private int hourForParsing = 0;
		private WeatherCard dataWeather = null;
		public ThreadDayPartParsing(int day, int hour) {
			dayForParsing = day;
			hourForParsing = hour;
		}
		
		public WeatherCard getData() {
			return dataWeather;
		}
		
		public void run() {
			dataWeather = loadWeatherData(_weather.getCityInfo().CityID, dayForParsing, hourForParsing);
		}
	}
	
	/**
	 * Starts the 9 and 21 hour fetches before fetching the detail page, so all three run at once.
	 * The hourly threads are joined only when the detail result is non-null; otherwise their
	 * results are dropped. The morning card takes the day card's description and gives its
	 * humidity to it. The evening card takes the night description and gives it humidity and UV.
	 */
	private WeatherDay loadDayData(String cityID, int day){
		ThreadDayPartParsing dataMorning = new ThreadDayPartParsing(day, 9);
		ThreadDayPartParsing dataEvening = new ThreadDayPartParsing(day, 21);
		dataMorning.start();
		dataEvening.start();
		
		WeatherDay dayData = null;
		try {
			dayData = loadWeatherData(cityID, day);
		} catch (Exception e) {
			dayData = null;
		}
		
		if (dayData != null) {
			dayData.morning = null;
			dayData.evening = null;
			
			try {
				dataMorning.join();
				dataEvening.join();
				dayData.morning = dataMorning.getData();
				dayData.evening = dataEvening.getData();				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (dayData.day != null && dayData.morning != null) {
				dayData.day.parent = dayData; 
				dayData.morning.parent = dayData;
				dayData.morning.description = dayData.day.description;
				dayData.day.humidity = dayData.morning.humidity;
			}
			
			if (dayData.night != null && dayData.evening != null) {
				dayData.night.parent = dayData; 
				dayData.evening.parent = dayData;
				dayData.evening.description = dayData.night.description;
				dayData.night.humidity = dayData.evening.humidity;
				dayData.night.uvIndex = dayData.evening.uvIndex;
			}
			
			// An error status is set here when this one day has no cards. providerLoadWeather
			// later sets the final status from day 0 alone.
			if (dayData.morning == null && dayData.day == null && dayData.evening == null && dayData.night == null) {
				changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
			}
		} else {
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
		return dayData;
	}
	
	/**
	 * Runs loadDayData for one day offset on its own thread. The result is read through getData
	 * after join.
	 */
	private class ThreadDayParsing extends Thread {
		private int dayForParsing = 0;
		private WeatherDay dayWeather = null;
		public ThreadDayParsing(int day) {
			dayForParsing = day;
		}
		
		public WeatherDay getData() {
			return dayWeather;
		}
		
		public void run() {
			dayWeather = loadDayData(_weather.getCityInfo().CityID, dayForParsing);
		}
	}
	
	/**
	 * Returns an empty string for a null or empty id, and otherwise a link with no scheme to the
	 * first detail page in the current language.
	 */
	@Override
	protected String getLinkToCity(String cityID) {
		if (cityID == null || "".equals(cityID)) {
			return "";
		} else {
			return "www.accuweather.com/m/Details1.aspx?cityid=" + cityID + "&lang=" + getCurentLang();
		}
	}
}
