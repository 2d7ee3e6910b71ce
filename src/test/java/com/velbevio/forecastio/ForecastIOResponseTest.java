/*
 * Checks ForecastIO requests against servers started by StandInServers.start(), and checks how
 * ForecastIOResponse reads the JSON that comes back. Values are looked up by dash-joined paths
 * such as "daily-0-temperatureMax". Data blocks come back as ForecastIODataPoint arrays, and
 * alerts come back as their own block. A request that fails leaves an empty response string, and
 * text that is not JSON gives null for every lookup.
 */
package com.velbevio.forecastio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevio.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ForecastIOResponseTest {

	static String fetch(double lat, double lon, String units) throws Exception {
		StandInServers.start();
		ForecastIO forecastIO = new ForecastIO("", lat, lon);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("units", units);
		params.put("lang", "en");
		// The device id is passed as null, so the request must cope with a null parameter value.
		params.put("android_id", null);
		forecastIO.setRequestParams(params);
		forecastIO.makeRequest();
		return forecastIO.getResponseString();
	}

	@Test
	public void readsAForecastFromTheServer() throws Exception {
		ForecastIOResponse response = new ForecastIOResponse(fetch(40.7142, -74.0064, "us"));
		assertNotNull(response.getValue("currently-summary"));
		// The offset is -5 hours; the matching zone name Etc/GMT+5 carries the opposite sign, as
		// POSIX-style Etc zones do.
		assertEquals("-5", response.getValue("offset"));
		assertEquals("Etc/GMT+5", response.getValue("timezone"));
		ForecastIODataPoint[] daily = response.getDataPoints("daily");
		// The server's blocks hold 8 daily, 49 hourly and 61 minutely points, and an unknown block
		// name gives null.
		assertEquals(8, daily.length);
		assertEquals(daily[0].getValue("temperatureMax"), response.getValue("daily-0-temperatureMax"));
		assertEquals(49, response.getDataPoints("hourly").length);
		assertEquals(61, response.getDataPoints("minutely").length);
		assertNull(response.getDataPoints("weekly"));
	}

	@Test
	public void alertsAreFlattenedWithoutIndexAndNullWithoutAlerts() {
		ForecastIOResponse response = new ForecastIOResponse("{\"currently\":{\"summary\":\"Rain\"},"
				+ "\"alerts\":[{\"title\":\"A\",\"description\":\"first\"},{\"title\":\"B\",\"description\":\"second\"}]}");
		// A path without an index reads the first alert only.
		assertEquals("first", response.getValue("alerts-description"));
		assertEquals(2, response.getAlerts().getData().length);
		assertEquals("second", response.getAlerts().getData()[1].getValue("description"));
		assertNull(new ForecastIOResponse("{\"currently\":{\"summary\":\"Rain\"}}").getAlerts());
		// An empty alerts array gives null, the same as having no alerts key.
		assertNull(new ForecastIOResponse("{\"alerts\":[]}").getAlerts());
	}

	@Test
	public void wordsInsteadOfJsonGiveAnEmptyResponse() {
		// The failure words used elsewhere, plus empty and null input, must all give an empty
		// response rather than throwing.
		for (String word : new String[] {"Loading", "Location", "Connection", "Response", "", null}) {
			ForecastIOResponse response = new ForecastIOResponse(word);
			assertNull(response.getValue("currently-summary"));
			assertNull(response.getDataPoints("daily"));
			assertNull(response.getAlerts());
		}
	}

	@Test
	public void aFailedRequestGivesAnEmptyString() throws Exception {
		StandInServers.start();
		// A latitude of 123 lies outside ±90, so the request fails and leaves "". The fetch that
		// follows shows the failure does not block a good request.
		ForecastIO forecastIO = new ForecastIO("", 123.0, 0.0);
		forecastIO.setRequestParams(new HashMap<String, String>());
		forecastIO.makeRequest();
		assertEquals("", forecastIO.getResponseString());
		assertTrue(fetch(-33.8688, 151.2093, "si").startsWith("{"));
	}
}
