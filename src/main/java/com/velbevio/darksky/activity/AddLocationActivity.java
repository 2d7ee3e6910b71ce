/*
 * Screen for saving a named location into the location database, either from the device's current
 * fix or from a typed address; a saved location becomes the default and the app then opens
 * MainActivity. addCurrentLocation gets a fix from LocationHelper and writes it straight to
 * ArcusDataSource. addRemoteLocation geocodes the address with the platform Geocoder and, if that
 * throws IOException, falls back to MapsGeocodeApi; both geocoding paths end in
 * createSavedLocation. The chosen name travels from addRemoteLocation to createSavedLocation
 * through mInputName, so it must be set before any geocode result arrives. The rest of the class
 * wires a navigation drawer, the options menu and analytics tracking into the activity lifecycle.
 */
package com.velbevio.darksky.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.api.MapsGeocodeApi;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.database.SavedLocation;
import com.velbevio.darksky.helper.LocationHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddLocationActivity  extends Activity {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mListMenuItems;
	
	/**
	 * Name to store with the next remote location. addRemoteLocation writes it and
	 * createSavedLocation reads it later, possibly from an asynchronous geocode callback.
	 */
	private String mInputName;
	/**
	 * Created in onCreate and opened before each insert, so the click handlers depend on onCreate
	 * having run.
	 */
	ArcusDataSource mDatasource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		
		mDatasource = new ArcusDataSource(this.getApplicationContext());
		
		// The theme preference defaults to ArcusLightTheme when unset, and the theme call runs
		// before setContentView, so the layout is inflated after it.
		Functions functions = new Functions();
		functions.changeTheme(this, sharedPref.getString("pref_theme", "ArcusLightTheme"));
		
		setContentView(R.layout.add_location);

		// Must come after setContentView, because it looks up the drawer views by id in the
		// inflated layout.
		setupNavigationDrawer();
		
        functions.setAdView(this);
        
	}
	
    /**
     * Click handler that saves the current device position under the typed name. A blank name
     * stops it with a toast. Otherwise it asks LocationHelper for a fix, checks the location cap,
     * inserts the row, makes it the default and opens MainActivity.
     */
    public void addCurrentLocation(View view) {
		
        Functions functions = new Functions();
		
		LocationHelper locationHelper = new LocationHelper(this);

		EditText nameField = (EditText) findViewById(R.id.addLocationFieldName);
		String name = nameField.getText().toString();
		
		// Only an exactly empty string is rejected, so a name made only of spaces still passes.
		if (name.equals(new String(""))) {
			Toast.makeText(this.getApplicationContext(), "Name is required.", Toast.LENGTH_SHORT).show();
		} else {
			
			mInputName = name;

			Location location = locationHelper.getLocation(view.getContext(), true, false);
			
			boolean hasLatLong = true;
			Double latitude = null;
			Double longitude = null;
			
			// If the location is null, getLatitude throws, and the broad catch turns that into
			// hasLatLong = false instead of a crash.
			try {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				
				System.out.println("fix was acquired by " + location.getProvider() + "Lat: " + latitude + " Long:" + longitude + " at " + new Date(location.getTime()));

			} catch (Exception e) {
				hasLatLong = false;
			}
			
			// A coordinate of exactly 0.0 on either axis is treated as no fix, so such a point
			// gets the settings toast instead of being saved.
			if ( hasLatLong && latitude != 0.0 && longitude != 0.0 ) {

				String str_latitude = String.valueOf(latitude);
				String str_longitude = String.valueOf(longitude);

				try {
					mDatasource.open();
					
					// check for max locations, put up toast if max achieved, suggest app upgrades
					
					if (!mDatasource.locationMaxReached()) {
						// This path stores the local name directly and does not read mInputName.
						SavedLocation newLocation = mDatasource.createLocation(name, str_latitude, str_longitude);
						
						Toast.makeText(this.getApplicationContext(), "Location successfully saved", Toast.LENGTH_SHORT).show();
						
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
						// The new row becomes the default location. Its long id is narrowed to int
						// for the preference, and commit writes synchronously before MainActivity
						// is started.
						sharedPref.edit().putInt("pref_defaultLocationId", (int) newLocation.getId()).commit();
						
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						// Tells MainActivity that it is opening right after a location was added.
						i.putExtra("new_location", true);
						startActivity(i);
						
					} else {
						
						// The cap has been reached, and the message depends on whether a pro key
						// is present.
						if (functions.hasProKey(getApplicationContext())) {
							Toast.makeText(this.getApplicationContext(), "Max number of custom locations has been reached.", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this.getApplicationContext(), "Max of 2 locations has been reached, upgrade to Pro for 5 custom locations", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
					Toast.makeText(this.getApplicationContext(), "Current Location not added, please try again.", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(this.getApplicationContext(), "Unable to get Location, check your Location settings", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
    
    /**
     * Click handler for a typed address. The address is required, and a network connection is
     * needed. The Geocoder is asked for at most one match, and the first match goes to
     * createSavedLocation.
     */
    public void addRemoteLocation(View view) {

        Functions functions = new Functions();
        
		EditText nameField = (EditText) findViewById(R.id.addLocationFieldName);
		String name = nameField.getText().toString();
		
		EditText addressField = (EditText) findViewById(R.id.addLocationFieldAddress);
		String address = addressField.getText().toString();
		
		// An empty name falls back to the address text. For example, name "" with address "Paris"
		// is saved under the name "Paris".
		if (name.equals(new String(""))) {
			mInputName = address;
		} else {
			mInputName = name;    				
		}
		
		if (address.equals(new String(""))) {
			Toast.makeText(this.getApplicationContext(), "Address is required.", Toast.LENGTH_SHORT).show();
		} else {
			if (functions.isNetworkConnected(getApplicationContext())) {
				Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault());
				
				try {
					// A list with no matches gets a retry toast and saves nothing.
					List<Address> addresses = geocoder.getFromLocationName(address, 1);

					if (addresses.size() > 0) {
						createSavedLocation(addresses.get(0));
					} else {
						Toast.makeText(this.getApplicationContext(), "Unable to get a location based on your input, please try again.", Toast.LENGTH_SHORT).show();
					}

				} catch (IOException e) {

					// Send to Google's Geocode API
					MapsGeocodeApi mga = new MapsGeocodeApi(getApplicationContext(), address) {
						// The fallback result may be null and is handed to createSavedLocation,
						// whose null branch shows the retry toast.
						@Override
						protected void onPostExecute(Address locationAddress) {
							createSavedLocation(locationAddress);
						}
					};
					mga.execute((ListLocationActivity) null);
				}	

			} else {
				Toast.makeText(this.getApplicationContext(), "I'm going to need a data connection to do that.", Toast.LENGTH_SHORT).show();
			}
		}
		
    }
    
    /**
     * Final step of both remote geocoding paths. It stores the latitude and longitude as strings
     * under mInputName, makes the new row the default and opens MainActivity. A null address, a
     * null insert result or an SQLException each end in a toast instead.
     */
    public void createSavedLocation(Address address) {
		
		if (address == null) {
			Toast.makeText(this.getApplicationContext(), "Unable to get a location based on your input, please try again.", Toast.LENGTH_SHORT).show();
		} else {
			
			String str_latitude = String.valueOf(address.getLatitude());
			String str_longitude = String.valueOf(address.getLongitude());
			
			Functions functions = new Functions();

			try {
				
				mDatasource.open();
				
				// check for max locations, put up toast if max achieved, suggest app upgrades
				
				if (!mDatasource.locationMaxReached()) {
				
					SavedLocation savedLocation = mDatasource.createLocation(mInputName, str_latitude, str_longitude);
					
					// A null result from createLocation is treated as a failed insert.
					if (savedLocation != null) {
						Toast.makeText(this.getApplicationContext(), "Location successfully saved", Toast.LENGTH_SHORT).show();
						
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
						sharedPref.edit().putInt("pref_defaultLocationId", (int) savedLocation.getId()).commit();
						
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("new_location", true);
						startActivity(i);
						
					} else {
						Toast.makeText(this.getApplicationContext(), "Remote location not added, please try again.", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					
					if (functions.hasProKey(getApplicationContext())) {
						Toast.makeText(this.getApplicationContext(), "Max number of custom locations has been reached.", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this.getApplicationContext(), "Max of 2 locations has been reached, upgrade to Pro for 5 custom locations", Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (SQLException e) {

				// An SQLException from open or from the insert only produces a toast here.
				Toast.makeText(this.getApplicationContext(), "Remote location not saved, please try again.", Toast.LENGTH_SHORT).show();
			}
		}
    }
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop bracket the visible period of the activity, so the calls in
		// onStart and onStop must stay paired.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Fills the drawer from the menu_array resource and creates the toggle that links the drawer
	 * to the action bar home button. mDrawerToggle is used by onPostCreate, onConfigurationChanged
	 * and onOptionsItemSelected, so this must run during onCreate.
	 */
	public void setupNavigationDrawer() {
		
		mListMenuItems = getResources().getStringArray(R.array.menu_array);
		
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mListMenuItems));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// The open and close callbacks are left empty.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.holo_dark_ic_drawer, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Both calls are set so that the home button shows as up and can be tapped to reach the
		// drawer toggle.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
	}
	
	/**
	 * Sends the tapped row's position to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	
    /** Closes the drawer and opens the chosen menu item */
	private void selectItem(int position) {
		
		mDrawerLayout.closeDrawer(mDrawerList);
		
		Functions functions = new Functions();
		// The position is the row index within menu_array, and the third argument is passed as a
		// fixed value.
		functions.goToMenuItem(this, position, 51);
		
	}
	
    /**
     * Each of these menu handlers starts one screen and returns true to report the item as
     * handled.
     */
    public boolean settings(MenuItem item) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		return true;
    }
    public boolean help(MenuItem item) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
		return true;
    }
    public boolean about(MenuItem item) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		return true;		
    }
    public boolean prokey(MenuItem item) {

		// Opens the store page for the pro version in whichever app handles ACTION_VIEW for that
		// address.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky.pro"));
		startActivity(browserIntent);
		return true;		
    }
    
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.top_bar_norefresh, menu);

		Functions functions = new Functions();
		
		// Users who already have a pro key do not see the upgrade item.
		if (functions.hasProKey(this)) {
			menu.removeItem(R.id.top_bar_prokey);
		}
		
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The drawer toggle gets the first chance at each item, so taps on the home button open
    	// and close the drawer.
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
    		return true;
    	}
    	
        return super.onOptionsItemSelected(item);
    }

}
