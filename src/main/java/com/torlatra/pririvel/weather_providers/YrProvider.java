/*
 * Fetches place search results and forecast feeds from yr.no and turns them into city lists and
 * weather days by matching fixed text markers line by line. providerLoadCityList scans the search
 * page's numbered result rows into _cityList. providerLoadWeather calls loadWeatherWeek, which
 * streams the forecast XML into period cards grouped by date and stores each finished day in
 * _weather. It then calls updateWeather, which fills missing periods from locally saved weather
 * for the same city. updStatus counts stored days and drives progress reporting between these
 * steps.
 */
package com.torlatra.pririvel.weather_providers;

import com.torlatra.pririvel.Helper;
import com.torlatra.pririvel.SunsetMng;
import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.SunsetValue;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.LocalDataMng;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.impl.cookie.BasicClientCookie;

public class YrProvider extends WeatherProvider{
	/**
	 * Number of days stored so far in the current load; updateProgress treats 5 as complete.
	 */
	private float updStatus=0;
	
	public YrProvider(){
		_providerInfo= new WeatherProviderInfo(WeatherProviderType.Yr);
	}
	
	/**
	 * Reports progress as a percentage of five days, e.g. value 3 gives (3/5)*100 = 60.
	 */
	private void updateProgress(float value){
		updStatus=value;
		updateProgressStatus((updStatus/5)*100);
	}
	
	@Override
	protected void providerLoadCityList() throws Exception {
        String url_link="http://www.yr.no/soek/soek.aspx?sted="+_cityName;
        // Each request carries this cookie, valid for 24 hours (86400000 ms) from now.
        BasicClientCookie paramCookie=new BasicClientCookie("brp","spr=eng&sti0=&sti1=&sti2=");
        paramCookie.setDomain("www.yr.no");
        paramCookie.setPath("/");
        paramCookie.setExpiryDate(new Date(new Date().getTime()+86400000L));
        // The city name is appended to the query as typed, without URL encoding.
        String response=WebMng.getResponse(url_link,true,paramCookie);  

        BufferedReader reader= new BufferedReader(new StringReader(response));
    	_cityList = new ArrayList<CityInfo>();

        String line;
        int counter=1;
        Boolean isNeedToAdd=false;
        while ((line = reader.readLine()) != null) {
        	
        	if(line.indexOf("yr-footer")!=-1) break;
        	
        	// Result rows are numbered from 1. The counter advances before any check, so a
        	// rejected row still keeps the numbering in step for the next row.
        	if(line.indexOf("<td>"+String.valueOf(counter)+"</td>")!=-1){
        		counter++;
        		// The link carrying the place ID and title sits two lines below the row number.
        		line=reader.readLine();
        		line = reader.readLine();
        		int pos=line.indexOf("href=");
        		// A link titled Other ends the whole scan, not just this row.
        		if(line.indexOf("title=\"Other\"")!=-1) break;
        		CityInfo city= new CityInfo();
        		city.providerInf=new WeatherProviderInfo(WeatherProviderType.Yr);
                // The ID is taken between the quote after href= and the first quote at or after
                // pos+6. Since href=" is six characters, that is the closing quote.
                city.CityID=line.substring(line.indexOf("\"",pos)+1, line.indexOf("\"",pos+6));
                city.Link=getLinkToCity(city.CityID);
                pos=line.indexOf("title=");
                city.CityName=line.substring(line.indexOf("\"",pos)+1, line.indexOf("\"",pos+7));
                // The inner loop counts lines containing a cell start: cell 2 holds the place type
                // and cell 3 the region.
                int tdNumber=0;
            	isNeedToAdd=false;
                while((line = reader.readLine()) != null){
                	if(line.indexOf("<td></td>")!=-1) break;
                	if(line.indexOf("<td>")!=-1) tdNumber++;
                	if(tdNumber==2&&line.indexOf("<td>")!=-1){
                		String type=line.substring(line.indexOf("<td>",0)+4, line.indexOf("</td>",0));
                		if(type==null||type=="") break;
                		// Any of these place types ends the row before the flag line is reached,
                		// so isNeedToAdd stays false and the place is skipped.
                		if(type.compareToIgnoreCase("Hotel")==0||
                				type.compareToIgnoreCase("Railroad station")==0||
                				type.compareToIgnoreCase("Mountains")==0||
                				type.compareToIgnoreCase("Mountain")==0||
                				type.compareToIgnoreCase("Nature reserve")==0||
                				type.compareToIgnoreCase("Lake")==0||
                				type.compareToIgnoreCase("Stream")==0||
                				type.compareToIgnoreCase("Beach")==0||
                				type.compareToIgnoreCase("Intermittent stream")==0||
                				type.compareToIgnoreCase("Hospital")==0||
                				type.compareToIgnoreCase("Point")==0||
                				type.compareToIgnoreCase("Spring")==0||
                				type.compareToIgnoreCase("School")==0||
                				type.compareToIgnoreCase("Church")==0||
                				type.compareToIgnoreCase("Mall")==0||
                				type.compareToIgnoreCase("Tower")==0||
                				type.compareToIgnoreCase("Building")==0||
                				type.compareToIgnoreCase("Coalfield")==0) break;
                		city.AdvancedInfo=type;
                	}
                	if(tdNumber==3){
                		pos=line.indexOf("title=");
                		if(pos!=-1){
                			// The region is the link text between the first > and the first <
                			// after title=.
                			city.RegionName=line.substring(line.indexOf(">",pos)+1, line.indexOf("<",pos));
                		}
                	}
                	// The flag image marks the end of a usable row. Its alt text is the country,
                	// and only rows reaching it are added to _cityList.
                	if(line.indexOf("fil.nrk.no/contentfile/web/icons/flags/")!=-1){
                		pos = line.indexOf("alt=");
                		city.CountryName=line.substring(line.indexOf("\"",pos)+1, line.indexOf("\"",pos+5));
                		isNeedToAdd=true;
                		break;
            		}
                }
                if(!isNeedToAdd) continue;
                _cityList.add(city);                
           }
        	// This check also runs on the last line the inner loop read, so a row's own closing
        	// markup can end the scan.
        	if(line.indexOf("class=\"menu-column\"")!=-1||line.indexOf("</html>")!=-1) break;
        }
        reader.close();
        changeCurentStatus(WebStatus.UPDATED_CITY);
	}


	@Override
	protected void providerLoadWeather() throws Exception {
		// Resetting here restarts the five-day progress count for each weather load.
		updStatus=0;
		// The constructor's empty day 0 stays in place unless the load stored a day.
		WeatherDay emptyDay=_weather.getDay(0);
		// The city ID comes from the city list entry, whose ID is the path taken from the search
		// link.
		loadWeatherWeek(_weather.getCityInfo().getCityID());
		if(_weather != null && _weather.getDay(0) != emptyDay){
			// Only a load that stored a new day 0 reaches the merge with saved data.
			updateWeather();
			changeCurentStatus(WebStatus.UPDATED_WEATHER);
		}else{
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateWeather(){
		WeatherData curentData=LocalDataMng.getWeather();
		// Saved weather is merged only when it comes from the same provider type and its city ID
		// matches, ignoring case.
		if(curentData!=null&&curentData.getProviderInfo().getType()==_weather.getProviderInfo().getType()
				&&curentData.getCityInfo().CityID.compareToIgnoreCase(_weather.getCityInfo().CityID)==0){
			for(int i=0;i<5;i++){
				WeatherDay day=_weather.getDay(i);
				if(day!=null&&(day.morning==null||day.day==null||day.evening==null||day.night==null)){
					// Dates are compared as day + month*32 + year*400. Day stays below 32 and
					// month*32 + day stays below 400, so each date gets its own key. For example,
					// 15 March 2024 (year 124, month 2) gives 15 + 64 + 49600 = 49679.
					int dayOfDate=day.date.getDate()+(day.date.getMonth())*32+(day.date.getYear())*400;
					for(int j=0;j<5;j++){
						WeatherDay dayOfCurrentWeather=curentData.getDay(j);
						if(dayOfCurrentWeather==null) continue;
						int dayOfDateCurent=dayOfCurrentWeather.date.getDate()+(dayOfCurrentWeather.date.getMonth())*32+(dayOfCurrentWeather.date.getYear())*400;
						if(dayOfDateCurent==dayOfDate){
							// Only empty periods are filled, so freshly loaded cards are never
							// replaced by saved ones.
							if(day.morning==null)day.morning=dayOfCurrentWeather.morning;
							if(day.day==null)day.day=dayOfCurrentWeather.day;
							if(day.evening==null)day.evening=dayOfCurrentWeather.evening;
							if(day.night==null)day.night=dayOfCurrentWeather.night;
							break;
						}
					}
				}
			}
		}
		// If day 0 has no period at all but day 1 exists, every day moves one slot earlier, and
		// slot 4 gets a new WeatherDay.
		if(_weather.getDay(1)!=null&&(_weather.getDay(0)==null||(_weather.getDay(0).morning==null&&_weather.getDay(0).day==null&&_weather.getDay(0).evening==null&&_weather.getDay(0).night==null))){
			_weather.setDay(0, _weather.getDay(1));
			_weather.setDay(1, _weather.getDay(2));
			_weather.setDay(2, _weather.getDay(3));
			_weather.setDay(3, _weather.getDay(4));
			_weather.setDay(4, new WeatherDay());
		}
	}

	/**
	 * Both stop methods do nothing, so a running load continues to its end.
	 */
	@Override
	public void stopLoadCityList() {}

	@Override
	public void stopLoadWeatherData() {}
	
	/**
	 * Adds the card to the day if the day of month matches. An undated day takes the card's date
	 * first. On a mismatch it returns false and changes nothing. Periods map as 0 night, 1
	 * morning, 2 day, 3 evening, and only morning and day cards are marked as daytime.
	 */
	private Boolean calcDay(WeatherDay day,WeatherCard card){
		if(day.date==null) day.date=card.dateOfCard;
		// Only the day of month is compared, so cards exactly one or more months apart would count
		// as the same day.
		if(day.date.getDate()!=card.dateOfCard.getDate()) return false;
		switch(card.dayPeriod){
			case 0:
				card.isDay=false;
				day.night=card;
				break;
			case 1:
				card.isDay=true;
				day.morning=card;
				break;
			case 2:
				card.isDay=true;
				day.day=card;
				break;
			case 3:
				card.isDay=false;
				day.evening=card;
				break;
		}
		card.parent=day;
		return true;
	}
	
	/**
	 * Reads location attributes when present on the line. Each value starts after the attribute
	 * name plus its opening quote (utcoffsetMinutes=" is 18 characters). The offset is turned from
	 * minutes to hours, e.g. 120 gives 2.0.
	 */
	private void calcPosition(String line,WeatherData data){
		int pos=line.indexOf("utcoffsetMinutes=");
		if(pos!=-1){
			String sUtc=line.substring(pos+18, line.indexOf("\"",pos+18));
			Float utc= Float.valueOf(sUtc);
			data.getCityInfo().UTC=utc/60;
		}
		
		pos=line.indexOf("latitude=");
		if(pos!=-1){
			String sLatitude=line.substring(pos+10, line.indexOf("\"",pos+10));
			Float latitude= Float.valueOf(sLatitude);
			data.getCityInfo().latitude=latitude;
			
			// Longitude is read only when latitude is on the same line.
			pos=line.indexOf("longitude=");
			String sLongitude=line.substring(pos+11, line.indexOf("\"",pos+11));
			Float longitude= Float.valueOf(sLongitude);
			data.getCityInfo().longitude=longitude;
		}
	}
	
	@SuppressWarnings("deprecation")
	private WeatherCard calcCard(String line){
		if(line.indexOf("time from=")==-1) return null;
		int pos=line.indexOf("period=");
		// The period is the single digit right after period=".
		int period=Integer.valueOf(line.substring(pos+8,pos+9));
		String strDat;
		if(period==0){
			pos=line.indexOf("to=");
			// A night card (period 0) is dated from its end time minus one day. For example, a
			// night ending on 2024-03-16 belongs to 2024-03-15. Other periods use their start
			// date. Both read the 10-character yyyy-mm-dd text.
			strDat=line.substring(pos+4,pos+14);
		}else{
			pos=line.indexOf("from=");
			strDat=line.substring(pos+6,pos+16);
		}
		int year=Integer.parseInt(strDat.split("-")[0]);
		int mounth=Integer.parseInt(strDat.split("-")[1]);
		int dayOfMounth=Integer.parseInt(strDat.split("-")[2]);
		// The date is built at local midnight with the deprecated constructor, which takes years
		// since 1900 and months counted from 0.
		Date dat=new Date(year-1900,mounth-1,dayOfMounth);
		if(period==0){
			dat=new Date(dat.getTime()-86400000);
		}
		Date curentDate=new Date();
		int curentDay=((curentDate.getYear())*400)+(curentDate.getMonth())*32+curentDate.getDate();
		int cardDay=((dat.getYear())*400)+(dat.getMonth())*32+dat.getDate();
		if(cardDay<curentDay) return null;
		WeatherCard card= new WeatherCard();
		card.dayPeriod=period;
		card.dateOfCard=dat;
		return card;
	}
	
	/**
	 * Sets cloud, precipitation and lightning from the three characters after <symbol number=".
	 * Numbers 1, 16 and any number not listed leave those fields untouched. The description always
	 * comes from the name attribute.
	 */
	private Boolean calcIcon(String line,WeatherCard card){
		int pos=line.indexOf("<symbol number=");
		if(pos==-1) return false;
		
		int imgNumber=Helper.getNumber(line.substring(pos+16,pos+19));
		switch(imgNumber){
			case 1:
				break;
			case 2:
				card.cloudType=CloudType.light;
				break;
			case 3:
				card.cloudType=CloudType.medium;
				break;
			case 4:
				card.cloudType=CloudType.strong;
				break;
			case 5:
				card.cloudType=CloudType.strong;
				card.precipitationType=PrecipitationType.rain_medium;
				break;
			case 6:
				card.cloudType=CloudType.strong;
				card.precipitationType=PrecipitationType.rain_medium;
				card.isLighting=true;
				break;
			case 7:
				card.cloudType=CloudType.light;
				card.precipitationType=PrecipitationType.snow_and_rain;
				break;
			case 8:
				card.cloudType=CloudType.light;
				card.precipitationType=PrecipitationType.snow_low;
				break;
			case 9:
				card.cloudType=CloudType.medium;
				card.precipitationType=PrecipitationType.rain_medium;
				break;
			case 10:
				card.cloudType=CloudType.strong;
				card.precipitationType=PrecipitationType.rain_high;
				card.isLighting=true;
				break;
			case 11:
				card.cloudType=CloudType.strong;
				card.precipitationType=PrecipitationType.rain_high;
				card.isLighting=true;
				break;
			case 12:
				card.cloudType=CloudType.medium;
				card.precipitationType=PrecipitationType.snow_and_rain;
				break;
			case 13:
				card.cloudType=CloudType.medium;
				card.precipitationType=PrecipitationType.snow_high;
				break;
			case 14:
				card.cloudType=CloudType.medium;
				card.precipitationType=PrecipitationType.snow_high;
				card.isLighting=true;
				break;
			case 15:
				card.cloudType=CloudType.medium;
				break;
			case 16:
				break;
			case 17:
				card.cloudType=CloudType.medium;
				break;
			case 18:
				card.cloudType=CloudType.strong;
				card.precipitationType=PrecipitationType.rain_medium;
				break;
			case 19:
				card.cloudType=CloudType.light;
				card.precipitationType=PrecipitationType.snow_low;
				break;
		}
		pos=line.indexOf("name=");
		card.description=line.substring(pos+6, line.indexOf("\"",pos+6));
		return true;
	}
	
	private Boolean calcTemperche(String line,WeatherCard card){
		int pos=line.indexOf("<temperature");
		if(pos==-1) return false;
		// value= is searched from the start of the line, not after <temperature.
		pos=line.indexOf("value=");
		
		int t=Helper.getNumber(line.substring(pos+7,line.indexOf("\"",pos+7)));
		// Celsius values are stored in Fahrenheit, e.g. 20 gives 20*9/5+32 = 68. Any other unit is
		// stored unchanged.
		if(line.indexOf("celcius")!=-1||line.indexOf("celsius")!=-1){
			card.setTempercheF(Math.round(t*9f/5f+32f));
		} else
			card.setTempercheF(t);
		return true;
	}

    private Boolean calcPressure(String line,WeatherCard card) {
        if(line.indexOf("<pressure")==-1) return false;
        int pos = line.indexOf("value=");
        String value = line.substring(pos + 7, line.indexOf("\"", pos + 7));
        Integer pressure = Helper.getNumber(value);
        card.setPressureIn_hPa(pressure);
        return true;
    }
	
	/**
	 * A line containing windDirection is handled as direction only, even if it also mentions
	 * speed.
	 */
	private Boolean calcWinds(String line,WeatherCard card){
		int pos=line.indexOf("windDirection");
		if(pos!=-1){
			pos=line.indexOf("code=");
			String value=line.substring(pos+6, line.indexOf("\"",pos+6));
			card.windDirection=value;
			return true;
		}
		if(line.indexOf("windSpeed")!=-1){
			pos=line.indexOf("mps=");
			// Speed in metres per second is scaled to km/h, e.g. 5 m/s gives 18.
			card.setWindInKmh(Helper.getNumber(line.substring(pos+5, line.indexOf("\"",pos+5)))*3.6f);
			return true;
		}
		return false;
	}
	
	private Boolean calcSunset(String line,WeatherDay day){
		int pos=line.indexOf("<sun");
		if(pos!=-1){
			// Takes the eight characters hh:mm:ss after rise=" and the 11-character yyyy-mm-ddT
			// date. For example, rise="2024-03-15T06:12:34" gives 06:12:34. The set value is read
			// the same way with its shorter 5-character prefix.
			String value=line.substring(line.indexOf("rise=",pos)+17, line.indexOf("rise=",pos)+25);
			day.sunrise=value;
			value=line.substring(line.indexOf("set=",pos)+16, line.indexOf("set=",pos)+24);
			day.sunset=value;
			return true;
		}
		return false;
	}
	
	//////////////////Load and parse weather
	private  void loadWeatherWeek(String cityID) {
		try {
			updStatus=0;
            // The encoded ID is joined directly to the host and feed name, so its own slashes,
            // restored from %2F, form the path.
            String url_link="http://www.yr.no"+URLEncoder.encode(cityID)+"forecast.xml";
            url_link=url_link.replaceAll("%2F", "/");
            BasicClientCookie paramCookie=new BasicClientCookie("brp","spr=eng&sti0=&sti1=&sti2=");
            paramCookie.setDomain("www.yr.no");
            paramCookie.setPath("/");
            paramCookie.setExpiryDate(new Date(new Date().getTime()+86400000L));
            String response=WebMng.getResponse(url_link,true,paramCookie);
            
            BufferedReader reader= new BufferedReader(new StringReader(response));

            String line;
            // Attributes read before the first time line go to this placeholder card, which is
            // never stored.
            WeatherCard card=new WeatherCard();
            
            WeatherDay day= new WeatherDay();
            day.SetAllToNull();
            // The first day starts dated today, so a first card from a later date finishes this
            // day at once and stores it with no periods.
            day.date=new Date();
            int dayNumber=0;
            
            while ((line = reader.readLine()) != null) {
            		// Every line is offered to each parser in turn. Each parser ignores lines
            		// without its marker, so their order only matters within one line.
            		calcSunset(line,day);
            		calcPosition(line,_weather);
            		WeatherCard cardTmp=calcCard(line);
            		if(cardTmp != null) card=cardTmp;
            		
            		// A card whose date differs from the day being built closes that day. A day is
            		// stored only at that point, so the day still open when the feed ends is never
            		// stored.
            		if(cardTmp!=null&&calcDay(day,card)==false){
            			
            			//if the feed gave no sunrise or sunset, compute them from the city location
                        if((day.sunrise=="" || day.sunset=="")&&_weather.getCityInfo().isLocationDefine()){
                            SunsetValue value=SunsetMng.calcSunset(day.date,-_weather.getCityInfo().longitude, _weather.getCityInfo().latitude, _weather.getCityInfo().UTC);
                            day.sunrise=value.sunrise;
                            day.sunset=value.sunset;
                        }

                        _weather.setDay(dayNumber, day);
            			dayNumber++;
            			// Days are stored at indexes 0 through 5. After the store at 5 the count
            			// reaches 6 and the loop stops.
            			if(dayNumber>5) break;
            			updateProgress(updStatus+1);
            			day= new WeatherDay();
            			day.SetAllToNull();
            			// The card that closed the previous day becomes the first period of the
            			// new one.
            			calcDay(day,card);
            		}

            		// These parsers fill the current card from the lines that follow its time
            		// line, until the next time line replaces it.
            		calcIcon(line,card);
            		calcTemperche(line,card);
                    calcPressure(line,card);
            		calcWinds(line,card);
            		
            	}
            reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed load reports an error here. Days stored before the failure are dropped, so
			// the caller's day 0 check reports no success afterwards.
			_weather=null;
			changeCurentStatus(WebStatus.UPDATED_WEATHER_ERROR);
		}
	}
	
	@Override
	protected String getLinkToCity(String id) {
		if(id==null||"".equals(id)) return "";
		return "www.yr.no"+id;
	}
}
