/*
 * Migrates every entry of the inherited _settings store from the legacy AWP key layout into a new
 * ValuesContainer. getData walks all stored pairs once and renames known keys to the enum-based
 * names. It rewrites per-widget keys by moving the widget id from the front of the key to the
 * back. Booleans become 1/0 ints and longs become decimal strings, and keys it does not recognise
 * are copied under their own name according to their runtime type.
 */
package com.torlatra.pririvel.settings;

import android.content.Context;

import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.Iterator;
import java.util.Map;

/*
 * Класс что преобразовывает старые данные приложения AWP к формату новых настроек
 */
public class ConvertorSettingsMngImp extends StandartSettingsMngImp{
	
	public ConvertorSettingsMngImp(Context ctx) {
		super(ctx);
	}

	/**
	 * Only reads the store and builds a fresh container, so callers get migrated names while
	 * nothing is written back by this method.
	 */
	@Override
	public ValuesContainer getData(){
		ValuesContainer values = new ValuesContainer();
		
		Map<String,?> data = _settings.getAll();
		
		Iterator<String> i = data.keySet().iterator();
		
		while(i.hasNext()){
			// Each entry is converted inside its own try. A value whose stored type does not match
			// the expected cast throws ClassCastException, is printed, and only that key is lost;
			// the loop goes on with the remaining keys.
			try{
				String key = i.next();
				
				Object value = data.get(key);
				// Exact keys match case-insensitively, but the widget prefixes use startsWith and
				// are case-sensitive. Each substring offset equals its prefix length, so
				// "Widget_Id_Day_42" becomes "42_WidgetDayForDisplay". updateTime is multiplied by
				// 60, so a stored 6 becomes 360. An "IsWigetEnabled_" key holding false skips its
				// branch and reaches the generic Boolean case, so it is kept under its old name as
				// 0. Values of any class not tested at the end are dropped.
				if(key.equalsIgnoreCase("SelectedBackground"))
					values.setInt(IntValue.SelectedBackground.toString(), (Integer)value);
				else if (key.equalsIgnoreCase("providerId"))
					values.setInt(IntValue.ProviderId.toString(), (Integer)value);
				else if(key.equalsIgnoreCase("serverVer"))
					values.setInt(IntValue.ServerVer.toString(), (Integer)value);
				else if(key.equalsIgnoreCase("tempPos"))
					values.setInt(IntValue.WallpaperTemperaturePos.toString(), (Integer)value);
				else if(key.equalsIgnoreCase("verChangelog"))
					values.setInt(IntValue.VerOfLastChangelog.toString(), (Integer)value);
				else if(key.equalsIgnoreCase("updateTime"))
					values.setInt(IntValue.UpdatePeriod.toString(), (Integer)value*60);
				else if(key.startsWith("Widget_Id_Day_"))
					values.setInt(key.substring(14) + "_WidgetDayForDisplay", (Integer)value);
				else if(key.startsWith("Widget_SubId_Skin_"))
					values.setInt(key.substring(18) + "_WidgetSkinSubId", (Integer)value);
					
				else if(key.equalsIgnoreCase("moveOnSlide"))
					values.setInt(BoolValue.MoveDayOnSlide.toString(), (Integer)value);
				else if(key.equalsIgnoreCase("showClickEffect"))
					values.setInt(BoolValue.ShowClickEffectOnWallpaper.toString(), (Integer)value);
				
				else if(key.equalsIgnoreCase("is24"))
					values.setInt(BoolValue.Is24HourFormat.toString(), ((Boolean)value) ? 1 : 0);
				else if(key.equalsIgnoreCase("isDemo"))
					values.setInt(BoolValue.IsDemo.toString(), ((Boolean)value) ? 1 : 0);
				else if(key.equalsIgnoreCase("isF"))
					values.setInt(BoolValue.IsF.toString(), ((Boolean)value) ? 1 : 0);
				else if(key.equalsIgnoreCase("isShowDialog"))
					values.setInt(BoolValue.IsShowUpdateDialog.toString(), ((Boolean)value) ? 1 : 0);
				else if(key.equalsIgnoreCase("isShowFps"))
					values.setInt(BoolValue.IsShowFps.toString(), ((Boolean)value) ? 1 : 0);
				else if(key.equalsIgnoreCase("wifiOnly"))
					values.setInt(BoolValue.IsWifiUpdateOnly.toString(), ((Boolean)value) ? 1 : 0);
				
				else if(key.startsWith("IsWigetEnabled_") && ((Boolean)value))
					values.setInt(key.substring(15)+"_WidgetEnabled", 1);
				else if(key.startsWith("Widget_Id_Update_"))
					values.setInt(key.substring(17) + "_WidgetShowUpdateTime", ((Boolean)value) ? 1 : 0);
				else if(key.startsWith("Widget_Id_Activity_"))
					values.setString(key.substring(19) + "_WidgetActivityToStart", (String)value);
				else if(key.startsWith("Widget_Id_Skin_"))
					values.setString(key.substring(15) + "_WidgetSkin", (String)value );
					
				else if(key.equalsIgnoreCase("CityID"))
					values.setString(StringValue.CityId.toString(), (String)value);
				else if(key.equalsIgnoreCase("CityName"))
					values.setString(StringValue.CityName.toString(), (String)value);
				else if(key.equalsIgnoreCase("lastCityName"))
					values.setString(StringValue.LastCityName.toString(), (String)value);
				else if(key.equalsIgnoreCase("weatherProviderLink"))
					values.setString(StringValue.WeatherProviderLink.toString(), (String)value);
				else if(key.equalsIgnoreCase("serverVerName"))
					values.setString(StringValue.ServerVerName.toString(), (String)value);
				
				else if(key.equalsIgnoreCase("lastUpdateTime"))
					values.setString(LongValue.TimeOfLastUpdate.toString(), ((Long)value).toString());
				else if(key.equalsIgnoreCase("lastUpdateVer"))
					values.setString(LongValue.TimeOfLastVerUpdate.toString(), ((Long)value).toString());
				
				else if(value.getClass() == Integer.class)
					values.setInt(key, (Integer)value);
				else if(value.getClass() == Float.class)
					values.setFloat(key, (Float)value);
				else if(value.getClass() == String.class)
					values.setString(key, (String)value);
				else if(value.getClass() == Boolean.class)
					values.setInt(key, ((Boolean)value) ? 1 : 0);
				else if(value.getClass() == Long.class)
					values.setString(key, ((Long)value).toString());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		
		
		// Returned even when some entries failed; those keys are simply absent from the container.
		return values;
	}
	
}
