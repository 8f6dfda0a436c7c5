/*
 * Keeps the app's settings in the default SharedPreferences and mirrors most of them in fields so
 * that reads do not go back to storage. The constructor picks unit defaults from the device
 * locale. It then calls initVar, which reads the eagerly cached values and then loadWeather, which
 * restores the saved forecast for the current city ID. Other fields are read lazily on the first
 * getter call, using -1, 0 or an empty string as the not-yet-read marker. Most setters write the
 * field and commit at once; some also redraw widgets or start or stop UpdateService. Per-widget
 * values are keyed by widget ID and are never cached.
 */
package com.torlatra.pririvel.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.torlatra.pririvel.LicenseManager;
import com.torlatra.pririvel.R;
import com.torlatra.pririvel.ResourceManager;
import com.torlatra.pririvel.WidgetManager;
import com.torlatra.pririvel.enums.CloudType;
import com.torlatra.pririvel.enums.PrecipitationType;
import com.torlatra.pririvel.services.UpdateService;

import java.util.Date;
import java.util.Locale;

public class LocalSettings
{
public int intVer=0;
public  String inputCityName="";
/**
 * Built on the first getDemoWeather call and reused for the life of this object.
 */
private WeatherWeek demoWeather= null;
/**
 * Null when no saved forecast could be deserialized for the current city ID, until setWeather
 * accepts one.
 */
private WeatherWeek curentWeather = null;
private GeneralCityList cityList = null;
private Context ctx = null;
private SharedPreferences settings;
/**
 * One editor is obtained in the constructor and shared by every setter; each write commits right
 * away.
 */
private Editor editor;

private Boolean isOnlyWifi = false;
private Boolean isShowFps = false;
private Boolean isShowDialog = true;

private Boolean isMs = true;
private Boolean isF = true;
private Boolean is24 = true;

/**
 * Locale-based fallbacks used by initVar when the isMs or isF keys are absent; the constructor
 * overwrites these initial values.
 */
private Boolean defIsMs = true;
private Boolean defIsF = true;

private Boolean isDemo = false;

/**
 * 0 - служба обновления остановлена
 */
private int updateTime = 6;

private int SelectedBackground = 0;
/**
 * -1 means not yet read from preferences; the matching getter loads it on first use.
 */
private int showClickEffect = -1;
private int moveOnSlide = -1;
private int tempPos = -1;

/**
 * 0 doubles as the not-yet-read marker, so a stored 0 is read from preferences again on every
 * getter call; the same applies to lastUpdateTime and lastUpdateVer.
 */
private int serverVer = 0;

private int providerId = -1;

private long lastUpdateTime = 0;
private long lastUpdateVer = 0;

/**
 * An empty string marks these as not yet read; their getters fill them from preferences on demand.
 */
private String weatherProviderLink = "";
private String serverVerName = "";

private String CityID = "";
private String CityName = "";
private String lastCityName = "";

public LocalSettings(Context context)
{
	super();
	this.ctx = context;
	settings = PreferenceManager.getDefaultSharedPreferences(ctx);
	editor = settings.edit();
	// Only the US, CA and JA country codes choose isF true and isMs false. Any other code, for
	// example DE, gives isF false and isMs true.
	String country = Locale.getDefault().getCountry();
	if (0==country.compareToIgnoreCase("US") || 0==country.compareToIgnoreCase("CA") || 0==country.compareToIgnoreCase("JA"))
	{
		defIsF = true;
		defIsMs = false;
	}
	else
	{
		defIsF = false;
		defIsMs = true;
	}
	
	// Must run after the defaults above are set, because initVar falls back to defIsF and defIsMs.
	initVar();
}

public void initVar()
{
	SelectedBackground = settings.getInt("SelectedBackground", 0);
	CityID = settings.getString("CityID", "");
	CityName = settings.getString("CityName", "");
	// A missing key yields true here, so a fresh install starts in demo mode even though the field
	// starts as false.
	isDemo = settings.getBoolean("isDemo", true);
	isShowFps = settings.getBoolean("isShowFps", false);
	isShowDialog = settings.getBoolean("isShowDialog", true);
	
	isF = settings.getBoolean("isF", defIsF);
	// With no stored choice, the system's 24-hour clock setting is used.
	is24 = settings.getBoolean("is24", android.text.format.DateFormat.is24HourFormat(ctx));
	isMs = settings.getBoolean("isMs", defIsMs);
	
	isOnlyWifi = settings.getBoolean("wifiOnly", false);
	updateTime = settings.getInt("updateTime", 6);

	// Runs after CityID is read, because the forecast is deserialized under getCityID.
	loadWeather();
}

public void loadWeather()
{
	this.curentWeather = new WeatherWeek();
	// Deserealize reports failure by returning something other than true; the forecast is then
	// dropped, and getWeather returns null.
	if(curentWeather.Deserealize(getCityID(), getSharedPreferences()) != true)
	{
		this.curentWeather =null;
	}
	else
	{
		// Also persists the saved forecast's creation time as the last update time.
		setLastUpdateTime(curentWeather.dateOfCreate.getTime());
	}
}

public void setCityList(GeneralCityList newList)
{
	this.cityList = newList;
}

public GeneralCityList getCityList()
{
	return this.cityList;
}

public void setWeatherProviderLink(String newValue)
{
	this.weatherProviderLink = newValue;
	editor.putString("weatherProviderLink", this.weatherProviderLink);
	editor.commit();
}

public String getWeatherProviderLink()
{
	// Reloads from preferences while the cached value is empty; a stored empty string therefore
	// causes a read on every call.
	if(this.weatherProviderLink == "")
	{
		this.weatherProviderLink = this.settings.getString("weatherProviderLink", "");	
	}
	return this.weatherProviderLink;
}

public void setServerVerName(String ver)
{
	this.serverVerName = ver;

	editor.putString("serverVerName", this.serverVerName);
	editor.commit();
}

public String getServerVerName()
{
	if(this.serverVerName == "")
	{
		this.serverVerName = this.settings.getString("serverVerName", "");
	}
	return this.serverVerName;
}

public void setServerVer(int ver)
{
	this.serverVer = ver;
	
	editor.putInt("serverVer", this.serverVer);
	editor.commit();
}

public int getServerVer()
{
	if(this.serverVer == 0)
	{
		this.serverVer = this.settings.getInt("serverVer", 0);
	}
	return this.serverVer;
}

public WeatherWeek getDemoWeather()
{
	if(this.demoWeather == null)
	{
		this.demoWeather = new WeatherWeek();
		// Random fills the whole week first; only days 0 to 3 are then overwritten with the fixed
		// values below, and any later days keep their random values.
		this.demoWeather.Random();
		WeatherDay tempday = this.demoWeather.getDay(0);
		tempday.morning.setTempercheF(14);
		tempday.morning.cloudType = CloudType.light;
		tempday.morning.precipitationType = PrecipitationType.rain_low;
		tempday.morning.isLighting = false;
	
		tempday.day.setTempercheF(16);
		tempday.day.cloudType = CloudType.none;
		tempday.day.precipitationType = PrecipitationType.rain_low;
		tempday.day.isLighting = false;
		tempday.day.description = "Description for day";
		
		tempday.evening.setTempercheF(13);
		tempday.evening.cloudType = CloudType.medium;
		tempday.evening.precipitationType = PrecipitationType.rain_high;
		tempday.evening.isLighting = false;
		
		tempday.night.setTempercheF(9);
		tempday.night.cloudType = CloudType.strong;
		tempday.night.precipitationType = PrecipitationType.rain_high;
		tempday.night.isLighting = true;
		demoWeather.setDay(0, tempday);
		
		tempday = this.demoWeather.getDay(1);
		
		tempday.morning.setTempercheF(-4);
		tempday.morning.cloudType = CloudType.medium;
		tempday.morning.precipitationType = PrecipitationType.snow_low;
		tempday.morning.isLighting = false;
	
		tempday.day.setTempercheF(-1);
		tempday.day.cloudType = CloudType.light;
		tempday.day.precipitationType = PrecipitationType.none;
		tempday.day.isLighting = false;
		
		tempday.evening.setTempercheF(1);
		tempday.evening.cloudType = CloudType.medium;
		tempday.evening.precipitationType = PrecipitationType.snow_and_rain;
		tempday.evening.isLighting = false;
		
		tempday.night.setTempercheF(-5);
		tempday.night.cloudType = CloudType.medium;
		tempday.night.precipitationType = PrecipitationType.snow_high;
		tempday.night.isLighting = false;
		
		this.demoWeather.setDay(1, tempday);
		
		tempday = this.demoWeather.getDay(2);

		
		tempday.morning.setTempercheF(-10);
		tempday.morning.cloudType = CloudType.medium;
		tempday.morning.precipitationType = PrecipitationType.snow_high;
		tempday.morning.isLighting = false;
	
		tempday.day.setTempercheF(-15);
		tempday.day.cloudType = CloudType.strong;
		tempday.day.precipitationType = PrecipitationType.snow_high;
		tempday.day.isLighting = false;
		
		tempday.evening.setTempercheF(-13);
		tempday.evening.cloudType = CloudType.light;
		tempday.evening.precipitationType = PrecipitationType.snow_low;
		tempday.evening.isLighting = false;
		
		tempday.night.setTempercheF(-15);
		tempday.night.cloudType = CloudType.light;
		tempday.night.precipitationType = PrecipitationType.none;
		tempday.night.isLighting = false;		
	
		this.demoWeather.setDay(2, tempday);
		tempday = this.demoWeather.getDay(3);

		tempday.morning.setTempercheF(-5);
		tempday.morning.cloudType = CloudType.light;
		tempday.morning.precipitationType = PrecipitationType.none;
		tempday.morning.isLighting = false;

		tempday.day.setTempercheF(-1);
		tempday.day.cloudType = CloudType.medium;
		tempday.day.precipitationType = PrecipitationType.none;
		tempday.day.isLighting = false;

		tempday.evening.setTempercheF(4);
		tempday.evening.cloudType = CloudType.strong;
		tempday.evening.precipitationType = PrecipitationType.rain_high;
		tempday.evening.isLighting = true;

		tempday.night.setTempercheF(6);
		tempday.night.cloudType = CloudType.light;
		tempday.night.precipitationType = PrecipitationType.rain_low;
		tempday.night.isLighting = false;

		this.demoWeather.setDay(3, tempday);
	}
	return this.demoWeather;
}

public WeatherWeek getWeather()
{
	return this.curentWeather;
}

public int getProviderId()
{
	if(this.providerId == -1)
	{
		// Falls back to provider 1 when nothing is stored.
		this.providerId= this.settings.getInt("providerId", 1);
	}
	return this.providerId;
}

public void setProviderId(int id)
{
	this.providerId = id;
	editor.putInt("providerId", this.providerId);
	editor.commit();
}

public long getLastUpdateVerTime()
{
	if(this.lastUpdateVer == 0)
	{
		this.lastUpdateVer = this.settings.getLong("lastUpdateVer", 0);
	}
	return this.lastUpdateVer;
}

public void setLastUpdateVerTime(long value)
{
	this.lastUpdateVer = value;
	editor.putLong("lastUpdateVer", this.lastUpdateVer);
	editor.commit();
}

public long getLastUpdateTime()
{
	if(this.lastUpdateTime == 0)
	{
		this.lastUpdateTime= this.settings.getLong("lastUpdateTime", 0);	
	}
	return this.lastUpdateTime;
}

public void setLastUpdateTime(long value)
{
	this.lastUpdateTime = value;
	editor.putLong("lastUpdateTime", this.lastUpdateTime);
	editor.commit();
}

public int getTempPos()
{
	if(this.tempPos == -1)
	{
		// Defaults to 1 when the key is absent.
		this.tempPos= this.settings.getInt("tempPos", 1);	
	}
	return this.tempPos;
}

public void setTempPos(int value)
{
	this.tempPos = value;
	editor.putInt("tempPos", this.tempPos);
	editor.commit();
	
}

public Boolean getShowClickEffect()
{
	if(this.showClickEffect == -1)
	{
		// Stored as an int, 1 or 0; a missing key gives 1, so the effect is on by default.
		this.showClickEffect= this.settings.getInt("showClickEffect", 1);	
	}
	// Any stored value other than 1 reads as false.
	return this.showClickEffect==1?true:false;
}

public void setShowClickEffect(Boolean value)
{
	if (value)
		this.showClickEffect = 1;
	else
		this.showClickEffect = 0;

	editor.putInt("showClickEffect", this.showClickEffect);
	editor.commit();
	
}


public Boolean getMoveDayOnSlide()
{
	if(this.moveOnSlide == -1)
	{
		// A missing key gives 0, so this option is off by default.
		this.moveOnSlide= this.settings.getInt("moveOnSlide", 0);	
	}
	return this.moveOnSlide==1?true:false;
}

public void setMoveDayOnSlide(Boolean value)
{
	if (value)
		this.moveOnSlide = 1;
	else
		this.moveOnSlide = 0;
	
	editor.putInt("moveOnSlide", this.moveOnSlide);
	editor.commit();
	
}

public void setWeather(WeatherWeek newData)
{
	// Rejects the data if it is null, if day 0 or day 1 is missing, or if either of those days has
	// no period with a temperature other than VALUE_NONE. For example, day 1 with all four periods
	// at VALUE_NONE is refused. The method then returns silently, and the current forecast, the
	// stored data and the widgets stay unchanged.
	if(newData==null||
			newData.getDay(0)==null||
			newData.getDay(1)==null||
			!((newData.getDay(0).morning!=null && newData.getDay(0).morning.getTemperche()!=WeatherCard.VALUE_NONE) || 
					(newData.getDay(0).day!=null && newData.getDay(0).day.getTemperche()!=WeatherCard.VALUE_NONE) || 
					(newData.getDay(0).evening!=null && newData.getDay(0).evening.getTemperche()!=WeatherCard.VALUE_NONE) ||
					(newData.getDay(0).night!=null && newData.getDay(0).night.getTemperche()!=WeatherCard.VALUE_NONE)) ||
					!((newData.getDay(1).morning!=null && newData.getDay(1).morning.getTemperche()!=WeatherCard.VALUE_NONE) || 
					(newData.getDay(1).day!=null && newData.getDay(1).day.getTemperche()!=WeatherCard.VALUE_NONE) || 
					(newData.getDay(1).evening!=null && newData.getDay(1).evening.getTemperche()!=WeatherCard.VALUE_NONE) ||
					(newData.getDay(1).night!=null && newData.getDay(1).night.getTemperche()!=WeatherCard.VALUE_NONE)))
	{
		return;
	}

	// Links each period of days 0 to 4 back to its day. A null day or period throws inside the
	// try; the rest of that day is skipped, the trace is printed, and the loop moves on to the
	// next day.
	for(int i=0; i<5; i++)
	{
		try
		{
			newData.getDay(i).morning.parent = newData.getDay(i);
			newData.getDay(i).day.parent = newData.getDay(i);
			newData.getDay(i).evening.parent = newData.getDay(i);
			newData.getDay(i).night.parent = newData.getDay(i);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// The creation time is replaced with now before saving, so the stored forecast and
	// lastUpdateTime agree.
	newData.dateOfCreate = new Date();
	this.curentWeather = newData;
	// Saved under the current city ID, so loadWeather finds it only while CityID keeps the same
	// value.
	curentWeather.Serealize(getCityID(), getSharedPreferences());
	setLastUpdateTime(curentWeather.dateOfCreate.getTime());
	WidgetManager.updateWidget(ctx);
}

public int getWigetDay(int id)
{
	// Returns -1 when no day has been stored for this widget ID.
	return settings.getInt("Widget_Id_Day_"+String.valueOf(id), -1);
}

/**
 * Takes the value first and the widget ID second; setIsWigetEnabled takes them in the opposite
 * order.
 */
public void setWigetDay(int day, int id)
{
	editor.putInt("Widget_Id_Day_"+String.valueOf(id), day);
	editor.commit();
}

public String getWigetActivity(int id)
{
	return settings.getString("Widget_Id_Activity_"+String.valueOf(id), "");
}

public void setWigetActivity(String activ, int id)
{
	editor.putString("Widget_Id_Activity_"+String.valueOf(id), activ);
	editor.commit();
}

public Boolean getIsWigetEnabled(int id)
{
	return settings.getBoolean("IsWigetEnabled_"+String.valueOf(id), false);
}

public void setIsWigetEnabled(int id, Boolean value)
{
	editor.putBoolean("IsWigetEnabled_"+String.valueOf(id), value);
	editor.commit();
}

public String getWigetSkin(int id)
{
	return settings.getString("Widget_Id_Skin_"+String.valueOf(id), "");
}

public void setWigetSkin(String style, int id)
{
	editor.putString("Widget_Id_Skin_"+String.valueOf(id), style);
	editor.commit();
}

public int getWigetSkinSubId(int widgetId)
{
	return settings.getInt("Widget_SubId_Skin_"+String.valueOf(widgetId), 0);
}

public void setWigetSkinSubId(int subId, int widgetId)
{
	editor.putInt("Widget_SubId_Skin_"+String.valueOf(widgetId), subId);
	editor.commit();
}

public Boolean getWigetShowUpdateTime(int id)
{
	return settings.getBoolean("Widget_Id_Update_"+String.valueOf(id), false);
}

public void setWigetShowUpdateTime(Boolean showTime, int id)
{
	editor.putBoolean("Widget_Id_Update_"+String.valueOf(id), showTime);
	editor.commit();
}

/**
 * Возвращает Id ресурса для фона
 * @return Id ресурс
 */
public int getBackgroundID()
{
	int selectedResID = 0;

	// Maps the stored index to a resource; any index not listed falls back to the canyon image.
	switch(SelectedBackground)
	{
	case 0:
		selectedResID=R.drawable.canyon;
		break;
	case 1:
		selectedResID=R.drawable.forest;
		break;
	case 2:
		selectedResID=R.drawable.island;
		break;
	case 3:
		selectedResID=R.drawable.ocean;
		break;
	case 4:
		selectedResID=R.drawable.plain;
		break;
	case 5:
		selectedResID=R.id.item_select_image;
		break;
	default: 
		selectedResID=R.drawable.canyon;
		break;
	}
	return selectedResID;
}

/**
 * Clears every key, including per-widget settings and saved weather, marks the lazily read fields
 * as not yet read, then reloads fields from defaults; current weather becomes null if nothing can
 * be read back.
 */
public void resetSettings()
{
	editor.clear();
	editor.commit();
	providerId = -1;
	tempPos = -1;
	showClickEffect = -1;
	moveOnSlide = -1;
	serverVer = 0;
	lastUpdateTime = 0;
	lastUpdateVer = 0;
	weatherProviderLink = "";
	serverVerName = "";
	lastCityName = "";
	initVar();
}

public int getSelectedBackground()
{
	return SelectedBackground;
}

public void setSelectedBackground(int newBackground)
{
	// Releases the resource of the old background before the index changes, because
	// getBackgroundID reads SelectedBackground.
	ResourceManager.clearResource(this.getBackgroundID());
	SelectedBackground=newBackground;
	editor.putInt("SelectedBackground", SelectedBackground);
	editor.commit();
}

/**
 * 0 - служба обновления остановлена.
 * Без состояния лицензии 1 значения меньше 6 поднимаются до 6.
 */
public int getUpdateTime()
{
	if (LicenseManager.getCurentState()!=1)
	{
		// The raised value is written back to the field only, not to preferences. For example, a
		// stored 3 with license state 2 returns 6, while preferences still hold 3.
		if(updateTime<6 && updateTime !=0) {updateTime=6;}
	}
	return updateTime;
}

public void setUpdateTime(int newValue)
{
	updateTime = newValue;
	editor.putInt("updateTime", updateTime);
	editor.commit();
	// The preference is saved even with no context; the service is only started or stopped when
	// ctx is set.
	if(ctx!=null)
	{
		// 0 stops UpdateService; any other value asks for it to be started.
		if (0==updateTime){
			ctx.stopService(new Intent(ctx, UpdateService.class));
		} else {
			ctx.startService(new Intent(ctx, UpdateService.class));
		}
	}
}

/**
 * Возвращает статус использовать WI-FI или нет
 * @return true-использовать WI-FI, false-любое подключение
 */
public Boolean getWifiOnly()
{
	return isOnlyWifi;
}

public void setWifiOnly(Boolean newValue)
{
	isOnlyWifi = newValue;
	editor.putBoolean("wifiOnly", isOnlyWifi);
	editor.commit();
}

public Boolean getIsShowDialog()
{
	return isShowDialog;
}

public void setIsShowDialog(Boolean newValue)
{
	isShowDialog = newValue;
	editor.putBoolean("isShowDialog", isShowDialog);
	editor.commit();
}

public Boolean getIsShowFps()
{
	return isShowFps;
}

public void setIsShowFps(Boolean newValue)
{
	isShowFps = newValue;
	editor.putBoolean("isShowFps", isShowFps);
	editor.commit();
}

public Boolean getIsMs()
{
	return isMs;
}

public void setIsMs(Boolean newValue)
{
	isMs = newValue;
	editor.putBoolean("isMs", isMs);
	editor.commit();
}

public Boolean getIsF()
{
	return isF;
}

public void setIsF(Boolean newValue)
{
	isF = newValue;
	editor.putBoolean("isF", isF);
	editor.commit();
	// Committed first, so the widgets are redrawn with the new unit setting.
	WidgetManager.updateWidget(ctx);
}

public Boolean getIs24()
{
	return is24;
}

public void setIs24(Boolean newValue)
{
	is24 = newValue;
	editor.putBoolean("is24", is24);
	editor.commit();
	// Same ordering as setIsF: the commit comes before the widget redraw.
	WidgetManager.updateWidget(ctx);
}

public Boolean getIsDemo()
{
	return isDemo;
}

public void setIsDemo(Boolean newValue)
{
	isDemo = newValue;
	editor.putBoolean("isDemo", isDemo);
	editor.commit();
}

public String getCityName()
{
	return CityName;
}

public void setCityName(String newName)
{
	CityName=newName;
	// A null name changes the field but not preferences, so the previous stored name returns after
	// the next initVar.
	if (null!=editor && null!=CityName){
		editor.putString("CityName", CityName);
		editor.commit();
	}
}

public String getLastCity()
{
	if(lastCityName == "")
	{
		lastCityName = settings.getString("lastCityName", "");
	}
	return lastCityName;
}

public void setLastCity(String newName)
{
	lastCityName = newName;
	if (null!=editor && null!=lastCityName){
		editor.putString("lastCityName", lastCityName);
		editor.commit();
	}
}

public String getCityID()
{
	return CityID;
}

/**
 * Does not reload the forecast; call loadWeather afterwards to read the forecast saved for the new
 * ID.
 */
public void setCityID(String newID)
{
	CityID=newID;
	// As in setCityName, a null ID is kept only in memory.
	if (null!=editor && null!=CityID){
		editor.putString("CityID", CityID);
		editor.commit();
	}
}

public SharedPreferences getSharedPreferences()
{
	return this.settings;
}

public Integer getVerChangelog()
{
	// Returns -1 when no changelog version has been recorded.
	return settings.getInt("verChangelog", -1);
}

public void setVerChangelog(Integer ver)
{
	// The Integer is unboxed here, so passing null throws a NullPointerException before anything
	// is written.
	editor.putInt("verChangelog", ver);
	editor.commit();
}
}
