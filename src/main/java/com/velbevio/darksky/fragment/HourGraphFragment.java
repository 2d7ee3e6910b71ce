/*
 * Forecast page for the hourly outlook. It shows a weather icon, the place name with the hourly
 * summary, and temperature and precipitation-probability charts, or a single error message
 * instead. The arguments carry the api_data status, and the setters supply the response and the
 * place label before onCreateView. Hourly data points go through DataHelper into two-dimensional
 * value arrays, and ChartHelper turns each non-empty array into a chart view added to its
 * container.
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

public class HourGraphFragment extends Fragment {
    int mCurrentPage;
    String mApiData;
    /**
     * Place label shown above the summary. It is set through setDisplayCityState and is needed
     * before onCreateView.
     */
    String display_city_state;
    /**
     * Held only in this field and not in the arguments bundle, so it must be set before the view
     * is created.
     */
    ForecastIOResponse mResponseObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        mCurrentPage = data.getInt("current_page", 0);
        // Requires an arguments bundle whose api_data is not null, because onCreateView calls
        // equals on it.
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
        ChartHelper chartHelper = new ChartHelper();
        
        boolean error_exists = false;
        String error_message = "an error has occurred, please report.";
        
		// The font is loaded on every onCreateView, even when an error view ends up shown. The
		// hourly icon view needs it to draw the mapped glyph.
		Typeface tf_c = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Climacons.ttf");
		
		// Checks run in the same order as on the other forecast pages: sentinel statuses first,
		// then a null response, then the darkskyunavailable flag.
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
				darkskydown = true;
				darkskyunavailable = fior.getValue("flags-darkskyunavailable");
			}
			
			if (!darkskydown) {
			
				View v = inflater.inflate(R.layout.hour_graph_fragment,null,false);

				// These defaults apply when the response has no hourly summary or icon. "default"
				// is passed to the icon mapper as it stands.
				String day_summary = "no data for your location";
				String hourly_icon = "default";
				
				if ( fior.getValue("hourly-summary") != null) {
					day_summary = fior.getValue("hourly-summary");
				}

				if ( fior.getValue("hourly-icon") != null) {
					hourly_icon = fior.getValue("hourly-icon");
				}

				ForecastIODataPoint[] outputHourlyData = fior.getDataPoints("hourly");

				if(outputHourlyData != null) {
					
					// Both value arrays below are built from the response's offset value, not from
					// its timezone string as on the list pages.
					ClimaconMapper climaconMapper = new ClimaconMapper();
					
				    // hourly icon
				    TextView hourIconView = (TextView) v.findViewById(R.id.hour_icon_view);
					hourIconView.setTypeface(tf_c);
					// The icon name is mapped to a character of the Climacons typeface set just
					// above.
					hourIconView.setText(climaconMapper.getClimaconUnicodeChar(hourly_icon));

					// city and hourly summary
				    TextView hourSummaryView = (TextView) v.findViewById(R.id.hour_summary_view);
					// The HTML gives two lines. For example, "Denver, CO" with "Light rain"
					// renders the place name, a line break, then the summary in bold.
					String summaryText = display_city_state+"<br/><b>"+day_summary+"</b>";
				    hourSummaryView.setText(Html.fromHtml(summaryText));

				    // construct array of hourly temperatures
					double[][] tempvalues = dataHelper.getHourlyTemperatureValues(getActivity(), outputHourlyData, fior.getValue("offset"));

					// construct array of hourly precipitation probability
					double[][] precipvalues = dataHelper.getHourlyPrecipitationValues(getActivity(), outputHourlyData, fior.getValue("offset"));

					// temperature chart
					if (tempvalues.length > 0) {
						// A chart is added only when its array has at least one row, so an empty
						// series leaves that container blank.
						LinearLayout templayout = (LinearLayout) v.findViewById(R.id.temperaturechart);
						GraphicalView tempChartView = chartHelper.constructTemperatureChart(getActivity(), tempvalues, "Temperatures Next 48 Hours", false, 0);
						templayout.addView(tempChartView);
					}

					// probability of precipitation chart
					if (precipvalues.length > 0) {
						// Same rule for precipitation: no rows, no chart.
						LinearLayout preciplayout = (LinearLayout) v.findViewById(R.id.precipitationchart);
						GraphicalView precipChartView = chartHelper.constructPrecipitationProbabilityChart(getActivity(), precipvalues, "Precipitation % Next 48 Hours", false, 0);
						preciplayout.addView(precipChartView);	
					}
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
