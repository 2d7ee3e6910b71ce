package com.velbevio.darksky;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.velbevio.darksky.billing.IabHelper;
import com.velbevio.darksky.helper.LocationHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The application object: it holds the shared billing helper, the analytics trackers, the stored
 * location-permission state, and builds the material drawer of the screens.
 */
public class ArcusApplication extends Application {

	// product id → the preference that records its purchase
	static final String[][] PRODUCTS = {
			{"arcus_plus_ads", "arcus_bought_ads", "iap_ads_price"},
			{"arcus_plus_data", "arcus_bought_data", "iap_data_price"},
			{"arcus_everything", "arcus_bought_full", "iap_full_price"}};

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private IabHelper mHelper;
	private LocationHelper mLocationHelper;
	// null until saved: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED
	private Integer mPermissionAccessFineLocation;

	/**
	 * The shared helper, set up and queried. MainActivity and PurchaseActivity dispose it in
	 * onDestroy, so a disposed helper is replaced by a new one.
	 */
	public IabHelper getIabHepler() {
		if (mHelper == null || mHelper.isDisposed()) {
			mHelper = new IabHelper(this, "");
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabHelper.IabResult result) {
					if (result.isSuccess()) {
						queryInventory();
					}
				}
			});
		}
		return mHelper;
	}

	/** Asks the store what is owned and at what price, and stores both in the preferences. */
	public void queryInventory() {
		final IabHelper helper = getIabHepler();
		String[] skus = new String[PRODUCTS.length];
		for (int i = 0; i < PRODUCTS.length; i++) {
			skus[i] = PRODUCTS[i][0];
		}
		helper.queryInventoryAsync(true, Arrays.asList(skus), new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inventory) {
				if (result.isFailure()) {
					return;
				}
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ArcusApplication.this).edit();
				for (String[] product : PRODUCTS) {
					editor.putBoolean(product[1], inventory.hasPurchase(product[0]));
					String price = inventory.getPrice(product[0]);
					if (price != null) {
						editor.putString(product[2], price);
					}
				}
				editor.commit();
			}
		});
	}

	/** Records a successful purchase under its product's preference. */
	public IabHelper.OnIabPurchaseFinishedListener getPurchasedFinishedListener() {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabHelper.IabResult result, IabHelper.Purchase purchase) {
				if (result.isFailure() || purchase == null) {
					return;
				}
				for (String[] product : PRODUCTS) {
					if (product[0].equals(purchase.getSku())) {
						PreferenceManager.getDefaultSharedPreferences(ArcusApplication.this).edit()
								.putBoolean(product[1], true).commit();
					}
				}
			}
		};
	}

	public void savePermissionAccessFineLocation(int state) {
		mPermissionAccessFineLocation = state;
	}

	/** The saved state, or before any answer was saved, whether the permission is held. */
	public int getPermissionAccessFineLocation() {
		if (mPermissionAccessFineLocation != null) {
			return mPermissionAccessFineLocation;
		}
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public LocationHelper getLocationHelper() {
		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper(this);
		}
		return mLocationHelper;
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(""));
		}
		return mTrackers.get(trackerId);
	}

	/** The material drawer with the entries of R.array.menu_array, under a header. */
	public DrawerBuilder getDrawer(Toolbar toolbar, Bundle savedInstanceState, Activity activity) {
		DrawerBuilder builder = new DrawerBuilder().withActivity(activity).withToolbar(toolbar)
				.withSavedInstance(savedInstanceState).withHeader(R.layout.drawer_header);
		for (String name : getResources().getStringArray(R.array.menu_array)) {
			builder.addDrawerItems(new PrimaryDrawerItem().withName(name));
		}
		return builder;
	}
}
