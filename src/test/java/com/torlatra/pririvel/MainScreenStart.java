package com.torlatra.pririvel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.GeneralCityList;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.settings.LocalDataMng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command of the main screen (not a test: surefire's default includes skip it):
 *
 *   mvn -q test -Dtest=MainScreenStart -Dsurefire.failIfNoSpecifiedTests=false [-Dcity=Bergen]
 *
 * Starts the weather services stand-in (stubs/), lets WeatherApplication
 * start, searches the city through WebMng and stores the first match with its weather (as the
 * city search does), launches PririVel, runs frames through the GL10 stand-in and prints what the
 * screen holds, then after a swipe, a D-pad key, taps on the background and the city, and the
 * presentation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenStart {

	@Test
	public void start() throws Exception {
		WebTestHelper.startStandIn();
		System.out.println("Weather services stand-in: running");

		String query = System.getProperty("city", "Oslo");
		final CityInfo city = searchCity(query);
		if (city != null) {
			System.out.println("City search \"" + query + "\": " + city.CityName + " (" + city.providerInf.getName() + ")");
			System.out.println("Weather load: " + WebTestHelper.await(WebTestHelper.WEATHER_DONE, () -> LocalDataMng.setCity(city)));
		} else {
			System.out.println("City search \"" + query + "\": " + WebMng.getLastCityStatus() + "; no stored city");
		}

		MainScreen screen = new MainScreen(PririVel.class);
		screen.frames(60);
		System.out.println("\nPririVel opened (" + screen.width + "x" + screen.height + " px):");
		System.out.print(screen.describe());

		screen.drag(screen.width / 2, screen.height / 2, screen.width / 2, screen.height / 2 - screen.height / 4);
		System.out.println("\nAfter a swipe up on the scene:");
		System.out.print(screen.describe());

		screen.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		System.out.println("\nAfter D-pad right:");
		System.out.print(screen.describe());

		screen.tap(screen.width / 2, screen.height / 2);
		screen.frames(60);
		System.out.println("\nAfter a tap on the scene:");
		System.out.print(screen.describe());

		screen.tap(screen.width / 2, screen.height / 2);
		screen.frames(60);
		System.out.println("\nAfter another tap:");
		System.out.print(screen.describe());

		screen.tap(10 * ResourceManager.getDensity(), 10 * ResourceManager.getDensity());
		Intent next = shadowOf(screen.activity).getNextStartedActivity();
		System.out.println("\nTap on the city label starts: " + (next == null ? "nothing" : next.getComponent().getClassName()));

		shadowOf(screen.activity).clickMenuItem(R.id.item_presentation);
		screen.frames(300);
		System.out.println("\nPresentation (menu), 10 s later:");
		System.out.print(screen.describe());
		shadowOf(screen.activity).clickMenuItem(R.id.item_presentation);
		screen.frames(30);

		screen.controller.pause().stop().destroy();
		System.out.println("\nClosed.");
	}

	/** The first match of the city search (Yr, then wUnderground), or null. */
	static CityInfo searchCity(String query) throws InterruptedException {
		LocalDataMng._inputCityName = query;
		WebTestHelper.await(WebTestHelper.CITY_DONE, WebMng::loadCityList);
		GeneralCityList list = LocalDataMng.getCityList();
		if (WebMng.getLastCityStatus() != WebStatus.UPDATED_CITY || list == null || list.getCityList().isEmpty()
				|| list.getCityList().get(0).getCityInfoList().isEmpty())
			return null;
		// as the search screen does when a row is picked
		CityInfo city = list.getCityList().get(0).getCityInfoList().get(0);
		city.providerInf = list.getCityList().get(0).getProviderInfo();
		return city;
	}

}
