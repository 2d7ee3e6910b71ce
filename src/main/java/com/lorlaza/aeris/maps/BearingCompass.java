/*
 * Compass that points toward a destination. After the base setup, initCompass replaces the
 * listener with a BearingCompassListener. Every setDestLocation overload casts that listener, so
 * initCompass must run before any of them.
 */
package com.lorlaza.aeris.maps;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

public class BearingCompass extends AbstractCompass {

    public BearingCompass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initCompass(View.OnClickListener onCompassClickListener) {
        super.initCompass(onCompassClickListener);

        // Assigned after super.initCompass so that it replaces whatever listener the base setup
        // left in place.
        compassListener = new BearingCompassListener(this, getContext());
    }

    public void setDestLocation(double destLatitude, double destLongitude) {
        Location destLocation = new Location("");
        destLocation.setLatitude(destLatitude);
        destLocation.setLongitude(destLongitude);
        ((BearingCompassListener) compassListener).setDestLocation(destLocation);
    }

    public void setDestLocation(Location destLocation) {
        ((BearingCompassListener) compassListener).setDestLocation(destLocation);
    }

    /**
     * Expects the latitude at index 0 and the longitude at index 1.
     */
    public void setDestLocation(double[] destCoords) {
        setDestLocation(destCoords[0], destCoords[1]);
    }
}
