/*
 * Groups the four WeatherCard slots of one date (night, morning, day, evening) with that day's
 * sunrise and sunset text. Any slot may be null. SetAllToNull followed by AddCard fills only the
 * slots that cards arrive for. getData writes an IsNull flag for each slot before the card's own
 * keys, and restoreObject reads the flags, restores into the existing card objects and points each
 * card's parent back at this day. The "_evning" key spelling must match in both methods.
 */
package com.torlatra.pririvel.data;

import com.torlatra.pririvel.settings.ISerializable;
import com.torlatra.pririvel.settings.ValuesContainer;

import java.util.Date;

public class WeatherDay implements Cloneable, ISerializable {
	public String sunrise = "";
	public String sunset = "";
	public WeatherCard morning = new WeatherCard();
	public WeatherCard day = new WeatherCard();
	public WeatherCard evening = new WeatherCard();
	public WeatherCard night = new WeatherCard();
	public Date date = new Date();
	
	public WeatherDay()
	{				
		this.morning.isDay = true;
		this.day.isDay = true;
		this.evening.isDay = false;
		this.night.isDay = false;

	}

	@Override
	public ValuesContainer getData(ValuesContainer values, String root)
	{
		if (values == null)
			values = new ValuesContainer();
		
		values.setLong(root + "_date", date.getTime());
		
		// All flags are first written false, and then set true only for the slots that are null.
		values.setBool(root+ "_morningIsNull", false);
		values.setBool(root + "_dayIsNull", false);
		values.setBool(root + "_evningIsNull", false);
		values.setBool(root + "_nightIsNull", false);
		
		values.setString(root + "_sunrise", sunrise);
		values.setString(root + "_sunset", sunset);
		
		if (this.morning == null)
			values.setBool(root + "_morningIsNull", true);
		else
			this.morning.getData(values, root + "_morning");
		
		if (this.day == null)
			values.setBool(root + "_dayIsNull", true);
		else
			this.day.getData(values, root + "_day");
		
		if (this.evening == null)
			values.setBool(root + "_evningIsNull", true);
		else
			this.evening.getData(values, root + "_evning");
		
		if (this.night == null)
			values.setBool(root + "_nightIsNull", true);
		else
			this.night.getData(values, root + "_night");
		return values;
	}

	
	@Override
	public WeatherDay clone()
	{
		// The constructor's fresh cards are replaced by clones. Each clone's parent is pointed at
		// the new day, because WeatherCard.clone leaves parent null.
		WeatherDay clone_day = new WeatherDay();
		clone_day.sunrise = this.sunrise;
		clone_day.sunset = this.sunset;
		if(this.date != null)
			clone_day.date = (Date)this.date.clone();
		else
			clone_day.date = null;
		if (this.morning != null)
		{
			clone_day.morning = this.morning.clone();
			clone_day.morning.parent = clone_day;
		}
		else
			clone_day.morning = null;
		if (this.day != null)
		{
			clone_day.day = this.day.clone();
			clone_day.day.parent = clone_day;
		}
		else
			clone_day.day = null;
		if (this.evening != null)
		{
			clone_day.evening = this.evening.clone();
			clone_day.evening.parent = clone_day;
		}
		else
			clone_day.evening = null;
		if (this.night != null)
		{
			clone_day.night = this.night.clone();
			clone_day.night.parent = clone_day;
		}
		else
			clone_day.night = null;

		return clone_day;
	}



	
	/**
	 * The card's dayPeriod picks the slot. Any other value, such as VALUE_NONE, only changes the
	 * date. The day's date is taken from each added card, and the card's parent is not set here.
	 */
	public void AddCard(WeatherCard card)
	{
		this.date = card.dateOfCard;
		switch (card.dayPeriod)
		{
			case 0: this.night = card; break;
			case 1: this.morning = card; break;
			case 2: this.day = card; break;
			case 3: this.evening = card; break;
		}
	}

	public void SetAllToNull()
	{
		this.date = null;
		this.morning = null;
		this.day = null;
		this.evening = null;
		this.night = null;
	}

	/**
	 * Requires all four slots to be non-null, as they are after construction.
	 */
	public WeatherDay Randomize() {
		morning.Randomize();
		day.Randomize();
		evening.Randomize();
		night.Randomize();
		return this;
	}
	
	@Override
	public Boolean restoreObject(ValuesContainer keeper, String root)
	{
		// A missing date key yields the epoch time 0.
		this.date = new Date(keeper.getLong(root + "_date", (long)0));
		this.sunrise = keeper.getString(root + "_sunrise", "");
		this.sunset = keeper.getString(root + "_sunset", "");

		// Restores into the card already held in the slot, so a slot that is not flagged null must
		// still hold a card.
		if (!keeper.getBool(root + "_morningIsNull", false))
		{
			morning.restoreObject(keeper, root + "_morning");
			morning.parent = this;			
		}
		else
			morning = null;

		if (!keeper.getBool(root + "_dayIsNull", false))
		{
			day.restoreObject(keeper, root + "_day");
			day.parent = this;			
		}
		else
			day = null;

		if (!keeper.getBool(root + "_evningIsNull", false))
		{
			evening.restoreObject(keeper, root + "_evning");
			evening.parent = this;			
		}
		else
			evening = null;

		if (!keeper.getBool(root + "_nightIsNull", false))
		{
			night.restoreObject(keeper, root + "_night");
			night.parent = this;			
		}
		else
			night = null;
		
		return true;
	}
}
