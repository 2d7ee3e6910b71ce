/*
 * Wraps a Play services LocationClient that starts connecting as soon as the helper is built. Once
 * connected, the helper reads the last known fused location and broadcasts it as a
 * LocationProcessed intent restricted to this app's package, together with the caller's source,
 * force_current and get_alt_location values. Callers therefore receive the result asynchronously
 * through a receiver rather than as a return value, and they end the connection through
 * disconnect.
 */
package com.velbevio.darksky.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

public class FusedLocationHelper implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	
	LocationClient mLocationClient;
	Location mCurrentLocation;
	Context mContext;
	String mSource;
	Boolean mForceCurrent;
	Boolean mGetAltLocation;
	
	public FusedLocationHelper(Context c, String source, Boolean forceCurrent, Boolean getAltLocation) {

		mContext = c;
		// The helper is its own connection and failure callback, so onConnected is what triggers
		// the broadcast.
		mLocationClient = new LocationClient(c, this, this);
		mLocationClient.connect();
		
		mSource = source;
		mForceCurrent = forceCurrent;

		mGetAltLocation = getAltLocation;
	}
	
	/**
	 * A failed connection is ignored, so no broadcast is sent in that case.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnected(Bundle arg0) {
		System.out.println("location - 9");
		getLocation();
	}

	@Override
	public void onDisconnected() {
	}

	public void disconnect() {
		mLocationClient.disconnect();
	}
	
	/*
	 * check to see if google play services are available
	 */
	private boolean servicesConnected() {
		System.out.println("location - 4");
		int resultCode =
		GooglePlayServicesUtil.
				isGooglePlayServicesAvailable(mContext);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
				return true;
		}
		return false;
	}

	public void getLocation() {
		 // If Google Play Services is available and the client is connected
		if (servicesConnected() && mLocationClient.isConnected()) {
				// Get the current location
				mCurrentLocation = mLocationClient.getLastLocation();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.velbevio.darksky.intent.action.LocationProcessed");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// setPackage limits delivery of the broadcast to receivers in this app.
				broadcastIntent.setPackage(mContext.getPackageName());
				broadcastIntent.putExtra("fused_location", mCurrentLocation);
				broadcastIntent.putExtra("source", mSource);
				broadcastIntent.putExtra("force_current", mForceCurrent);
				broadcastIntent.putExtra("get_alt_location", mGetAltLocation);
				System.out.println("FUSED LOCATION BROADCAST SEND" + mCurrentLocation);
				mContext.sendBroadcast(broadcastIntent);						
		}
	}

	/**
	 * Returns the location cached by the last getLocation call, which stays null until a connected
	 * client has produced one; it also returns null when Play services is unavailable.
	 */
	public Location getLastFusedLocation() {
        // If Google Play Services is available
        if (servicesConnected()) {

        	// Get the current location
        	return mCurrentLocation;

        // Google Play services was not available for some reason
        } else {
        	return null;
        }
	}    
	
}
