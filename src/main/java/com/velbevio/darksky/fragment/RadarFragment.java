/*
 * Shows a weather radar map for one coordinate pair and draws radar only for US locations. When
 * the view is created, the fragment initialises the AerisMapView and starts LoadRadarMap. That
 * task geocodes the stored coordinates off the main thread, sets getRadar and setOverlayText from
 * the country found, and then calls setupAerisMap. setupMap is a separate Google map path that
 * reads the same flags to show either a marker, clamped zoom and URL tile overlay, or the overlay
 * view. Coordinates must be given through setLatLon before onCreateView, which is when they are
 * read, and a swipe refresh is passed on to MainActivity.
 */
package com.velbevio.darksky.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.lorlaza.aeris.communication.AerisCallback;
import com.lorlaza.aeris.communication.EndpointType;
import com.lorlaza.aeris.maps.AerisMapView;
import com.lorlaza.aeris.maps.MapViewFragment;
import com.lorlaza.aeris.maps.interfaces.OnAerisMapLongClickListener;
import com.lorlaza.aeris.model.AerisResponse;
import com.lorlaza.aeris.tiles.AerisTile;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class RadarFragment extends MapViewFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnMapReadyCallback, OnAerisMapLongClickListener, AerisCallback {

    /**
     * Activity captured in onCreateView. onRefresh falls back to it when getActivity() returns
     * null.
     */
    Activity mActivity;
    private GoogleMap map;
    private FrameLayout overlay;
    private TextView overlayText;
    private Bundle savedInstanceState;
    private SupportMapFragment fragment;
    /**
     * Both stay 0.0 until setLatLon receives two non-empty strings. The geocoding task and both
     * map setups read them.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * getRadar decides whether radar is drawn, and setOverlayText decides whether the overlay text
     * shows when it is not. Both are rewritten by LoadRadarMap and start as radar on, text off.
     */
    private Boolean getRadar = true;
    private Boolean setOverlayText = false;
    /**
     * Created once by setupMap and reused on later calls.
     */
    private TileProvider tileProvider;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = getActivity();

        View rootView = inflater.inflate(R.layout.radar_fragment, container, false);
        System.out.println("MAP " + latitude + "," + longitude);

        // mapView is inherited from MapViewFragment and is looked up in the inflated radar layout.
        mapView = (AerisMapView) rootView.findViewById(R.id.aerisfragment_map);

        this.savedInstanceState = savedInstanceState;
        if (mapView == null) {
            mapView = (AerisMapView) rootView.findViewById(R.id.aerisfragment_map);
        }
        // If the layout lacks the map view, init throws a NullPointerException, which is swallowed
        // here. The view is still returned, but without a long-click listener.
        try {
            mapView.init(savedInstanceState, AerisMapView.AerisMapType.GOOGLE);
            mapView.setOnAerisMapLongClickListener(this);
        } catch (NullPointerException e) {
        }

        // The coordinates are joined as text before the task starts, so 40.7 and -74.0 become
        // "40.7,-74.0". Later setLatLon calls do not affect this run.
        new LoadRadarMap(latitude + "," + longitude).execute();

        return rootView;
    }

    @Override
    public void onMapLongClick(double lat, double lon) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

    }

    @Override
    public void onRefresh() {
        // The refresh runs after 1500 ms. If the fragment has been detached by then, getActivity()
        // is null, the call throws, and the saved mActivity is used instead. If both are null the
        // refresh is silently dropped.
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

    @Override
    public void onResult(EndpointType endpointType, AerisResponse aerisResponse) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from LoadRadarMap's background thread. It only stores the two flags, which take
     * effect at the next setupAerisMap or setupMap call.
     */
    public void setGetRadar(Boolean setter, Boolean setShow) {
        System.out.println("setGetRadar " + setter + " setOverlayText " + setShow);
        getRadar = setter;
        setOverlayText = setShow;
    }

    /**
     * An empty string for either value leaves both coordinates unchanged. Non-numeric text makes
     * Double.valueOf throw NumberFormatException, and a null argument throws NullPointerException.
     */
    public void setLatLon(String lat, String lon) {
        if ("".equals(lat) || "".equals(lon)) {
            return;
        } else {
            latitude = Double.valueOf(lat);
            longitude = Double.valueOf(lon);
        }
    }

    public void setupAerisMap() {
        // Only a radar location gets the radar layer and the move to the location.
        System.out.println("MAP " + getRadar);

        // Called on the UI thread from onPostExecute after the flags are set. The camera goes to
        // zoom level 10 around the stored coordinates.
        if (getRadar) {
            mapView.addLayer(AerisTile.RADAR);
            MarkerOptions locationMarker = new MarkerOptions()
                    .position(new LatLng(latitude, longitude));
            mapView.moveToLocation(new LatLng(latitude, longitude), 10);
        }
    }

    public void setupMap() {

        // getMapAsync delivers the map through onMapReady. While map is still null, the gesture
        // and radar steps below are skipped and only take effect on a later setupMap call.
        if (map == null) {
            if (fragment != null) {
                fragment.getMapAsync(this);
            }
        }

        // All gestures are turned off and only the zoom buttons remain, so the user cannot pan
        // away from the location.
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
        }
        // Radar hides the overlay view, and no radar shows it. Its text appears only when
        // setOverlayText is set, which happens for a resolved location outside the US but not for
        // one that could not be resolved.
        if (getRadar) {
            overlay.setVisibility(View.GONE);
            if (map != null && latitude != null && longitude != null) {

                map.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude)));
                // The camera starts at zoom 10, but the listener below pulls any zoom above 9 back
                // to 9 and any below 6 up to 6. This matches the 6 to 9 range in which tiles are
                // served.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (cameraPosition.zoom > 9)
                            map.animateCamera(CameraUpdateFactory.zoomTo(9));
                        if (cameraPosition.zoom < 6)
                            map.animateCamera(CameraUpdateFactory.zoomTo(6));
                    }
                });

                // The stored provider is reused instead of building a new one. Each call still
                // adds another overlay and marker to the map.
                if (tileProvider != null) {
                    map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                } else {

                    tileProvider = new UrlTileProvider(256, 256) {
                        // Only the zoom is checked; any x and y are accepted.
                        private boolean checkTileExists(int x, int y, int zoom) {
                            int minZoom = 6;  //Don't show tiles for zoom levels outside range
                            int maxZoom = 9;

                            if ((zoom < minZoom || zoom > maxZoom)) {
                                return false;
                            }
                            return true;
                        }


                        @Override
                        public URL getTileUrl(int x, int y, int zoom) {
                            // The user-agent parameter is Arcus followed by the app's version name
                            // and a semicolon. If the package is not found, the version part stays
                            // empty and the value is "Arcus;".
                            String versionName = "";
                            PackageManager manager = mActivity.getPackageManager();
                            try {
                                PackageInfo info = manager.getPackageInfo("com.velbevio.darksky", 0);
                                versionName = info.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                            }

                            String user_agent = "Arcus" + versionName + ";";
                            // The request carries the tile x, y and zoom, the user-agent value and
                            // the device's ANDROID_ID from Settings.Secure.
                            String url = String.format("http://www.tileserver.example/forecastio/getMapData.php?x=" + x + "&y=" + y + "&zoom=" + zoom + "&user_agent=" + user_agent + "&android_id=" + Settings.Secure.getString(mActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

                            // A null URL means no tile, so zooms outside 6 to 9 draw nothing. For
                            // example, zoom 5 returns null even though the URL was already built.
                            if (!checkTileExists(x, y, zoom)) {
                                return null;
                            }


                            // A malformed URL is treated as impossible and rethrown as an
                            // unchecked AssertionError, which nothing here catches.
                            try {
                                return new URL(url);
                            } catch (MalformedURLException e) {
                                throw new AssertionError(e);
                            }
                        }
                    };
                    map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
                }
            }
        } else {
            overlay.setVisibility(View.VISIBLE);
            if (setOverlayText) {
                overlayText.setVisibility(View.VISIBLE);
            } else {
                overlayText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Background task that turns the "lat,lon" string passed to its constructor into the two radar
     * flags.
     */
    public class LoadRadarMap extends AsyncTask<Void, Void, Void> {
        private String data;

        public LoadRadarMap(String loc) {
            this.data = loc;
        }


        @Override
        protected void onPreExecute() {


            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            final MapsGeocodeHelper mgHelper = new MapsGeocodeHelper();
            final String currentLoc = data;
            System.out.println("Radar: " + currentLoc);
            Address mainAddress = null;
            try {
                // A JSONException leaves mainAddress null, so a failed lookup is handled like no
                // address: radar off and overlay text hidden.
                mainAddress = mgHelper.getAltLocation(currentLoc);
            } catch (JSONException e) {
            }
            if (mainAddress == null) {
                System.out.println("Radar: no address");
                setGetRadar(false,false);
            } else if (mainAddress != null) {
                // Any country code other than US turns radar off but shows the overlay text; only
                // US turns radar on.
                if (!mainAddress.getCountryCode().equals("US")) {
                    System.out.println("Radar: ASYNC Setting false");
                    setGetRadar(false,true);
                } else {
                    System.out.println("Radar: ASYNC Setting true");
                    setGetRadar(true,false);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after doInBackground has set the flags, so setupAerisMap sees
            // the result of the lookup.
            setupAerisMap();

        }

    }
}
