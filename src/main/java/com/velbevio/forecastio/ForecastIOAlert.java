package com.velbevio.forecastio;

import org.json.JSONObject;

/**
 * One alert of a forecast (title, description, time, expires, uri).
 */
public class ForecastIOAlert extends ForecastIODataPoint {

	public ForecastIOAlert(JSONObject alert) {
		super(alert);
	}
}
