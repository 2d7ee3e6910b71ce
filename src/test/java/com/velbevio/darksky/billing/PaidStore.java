package com.velbevio.darksky.billing;

import com.velbevio.darksky.ArcusApplication;
import com.velbevio.darksky.Host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A store where every purchase succeeds: test code only. */
public class PaidStore implements IabHelper.Store {

	final Map<String, String> bought = new HashMap<String, String>();

	@Override
	public Map<String, String> owned(List<String> skus) {
		return bought;
	}

	@Override
	public boolean buy(String sku) {
		bought.put(sku, "$1.99");
		return true;
	}

	/** Makes the billing stand-in paid for the products, as the store's inventory tells the app. */
	public static void owning(String... skus) {
		PaidStore store = new PaidStore();
		for (String sku : skus) {
			store.buy(sku);
		}
		IabHelper.sStore = store;
		((ArcusApplication) Host.app()).queryInventory();
	}

	public static void unpaid() {
		IabHelper.sStore = IabHelper.UNPAID;
	}
}
