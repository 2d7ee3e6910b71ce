/*
 * Lets the user reorder the three forecast tabs by dragging them in a list, and stores the order
 * as a JSON string array under the "taborder2" preference. onCreate reads that array, falling back
 * to now, next48, next7, maps each key to a display label and hands the rows to a drag-and-drop
 * list. The drop listener re-reads the same preference, moves the dragged key to its drop index
 * and writes the array back at once. The activity also sets up the navigation drawer, the
 * action-bar menu and screen-view tracking.
 */
package com.velbevio.darksky.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.terlici.dragndroplist.DragNDropListView;
import com.terlici.dragndroplist.DragNDropSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReorderActivity extends ArcusActivity {

	ArcusApplication appContext;
	private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mListMenuItems;
    private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept as a field so onStart can fetch the analytics tracker from it.
		appContext = (ArcusApplication)getApplicationContext();
		// changing themes - must be done before content is set
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Functions.changeTheme(this, sharedPref.getString("pref_theme_material","ArcusLightThemeMaterial"));

		setContentView(R.layout.reorder);

		super.onCreate(savedInstanceState);

        setupNavigationDrawer();

		Gson gson = new Gson();  

    	// Default order used when "taborder2" has never been written; the drop listener below
    	// repeats the same default, so both must change together.
    	String[] defaultSet = {"now", "next48", "next7"};
    	String defaultSetJson = gson.toJson(defaultSet);

    	// Maps stored tab keys to the labels shown in the list; a saved key missing here gets a
    	// null label, because HashMap.get returns null for unknown keys.
    	HashMap<String,String> displayMap = new HashMap<String,String>();
    	displayMap.put("now", "Now");
    	displayMap.put("next48", "Next 2 Days");
    	displayMap.put("next7", "Next 7");

		String savedSet = new String();
		// When the preference is missing, getString returns the JSON of the default array, so the
		// parse below always has input.
		savedSet = sharedPref.getString("taborder2",defaultSetJson);
		ArrayList<Map<String,String>> items = new ArrayList<Map<String,String>>();
		Integer i = 0;

		// The array's own class is passed so Gson rebuilds a String[] from the stored JSON; the
		// variable is reused to hold the saved order.
		defaultSet = gson.fromJson(savedSet, defaultSet.getClass());

		// Each row map carries the label for display and the raw key, which the drop listener
		// reads back under "name" to identify the dragged tab.
		for(String s : defaultSet) {
			HashMap<String,String> item = new HashMap<String,String>();
			item.put( "displayname", displayMap.get(s) );
			item.put( "name",s );
			items.add( item );
			i++;
		}

		DragNDropListView list = (DragNDropListView)findViewById(R.id.reorder_list_view);
		// Only "displayname" is bound to the text view; R.id.handler is passed to the adapter as
		// the id of the drag handle view.
		list.setDragNDropAdapter(new DragNDropSimpleAdapter(this,
		       items,
		       R.layout.reorder_item,
		       new String[] { "displayname" },
		       new int[] { R.id.reorder_item_text }, R.id.handler));

		list.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {

			@Override
			public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
				
			}

			// Persists the new order after each drop by starting from the stored order rather than
			// from the list, so the preference stays the single record of tab order.
			@Override
			public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
				
				Gson gson = new Gson();  

		    	String[] defaultSet = {"now", "next48", "next7"};
		    	String defaultSetJson = gson.toJson(defaultSet);

		    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(parent.getContext());

		    	String savedSetJson = sharedPref.getString("taborder2",defaultSetJson);

		    	String[] savedSet = gson.fromJson(savedSetJson, defaultSet.getClass());
		    	// Sized for exactly three tabs, matching the default set.
		    	String[] newSet = new String[3];
				// The row at the drag's start position supplies the key of the tab that moved.
				HashMap<String,String> hashData = (HashMap<String,String>)parent.getItemAtPosition(startPosition);

		    	// place the moved tab at its new position and shift the others around it
		    	Integer i = 0;
		    	// The moved key goes straight to endPosition, and the other keys fill the
		    	// remaining slots in their old order, with i skipping over endPosition. Example:
		    	// stored now, next48, next7 with next7 dropped at 0: now sees i==0 and lands at 1,
		    	// next48 lands at 2, and next7 lands at 0, giving next7, now, next48.
		    	for(String s : savedSet) {
		    		if (s.equals(hashData.get("name"))) {
		    			newSet[endPosition] = s;
		    		} else {
		    			if(i==endPosition) i++;
		    			newSet[i] = s;
		    			i++;
		    		}
		    	}

				// commit() writes synchronously, so the new order is saved before the listener
				// returns.
				sharedPref.edit().putString("taborder2", gson.toJson(newSet)).commit();
			}
		});

		Functions.setAdView(this);

	}

	/**
	 * Records a screen view named ReorderActivity each time the activity becomes visible, using
	 * the tracker from the application object stored in onCreate.
	 */
	public void onStart() {
		super.onStart();
		Tracker t = appContext.getTracker(ArcusApplication.TrackerName.APP_TRACKER);

        t.setScreenName("ReorderActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	/**** Navigation Drawer Stuff ****/
    public void setupNavigationDrawer() {
        // Fetch the list menu items from the resources
        mListMenuItems = getResources().getStringArray(R.array.menu_array);
        // Both views must exist in R.layout.reorder, which onCreate sets before calling this
        // method.
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Set the list's adapter and click listener
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,R.layout.drawer_list_item, mListMenuItems));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.holo_dark_ic_drawer, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
                ) {
		            public void onDrawerClosed(View view) {
		            }

		            public void onDrawerOpened(View drawerView) {
		            }
	    };

	    // Registering the toggle as the drawer listener lets it follow the drawer's open and close
	    // events.
	    mDrawerLayout.setDrawerListener(mDrawerToggle);

	    // Enabling the home button lets a tap on the app icon reach onOptionsItemSelected, where
	    // the toggle opens or closes the drawer.
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

    /* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        selectItem(position);
	    }
	}

	/**
	 * Closes the drawer first, then lets Functions.goToMenuItem choose the destination from the
	 * tapped position.
	 */
	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerList);
		Functions.goToMenuItem(this, position, 51);
		
	}

	/**** Top Bar dropdown menu actions ****/

	public boolean settings(MenuItem item) {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		return true;
	}

	public boolean changelog(MenuItem item) {
		AlertDialog.Builder changelog = Functions.getChangelogDialog(this);
		changelog.show();
		return true;
	}

	public boolean about(MenuItem item) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		return true;
	}

	public boolean prokey(MenuItem item) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky.pro"));
				startActivity(browserIntent);

		return true;
	}

	public boolean rate(MenuItem item) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Rate Arcus");

		// set dialog message
		String rateText = "Thanks for wanting to rate Arcus.\n\n" +
						  "If you were planning on rating due to a bug or a something less than desireable, hit Cancel and please send me an email first, so I can resolve the issue. \n\n" +
						  "If you love Arcus... carry on my friend.";

		// Cancel only dismisses the dialog; Rate opens the store listing through an ACTION_VIEW
		// intent.
		alertDialogBuilder
			.setMessage(rateText)
			.setCancelable(true)
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
				}
			})
			.setPositiveButton("Rate",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky"));
					startActivity(browserIntent);

				}
			});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

		return true;
	}

	public boolean purchase(MenuItem item) {
		Intent intent = new Intent(this, PurchaseActivity.class);
    	// If a PurchaseActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
    	// activities above it instead of stacking another copy on top.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        return true;
	}

	/**** Menu stuff ****/
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.top_bar_noextra, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The switch never returns, so even a handled item still falls through to the drawer
	    // toggle and then to the superclass.
	    switch(item.getItemId()) {
	    case R.id.top_bar_settings: 
	        settings(item);
	        break;
	    case R.id.top_bar_rate: 
	        rate(item);
	        break;
	    case R.id.top_bar_changelog: 
	        changelog(item);
	        break;
	    default:
	        break;
	    }

	    // Handle action bar item clicks here. The action bar will
	    // automatically handle clicks on the Home/Up button, so long
	    // as you specify a parent activity in AndroidManifest.xml.
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	        // A home tap consumed by the toggle stops here and does not reach the superclass.
	        return true;
	    }

	    return super.onOptionsItemSelected(item);
	}

}
