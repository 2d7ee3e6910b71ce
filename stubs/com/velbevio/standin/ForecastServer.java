/*
 * The forecast part of the stand-in servers (see StandInServers): it computes a forecast in the
 * JSON form the app reads from the coordinates, the time, the units and the language of the
 * request. The weather is a smooth made-up model: colder away from the equator and in the local
 * winter, warmest in the afternoon, with rain or snow, cloud and wind drifting over the hours.
 */
package com.velbevio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

final class ForecastServer {

	static final String[] CONDITIONS = {"clear", "partly", "cloudy", "rain", "snow"};
	static final Map<String, String[]> WORDS = new HashMap<String, String[]>();

	static {
		// the conditions above, then "throughout the day", "for the hour", "this week"
		WORDS.put("en", new String[] {"Clear", "Partly Cloudy", "Overcast", "Rain", "Snow",
				"throughout the day", "for the hour", "this week"});
		WORDS.put("de", new String[] {"Klar", "Teilweise bewölkt", "Bedeckt", "Regen", "Schnee",
				"den ganzen Tag", "in der nächsten Stunde", "diese Woche"});
		WORDS.put("fr", new String[] {"Ciel dégagé", "Partiellement nuageux", "Couvert", "Pluie", "Neige",
				"toute la journée", "pour l'heure", "cette semaine"});
		WORDS.put("es", new String[] {"Despejado", "Parcialmente nublado", "Nublado", "Lluvia", "Nieve",
				"durante el día", "durante la hora", "esta semana"});
	}

	private ForecastServer() {
	}

	/** One moment of the model, in SI units. */
	static final class Weather {
		double tempC, precipMmH, precipProbability, cloud, humidity, windMs, pressure;
		int windBearing;
		boolean day;

		String condition() {
			if (precipMmH > 0.05) {
				return tempC <= 0 ? "snow" : "rain";
			}
			return cloud > 0.75 ? "cloudy" : cloud > 0.4 ? "partly" : "clear";
		}

		String icon() {
			String condition = condition();
			if (condition.equals("cloudy") || condition.equals("rain") || condition.equals("snow")) {
				return condition;
			}
			return (condition.equals("clear") ? "clear-" : "partly-cloudy-") + (day ? "day" : "night");
		}
	}

	static int offsetHours(double lon) {
		return (int) Math.round(lon / 15);
	}

	static double localHour(double lon, long time) {
		return (((time / 3600.0) + offsetHours(lon)) % 24 + 24) % 24;
	}

	static int dayOfYear(long time) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(time * 1000);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/** Hours of daylight at the latitude on that day. */
	static double dayLength(double lat, long time) {
		return 12 + 4 * Math.sin(2 * Math.PI * (dayOfYear(time) - 80) / 365.25) * Math.signum(lat) * Math.min(1, Math.abs(lat) / 60);
	}

	static Weather at(double lat, double lon, long time) {
		Weather w = new Weather();
		double hours = time / 3600.0;
		double hour = localHour(lon, time);
		double season = -9 * Math.cos(2 * Math.PI * (dayOfYear(time) - 15) / 365.25) * Math.signum(lat) * Math.min(1, Math.abs(lat) / 45);
		w.tempC = 28 - 0.55 * Math.abs(lat) + season + 5 * Math.sin(2 * Math.PI * (hour - 9) / 24)
				+ 4 * Math.sin(hours / 31.0 + lat + lon);
		double wet = Math.sin(lat * 0.7 + lon * 1.3 + hours / 17.0);
		w.precipMmH = Math.max(0, 2.5 * wet - 1.0);
		w.precipProbability = Math.max(0, Math.min(1, (wet + 0.4) / 1.4));
		w.cloud = Math.max(w.precipMmH > 0 ? 0.8 : 0, 0.5 + 0.5 * Math.sin(lat * 1.1 - lon * 0.9 + hours / 7.0));
		w.humidity = 0.55 + 0.3 * w.cloud;
		w.windMs = 1.5 + (3 + 3 * Math.abs(Math.sin(lat + lon))) * Math.abs(Math.sin(lat * 0.3 + lon * 0.2 + hours / 11.0));
		w.windBearing = (int) (((lat * 37 + lon * 53 + hours * 3) % 360 + 360) % 360);
		w.pressure = 1013 + 12 * Math.sin(lon * 0.5 + hours / 13.0);
		double half = dayLength(lat, time) / 2;
		w.day = hour >= 12 - half && hour < 12 + half;
		return w;
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** Converts from SI to the requested units: temperature, speed, distance, precipitation. */
	static final class Units {
		final boolean fahrenheit;
		final double speed, distance, precip, accumulation;

		Units(String units) {
			fahrenheit = units.equals("us");
			speed = units.equals("si") ? 1 : units.equals("ca") ? 3.6 : 2.23694;
			distance = units.equals("si") || units.equals("ca") ? 1 : 0.621371;
			precip = fahrenheit ? 1 / 25.4 : 1;
			accumulation = fahrenheit ? 1 / 2.54 : 1;
		}

		double temp(double celsius) {
			return round(fahrenheit ? celsius * 9 / 5 + 32 : celsius);
		}
	}

	static String summary(String[] words, String condition) {
		for (int i = 0; i < CONDITIONS.length; i++) {
			if (CONDITIONS[i].equals(condition)) {
				return words[i];
			}
		}
		return words[0];
	}

	static JsonObject point(Weather w, long time, Units u, String[] words) {
		JsonObject point = new JsonObject();
		point.addProperty("time", time);
		point.addProperty("summary", summary(words, w.condition()));
		point.addProperty("icon", w.icon());
		point.addProperty("precipIntensity", round(w.precipMmH * u.precip));
		point.addProperty("precipProbability", round(w.precipProbability));
		if (w.precipMmH > 0.05) {
			point.addProperty("precipType", w.tempC <= 0 ? "snow" : "rain");
		}
		point.addProperty("temperature", u.temp(w.tempC));
		point.addProperty("apparentTemperature", u.temp(w.tempC - (w.windMs - 1.5) * 0.7));
		point.addProperty("dewPoint", u.temp(w.tempC - (1 - w.humidity) * 20));
		point.addProperty("humidity", round(w.humidity));
		point.addProperty("windSpeed", round(w.windMs * u.speed));
		point.addProperty("windBearing", w.windBearing);
		point.addProperty("visibility", round((w.precipMmH > 0.05 ? 5 : 16) * u.distance));
		point.addProperty("cloudCover", round(w.cloud));
		point.addProperty("pressure", round(w.pressure));
		return point;
	}

	static JsonObject block(String summary, String icon, JsonArray data) {
		JsonObject block = new JsonObject();
		block.addProperty("summary", summary);
		block.addProperty("icon", icon);
		block.add("data", data);
		return block;
	}

	static JsonObject alert(String title, String description, long time) {
		JsonObject alert = new JsonObject();
		alert.addProperty("title", title);
		alert.addProperty("description", description);
		alert.addProperty("time", time);
		alert.addProperty("expires", time + 48 * 3600);
		alert.addProperty("uri", "http://127.0.0.1/alerts");
		return alert;
	}

	static String forecast(double lat, double lon, long now, String units, String lang) {
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			throw new IllegalArgumentException("location");
		}
		Units u = new Units(units);
		String[] words = WORDS.containsKey(lang) ? WORDS.get(lang) : WORDS.get("en");
		int offset = offsetHours(lon);
		JsonObject root = new JsonObject();
		root.addProperty("latitude", lat);
		root.addProperty("longitude", lon);
		root.addProperty("timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset < 0 ? "+" : "-") + Math.abs(offset));
		root.addProperty("offset", offset);

		Weather current = at(lat, lon, now);
		JsonObject currently = point(current, now, u, words);
		if (current.precipMmH > 0.05) {
			currently.addProperty("nearestStormDistance", 0);
		} else {
			currently.addProperty("nearestStormDistance", (int) Math.round((5 + Math.abs(lat * 13 + lon * 7) % 60) * u.distance));
			currently.addProperty("nearestStormBearing", (current.windBearing + 180) % 360);
		}
		root.add("currently", currently);

		long minute = now / 60 * 60;
		JsonArray minutely = new JsonArray();
		boolean wetHour = false;
		for (int i = 0; i <= 60; i++) {
			Weather w = at(lat, lon, minute + i * 60);
			wetHour |= w.precipMmH > 0.05;
			JsonObject point = new JsonObject();
			point.addProperty("time", minute + i * 60);
			point.addProperty("precipIntensity", round(w.precipMmH * u.precip));
			point.addProperty("precipProbability", round(w.precipProbability));
			minutely.add(point);
		}
		String hourCondition = wetHour ? (current.tempC <= 0 ? "snow" : "rain") : current.condition();
		root.add("minutely", block(summary(words, hourCondition) + " " + words[6] + ".", at(lat, lon, minute + 1800).icon(), minutely));

		long hour = now / 3600 * 3600;
		JsonArray hourly = new JsonArray();
		double maxTemp = -100, minTemp = 100, maxWind = 0;
		for (int i = 0; i <= 48; i++) {
			Weather w = at(lat, lon, hour + i * 3600L);
			maxTemp = Math.max(maxTemp, w.tempC);
			minTemp = Math.min(minTemp, w.tempC);
			maxWind = Math.max(maxWind, w.windMs);
			hourly.add(point(w, hour + i * 3600L, u, words));
		}
		Weather later = at(lat, lon, hour + 12 * 3600L);
		root.add("hourly", block(summary(words, later.condition()) + " " + words[5] + ".", later.icon(), hourly));

		long midnight = (now + offset * 3600L) / 86400 * 86400 - offset * 3600L;
		JsonArray daily = new JsonArray();
		String weekCondition = "clear";
		for (int d = 0; d < 8; d++) {
			long start = midnight + d * 86400L;
			double low = 100, high = -100, probability = 0, rain = 0, snow = 0, cloud = 0;
			long lowTime = start, highTime = start;
			for (int h = 0; h < 24; h++) {
				Weather w = at(lat, lon, start + h * 3600L);
				if (w.tempC < low) {
					low = w.tempC;
					lowTime = start + h * 3600L;
				}
				if (w.tempC > high) {
					high = w.tempC;
					highTime = start + h * 3600L;
				}
				probability = Math.max(probability, w.precipProbability);
				cloud += w.cloud / 24;
				if (w.precipMmH > 0.05) {
					if (w.tempC <= 0) {
						snow += w.precipMmH;
					} else {
						rain += w.precipMmH;
					}
				}
			}
			Weather noon = at(lat, lon, start + 12 * 3600L);
			noon.day = true;
			noon.precipMmH = rain + snow > 0.5 ? rain + snow : 0;
			noon.tempC = snow > rain ? -1 : Math.max(1, noon.tempC);
			noon.cloud = noon.precipMmH > 0 ? 1 : cloud;
			JsonObject day = new JsonObject();
			day.addProperty("time", start);
			day.addProperty("summary", summary(words, noon.condition()) + " " + words[5] + ".");
			day.addProperty("icon", noon.icon());
			double half = dayLength(lat, start) / 2;
			day.addProperty("sunriseTime", start + Math.round((12 - half) * 3600));
			day.addProperty("sunsetTime", start + Math.round((12 + half) * 3600));
			day.addProperty("temperatureMin", u.temp(low));
			day.addProperty("temperatureMinTime", lowTime);
			day.addProperty("temperatureMax", u.temp(high));
			day.addProperty("temperatureMaxTime", highTime);
			day.addProperty("precipProbability", round(probability));
			if (noon.precipMmH > 0) {
				day.addProperty("precipType", snow > rain ? "snow" : "rain");
				if (snow > rain) {
					day.addProperty("precipAccumulation", round(snow * u.accumulation));
				}
				weekCondition = noon.condition();
			}
			daily.add(day);
		}
		root.add("daily", block(summary(words, weekCondition) + " " + words[7] + ".", weekCondition.equals("clear") ? "clear-day" : weekCondition, daily));

		JsonArray alerts = new JsonArray();
		if (maxTemp > 35) {
			alerts.add(alert("Excessive Heat Warning", "Temperatures up to " + u.temp(maxTemp) + " are expected.", now));
		}
		if (minTemp < -20) {
			alerts.add(alert("Extreme Cold Warning", "Temperatures down to " + u.temp(minTemp) + " are expected.", now));
		}
		if (maxWind > 6.3) {
			alerts.add(alert("Wind Advisory", "Winds up to " + round(maxWind * u.speed) + " are expected.", now));
		}
		if (alerts.size() > 0) {
			root.add("alerts", alerts);
		}
		JsonObject flags = new JsonObject();
		flags.addProperty("units", units);
		root.add("flags", flags);
		return root.toString();
	}
}
