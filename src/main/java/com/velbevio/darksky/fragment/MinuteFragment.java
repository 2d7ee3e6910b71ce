/*
 * Builds the next-hour precipitation page. onCreate reads a page index and a status string from
 * the fragment arguments, and the host passes in the parsed forecast and a location label through
 * the two setters. onCreateView then returns one of two layouts: a layout with an icon, a summary
 * and a per-minute precipitation-intensity chart, or an error layout with a message. The status
 * string is checked against fixed words before the response object is touched, so the setters only
 * matter when none of those words match.
 */
package com.velbevio.darksky.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.helper.ChartHelper;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import org.achartengine.GraphicalView;

public class MinuteFragment extends Fragment {
	
	int mCurrentPage;
	/**
	 * Status text passed under "api_data"; onCreateView calls equals on it, so the argument bundle
	 * must always carry a non-null value.
	 */
	String mApiData;
	String display_city_state;
	/**
	 * Supplied by setResponseObject before the view is built; while it is null, the no-data
	 * message is shown.
	 */
	ForecastIOResponse mResponseObject;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // getArguments is dereferenced directly, so the fragment must be created with an argument
        // bundle set.
        Bundle data = getArguments();
        mCurrentPage = data.getInt("current_page", 0);
        mApiData = data.getString("api_data");
    }
    
    public void setResponseObject(ForecastIOResponse responseObject) {
    	mResponseObject = responseObject;
    }
    
    public void setDisplayCityState(String cityState) {
    	this.display_city_state = cityState;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View activeView = null;
    	String apiData = mApiData;
        ForecastIOResponse fior = mResponseObject;
        DataHelper dataHelper = new DataHelper();
        ChartHelper chartHelper = new ChartHelper();
        boolean error_exists = false;
        String error_message = "an error has occurred, please report.";
        Typeface tf_c = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Climacons.ttf"); 
        
        // Each status word maps to its own message and skips the response entirely; the response
        // object is only examined when none of them match.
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
        	boolean darkskydown = false;
        	String darkskyunavailable = ""; 
        	// A non-null unavailability flag in the response suppresses the whole page, and its
        	// text is appended to the error message shown to the user.
        	if (fior.getValue("flags-darkskyunavailable") != null) {
        		darkskydown = true;
        		darkskyunavailable = fior.getValue("flags-darkskyunavailable");
        	}
        	
        	if (!darkskydown) {
	    		
	    		//Inflate View
	    		View v = inflater.inflate(R.layout.minute_fragment, null, false);
	    		
	        	//Get Summary Data from response
	    		String current_summary;
	    		String minutely_summary;
	    		// Starts as the literal text "null", and only the minutely branch reassigns it, so
	    		// the fallback branch below passes that text to the icon mapper.
	    		String minutely_icon = "null";
	    		
	    		// With minutely data points the page shows the minutely summary plus a chart;
	    		// without them it falls back to the current summary and hides the chart title.
	    		ForecastIODataPoint[] outputMinutelyData = fior.getDataPoints("minutely");
	    		if (outputMinutelyData != null) {
			    	if (fior.getValue("minutely-summary") != null) {
			    		minutely_summary = fior.getValue("minutely-summary");
			    	} else {
			    		minutely_summary = "";
			    	}
			    	if (fior.getValue("minutely-icon") != null) {
			    		minutely_icon = fior.getValue("minutely-icon");
			    	} else {
			    		minutely_icon = "";
			    	}
			    	
			    	ClimaconMapper climaconMapper = new ClimaconMapper();
			    	TextView minuteIconView  = (TextView) v.findViewById(R.id.minute_icon_view);
			    	minuteIconView.setTypeface(tf_c);
			    	// The icon is a character from the Climacons font, so the typeface must be set
			    	// for it to render as a glyph rather than as plain text.
			    	minuteIconView.setText(climaconMapper.getClimaconUnicodeChar(minutely_icon));
			    	
			    	TextView minuteSummaryView  = (TextView) v.findViewById(R.id.minute_summary_view);
			    	// Parsed as HTML so the location label sits on its own line above the bold
			    	// summary.
			    	minuteSummaryView.setText(Html.fromHtml(display_city_state + "<br/><b>"+ minutely_summary +"</b>"));
			    	
			    	// Any exception from the data helper or chart builder sets the error flag, and
			    	// the error layout then replaces this one at the end.
			    	try {
			    		//Get Minute Details
			    		double[][] precipvalues = dataHelper.getMinutelyPrecipitationValues( getActivity(), outputMinutelyData );
	
			    		//Get precipitation values and add chart
	
			    		int precipvalues_length = precipvalues.length;
			    		// Only a non-empty value array adds the chart and sets activeView; an
			    		// empty array sets neither activeView nor the error flag.
			    		if (precipvalues_length > 0) {
	
			    			//Get layout to draw in
			    			LinearLayout preciplayout = (LinearLayout) v.findViewById(R.id.precipitationchart);
			    			GraphicalView precipChartView =  chartHelper.constructPrecipitationIntensityChart( getActivity(), precipvalues, "Precipitation Intensity Next 60 Minutes", false, 0 );
			    			preciplayout.addView( precipChartView );
			    			activeView = v;
			    		}
			    	} catch (Exception e) {
			    		error_exists = true;
			    		error_message = "No data for your location";
			    	}
	    		} else {
	    			current_summary = fior.getValue("currently-summary");
	    		    if (current_summary != null) {
	    		    	ClimaconMapper climaconMapper = new ClimaconMapper();
				    	TextView minuteIconView  = (TextView) v.findViewById(R.id.minute_icon_view);
				    	minuteIconView.setTypeface(tf_c);
				    	minuteIconView.setText(climaconMapper.getClimaconUnicodeChar(minutely_icon));

	    		    	TextView minuteSummaryView  = (TextView) v.findViewById(R.id.minute_summary_view);
				    	minuteSummaryView.setText(Html.fromHtml(display_city_state + "<br/><b>"+ current_summary +"</b><br/>"));
	    		    	TextView graphTitle = (TextView) v.findViewById(R.id.precipitation_graph_title);
	    		    	// This branch draws no chart, so the chart's title is removed from the
	    		    	// layout instead of being left above an empty area.
	    		    	graphTitle.setVisibility(View.GONE);
	    		    	activeView = v;
	    		    } else {
	    		    	error_exists = true;
	    		    	error_message = "No data for your location";
	    		    }
	    		}
        	} else {
        		error_exists = true;
        		error_message = "Dark Sky is currently unavailable: " + darkskyunavailable;
        	}
		}
        // The error layout is inflated last and overwrites any view set earlier, so once the flag
        // is set the error message always wins.
        if (error_exists) {
    		//Inflate Refresh View
        	View e = inflater.inflate(R.layout.error_refresh, null, false);
        	
        	//Get Error Object
        	TextView errorTextView = (TextView) e.findViewById(R.id.error_message);
            
        	//Set error style
            errorTextView.setTextSize(20);
            
            //Print error to screen
            errorTextView.setText(error_message);
            activeView = e;
        }
        
        return activeView;
    }
}
