package com.velbevio.darksky.api;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import com.velbevio.darksky.activity.ListLocationActivity;
import com.velbevio.darksky.helper.MapsGeocodeHelper;

import org.json.JSONException;

/**
 * Looks up an address in the background and hands the result to ListLocationActivity
 */
public class MapsGeocodeApi extends AsyncTask<ListLocationActivity, Void, Address> 
{
	private ListLocationActivity activity;
	private MapsGeocodeHelper mgh;
	private String mAddress;
	
	public MapsGeocodeApi(Context c, String address) 
	{
        super();
        mAddress = address;
    }
	
	@Override
	public Address doInBackground(ListLocationActivity... params) 
	{
		// The activity comes from execute's first argument, not the constructor, whose Context is
		// ignored.
		activity = params[0];
		mgh = new MapsGeocodeHelper();
		Address locationAddress = null;
		
		// Retrieve our address object, which can be used to get an address string
		try 
		{
			locationAddress = mgh.getAltLocation(mAddress);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return locationAddress;
    }
	     
    @Override
    protected void onPostExecute(Address locationAddress) 
    {
    	// Runs on the UI thread; locationAddress may be null.
    	activity.createSavedLocation(locationAddress);
    }
}
