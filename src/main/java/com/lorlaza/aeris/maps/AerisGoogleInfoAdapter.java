/*
 * Lets several AerisMarkerWindow handlers share one Google Maps info-window adapter: each handler
 * is asked for data on the marker, and those that have some build or handle its window.
 * getInfoContents returns null, so the map falls back to its default contents only when
 * getInfoWindow also returns null.
 */
package com.lorlaza.aeris.maps;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class AerisGoogleInfoAdapter implements GoogleMap.InfoWindowAdapter{

	private List<AerisMarkerWindow> aerisAdapters;
	
	public void addAdapter(AerisMarkerWindow adapter){
		if(aerisAdapters == null){
			aerisAdapters = new ArrayList<AerisMarkerWindow>();
		}
		aerisAdapters.add(adapter);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View v = null;
		if(aerisAdapters == null){
			return v;
		}else{
			// When more than one handler has data, the last one's view is returned.
			for(AerisMarkerWindow window : aerisAdapters){
				if(window.getData(marker) != null){
					v = window.getView();
					window.fillView(v, marker);
				}
			}
		}
		return v;
	}
	
	public void infoAdapterClicked(Marker marker){
		if(aerisAdapters == null){
			return;
		}else{
			for(AerisMarkerWindow window : aerisAdapters){
				if(window.getData(marker) != null){
					window.onInfoWindowPressed(marker);
				}
			}
		}
	}
	
	public void removeAdapter(AerisMarkerWindow adapter){
		if(aerisAdapters != null){
			aerisAdapters.remove(adapter);
		}
	}
}
