/*
 * Copies each top-level field of a JSON object that it can read as a string into a map. Typed
 * reads then convert the stored text on demand, returning a fallback value instead of throwing
 * when a value is missing or malformed.
 */
package com.velbevio.forecastio;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastIODataPoint {
    
    private HashMap<String, String> mDataPointMap;

    public ForecastIODataPoint(JSONObject foreCastIODataObj) {
        mDataPointMap = new HashMap<String, String>();
        JSONArray names = foreCastIODataObj.names();
        for (int i = 0; i < names.length(); i++) {
            String key = "";
            String value = "";
            try {
                key = names.getString(i);
                value = foreCastIODataObj.getString(key);
            } catch (JSONException e) {
                // A field whose getString throws is skipped, so later reads treat it as missing.
                continue;
            }
            mDataPointMap.put(key, value);
        }
    }
    
    public String getValue(String property) {
        return mDataPointMap.get(property);
    }
    
    public Double getValueAsDouble(String property) {
        Double value = null;
        try {
            // Returns null for a missing key or for text that Double.parseDouble rejects; "12.5"
            // gives 12.5.
            value = getValue(property) != null ? Double.parseDouble(getValue(property)) : null;
        } catch (NumberFormatException e) {
            return value;
        }
        return value;
    }
    
    public int getValueAsInt(String property) {
        int value = 0;
        try {
            // Missing keys also land in the catch, since parseInt throws NumberFormatException on
            // null. Those cases and decimals such as "12.5" all return 0, so a real 0 cannot be
            // told apart from a failure.
            value = Integer.parseInt(getValue(property));
        } catch (NumberFormatException e) {
            return value;
        }
        return value;
    }
    
    public Long getValueAsLong(String property) {
        Long value = null;
        try {
            value = getValue(property) != null ? Long.parseLong(getValue(property)) : null;
        } catch (NumberFormatException e) {
            return value;
        }
        return value;
    }
}
