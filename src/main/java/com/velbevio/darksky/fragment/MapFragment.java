/*
 * Shows the forecast's coordinates on an embedded web map, or a status or error message in place
 * of the map. onCreate reads a page index and a status string from the fragment arguments, and the
 * setters supply the parsed response and display values. onCreateView then picks the layout from
 * that status string and response. Arguments with a non-null "api_data" entry must be set before
 * onCreate, and setResponseObject must be called before onCreateView, or the view shows
 * "Loading...".
 */
package com.velbevio.darksky.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.forecastio.ForecastIOResponse;

/**
 * Silences the lint warning for the setJavaScriptEnabled call in onCreateView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MapFragment extends Fragment {
FragmentActivity mActivity;
int mCurrentPage;
/**
 * Either a status keyword or other data; onCreateView compares it against a fixed set of keywords.
 */
String mApiData;
/**
 * A null value leads to the "Loading..." message unless a status keyword matched first.
 */
ForecastIOResponse mResponseObject;
String display_city_state;
Boolean mIsUpdate;

public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   
   Bundle data = this.getArguments();
   // A missing page index defaults to 0.
   mCurrentPage = data.getInt("current_page", 0);
   mApiData = data.getString("api_data");
}

public void setResponseObject(ForecastIOResponse co) {
    this.mResponseObject = co;
}

public void setDisplayCityState(String cityState) {
    this.display_city_state = cityState;
}

public void setIsUpdate(boolean update) {
    this.mIsUpdate = update;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  String apiData = this.mApiData;
  ForecastIOResponse fior = this.mResponseObject;

  this.mActivity = getActivity();
  new DataHelper();
  boolean error_exists = false;
  String error_message = "an error has occurred, please report.";
    View rootView = null;

    // Keyword checks run before the null-response check, so "Connection" shows its message even
    // when a response is set.
    if(apiData.equals(new String("Location"))) {
        //Found fail string, no data available
        error_exists = true;
        error_message = "Unable to get your location,\nplease check your location settings";
    } else if(apiData.equals(new String("Connection"))) {
        //data connection failed.
        error_exists = true;
        error_message = "No data connection available.";
    } else if(apiData.equals(new String("Response"))) {
        //Response not correct
        error_exists = true;
        error_message = "Invalid response.";
    } else if(apiData.equals(new String("NoApiData"))) {
        //No api Data.
        error_exists = true;
        error_message = "Could not get forecast.";
    } else if(apiData.equals(new String("Loading"))) {
        //Loading
        error_exists = true;
        error_message = "Loading, please wait.";
    } else if (fior == null) {
        error_exists = true;
        error_message = "Loading...";
    } else { 
      //Everything was OK!
        String lat = String.valueOf(fior.getValue("latitude"));
        String lon = String.valueOf(fior.getValue("longitude"));
        rootView = inflater.inflate(R.layout.map_fragment, null, false);
        WebView mapView = (WebView) rootView.findViewById(R.id.mapWebView);
        mapView.getSettings().setJavaScriptEnabled(true);
        // Both coordinates go unencoded into the query string of the map page URL.
        mapView.loadUrl("https://www.mapsite.example/forecastio/map.php?lat=" + lat + "&lon=" + lon);
    }
  
  // Every error case reuses the error_refresh layout and shows its message at text size 20 (sp).
  if(error_exists) {
      rootView = inflater.inflate(R.layout.error_refresh, null, false);
      TextView tv = (TextView) rootView.findViewById(R.id.error_message);
      tv.setTextSize(20);
      tv.setText(error_message);
  }
  // Not null here, because each branch above either inflates the map layout or sets error_exists.
  return rootView;
}

}
