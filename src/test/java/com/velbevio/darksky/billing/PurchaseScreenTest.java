/*
 * Robolectric tests of the upgrade screen and the billing helper the application shares. Each test
 * opens PurchaseActivity and clicks its buy and restore buttons. Whether a purchase succeeds
 * depends on which store IabHelper.sStore holds. The @After method puts the unpaid store back, so
 * a PaidStore set in one test cannot carry into the next. Results are read from the arcus_bought_*
 * preferences, the Functions checks and the button labels.
 */
package com.velbevio.darksky.billing;

import static com.velbevio.darksky.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Functions;
import com.velbevio.darksky.Host;
import com.velbevio.darksky.R;
import com.velbevio.darksky.activity.PurchaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

	/**
	 * Default preferences of the app, where bought flags and prices are written.
	 */
	SharedPreferences prefs;

	@Before
	public void boot() throws Exception {
		Host.boot();
		prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	@After
	public void unpaid() {
		PaidStore.unpaid();
	}

	ActivityController<PurchaseActivity> open() throws Exception {
		return Host.<PurchaseActivity>open(new Intent(Host.app(), PurchaseActivity.class));
	}

	/**
	 * Reads a button's current label, which is either the Buy text or Purchased.
	 */
	static String button(PurchaseActivity screen, int id) {
		return ((Button) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theUpgradeScreenShowsItsOffers() throws Exception {
		PurchaseActivity screen = open().get();
		String texts = texts(screen.findViewById(R.id.purchase_frame));
		assertTrue(texts.contains("More Locations") && texts.contains("Data Updates") && texts.contains("Everything"));
		assertEquals(View.GONE, screen.findViewById(R.id.purchaseProHeader).getVisibility());
		// While unpaid, the ads button label ends right after "Buy ".
		assertEquals("Buy ", button(screen, R.id.purchaseAdsButton));

		// Installing a package named com.velbevio.darksky.pro turns hasProKey on. Only a screen
		// opened afterwards shows the pro header.
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.velbevio.darksky.pro";
		shadowOf(Host.app().getPackageManager()).installPackage(pro);
		assertTrue(Functions.hasProKey(Host.app()));
		screen = open().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.purchaseProHeader).getVisibility());
	}

	@Test
	public void unpaidEveryBuyFailsAndRestoreFindsNothing() throws Exception {
		PurchaseActivity screen = open().get();
		// With the unpaid store, each buy fails, so no label or bought flag changes. Restore still
		// toasts Purchases Restored once the host settles its queued work.
		for (int id : new int[] {R.id.purchaseAdsButton, R.id.purchaseDataButton, R.id.purchaseFullButton}) {
			screen.findViewById(id).performClick();
		}
		screen.findViewById(R.id.purchaseCheck).performClick();
		Host.settle();
		assertEquals("Purchases Restored", ShadowToast.getTextOfLatestToast());
		for (int id : new int[] {R.id.purchaseAdsButton, R.id.purchaseDataButton, R.id.purchaseFullButton}) {
			assertEquals("Buy ", button(screen, id));
		}
		assertFalse(prefs.getBoolean("arcus_bought_ads", false) || prefs.getBoolean("arcus_bought_data", false)
				|| prefs.getBoolean("arcus_bought_full", false));
	}

	@Test
	public void theSharedHelperIsSetUpAndReplacedAfterDisposal() throws Exception {
		ArcusApplication app = (ArcusApplication) Host.app();
		ActivityController<PurchaseActivity> controller = open();
		// The application hands out one shared helper. Destroying the activity must dispose it,
		// and the next request must return a new instance.
		IabHelper first = app.getIabHepler();
		controller.pause().stop().destroy();
		assertTrue(first.isDisposed());
		IabHelper second = app.getIabHepler();
		assertNotSame(first, second);
		// The replacement helper must accept an inventory query, and the query must report
		// success.
		second.queryInventoryAsync(false, null, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabHelper.IabResult result, IabHelper.Inventory inv) {
				assertTrue(result.isSuccess());
			}
		});
	}

	@Test
	public void unpaidEveryCheckStaysInForce() {
		// With no store change and no pro package installed, every paid check reports false.
		assertFalse(Functions.hasBoughtAds(Host.app()));
		assertFalse(Functions.hasBoughtData(Host.app()));
		assertFalse(Functions.hasAdsProduct(Host.app()) || Functions.hasDataProduct(Host.app()) || Functions.hasFullProduct(Host.app()));
		assertFalse(Functions.hasProKey(Host.app()));
	}

	@Test
	public void paidEachPurchaseIsRecorded() throws Exception {
		// A fresh PaidStore makes every buy succeed. After the data click only, arcus_bought_data
		// and hasBoughtData are true and the ads check stays false.
		IabHelper.sStore = new PaidStore();
		PurchaseActivity screen = open().get();
		screen.findViewById(R.id.purchaseDataButton).performClick();
		assertTrue(prefs.getBoolean("arcus_bought_data", false));
		assertTrue(Functions.hasBoughtData(Host.app()));
		assertFalse(Functions.hasBoughtAds(Host.app()));
		screen.findViewById(R.id.purchaseAdsButton).performClick();
		screen.findViewById(R.id.purchaseFullButton).performClick();
		// Restore reads the owned SKUs back from the store, so all three labels read Purchased.
		// The full product's price is saved as the $1.99 that PaidStore records for every SKU.
		screen.findViewById(R.id.purchaseCheck).performClick();
		Host.settle();
		for (int id : new int[] {R.id.purchaseAdsButton, R.id.purchaseDataButton, R.id.purchaseFullButton}) {
			assertEquals("Purchased", button(screen, id));
		}
		assertEquals("$1.99", prefs.getString("iap_full_price", ""));
	}
}
