/*
 * Resolves the Location that forecasts are fetched for. A saved location comes from
 * ArcusDataSource by the id held in preferences; otherwise the cached fix, the fused provider or
 * the newest last-known GPS/network fix is used. Each returned Location has its extras replaced
 * with a "location_id" bundle, which ForecastHelper reads to key its cache, with 0 meaning the
 * current position. The class also lists saved location names and starts or stops single
 * GPSTracker updates. The three-argument getLocation must run first to load the permission state,
 * because the four-argument form only reads the field.
 */
package com.velbevio.darksky.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.location.GPSTracker;
import com.crashlytics.android.Crashlytics;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class LocationHelper {
	FusedLocationService fusedLocationService;

	/**
	 * Starts as granted, so calling the four-argument getLocation directly takes the
	 * current-location path and builds a FusedLocationService.
	 */
	int accessFineLocation = PackageManager.PERMISSION_GRANTED;
    public LocationHelper (Context context){

	}
	
	/**
	 * Index 0 is always "Current Location", and saved names follow in cursor order, so index i > 0
	 * matches the i-th saved row. An open failure is only printed.
	 */
	public static String[] getLocationNameArray(Context context) {
        
        ArcusDataSource dataSource = new ArcusDataSource(context);
        try {
			dataSource.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
        Cursor locations = dataSource.getAllLocationsCursor();
        ArrayList<String> location_names_list = new ArrayList<String>();
    	location_names_list.add("Current Location");
    	locations.moveToFirst();
    	while(!locations.isAfterLast()){
    		location_names_list.add(locations.getString(locations.getColumnIndex("name")));
    		locations.moveToNext();
    	}
    	String[] location_names = location_names_list.toArray(new String[location_names_list.size()]);
    	
    	locations.close();

		return location_names;
	}

	/**
	 * Loads the application's fine-location permission into the field, then delegates with no
	 * cached location.
	 */
	public Location getLocation(Context context, boolean ignore_location_id, boolean is_secondary_location){
       ArcusApplication arcusApplication = (ArcusApplication) context.getApplicationContext();
		accessFineLocation =  arcusApplication.getPermissionAccessFineLocation();
		if (accessFineLocation == PackageManager.PERMISSION_GRANTED)
		{
			System.out.println("Radar access is on");
			fusedLocationService = new FusedLocationService(context);
		}
		else
		{
			System.out.println("Radar access is off");
		}

		return getLocation(context, ignore_location_id, is_secondary_location, null);
	}
	
	/**
	 * Returns null when no saved row matches and the permission is missing, no provider is enabled
	 * or no fix is found.
	 */
	public Location getLocation(Context context, boolean ignore_location_id, boolean is_secondary_location, Location cachedLocation){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		LocationManager locationManager = null;

		if(accessFineLocation == PackageManager.PERMISSION_GRANTED) fusedLocationService = new FusedLocationService(context);

        int default_location_id = pref.getInt("pref_defaultLocationId", 0);
		if(is_secondary_location){
			// The alternate id is stored as a string preference and parsed, while the default id
			// is an int preference.
			default_location_id = Integer.valueOf(pref.getString("pref_altLocationId", "0"));
		}

		if(ignore_location_id){
			default_location_id = 0;
		}

		Location location = null;
		// Ids above 0 are saved rows, and 0 means the current position.
		if(default_location_id > 0){ // this location is not Current Location!
			ArcusDataSource dataSource = new ArcusDataSource(context);
			try {
				dataSource.open();
				Cursor dbLocation = dataSource.getLocationById(default_location_id);
			    dbLocation.moveToFirst();
				if(dbLocation.getCount() > 0 ){
					double latitude = 0.0;
					double longitude = 0.0;
					String latitude_string = dbLocation.getString(dbLocation.getColumnIndex("latitude"));
					try{
						latitude = Double.valueOf(latitude_string);
					}
					catch(NumberFormatException exception){
						Crashlytics.log("got a bad latitude " + latitude_string);
						// Coordinates saved with a decimal comma are retried with a dot, e.g.
						// "52,37" becomes 52.37; a value still unparsable after the swap throws
						// out of this method.
						String latitude_alt = latitude_string.replace(',', '.');
						latitude = Double.valueOf(latitude_alt);
					}
					String longitude_string = dbLocation.getString(dbLocation.getColumnIndex("longitude"));
					try{
						longitude = Double.valueOf(longitude_string);
					}
					catch(NumberFormatException exception){
						Crashlytics.log("got a bad longitude " + longitude_string);
						String longitude_alt = longitude_string.replace(',', '.');
						longitude = Double.valueOf(longitude_alt);
					}
					location = new Location(LocationManager.PASSIVE_PROVIDER);
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					
					Bundle b1 = new Bundle();
					b1.putInt("location_id", default_location_id);
					location.setExtras(b1); 
				}
				else{ // no matching location
					// Clears "pref_defaultLocationId" even when the id came from the alternate
					// preference, then falls through to the current-position path.
					default_location_id = 0;
					pref.edit().putInt("pref_defaultLocationId", 0).commit();
				}
				dbLocation.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// A saved location found above leaves default_location_id above 0, so this block is
		// skipped.
		if(default_location_id == 0 && accessFineLocation == PackageManager.PERMISSION_GRANTED) {
			// if we are given a cached location, then use it!
			if(cachedLocation != null){
				location = cachedLocation;
			}

			if(location == null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                
				// give up when no provider is enabled at all
				Criteria criteria = new Criteria();
				// getBestProvider with enabledOnly true returns null when no provider is enabled,
				// so null is returned early.
				criteria.setAccuracy(Criteria.NO_REQUIREMENT);
				if (locationManager.getBestProvider(criteria, true) == null)
				{
					return location;
				}

                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if(isGPSEnabled || isNetworkEnabled){
                    Location loc_fusedHelper = null;
                    Location loc_gps = null;
                    Location loc_network = null;
                    Date now = new Date();
                    int i = 0;

                    // Polls the fused service up to 10 times, 50 ms apart, waiting about half a
                    // second at most.
                    while (loc_fusedHelper == null && i < 10) {
                        loc_fusedHelper = fusedLocationService.getLocation();
                        i++;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // prefer the fused location, then the last known ones
                    if (loc_fusedHelper != null) {
                        location = loc_fusedHelper;
                    }
                    else {

                        if (isNetworkEnabled) {
                            if (locationManager != null) {
                                try {
                                    loc_network = locationManager
                                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                } catch (SecurityException se){
                                    System.out.println("no perm to do this");
                                }
                            }
                        }

                        if (isGPSEnabled) {
                            if (locationManager != null) {
                                try {
                                    loc_gps = locationManager
                                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                } catch (SecurityException se) {
                                    System.out.println("no perm to do this 2");
                                }
                            }
                        }

                        // When exactly one last-known fix exists it is used; when both exist the
                        // branch below chooses between them; when neither exists location stays
                        // null.
                        if (loc_gps == null && loc_network != null) {
                            location = loc_network;
                        } else if (loc_gps != null && loc_network == null) {
                            location = loc_gps;
                        } else if (loc_gps != null || loc_network != null) {
                            // Both fixes are non-null here, since the branches above took the
                            // one-sided cases. A GPS fix under 60,000 ms old wins outright.
                            if (now.getTime() - loc_gps.getTime() < 60000) { // less than one minute since gps was updated
                                location = loc_gps;
                            } else {
                                long gpsTime = loc_gps.getTime();
                                long networkTime = loc_network.getTime();
                                long gpsNetworkDiff = gpsTime - networkTime;
                                // Otherwise the newer fix wins and a tie goes to GPS, e.g. GPS
                                // time 1000 and network time 2000 gives the network fix.
                                if (gpsNetworkDiff >= 0) {
                                    location = loc_gps;
                                } else {
                                    long networkGPSDiff = networkTime - gpsTime;
                                    if (networkGPSDiff > 0) {
                                        location = loc_network;
                                    }
                                }
                            }
                        }
                    }
                }
            }

			if (location != null) {
                Bundle b1 = new Bundle();
                // Replaces any existing extras, including a cached location's, so ForecastHelper
                // keys this fix as id 0.
                b1.putInt("location_id", 0);
                location.setExtras(b1);
			}
		}
		
		return location;
	}

    /**
     * Only with permission granted: when no saved default location is set, asks for one fix from
     * GPS, else network, else passive, delivered to gps. A null looper means the calling thread's
     * Looper. With a saved default, the tracker is stopped instead. Always returns null.
     */
    public Void setupLocationUpdates(ArcusApplication ArcusApplication, GPSTracker gps){
        int accessFineLocation = ArcusApplication.getPermissionAccessFineLocation();
        if (accessFineLocation == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ArcusApplication);
            int default_location_id = pref.getInt("pref_defaultLocationId", 0);
            if (default_location_id == 0) {
                LocationManager locationManager = (LocationManager) ArcusApplication.getSystemService(Context.LOCATION_SERVICE);
                if (gps.isGPSEnabled) {
                    try {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, gps, null);
                    } catch(SecurityException se){
                        //no permission, cannot get data from location manager
                    }
                } else if (gps.isNetworkEnabled) {
                    try {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, gps, null);
                    } catch(SecurityException se){
                        //no permission, cannot get data from location manager
                    }
                } else {
                    try {
                        locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, gps, null);
                    } catch(SecurityException se){
                        //no permission, cannot get data from location manager
                    }
                }
            } else {
                gps.stopUsingGPS();
            }

        }
        return null;
    }

    /**
     * Builds a new GPSTracker on the given context, calls stopUsingGPS on it and returns null.
     */
    public Void stopLocationUpdates(Context context){
        GPSTracker gps = new GPSTracker(context);
        gps.stopUsingGPS();
        return null;
    }
}
