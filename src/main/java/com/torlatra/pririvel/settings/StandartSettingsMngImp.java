/*
 * Persists settings in the app's default SharedPreferences, committing each change synchronously,
 * and converts the whole store to and from a ValuesContainer. Ints, floats and strings share one
 * key space, so the del method of any type removes a key whatever its type.
 */
package com.torlatra.pririvel.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.Map;

public class StandartSettingsMngImp implements ISettingsMngImp {
	
	/**
	 * One editor is created in the constructor and reused for every change.
	 */
	protected SharedPreferences _settings; 
	protected SharedPreferences.Editor _editor;
	
	public StandartSettingsMngImp(Context ctx) 
	{
		_settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		_editor = _settings.edit();
	}

	@Override
	public void setInt(String name, Integer value) {
		_editor.putInt(name, value); 
		// commit writes before returning, so a following getInt sees the new value.
		_editor.commit();
	}

	@Override
	public Integer getInt(String name, Integer defaultValue) {
		return _settings.getInt(name, defaultValue);
	}
	
	
	@Override
	public void setFloat(String name, Float value) {
		_editor.putFloat(name, value); 
		_editor.commit();
	}

	@Override
	public Float getFloat(String name, Float defaultValue) {
		return _settings.getFloat(name, defaultValue);
	}
	
	public void setString(String name, String value)
	{
		_editor.putString(name, value); 
		_editor.commit();
	}
	
	public String getString(String name, String defaultValue)
	{
		return _settings.getString(name, defaultValue);		
	}
	
	/**
	 * Only adds or overwrites keys, and the single commit at the end applies all three maps
	 * together; existing keys not in values are kept.
	 */
	@Override
	public void setData(ValuesContainer values) {
		
		Map<String,Integer> iValues = values.getIntValues();
		Iterator<String> iter = iValues.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			_editor.putInt(key, iValues.get(key));
		}
		
		Map<String,Float> fValues = values.getFloatValues();
		iter = fValues.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			_editor.putFloat(key, fValues.get(key));
		}
		
		Map<String,String> sValues = values.getStringValues();
		iter = sValues.keySet().iterator();
		while(iter.hasNext())
		{
			String key = iter.next();
			_editor.putString(key, sValues.get(key));
		}
		
		_editor.commit();
	}
	
	@Override
	public ValuesContainer getData() 
	{
		ValuesContainer values = new ValuesContainer();
		Map<String,?> all = _settings.getAll();
		Iterator<String> iter = all.keySet().iterator();
		 
		while(iter.hasNext())
		{
			String key = iter.next();
			Object o = all.get(key);
			 // Classes are compared exactly, so stored booleans, longs and string sets are left
			 // out of the returned container.
			 if(o.getClass() == Integer.class)
			 {
				 values.setInt(key, (Integer)o);
				 continue;
			 }
			 
			 if(o.getClass() == Float.class)
			 {
				 values.setFloat(key, (Float)o);
				 continue;
			 }
			 
			 if(o.getClass() == String.class)
			 {
				 values.setString(key, (String)o);
				 continue;
			 }
		 } 
		
		return values;
	}

	public void delInt(String name)
	{
		_editor.remove(name);
		_editor.commit();
	}
	
	public void delFloat(String name)
	{
		_editor.remove(name);
		_editor.commit();
	}
	
	public void delString(String name)
	{
		_editor.remove(name);
		_editor.commit();
	}
	
	/**
	 * Removes every key in the default preferences, not only those this class wrote.
	 */
	public void eraseAllData()
	{
		_editor.clear();
		_editor.commit();
	}
	
	public void dispose()
	{
	   _editor.commit();
	}
	
}
