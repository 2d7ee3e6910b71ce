/*
 * Tests ForecastHelper.getApiData against the forecast server whose base URL is read from the
 * "forecastio.url" system property. A test makes every later request fail by pointing that
 * property at a "/missing" path, and the @After hook puts the saved URL back. Each test builds a
 * Location with at(), which carries a location_id extra, and passes it to get(). A failure comes
 * back as a single word ("Location", "Connection" or "Response") rather than JSON.
 */
package com.velbevio.darksky.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastHelperTest {

	String base;

	@Before
	public void boot() throws Exception {
		Host.boot();
		// Saved so restore() can undo the "/missing" redirect; without it the failing URL would
		// leak into the tests that run later.
		base = System.getProperty("forecastio.url");
	}

	@After
	public void restore() {
		System.setProperty("forecastio.url", base);
	}

	static Location at(int locationId, double lat, double lon) {
		Location location = new Location("passive");
		location.setLatitude(lat);
		location.setLongitude(lon);
		Bundle extras = new Bundle();
		// The id keys both the stored forecast and the "forecast_datetime_<id>" preference that a
		// later test backdates.
		extras.putInt("location_id", locationId);
		location.setExtras(extras);
		return location;
	}

	String get(Location location) throws Exception {
		return new ForecastHelper().getApiData(Host.app(), location, false, "mainActivity", false);
	}

	@Test
	public void aForecastWithinTheCacheWindowIsServedFromTheDatabase() throws Exception {
		String first = get(at(5, 40.7142, -74.0064));
		assertTrue(first.startsWith("{"));
		// From here any real request fails, so the equal answer below can only have come from the
		// stored copy.
		System.setProperty("forecastio.url", base + "/missing");
		assertEquals(first, get(at(5, 40.7142, -74.0064)));
	}

	@Test
	public void theSearchLocationIsNeverCached() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("pref_searchLocationId", 7).commit();
		assertTrue(get(at(7, 48.8566, 2.3522)).startsWith("{"));
		System.setProperty("forecastio.url", base + "/missing");
		// The search location is fetched again instead of being read from the store, so the broken
		// URL answers "Response".
		assertEquals("Response", get(at(7, 48.8566, 2.3522)));
	}

	@Test
	public void failuresAnswerWithTheirWord() throws Exception {
		assertEquals("Location", get(null));
		// Coordinates of exactly 0,0 are answered the same as a null location.
		assertEquals("Location", get(at(1, 0.0, 0.0)));
		Host.online(false);
		assertEquals("Connection", get(at(2, 40.7142, -74.0064)));
	}

	@Test
	public void aFailedRequestDoesNotHoldBackTheNext() throws Exception {
		assertTrue(get(at(3, 40.7142, -74.0064)).startsWith("{"));
		// Backdating the stored fetch time puts the forecast outside the cache window, so the
		// offline call must make a request.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("forecast_datetime_3", "2014/01/01 00:00:00").commit();
		Host.online(false);
		assertEquals("Connection", get(at(3, 40.7142, -74.0064)));
		Host.online(true);
		long start = System.currentTimeMillis();
		assertTrue(get(at(3, 40.7142, -74.0064)).startsWith("{"));
		// The 10-second bound checks that the earlier failure left no wait that delays this
		// request.
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
