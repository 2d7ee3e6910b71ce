/*
 * Shows the current forecast for a saved location as a DashClock extension. Each onUpdateData call
 * resolves the device location into a display string, starts RequestService with
 * extension-specific extras, and registers a fresh DashclockResponseReceiver for the ACTION_RESP
 * broadcast. When that broadcast arrives, the receiver calls updateDashclock, which reads the
 * stored forecast for the location id saved in preferences, builds the rows chosen in preferences,
 * formats the download time, publishes the result and then unregisters the receiver. apiData and
 * downloadDatetime persist between updates, so a location with no stored forecast leaves the
 * earlier values in use.
 */
package com.velbevio.darksky.dashclock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.velbevio.darksky.activity.LaunchActivity;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.DataHelper;
import com.velbevio.darksky.helper.LocationHelper;
import com.velbevio.darksky.mapper.AddressDisplayMapper;
import com.velbevio.darksky.mapper.ClimaconMapper;
import com.velbevio.darksky.service.RequestService;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ArcusDashclockExtension extends DashClockExtension 
{
	public Location mLocation;
	public String apiData = "";
	public String downloadDatetime = "";
	private DashclockResponseReceiver receiver;
	
	/*
	 * Constants
	 */
	// Preferences
	public static final String PREF_UNIT_TYPE    			= "pref_unitType";
	/**
	 * Key of a string set of row names; when it is absent, updateDashclock uses its built-in
	 * default row list.
	 */
	public static final String PREF_DATA_ROWS	 			= "pref_dashclockDataRows";
	
	public String mDisplayString = "";
	
	@Override
	protected void onUpdateData(int reason) 
	{	
		Context context = getApplicationContext();			
		LocationHelper lh = new LocationHelper(context);
		// When no location is returned, mDisplayString keeps whatever it held before.
		mLocation = lh.getLocation(context, false, true);
		
		if(mLocation != null)
		{
			String latitude = String.valueOf(mLocation.getLatitude());
			String longitude = String.valueOf(mLocation.getLongitude());
			
			AddressDisplayMapper adm = new AddressDisplayMapper(context, latitude, longitude, false);
			mDisplayString = adm.display_city_state;
		}
				
		// Ask the request service for fresh data
		Intent msgIntent = new Intent(this, RequestService.class);
		msgIntent.putExtra("source", "dashclock");
		msgIntent.putExtra("forceCurrent", false);
		msgIntent.putExtra("getAltLocation", true);
		startService(msgIntent);
		
		// Set up an intent filter that will listen for onReceive and get response back
		IntentFilter intentFilter = new IntentFilter(DashclockResponseReceiver.ACTION_RESP);
		// The filter matches broadcasts whose action is ACTION_RESP.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);    
		
		// A receiver still waiting from an earlier update is replaced, not left registered.
		if (null != receiver)
		{
		    // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
		    // registered, which is the case once updateDashclock has handled its response;
		    // ignoring it lets the replacement go ahead.
		    try { unregisterReceiver(receiver); } catch (IllegalArgumentException e) {}
		}
		receiver = new DashclockResponseReceiver();
		// A new receiver is registered on every update; updateDashclock unregisters it once the
		// response has been handled.
		registerReceiver(receiver, intentFilter);
	}
	
	public void updateDashclock(Context context, Intent intent)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		DataHelper dh = new DataHelper();
		int locationId = 0;
		
		// Extras of the response carry the display string
		Bundle extras = intent.getExtras();
		
		// Retrieve any necessary information from our database
		ArcusDataSource dataSource = new ArcusDataSource(context);
				
		try 
		{
			dataSource.open();
			
			// Retrieve our location information
			locationId = Integer.valueOf(sp.getString("pref_altLocationId", "0"));
			Cursor forecast = dataSource.getForecastByLocationId(locationId);
			
			// Only take data when a forecast is stored for this location
			if(forecast.getCount() > 0)
			{
				forecast.moveToFirst();
				apiData = forecast.getString(forecast.getColumnIndex("api_data"));
				downloadDatetime = forecast.getString(forecast.getColumnIndex("download_datetime"));
			}
			
			forecast.close();
		}
		catch (SQLException ex) 
		{
			ex.printStackTrace();
		}
		
		Set<String> myData = sp.getStringSet(PREF_DATA_ROWS, null);
		String dataRow = "alerts,next60,next48,tomorrow";

		if((myData != null) && (!myData.equals(new String(""))))
		{
			// Set.toString gives a bracketed, comma-and-space list, so stripping spaces and
			// brackets turns {alerts, next60} into "alerts,next60", ready for split(","); the row
			// order follows the set's iteration order.
			dataRow = myData.toString();
			dataRow = dataRow.replace(" ", "");
			dataRow = dataRow.replace("]", "");
			dataRow = dataRow.replace("[", "");
		}
		
		// These values, and an empty string, skip building and publishing; the receiver is still
		// unregistered below.
		if(!"Location".equals(apiData) && !"Connection".equals(apiData) && !"".equals(apiData))
		{
			ArrayList<String> displayItems = dh.buildDashclockText(context, apiData, dataRow.split(","));
			// buildDashclockText must return at least six entries, since indices 0, 1, 4 and 5 are
			// read.
			String statusText = displayItems.get(0);
			String titleText = displayItems.get(1);
			String bodyText = displayItems.get(4);		
			String displayIcon = displayItems.get(5);
			
			// Trim unnecessary line returns
			bodyText = bodyText.trim();
			// The replacement runs in one non-overlapping pass, so two newlines become one but
			// three become two.
			bodyText = bodyText.replaceAll("\n\n", "\n");
			
			ClimaconMapper cm = new ClimaconMapper();
			int iconTitleId = cm.getClimaconImage(displayIcon);
			
			// Format the download time for display
			String time = "";
			String timeFormatted = "";
			
			try
			{
				// downloadDatetime must match this pattern; if parsing fails, timeFormatted stays
				// "" and no time is shown.
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date myDate = format.parse(downloadDatetime);
				int timeFormat = Integer.parseInt(sp.getString("pref_timeFormat", "12"));
				
				// Only the value "24" selects the 24-hour pattern, e.g. 18:05; anything else gives
				// a 12-hour time with an AM/PM marker.
				if(timeFormat == 24)
				{
					time = "HH:mm";
				}
				else
				{
					time = "hh:mm a";
				}
				
				SimpleDateFormat dateSdf = new SimpleDateFormat(time);
				timeFormatted = dateSdf.format(myDate);
				timeFormatted = " - " + timeFormatted;
			}
			catch(ParseException ex)
			{
				
			}
			
			// Only publish when there is status text
			if(!statusText.equals(new String("--")))
			{
				if(extras != null)
					mDisplayString = extras.getString("displayString") + "\n";
				else
					mDisplayString = "";
				
				// For a saved location with a stored row, its name plus the formatted time
				// replaces the string from the extras, so the time appears only in this case.
				if(locationId > 0)
				{
					Cursor locationCur = dataSource.getLocationById(locationId);
					
					if(locationCur.getCount() > 0)
					{
						locationCur.moveToFirst();
						mDisplayString = locationCur.getString(locationCur.getColumnIndex("name"));
						mDisplayString = mDisplayString + timeFormatted + "\n";
					}
					
					locationCur.close();
				}
	
				// Publish the extension data update
				publishUpdate(new ExtensionData()
					.visible(true)
					.icon(iconTitleId)
					.status(statusText)
					.expandedTitle(titleText)
					.expandedBody(mDisplayString + bodyText)
					.clickIntent(new Intent(getApplicationContext(), LaunchActivity.class)));
			}
		}
		
		// The receiver field is not cleared, so the next onUpdateData tries to unregister it again
		// and lands in its own catch.
		if (null != receiver)
		{
		    try 
		    {
		        unregisterReceiver(receiver);
		    }
		    catch (IllegalArgumentException e) 
		    {
		    	
		    }
		}
	}
	
	/*
	 * Broadcast receiver; handles the response from RequestService
	 */
	@SuppressLint("all")
	public class DashclockResponseReceiver extends BroadcastReceiver
	{
		/**
		 * onUpdateData builds its intent filter from this action, so responses must be broadcast
		 * with it to reach updateDashclock.
		 */
		public static final String ACTION_RESP = "com.velbevio.darksky.dashclockintent.action.MESSAGE_PROCESSED";
	
	    // Updates the extension with the received data
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	updateDashclock(context, intent);
	    }
	}
}
