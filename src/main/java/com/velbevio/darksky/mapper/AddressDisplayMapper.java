/*
 * Turns a latitude/longitude pair into a display label in the public field display_city_state,
 * built from place-name parts joined by "<br/>". The constructor rounds the coordinates to four
 * decimals and asks the platform Geocoder for one address. If that finds nothing, it falls back to
 * MapsGeocodeHelper.getAltLocation, either directly or through mapsGeocodeTask while blocking on
 * its result. getDisplayCityState then formats the address. When no label comes out, the
 * constructor uses the coordinates or "Current Location<br/>". Geocoding blocks, so the
 * constructor does network work on the calling thread.
 */
package com.velbevio.darksky.mapper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.velbevio.darksky.helper.MapsGeocodeHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class AddressDisplayMapper {
    public String display_city_state = "";

    public AddressDisplayMapper(Context context, String latitude, String longitude, boolean getAlternate) throws NumberFormatException {
        Address address = null;
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if(!Geocoder.isPresent())
            geocoder = new Geocoder(context, Locale.getDefault());

        String final_latitude = "";
        String final_longitude = "";

        Double lat, lon;
        lat = lon = 0.0;

        // Geocoding runs only when both strings are non-empty. Otherwise address stays null and
        // the label becomes "Current Location<br/>". Text that isn't a number throws
        // NumberFormatException from parseDouble, which the constructor declares.
        if(!latitude.equals(new String("")) && !longitude.equals(new String(""))) {
            // Rounds to four decimals with a '.' separator, so "40.712776" becomes "40.7128".
            final_latitude = String.format(Locale.US, "%.4f", Double.parseDouble(latitude));
            final_longitude = String.format(Locale.US, "%.4f", Double.parseDouble(longitude));
            final_latitude = final_latitude.replace(',', '.');
            final_longitude = final_longitude.replace(',', '.');
            try
            {
                lat = Double.parseDouble(final_latitude);
            }
            catch (NumberFormatException nfe) {}
            try
            {
                lon = Double.parseDouble(final_longitude);
            }
            catch (NumberFormatException nfe) {}

            List<Address> addresses = null;
            try {
                // Asks for at most one result. An IOException, such as having no network, leaves
                // address null so the fallback below runs.
                addresses = geocoder.getFromLocation(lat, lon, 1);
                if(addresses != null && addresses.size() > 0)
                    address = addresses.get(0);
            } catch (IOException ignored) {}

            if(address == null) {
                // When getAlternate is true, the fallback runs on the current thread. When it is
                // false, the same lookup runs on mapsGeocodeTask and get() waits for it. An
                // interruption or a failure inside the task leaves address null.
                if(getAlternate)
                    address = mapsGeocode(new String(final_latitude + "," + final_longitude));
                else {
                    try {
                        address = new mapsGeocodeTask().execute(new String(final_latitude + "," + final_longitude)).get();
                    } catch (ExecutionException | InterruptedException e) {

                    }
                }
            }
        }

        System.out.println("geo - final " + address);
        if(address != null) {
            display_city_state = getDisplayCityState(address);
            if(display_city_state.equals(new String(""))) {
                try
                {
                    display_city_state = getDisplayCityState(address);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
                // Falls back to the rounded coordinates, for example "40.7128,-74.0060<br/>".
                if(display_city_state.equals(new String("")))
                    display_city_state = new String(final_latitude + "," + final_longitude + "<br/>");
            }

        }
        else if(!latitude.equals(new String("")) && !longitude.equals(new String("")))
            display_city_state = new String(latitude + "," + longitude + "<br/>");
        else
            display_city_state = "Current Location<br/>";
    }

    /**
     * US and CA addresses need both locality and admin area, giving e.g. "Austin<br/>Texas", and
     * get "" if either is missing. Other countries use the first non-null of locality, sub-admin
     * area and admin area, then the country, e.g. "Lyon<br/>France". With no country code, only
     * locality and country are used. A null address throws NullPointerException, so callers check
     * first.
     */
    public String getDisplayCityState(Address address) {
        String display_city_state = "";
        if(address.getCountryCode() != null) {
            if(address.getCountryCode().equals(new String("US")) || address.getCountryCode().equals(new String("CA"))) {
                if(address.getLocality() != null && address.getAdminArea() != null)
                    display_city_state = address.getLocality() + "<br/>" + address.getAdminArea();
            }
            else {
                if (address.getLocality() != null)
                    display_city_state = address.getLocality() + "<br/>";
                else if (address.getSubAdminArea() != null)
                    display_city_state = address.getSubAdminArea() + "<br/>";
                else if (address.getAdminArea() != null)
                    display_city_state = address.getAdminArea() + "<br/>";
                if (address.getCountryName() != null)
                    display_city_state = display_city_state + address.getCountryName();
            }
        }
        else {
            if(address.getLocality() != null)
                display_city_state = address.getLocality() + "<br/>";
            if (address.getCountryName() != null)
                display_city_state = display_city_state + address.getCountryName();
        }
        return display_city_state;
    }

    /**
     * Returns null when the helper throws JSONException. Other exceptions propagate to the caller.
     */
    public Address mapsGeocode(String latlng) {
        Address address = null;
        MapsGeocodeHelper geocodeHelper = new MapsGeocodeHelper();
        try {
            address = geocodeHelper.getAltLocation(latlng);
        } catch (JSONException jsone) {

        }
        return address;
    }

    /**
     * Runs the outer instance's mapsGeocode on params[0] in the background. The constructor reads
     * the result through get().
     */
    private class mapsGeocodeTask extends AsyncTask<String, Void, Address> {
        @Override
        protected Address doInBackground(String... params) {
            return mapsGeocode(params[0]);
        }
    }
}
