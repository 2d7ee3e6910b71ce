/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps.model;

/** A source of map tiles for a tile overlay. */
public interface TileProvider {
}
