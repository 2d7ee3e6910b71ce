/*
 * Stand-in for the weather-map SDK, which no registry serves. A plain map: it keeps the layers and
 * the camera the code hands it and draws no tiles.
 */
package com.lorlaza.aeris.maps.interfaces;

public interface OnAerisMapLongClickListener {
	void onMapLongClick(double lat, double lon);
}
