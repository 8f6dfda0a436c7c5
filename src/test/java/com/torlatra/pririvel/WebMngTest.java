/*
 * Drives WebMng's city search and weather loads end to end against the service that setUp starts,
 * and waits on the statuses WebMng reports to its listeners. Each test begins with a disposed
 * SettingsMng and freshly loaded stored weather. search sets the input name and waits for a
 * city-done status. load waits for a weather-done status, then checks the provider and the first
 * four days. stored saves a city the way the app keeps its weather, so it is read back through
 * LocalDataMng.loadWeather. Further tests cover cancelling, overlapping searches and loads,
 * Wi-Fi-only updates, a slow cache timeout and the version check.
 */
package com.torlatra.pririvel;

import static com.torlatra.pririvel.WebTestHelper.CITY_DONE;
import static com.torlatra.pririvel.WebTestHelper.WEATHER_DONE;
import static com.torlatra.pririvel.WebTestHelper.await;
import static com.torlatra.pririvel.WebTestHelper.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.ProviderCityList;
import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.data.WeatherDay;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.interfaces.IOnWebStatusChange;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.FloatValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.StringValue;
import com.torlatra.pririvel.stubs.WeatherServiceStandIn;

import java.net.SocketTimeoutException;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebMngTest {

	@Before
	public void setUp() throws Exception {
		WebTestHelper.startStandIn();
		// Disposing first makes loadWeather below read this test's store rather than a SettingsMng
		// instance left over from an earlier test.
		SettingsMng.instance().dispose();
		LocalDataMng.loadWeather();
	}

	/**
	 * Sets the name the search uses and requires UPDATED_CITY as its ending. Any other ending
	 * fails here, including null from await after 60 s. Returns one ProviderCityList per provider.
	 */
	private static List<ProviderCityList> search(String name) throws Exception {
		LocalDataMng._inputCityName = name;
		assertEquals(WebStatus.UPDATED_CITY, await(CITY_DONE, WebMng::loadCityList));
		return LocalDataMng.getCityList().getCityList();
	}

	/** Loads through the stored city as the app does and checks four days of values came back. */
	private static WeatherData load(CityInfo inf) throws Exception {
		assertEquals(WebStatus.UPDATED_WEATHER, await(WEATHER_DONE, () -> WebMng.loadWeatherData(inf, false)));
		WeatherData w = LocalDataMng.getWeather();
		assertEquals(inf.providerInf.getType(), w.getProviderInfo().getType());
		// Days 0 to 3 must each have a day or a night card whose temperature is not VALUE_NONE;
		// either half alone is enough.
		for (int i = 0; i < 4; i++) {
			WeatherDay d = w.getDay(i);
			assertTrue("day " + i, d.day != null && d.day.getTemperche() != WeatherCard.VALUE_NONE
					|| d.night != null && d.night.getTemperche() != WeatherCard.VALUE_NONE);
		}
		return w;
	}

	/** A city as an older version stored it, read back the way the app reads its weather. */
	private static CityInfo stored(WeatherProviderType type, String id) {
		// The whole WeatherData is saved and reloaded, so the returned CityInfo is the one read
		// back from settings, not the object that city built.
		SettingsMng.instance().saveObject(new WeatherData(city(type, id, "Oslo")));
		LocalDataMng.loadWeather();
		return LocalDataMng.getWeather().getCityInfo();
	}

	@Test
	public void citySearchGivesEachNameItsPlaces() throws Exception {
		// Lists come in a fixed order here: index 0 is wUnderground and index 1 is Yr. For London
		// the Yr list holds two places, and the second is in Canada.
		List<ProviderCityList> found = search("London");
		assertEquals(WeatherProviderType.wUnderground, found.get(0).getProviderType());
		assertEquals(WeatherProviderType.Yr, found.get(1).getProviderType());
		assertEquals(2, found.get(1).getSize());
		assertEquals("Canada", found.get(1).getCityInfoList().get(1).CountryName);

		found = search("Oslo");
		assertEquals(1, found.get(0).getSize());
		assertEquals("Oslo, Norway", found.get(0).getCityInfoList().get(0).CityName);

		// A name no provider knows ends in UPDATED_CITY_NOT_FOUND rather than UPDATED_CITY, so
		// search, which asserts UPDATED_CITY, cannot be used.
		LocalDataMng._inputCityName = "Atlantis";
		assertEquals(WebStatus.UPDATED_CITY_NOT_FOUND, await(CITY_DONE, WebMng::loadCityList));
	}

	@Test
	public void stoppedSearchDoesNotGoOnWithTheSecondProvider() throws Exception {
		search("Oslo"); // host names known before the stop interrupts the search (the JVM reads its hosts file interruptibly)
		LocalDataMng._inputCityName = "Sydney";
		WebMng.loadCityList();
		WebMng.stopLoadCityData(); // the user cancels while Yr is still searching
		// Read straight after the stop, with no wait. A search that went on to finish would have
		// reported UPDATED_CITY.
		assertNotEquals(WebStatus.UPDATED_CITY, WebMng.getLastCityStatus());
	}

	@Test
	public void weatherLoadAskedForDuringASearchLeavesTheSearchRunning() throws Exception {
		CityInfo inf = city(WeatherProviderType.Yr, "/place/Norway/Oslo/Oslo/Oslo/", "Oslo");
		// A one-element array lets the listener lambda below keep a count.
		int[] progress = new int[1];
		// WebMng reports progress as the search starts and as it moves on; the third report is
		// wUnderground's own
		IOnWebStatusChange update = (newValue, isAutomatic) -> {
			// The listener starts an automatic weather load from inside the third progress report,
			// and the search must still end with its single New York place.
			if (newValue == WebStatus.UPDATING_CITY_PROGRESS_CHANGE && ++progress[0] == 3)
				WebMng.loadWeatherData(inf, true);
		};
		WebMng.addListner(update);
		try {
			assertEquals(1, search("New York").get(0).getSize());
		} finally {
			// Removed in finally because the listener is registered on static WebMng and would
			// otherwise fire in later tests.
			WebMng.removeListners(update);
		}
	}

	@Test
	public void searchDuringAWeatherLoadLeavesLaterLoadsPossible() throws Exception {
		CityInfo inf = city(WeatherProviderType.Yr, "/place/Norway/Oslo/Oslo/Oslo/", "Oslo");
		load(inf); // host names known before the stop interrupts the refresh (the JVM reads its hosts file interruptibly)
		// Starts a refresh without waiting for it. The search then runs over it, and the final
		// load must still reach UPDATED_WEATHER.
		WebMng.loadWeatherData(inf, false);
		search("Oslo");
		load(inf);
	}

	@Test
	public void yrLoadsACityFromTheSearch() throws Exception {
		// Index 1 is the Yr list. Its provider info is put on the chosen city before loading,
		// because load compares it with the loaded data's provider.
		ProviderCityList yr = search("Bergen").get(1);
		CityInfo inf = yr.getCityInfoList().get(0);
		inf.providerInf = yr.getProviderInfo();
		WeatherData w = load(inf);
		// Latitude to within 0.001 and a UTC value of 1 must be set on the city after the Yr load.
		assertEquals(60.3913f, w.getCityInfo().latitude, 0.001f);
		assertEquals(1f, w.getCityInfo().UTC, 0.001f);
	}

	@Test
	public void yrUnknownCityEndsInError() throws Exception {
		CityInfo inf = city(WeatherProviderType.Yr, "/place/Nowhere/", "Nowhere");
		assertEquals(WebStatus.UPDATED_WEATHER_ERROR, await(WEATHER_DONE, () -> WebMng.loadWeatherData(inf, false)));
		// The sleep gives any later status time to arrive, so the check below shows the error
		// stayed the last status.
		Thread.sleep(300);
		assertEquals(WebStatus.UPDATED_WEATHER_ERROR, WebMng.getLastWeatherStatus());
	}

	@Test
	public void undergroundLoadsACityFromTheSearch() throws Exception {
		// Index 0 is the wUnderground list.
		ProviderCityList wu = search("Moscow").get(0);
		CityInfo inf = wu.getCityInfoList().get(0);
		inf.providerInf = wu.getProviderInfo();
		WeatherDay day = load(inf).getDay(1);
		assertTrue(day.morning.isDay && day.day.isDay && !day.evening.isDay && !day.night.isDay);
	}

	@Test
	public void undergroundLoadsByCoordinates() throws Exception {
		SettingsMng.instance().setFloat(FloatValue.Latitude, 40.71f);
		SettingsMng.instance().setFloat(FloatValue.Longitude, -74.0f);
		// With isAutolocation set and an empty id and name, the load must find New York from the
		// stored coordinates 40.71, -74.0.
		CityInfo inf = city(WeatherProviderType.wUnderground, "", "");
		inf.isAutolocation = true;
		assertEquals("New York", load(inf).getCityInfo().CityName);
	}

	@Test
	public void accuweatherLoadsAStoredCity() throws Exception {
		// stored goes through a saved WeatherData, the same path the app takes after a restart.
		// Day 0 must then carry a non-empty sunrise.
		WeatherData w = load(stored(WeatherProviderType.Accuweather, "eur-no-oslo"));
		assertNotEquals("", w.getDay(0).sunrise);
	}

	@Test
	public void googleLoadsAStoredCity() throws Exception {
		SettingsMng.instance().setFloat(FloatValue.Latitude, 59.91f);
		SettingsMng.instance().setFloat(FloatValue.Longitude, 10.75f);
		SettingsMng.instance().setString(StringValue.DefineCityName, "Oslo");
		load(stored(WeatherProviderType.Google, "Oslo, Oslo"));
	}

	@Test
	public void myForecastLoadsAStoredCity() throws Exception {
		SettingsMng.instance().setFloat(FloatValue.Latitude, 59.91f);
		SettingsMng.instance().setFloat(FloatValue.Longitude, 10.75f);
		WeatherData w = load(stored(WeatherProviderType.MyForecast, "Oslo, Norway"));
		assertEquals("Oslo", w.getCityInfo().CityName);
		// Every loaded day, not only the four that load checks, must fall strictly after the one
		// before it.
		for (int i = 1; i < w._list.size(); i++)
			assertTrue("day " + i, w.getDay(i).date.after(w.getDay(i - 1).date));
	}

	@Test
	public void currentConditionsBeforeDawnAreNight() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// At UTC hour 10 this gives (27 - 10) % 24 = 17. At UTC hour 2 it gives 25 % 24 = 1.
		// Either offset puts local time at 3.
		int offset = (27 - utcHour) % 24; // 3 o'clock on the device
		// Offsets above 14 are moved down by 24 hours, which keeps the same local hour. For
		// example, 17 becomes -7, so offsets stay between -9 and +14.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
		try {
			SettingsMng.instance().setFloat(FloatValue.Latitude, 59.91f);
			SettingsMng.instance().setFloat(FloatValue.Longitude, 10.75f);
			SettingsMng.instance().setString(StringValue.DefineCityName, "Oslo");
			assertFalse(load(stored(WeatherProviderType.MyForecast, "Oslo, Norway")).getCurrentCondition().isDay);
			assertFalse(load(stored(WeatherProviderType.Google, "Oslo, Oslo")).getCurrentCondition().isDay);
		} finally {
			// The default time zone is JVM-wide, so it is restored in finally or it would shift
			// every later test.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void wifiOnlyStopsAutomaticUpdatesWithoutWifi() throws Exception {
		SettingsMng.instance().setBool(BoolValue.IsWifiUpdateOnly, true);
		CityInfo inf = city(WeatherProviderType.Yr, "/place/Norway/Oslo/Oslo/Oslo/", "Oslo");
		// With Wi-Fi-only on, an automatic load must end in UPDATED_WEATHER_ERROR. The manual load
		// right after must still succeed.
		assertEquals(WebStatus.UPDATED_WEATHER_ERROR, await(WEATHER_DONE, () -> WebMng.loadWeatherData(inf, true)));
		load(inf);
	}

	@Test
	public void slowCacheSurfacesAsSocketTimeout() throws Exception {
		WeatherServiceStandIn.setCacheDelay(2000);
		try {
			// The 2000 ms cache delay against a 300 ms timeout means getResponse must throw
			// SocketTimeoutException and never return.
			WebMng.getResponse("http://cache.weather-proxy.example/autocomplete.wunderground.com/aq?query=Oslo&format=xml", 300);
			fail();
		} catch (SocketTimeoutException e) {
			// UndergroundProvider then asks autocomplete.wunderground.com itself
		} finally {
			// Reset in finally because the delay is set statically and would slow every later
			// request.
			WeatherServiceStandIn.setCacheDelay(0);
		}
	}

	@Test
	public void versionCheckStoresTheServersVersion() throws Exception {
		WeatherServiceStandIn.setVersion(7, "2.1");
		try {
			// The server values are restored in finally, even if loadVersion throws, so other
			// tests see version 1 and name 1.0.
			WebMng.loadVersion();
		} finally {
			WeatherServiceStandIn.setVersion(1, "1.0");
		}
		// Read right after loadVersion returns, so the stored values must already be written by
		// then.
		assertEquals(7, (int) SettingsMng.instance().getInt(IntValue.ServerVer));
		assertEquals("2.1", SettingsMng.instance().getString(StringValue.ServerVerName));
	}
}
