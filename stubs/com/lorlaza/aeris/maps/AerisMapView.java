/*
 * Stand-in for the weather-map SDK, which no registry serves. A plain map: it keeps the layers and
 * the camera the code hands it and draws no tiles.
 */
package com.lorlaza.aeris.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.lorlaza.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.lorlaza.aeris.tiles.AerisTile;

import java.util.ArrayList;
import java.util.List;

public class AerisMapView extends FrameLayout {

	public enum AerisMapType {
		GOOGLE
	}

	private final List<AerisTile> mLayers = new ArrayList<AerisTile>();
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 2;

	public AerisMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(170, 211, 223));
	}

	public void init(Bundle savedInstanceState, AerisMapType type) {
	}

	/** A long press on the map reports the point at the camera's centre. */
	public void setOnAerisMapLongClickListener(final OnAerisMapLongClickListener listener) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				listener.onMapLongClick(mTarget.latitude, mTarget.longitude);
				return true;
			}
		});
	}

	public void addLayer(AerisTile tile) {
		mLayers.add(tile);
	}

	public void moveToLocation(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
