/*
 * Works out the forecast text for one location, either from the cached copy in ArcusDataSource or
 * from a fresh ForecastIO request that is then saved. getApiData derives a cache window from the
 * request source and purchase preferences, compares it with the stored forecast time for the
 * location, and reads the cache when that time is still fresh. Shared preferences hold the
 * per-location state: a "forecast_datetime_<id>" time string and a "pending_forecast_time_<id>"
 * marker. Concurrent callers wait on that marker so that only one fetch runs per location, and the
 * marker is reset to default_timeout on each return path.
 */
package com.velbevio.darksky.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.database.SavedForecast;
import com.velbevio.darksky.mapper.AddressDisplayMapper;
import com.velbevio.forecastio.ForecastIO;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class ForecastHelper {

	/**
	 * Passed unchanged as the key to every ForecastIO request, so callers must set it before
	 * calling getApiData.
	 */
	public String mApiKey = "";
	/**
	 * Overwritten with the context argument on each getApiData call and used only to reach the
	 * PackageManager for the version name.
	 */
	public Context mContext;
	public String mResponseString;
	
	/**
	 * Returns the cached or fetched forecast body, or one of the markers "Connection" (no
	 * network), "Response" (empty reply) or "Location" (no usable coordinates); ignore_time is not
	 * read.
	 */
	public String getApiData(Context context, Location location, boolean ignore_time, String request_source, boolean premium_request) throws IllegalStateException, IOException{
		boolean pending = false;
		boolean wifi_unavailable = false;
		// Cache window in milliseconds: 90000 (90 s) for foreground sources, 0 for the search
		// location, and replaced below for background sources.
		long long_cache_time = 90000;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int location_id = 0;

		boolean is_search_loc = false;
		try {
			// A null location or missing extras throws here and is caught, leaving id 0, the id
			// LocationHelper gives the current location.
			location_id = location.getExtras().getInt("location_id");
		} catch (Exception e) {
			// location carries no id
		}

		int search_loc_id = pref.getInt("pref_searchLocationId", 999999);
		// The search location never reads the database cache; its 0 window is overwritten if the
		// source is a background one.
		if (location_id == search_loc_id){
			is_search_loc = true;
			long_cache_time = 0;
		}

		// For background sources the window is in minutes before conversion, e.g. no purchase
		// gives (210 - 1) * 60 * 1000 = 12,540,000 ms.
		if(request_source.equals(new String("dashclock")) || request_source.equals(new String("notification")) || request_source.equals(new String("extendedwidget")) ){
			long_cache_time = 210;
			if(Functions.hasBoughtData(context)){
				long_cache_time = Integer.valueOf(pref.getString("pref_dataInterval", "120"));
				// With the default interval 120 and a premium request the window becomes 240, so
				// (240 - 1) * 60000 = 14,340,000 ms.
				if(premium_request && long_cache_time <= 120){
					long_cache_time = long_cache_time * 2;
				}
			}
			long_cache_time = long_cache_time - 1;
			long_cache_time = long_cache_time * 60 * 1000;
			// When background data is Wi-Fi-only and Wi-Fi is down, wifi_unavailable forces a
			// cache read; if no row exists, the code still falls through to a network fetch.
			if( pref.getBoolean("pref_bgDataWifiOnly", false)){
				ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mWifi == null || !mWifi.isConnected()) {
					wifi_unavailable = true;
				}
			}
		}
		mContext = context;
		boolean has_location = true;
		Double latitude = null;
		Double longitude = null;
		String response_string;
		
        Calendar c = Calendar.getInstance();
        long current_time = c.getTimeInMillis();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long forecast_datetime = current_time;
        // A missing value ("0") or an unparsable one leaves forecast_datetime equal to
        // current_time, which makes the freshness test below fail.
        String forecast_datetime_string = pref.getString("forecast_datetime_"+location_id, "0");
        if(!forecast_datetime_string.equals(new String("0"))){
	        try {
				Date parsedDate = sdf1.parse(forecast_datetime_string);
				forecast_datetime = parsedDate.getTime();
			} catch (ParseException e1) {
			}      
        }
        
        // Reset value for the pending marker; writing it releases callers blocked in the wait
        // loop.
        Long default_timeout = Long.valueOf("1364774400000");
        
        // wait while another request for this location is still pending
        while(!pending){
			long check_timeout_datetime = pref.getLong("pending_forecast_time_"+location_id, default_timeout);
			Date check_now = new Date();
			// Sleeps in 1 s steps while another caller set the marker under 30 s ago and the
			// cached forecast is stale; a fresh cache or an older marker ends the wait.
			if( check_now.getTime() - check_timeout_datetime < 30000 && check_now.getTime() - forecast_datetime > long_cache_time){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {}
			}
			else{
				pending = true;
			}
        }

        Date now = new Date(current_time);
        SharedPreferences.Editor editor = pref.edit();
        // Marks this location as being fetched, so concurrent calls for the same id wait above.
        editor.putLong("pending_forecast_time_"+location_id, now.getTime());
        editor.commit();

		// The cache is used when the stored time lies in the future, or lies within the window on
		// either side of now without being exactly now, or when Wi-Fi is required but down.
		if( (current_time - forecast_datetime < 0 ) || 
            ((current_time - forecast_datetime < long_cache_time) 
                && (forecast_datetime - current_time < long_cache_time && 
                current_time != forecast_datetime)) ||
            wifi_unavailable){
        	// A missing row or an SQLException falls through to a network fetch.
        	if(!is_search_loc){
				try {
					ArcusDataSource dataSource = new ArcusDataSource(context);
					dataSource.open();
					Cursor db_forecast = dataSource.getForecastByLocationId(location_id);
					if(db_forecast.getCount() > 0){
					    db_forecast.moveToFirst();
                        String response = db_forecast.getString(db_forecast.getColumnIndex("api_data"));
                        db_forecast.close();
                        editor.putLong("pending_forecast_time_"+location_id, default_timeout);
                        editor.commit();
                        return response;
                    } else {
						db_forecast.close();
					}
				} catch (SQLException e) {
				}
			}
		}

		try{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		catch(Exception e){
			has_location = false;
		}

		// Coordinates of exactly 0.0 on either axis count as no location and return "Location".
		if( has_location && latitude != 0.0 && longitude != 0.0 ){
			if( !Functions.isNetworkConnected(context) ){
				editor.putLong("pending_forecast_time_"+location_id, default_timeout);
				editor.commit();
				return "Connection";
			}
			else{
				String unit_type = pref.getString("pref_unitType", "us");
				PackageManager manager = mContext.getPackageManager();
	            String appversion = "";
	            try {
	                appversion = manager.getPackageInfo("com.velbevio.darksky", 0).versionName;
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	            
				String app_name = "Free";
				boolean arcus_proversion = Functions.hasProKey(context);
				boolean arcus_dataproduct = Functions.hasDataProduct(context);
				boolean arcus_noads = Functions.hasAdsProduct(context);
				boolean arcus_fullproversion = Functions.hasFullProduct(context);

				if(arcus_proversion){
					app_name = "Pro";
				}
				
				// For example, "ArcusFree/<versionName>; dashclock" when no pro key is held.
				String user_agent = "Arcus" + app_name + "/" + appversion + "; " + request_source;
					
				boolean got_response = false;

				// The version name followed by "true" or "false" for the pro key.
				String arcus_version = appversion + arcus_proversion;
				// Concatenated with no separators, e.g. "f:falsea:trued:false".
				String arcus_products = "f:" + arcus_fullproversion + "a:" + arcus_noads + "d:" + arcus_dataproduct;
				String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 

				String language = pref.getString("pref_language", "en");

				ForecastIO forecastIO = new ForecastIO(mApiKey, latitude, longitude);
				HashMap<String, String> config = new HashMap<String, String>();
				config.put("units", unit_type);
				config.put("userAgent", user_agent);
				config.put("arcus_version", arcus_version); 
				config.put("src", request_source);
				config.put("prods", arcus_products); 
				// The window is sent in milliseconds, so background requests carry values such as
				// 12540000.
				config.put("timeout", String.valueOf(long_cache_time));
				config.put("android_id", android_id);
				config.put("location_id", String.valueOf(location_id));
				config.put("lang", language);
				forecastIO.setRequestParams(config);
				forecastIO.makeRequest();
				response_string = forecastIO.getResponseString();

				if(!"".equals(response_string)){
					got_response = true;
				}
				
				if(got_response){
				    try {
						ArcusDataSource dataSource = new ArcusDataSource(context);
						dataSource.open();
						AddressDisplayMapper geocoder = new AddressDisplayMapper(context, String.valueOf(latitude), String.valueOf(longitude), false);
						// Stores the body together with the geocoded city label for this id.
						SavedForecast forecast = dataSource.createForecast(location_id, response_string, geocoder.display_city_state);
						if(forecast != null){
							SharedPreferences.Editor forecastEditor = pref.edit();
	 				        // Stores the saved forecast's timeout time, which the next call parses
	 				        // with sdf1 to decide on cache use; it is written only when
	 				        // createForecast returns a row.
	 				        forecastEditor.putString("forecast_datetime_"+location_id, forecast.getTimeoutDatetime());
	 				        forecastEditor.commit();
	                        forecastEditor.putLong("pending_forecast_time_"+location_id, default_timeout);
	                        forecastEditor.commit();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				else{
					// An empty body is not cached and is reported as "Response".
					response_string = "Response";
				}
			}
		}
		else{
			response_string = "Location";
		}
		// Clears the pending marker whatever the outcome, so waiting callers are released.
		editor.putLong("pending_forecast_time_"+location_id, default_timeout);
		editor.commit();
		
		return response_string;
	}
	
}
