/*
 * Keeps owned purchases keyed by SKU, as filled by queryInventoryAsync. A second purchase with the
 * same SKU replaces the first, and getPurchase gives null for a SKU it does not hold.
 */
package com.quavania.pluginsystem.gp_in_app_billing_component.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the store reports as owned, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public void erasePurchase(String sku) {
		mPurchases.remove(sku);
	}
}
