/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/** The position after this update; a zoom-only update keeps the target. */
	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(mTarget != null ? mTarget : from.target, mZoom);
	}
}
