package com.velbevio.darksky.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last fix of the platform's fused location provider.
 */
public class FusedLocationService {

	static final String FUSED_PROVIDER = "fused";

	private final LocationManager locationManager;

	public FusedLocationService(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The fused provider's last fix, or null while it has none. */
	public Location getLocation() {
		try {
			return locationManager.getLastKnownLocation(FUSED_PROVIDER);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// no fused provider on this device
			return null;
		}
	}
}
