package com.torlatra.pririvel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.settings.LocalDataMng;
import com.torlatra.pririvel.settings.SettingsMng;
import com.torlatra.pririvel.settings.values.LongValue;
import com.torlatra.pririvel.stubs.WeatherServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchFormTest.LocatedGeocoder.class)
public class SearchFormTest {

	/** The geocoder's answer for every Geocoder the code makes (ShadowGeocoder keeps one per instance). */
	@Implements(Geocoder.class)
	public static class LocatedGeocoder {
		/**
		 * Static, so one list answers every Geocoder; setUp gives each test a new empty list, and
		 * a test may set it to null.
		 */
		static List<Address> answer = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Returns the list as it stands, null included, whatever the coordinates and limit.
			return answer;
		}
	}

	@Before
	public void setUp() throws Exception {
		LocatedGeocoder.answer = new ArrayList<Address>();
		// Started before each test, since the search and the weather load both call it.
		WeatherServiceStandIn.start();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		// Up to 1000 rounds of 20 ms, about 20 s; each round idles the main looper first so posted
		// callbacks run before the condition is read.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Until LocalDataMng has stored a downloaded weather (it stamps the update time last). */
	private static void waitForWeatherSince(long t0) throws Exception {
		// t0 is taken before the action, and >= also counts a stamp in the same millisecond.
		waitFor(() -> SettingsMng.instance().getLong(LongValue.TimeOfLastUpdate) >= t0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsPlacesPerProviderAndPickBecomesTheCity() throws Exception {
		final SearchForm form = Robolectric.buildActivity(SearchForm.class).setup().get();
		ShadowDialog.getLatestDialog().cancel(); // no position here: the user cancels the location wait
		shadowOf(Looper.getMainLooper()).idle();

		((EditText) form.findViewById(R.id.TxtCity)).setText("London");
		form.findViewById(R.id.BtnSearch).performClick();
		final ListView list = (ListView) form.findViewById(R.id.TxtList);
		waitFor(() -> list.getAdapter() != null);

		// wUnderground header (first in Pro), its Londons, Yr.no header, its Londons
		ListAdapter a = list.getAdapter();
		// The first row is the wUnderground header, and headers are disabled so they cannot be
		// picked.
		assertEquals("wUnderground", a.getItem(0));
		assertFalse(a.isEnabled(0));
		int yr = 1;
		// Every row up to the Yr.no header must be a London; for example, a header at 0, three
		// rows, then Yr.no at 4 makes the pick at 6.
		while (!"Yr.no".equals(a.getItem(yr))) {
			assertTrue(text(a.getView(yr, null, list), R.id.list_complex_title).startsWith("London"));
			yr++;
		}
		assertFalse(a.isEnabled(yr));
		// yr > 1 proves at least one wUnderground row; a count above yr + 2 proves at least two Yr
		// rows.
		assertTrue(yr > 1 && a.getCount() > yr + 2);

		// the second place of the second section
		String caption = text(a.getView(yr + 2, null, list), R.id.list_complex_caption);
		long t0 = System.currentTimeMillis();
		shadowOf(list).performItemClick(yr + 2);
		assertTrue(form.isFinishing());

		// The pick stores the city at once, before its weather arrives; the later assertSame shows
		// the update keeps that same CityInfo object.
		CityInfo city = LocalDataMng.getWeather().getCityInfo();
		assertEquals(WeatherProviderType.Yr, city.providerInf.getType());
		assertEquals("London", city.CityName);
		assertEquals(caption, city.getDescription());
		waitForWeatherSince(t0);
		assertSame(city, LocalDataMng.getWeather().getCityInfo());
	}

	@Test
	public void currentLocationBeforeAnyFixLoadsTheLocatedCity() throws Exception {
		// Erasing all data means no position is stored yet.
		SettingsMng.instance().eraseAllData(); // a new user: no position stored yet
		Address oslo = new Address(Locale.ENGLISH);
		oslo.setLocality("Oslo");
		LocatedGeocoder.answer.add(oslo);
		final LocationManager lm = (LocationManager) WeatherApplication.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.91);
		fix.setLongitude(10.75);

		SearchForm form = Robolectric.buildActivity(SearchForm.class).setup().get();
		// The screen registers exactly one location listener while it waits.
		waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 1);
		final LocationListener first = shadowOf(lm).getLocationUpdateListeners().get(0);
		ShadowDialog.getLatestDialog().cancel(); // the user does not wait for the position
		long t0 = System.currentTimeMillis();
		form.findViewById(R.id.buttonAutolocation).performClick();
		assertTrue(form.isFinishing());
		// the weather's own search replaces the screen's listener
		waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 1
				&& shadowOf(lm).getLocationUpdateListeners().get(0) != first);
		shadowOf(lm).simulateLocation(fix);
		waitForWeatherSince(t0);
		CityInfo city = LocalDataMng.getWeather().getCityInfo();
		assertTrue(city.isAutolocation);
		assertEquals("Oslo", city.CityName);
		// The stored latitude must be within 0.5 of the fix.
		assertEquals(59.91, city.latitude, 0.5);

		// opened again: the provider block shows provider and city, the position fills the field
		SearchForm again = Robolectric.buildActivity(SearchForm.class).setup().get();
		// After an autolocated city, a reopened screen shows the provider block with wUnderground
		// and Oslo.
		assertEquals(View.VISIBLE, again.findViewById(R.id.LinearLayoutInfo).getVisibility());
		assertEquals("wUnderground", ((TextView) again.findViewById(R.id.TextViewProvider)).getText().toString());
		assertEquals("Oslo", ((TextView) again.findViewById(R.id.TextViewCity)).getText().toString());
		waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 1);
		shadowOf(lm).simulateLocation(fix);
		final EditText field = (EditText) again.findViewById(R.id.TxtCity);
		waitFor(() -> "Oslo".equals(field.getText().toString()));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // removed once the fix is taken
	}

	@Test
	public void positionWithoutAddressTellsPositionNotFound() throws Exception {
		// A null answer means no address, so the screen must show the not-found toast and close
		// its waiting dialog.
		LocatedGeocoder.answer = null; // the geocoder has no address for the position
		final LocationManager lm = (LocationManager) WeatherApplication.getAppContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(59.91);
		fix.setLongitude(10.75);

		Robolectric.buildActivity(SearchForm.class).setup();
		waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 1);
		shadowOf(lm).simulateLocation(fix);
		final String notFound = ResourceManager.getText(R.string.position_not_found);
		waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
