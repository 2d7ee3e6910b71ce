/*
 * Shows the purchase screen and starts in-app billing flows for four products through an IabHelper
 * obtained from the application and held in the static field mHelper. onCreate fetches mHelper and
 * applies the saved theme before super.onCreate, then builds the drawers and inserts a
 * PurchaseFragment. Each buy method launches a flow with its product id, request code and tag, and
 * the result comes back through onActivityResult, which must pass it to
 * mHelper.handleActivityResult. onDestroy disposes of the helper and clears mHelper, and onResume
 * fetches it again when it is null.
 */
package com.velbevio.darksky.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.widget.ListView;
import android.widget.Toast;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.R;
import com.velbevio.darksky.billing.IabHelper;
import com.velbevio.darksky.fragment.PurchaseFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

@SuppressWarnings("deprecation")
public class PurchaseActivity extends ArcusFragmentActivity {
	private Toolbar mActionBar;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mListMenuItems;
	ArcusApplication appContext;
	/**
	 * Static, so it is shared by every instance of this class: one instance's onDestroy clears it
	 * for all of them, and onResume fetches it again.
	 */
	public static IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ArcusApplication) getApplicationContext();
		mHelper = appContext.getIabHepler();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		Functions.changeTheme(this, prefs.getString("pref_theme_material", "ArcusLightThemeMaterial"));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);
		setupNavigationDrawer();
		try {
			setSupportActionBar(mActionBar);
		} catch (Throwable t) {}
		appContext.getDrawer(mActionBar,savedInstanceState,this).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
			@Override
			public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				Functions.goToMenuItem(PurchaseActivity.this, position, 3);
				return false; // not consumed: the drawer closes itself
			}
		}).build();

		// Same replace pattern as after a restore; checkPurchases(View) repeats it to redraw the
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.purchase_frame, new PurchaseFragment()).commit();
	}

	private void selectItem(int position) {
		Functions.goToMenuItem(this, position, 2);
	}
	
	/**
	 * Delegates the inventory query to the application, which owns the billing state.
	 */
	public void checkPurchases(){
		appContext.queryInventory();
	}
	
	/**
	 * The Purchases Restored toast is shown unconditionally, without depending on any result from
	 * queryInventory; a new PurchaseFragment then replaces the current one so it is drawn again.
	 */
	public void checkPurchases(View v){
		checkPurchases();
		String message = "Purchases Restored";
		Toast toast = Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT);
		toast.show();
		getSupportFragmentManager().beginTransaction().replace(R.id.purchase_frame, new PurchaseFragment()).commit();
	}
	
	/**
	 * An IllegalStateException from launchPurchaseFlow is swallowed, so the tap then has no
	 * visible effect. The same pattern holds for the three buy methods below, which differ only in
	 * product id, request code and tag.
	 */
	public void buyPlusFull(View v){
		try{
			mHelper.launchPurchaseFlow(this,
					"arcus_everything", 10003,
					appContext.getPurchasedFinishedListener(), "ArcusFull");
		} catch (IllegalStateException e){
			
		}
	}

	
	public void buyPlusRadar(View v){
		try{
			mHelper.launchPurchaseFlow(this,
					"arcus_plus_radar", 10004,
					appContext.getPurchasedFinishedListener(), "ArcusRadar");
		} catch (IllegalStateException e){
			
		}
	}
	
	public void buyPlusData(View v){
		try{
			mHelper.launchPurchaseFlow(this,
					"arcus_plus_data", 10002,
					appContext.getPurchasedFinishedListener(), "ArcusData");
		} catch (IllegalStateException e){
			
		}
	}
	
	public void buyPlusAdsLocation(View v){
		try{
			mHelper.launchPurchaseFlow(this,
					"arcus_plus_ads", 10001,
					appContext.getPurchasedFinishedListener(), "ArcusAds");
		} catch (IllegalStateException e){
			
		}
	}
	
	/**
	 * Nothing happens, not even super, while mHelper is null. Results that handleActivityResult
	 * does not claim go to super. The success toast depends only on RESULT_OK, whatever the
	 * request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			if(resultCode == RESULT_OK){
				Toast toast = Toast.makeText(this,   "Purchase Successful!", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.top_bar_noextra, menu);
		return true;
	}
	
	/**
	 * The trailing mHelper = null runs whether or not the helper existed, and an
	 * IllegalArgumentException from dispose is ignored.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if (mHelper != null) try { mHelper.dispose(); } catch (IllegalArgumentException e){};mHelper = null;
	 }

	/**
	 * On SDK 16 and below, and only for the one manufacturer string compared here, the menu key's
	 * down event is consumed, and onKeyUp opens the options menu itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	/**
	 * The changelog and rate items open their dialogs and then fall through, so the drawer toggle
	 * still sees every item before the superclass does.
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

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}
	
	/**
	 * Fetches the helper again if onDestroy of this or another instance cleared the static field.
	 */
	@Override
	public void onResume() {
	     super.onResume();
	     if (mHelper == null){
	    	 mHelper = appContext.getIabHepler();
	     }
	}
	
	/**
	 * Reports a screen view every time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Report the screen view to analytics
		Tracker mGaTracker = appContext.getTracker(ArcusApplication.TrackerName.APP_TRACKER);
		mGaTracker.setScreenName("PurchaseActivity");
		mGaTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Needs setContentView to have run, since it looks up the toolbar, drawer list and drawer
	 * layout in the purchase layout.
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

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	// ////////////////////////////////////////
	// /////////// MENU Methods ///////////////
	// ////////////////////////////////////////
	// Changelog
	public boolean changelog(MenuItem m) {
		AlertDialog.Builder dialog = Functions.getChangelogDialog(this);
		dialog.show();
		return true;
	}

	// Pro Key
	public boolean prokey(MenuItem m) {
		Intent goToMarket = null;
		goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.velbevio.darksky.pro"));
		startActivity(goToMarket);
		return true;
	}

	// Purchase
	public boolean purchase(MenuItem m) {
		// From this screen, FLAG_ACTIVITY_CLEAR_TOP returns to an existing instance in the task
		// instead of starting a second one.
		Intent i = new Intent(this, PurchaseActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		return true;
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

	// Settings
	public boolean settings(MenuItem m) {
		Intent settingsActivity = new Intent(this, SettingsActivity.class);
		startActivity(settingsActivity);
		return true;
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

}
