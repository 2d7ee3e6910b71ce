/*
 * Listens for a location fix. Only when the gpswait flag is set in the default preferences does it
 * clear that flag and start RequestService with the fix and the source "mainActivity". The
 * constructor records whether the GPS and network providers are enabled, and stopUsingGPS removes
 * this listener from the location manager.
 */
package com.velbevio.darksky.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import com.velbevio.darksky.service.RequestService;

/**
 * Receives the single location update that LocationHelper.setupLocationUpdates asks for. When
 * MainActivity deferred its forecast request until a fix arrives (gpswait), the fix starts it.
 */
public class GPSTracker implements LocationListener {

	private final Context mContext;
	private final LocationManager locationManager;
	public boolean isGPSEnabled;
	public boolean isNetworkEnabled;

	public GPSTracker(Context context) {
		// The application context is kept, so the location manager, which holds this listener,
		// never keeps an activity alive through it.
		mContext = context.getApplicationContext();
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Provider states are read once here and are never refreshed; the provider callbacks below
		// do nothing.
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (!prefs.getBoolean("gpswait", false)) {
			return;
		}
		// The flag is cleared before the service starts, so a later fix reaching this listener
		// does not start a second request.
		prefs.edit().putBoolean("gpswait", false).commit();
		Intent intent = new Intent(mContext, RequestService.class);
		intent.putExtra("source", "mainActivity");
		intent.putExtra("getAltLocation", false);
		intent.putExtra("fusedLocation", location);
		mContext.startService(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
