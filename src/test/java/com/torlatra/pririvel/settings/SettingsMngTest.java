package com.torlatra.pririvel.settings;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.settings.values.StringValue;
import com.torlatra.pririvel.widget.WidgetInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsMngTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		SettingsMng.instance().dispose();
	}

	@Test
	public void valuesAndObjectsSurviveARestart() {
		SettingsMng s = SettingsMng.instance();
		s.setInt(IntValue.SpeedPos, 2);
		s.setBool(BoolValue.IsWifiUpdateOnly, true);
		s.setLong(LongValue.TimeOfLastUpdate, 1234567890123L);
		s.setString(StringValue.ServerVerName, "2.0");
		s.setFloat(FloatValue.Latitude, 59.9f);

		CityInfo city = new CityInfo();
		city.CityID = "/place/Norway/Oslo/";
		city.CityName = "Oslo";
		city.providerInf = new WeatherProviderInfo(WeatherProviderType.Yr);
		WeatherData weather = new WeatherData(city);
		weather.makeRandomWeather();
		s.saveObject(weather);

		s.dispose(); // next instance() reads everything back from the stored preferences
		s = SettingsMng.instance();
		assertEquals(2, (int) s.getInt(IntValue.SpeedPos));
		assertTrue(s.getBool(BoolValue.IsWifiUpdateOnly));
		assertEquals(1234567890123L, (long) s.getLong(LongValue.TimeOfLastUpdate));
		assertEquals("2.0", s.getString(StringValue.ServerVerName));
		assertEquals(59.9f, s.getFloat(FloatValue.Latitude), 0f);

		WeatherData back = new WeatherData(null);
		assertTrue(s.restoreObject(back));
		assertEquals("Oslo", back.getCityInfo().CityName);
		assertEquals(WeatherProviderType.Yr, back.getProviderInfo().getType());
		assertEquals(weather.getDay(1).day.getTemperche(), back.getDay(1).day.getTemperche());
	}

	@Test
	public void oldKeysAreConvertedOnce() {
		SettingsMng.instance().dispose();
		prefs().edit().clear()
			.putInt("updateTime", 3)
			.putBoolean("isF", true)
			.putBoolean("is24", false)
			.putLong("lastUpdateTime", 1300000000000L)
			.putString("CityID", "/place/Norway/Oslo/")
			.putBoolean("IsWigetEnabled_7", true)
			.putInt("Widget_Id_Day_7", 2)
			.putString("Widget_Id_Skin_7", "com.torlatra.pririvel.widget_skins.blue")
			.commit();

		SettingsMng s = SettingsMng.instance();
		assertEquals(180, (int) s.getInt(IntValue.UpdatePeriod));
		assertTrue(s.getBool(BoolValue.IsF));
		assertFalse(s.getBool(BoolValue.Is24HourFormat));
		assertEquals(1300000000000L, (long) s.getLong(LongValue.TimeOfLastUpdate));
		assertEquals("/place/Norway/Oslo/", s.getString(StringValue.CityId));
		WidgetInfo widget = new WidgetInfo(7);
		assertTrue(s.restoreObject(widget));
		assertEquals(2, (int) widget.DayOfWidget);
		assertEquals("com.torlatra.pririvel.widget_skins.blue", widget.Skin);

		assertFalse(prefs().contains("updateTime"));
		assertEquals(1, prefs().getInt(IntValue.SettingsManagerVersion.toString(), 0));
		s.setInt(IntValue.UpdatePeriod, 720);
		s.dispose(); // a second start must not convert again
		assertEquals(720, (int) SettingsMng.instance().getInt(IntValue.UpdatePeriod));
	}
}
