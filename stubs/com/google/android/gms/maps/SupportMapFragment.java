/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	/** Hands the map to the callback on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}
}
