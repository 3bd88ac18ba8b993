/*
 * Parses the store's JSON purchase data once in the constructor. productId is required, and a
 * missing one throws JSONException; purchaseToken is optional and becomes "" when absent.
 * consumeAsync sends that token.
 */
package com.quavania.pluginsystem.gp_in_app_billing_component.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the store's purchase data.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		mSku = json.getString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}
}
