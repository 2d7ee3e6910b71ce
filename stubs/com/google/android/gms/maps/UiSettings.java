/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean mScrollGestures = true;
	private boolean mZoomGestures = true;
	private boolean mZoomControls;

	public void setScrollGesturesEnabled(boolean enabled) {
		mScrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mScrollGestures = enabled;
		mZoomGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGestures;
	}

	public boolean isZoomGesturesEnabled() {
		return mZoomGestures;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}
}
