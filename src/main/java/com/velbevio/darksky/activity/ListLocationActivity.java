/*
 * Saves a named location, either the device's current position or a geocoded address, into the
 * location database, makes it the default location and returns to MainActivity. onCreate applies
 * the theme stored in preferences, builds the navigation drawers and toolbar, and places a
 * LocationListFragment in the content frame. addCurrentLocation and addRemoteLocation take the
 * clicked View. The address path resolves through Geocoder, falls back to MapsGeocodeApi on
 * IOException, and on success calls createSavedLocation. That method reads the name that
 * addRemoteLocation left in mInputName, so mInputName must be set before any geocode result is
 * saved. The remaining methods wire up the options menu, the drawer toggle, analytics and menu-key
 * handling.
 */
package com.velbevio.darksky.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.api.MapsGeocodeApi;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.database.SavedLocation;
import com.velbevio.darksky.fragment.LocationListFragment;
import com.velbevio.darksky.helper.LocationHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/**
 * Screen for listing and adding saved locations; every add path ends by storing the new row's id
 * under pref_defaultLocationId and starting MainActivity.
 */
public class ListLocationActivity extends ArcusFragmentActivity {
	/**
	 * Created in onCreate but only opened inside the add methods, right before it is queried.
	 */
	ArcusDataSource mDatasource;
	private Toolbar mActionBar;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Labels for the left drawer list, loaded from the menu_array resource in
	 * setupNavigationDrawer.
	 */
	private String[] mListMenuItems;
	/**
	 * The Application object cast to ArcusApplication; it supplies the material drawer, the
	 * analytics tracker and the purchase state used by hasBoughtAds.
	 */
	ArcusApplication appContext;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes too, or its drawer icon can fall out of step
		// after a rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
	}

	/**
	 * Name for the next location to be saved. Both add methods set it, and createSavedLocation
	 * reads it, possibly after an asynchronous geocode finishes.
	 */
	private String mInputName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ArcusApplication) getApplicationContext();
		final SharedPreferences prefsMain = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mDatasource = new ArcusDataSource(this);
		// The theme is applied before super.onCreate and setContentView so the layout inflates
		// with it; ArcusLightThemeMaterial is used when no theme preference has been saved.
		Functions.changeTheme(this, prefsMain.getString("pref_theme_material", "ArcusLightThemeMaterial"));		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_location);
		// Must run after setContentView, because it finds its views in the layout, and before
		// setSupportActionBar, because it is what assigns mActionBar.
		setupNavigationDrawer();
		// Any Throwable from setSupportActionBar is swallowed, so the screen still opens if the
		// toolbar cannot become the action bar.
		try {
			setSupportActionBar(mActionBar);
		} catch (Throwable t) {}
		appContext.getDrawer(mActionBar,savedInstanceState,this).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				Functions.goToMenuItem(ListLocationActivity.this, position, 2);
				return false; // not consumed: the drawer closes itself
			}
		}).build();
		// replace rather than add, so a recreated activity swaps in a fresh list fragment instead
		// of stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.list_locations_frame, new LocationListFragment()).commit();
		Functions.setAdView(this);
	}

	/**
	 * Saves the device's current position under the typed name. If the name is empty it stops with
	 * a toast; if no usable fix is found it shows another toast. Otherwise it creates the row,
	 * stores its id as the default location and opens MainActivity.
	 */
	public void addCurrentLocation(View v) {
		// Get Helper Class
		LocationHelper locationHelper = new LocationHelper(getApplicationContext());

		// Get Location Name from text input
		EditText mLocationName = (EditText) findViewById(R.id.addLocationFieldName);
		String mCheckLocationName = mLocationName.getText().toString();
		
		// Cancel if no name is given
		if (mCheckLocationName.equals(new String(""))) {
			String toastMessage = "Name is required.";
			Toast storeToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
			storeToast.show();
		} else {
			// Recorded here as well, although this path passes the name to createLocation
			// directly.
			mInputName = mCheckLocationName;
			// Get current location of device
			Location location = locationHelper.getLocation(v.getContext(), true, false);

			// Load lat and lng from current location
			boolean doContinue = true;
			Double mLatitude = null, mLongitude = null;
			String latText, longText;

			// A null Location throws here, and that is turned into doContinue = false rather than
			// a crash.
			try {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
			} catch (Exception e) {
				doContinue = false;
			}

			// The || short-circuit matters: when doContinue is false the Double fields are still
			// null, and unboxing them for the == 0 test would throw. A fix lying exactly on
			// latitude 0 or longitude 0 is also treated as failure.
			if (doContinue == false || mLatitude == 0 || mLongitude == 0) {
				String toastMessage = "Unable to get Location, check your Location settings";
				Toast zeroToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				zeroToast.show();
			} else {
				// Format lat and long from double to string
				latText = String.valueOf(mLatitude);
				// Coordinates are stored as text, for example 51.5074 becomes "51.5074".
				longText = String.valueOf(mLongitude);
				try {
					// Open database
					try {
						// A java.sql.SQLException from open is ignored and the code carries on. An
						// android.database.SQLException raised by the calls below goes to the
						// outer catch instead.
						mDatasource.open();
					} catch (final SQLException ex) {
					}
					// Verify the saved location limit is not reached
					if (!mDatasource.locationMaxReached()) {
						// Save new location in database
						SavedLocation mSavedLocation = mDatasource.createLocation(mCheckLocationName, latText, longText);
						// Finish
						String toastMessage = "Location successfully saved";
						Toast addedToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
						addedToast.show();
						// Set as default location
						SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor mEditor = mSharedPrefs.edit();
						// The long row id is cast to int for the preference, so an id above
						// Integer.MAX_VALUE would wrap.
						mEditor.putInt("pref_defaultLocationId", (int) mSavedLocation.getId()).commit();
						// Go to main activity
						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						i.putExtra("new_location", true);
						startActivity(i);
						// finish removes this screen, so pressing back from MainActivity does not
						// return to the add form.
						finish();
					} else {
						// The limit message depends on hasBoughtAds: buyers get a plain notice,
						// and others are pointed to the upgrade.
						if(Functions.hasBoughtAds(appContext)){
							String toastMessage = "Max number of custom locations has been reached.";
							Toast reachedMax = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							reachedMax.show();
						} else {
							String toastMessage = "Max of 2 locations has been reached, upgrade to Pro for 10 custom locations";
							Toast reachedMax = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							reachedMax.show();
						}
					}
				} catch (android.database.SQLException e) {
					e.printStackTrace();
					String toastMessage = "Current Location not added, please try again.";
					Toast storeToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
					storeToast.show();
				}
			}
		}
	}

	// Add a remotegeocode location to database
	public void addRemoteLocation(View v) {
		// Get values from inputs
		EditText mNameInput = (EditText) findViewById(R.id.addLocationFieldName);
		String mCheckNameInput = mNameInput.getText().toString();
		EditText mAddressInput = (EditText) findViewById(R.id.addLocationFieldAddress);
		String mCheckAddressInput = mAddressInput.getText().toString();
		
		if (mCheckNameInput.equals(new String(""))) {
			mInputName = mCheckAddressInput;
		} else {
			mInputName = mCheckNameInput;
		}
		
		// Cancel if no address is given
		if (mCheckAddressInput.equals(new String(""))) {
			String toastMessage = "Address is required.";
			Toast storeToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
			storeToast.show();
		} else {
			// Make sure we have a data connection
			if (!Functions.isNetworkConnected(getApplicationContext())) {
				String toastMessage = "I'm going to need a data connection to do that.";
				Toast noConnectionToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				noConnectionToast.show();
			} else {
				// Continue with GEOCODE request
				Geocoder mGeocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

				try {
					// Asks for at most one match; an empty list means nothing matched.
					List<Address> addresses = mGeocoder.getFromLocationName(mCheckAddressInput, 1);
					if (addresses.size() > 0) {
						createSavedLocation(addresses.get(0));
					} else {
						String toastMessage = "Unable to get a location based on your input, please try again.";
						Toast zeroToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
						zeroToast.show();
					}
				} catch (IOException ex) {
					// On IOException from Geocoder, the address text and this activity are handed
					// to MapsGeocodeApi instead.
					new MapsGeocodeApi(getApplicationContext(), mCheckAddressInput).execute(this);
				}
			}
		}
	}

	public boolean changelog(MenuItem m) {
		AlertDialog.Builder dialog = Functions.getChangelogDialog(this);
		dialog.show();
		return true;
	}

	/**
	 * Stores a geocoded Address under mInputName. A null Address is reported as a failed lookup. A
	 * successful save follows the same default-location and MainActivity steps as
	 * addCurrentLocation.
	 */
	public void createSavedLocation(Address mAddress) {
		SavedLocation mSavedLocation = null;
		if (mAddress == null) {
			String toastMessage = "Unable to get a location based on your input, please try again.";
			Toast zeroToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
			zeroToast.show();
		} else {
			// Latitude to string
			String latitudeText = String.valueOf(mAddress.getLatitude());
			// Longitude to string
			String longitudeText = String.valueOf(mAddress.getLongitude());

			try {
				// open database
				try {
					mDatasource.open();
				} catch (final SQLException ex) {
				}

				// store data
					// Verify the saved location limit is not reached
					if (!mDatasource.locationMaxReached()) {
						// Save new location in database
						mSavedLocation = mDatasource.createLocation(mInputName, latitudeText, longitudeText);
						// A null result from createLocation is reported as a failure instead of
						// being made the default.
						if (mSavedLocation != null) {
							// Finish
							String toastMessage = "Location successfully saved";
							Toast addedToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							addedToast.show();
							// Set as default location
							SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							Editor mEditor = mSharedPrefs.edit();
							mEditor.putInt("pref_defaultLocationId", (int) mSavedLocation.getId()).commit();
							// Go to main activity
							Intent i = new Intent(getApplicationContext(), MainActivity.class);
							i.putExtra("new_location", true);
							startActivity(i);
							finish();
						} else {
							String toastMessage = "Remote location not added, please try again.";
							Toast storeToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							storeToast.show();
						}
					} else {
						if(Functions.hasBoughtAds(appContext)){
							String toastMessage = "Max number of custom locations has been reached.";
							Toast reachedMax = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							reachedMax.show();
						} else {
							String toastMessage = "Max of 2 locations has been reached, upgrade to Pro for 10 custom locations";
							Toast reachedMax = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
							reachedMax.show();
						}
					}
			} catch (android.database.SQLException e) {
				String toastMessage = "Remote location not saved, please try again.";
				Toast storeToast = Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT);
				storeToast.show();
			}
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.top_bar_noextra, menu);
        return true;
    }

    /**
     * The changelog and rate items only open their dialogs and then fall through. Every item is
     * still offered to mDrawerToggle, which handles the toolbar's drawer icon, before the
     * superclass gets it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Handle item selection
        case R.id.top_bar_changelog:
        	changelog(item);
            break;
        case R.id.top_bar_rate:
        	rate(item);
        	break;
        }
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
    
	// NAVIGATION DRAWERS
	private void selectItem(int position) {
		Functions.goToMenuItem(this, position, 1);
	}
	
	/**
	 * Binds the toolbar and the ListView drawer from the current layout, so it needs
	 * setContentView to have run. The toggle's open and close callbacks are left empty.
	 */
	public void setupNavigationDrawer() {
		mActionBar = (Toolbar) findViewById(R.id.toolbar);
		mListMenuItems = getResources().getStringArray(R.array.menu_array);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Set the adapter for the list view
		// Sets up the items in the 'drawer'
		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mListMenuItems));
		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mActionBar, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
			}
			
			public void onDrawerOpened(View drawerView) {
			}
		};

		// Registering the toggle as listener lets it animate its icon as the drawer slides.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}
	
	/* The click listner for the Navigation Drawer ListView */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			/* close the drawer, then open the selected item */
			mDrawerLayout.closeDrawer(mDrawerList);
			// Open the selected item after a short delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					selectItem(position);
				}
			}, 250);
		}
	}

	// Rate
	public boolean rate(MenuItem m) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate Arcus");
		String message = "Thanks for wanting to rate Arcus.\n\n" + "If you were planning on rating due to a bug or a something less than desireable, hit Cancel and please send me an email first, so I can resolve the issue. \n\n"
				+ "If you love Arcus... carry on my friend.";
		builder.setMessage(message).setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		}).setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// go to market
				Intent goToMarket = null;
				goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky"));
				startActivity(goToMarket);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return true;
	}
	
	// Pro Key
    public boolean prokey(MenuItem m){
    	Intent goToMarket = null;
    	goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky.pro"));
    	startActivity(goToMarket);
    	return true;
    }
    
    // Purchase
    public boolean purchase(MenuItem m){
    	Intent i = new Intent(this, PurchaseActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);
    	return true;
    }
    
    // Settings
    public boolean settings(MenuItem m){
    	Intent settingsActivity = new Intent(this, SettingsActivity.class);
		startActivity(settingsActivity);
    	return true;
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after onPostCreate so the toggle's icon matches the drawer state restored from
		// savedInstanceState.
		mDrawerToggle.syncState();
	}
	
    /**
     * Sends a screen view each time the activity becomes visible, not only on first creation.
     */
    @Override
    public void onStart() {
            super.onStart();
            // Report the screen view to analytics
            Tracker mGaTracker = appContext.getTracker(ArcusApplication.TrackerName.APP_TRACKER);
        	mGaTracker.setScreenName("ListLocationActivity");
            mGaTracker.send(new HitBuilders.AppViewBuilder().build());
    }
    
    @Override
    public void onStop() {
            super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // On SDK 16 and below, and only for the one manufacturer string compared here, the menu
	    // key's down event is consumed and onKeyUp opens the options menu itself.
	    if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0) {
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16 && Build.MANUFACTURER.compareTo("LGE") == 0) {
	        openOptionsMenu();
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}

}
