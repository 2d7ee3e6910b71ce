/*
 * Forwards a location broadcast to RequestService, copying its extras under the key names that the
 * service reads.
 */
package com.velbevio.darksky.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.velbevio.darksky.service.RequestService;

public class LocationReceiver extends BroadcastReceiver {
    public static final String ACTION_RESP = "com.velbevio.darksky.intent.action.LocationProcessed";

    @Override
    public void onReceive(Context context, Intent intent) {
        String source = intent.getStringExtra("source");
        Boolean getAltLocation = intent.getBooleanExtra("get_alt_location", false);
        // Defaults to true here, while RequestService defaults a missing forceCurrent to false.
        // This receiver always sets the key, so the service gets true unless the broadcast says
        // otherwise.
        Boolean forceCurrent = intent.getBooleanExtra("force_current", true);
        Location fusedLocation = intent.getParcelableExtra("fused_location");

        Intent mServiceIntent = new Intent(context, RequestService.class);
        mServiceIntent.putExtra("source", source);
        mServiceIntent.putExtra("getAltLocation", getAltLocation);
        // Renames "fused_location" to "fusedLocation" and "get_alt_location" to "getAltLocation"
        // to match RequestService.
        mServiceIntent.putExtra("fusedLocation", fusedLocation);
        mServiceIntent.putExtra("forceCurrent", forceCurrent);

        context.startService(mServiceIntent);
    }

}
