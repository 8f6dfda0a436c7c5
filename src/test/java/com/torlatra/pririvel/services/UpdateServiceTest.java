/*
 * Runs an update alarm end to end. It stores a Yr city whose last update is two hours old and sets
 * an update period of 60. It then fires the scheduled alarm's PendingIntent and starts the update
 * service from the intent the alarm produced. The first start must load weather and move
 * TimeOfLastUpdate forward by more than an hour. A second start straight after must leave WebMng's
 * last weather status at UPDATED_WEATHER. tearDown disposes settings so the stored city does not
 * reach other tests.
 */
package com.torlatra.pririvel.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torlatra.pririvel.WebMng;
import com.torlatra.pririvel.WebTestHelper;
import com.torlatra.pririvel.data.WeatherData;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.LongValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@After
	public void tearDown() {
		SettingsMng.instance().dispose();
	}

	@Test
	public void alarmAfterThePeriodLoadsTheWeatherAgain() throws Exception {
		WebTestHelper.startStandIn();
		SettingsMng.instance().dispose();
		SettingsMng.instance().saveObject(new WeatherData(
				WebTestHelper.city(WeatherProviderType.Yr, "/place/Norway/Oslo/Oslo/Oslo/", "Oslo")));
		LocalDataMng.loadWeather();
		long twoHoursAgo = System.currentTimeMillis() - 2 * 3600 * 1000;
		SettingsMng.instance().setLong(LongValue.TimeOfLastUpdate, twoHoursAgo);

		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// The alarm fired below is the one scheduled after this call. Clearing started services
		// leaves only what the alarm starts.
		LocalDataMng.setUpdatePeriod(60);
		shadowApp.clearStartedServices();

		// the alarm fires: AlarmReceiver starts the clock and the update service
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Order matters: the clock service is started before the update service.
		assertEquals(ClockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		final Intent update = shadowApp.getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());

		assertEquals(WebStatus.UPDATED_WEATHER, WebTestHelper.await(WebTestHelper.WEATHER_DONE,
				() -> Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1)));
		// The stored time must now be more than an hour past the old one, so the load has set it
		// to about now.
		assertTrue(SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate) > twoHoursAgo + 3600 * 1000);
		assertEquals("Oslo", LocalDataMng.getWeather().getCityInfo().CityName);

		// the next alarm comes before the period is over: nothing is loaded
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 2);
		assertEquals(WebStatus.UPDATED_WEATHER, WebMng.getLastWeatherStatus());
	}
}
