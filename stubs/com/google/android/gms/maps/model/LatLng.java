/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
