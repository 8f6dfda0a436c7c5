/*
 * Shared pieces for tests that go through WebMng: the two sets of final statuses, starting the
 * service, a blocking wait on WebMng's listener callbacks, and a builder for a CityInfo with a
 * given provider.
 */
package com.torlatra.pririvel;

import com.torlatra.pririvel.data.CityInfo;
import com.torlatra.pririvel.data.WeatherProviderInfo;
import com.torlatra.pririvel.enums.WeatherProviderType;
import com.torlatra.pririvel.enums.WebStatus;
import com.torlatra.pririvel.interfaces.IOnWebStatusChange;
import com.torlatra.pririvel.stubs.WeatherServiceStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared by the tests that go through WebMng to the weather services' stand-in. */
public final class WebTestHelper {

	/**
	 * Statuses that end a weather load or a city search. await returns whichever of them comes
	 * first.
	 */
	public static final List<WebStatus> WEATHER_DONE = Arrays.asList(WebStatus.UPDATED_WEATHER, WebStatus.UPDATED_WEATHER_ERROR);
	public static final List<WebStatus> CITY_DONE = Arrays.asList(WebStatus.UPDATED_CITY, WebStatus.UPDATED_CITY_ERROR,
			WebStatus.UPDATED_CITY_NOT_FOUND);

	public static void startStandIn() throws Exception {
		WeatherServiceStandIn.start();
	}

	/** Runs start and returns the first of the given statuses WebMng reports (null after 60 s). */
	public static WebStatus await(List<WebStatus> done, Runnable start) throws InterruptedException {
		final WebStatus[] res = new WebStatus[1];
		final CountDownLatch latch = new CountDownLatch(1);
		IOnWebStatusChange listner = (newValue, isAutomatic) -> {
			// The res[0] == null check keeps only the first match, so a later status cannot
			// overwrite it once the latch is released.
			if (done.contains(newValue) && res[0] == null) {
				res[0] = newValue;
				latch.countDown();
			}
		};
		// Registered before start runs, so a status reported at once from inside start is still
		// caught.
		WebMng.addListner(listner);
		try {
			start.run();
			latch.await(60, TimeUnit.SECONDS);
		} finally {
			WebMng.removeListners(listner);
		}
		// Null when 60 s pass without a matching status, which then fails the callers'
		// assertEquals.
		return res[0];
	}

	public static CityInfo city(WeatherProviderType type, String id, String name) {
		CityInfo inf = new CityInfo();
		inf.providerInf = new WeatherProviderInfo(type);
		inf.CityID = id;
		inf.CityName = name;
		return inf;
	}

	private WebTestHelper() {}
}
