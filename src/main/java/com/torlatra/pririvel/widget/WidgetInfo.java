/*
 * Holds one widget's settings and copies them to and from a ValuesContainer, using keys made of a
 * root, the widget id and a fixed suffix. getData writes all six fields, and restoreObject reads
 * them back only when the enabled flag is true, returning that flag.
 */
package com.torlatra.pririvel.widget;

import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.ValuesContainer;

public class WidgetInfo implements ISerializable
{
	/**
	 * The id is part of every key, so root "W" and id 3 give "W3_WidgetSkin".
	 */
	Integer _id = 0;
	public Boolean IsEnabled = false;
	public Boolean ShowUpdateTime = false;
	public Integer DayOfWidget = 0;
	public Integer SkinSubId = 0;
	public String Skin = "";
	public String Activity = "";

	public WidgetInfo(Integer id)
	{
		_id = id;
	}
	
	public Integer GetId()
	{
		return _id;
	}
	
	@Override
	public ValuesContainer getData(ValuesContainer values, String root)
	{
		if (values == null)
			values = new ValuesContainer();
		
		// These keys must match the ones restoreObject reads.
		values.setBool(root+_id.toString()+"_WidgetEnabled", IsEnabled);
		values.setBool(root+_id.toString()+"_WidgetShowUpdateTime", ShowUpdateTime);
		values.setInt(root+_id.toString()+"_WidgetDayForDisplay", DayOfWidget);
		values.setInt(root+_id.toString()+"_WidgetSkinSubId", SkinSubId);
		values.setString(root+_id.toString()+"_WidgetSkin", Skin);
		values.setString(root+_id.toString()+"_WidgetActivityToStart", Activity);
		return values;
	}

	@Override
	public Boolean restoreObject(ValuesContainer keeper, String root)
	{
		// A missing key yields false, so a widget that was never saved restores as disabled.
		IsEnabled = keeper.getBool(root+_id.toString()+"_WidgetEnabled", false);

		// A disabled widget keeps its other fields unchanged
		if(!IsEnabled)
			return false;
		
		ShowUpdateTime = keeper.getBool(root+_id.toString()+"_WidgetShowUpdateTime", false);
		DayOfWidget = keeper.getInt(root+_id.toString()+"_WidgetDayForDisplay", 0);
		SkinSubId = keeper.getInt(root+_id.toString()+"_WidgetSkinSubId", 0);
		Skin = keeper.getString(root+_id.toString()+"_WidgetSkin", "");
		Activity = keeper.getString(root+_id.toString()+"_WidgetActivityToStart", "");
		return true;
	}
};
