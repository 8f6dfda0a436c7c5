package com.torlatra.pririvel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;

import com.torlatra.pririvel.data.WeatherCard;
import com.torlatra.pririvel.services.AlarmReceiver;
import com.torlatra.pririvel.services.UpdateService;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.BoolValue;
import com.torlatra.pririvel.settings.values.IntValue;
import com.torlatra.pririvel.settings.values.StringValue;
import com.torlatra.pririvel.stubs.WeatherServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFormTest {

	/**
	 * Set by each test before choose, which reads it.
	 */
	private PreferenceForm form;

	@After
	public void tearDown() {
		SettingsMng.instance().dispose();
	}

	/** Picks entry {@code index} of a list the way a user does: opens its dialog and taps the row. */
	private ListPreference choose(String key, int index) {
		ListPreference pref = (ListPreference) form.findPreference(key);
		pref.performClick(form.getPreferenceScreen());
		// The click on the preference opened its list dialog, so the latest dialog is that one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(index);
		dialog.dismiss(); // the preference posts its dismiss to a view that is not attached here
		// Runs the work the click posted to the main thread before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
		return pref;
	}

	@Test
	public void unitsChangeWhatIsShownAndPeriodStartsOrStopsTheUpdates() {
		form = Robolectric.setupActivity(PreferenceForm.class);
		// Values go in as 20 C, 1013 hPa and 36 km/h; the getters then convert them to the units
		// in the settings.
		WeatherCard card = new WeatherCard();
		card.setTempercheC(20);
		card.setPressureIn_hPa(1013);
		card.setWindInKmh(36);

		// Entry 1 is Celsius, so 20 stays 20; entry 0 is Fahrenheit, 20 * 9 / 5 + 32 = 68.
		assertEquals("C", choose("tempUnit", 1).getSummary());
		assertEquals(20, card.getTemperche());
		choose("tempUnit", 0);
		assertEquals(68, card.getTemperche());
		assertEquals("F", card.getTempercheEd());

		// 1013 hPa is about 759.8 mmHg; 36 km/h is 10 m/s, which is about 32.8 ft/s.
		choose("pressureUnit", 1);
		assertEquals("759.8 mmHg", card.getPressure() + " " + card.getPressureUnit());
		choose("speedUnit", 3);
		assertEquals("32.8 ft/s", card.getWind() + " " + card.getWindUnit());
		choose("speedUnit", 1);
		assertEquals("10.0 m/s", card.getWind() + " " + card.getWindUnit());

		choose("timeFormat", 1);
		assertFalse(SettingsMng.instance().getBool(BoolValue.Is24HourFormat));
		choose("timeFormat", 0);
		assertTrue(SettingsMng.instance().getBool(BoolValue.Is24HourFormat));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) form.getSystemService(Context.ALARM_SERVICE));
		ShadowApplication app = shadowOf(form.getApplication());
		// Entry 0, manual, leaves no alarm and stops UpdateService.
		choose("listUpdTime", 0); // manual
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(UpdateService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		// Clears the list so the next started service is the one the 3-hour choice starts.
		app.clearStartedServices();
		ListPreference period = choose("listUpdTime", 2); // 3 hours
		assertEquals("Every 3 hours", period.getSummary());
		assertEquals(UpdateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm's PendingIntent targets AlarmReceiver and carries an alarm_message extra.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertNotNull(fired.getStringExtra("alarm_message"));
	}

	@Test
	public void checkForNewVersionOpensTheDialogOnlyForANewerOne() throws Exception {
		WebTestHelper.startStandIn();
		form = Robolectric.setupActivity(PreferenceForm.class);
		// as PririVel stores it at start
		SettingsMng.instance().setInt(IntValue.CurrentVer, form.getPackageManager().getPackageInfo(form.getPackageName(), 0).versionCode);
		Preference check = form.findPreference("updateVer");

		// One version above the installed one counts as newer; the finally block sets 1 and "1.0"
		// back even if the click throws.
		WeatherServiceStandIn.setVersion(SettingsMng.instance().getInt(IntValue.CurrentVer) + 1, "1.1 Autumn");
		try {
			check.performClick(form.getPreferenceScreen());
		} finally {
			WeatherServiceStandIn.setVersion(1, "1.0");
		}
		Intent started = shadowOf(form).getNextStartedActivity();
		assertEquals(UpdateDialog.class.getName(), started.getComponent().getClassName());
		assertEquals("1.1 Autumn", SettingsMng.instance().getString(StringValue.ServerVerName));

		// An equal version starts no activity and shows a toast instead.
		WeatherServiceStandIn.setVersion(SettingsMng.instance().getInt(IntValue.CurrentVer), "1.0");
		check.performClick(form.getPreferenceScreen());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
	}
}
