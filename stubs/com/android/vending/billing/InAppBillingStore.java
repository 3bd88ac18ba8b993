/*
 * Answers billing calls from an in-memory set of paid SKUs that only markPaid fills. Unlike Google
 * Play, it signs purchases with a key generated for each instance, so no app's public key verifies
 * them.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's version-3 store (a billing service). It answers unpaid: nothing is
 * owned and the checkout page's answer is "user cancelled", unless a test marked the item paid.
 * Purchases are signed with the stand-in's own key, which no app holds.
 */
public class InAppBillingStore extends IInAppBillingService.Stub {
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private final Context context;
	private final Set<String> paid = new HashSet<String>();
	private final KeyPair signingKey;

	public InAppBillingStore(Context context) throws Exception {
		this.context = context;
		signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** Only a test's own call marks an item paid. */
	public void markPaid(String sku) {
		paid.add(sku);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// Unlike Google Play, the type and continuationToken are ignored, and every paid SKU comes
		// back in one page.
		ArrayList<String> skus = new ArrayList<String>(paid);
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String sku : skus) {
			data.add(purchaseData(packageName, sku));
			signatures.add(sign(data.get(data.size() - 1)));
		}
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return owned;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent page = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
		if (paid.contains(sku)) {
			String data = purchaseData(packageName, sku);
			page.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", sign(data));
		} else {
			page.putExtra("RESPONSE_CODE", 1);
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return paid.remove(purchaseToken.substring("token.".length())) ? 0 : 8;
	}

	private String purchaseData(String packageName, String sku) {
		Map<String, Object> purchase = new HashMap<String, Object>();
		purchase.put("packageName", packageName);
		purchase.put("productId", sku);
		purchase.put("purchaseTime", System.currentTimeMillis());
		purchase.put("purchaseToken", "token." + sku);
		return new JSONObject(purchase).toString();
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(signingKey.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
