/*
 * Answers each billing request at once with RESPONSE_CODE 0 and a new REQUEST_ID, and broadcasts
 * purchase states during the request itself, with no IN_APP_NOTIFY and GET_PURCHASE_INFORMATION
 * round trip as in Google Play's version-2 flow and no inapp_signature extra.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's version-2 store (a billing service). It answers unpaid: a purchase
 * ends CANCELED unless a test marked the item paid; a restore reports the paid items. State changes
 * go to the app as a PURCHASE_STATE_CHANGED broadcast.
 */
public class MarketBillingStore extends IMarketBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private final Context context;
	private final Set<String> paid = new HashSet<String>();
	private long nextRequestId = 1;

	public MarketBillingStore(Context context) {
		this.context = context;
	}

	/** Only a test's own call marks an item paid. */
	public void markPaid(String itemId) {
		paid.add(itemId);
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		response.putLong("REQUEST_ID", nextRequestId++);
		if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").putExtra("ITEM_ID", itemId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_UPDATE_CURRENT));
			notifyStates(packageName, Collections.singleton(itemId), request.getString("DEVELOPER_PAYLOAD"));
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			notifyStates(packageName, new ArrayList<String>(paid), "");
		}
		return response;
	}

	private void notifyStates(String packageName, Collection<String> itemIds, String developerPayload) {
		JSONArray orders = new JSONArray();
		for (String itemId : itemIds) {
			Map<String, Object> order = new HashMap<String, Object>();
			order.put("productId", itemId);
			order.put("purchaseState", paid.contains(itemId) ? 0 : 1);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("developerPayload", developerPayload);
			orders.put(new JSONObject(order));
		}
		Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName);
		changed.putExtra("inapp_signed_data", new JSONObject(Collections.singletonMap("orders", orders)).toString());
		context.sendBroadcast(changed);
	}
}
