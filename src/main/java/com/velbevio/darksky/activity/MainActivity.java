/*
 * Drives the main forecast screen: it picks a location, asks a background request service for
 * fresh data, and shows stored forecast data in a tabbed pager. onCreate sets the theme, the
 * navigation drawer, a location dropdown in the action bar and the pager, seeding the pager from
 * the database rows of the location id kept in the pref_defaultLocationId preference, where id 0
 * means the device's own position. A broadcast with action ResponseReceiver.ACTION_RESP reaches
 * ResponseReceiver, which calls updateUI to reload those rows and hand them to UpdatePagerTask,
 * whose post-execute step redraws the pager and stops the swipe spinners. The mApiData,
 * mLocationString, mDownloadDatetime, mLat and mLon fields carry that state between steps, and
 * onPrepareOptionsMenu reads mApiData to show or hide the weather alert item.
 */
package com.velbevio.darksky.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.adapter.MainFragmentPagerAdapter;
import com.velbevio.darksky.billing.IabHelper;
import com.velbevio.darksky.database.ArcusDataSource;
import com.velbevio.darksky.helper.LocationHelper;
import com.velbevio.darksky.location.GPSTracker;
import com.velbevio.darksky.service.RequestService;
import com.velbevio.forecastio.ForecastIOAlert;
import com.velbevio.forecastio.ForecastIOAlerts;
import com.velbevio.forecastio.ForecastIOResponse;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

public class MainActivity extends ArcusFragmentActivity {

	ViewPager pager;
	MainFragmentPagerAdapter pagerAdapter;

	/**
	 * Snapshot of the selected location's stored forecast: raw API text, display name, download
	 * time and coordinates as strings; mApiData holds "Loading" until a stored row is found, and
	 * updateUI rewrites all five before each pager update.
	 */
	String mApiData;
	String mLocationString;
	String mDownloadDatetime;
	String mLat;
	String mLon;

	ArcusDataSource mDatasource;
	Spinner spinner;
	ArrayAdapter<String> spinnerArrayAdapter;

	private ActionBar.OnNavigationListener mOnNavigationListener;

	private String[] mListMenuItems;
    private String[] mListSubMenuItems;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private Toolbar mActionBar;
	private ListView mDrawerList;
    private ListView mSubDrawerList;
	private SlidingTabLayout tabs;
	
	public String provider;
	/**
	 * True only when this activity was started with the new_location extra set, as the search
	 * handler does; the value is handed to each UpdatePagerTask built in updateUI.
	 */
	Boolean mPauseRefresh = false;


    private GPSTracker gps;

    /**
     * Request code passed to requestPermissions in onCreate and matched again in
     * onRequestPermissionsResult; both must use the same value or the result is ignored.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
	
	FragmentManager fm;

    // IAP

	ArcusApplication appContext;


	IabHelper mHelper;

	/**
	 * Filled by onPrepareOptionsMenu from the alerts in mApiData and only read by alert(), so the
	 * dialog shows whatever the last menu preparation computed.
	 */
	String mAlertText;
	String mAlertTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Crashlytics

		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

		// In-App Purchase

		appContext = (ArcusApplication) getApplicationContext();
		// The billing helper is shared through the application object; onDestroy disposes it and
		// nulls this field, and onResume fetches it again when it is null.
		mHelper = appContext.getIabHepler();

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The theme is applied before super.onCreate and setContentView because a theme set after
        // the views are inflated would not affect them.
        Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));

        super.onCreate(savedInstanceState);

		// A specific location is requested only when the new_location extra is true; a missing
		// bundle or a false extra both leave mPauseRefresh false.
		Bundle extras = getIntent().getExtras();

		// was a specific location requested?
		if (extras!=null) {
		    if (extras.getBoolean("new_location")) {
		        mPauseRefresh = true;
            }
            else {
                mPauseRefresh = false;
            }
        }
        else {
            mPauseRefresh = false;
        }

		setContentView(R.layout.activity_main);

		// Must run after setContentView, since it looks up the toolbar, drawer and list views; it
		// also fills mActionBar, which the next two steps depend on.
		setupNavigationDrawer();


		try {
			setSupportActionBar(mActionBar);
		} catch (Throwable e) {

		}

		// Build the Drawer

		appContext.getDrawer(mActionBar, savedInstanceState, this)
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						Functions.goToMenuItem(MainActivity.this, position, 1);
						return false; // not consumed: the drawer closes itself
					}
				})
				.build();


        // Set the title to a blank string
        try {
            getSupportActionBar().setTitle("");
        } catch (NullPointerException e) {

        }

		mDatasource = new ArcusDataSource(appContext);

		// The dropdown's entries come from LocationHelper; the navigation listener below assumes
		// entry 0 is the current-location entry and entry n is database row n-1.
		String[] location_array = LocationHelper.getLocationNameArray(this);

        // The adapter needs a themed context so dropdown rows match the toolbar theme; it falls
        // back to the platform action bar, then to the application context, when either bar is
        // missing.
        Context context = null;

        // Connect the dropdown menu to the spinner array adapter

        try {
            context = getSupportActionBar().getThemedContext();
        } catch (NullPointerException e) {
            try {
                context = getActionBar().getThemedContext();
            } catch (NullPointerException e2) {
                context = this.getApplicationContext();
            }
        }

		spinnerArrayAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_dropdown_item, location_array);

		int default_location_position = 0;

		// Make sure the actionbar is set to the currently selected location

		try {
			// Finds which dropdown row matches the stored default location; on a database error
			// the position stays 0, the current-location entry.
			mDatasource.open();
			default_location_position = mDatasource
					.getLocationListPosition(appContext);
		} catch (SQLException e) {
			e.printStackTrace();
		}

        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(appContext);
		int default_location_id = prefs2
				.getInt("pref_defaultLocationId", 0);

		// start the request service and get new location information

		Boolean start_service = true;

        // gpswait is reset on every creation and only turned back on below when the screen must
        // wait for a GPS fix instead of starting the service.
        prefs2.edit().putBoolean("gpswait", false).commit();

        // Id 0 means the forecast follows the device's position, so only that case needs location
        // permission and a location fix before the service may start.
        if (default_location_id == 0) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without permission the service is not started here; onRequestPermissionsResult
                // saves the user's answer and calls refresh(), which starts it then.
                start_service = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            } else {

                appContext.savePermissionAccessFineLocation(PackageManager.PERMISSION_GRANTED);

                if (appContext.getPermissionAccessFineLocation() == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper lh = appContext.getLocationHelper();

                    if (lh == null) {
                        lh = new LocationHelper(this);
                    }

                    // When no fix is known yet and GPS is on, location updates are started and the
                    // service start is skipped, with gpswait set to true; if GPS is off the
                    // service still starts without a fix.
                    Location loc = lh.getLocation(appContext, true, false);

                    if (loc == null) {
                        if (gps == null) {
                            gps = new GPSTracker(this);
                        }

                        if (gps.isGPSEnabled) {
                            lh.setupLocationUpdates(appContext, gps);
                            start_service = false;
                            prefs2.edit().putBoolean("gpswait", true).commit();
                        }

                    }
                }


            }
        }

        // getAltLocation false and source mainActivity are sent with every request this activity
        // makes; the service's use of them is not part of this class.
        if (start_service) {
            Intent notifyIntent = new Intent(this, RequestService.class);
            notifyIntent.putExtra("source", "mainActivity");
            notifyIntent.putExtra("getAltLocation", false);
            startService(notifyIntent);
        }

		// Maps a dropdown position to a location id: position 0 gives id 0, and position p reads
		// the _id of row p-1 of getAllLocationsCursor, so position 3 reads row 2. If the row
		// cannot be read the id stays 0.
		mOnNavigationListener = new ActionBar.OnNavigationListener() {

            public int mLocation_id;

			// Switch the default location to the selected dropdown item

			public boolean onNavigationItemSelected(int itemPosition,
					long itemId) {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(appContext);

				mLocation_id = 0;

				if (itemPosition != 0) {
					ArcusDataSource datasource = new ArcusDataSource(appContext);
					try {
						datasource.open();
						Cursor cursor = datasource
								.getAllLocationsCursor();

						try {
							cursor.moveToPosition(itemPosition - 1);
							mLocation_id = cursor.getInt(cursor
									.getColumnIndex("_id"));
						} catch (Exception e) {

						}
						cursor.close();

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// If there is a new selection, update the preference and
				// refresh the view

				if (prefs.getInt("pref_defaultLocationId", 0) != mLocation_id) {
					prefs.edit()
							.putInt("pref_defaultLocationId", mLocation_id)
							.commit();

                    System.out.println("about to refresh " + mLocation_id);

					// Spinners are shown at once while refresh() is posted 1500 ms later on the
					// main thread; refresh either starts the request service or, when offline,
					// stops the spinners and redraws from stored data.
					setRefreshLayouts();

                    final Handler refresh_handler = new Handler();
                    refresh_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    }, 1500);
				}

				return true;
			}

		};

		// Instantiate the actionbar with the new adapter and listener

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(spinnerArrayAdapter,
				mOnNavigationListener);
		// Puts the dropdown on the row found from the database above, so the toolbar shows the
		// stored default location.
		getSupportActionBar().setSelectedNavigationItem(default_location_position);

		mApiData = "Loading";
		mLocationString = "";
		mDownloadDatetime = "";
		mLat = "";
		mLon = "";

		// When a searched location was just requested, stored data is not read, so the pager
		// starts with "Loading" and empty strings until the service responds.
		if (extras==null || !extras.getBoolean("new_location")) {

			// Initialize views with local data

			default_location_id = prefs2.getInt(
					"pref_defaultLocationId", 0);

			try {
				mDatasource.open();
				Cursor forecast = mDatasource
						.getForecastByLocationId(default_location_id);
				// With no stored forecast, mApiData stays "Loading"; a missing location row also
				// forces "Loading" even when a forecast row was read.
				if (forecast.getCount() > 0) {
					forecast.moveToFirst();
					mApiData = forecast.getString(forecast
							.getColumnIndex("api_data"));
					mLocationString = forecast
							.getString(forecast
									.getColumnIndex("location_string"));
					mDownloadDatetime = forecast
							.getString(forecast
									.getColumnIndex("download_datetime"));
				} else {
					mApiData = "Loading";
				}

				Cursor loc = mDatasource
						.getLocationById(default_location_id);
				if (loc.getCount() > 0) {
					loc.moveToFirst();
					mLat = loc.getString(loc
							.getColumnIndex("latitude"));
					mLon = loc.getString(loc
							.getColumnIndex("longitude"));
				} else {
					mApiData = "Loading";
				}

				forecast.close();
				loc.close();

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		pager = (ViewPager) findViewById(R.id.pager);
		fm = getSupportFragmentManager();

		Boolean mShowMap = prefs2.getBoolean("pref_showMapTab", true);

		// The adapter is given the platform FragmentManager from getFragmentManager, not the
		// support one in fm, which is why the refresh-layout helpers search the platform manager
		// for pages.
		pagerAdapter = new MainFragmentPagerAdapter(getFragmentManager(),
				mApiData, mLocationString, mLat, mLon, 
				mDownloadDatetime, this, false, mShowMap);

		pager.setAdapter(pagerAdapter);

		// With the map tab, four pages are kept alive on each side and the pager opens on item 1;
		// without it the limit is three and item 0 opens first.
		if (mShowMap) {
			pager.setOffscreenPageLimit(4);
			pager.setCurrentItem(1);
		}
		else {
			pager.setOffscreenPageLimit(3);
			pager.setCurrentItem(0);
		}

		tabs = (SlidingTabLayout) findViewById(R.id.tabs);
		tabs.setDistributeEvenly(true);
		// Every tab indicator uses the same white color whatever its position.
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(
						R.color.materialwhite);
			}

		});
		tabs.setViewPager(pager);

		// Shows the refresh spinners on any pages already attached; they are cleared when a
		// response arrives or when there is no connection.
		setRefreshLayouts();

		// Set initial footer text

		try {
			Functions.setFooter(this, mDownloadDatetime, true);
		} catch (ParseException e) {

		}

		// Verify a connection exists

		if (!Functions.isNetworkConnected(appContext)) {
			Toast msg = Toast.makeText(appContext, "Connection Error",
					Toast.LENGTH_SHORT);
			msg.show();
			stopRefreshLayouts();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.top_bar, menu);

		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				boolean retVal = false;

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(appContext);

				// An empty query shows a message and returns false; a query with no network
				// connection does the same with a different message.
				if (query.equals(new String(""))) {
					Toast msg = Toast.makeText(getApplicationContext(),
							"Address is required.", Toast.LENGTH_SHORT);
					msg.show();
				} else if (!Functions.isNetworkConnected(getApplicationContext())) {
					Toast msg = Toast.makeText(getApplicationContext(),
							"I'm going to need a data connection to do that.",
							Toast.LENGTH_SHORT);
					msg.show();
				} else {

					Geocoder gc = new Geocoder(getApplicationContext(),
							Locale.getDefault());

					try {
						// Asks the platform geocoder for at most one match; an IOException, such
						// as a failed geocoding lookup, shows the retry message.
						List<Address> addresses = gc.getFromLocationName(query,
								1);

						// Use the first address found, if any
						if (addresses.size() > 0) {
							int i = 0;
							double lat = 0;
							double lon = 0;
							lat = addresses.get(i).getLatitude();
							lon = addresses.get(i).getLongitude();

							String stringLat = String.valueOf(lat);
							String stringLon = String.valueOf(lon);

							try {
								mDatasource.open();
								// Writes the coordinates into the search-location row, then reads
								// back that row's id, which becomes both the search and the
								// default location id.
								mDatasource
										.updateSearchLocation(stringLat, stringLon);

								Cursor cursor = mDatasource
										.getSearchLocationId();
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();
									int location_id = cursor
											.getInt(cursor
													.getColumnIndex("_id"));

									// The activity restarts itself with new_location set and
									// finishes this instance, so the new screen loads for the
									// searched location.
									Intent i1 = new Intent(
											getApplicationContext(),
											MainActivity.class);
									i1.putExtra("new_location", true);
									prefs.edit()
											.putInt("pref_searchLocationId",
													location_id).commit();
									prefs.edit()
											.putInt("pref_defaultLocationId",
													location_id).commit();
									startActivity(i1);
									finish();
								}
								cursor.close();
							} catch (SQLException e) {

							}

							// True is returned whenever an address was found, even if the
							// search-location row could not be read back.
							retVal = true;
						} else {
							Toast msg = Toast
									.makeText(
											getApplicationContext(),
											"Unable to get a location based on your input, please try again.",
											Toast.LENGTH_SHORT);
							msg.show();
						}
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), "Unable to get a location based on your input, please try again.", Toast.LENGTH_SHORT).show();
					}

				}
				return retVal;
			}

		};

		SearchView searchViewAndroidActionBar = (SearchView) menu
				.findItem(R.id.top_bar_search_button).getActionView();
		searchViewAndroidActionBar.setOnQueryTextListener(queryTextListener);

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			try {
				// The helper may throw IllegalArgumentException while disposing; it is ignored so
				// that destruction goes on, and the field is cleared either way.
				mHelper.dispose();
			} catch (IllegalArgumentException e) {

			}
		mHelper = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// LG Specific Hardware Button

		if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16) {
			if (Build.MANUFACTURER.compareTo("LGE") == 0)
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU && Build.VERSION.SDK_INT <= 16) {
			if (Build.MANUFACTURER.compareTo("LGE") == 0) {
				openOptionsMenu();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.

		final int id = item.getItemId();

		// Each known item runs its handler, and then the drawer toggle still gets the event, so
		// the home button opens or closes the drawer.
		if (id == R.id.top_bar_alert) {
			alert(item);
		} else if (id == R.id.top_bar_report) {
			report(item);
		} else if (id == R.id.top_bar_changelog) {
			changelog(item);
		} else if (id == R.id.top_bar_rate) {
			rate(item);
		}

		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPause() {
		// GPS is stopped only when location permission was stored as granted; a tracker is created
		// first if onCreate never made one, so stopUsingGPS has an object to act on.
		if (appContext.getPermissionAccessFineLocation() == PackageManager.PERMISSION_GRANTED) {
			if (gps == null) {
				gps = new GPSTracker(this);
			}
			gps.stopUsingGPS();
		}
        super.onPause();
    }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 of the inflated menu is treated as the weather alert button; its visibility
		// follows whether mApiData contains any alerts.
		MenuItem item = menu.getItem(0);

		MenuItem searchMenuItem = menu
				.findItem(R.id.top_bar_search_button);

		SearchManager searchManager = (SearchManager) appContext
				.getSystemService(Context.SEARCH_SERVICE);

		SearchView searchView = null;
		if (searchMenuItem != null) {
			searchView = (SearchView) searchMenuItem.getActionView();
		}
		if (searchView != null) {
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getComponentName()));
		}

		// Parses mApiData on every menu preparation, so updateUI calls invalidateOptionsMenu to
		// bring the alert button in line with new data.
		if (mApiData != null) {
			ForecastIOResponse response = new ForecastIOResponse(mApiData);
			ForecastIOAlerts alerts = response.getAlerts();

			if (alerts != null) {

				ForecastIOAlert[] list = alerts.getData();
				String alertBody = "";

				// Each alert's description is followed by a dashed separator line and a blank
				// line, all joined into one dialog text.
				for (int i = 0; i < list.length; i++) {
					alertBody += list[i].getValue("description");
					alertBody += "\n-----------------------------------\n\n";

				}

				this.mAlertText = alertBody;

				String title = "";
				String s = "";

				// The count and plural suffix are added only for more than one alert: three alerts
				// give "3 Severe Weather Alerts", one gives "Severe Weather Alert".
				if (list.length > 1) {
					title += String.valueOf(list.length) + " ";
					s += "s";
				}

				title += "Severe Weather Alert" + s;
				mAlertTitle = title;

				item.setVisible(true);
			} else {
				item.setVisible(false);
			}

		} else {
			item.setVisible(false);
		}

		return true;

	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    appContext.savePermissionAccessFineLocation(PackageManager.PERMISSION_GRANTED);

                } else {
                    appContext.savePermissionAccessFineLocation(PackageManager.PERMISSION_DENIED);
                }

                refresh();
            }

        }
    }

	@Override
	protected void onResume() {
		// The filter carries the default category, so broadcasts with ACTION_RESP are received
		// only if they carry that category as well.
		IntentFilter filter = new IntentFilter(
				ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A pause without a stop left the earlier receiver registered; it is replaced.
		if (receiver != null)
			try { unregisterReceiver(receiver); } catch (IllegalArgumentException e) {}
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);


        // Recovers the billing helper if onDestroy has nulled it.
        if (mHelper == null)
            mHelper = appContext.getIabHepler();

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Get tracker.
		Tracker t = appContext.getTracker(
				ArcusApplication.TrackerName.APP_TRACKER);

		t.setScreenName("MainActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	@Override
	public void onStop() {
		// The field stays set after unregistering, so the next onResume tries to unregister it
		// again; the IllegalArgumentException thrown for an already removed receiver is caught in
		// both places.
		if (receiver != null)
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {

			}

		System.gc();

		super.onStop();
	}

	// Menu Items

	// Changelog

	public boolean changelog(MenuItem item) {
		// The dialog builder comes ready-made from Functions; it is only shown here.
		AlertDialog.Builder changelog = Functions.getChangelogDialog(this);

		changelog.show();
		return true;
	}

	// Rate

	public boolean rate(MenuItem item) {


		// Cancel just closes the dialog; Rate opens the app's store page in whatever app handles
		// the view intent.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Rate Arcus");
		builder.setMessage(
				"Thanks for wanting to rate Arcus.\n\n" +
                "If you were planning on rating due to a bug or a something " +
				"less than desireable, hit Cancel and please send me an email first, " +
				"so I can resolve the issue. \n\n" +
				"If you love Arcus... carry on my friend."
		).setCancelable(
				true
		).setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				}).setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky"));
				startActivity(intent);

			}
		});

		AlertDialog alert = builder.create();
		alert.show();

		return true;




	}

	// Refresh

	public Void refresh(MenuItem item) {

		// Spinners are shown first; with a connection the service is started 1500 ms later, and
		// offline they are stopped again after a message.
		setRefreshLayouts();

		if (Functions.isNetworkConnected(appContext)) {
			Intent notifyIntent = new Intent(this, RequestService.class);
			notifyIntent.putExtra("source", "mainActivity");
			notifyIntent.putExtra("forceCurrent", false);
			notifyIntent.putExtra("getAltLocation", false);

            final Intent refresh_intent = notifyIntent;

            final Handler refresh_handler = new Handler();
            refresh_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startService(refresh_intent);
                }
            }, 1500);


		} else {
			Toast msg = Toast.makeText(appContext, "Connection Error.",
					Toast.LENGTH_SHORT);
			msg.show();
			stopRefreshLayouts();
		}

		// The return type is the boxed Void, so null is the only value it can return.
		return null;
	}
	
	// Alert

	public boolean alert(MenuItem item) {
		
		// Title and text come from the last onPrepareOptionsMenu pass; both stay null if no alerts
		// were ever parsed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mAlertTitle);
		builder.setMessage(mAlertText)
				.setCancelable(true)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {

									}
								});
		AlertDialog alert = builder.create();
		alert.show();

		return true;
		
	}

    public boolean listLocation(MenuItem item) {

            Intent intent = new Intent(this,
                    ListLocationActivity.class);
            startActivity(intent);

            return true;
    }
	
	// Report

	public boolean report(MenuItem item) {
		// A send intent with a generic binary type and a chooser lets the user pick any app that
		// handles it.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("application/octet-stream");
		i.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.email_address) });

		// Forecast Report Subject Line

		String subject = getString(R.string.app_name);

		String packageName = "";

		try {
			PackageInfo pInfo = appContext.getPackageManager()
					.getPackageInfo(appContext.getPackageName(), 0);
			// With a version name of 1.2, the subject becomes app name, a space, 1.2 and " -
			// Forecast Report"; if lookup fails the name is empty and two spaces follow the app
			// name.
			packageName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		subject += " " + packageName + " - Forecast Report";

		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		// Post-subject line text

		String text = Functions.buildReportEmailText(appContext);
		
		i.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(i, "Send Mail"));

		return true;
		
	}

	// Search
	
	public boolean search(MenuItem item) {
		return true;

	}

	// Settings

	public boolean settings(MenuItem item) {
		Intent i = new Intent(this, SettingsActivity.class);
		startActivity(i);
		return true;
		
	}

	/**
	 * Closes the drawer first and waits 250 ms before navigating, so the close animation can run
	 * before another screen appears.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position,
				long id) {
            mDrawerLayout.closeDrawer(mDrawerList);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					selectItem(position);
				}
			}, 250);
		}
	}

	private void selectItem(int position) {
		// Passes 0 as the last argument, whereas the material drawer's listener in onCreate passes
		// 1 for the same call.
		Functions.goToMenuItem(this, position, 0);
	}

	public void setupNavigationDrawer() {

		// The nav drawer

		mActionBar = (Toolbar) findViewById(R.id.toolbar);

		mListMenuItems = getResources().getStringArray(R.array.menu_array);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// Rows come from the menu_array resource; a tapped position goes through
		// DrawerItemClickListener to Functions.goToMenuItem.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, mListMenuItems));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// enable ActionBar app icon to behave as action to toggle nav drawer

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				mActionBar, R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {

			}
		};

		// The toggle is also the drawer listener, so its own state follows the drawer's open and
		// close events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}
	
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.velbevio.darksky.intent.action.MESSAGE_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {

			// The service's response extra is either one of three error keywords or other text; it
			// is then passed to updateUI as fallback forecast data.
			String result = intent.getStringExtra("response");
			
			// Spinners stop on every response, success or error, before the screen is redrawn.
			stopRefreshLayouts();
			
			// show error toast

			if (result.equals(new String("Location"))
					|| result.equals(new String("Connection"))
					|| result.equals(new String("Response"))) {

				Toast msg = Toast.makeText(context, result + " Error.",
						Toast.LENGTH_LONG);
				msg.show();

			}

            try {
                // updateUI declares NumberFormatException and IOException; both are dropped here
                // so a failed reload leaves the current screen as it is.
                updateUI(result);
            } catch (NumberFormatException e) {

            } catch (IOException e){

            }

		}
	}

    /**
     * Carries one snapshot of the forecast fields so the pager data is set in doInBackground and
     * redrawn in onPostExecute without reading the activity's fields again.
     */
    class UpdatePagerTask extends AsyncTask<MainFragmentPagerAdapter, Void, Void> {
        public String aApiData;
        public String aLocStr;
        public String aLat;
        public String aLon;
        public Boolean aPauseRefresh;
        public String aDownDate;
        private MainFragmentPagerAdapter aPagerAdapter;
        public MainActivity mActivity;

        public UpdatePagerTask(MainActivity mActivity, String apiData, String locStr,
                               String lat, String lon, String downDate, Boolean pauseRefresh) {
            this.mActivity = mActivity;
            this.aApiData = apiData;
            this.aLocStr = locStr;
            this.aLat = lat;
            this.aLon = lon;
            this.aDownDate = downDate;
            this.aPauseRefresh = pauseRefresh;
        }

        @Override
        protected Void doInBackground(MainFragmentPagerAdapter... adapter) {
            try {
                // Only the first adapter passed to execute is used; every caller in this class
                // passes pagerAdapter.
                aPagerAdapter = adapter[0];

                System.out.println("Radar: setting data " + aLat);

                // The final true is passed in every call from here; any exception from setData is
                // dropped, and the redraw still follows.
                aPagerAdapter.setData(aApiData, aLocStr,
                        aLat, aLon, aDownDate, true);
            } catch (Exception e) {

            }
            return null;
        }

        protected void onPostExecute(Void result) {

            // Waits 1000 ms on the main thread before telling the pager its data changed, then
            // stops the spinners; an IllegalStateException from the redraw is ignored so the
            // spinners still stop.
            final Handler refresh_handler = new Handler();
            refresh_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        aPagerAdapter.notifyDataSetChanged();
                    } catch (IllegalStateException e) {

                    }
                    mActivity.stopRefreshLayouts();
                }
            }, 1000);

        }
    }

	/**
	 * Only shows the notice; the button closes the dialog and starts no update.
	 */
	public void alertVersion() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
		alertDialog.setTitle("Update Available");
		alertDialog.setMessage("There is a new version of Arcus available. Please update!");
		alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();

	}

	public boolean prokey(MenuItem item) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky.pro"));
		startActivity(intent);
		return true;

	}

	public boolean purchase(MenuItem item) {

        Intent intent = new Intent(this,
                PurchaseActivity.class);

        // CLEAR_TOP brings an existing purchase screen in this task forward and closes activities
        // above it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
		return true;

	}

	public void setRefreshLayouts() {

        // the pages live in the platform FragmentManager that the pager adapter was given
        android.app.FragmentManager fragmentManager = this.getFragmentManager();

        try {
            // Each attached page is scanned for four swipe containers, for now, hourly, daily and
            // error views; pages hold any subset, and absent ones return null.
            List<android.app.Fragment> fragments = fragmentManager.getFragments();

            if (fragments == null) return;

            for (int i = 0; i < fragments.size(); i++) {
                android.app.Fragment fragment = fragments.get(i);

                View v = null;

                // A page without a view yet gives a null view; the NullPointerException from each
                // findViewById is then caught per container, so the loop still reaches every page.
                try {
                    v = fragment.getView();
                } catch (NullPointerException e) {
                    continue;
                }

                try {
                    SwipeRefreshLayout refreshNow;
                    refreshNow = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_now);
                    if (refreshNow != null) {
                        // Spinning is only turned on where it is off, so repeated calls leave
                        // running spinners alone.
                        if (!refreshNow.isRefreshing())
                            refreshNow.setRefreshing(true);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshHourly;
                    refreshHourly = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_hour_summary);
                    if (refreshHourly != null) {
                        if (!refreshHourly.isRefreshing())
                            refreshHourly.setRefreshing(true);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshWeekly;
                    refreshWeekly = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_day);
                    if (refreshWeekly != null) {
                        if (!refreshWeekly.isRefreshing())
                            refreshWeekly.setRefreshing(true);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshError;
                    refreshError = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_error);
                    if (refreshError != null) {
                        if (!refreshError.isRefreshing())
                            refreshError.setRefreshing(true);
                    }
                } catch (NullPointerException e) {

                }
            }
        } catch (NullPointerException e) {

        }
	}

	/**
	 * Mirror of setRefreshLayouts: the same four containers on each attached page are switched off
	 * only where they are spinning.
	 */
	public void stopRefreshLayouts() {

		android.app.FragmentManager fragmentManager = this.getFragmentManager();

        try {
            List<android.app.Fragment> fragments = fragmentManager.getFragments();

            if (fragments == null) return;

            for (int i = 0; i < fragments.size(); i++) {
                android.app.Fragment fragment = fragments.get(i);

                View v = null;

                try {
                    v = fragment.getView();
                } catch (NullPointerException e) {
                    continue;
                }

                try {
                    SwipeRefreshLayout refreshNow;
                    refreshNow = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_now);
                    if (refreshNow != null) {
                        if (refreshNow.isRefreshing())
                            refreshNow.setRefreshing(false);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshHourly;
                    refreshHourly = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_hour_summary);
                    if (refreshHourly != null) {
                        if (refreshHourly.isRefreshing())
                            refreshHourly.setRefreshing(false);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshWeekly;
                    refreshWeekly = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_day);
                    if (refreshWeekly != null) {
                        if (refreshWeekly.isRefreshing())
                            refreshWeekly.setRefreshing(false);
                    }
                } catch (NullPointerException e) {

                }

                try {
                    SwipeRefreshLayout refreshError;
                    refreshError = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_error);
                    if (refreshError != null) {
                        if (refreshError.isRefreshing())
                            refreshError.setRefreshing(false);
                    }
                } catch (NullPointerException e) {

                }
            }
        } catch (NullPointerException e) {

        }
	}

	/**
	 * Reloads the stored rows for the current default location, then pushes them to the pager,
	 * footer and options menu; the argument is used as forecast data only when no stored forecast
	 * row exists.
	 */
	public Void updateUI(String apiData) throws NumberFormatException, IOException {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);

		// Update UI
		int currentLocationId = prefs.getInt("pref_defaultLocationId", 0);

		String apiData2 = apiData;

		try {

			// Try to get the new ApiData

			mDatasource.open();
			Cursor forecast = mDatasource
					.getForecastByLocationId(currentLocationId);
			// With no forecast row, apiData2 keeps the argument and the location name and download
			// time keep their previous values.
			if (forecast.getCount() > 0) {
				forecast.moveToFirst();
				apiData2 = forecast.getString(forecast
						.getColumnIndex("api_data"));
				mLocationString = forecast
						.getString(forecast
								.getColumnIndex("location_string"));
				mDownloadDatetime = forecast
						.getString(forecast
								.getColumnIndex("download_datetime"));
			}

			Cursor loc = mDatasource.getLocationById(currentLocationId);
			if (loc.getCount() > 0) {
				loc.moveToFirst();
				mLat = loc.getString(
						loc.getColumnIndex("latitude"));
				mLon = loc.getString(
						loc.getColumnIndex("longitude"));
			} else {
				mApiData = "Loading";
			}

			forecast.close();
			loc.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// mApiData ends up as the stored row's data when one exists, otherwise the argument, so
		// the "Loading" value set just above does not last.
		mApiData = apiData2;
        // For location id 0 the coordinates come from the live fix instead of the database; with
        // no fix both become "0.0".
        if (currentLocationId==0) {
			// Check current location and return coordinates

			LocationHelper lh = new LocationHelper(this);
			Location currentLoc = lh.getLocation(this, true, false);

			if (currentLoc != null) {
				mLat = String.valueOf(currentLoc.getLatitude());
				mLon = String.valueOf(currentLoc.getLongitude());
			} else {
				mLat = "0.0";
				mLon = "0.0";
			}
		}

        // The pager is refreshed from a copy of the current fields; spinners are stopped by the
        // task's post-execute step about a second after it finishes.
        new UpdatePagerTask(this, mApiData, mLocationString,
                mLat, mLon, mDownloadDatetime, mPauseRefresh).execute(pagerAdapter);

		try {
			Functions.setFooter(this, mDownloadDatetime, true);
		} catch (ParseException e) {
			
		}

		// The refresh hint view is hidden once any data has been handed to the pager.
		TextView location = (TextView) findViewById(R.id.main_refresh_view);
		location.setVisibility(View.GONE);

		// Tell Android to refresh options menu (to take care of alerts)

		invalidateOptionsMenu();

		return null;

	}

	/**
	 * Shows spinners, then rebuilds the pager from the fields already held, without reading the
	 * database or asking the service.
	 */
	public void updatePager() {

		setRefreshLayouts();
		new UpdatePagerTask(this, mApiData, mLocationString,
				mLat, mLon, mDownloadDatetime, true).execute(pagerAdapter);

	}

	/**
	 * Created and registered in onResume, and unregistered in onStop.
	 */
	private ResponseReceiver receiver;

	public void refresh() {

		// Online, the service is started at once; offline, spinners stop, the screen is redrawn
		// from stored data by passing an empty string as fallback, and a message is shown.
		if (Functions.isNetworkConnected(appContext)) {
			Intent notifyIntent = new Intent(this, RequestService.class);
			notifyIntent.putExtra("source", "mainActivity");
			notifyIntent.putExtra("forceCurrent", false);
			notifyIntent.putExtra("getAltLocation", false);
			startService(notifyIntent);
		} else {
			stopRefreshLayouts();

			// Update UI with local data

			try {
				updateUI(new String(""));
			} catch (NumberFormatException e) {

			} catch (IOException e) {

			}

			// Show error toast

			Toast msg = Toast.makeText(appContext, "Connection Error",
					Toast.LENGTH_SHORT);
			msg.show();

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity handles configuration changes itself, so the pager data is pushed again and
		// the drawer toggle is told of the new configuration.
		new UpdatePagerTask(this, mApiData, mLocationString,
				mLat, mLon, mDownloadDatetime, true).execute(pagerAdapter);
		mDrawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

}
