/*
 * Turns the first entry of a JSON alert array into display strings: a title followed by its expiry
 * time, the description, an optional link, or the title and expiry wrapped in an HTML link. Each
 * method reads only index 0, so an empty array or a missing required key throws JSONException.
 */
package com.velbevio.darksky.helper;

import android.text.Html;
import android.text.Spanned;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertHelper {
	
    public String getAlertText(JSONArray alertData) throws JSONException {
    	String result = "";
		JSONObject ad = alertData.getJSONObject(0);
		result += ad.getString("title");
		// expires is read as a string of whole seconds, parsed to a long and multiplied by 1000
		// because Date takes milliseconds; a non-numeric value throws NumberFormatException rather
		// than JSONException.
		Date expires = new Date(Long.parseLong(ad.getString("expires"))*1000);
		DateFormat dateFormat = new SimpleDateFormat("E M/d/y h:mm a");
		String formattedDate = dateFormat.format(expires);
		result += "  until "+formattedDate;
    	
    	return result;
    }
    
    public String getAlertDescription(JSONArray alertData) throws JSONException {
    	String result = "";
		JSONObject ad = alertData.getJSONObject(0);
		result += ad.getString("description");
    	
    	return result;
    }
    
    /**
     * A missing uri gives an empty string instead of an exception, so callers can test for "".
     */
    public String getAlertUri(JSONArray alertData) throws JSONException {
    	String result = "";
		JSONObject ad = alertData.getJSONObject(0);
		try {
			result += ad.getString("uri");
		} catch (Exception e) {
			// return nothing, no uri param in json data
		}
    	
    	return result;
    }
	
    public Spanned getAlertTextHtml(JSONArray alertData) throws JSONException {
    	String result = "";
		JSONObject ad = alertData.getJSONObject(0);
		result += ad.getString("title");
		// Here uri is required: unlike getAlertUri, a missing key throws JSONException.
		String uri = ad.getString("uri");
		Date expires = new Date(Long.parseLong(ad.getString("expires"))*1000);
		DateFormat dateFormat = new SimpleDateFormat("E M/d/y h:mm a");
		String formattedDate = dateFormat.format(expires);
		result += "  until "+formattedDate;
    	
		Spanned htmlResult = Html.fromHtml("<a href=\""+uri+"\">"+result+"</a>");
		
    	return htmlResult;
    }

}
