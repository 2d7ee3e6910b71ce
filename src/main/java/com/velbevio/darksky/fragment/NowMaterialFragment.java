/*
 * Builds the current-weather card screen from a ForecastIOResponse, or an error screen with a
 * message when there is no usable data. Callers set the response, the display label and the update
 * flag through the setters. The page, raw API string, location and download time arrive as
 * fragment arguments and are read in onCreate. onCreateView first turns sentinel API strings, a
 * missing response or a missing current summary into an error message. Otherwise it reads
 * "currently-" keys and daily and minutely data points, formats them with DataHelper and
 * UnitDisplayMapper, and fills the card's text views and graph. Pull-to-refresh on either layout
 * calls MainActivity's refresh after a delay.
 */
package com.velbevio.darksky.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.MainActivity;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.darksky.mapper.UnitDisplayMapper;
import com.velbevio.darksky.view.WeatherGraph;
import com.velbevio.forecastio.ForecastIODataPoint;
import com.velbevio.forecastio.ForecastIOResponse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

public class NowMaterialFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	int mCurrentPage;
	/**
	 * Holds either data or one of the sentinels "Location", "Connection", "Response", "NoApiData"
	 * or "Loading", and each sentinel maps to its own error message in onCreateView.
	 */
	String mApiData;
	String mDownloadDatetime;
	String mLocationString;
	WebView webView;
	String alertUri;
	/**
	 * May contain "<br/>" separators, which are shown as ", ". It is dereferenced without a check
	 * on the data path, so it must be set before the view is built.
	 */
	String display_city_state;
	ForecastIOResponse mResponseObject;
	Activity mActivity;
	/**
	 * Boxed, so it is unboxed at each refresh setup. If it was never set, the unboxing throws a
	 * NullPointerException, the surrounding catch swallows it, and the spinner is not started.
	 */
	Boolean mIsUpdate;
	private SwipeRefreshLayout refreshLayout;

	public void setDisplayCityState(String display_city_state) {
		this.display_city_state = display_city_state;
	}
	
	public void setResponseObject(ForecastIOResponse response) {
		mResponseObject = response;
	}
	
	public void setIsUpdate(boolean isUpdate) {
		mIsUpdate = isUpdate;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle, and "api_data" must be present,
		// because onCreateView calls equals on it.
		Bundle bundle = getArguments();
		mCurrentPage = bundle.getInt("current_page", 0);
		mApiData = bundle.getString("api_data");
		mLocationString = bundle.getString("location_string");
		mDownloadDatetime = bundle.getString("download_datetime");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Default text, replaced by a specific message in each error branch below.
		String mError = "an error has occurred, please report.";
		boolean hasError = false;
		
		String json_location_data = mApiData;
		
		ForecastIOResponse forecastResponse = mResponseObject;
		
		/* Init Objects */
		mActivity = getActivity();
		Context mContext = getActivity().getApplicationContext();
		DataHelper dataHelper = new DataHelper();
		SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The unit choice, "us" by default, drives both the unit labels and the pressure
		// conversion further down.
		String unitSelection = sharedpref.getString("pref_unitType", "us");
		UnitDisplayMapper unitDisplay = new UnitDisplayMapper(unitSelection);
	
		//Location label with <br/> replaced by commas
		String convertedNewlines = "";
		
		final Typeface tf_climacons = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Climacons.ttf");
		final Typeface tf_roboto_thin = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Thin.ttf");

		String currentTheme = sharedpref.getString("pref_theme_material", "ArcusLightThemeMaterial");
		Boolean theme_is_dark = false;
		// Both the material and the older dark theme names count as dark; this flag swaps in
		// inverted icons at the end.
		if ((currentTheme.equals(new String("ArcusDarkThemeMaterial"))) || (currentTheme.equals(new String("ArcusDarkTheme")))) {
			theme_is_dark = true;
		}
		
		
		// The sentinel strings are checked before the response object. A response with no
		// "currently-summary" is treated as still loading, not as data.
		if (json_location_data.equals(new String("Location"))) {
			mError = "Unable to get your location,\nplease check your location settings";
			hasError = true;
		}
		else if (json_location_data.equals(new String("Connection"))) {
			mError = "No data connection available.";
			hasError = true;
		}
		else if (json_location_data.equals(new String("Response"))) {
			mError = "Invalid response.";
			hasError = true;
		}
		else if (json_location_data.equals(new String("NoApiData"))) {
			mError = "Could not get forecast.";
			hasError = true;
		}
		else if (json_location_data.equals(new String("Loading"))) {
			mError = "Loading, please wait.";
			hasError = true;
		}
		else if (forecastResponse == null) {
			// A real API string with no response object set shows an empty message.
			mError = "";
			hasError = true;
		}
		else if (forecastResponse.getValue("currently-summary") == null) {
			mError = "Loading...";
			hasError = true;
		}
		
	    
		if (hasError == false) {
			View rootView = inflater.inflate(R.layout.now_material_fragment, null, false);

			String result = "";
			
		    try {
		    	refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container_now);
		    	if (refreshLayout != null) {
		    		refreshLayout.setOnRefreshListener(this);
			    	refreshLayout.setColorScheme(
			    			android.R.color.holo_green_light, 
			    			android.R.color.holo_blue_light,
			    			android.R.color.holo_green_light, 
			    			android.R.color.holo_blue_light);
		    		
			    	// The spinner starts only on a first load, not when the view is rebuilt for an
			    	// update.
			    	if (!mIsUpdate) { refreshLayout.setRefreshing(true); }
		    	}
		    } catch(NullPointerException e) {} 
		    
			
			/* get data from JSON Object */
			String jsonCurrentSummary = "";		
			if (forecastResponse.getValue("currently-summary") != null) {
				jsonCurrentSummary = forecastResponse.getValue("currently-summary");
			}
			
			String jsonCurrentTemp = "";
			if (forecastResponse.getValue("currently-temperature") != null) {
				jsonCurrentTemp = forecastResponse.getValue("currently-temperature");
			}
			
			String jsonCurrentFeelsLikeTemp = "";
			if (forecastResponse.getValue("currently-apparentTemperature") != null) {
				jsonCurrentFeelsLikeTemp = forecastResponse.getValue("currently-apparentTemperature");
			}
			
			String jsonCurrentDewPoint = "";
			if (forecastResponse.getValue("currently-dewPoint") != null) {
				jsonCurrentDewPoint = forecastResponse.getValue("currently-dewPoint");
			}
			
			String jsonCurrentIcon = "";
			if (forecastResponse.getValue("currently-icon") != null) {
				jsonCurrentIcon = forecastResponse.getValue("currently-icon");
			}
			
			double jsonWindSpeedDouble = 0;		
			if (forecastResponse.getValue("currently-windSpeed") != null) {
				// Wind speed is rounded to a whole number: "12.6" becomes 13, shown as "13 " plus
				// the speed unit. If the key is missing, the speed is "0".
				jsonWindSpeedDouble = Math.round(Double.parseDouble(forecastResponse.getValue("currently-windSpeed")));
			}
			String jsonWindSpeed = String.valueOf((int) jsonWindSpeedDouble);
			jsonWindSpeed = jsonWindSpeed + " " + unitDisplay.wind_speed;
			
			String jsonWindDirection = "";
			// A direction is added only when the rounded speed is not zero. For example, 0.4
			// rounds to 0, so a calm wind shows no bearing.
			if (!(String.valueOf((int) jsonWindSpeedDouble).equals(new String("0")))) {
				
				double jsonWindBearingDouble = 0;		
				if (forecastResponse.getValue("currently-windBearing") != null) {
					jsonWindBearingDouble = Math.round(Double.parseDouble(forecastResponse.getValue("currently-windBearing")));
				}
				jsonWindDirection = "&nbsp;" + dataHelper.getWindDirection(Double.valueOf(jsonWindBearingDouble));
			}			
			
			double jsonCurrentHumidityDouble = 0;		
			if (forecastResponse.getValue("currently-humidity") != null) {
				// Humidity arrives as a fraction and is scaled to a percent: 0.634 becomes 63.4,
				// then 63, then "63%". If it is missing, the display is "0%".
				jsonCurrentHumidityDouble = Math.round(Double.parseDouble(forecastResponse.getValue("currently-humidity"))*100);
			}
			String jsonCurrentHumidity = String.valueOf((int) jsonCurrentHumidityDouble);
			jsonCurrentHumidity = jsonCurrentHumidity + "%";
			
			String jsonCurrentVisibility = "";
			if (forecastResponse.getValue("currently-visibility") != null) {
				jsonCurrentVisibility = forecastResponse.getValue("currently-visibility");
			}
			
			// Time offset, passed on to the minutely values and the graph.
			String jsonOffset = forecastResponse.getValue("offset");
			
			String jsonCurrentPressure = "";
			if (forecastResponse.getValue("currently-pressure") != null) {
				jsonCurrentPressure = forecastResponse.getValue("currently-pressure");
			}
			
			String jsonNextHourSummary = "";
			// With no minutely summary, the next-hour text repeats the current summary.
			if ( forecastResponse.getValue("minutely-summary") != null) {
				jsonNextHourSummary = forecastResponse.getValue("minutely-summary");
			} else {
				jsonNextHourSummary = jsonCurrentSummary;
			}
			
			ForecastIODataPoint[] daily_data = forecastResponse.getDataPoints("daily");

			String daySunrise = "";
			String daySunset = "";
			String dayTempMin = "";
			String dayTempMax = "";
			
			if (daily_data != null) {
				// The first entry of the daily list is taken as today. Its Spanned values become
				// plain text, with a leading non-breaking space for the times and a trailing
				// degree sign for the temperatures. Without daily data all four stay empty.
				List day_data_map = dataHelper.getDailyDataList(mActivity, daily_data, forecastResponse.getValue("timezone"));
				Map current_day_data = (Map) day_data_map.get(0);
				daySunrise = "&nbsp;"+((Spanned) current_day_data.get("daysunrise")).toString();
				daySunset = "&nbsp;"+((Spanned) current_day_data.get("daysunset")).toString();
				dayTempMin = ((Spanned) current_day_data.get("daytempmin")).toString()+"\u00B0";
				dayTempMax = ((Spanned) current_day_data.get("daytempmax")).toString()+"\u00B0";
			}			
			
			ForecastIODataPoint[] minutely_data_points = forecastResponse.getDataPoints("minutely");
			if (minutely_data_points != null) {
				try {
					// Any exception while building or adding the graph is swallowed, so the rest
					// of the card still renders without it. No graph is added when there are zero
					// values.
					double[][] minutelydata = dataHelper.getMinutelyValues(mActivity, minutely_data_points, jsonOffset);
					if (minutelydata.length > 0) {
						LinearLayout weatherFrame = (LinearLayout) rootView.findViewById(R.id.precipitationchart);
						WeatherGraph mGraphView = new WeatherGraph(getActivity(), null);
						mGraphView.setData(minutelydata, jsonOffset, 2, 0, 0, 0, minutelydata.length);
						weatherFrame.addView(mGraphView);
					}
				} catch(Exception m) {
						
				}
			}
			else {
				// With no minutely data, the next-hour card and section are hidden and the refresh
				// setup is repeated.
				CardView nextHourCard = (CardView) rootView.findViewById(R.id.next_hour_card);
				nextHourCard.setVisibility(View.GONE);
				
				LinearLayout nextHourSectionLayout = (LinearLayout) rootView.findViewById(R.id.next_hour_section);
				nextHourSectionLayout.setVisibility(View.GONE);
				
			    try {
			    	refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container_now);
			    	if (refreshLayout != null) {
			    		refreshLayout.setOnRefreshListener(this);
				    	refreshLayout.setColorScheme(
				    			android.R.color.holo_green_light, 
				    			android.R.color.holo_blue_light,
				    			android.R.color.holo_green_light, 
				    			android.R.color.holo_blue_light);
			    		
				    	if (!mIsUpdate) { refreshLayout.setRefreshing(true); } 
			    	}
			    } catch(NullPointerException e) {} 
				
			}
			
			
			TextView view_main_location = (TextView) rootView.findViewById(R.id.main_location_view);
			view_main_location.setTypeface(tf_roboto_thin);
			// The label is shown on one line with commas and in bold.
			convertedNewlines = display_city_state.replace("<br/>", ", ");
			view_main_location.setText(Html.fromHtml("<b>"+convertedNewlines+"</b>"));
			
			TextView view_main_temp = (TextView) rootView.findViewById(R.id.main_temp_view);
			view_main_temp.setTypeface(tf_roboto_thin);
			TextView view_main_feels_temp = (TextView) rootView.findViewById(R.id.main_feels_temp_view);
			view_main_feels_temp.setTypeface(tf_roboto_thin);
			

			String displayNowTemp;
			if (!jsonCurrentTemp.equals(new String(""))) {
				// Rounded to a whole degree: "71.5" becomes 72 and is shown as "72". A missing
				// value shows "--".
				displayNowTemp = String.valueOf((int) (double) Math.round(Double.parseDouble(jsonCurrentTemp)));
			}
			else {
				displayNowTemp = "--";
			}
			
			// A missing feels-like value shows "--".
			String displayFeelsTemp = "<b>Feels like "+(jsonCurrentFeelsLikeTemp.equals("") ? "--" : Math.round(Float.valueOf(jsonCurrentFeelsLikeTemp)))+"&deg;"+unitDisplay.temperature+"</b>";
			view_main_temp.setText(Html.fromHtml("<b>"+displayNowTemp+"&deg;"+unitDisplay.temperature+"</b>"));
			view_main_feels_temp.setText(Html.fromHtml(displayFeelsTemp));
			
			ClimaconMapper cm = new ClimaconMapper();
			TextView view_main_icon = (TextView) rootView.findViewById(R.id.main_icon_view);
			view_main_icon.setTypeface(tf_climacons);
			view_main_icon.setText(cm.getClimaconUnicodeChar(jsonCurrentIcon));

			TextView view_current_summary = (TextView) rootView.findViewById(R.id.current_summary_view);
			view_current_summary.setTypeface(tf_roboto_thin);
			view_current_summary.setText(Html.fromHtml("&nbsp;<b>"+jsonCurrentSummary+"</b>"));
			
			
			TextView view_temperature_range_view = (TextView) rootView.findViewById(R.id.temperature_range);
			view_temperature_range_view.setTypeface(tf_roboto_thin);
			
			view_temperature_range_view.setText(Html.fromHtml("<b>"+dayTempMax+"/"+dayTempMin+"</b>"));
			
			// The direction, if any, comes first, then the speed, each preceded by a non-breaking
			// space.
			result = jsonWindDirection+"&nbsp;"+jsonWindSpeed;
			
			TextView view_wind_stats = (TextView) rootView.findViewById(R.id.wind_stats);
			view_wind_stats.setTypeface(tf_roboto_thin);
			view_wind_stats.setText(Html.fromHtml("<b>"+result+"</b>"));

			TextView view_sunrise_stats = (TextView) rootView.findViewById(R.id.sunrise_stats);
			view_sunrise_stats.setTypeface(tf_roboto_thin);
			view_sunrise_stats.setText(Html.fromHtml("<b>"+daySunrise+"</b>"));
			
			TextView view_sunset_stats = (TextView) rootView.findViewById(R.id.sunset_stats);
			view_sunset_stats.setTypeface(tf_roboto_thin);
			view_sunset_stats.setText(Html.fromHtml("<b>"+daySunset+"</b>"));
			
			
			// A missing dew point or pressure shows "--".
			String jsonCurrentDewPointInt = jsonCurrentDewPoint.equals("") ? "--" : String.valueOf((int) (double) Math.round(Double.parseDouble(jsonCurrentDewPoint)));
			// A missing pressure becomes 0 here, but the line built below shows "--" for that
			// case.
			double jsonCurrentPressureInt = jsonCurrentPressure.equals("") ? 0 : Double.valueOf(jsonCurrentPressure);
			
			double jsonCurrentPressureFinal = 0;
			if (unitSelection.equals(new String("us"))) {
				// US units convert millibars to inches of mercury, rounded half-even to 2
				// decimals. Other units round the millibars to a whole number, which prints as a
				// double such as "1013.0".
				double jsonCurrentPressureMercury = dataHelper.getInchesMercuryFromMillibar(jsonCurrentPressureInt);
				jsonCurrentPressureFinal = new BigDecimal(jsonCurrentPressureMercury).setScale(2, RoundingMode.HALF_EVEN).doubleValue() ;
			}
			else {
				jsonCurrentPressureFinal = Math.round(jsonCurrentPressureInt);
			}
			
			String coreStats = "<b>Humidity: "+jsonCurrentHumidity+"</b><br/><b>Pressure: "+(jsonCurrentPressure.equals("") ? "--" : jsonCurrentPressureFinal+unitDisplay.pressure)+"</b><br/>";
			TextView view_main_stats_view1 = (TextView) rootView.findViewById(R.id.main_stats_view1);
			view_main_stats_view1.setTypeface(tf_roboto_thin);
			view_main_stats_view1.setText(Html.fromHtml(coreStats));
			
			
			coreStats = "<b>Dew Point: "+jsonCurrentDewPointInt+"&deg;"+unitDisplay.temperature+"</b>";
			
			// Appends visibility with the distance unit under the dew point line.
			if (jsonCurrentVisibility != "") {
				coreStats = coreStats + "<br/><b>Visibility: "+jsonCurrentVisibility+" "+unitDisplay.distance+"</b>";
			}
			
			coreStats = coreStats + "<br/>";
				
			TextView view_main_stats_view2 = (TextView) rootView.findViewById(R.id.main_stats_view2);
			view_main_stats_view2.setTypeface(tf_roboto_thin);
			view_main_stats_view2.setText(Html.fromHtml(coreStats));
			
			TextView view_next_hour_summary = (TextView) rootView.findViewById(R.id.next_hour_summary);
			view_next_hour_summary.setTypeface(tf_roboto_thin);
			view_next_hour_summary.setText(Html.fromHtml("<b>"+jsonNextHourSummary+"</b>"));
			
			TextView storm_view = (TextView) rootView.findViewById(R.id.main_stormdistance_view);
			storm_view.setTypeface(tf_roboto_thin);
			
			String jsonCurrentNearestStormDistance = "";
			if ( forecastResponse.getValue("currently-nearestStormDistance") != null) {
				jsonCurrentNearestStormDistance = forecastResponse.getValue("currently-nearestStormDistance");
			}
			
			// A distance of exactly "0" reads as in the vicinity. Any other non-empty distance is
			// shown with its unit and the bearing, turned into a compass direction the same way as
			// the wind. With no distance the view is left unchanged.
			if ( jsonCurrentNearestStormDistance.equals(new String("0")) ) {
				storm_view.setText(Html.fromHtml("<b>"+"Nearest precip. - in the vicinity"+"</b>"));
			}
			else if ( !jsonCurrentNearestStormDistance.equals(new String("")) ) {
			
				String jsonCurrentNearestStormDirection = "";
				if ( forecastResponse.getValue("currently-nearestStormBearing") != null) {
					jsonCurrentNearestStormDirection = forecastResponse.getValue("currently-nearestStormBearing");
				}
				
				String stormdistance = "Nearest precip. - "+jsonCurrentNearestStormDistance+unitDisplay.distance;
				stormdistance = stormdistance+" "+dataHelper.getWindDirection(Double.parseDouble(jsonCurrentNearestStormDirection));			
				storm_view.setText(Html.fromHtml("<b>"+stormdistance+"</b>"));
			}
			
			
			TextView precipitation_graph_title = (TextView) rootView.findViewById(R.id.precipitation_graph_title);
			precipitation_graph_title.setTypeface(tf_roboto_thin);
			precipitation_graph_title.setText(Html.fromHtml("<b>"+"NEXT HOUR"+"</b>"));
			precipitation_graph_title.setTextColor(getResources().getColor(R.color.materialdarkgray));
			
			
			// Dark themes replace the four stat icons with their inverted drawables.
			if ( theme_is_dark == true ) {
				ImageView temperature_icon = (ImageView) rootView.findViewById(R.id.temperature_icon);
				temperature_icon.setImageResource(R.drawable.thermometer_inv);
				
				ImageView wind_icon = (ImageView) rootView.findViewById(R.id.wind_icon);
				wind_icon.setImageResource(R.drawable.wind_inv);
				
				ImageView sunrise_icon = (ImageView) rootView.findViewById(R.id.sunrise_icon);
				sunrise_icon.setImageResource(R.drawable.sunrise2_inv);
				
				ImageView sunset_icon = (ImageView) rootView.findViewById(R.id.sunset_icon);
				sunset_icon.setImageResource(R.drawable.sunset2_inv);
			}
			
			return rootView;
			
		}
		else {
			// Error layout with the chosen message at size 20. Here the spinner always starts,
			// whatever mIsUpdate holds.
			View rootView = inflater.inflate(R.layout.error_refresh, null, false);
			TextView error = (TextView) rootView.findViewById(R.id.error_message);
			error.setTextSize(20);
			error.setText(mError);
			
		    try {
		    	refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container_error);
		    	if (refreshLayout != null) {
		    		refreshLayout.setOnRefreshListener(this);
			    	refreshLayout.setColorScheme(
			    			android.R.color.holo_green_light, 
			    			android.R.color.holo_blue_light,
			    			android.R.color.holo_green_light, 
			    			android.R.color.holo_blue_light);
		    		
			    	refreshLayout.setRefreshing(true);
		    	}
		    } catch(NullPointerException e) {} 
			
			return rootView;
		}
		
	}

	@Override
	public void onRefresh() {
		// Trigger the activity refresh after a short delay
		new Handler().postDelayed(new Runnable() { @Override public void run() {
	        	try {
	        		((MainActivity)getActivity()).refresh();
	        	} catch (NullPointerException e) {
	        		try {
	        			((MainActivity)mActivity).refresh();
	        		} catch (NullPointerException f) {}
	        	}
	            }
	        }, 1500);
		
		
	}
	
}
