/*
 * Builds the current-conditions summary page. onCreate reads the page index, status string,
 * location text and download time from the arguments, and the host supplies the parsed forecast
 * and a display label through the setters. onCreateView first maps known status words to error
 * messages. Otherwise it pulls current, minutely, hourly and daily values from the response,
 * formats them with unit labels chosen from a shared preference, and fills a layout with an icon,
 * headline, side statistics and three period summaries. Any error replaces that layout with a
 * refresh layout that shows the message.
 */
package com.velbevio.darksky.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.darksky.mapper.UnitDisplayMapper;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.util.List;
import java.util.Map;

public class SummaryFragment extends Fragment {

	int mCurrentPage;
	String mApiData;
	String mLocationString;
	String mDownloadDatetime;
	String display_city_state;
	ForecastIOResponse mResponseObject;
	String alertUri;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // getArguments is dereferenced directly, so the fragment must be created with an argument
        // bundle; "api_data" must be non-null because equals is called on it.
        Bundle data = getArguments();
        mCurrentPage = data.getInt("current_page", 0);
        mApiData = data.getString("api_data");
        mLocationString = data.getString("location_string");
        mDownloadDatetime = data.getString("download_datetime");
    }

    public void setResponseObject(ForecastIOResponse responseObject) {
    	mResponseObject = responseObject;
    }
    
    public void setDisplayCityState(String cityState) {
    	this.display_city_state = cityState;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	String apiData = mApiData;
        ForecastIOResponse fior = mResponseObject;
        View activeView = null;
        DataHelper dataHelper = new DataHelper();
        
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    	// Unit type preference, defaulting to "us"; the mapper built from it supplies the
    	// temperature and wind-speed labels appended to the numbers below.
    	String pref_unitType = sharedPref.getString("pref_unitType", "us");
    	UnitDisplayMapper unit_display = new UnitDisplayMapper(pref_unitType);
    	
        boolean error_exists = false;
        String error_message = "an error has occurred, please report.";
        
        Typeface tf_c = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Climacons.ttf"); 
        
        Context context = getActivity().getApplicationContext();

        System.out.println("SUMMARY FRAGMENT" + apiData);
        
        //Error Checks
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
        	error_message = "No Data For Your Lcation";
        } else {
        	boolean darkskydown = false;
        	String darkskyunavailable = ""; 
        	// A non-null unavailability flag replaces the page with an error carrying the flag's
        	// text.
        	if (fior.getValue("flags-darkskyunavailable") != null) {
        		darkskydown = true;
        		darkskyunavailable = fior.getValue("flags-darkskyunavailable");
        	}
        	        	
        	if (!darkskydown) {
        		
        		//Inflate View
        		View v;
        		v = inflater.inflate(R.layout.summary_fragment, null, false);
        		
        		String current_summary;
        		String hour_summary;
        		String twoday_summary;
        		String week_summary;

        		String current_temperature;
        		String current_wind = "";
        		String current_wind_direction = "";
        		String current_humidity;
        		
        		String current_icon;
        		ClimaconMapper climaconMapper;

        		double current_wind_double;
        		int current_wind_int;
        		String current_wind_val = "";
        		double current_humidity_double;
        		int current_humidity_int;
        		String current_humidity_val;
        		
        		//Daily data
        		String sunrise = "";
        		String sunset = "";
        		
        		// Every displayed value hangs off the current summary; without it the page falls
        		// through to the no-data error.
        		if (fior.getValue("currently-summary") != null) {
        			//Current Data
        			if (fior.getValue("currently-summary") != null) {
	            		current_summary = fior.getValue("currently-summary");
	            	} else {
	            		current_summary = "";
	            	}
	
	            	if (fior.getValue("currently-temperature") != null) {
	            		current_temperature = fior.getValue("currently-temperature");
	            	} else {
	            		current_temperature = "";
	            	}
	              	if (fior.getValue("currently-icon") != null) {
	            		current_icon = fior.getValue("currently-icon");
	            	} else {
	            		current_icon = "";
	            	}
	            	if (fior.getValue("currently-windSpeed") != null) {
	            		// Wind speed is rounded to a whole number, e.g. "7.6" becomes 8.0 and then
	            		// the text "8"; a missing value counts as 0.
	            		current_wind_double = Math.round(Double.parseDouble(fior.getValue("currently-windSpeed")));
	            	} else {
	            		current_wind_double = 0;
	            	}
		          	
	            	//Make wind an int
	            	current_wind_int = (int) current_wind_double;
	            	current_wind_val = String.valueOf(current_wind_int);
	
            		current_wind = current_wind_val + " " + unit_display.wind_speed;
	            	
            		//Add wind direction if wind exists
            		if (!current_wind_val.equals(new String("0"))) {
	            		Double windDirDouble = null;
	            		if (fior.getValue("currently-windBearing") != null) {
		            		windDirDouble = (double) Math.round(Double.parseDouble(fior.getValue("currently-windBearing")));
		            	} else {
		            		windDirDouble =  0.0;
		            	}
	            		// The leading non-breaking space keeps the direction apart from the
	            		// "Wind:" label in the HTML text.
	            		current_wind_direction = "&nbsp;" + dataHelper.getWindDirection(windDirDouble);
	            	}
	
	            	if (fior.getValue("currently-humidity") != null) {
		            	// Humidity arrives as a fraction and is scaled to a percentage before
		            	// rounding, e.g. 0.634 becomes 63.4, then 63, then "63%"; missing gives
		            	// "0%".
		            	current_humidity_double =  Math.round(Double.parseDouble(fior.getValue("currently-humidity")) *100);
	            	} else {
	            		current_humidity_double =  0.0;
	            	}
	            	current_humidity_int = (int) current_humidity_double;
	            	current_humidity_val = String.valueOf(String.valueOf(current_humidity_int));
	            	current_humidity = current_humidity_val +  "%";
	            	
	            	//Summary Section Data
	            	
	            	//Hour Summary
	            	if (fior.getValue("minutely-summary") != null) {
	            		// The next-hour text falls back to the current summary when no minutely
	            		// summary exists, while the two longer summaries fall back to empty text.
	            		hour_summary = fior.getValue("minutely-summary");
	            	} else {
	            		hour_summary = current_summary;
	            	}
	            	
	            	//2-Day Summary
	            	if (fior.getValue("hourly-summary") != null) {
	            		twoday_summary = fior.getValue("hourly-summary");
	            	} else {
	            		twoday_summary = "";
	            	}
	            	
	            	//Week Summary
	            	if (fior.getValue("daily-summary") != null) {
	            		week_summary = fior.getValue("daily-summary");
	            	} else {
	            		week_summary = "";
	            	}
	            	
	            	//DAILY Data
	            	ForecastIODataPoint[] outputDailyData = fior.getDataPoints("daily");
	            	if (outputDailyData != null) {
	            		// The first entry of the daily list is taken as today, so the list must be
	            		// non-empty and carry the "daysunrise" and "daysunset" keys; without daily
	            		// data both lines stay empty.
	            		List<Map<String, Spanned>> daydatalist = dataHelper.getDailyDataList(getActivity(), outputDailyData, fior.getValue("timezone"));
	            		
	            		Map<String, Spanned> todaydata = daydatalist.get(0);
	            		sunrise = "Sunrise: " + todaydata.get("daysunrise").toString();
	            		sunset = "Sunset: " + todaydata.get("daysunset").toString();
	            	}

	            	//Get Climacon icons
	            		climaconMapper = new ClimaconMapper();
	            		TextView mainIconView  = (TextView) v.findViewById(R.id.main_icon_view);
		            	mainIconView.setTypeface(tf_c);
		            	// The icon is a Climacons font character, so the typeface has to be set
		            	// before the text for it to render as a glyph.
		            	mainIconView.setText(climaconMapper.getClimaconUnicodeChar(current_icon));

	            		TextView mainSummaryView  = (TextView) v.findViewById(R.id.main_summary_view);
		            	// A missing temperature is stored as "" and shows "--".
		            	double temperature_double = current_temperature.equals("") ? 0 : (double) Math.round(Double.parseDouble(current_temperature));
		        		// Rounded like the wind, e.g. "71.6" gives 72; when the temperature is
		        		// missing, "--" is shown, but the 0 still goes to the feels-like
		        		// calculation.
		        		int temperature_int = (int) temperature_double;	            	
		            	mainSummaryView.setText(
		            			Html.fromHtml(
		            					display_city_state + "<br/><b>"+ (current_temperature.equals("") ? "--" : temperature_int) + "&deg;"
		            					+ unit_display.temperature + " " + current_summary + "</b><br/>"
		            			)
		            	) ;

		            	// Feels-like is computed from the rounded temperature, the humidity as a 0
		            	// to 100 percentage, and the rounded wind speed.
		            	String feels_like_text = "<b>Feels Like: "+ 
		            			dataHelper.getFeelsLike(context, temperature_double, current_humidity_double, current_wind_double)
		            			+ "&deg;" + unit_display.temperature + "</b><br/>";
		            	
		            	//Assemble right column data
		            	TextView mainStatsView1  = (TextView) v.findViewById(R.id.main_stats_view1);
		            	// The left statistics column holds only sunrise and sunset, each followed
		            	// by a line break, so with no daily data it shows blank lines.
		            	mainStatsView1.setText(Html.fromHtml(sunrise + "<br/>" + sunset + "<br/>" ));

		            	TextView mainStatsView2  = (TextView) v.findViewById(R.id.main_stats_view2);
		            	// The wind line reads "Wind:", then the optional direction, a non-breaking
		            	// space, and the speed with its unit label.
		            	mainStatsView2.setText(Html.fromHtml(feels_like_text
		            			+ "Wind:" + current_wind_direction + "&nbsp;" + current_wind + "<br/>"
		            			+ "Humidity: " + current_humidity + "<br/>"
		            	));
		            	
		            	//Assemble summary section data
		            	TextView nhtv  = (TextView) v.findViewById(R.id.next_hour_summary);
		            	// The three period summaries are parsed as HTML like the other text, so
		            	// any markup in the response text is rendered rather than shown literally.
		            	nhtv.setText(Html.fromHtml(hour_summary));
		
		            	TextView n24tv  = (TextView) v.findViewById(R.id.next_24_summary);
		            	n24tv.setText(Html.fromHtml(twoday_summary));
		
		            	TextView nwtv  = (TextView) v.findViewById(R.id.next_week_summary);
		            	nwtv.setText(Html.fromHtml(week_summary));
		            	
		            	activeView = v;
        		} else {
        			error_exists = true;
        			error_message = "No Data for your location";
        		}
        	} else {
        		error_exists = true;
        		error_message = "Dark Sky is currently unavailable: " + darkskyunavailable;
        	}
		}
        // Checked after all branches so that an error set anywhere above replaces the filled
        // layout with the refresh layout.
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
