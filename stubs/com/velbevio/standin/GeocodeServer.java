/*
 * The geocoding part of the stand-in servers (see StandInServers): forward ("address=") and
 * reverse ("latlng=") look-ups in the Google geocoding JSON form, answered from the small place
 * list below. A reverse look-up finds the nearest place within 60 km.
 */
package com.velbevio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

final class GeocodeServer {

	// locality, admin area, sub-admin area, country, country code, latitude, longitude
	static final String[][] PLACES = {
			{"New York", "New York", "New York County", "United States", "US", "40.7142", "-74.0064"},
			{"Philadelphia", "Pennsylvania", "Philadelphia County", "United States", "US", "39.9526", "-75.1652"},
			{"Chicago", "Illinois", "Cook County", "United States", "US", "41.8781", "-87.6298"},
			{"Miami", "Florida", "Miami-Dade County", "United States", "US", "25.7617", "-80.1918"},
			{"Denver", "Colorado", "Denver County", "United States", "US", "39.7392", "-104.9903"},
			{"Seattle", "Washington", "King County", "United States", "US", "47.6062", "-122.3321"},
			{"San Francisco", "California", "San Francisco County", "United States", "US", "37.7749", "-122.4194"},
			{"Anchorage", "Alaska", "Anchorage", "United States", "US", "61.2181", "-149.9003"},
			{"Toronto", "Ontario", "Toronto Division", "Canada", "CA", "43.6532", "-79.3832"},
			{"Vancouver", "British Columbia", "Metro Vancouver", "Canada", "CA", "49.2827", "-123.1207"},
			{"London", "England", "Greater London", "United Kingdom", "GB", "51.5074", "-0.1278"},
			{"Paris", "Île-de-France", "Paris", "France", "FR", "48.8566", "2.3522"},
			{"Berlin", "Berlin", "Berlin", "Germany", "DE", "52.5200", "13.4050"},
			{"Madrid", "Community of Madrid", "Madrid", "Spain", "ES", "40.4168", "-3.7038"},
			{"Singapore", "Singapore", "Singapore", "Singapore", "SG", "1.3521", "103.8198"},
			{"Tokyo", "Tokyo", "Tokyo", "Japan", "JP", "35.6762", "139.6503"},
			{"Sydney", "New South Wales", "Sydney", "Australia", "AU", "-33.8688", "151.2093"},
	};

	private GeocodeServer() {
	}

	static String geocode(Map<String, String> query) {
		String[] place = null;
		if (query.containsKey("latlng")) {
			String[] latLon = query.get("latlng").split(",");
			place = nearest(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
		} else if (query.containsKey("address")) {
			place = named(query.get("address"));
		}
		JsonObject reply = new JsonObject();
		JsonArray results = new JsonArray();
		if (place != null) {
			results.add(result(place));
		}
		reply.add("results", results);
		reply.addProperty("status", place != null ? "OK" : "ZERO_RESULTS");
		return reply.toString();
	}

	/** The place whose locality starts the address, or whose "locality, admin area, country" holds it. */
	static String[] named(String address) {
		String wanted = address.trim().toLowerCase(Locale.US);
		if (wanted.isEmpty()) {
			return null;
		}
		for (String[] place : PLACES) {
			String full = (place[0] + ", " + place[1] + ", " + place[3] + ", " + place[4]).toLowerCase(Locale.US);
			if (wanted.startsWith(place[0].toLowerCase(Locale.US)) || full.contains(wanted)) {
				return place;
			}
		}
		return null;
	}

	static String[] nearest(double lat, double lon) {
		String[] best = null;
		double bestKm = 60;
		for (String[] place : PLACES) {
			double km = distanceKm(lat, lon, Double.parseDouble(place[5]), Double.parseDouble(place[6]));
			if (km < bestKm) {
				bestKm = km;
				best = place;
			}
		}
		return best;
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	static JsonObject component(String longName, String shortName, String type) {
		JsonObject component = new JsonObject();
		component.addProperty("long_name", longName);
		component.addProperty("short_name", shortName);
		JsonArray types = new JsonArray();
		types.add(type);
		types.add("political");
		component.add("types", types);
		return component;
	}

	static JsonObject result(String[] place) {
		JsonArray components = new JsonArray();
		components.add(component(place[0], place[0], "locality"));
		components.add(component(place[2], place[2], "administrative_area_level_2"));
		components.add(component(place[1], place[1], "administrative_area_level_1"));
		components.add(component(place[3], place[4], "country"));
		JsonObject location = new JsonObject();
		location.addProperty("lat", Double.parseDouble(place[5]));
		location.addProperty("lng", Double.parseDouble(place[6]));
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject result = new JsonObject();
		result.add("address_components", components);
		result.addProperty("formatted_address", place[0] + ", " + place[1] + ", " + place[3]);
		result.add("geometry", geometry);
		return result;
	}
}
