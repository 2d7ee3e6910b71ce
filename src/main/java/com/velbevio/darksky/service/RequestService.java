/*
 * Fetches forecast data for a chosen location and reports back through broadcasts. It picks either
 * the fix passed in as an extra or one from LocationHelper, calls ForecastHelper.getApiData, and
 * always broadcasts the response. After a location is known it also refreshes the widgets and the
 * notification, and it sends the dashclock broadcast with a display label.
 */
package com.velbevio.darksky.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.helper.ForecastHelper;
import com.velbevio.darksky.helper.LocationHelper;
import com.velbevio.darksky.mapper.AddressDisplayMapper;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class RequestService extends IntentService {

    public static final String PARAM_IN_URL = "";
    public static final String PARAM_OUT_RESPONSE = "response";
    public Location mCurrentLocation;

    public RequestService() {
        super("RequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.out.println("Request Service starting");
        LocationHelper locationHelper = new LocationHelper(getApplicationContext());
        ForecastHelper forecastHelper = new ForecastHelper();
        DataHelper dataHelper;
        String response = "";

        String source = intent.getStringExtra("source");
        boolean forceCurrent = intent.getBooleanExtra("forceCurrent", false);
        boolean getAltLocation = intent.getBooleanExtra("getAltLocation", false);
        Location fusedLocation = intent.getParcelableExtra("fusedLocation");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Encodes the time as HHMM, so 14:35 becomes 1435.
        int current_time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        try {
            int sunrise_time = 500;
            int sunset_time = 2200;

            boolean isNight = false;
            // With the fixed values, sunrise 500 is below sunset 2200, so only the second test
            // applies. It is night from 2200 through 0500, so 2230 and 0459 count as night and
            // 0501 does not.
            if (sunrise_time > sunset_time && current_time >= sunset_time && current_time <= sunrise_time)
                isNight = true;
            else if (sunrise_time < sunset_time && (current_time >= sunset_time || current_time <= sunrise_time))
                isNight = true;


            // A passed-in fix is used directly unless the saved alternate location is requested,
            // in which case LocationHelper chooses.
            if (intent.getParcelableExtra("fusedLocation") != null && !getAltLocation)
                mCurrentLocation = fusedLocation;
            else
                mCurrentLocation = locationHelper.getLocation(this, forceCurrent, getAltLocation, fusedLocation);

            // An IOException or IllegalStateException is broadcast as the "Response" error word.
            response = forecastHelper.getApiData(this, mCurrentLocation, false, source, isNight);
        } catch (IllegalStateException ignored) {
            response = "Response";
        } catch (IOException ioe) {
            response = "Response";

        }

        // This is sent even after a failure, carrying the error word.
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.velbevio.darksky.intent.action.MESSAGE_PROCESSED");
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(PARAM_OUT_RESPONSE, response);
        sendBroadcast(messageIntent);

        if(mCurrentLocation != null) {
            // A fix handed in by a broadcast may carry no extras.
            System.out.println("CACHEE - done making requests " + mCurrentLocation.getExtras());
            dataHelper = new DataHelper();
            dataHelper.updateWidgets(this);

            // Dashclock requests update the notification only when the ongoing-notification
            // preference is on. Every other source always updates it.
            if (!source.equals(new String("dashclock")) || sharedPreferences.getBoolean("pref_notificationOngoing", false))
                dataHelper.updateNotification(this, false);

            String display_city_state = "";
            if(mCurrentLocation != null) {
                String latitude = String.valueOf(mCurrentLocation.getLatitude());
                String longitude = String.valueOf(mCurrentLocation.getLongitude());
                // Passing false means any fallback geocode runs on mapsGeocodeTask while this
                // worker thread waits for it.
                AddressDisplayMapper addressDisplayMapper = new AddressDisplayMapper(this, latitude, longitude, false);
                display_city_state = addressDisplayMapper.display_city_state;
            }

            // An empty label is replaced by a fixed title. Otherwise "<br/>" becomes ", ".
            if(display_city_state.equals(new String("")))
                display_city_state = "Arcus Weather";
            else
                display_city_state = display_city_state.replace("<br/>", ", ");

            Intent dashclockIntent = new Intent();
            dashclockIntent.setAction("com.velbevio.darksky.dashclockintent.action.MESSAGE_PROCESSED");
            dashclockIntent.addCategory(Intent.CATEGORY_DEFAULT);
            dashclockIntent.putExtra(PARAM_OUT_RESPONSE, "done");
            dashclockIntent.putExtra("displayString", display_city_state);
            sendBroadcast(dashclockIntent);
        }
    }
}
