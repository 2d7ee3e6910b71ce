/*
 * Resolves the current location, labels it with AddressDisplayMapper and then starts
 * RequestService with source "notification". updateNotification, which its inner receiver calls,
 * reads the cached forecast for the saved location id from ArcusDataSource and asks DataHelper to
 * build and post the notification. The fields display_city_state and error_exists carry state
 * between these steps.
 */
package com.velbevio.darksky.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;

import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.helper.LocationHelper;
import com.velbevio.darksky.mapper.AddressDisplayMapper;

import java.sql.SQLException;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class NotificationService extends IntentService {

    private NotificationResponseReceiver receiver;
    private Location mLocation;
    private String display_city_state;
    private boolean error_exists = false;

    public NotificationService() {
        super("$NotificationService");
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so that case is ignored.
        if(receiver != null) {
            try
            {
                unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException ignored) {}
        }
        super.onDestroy();
    }

    @SuppressLint("all")
    public class NotificationResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_RESP = "com.velbevio.darksky.notificationintent.action.MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotification(context);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context mContext = getApplicationContext();
        LocationHelper locationHelper = new LocationHelper(mContext);

        mLocation = locationHelper.getLocation(mContext, false, true);

        // A null location marks an error. updateNotification clears it again once a forecast row
        // is found.
        if(mLocation != null) {
            AddressDisplayMapper addressDisplayMapper = new AddressDisplayMapper(mContext, String.valueOf(mLocation.getLatitude()), String.valueOf(mLocation.getLongitude()), false);
            display_city_state = addressDisplayMapper.display_city_state;
        }
        else
            error_exists = true;

        // These extras use the key names RequestService reads, asking for the saved location
        // rather than a forced current fix.
        Intent mServiceIntent = new Intent(this, RequestService.class);
        mServiceIntent.putExtra("source", "notification");
        mServiceIntent.putExtra("forceCurrent", false);
        mServiceIntent.putExtra("getAltLocation", true);

        startService(mServiceIntent);
    }

    public void updateNotification(Context context) {
        DataHelper dataHelper = new DataHelper();
        String forecast_json = "";
        String download_datetime = "";
        ArcusDataSource dataSource = new ArcusDataSource(context);

        // The id is stored as a string preference with a default of "0". A non-numeric value
        // throws NumberFormatException.
        int location_id = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("pref_altLocationId", "0"));
        try {
            dataSource.open();
            Cursor forecast = dataSource.getForecastByLocationId(location_id);
            // Only the first row is used. Without a row, no notification is built.
            if(forecast.getCount() > 0) {
                forecast.moveToFirst();
                forecast_json = forecast.getString(forecast.getColumnIndex("api_data"));
                download_datetime = forecast.getString(forecast.getColumnIndex("download_datetime"));
                display_city_state = forecast.getString(forecast.getColumnIndex("location_string"));
                error_exists = false;
            }
            else {
                error_exists = true;
            }
            // When the location row exists, its name replaces the label taken from the forecast
            // row.
            Cursor location = dataSource.getLocationById(location_id);
            if(location.getCount() > 0) {
                location.moveToFirst();
                display_city_state = location.getString(location.getColumnIndex("name"));
            }
            location.close();
            forecast.close();
        } catch (SQLException sqlException) {
            error_exists = true;
        }



        if(!error_exists) {
            if(display_city_state.equals(new String("")))
                display_city_state = "";
            else
                display_city_state = display_city_state.replace("<br/>", ", ");

            // The returned list needs at least twelve entries because indices 1 to 5 and 7 to 11
            // are read. Index 0 and index 6 are not used.
            ArrayList<String> notification = dataHelper.buildNotificationText(context, forecast_json);
            String notification_initials = notification.get(1), summary = notification.get(2), timezone = notification.get(3), temp = notification.get(4), time = notification.get(5);
            String icon = notification.get(7), currently_temp = notification.get(8), currently_summary = notification.get(9), temperatureUnit = notification.get(10), latitude_longitude = notification.get(11);
            // A "--" in the initials or the summary suppresses the notification.
            if(!notification_initials.equals(new String("--")) && !summary.equals(new String("--")))
                dataHelper.createNotification(getApplicationContext(), location_id, timezone, notification_initials, summary, temp, download_datetime, notification_initials, time, icon, currently_temp, currently_summary, display_city_state, temperatureUnit, latitude_longitude);
        }

        if(receiver != null) {
            try
            {
                unregisterReceiver(receiver);
            }
            catch (IllegalArgumentException ignored) {}
        }
    }
}
