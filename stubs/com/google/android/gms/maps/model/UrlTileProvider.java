/*
 * Stand-in for Google Play services maps, which need the Play services app, a host these machines
 * lack. A plain map: it calls onMapReady and keeps the markers, camera and tile overlays the code
 * hands it.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

/** A tile provider that names each tile by its URL (null where there is no tile). */
public abstract class UrlTileProvider implements TileProvider {

	public UrlTileProvider(int width, int height) {
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
