/*
 * Holds settings in three in-memory maps, one per stored type, behind the same interface as the
 * persistent store. This lets it serve both as the read cache and as the unit of data passed
 * between stores. Longs are kept as decimal strings and booleans as ints 1 or 0, the same encoding
 * SettingsMng uses.
 */
package com.torlatra.pririvel.settings;

import java.util.HashMap;
import java.util.Map;

public class ValuesContainer implements ISettingsMngImp{
	
	HashMap<String, Integer>_int = null;
	HashMap<String, String> _string = null;
	HashMap<String, Float> _float = null;
	
	public ValuesContainer()
	{
		_int = new HashMap<String, Integer>();
		_string = new HashMap<String, String>();
		_float = new HashMap<String, Float>();		
	}	
	
	public void setLong(String name, Long value)
	{
		// Stored in the string map, so getString on the same name returns the digits, e.g. 42L
		// becomes "42".
		_string.put(name.toString(), value.toString());
	}
	
	public Long getLong(String name, Long defaultValue)
	{		
		return (_string.containsKey(name)) ? Long.parseLong(_string.get(name)) : defaultValue;
	}
	
	public void setBool(String name, Boolean value)
	{
		_int.put(name, (value == true) ? 1 : 0);	
	}
	
	public Boolean getBool(String name, Boolean defaultValue)
	{
	    // Only 1 reads as true; any other stored int gives false.
	    if(_int.containsKey(name))
	    	defaultValue =  (_int.get(name) == 1) ? true : false;
	    return defaultValue;
							
	}

	@Override
	public void setInt(String name, Integer value) {
		_int.put(name, value);		
	}

	@Override
	public Integer getInt(String name, Integer defaultValue) {
		return (_int.containsKey(name)) ? _int.get(name) : defaultValue;
	}

	@Override
	public void setFloat(String name, Float value) {
		_float.put(name, value);
	}

	@Override
	public Float getFloat(String name, Float defaultValue) {
		 return (_float.containsKey(name)) ? _float.get(name) : defaultValue;
	}

	@Override
	public void setString(String name, String value) {
		_string.put(name, value);
	}

	@Override
	public String getString(String name, String defaultValue) {
		return (_string.containsKey(name)) ? _string.get(name) : defaultValue;
	}
	
	@Override
	public void delInt(String name) {
		_int.remove(name);	
	}

	@Override
	public void delFloat(String name) {
		_float.remove(name);
	}

	@Override
	public void delString(String name) {
		_string.remove(name);
	}

	@Override
	public void eraseAllData() 
	{
		_int.clear();
		_float.clear();
		_string.clear();
	}

	/**
	 * Only empties the maps, so a container obtained through getData is emptied too.
	 */
	@Override
	public void dispose() 
	{	
		eraseAllData();
	}
	
	/**
	 * Returns the live map, so changes made through it alter this container.
	 */
	public Map<String, Integer> getIntValues() 
	{
		return _int;
	}
	
	public Map<String, String> getStringValues()
	{
		return _string;
	}
	
	public Map<String, Float> getFloatValues()
	{
		return _float;
	}

	/**
	 * putAll merges: values from the argument replace equal keys, and other keys stay.
	 */
	@Override
	public void setData(ValuesContainer values) 
	{	
		_int.putAll(values.getIntValues());
		_string.putAll(values.getStringValues());
		_float.putAll(values.getFloatValues());	
	}
	
	/**
	 * Returns itself, not a copy, so callers share and can change this instance.
	 */
	@Override
	public ValuesContainer getData() { return this;	}

}
