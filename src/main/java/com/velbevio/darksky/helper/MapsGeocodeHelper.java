package com.velbevio.darksky.helper;

import android.location.Address;

import com.velbevio.forecastio.ForecastIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Geocoding through the Google geocoding web service, for when the platform Geocoder has no
 * answer: a "lat,lon" query is looked up in reverse, any other text forward. The base URL is the
 * setting "geocode.url" (a Java system property), by default the public service.
 */
public class MapsGeocodeHelper {

	public static final String URL_SETTING = "geocode.url";
	static final String DEFAULT_URL = "https://maps.googleapis.com";
	static final int TIMEOUT_MS = 10000;

	public MapsGeocodeHelper() {
	}

	/** The first match, or null when there is none or the service can't be reached. */
	public Address getAltLocation(String query) throws JSONException {
		String body;
		try {
			String parameter = query.trim().matches("-?[0-9.]+\\s*,\\s*-?[0-9.]+") ? "latlng=" : "address=";
			body = fetch(System.getProperty(URL_SETTING, DEFAULT_URL) + "/maps/api/geocode/json?sensor=false&"
					+ parameter + URLEncoder.encode(query.trim(), "UTF-8"));
		} catch (IOException e) {
			return null;
		}
		JSONObject reply = new JSONObject(body);
		JSONArray results = reply.optJSONArray("results");
		if (!"OK".equals(reply.optString("status")) || results == null || results.length() == 0) {
			return null;
		}
		JSONObject result = results.getJSONObject(0);
		Address address = new Address(Locale.getDefault());
		JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
		address.setLatitude(location.getDouble("lat"));
		address.setLongitude(location.getDouble("lng"));
		JSONArray components = result.getJSONArray("address_components");
		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.getJSONObject(i);
			String types = component.getJSONArray("types").toString();
			String name = component.getString("long_name");
			if (types.contains("\"locality\"")) {
				address.setLocality(name);
			} else if (types.contains("\"administrative_area_level_1\"")) {
				address.setAdminArea(name);
			} else if (types.contains("\"administrative_area_level_2\"")) {
				address.setSubAdminArea(name);
			} else if (types.contains("\"country\"")) {
				address.setCountryName(name);
				address.setCountryCode(component.getString("short_name"));
			}
		}
		return address;
	}

	static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			return ForecastIO.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
