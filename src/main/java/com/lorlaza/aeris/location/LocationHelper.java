package com.lorlaza.aeris.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.lorlaza.aeris.logging.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * This class consolidates the handling of location retrieval and includes an
 * internal queue and listener to streamline the ability for various activities
 * to retrieve user location simultaneously.
 */
public class LocationHelper{

	private static final String TAG = LocationHelper.class.getSimpleName();
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private LocationManager locManager;
	private WindowListener windowListener;
	private LinkedList<Location> lastLocs;
	private volatile Location currentLocation;
	private SingleLocationListener singleLocListener;
	private int updateRate;
	private Context context;
	
	public LocationHelper(Context passedContext){
		init(passedContext, 10000, null);
	}
	
	public LocationHelper(Context passedContext, int passedRate, LocationDelegate passedDelegate){
		init(passedContext, passedRate, passedDelegate);
	}
	
	/**
	 * Seeds currentLocation from every provider's last fix, keeping a fix only when
	 * isBetterLocation prefers it over what the earlier providers gave.
	 */
	private void init(Context passedContext, int passedRate, LocationDelegate passedDelegate){
		lastLocs = new LinkedList<Location>();
		locManager = (LocationManager) passedContext.getSystemService(Context.LOCATION_SERVICE);
		context = passedContext;
		// Without a delegate windowListener stays null, so the debug toggles and the periodic
		// updates do nothing.
		if(passedDelegate != null){
			windowListener = new WindowListener(this, passedDelegate);
		}
		setUpdateRate(passedRate);
		List<String> matchingProviders = locManager.getProviders(false);
		// Providers are visited from last to first, so when two fixes tie, the one from the later
		// provider is kept.
		for(int i=matchingProviders.size()-1;i>=0;i--){
			Location loc = locManager.getLastKnownLocation(matchingProviders.get(i));
			if((loc != null) && (isBetterLocation(loc))){
				setCurrentLocation(loc);
				addLocationToQueue(loc);
			}
		}
	}
	
	/**
	 * Checks if one string representing a location provider is the same
	 * as another string
	 * @param provider1 the first string to compare
	 * @param provider2 the second string to compare
	 * @return equality of the two
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	}
	
	
	/**
	 * Converts an Android Location object into a Google Maps LatLng object
	 * @param loc the location to convert
	 * @return the matching LatLng, or null if loc is null
	 */
	public static LatLng locationToLatLng(Location loc) {
		if(loc != null) {
			return new LatLng(loc.getLatitude(), loc.getLongitude());
		}
		return null;
	}
	/**
	 * Adds a single location to the ordered queue of locations
	 * @param loc the new user location
	 * 
	 */
	public void addLocationToQueue(Location loc){
		// Caps the queue at five entries, newest first: with five held, the oldest is dropped
		// before the new one goes in front.
		if(lastLocs.size() > 4){
			lastLocs.removeLast();
		}
		lastLocs.addFirst(loc);
	}
	
	/**
	 * Returns true if the current location is not null,
	 * within a specified distance
	 * of the comparison coordinate, and has minimum
	 * location accuracy of 100 meters
	 * @param tempLat latitude to compare against
	 * @param tempLon longitude to compare against
	 * @param maxdiff maximum distance in meters
	 * @return boolean specifying acceptable proximity
	 */
	public boolean compareToLoc(float tempLat, float tempLon, float maxdiff){
		if(currentLocation == null){
			return false;
		}else if(currentLocation.getAccuracy() > 100){
			return false;
		}
		
		float[] results = new float[3];
		if(currentLocation != null){
			// results[0] receives the distance in meters; the other slots hold bearings and are
			// not used.
			Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), tempLat, tempLon, results);
			double diff = Math.abs(results[0]);
			
			Toast.makeText(context, String.valueOf(currentLocation.getLatitude()) + ":" + String.valueOf(currentLocation.getLongitude()), Toast.LENGTH_LONG).show();
			return (diff < maxdiff);
		}
		
		return false;
	}
	
	/**
	 * Disables extended debug logging of location updates
	 */
	public void disableDebug(){
		if(windowListener == null){
			return;
		}
		windowListener.disableDebug();
	}
	
	public void enableDebug(){
		if(windowListener == null){
			return;
		}
		windowListener.enableDebug();
	}
	
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Determines the best non-null last known location across all providers
	 * @return current Location object
	 */
	public Location getCurrentLocation(){
		// Each call rechecks every provider and may replace currentLocation and push fixes onto
		// the queue, so it is not a pure getter.
		List<String> matchingProviders = locManager.getProviders(false);
		for(int i=matchingProviders.size()-1;i>=0;i--){
			Location loc = locManager.getLastKnownLocation(matchingProviders.get(i));
			if((loc != null) && (isBetterLocation(loc))){
				setCurrentLocation(loc);
				addLocationToQueue(loc);
			}
		}
		return currentLocation;
	}
	
	/**
	 * @return the lastLocs queue
	 */
	public LinkedList<Location> getLastLocs() {
		return lastLocs;
	}
	
	/**
	 * Requests a single location update from the Location Providers
	 * available to the device
	 *
	 * @param singleListener is a SingleLocationObserver that receives a new location that triggers updateReceivedLocation once only
	 * @return boolean indicating if any Location Provider can be monitored
	 */
	public boolean getSingleLocation(SingleLocationObserver singleListener){
		// Stops the repeating listener first; SingleLocationListener starts it again once a fix
		// arrives.
		if(windowListener != null) locManager.removeUpdates(windowListener);
		singleLocListener = new SingleLocationListener(singleListener);
		if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// Asks all three providers even when only one of GPS or network is enabled, and the
			// same listener takes whichever fix comes first. The fix is delivered on the main
			// thread, so a caller on a worker thread needs no looper of its own.
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, singleLocListener, Looper.getMainLooper());
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, singleLocListener, Looper.getMainLooper());
			locManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, singleLocListener, Looper.getMainLooper());
			return true;
		}
		return false;
	}

	public int getUpdateRate(){
		return updateRate;
	}
	/**
	 * Determines if one location is a better relative location than another
	 *
	 * @param location            The new location that you want to evaluate
	 *
	 * @return true if the new location is more accurate. False if the new location
	 *         is older or less accurate.
	 */
	protected boolean isBetterLocation(Location location) {
		// Ranks by time first: a fix more than two minutes newer always wins and one more than two
		// minutes older always loses; inside that window accuracy decides.
		if (currentLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
		// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// For example, a same-provider fix that is newer and 150 m worse still wins, while one 250
		// m worse loses.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(),
				currentLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if a GPS provider is available to the phone
	 * 
	 * @return boolean indicating whether the device may receive GPS locations
	 */
	public boolean isGpsProviderEnabled(){
		return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Checks if a Network provider (Cell or wifi) is available to the phone
	 * 
	 * @return boolean indicating whether the device may receive Network locations
	 */
	public boolean isNetworkProviderEnabled(){
		return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	public void removeUpdates(){
		if(singleLocListener != null) locManager.removeUpdates(singleLocListener);
		if(windowListener != null) locManager.removeUpdates(windowListener);
	}
	
	/**
	 * Starts Location manager listening on the network, passive and GPS providers
	 */
	public void requestLocationUpdates(){
		requestLocationUpdates(null);
	}

	/**
	 * Starts Location manager listening
	 *
	 * @param provider The name of the provider
	 */
	public void requestLocationUpdates(String provider){
		// updateRate is in seconds; the default of 10000 gives 10,000,000 ms, which is about 2.8
		// hours between updates.
		long updateRateMillis = updateRate * 1000;
		if(windowListener == null){
			return;
		}
		if(provider == null){
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateRateMillis, 0, windowListener);
			locManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, updateRateMillis, 0, windowListener);
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateRateMillis, 0, windowListener);
		}else{
			// Only a named provider is guarded; an unknown or disallowed name is logged and
			// skipped, not thrown.
			try{
				locManager.requestLocationUpdates(provider, updateRateMillis, 0, windowListener);
			}catch(Exception e){
				Logger.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * @param currentLocation the currentLocation to set
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}
	/**
	 * @param lastLocs the lastLocs to set
	 */
	public void setLastLocs(LinkedList<Location> lastLocs) {
		this.lastLocs = lastLocs;
	}
	public void setUpdateRate(int updateRate){
		this.updateRate = updateRate;
	}
	
	/**
	 * Listener for callbacks to provide user location information to objects
	 * that utilize the single location
	 */
	private class SingleLocationListener implements LocationListener {
		
		private SingleLocationObserver observer;
	
		public SingleLocationListener(SingleLocationObserver obs) {
			observer=obs;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				if(isBetterLocation(location)){
					setCurrentLocation(location);
					addLocationToQueue(location);
				}
			}
			// Switches from one-shot mode back to periodic updates; the observer is told even when
			// the fix was null or rejected.
			locManager.removeUpdates(this);
			removeUpdates();
			requestLocationUpdates();
			observer.updateReceivedLocation();
		}
	
		@Override
		public void onProviderDisabled(String provider) {
			
		}
	
		@Override
		public void onProviderEnabled(String provider) {
			
		}
	
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}
}
