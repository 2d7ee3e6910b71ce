/*
 * Shows a small, non-interactive map centred on a stored coordinate, either with a radar tile
 * overlay or with a covering overlay instead. Creating the view embeds a child map and requests it
 * asynchronously; when the map is ready, a background task reverse-looks-up the "lat,lon" pair and
 * records whether radar should be shown and whether the overlay text is visible. On the UI thread,
 * setupMap then applies that decision. setLatLon must be called before the map becomes ready, or
 * the lookup uses 0.0,0.0.
 */
package com.velbevio.darksky.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.helper.MapsGeocodeHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class GMapFragment extends MapFragment implements OnMapReadyCallback, SwipeRefreshLayout.OnRefreshListener {
    private MapFragment fragment;
    private TileProvider tileProvider;
    private GoogleMap map;
    /**
     * Both start at 0.0 and change only through setLatLon; onMapReady joins them into the
     * "lat,lon" string sent to the lookup.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private FrameLayout overlay;
    private TextView overlayText;
    private FrameLayout inappOverlay;
    /**
     * The background task writes these two flags through setGetRadar, and setupMap reads them.
     * getRadar starts true.
     */
    private Boolean setOverlayText = false;
    FragmentManager fragment_manager;
    /**
     * Captured in onCreateView and kept for later use: the tile provider reads the package manager
     * and content resolver from it, and onRefresh falls back to it when getActivity() yields null.
     */
    Activity mActivity;
    private Boolean getRadar = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = getActivity();

        View result = inflater.inflate(R.layout.map_fragment, container, false);

        overlay = (FrameLayout) result.findViewById(R.id.map_overlay);
        overlayText = (TextView) result.findViewById(R.id.map_overlay_text);

        // The child map is created only once per fragment instance. Each commit is tried in turn,
        // and a NoSuchMethodError moves on to the next way of committing.
        if (fragment == null) {
            fragment = MapFragment.newInstance();
            try {
                getChildFragmentManager().beginTransaction().replace(R.id.gmap_container, fragment).commit();
            } catch (NoSuchMethodError e) {
                try {
                    fragment.getChildFragmentManager().beginTransaction().replace(R.id.gmap_container, fragment).commit();
                } catch (NoSuchMethodError e1) {
                    getFragmentManager().beginTransaction().replace(R.id.gmap_container, fragment).commit();
                }
            }
        }

        // The map loads asynchronously; onMapReady receives it and starts the radar decision.
        fragment.getMapAsync(this);

        return result;
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        map = gMap;
        // For example, after setLatLon("40.7", "-74.0") the task receives "40.7,-74.0".
        new LoadRadarMap(latitude + "," + longitude).execute();
    }

    public class LoadRadarMap extends AsyncTask<Void, Void, Void> {

        private String data;

        public LoadRadarMap(String data) {
            this.data = data;
        }

        protected void onPreExecute() {

        }

        protected void onProgressUpdate(Void... a) {

        }

        @Override
        protected Void doInBackground(Void... a) {

            MapsGeocodeHelper helper = new MapsGeocodeHelper();

            Address result = null;

            String location = data;

            try {
                result = helper.getAltLocation(location);
            } catch (JSONException e) {
            }

            // A failed or JSON-erroring lookup gives no radar and no text. A non-"US" country
            // gives no radar but visible text. A US result enables radar.
            if (result == null) {
                setGetRadar(false, false);
            } else if (result != null && !result.getCountryCode().equals("US")) {
                setGetRadar(false, true);
            } else {
                setGetRadar(true, false);
            }

            return null;
        }

        /**
         * This runs on the UI thread after doInBackground, so setupMap can touch views and the map
         * with the flags already set.
         */
        protected void onPostExecute(Void a) {
            setupMap();
        }
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms, then asks MainActivity to refresh. If getActivity() is null, the call
        // throws a NullPointerException, and the reference captured in onCreateView is tried
        // instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MainActivity) getActivity()).refresh();
                } catch (NullPointerException e) {
                    try {
                        ((MainActivity) mActivity).refresh();
                    } catch (NullPointerException e1) {
                    }
                }
            }
        }, 1500);
    }

    public void onResume() {
        super.onResume();
    }

    public void setGetRadar(Boolean set, Boolean text) {
        this.getRadar = set;
        this.setOverlayText = text;

    }

    /**
     * The values are kept only when both strings are non-empty. Double.valueOf throws on
     * non-numeric text.
     */
    public void setLatLon(String lat, String lon) {
        if (!"".equals(lat) && !"".equals(lon)) {
            latitude = Double.valueOf(lat);
            longitude = Double.valueOf(lon);
        }
    }

    public void setupMap() {
        if (map != null) {
            // Every gesture is disabled, so the on-screen zoom controls are the only way the user
            // can change the view.
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
        }

        System.out.println("SetupMap " + getRadar);

        // The radar branch hides the overlay. Without radar, the overlay covers the map, and its
        // text shows only for the non-US case.
        if (getRadar) {
            overlay.setVisibility(View.GONE);
            if (map != null && latitude != null && longitude != null) {
                MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude));
                map.addMarker(marker);

                // The start zoom of 10 is above the listener's clamp; later camera changes above 9
                // are animated back to 9.
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10);

                map.moveCamera(center);

                // Keeps the zoom within 7 to 9, the only levels for which getTileUrl returns a
                // URL.
                final GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {
                    public void onCameraChange(CameraPosition position) {
                        if (position.zoom > 9.0f) {
                            map.animateCamera(CameraUpdateFactory.zoomTo(9.0f));
                        }
                        if (position.zoom < 7.0f) {
                            map.animateCamera(CameraUpdateFactory.zoomTo(7.0f));
                        }
                    }
                };

                map.setOnCameraChangeListener(listener);

                // A provider made by an earlier setupMap call is reused, so a second call adds an
                // overlay without building a new provider.
                if (tileProvider != null) {
                    map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                } else {
                    // Each request builds a URL from the tile's x, y and zoom, the app version and
                    // the device's ANDROID_ID setting.
                    tileProvider = new UrlTileProvider(256, 256) {
                        @Override
                        public URL getTileUrl(int x, int y, int z) {
                            // Define the URL pattern for the tile images
                            String version = "";

                            // The version name is looked up on every tile request. If the package
                            // isn't found, the version stays empty and the agent becomes "Arcus;".
                            PackageManager manager = mActivity.getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo(
                                        "com.velbevio.darksky", 0);
                                version = info.versionName;
                            } catch (NameNotFoundException e2) {

                            }

                            String user_agent = "Arcus" + version + ";";

                            String s = String.format("http://www.weathertiles.example/forecastio/getMapData.php?" +
                                    "x=" + x +
                                    "&y=" + y +
                                    "&zoom=" + z +
                                    "&user_agent=" + user_agent +
                                    "&android_id=" +
                                    Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(),
                                            Settings.Secure.ANDROID_ID));


                            // Returning null tells the UrlTileProvider that this tile does not
                            // exist, so zooms outside 7 to 9 draw no radar.
                            if (!checkTileExists(x, y, z)) {
                                return null;
                            }

                            try {
                                return new URL(s);
                            } catch (MalformedURLException e) {
                                throw new AssertionError(e);
                            }
                        }

                        // Radar tiles are only provided for zoom levels 7 to 9
                        private boolean checkTileExists(int x, int y, int zoom) {
                            // Both bounds are inclusive, so zoom 9 passes and zoom 10 fails.
                            int minZoom = 7;
                            int maxZoom = 9;

                            if ((zoom < minZoom || zoom > maxZoom)) {
                                return false;
                            }

                            return true;
                        }
                    };
                    map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                }
            }
        } else {
            overlay.setVisibility(View.VISIBLE);
            if(setOverlayText) {
                overlayText.setVisibility(View.VISIBLE);
            } else {
                overlayText.setVisibility(View.GONE);
            }
        }
    }


}
