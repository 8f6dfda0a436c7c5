/*
 * Storage backend for settings. It covers bulk read and write through ValuesContainer, typed set,
 * get with a caller-supplied default, and delete by name, plus erasing all data and disposal. Only
 * float, int and string values exist at this level.
 */
package com.torlatra.pririvel.settings;

public interface ISettingsMngImp {
	public ValuesContainer getData();
	public void setData(ValuesContainer values);
	
	public void setFloat(String name, Float value);
	public void setInt(String name, Integer value);
	public void setString(String name, String value);
	
	public Float getFloat(String name,Float defaultValue);
	public String getString(String name,String defaultValue);
	public Integer getInt(String name,Integer defaultValue);
		
	public void delFloat(String name);
	public void delInt(String name);
	public void delString(String name);
	
	public void eraseAllData();
	
	public void dispose();
}
