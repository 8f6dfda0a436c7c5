/*
 * Checks SettingsMng persistence through the default SharedPreferences. Typed values and a saved
 * WeatherData must survive dispose and come back in a new instance. A store that uses the older
 * keys must be converted on its first read and not again. Each test disposes first so instance()
 * is built from this test's preferences.
 */
package com.torlatra.pririvel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsMngTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Before
	public void freshSettings() {
		// Statics outlive a test's application; start from this test's store.
		SettingsMng.instance().dispose();
	}

	@Test
	public void valuesSurviveANewInstance() {
		SettingsMng.instance().setInt(IntValue.ProviderId, 4);
		SettingsMng.instance().setString(StringValue.CityName, "Bergen");
		SettingsMng.instance().setBool(BoolValue.IsF, true);
		SettingsMng.instance().setLong(LongValue.TimeOfLastUpdate, 1234567890123L);
		CityInfo city = new CityInfo();
		city.CityID = "/place/Norway/Oslo/";
		city.providerInf = new WeatherProviderInfo(WeatherProviderType.Yr);
		WeatherData weather = new WeatherData(city);
		weather.makeRandomWeather();
		SettingsMng.instance().saveObject(weather);
		// After dispose, every value below must come from storage, not from the old instance.
		SettingsMng.instance().dispose();

		assertEquals(4, (int) SettingsMng.instance().getInt(IntValue.ProviderId));
		assertEquals("Bergen", SettingsMng.instance().getString(StringValue.CityName));
		assertTrue(SettingsMng.instance().getBool(BoolValue.IsF));
		assertEquals(1234567890123L, (long) SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate));
		// the stored weather, as LocalDataMng.loadWeather reads it after a restart
		WeatherData back = new WeatherData(null);
		// restoreObject fills an existing WeatherData and returns true here. The day 1 temperature
		// comes from random weather, so a match shows the days were restored rather than
		// defaulted.
		assertTrue(SettingsMng.instance().restoreObject(back));
		assertEquals("/place/Norway/Oslo/", back.getCityInfo().CityID);
		assertEquals(WeatherProviderType.Yr, back.getProviderInfo().getType());
		assertEquals(weather.getDay(1).day.getTemperche(), back.getDay(1).day.getTemperche());
	}

	@Test
	public void oldSettingsAreConvertedOnce() {
		prefs().edit().clear()
				.putInt("updateTime", 3)
				.putBoolean("isF", true)
				.putString("CityName", "Oslo")
				.putInt("Widget_Id_Day_7", 2)
				.putLong("lastUpdateTime", 99L)
				.commit();

		// Here the old updateTime 3 becomes an UpdatePeriod of 180. Widget_Id_Day_7 with value 2
		// moves to the key 7_WidgetDayForDisplay.
		assertEquals(180, (int) SettingsMng.instance().getInt(IntValue.UpdatePeriod));
		assertTrue(SettingsMng.instance().getBool(BoolValue.IsF));
		assertEquals("Oslo", SettingsMng.instance().getString(StringValue.CityName));
		assertEquals(99L, (long) SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate));
		assertEquals(2, prefs().getInt("7_WidgetDayForDisplay", -1));

		// A second start reads the converted store as it is.
		SettingsMng.instance().setInt(IntValue.UpdatePeriod, 60);
		SettingsMng.instance().dispose();
		// Reading back 60 rather than 180 shows the old keys are not converted a second time.
		assertEquals(60, (int) SettingsMng.instance().getInt(IntValue.UpdatePeriod));
	}
}
