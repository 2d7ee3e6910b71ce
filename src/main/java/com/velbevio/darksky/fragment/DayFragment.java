/*
 * Forecast page that shows the daily outlook as a list, or a single error message when the data is
 * missing or marked unavailable. The host supplies a status string in the arguments and the parsed
 * response through setResponseObject. onCreateView checks these in a fixed order and returns
 * either the list view or the error view.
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
import com.velbevio.darksky.adapter.DayDataSimpleAdapter;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.List;
import java.util.Map;

public class DayFragment extends Fragment {
    int mCurrentPage;
    /**
     * Status string from the arguments, compared against fixed sentinel values in onCreateView, so
     * it must be present and not null.
     */
    String mApiData;
    String display_city_state;
    /**
     * Held only in this field and not in the arguments bundle. It must be set through
     * setResponseObject before onCreateView for data to show.
     */
    ForecastIOResponse mResponseObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been given an arguments bundle. current_page defaults to
        // 0.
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
        
		// Sentinel statuses take priority over a response. With "Loading", for example, the
		// loading message shows even if a response is set. A null response is reported only when
		// no sentinel matches.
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
				// Any non-null darkskyunavailable flag blocks the forecast, and its value is
				// appended to the error text.
				darkskydown = true;
				darkskyunavailable = fior.getValue("flags-darkskyunavailable");
			}
			
			if (!darkskydown) {
			
				View v = inflater.inflate(R.layout.day_fragment,null,false);

				ForecastIODataPoint[] outputDailyData = fior.getDataPoints("daily");

				if(outputDailyData != null) {

					// The daily data points and the response's timezone string are turned into
					// rows of Spanned values keyed for the adapter below.
					List<Map<String,Spanned>> daydatalist = dataHelper.getDailyDataList(
							getActivity(),
							outputDailyData,
							fior.getValue("timezone")
						);
					
				    // day data

					ListView lv = (ListView) v.findViewById(R.id.day_data_list);

					// Keys and view ids pair up by position: daydata to the text view, dayicon to
					// the icon view and daysummary to the summary view.
					SimpleAdapter simpleAdpt = new DayDataSimpleAdapter(
							getActivity(),
							daydatalist, R.layout.day_list_item,
							new String[] {"daydata", "dayicon", "daysummary"},
							new int[] {R.id.day_list_item_text_view, R.id.day_list_item_icon_view, R.id.day_list_item_summary_view});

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
