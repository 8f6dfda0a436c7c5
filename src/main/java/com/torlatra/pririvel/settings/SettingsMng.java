/*
 * Keeps the app's typed settings behind one lazily created instance, backed by a persistent store
 * plus an in-memory ValuesContainer cache. On first use the constructor reads the stored manager
 * version and, when it differs from the current one, copies all data from the old store into a new
 * standard store. Every setter writes to both the store and the cache, while every getter reads
 * only the cache and falls back to DefaultValues. Longs are kept as decimal strings and booleans
 * as ints 1 or 0, and only integer settings notify a registered listener.
 */
package com.torlatra.pririvel.settings;

import com.torlatra.pririvel.WeatherApplication;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import java.util.HashMap;

public class SettingsMng {
		
	/**
	 * Version the data is migrated to; after a migration it is written into the old store under
	 * SettingsManagerVersion.
	 */
	private static int _curentVersion = 1;
	
	private static SettingsMng _settingsMng = null;	
	private ISettingsMngImp _settingsMngImp = null;
	/**
	 * Static cache filled from the store in the constructor; getters read only this, so each store
	 * write must also update it.
	 */
	private static ValuesContainer _bufer = null;
	
	/**
	 * At most one listener per integer setting; a later registration replaces the earlier one.
	 */
	HashMap<IntValue, ISettingListner> _listners = new HashMap<IntValue, ISettingListner>();

	private SettingsMng()
	{
		// The version-0 store is opened only to read the stored version, and a missing key yields
		// 0. Example: stored 0 differs from current 1, so the version-0 store's data is moved into
		// a standard store.
		ISettingsMngImp baseSetting = createSettingMngImp(0); //create convertor
		int settingsManagerVersion =   baseSetting.getInt(IntValue.SettingsManagerVersion.toString(), 0);
		baseSetting.dispose();
		baseSetting = createSettingMngImp(settingsManagerVersion);
	
		if(_curentVersion != settingsManagerVersion)
		{			
			_settingsMngImp = createSettingMngImp(_curentVersion);
			// Data is taken before eraseAllData, otherwise nothing would be left to copy.
			ValuesContainer data = baseSetting.getData();
			baseSetting.eraseAllData();
			baseSetting.setInt(IntValue.SettingsManagerVersion.toString(), _curentVersion);
			baseSetting.dispose();
			
			_settingsMngImp.setData(data);
		}else
		{
			_settingsMngImp = baseSetting;
		}
		_bufer = _settingsMngImp.getData();
	}
	
	private ISettingsMngImp createSettingMngImp(int version)
	{
		if(version == 0) //create convertor  
			return new ConvertorSettingsMngImp(WeatherApplication.getAppContext());
		
		return new StandartSettingsMngImp(WeatherApplication.getAppContext());
	}
	
	/**
	 * Lazy creation; after dispose, a later call builds a fresh instance and reruns the version
	 * check.
	 */
	public static SettingsMng instance()
	{
		if(_settingsMng == null)
			_settingsMng = new SettingsMng();
		return _settingsMng;
	}
	
	public void registrListner(IntValue name, ISettingListner listner)
	{
	  // A null listener unregisters the setting instead of being stored.
	  if(listner == null)
	  {
		  _listners.remove(name);
		  return;
	  }
	  
	  _listners.put(name, listner);
	  
	}
	
	public void setInt(IntValue name, Integer value)
	{
		_settingsMngImp.setInt(name.toString(), value);
		_bufer.setInt(name.toString(), value);
		
		// The listener runs after both writes, so getInt inside it already returns the new value.
		if(_listners.containsKey(name))
			_listners.get(name).settingChange();
		
	}
	
	public Integer getInt(IntValue name)
	{
		return _bufer.getInt(name.toString(), DefaultValues.instance().getInt(name));
	}
	
	public void setFloat(FloatValue name, Float value)
	{
		_settingsMngImp.setFloat(name.toString(), value);
		_bufer.setFloat(name.toString(), value);
	}
	
	public Float getFloat(FloatValue name)
	{
		return _bufer.getFloat(name.toString(), DefaultValues.instance().getFloat(name));	
	}
	
	public void setString(StringValue name, String value)
	{
		
		_settingsMngImp.setString(name.toString(), value);	
		_bufer.setString(name.toString(), value);
	}
	
	public String getString(StringValue name)
	{
		return _bufer.getString(name.toString(), DefaultValues.instance().getString(name));
	}
	
	public void setLong(LongValue name, Long value)
	{
		_settingsMngImp.setString(name.toString(), value.toString());	
		_bufer.setString(name.toString(), value.toString());
	}
	
	public Long getLong(LongValue name)
	{
		// A missing key gives null and selects the default; a stored string that is not a number
		// makes parseLong throw NumberFormatException.
		String value = _bufer.getString(name.toString(), null);	
		if(value != null)	
		    return Long.parseLong(value);
		return DefaultValues.instance().getLong(name);
	}
	
	public void setBool(BoolValue name, Boolean value)
	{
		// value must not be null, because unboxing it for the 1/0 choice throws
		// NullPointerException.
		_settingsMngImp.setInt(name.toString(), value ? 1 : 0);	
		_bufer.setInt(name.toString(), value == true ? 1 : 0);
	}
	
	public Boolean getBool(BoolValue name)
	{
	    Integer value = _bufer.getInt(name.toString(), null);
		// Any stored int other than 1 reads as false, e.g. 2 gives false.
		if(value != null)
			return value == 1 ? true : false;
		return DefaultValues.instance().getBool(name);
							
	}
		
	public void eraseAllData()
	{
		_settingsMngImp.eraseAllData();
		_bufer.eraseAllData();
	}
	
	/**
	 * Clears the static singleton and cache, so the next instance() rebuilds both from the store;
	 * the cache's dispose empties its maps.
	 */
	public void dispose()
	{
		_settingsMngImp.dispose();
		_settingsMngImp = null;
		_settingsMng = null;
		_bufer.dispose();
		_bufer = null;
	}
	
	/**
	 * Both writes merge, so keys absent from the object's data keep their old values in cache and
	 * store.
	 */
	public void saveObject(ISerializable obj)
	{
		ValuesContainer newData = obj.getData(null, "");
		_bufer.setData(newData);
		_settingsMngImp.setData(newData);		
	}
	
	public Boolean restoreObject(ISerializable obj)
	{
		// Any exception while restoring is printed and reported as false; otherwise the object's
		// own result is returned.
		Boolean result = null;
		try 
		{
			result = obj.restoreObject(_bufer, "");
		}catch(Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
}
