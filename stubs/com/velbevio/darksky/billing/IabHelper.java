/*
 * Stand-in for the Play billing helper (IabHelper of the in-app billing v3 sample). Play billing
 * is a store service that cannot be reached here, so this helper talks to a Store that answers
 * unpaid: nothing is owned, no price is known and every purchase fails. Only code among the tests
 * may hand it another Store.
 */
package com.velbevio.darksky.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** What the billing service answers. */
	public interface Store {
		/** The owned product ids among those asked for, each with its price (null if unknown). */
		Map<String, String> owned(List<String> skus);

		/** Whether buying the product succeeds. */
		boolean buy(String sku);
	}

	static final Store UNPAID = new Store() {
		@Override
		public Map<String, String> owned(List<String> skus) {
			return new HashMap<String, String>();
		}

		@Override
		public boolean buy(String sku) {
			return false;
		}
	};

	static Store sStore = UNPAID;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static class IabResult {
		private final int mResponse;

		public IabResult(int response) {
			mResponse = response;
		}

		public boolean isSuccess() {
			return mResponse == BILLING_RESPONSE_RESULT_OK;
		}

		public boolean isFailure() {
			return !isSuccess();
		}
	}

	public static class Purchase {
		private final String mSku;

		public Purchase(String sku) {
			mSku = sku;
		}

		public String getSku() {
			return mSku;
		}
	}

	public static class Inventory {
		private final Map<String, String> mOwned;

		Inventory(Map<String, String> owned) {
			mOwned = owned;
		}

		public boolean hasPurchase(String sku) {
			return mOwned.containsKey(sku);
		}

		public String getPrice(String sku) {
			return mOwned.get(sku);
		}
	}

	private boolean mSetupDone;
	private boolean mDisposed;
	private boolean mAsyncInProgress;
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		mSetupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
		}
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
				new Inventory(sStore.owned(moreSkus)));
	}

	/**
	 * Starts a purchase; the store's answer comes back through handleActivityResult. Throws
	 * IllegalStateException while another purchase is in progress.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start purchase of " + sku + " because another operation is in progress.");
		}
		mAsyncInProgress = true;
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		handleActivityResult(requestCode, sStore.buy(sku) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || !mAsyncInProgress) {
			return false;
		}
		mAsyncInProgress = false;
		if (mPurchaseListener != null) {
			if (resultCode == Activity.RESULT_OK) {
				mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK),
						new Purchase(mPurchasingSku));
			} else {
				mPurchaseListener.onIabPurchaseFinished(
						new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE), null);
			}
		}
		return true;
	}

	public boolean isDisposed() {
		return mDisposed;
	}

	public void dispose() {
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) {
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
}
