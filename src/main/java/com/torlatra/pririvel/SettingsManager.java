/*
 * Gives the whole app static access to one shared LocalSettings instance, which init creates from
 * a Context. Every getter and setter forwards to that instance. Until init has run, setters do
 * nothing and getters return a fixed fallback instead of throwing. The fallbacks differ per
 * setting: true, false, 0, 1, -1, 6, an empty string, null, "Default" or the canyon drawable.
 * These are the values callers see before init.
 */
package com.torlatra.pririvel;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlatra.pririvel.data.GeneralCityList;
import com.torlatra.pririvel.data.LocalSettings;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.data.WeatherWeek;

public class SettingsManager {
	
	/**
	 * Null until init, and every method below checks it before use.
	 */
	private static LocalSettings settings = null;
	
	public static String inputCityName = "";
	
	public static Integer intVer = 0;
	
	public static LocalSettings getSettings(){
		return settings;
	}
	
	/**
	 * A second call keeps the existing object and only calls initVar on it, so the context passed
	 * in later is not used.
	 */
	public static void init(Context context){
		
		if (settings == null)
			settings = new LocalSettings(context);
		else
			settings.initVar();
	
	}
	
	/**
	 * Both maintenance calls are silently skipped before init.
	 */
	public static void loadWeather() {
		if (settings != null) 
			settings.loadWeather();
	}
	
	public static void resetSettings(){
		if (settings != null) 
			settings.resetSettings();
	}		
	
	/**
	 * Null before init.
	 */
	public static WeatherWeek getDemoWeather(){
		WeatherWeek res = null;
		
		if (settings != null)
			res = settings.getDemoWeather();
		
		return res;
	}
	
	/**
	 * Widget settings are keyed by widget id. Before init, every widget reads as not enabled.
	 */
	public static Boolean getIsWigetEnabled(int WigetId) {
		Boolean res = false;
		
		if (settings != null)
			res = settings.getIsWigetEnabled(WigetId);
		
		return res;
	}
	public static void setIsWigetEnabled(int WigetId, Boolean IsWigetEnabled) {		
		
		if (settings != null)
			settings.setIsWigetEnabled(WigetId, IsWigetEnabled);
	}
	
	/**
	 * The city list reads as null before init.
	 */
	public static void setCityList(GeneralCityList newList){
		if (settings != null)
			settings.setCityList(newList);
	}
	
	public static GeneralCityList getCityList(){
		GeneralCityList res = null;
		if (settings != null)
			res = settings.getCityList();
		return res;
	}
	
	/**
	 * Null before init, whereas getCityName returns an empty string.
	 */
	public static String getLastCity(){
		String res = null;
		if (settings != null)
			res = settings.getLastCity();
		return res;
	}
	
	public static void setLastCity(String newName){
		if (settings != null)
			settings.setLastCity(newName);
	}
	
	public static void setWeatherProviderLink(String newValue){
		if (settings != null)
			settings.setWeatherProviderLink(newValue);
	}
	/**
	 * The provider link and server version name fall back to an empty string, and the server
	 * version falls back to 0.
	 */
	public static String getWeatherProviderLink(){
		String res = "";
		if (settings != null)
			res = settings.getWeatherProviderLink();
		return res;
	}
	
	public static void setServerVerName(String newValue){
		if (settings != null)
			settings.setServerVerName(newValue);
	}
	public static String getServerVerName(){
		String res = "";
		if (settings != null)
			res = settings.getServerVerName();
		return res;
	}		
	
	public static void setServerVer(int newValue){
		if (settings != null)
			settings.setServerVer(newValue);
	}
	public static int getServerVer(){
		int res = 0;
		if (settings != null)
			res = settings.getServerVer();
		return res;
	}
	public static void setWeather(WeatherWeek newValue){
		if (settings != null)
			settings.setWeather(newValue);
	}
	public static WeatherWeek getWeather(){
		WeatherWeek res = null;
		if (settings != null)
			res =  settings.getWeather();
		return res;
	}
	
	/**
	 * Builds a new WeatherProviderInfo from the current provider id on each call rather than
	 * returning a stored one, and returns null before init.
	 */
	public static WeatherProviderInfo getWeatherProviderInfo(){
		WeatherProviderInfo res = null;
		if (settings != null){
			
			res = new WeatherProviderInfo(getProviderId());
						
		}
		return res;
	}		

	public static void setProviderId(int newValue){
		if (settings != null)
			settings.setProviderId(newValue);
	}
	/**
	 * The provider id falls back to 1, so getWeatherProviderInfo never sees a null settings value
	 * here.
	 */
	public static int getProviderId(){
		int res = 1;
		if (settings != null)
			res = settings.getProviderId();
		return res;
	}	
	
	public static void setLastUpdateVerTime(long newValue){
		if (settings != null)
			settings.setLastUpdateVerTime(newValue);
	}
	/**
	 * Both update timestamps read as 0 before init.
	 */
	public static long getLastUpdateVerTime(){
		long res = 0;
		if (settings != null)
			res =  settings.getLastUpdateVerTime();
		return res;
	}
	
	public static void setLastUpdateTime(long newValue){
		if (settings != null)
			settings.setLastUpdateTime(newValue);
	}
	public static long getLastUpdateTime(){
		long res = 0;
		if (settings != null)
			res = settings.getLastUpdateTime();
		return res;
	}
	
	public static void setTempPos(int newValue){
		if (settings != null)
			settings.setTempPos(newValue);
	}
	/**
	 * Falls back to 1 rather than 0.
	 */
	public static int getTempPos(){
		int res = 1;
		if (settings != null)
			res = settings.getTempPos();
		return res;
	}				
	
	public static void setShowClickEffect(Boolean newValue){
		if (settings != null)
			settings.setShowClickEffect(newValue);
	}
	/**
	 * Click effect falls back to true, and move-on-slide falls back to false.
	 */
	public static Boolean getShowClickEffect(){
		Boolean res = true;
		if (settings != null)
			res = settings.getShowClickEffect();
		return res;
	}
	public static void setMoveDayOnSlide(Boolean newValue){
		if (settings != null)
			settings.setMoveDayOnSlide(newValue);
	}
	public static Boolean getMoveDayOnSlide(){
		Boolean res = false;
		if (settings != null)
			res = settings.getMoveDayOnSlide();
		return res;
	}		
	
	
	public static void setWigetDay(int day, int WigetId){
		if (settings != null)
			settings.setWigetDay(day, WigetId);
	}
	/**
	 * Falls back to -1, unlike the 0 used by getWigetSkinSubId.
	 */
	public static int getWigetDay(int WigetId){
		int res = -1;
		if (settings != null)
			res = settings.getWigetDay(WigetId);
		return res;
	}
	
	public static void setWigetActivity(String activ, int WigetId){
		if (settings != null)
			settings.setWigetActivity(activ, WigetId);
	}
	/**
	 * Activity falls back to an empty string.
	 */
	public static String getWigetActivity(int WigetId){
		String res = "";
		if (settings != null)
			res = settings.getWigetActivity(WigetId);
		return res;
	}	
		
	
	public static void setWigetSkin(String skin, int WigetId){
		if (settings != null)
			settings.setWigetSkin(skin, WigetId);
	}
	/**
	 * The skin name falls back to the literal "Default".
	 */
	public static String getWigetSkin(int WigetId){
		String res = "Default";
		if (settings != null)
			res = settings.getWigetSkin(WigetId);
		return res;
	}
	
	public static void setWigetSkinSubId(int subId, int WigetId){
		if (settings != null)
			settings.setWigetSkinSubId(subId, WigetId);
	}
	public static int getWigetSkinSubId(int WigetId){
		int res = 0;
		if (settings != null)
			res = settings.getWigetSkinSubId(WigetId);
		return res;
	}	
	
	
	public static void setWigetShowUpdateTime(Boolean showTime, int WigetId){
		if (settings != null)
			settings.setWigetShowUpdateTime(showTime, WigetId);
	}
	
	public static Boolean getWigetShowUpdateTime(int WigetId){
		Boolean res = false;
		if (settings != null)
			res = settings.getWigetShowUpdateTime(WigetId);
		return res;
	}
		
	/**
	 * Falls back to the canyon drawable id, while getSelectedBackground falls back to 0.
	 */
	public static int getBackgroundID(){
		int res = R.drawable.canyon;
		if (settings != null)
			res = settings.getBackgroundID();
		return res;
	}
	
	public static void setSelectedBackground(int newValue){
		if (settings != null)
			settings.setSelectedBackground(newValue);
	}
	public static int getSelectedBackground(){
		int res = 0;
		if (settings != null)
			res = settings.getSelectedBackground();
		return res;
	}
	
	public static void setUpdateTime(int newValue){
		if (settings != null)
			settings.setUpdateTime(newValue);
	}
	/**
	 * Falls back to 6, and the Wi-Fi-only flag below falls back to false.
	 */
	public static int getUpdateTime(){
		int res = 6;
		if (settings != null)
			res = settings.getUpdateTime();
		return res;
	}
	public static void setWifiOnly(Boolean newValue){
		if (settings != null)
			settings.setWifiOnly(newValue);		
	}
	public static Boolean getWifiOnly(){
		Boolean res = false;
		if (settings != null)
			res = settings.getWifiOnly();
		return res;
	}
	
	public static void setIsShowDialog(Boolean newValue){
		if (settings != null)
			settings.setIsShowDialog(newValue);		
	}
	/**
	 * Dialog display falls back to true. The FPS, Ms, F and 24 flags that follow fall back to
	 * false.
	 */
	public static Boolean getIsShowDialog(){
		Boolean res = true;
		if (settings != null)
			res = settings.getIsShowDialog();
		return res;
	}
	
	public static void setIsShowFps(Boolean newValue){
		if (settings != null)
			settings.setIsShowFps(newValue);		
	}
	public static Boolean getIsShowFps(){
		Boolean res = false;
		if (settings != null)
			res = settings.getIsShowFps();
		return res;
	}
	public static void setIsMs(Boolean newValue){
		if (settings != null)
			settings.setIsMs(newValue);		
	}
	public static Boolean getIsMs(){
		Boolean res = false;		
		if (settings != null)
			res = settings.getIsMs();
		return res;
	}
	
	public static void setIsF(Boolean newValue){
		if (settings != null)
			settings.setIsF(newValue);		
	}
	public static Boolean getIsF(){
		Boolean res = false;
		if (settings != null)
			res = settings.getIsF();
		return res;
	}

	public static void setIs24(Boolean newValue){
		if (settings != null)
			settings.setIs24(newValue);		
	}
	public static Boolean getIs24(){
		Boolean res = false;
		if (settings != null)
			res = settings.getIs24();
		return res;
	}	
	
	public static void setIsDemo(Boolean newValue){
		if (settings != null)
			settings.setIsDemo(newValue);		
	}
	/**
	 * Falls back to true, so before init the app reads as being in demo mode.
	 */
	public static Boolean getIsDemo(){
		Boolean res = true;
		if (settings != null)
			res = settings.getIsDemo();
		return res;
	}
	
	
	public static void setCityName(String newValue){
		if (settings != null)
			settings.setCityName(newValue);
	}
	
	/**
	 * City name and city id both fall back to an empty string.
	 */
	public static String getCityName(){
		String res = "";
		if (settings != null)
			res = settings.getCityName();
		return res;
	}
	
	public static void setCityID(String newValue){
		if (settings != null)
			settings.setCityID(newValue);
	}
	
	public static String getCityID(){
		String res = "";
		if (settings != null)
			res = settings.getCityID();
		return res;
	}				
	
	/**
	 * Null before init, so callers must check the result.
	 */
	public static SharedPreferences getSharedPreferences(){
		SharedPreferences res = null;
		if (settings != null)
			res = settings.getSharedPreferences();
		return res;
	}
	
	//Получение и установка новой версии программы
	public static void setVerChangelog(Integer newValue){
		if (settings != null)
			settings.setVerChangelog(newValue);
	}
	/**
	 * Falls back to -1 before init.
	 */
	public static Integer getVerChangelog(){
		Integer res = -1;
		if (settings != null)
			res = settings.getVerChangelog();
		return res;
	}
		
	
	
	
}
