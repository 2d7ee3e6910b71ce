package com.velbevio.forecastio;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed forecast. getValue reads flattened keys: a top-level scalar by its name
 * ("timezone"), a block's field as "block-field" ("currently-summary"), a data point's field as
 * "block-i-field" ("daily-0-temperatureMax"), and an alert's field as "alerts-field" (the first
 * alert). Text that is no forecast ("Loading", "Location", "", null) gives an empty response.
 */
public class ForecastIOResponse {

	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private final HashMap<String, ForecastIODataPoint[]> mDataPoints = new HashMap<String, ForecastIODataPoint[]>();
	private ForecastIOAlerts mAlerts;

	public ForecastIOResponse(String json) {
		JSONObject root;
		try {
			root = new JSONObject(json);
		} catch (JSONException e) {
			return;
		} catch (NullPointerException e) {
			return;
		}
		flatten("", root, true);
	}

	private void flatten(String prefix, JSONObject object, boolean top) {
		JSONArray names = object.names();
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.length(); i++) {
			String key = names.optString(i);
			Object value = object.opt(key);
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			if (value instanceof JSONObject) {
				flatten(prefix + key + "-", (JSONObject) value, false);
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				if (!top && "data".equals(key)) {
					String block = prefix.substring(0, prefix.length() - 1);
					ForecastIODataPoint[] points = new ForecastIODataPoint[array.length()];
					for (int j = 0; j < array.length() && points != null; j++) {
						JSONObject point = array.optJSONObject(j);
						if (point == null || point.length() == 0) {
							points = null;
						} else {
							points[j] = new ForecastIODataPoint(point);
							flatten(prefix + j + "-", point, false);
						}
					}
					if (points != null && points.length > 0) {
						mDataPoints.put(block, points);
					}
				} else {
					ArrayList<ForecastIOAlert> alerts = new ArrayList<ForecastIOAlert>();
					for (int j = array.length() - 1; j >= 0; j--) {
						JSONObject element = array.optJSONObject(j);
						if (element != null && element.length() > 0) {
							// from the last to the first, so that the first element's values stand
							flatten(prefix + key + "-", element, false);
							alerts.add(0, new ForecastIOAlert(element));
						}
					}
					if (top && "alerts".equals(key) && !alerts.isEmpty()) {
						mAlerts = new ForecastIOAlerts(alerts.toArray(new ForecastIOAlert[alerts.size()]));
					}
				}
			} else {
				mValues.put(prefix + key, String.valueOf(value));
			}
		}
	}

	public String getValue(String key) {
		return mValues.get(key);
	}

	/** The data points of "minutely", "hourly" or "daily", or null when the block has none. */
	public ForecastIODataPoint[] getDataPoints(String block) {
		return mDataPoints.get(block);
	}

	/** The alerts, or null when there are none. */
	public ForecastIOAlerts getAlerts() {
		return mAlerts;
	}
}
