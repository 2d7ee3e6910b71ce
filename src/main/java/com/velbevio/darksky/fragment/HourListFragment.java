/*
 * Forecast page that lists the hourly outlook row by row, or shows a single error message when the
 * data is missing or marked unavailable. The host gives the status string in the arguments and the
 * parsed response through setResponseObject, both before onCreateView. That method checks them in
 * a fixed order, turns the hourly data points into adapter rows through DataHelper, and returns
 * either the list or the error view.
 */
package com.velbevio.darksky.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.adapter.HourDataSimpleAdapter;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.List;
import java.util.Map;

public class HourListFragment extends Fragment {
    int mCurrentPage;
    /**
     * Status string from the arguments, compared against fixed sentinel values, so it must be
     * present and not null.
     */
    String mApiData;
    String display_city_state;
    /**
     * Held only in this field and not in the arguments bundle, so it must be set before
     * onCreateView for the list to appear.
     */
    ForecastIOResponse mResponseObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle. current_page defaults to 0.
        Bundle data = getArguments();
        mCurrentPage = data.getInt("current_page", 0);
        mApiData = data.getString("api_data");
    }
    
    public void setResponseObject(ForecastIOResponse f) {
    	this.mResponseObject = f;
    }

    public void setDisplayCityState(String d) {
    	this.display_city_state = d;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View activeView = null;
        
        String apiData = mApiData;
        ForecastIOResponse fior = mResponseObject;
        
        DataHelper dataHelper = new DataHelper();
        
        boolean error_exists = false;
        String error_message = "an error has occurred, please report.";
        
		// Sentinel statuses are checked before the response, so "Loading" shows its message even
		// when a response is already set.
		if (apiData.equals(new String("Location"))) {
			error_exists = true;
			error_message = "Unable to get your location,\nplease check your location settings";
		} else if (apiData.equals(new String("Connection"))) {
			error_exists = true;
			error_message = "No data connection available.";
		} else if (apiData.equals(new String("Response"))) {
			error_exists = true;
			error_message = "Invalid response.";
		} else if (apiData.equals(new String("NoApiData"))) {
			error_exists = true;
			error_message = "Could not get forecast.";
		} else if (apiData.equals(new String("Loading"))) {
			error_exists = true;
			error_message = "Loading, please wait.";
		} else if (fior == null) {
			error_exists = true;
			error_message = "No Data For Your Location";
		} else {
			
			
			String darkskyunavailable = "";
			boolean darkskydown = false;
			
			// check for flags
			if ( fior.getValue("flags-darkskyunavailable") != null ) {
				// A non-null darkskyunavailable flag replaces the list with an error that includes
				// the flag's value.
				darkskydown = true;
				darkskyunavailable = fior.getValue("flags-darkskyunavailable");
			}
			
			if (!darkskydown) {
			
				View v = inflater.inflate(R.layout.hour_list_fragment,null,false);

				ForecastIODataPoint[] outputHourlyData = fior.getDataPoints("hourly");

				if(outputHourlyData != null) {

					// Passing the array length asks for a row for every hourly point. The timezone
					// string is passed along with the points.
					List<Map<String,Spanned>> hourdatalist = dataHelper.getHourlyDataList(
							getActivity(),
							outputHourlyData,
							fior.getValue("timezone"),
							outputHourlyData.length
							);
					
				    // hour data

					ListView lv = (ListView) v.findViewById(R.id.hour_data_list);

					// Keys and view ids pair up by position: hourdata to the text view, houricon
					// to the icon view, hourprecipicon to the precipitation icon view and
					// hourprecip to the precipitation text.
					SimpleAdapter simpleAdpt = new HourDataSimpleAdapter(
							getActivity(),
							hourdatalist, R.layout.list_item,
							new String[] {"hourdata", "houricon", "hourprecipicon", "hourprecip"},
							new int[] {R.id.list_item_text_view, R.id.list_item_icon_view, R.id.list_item_precip_icon_view, R.id.list_item_precip_view});

					lv.setAdapter(simpleAdpt);

					
				    
				    activeView = v;

				} else {
					error_exists = true;
					error_message = "No data for your location";
				}	
			} else {
				error_exists = true;
				error_message = "Dark Sky is currently unavailable: "+darkskyunavailable;
			}
		}

		// Every error case ends here, replacing any view built above with the error_refresh
		// layout, with its message at 20sp.
		if (error_exists) {
			View errorview = inflater.inflate(R.layout.error_refresh,null,false);

			TextView errorTextView = (TextView) errorview.findViewById(R.id.error_message);

			errorTextView.setTextSize(20);
			errorTextView.setText(error_message);

		    activeView = errorview;
		}

		return activeView;
    }
}
