/*
 * startSetup binds the store's version-3 service and reports through its listener whether in-app
 * billing is supported. mService is set only by that connection callback, so the other calls
 * depend on setup having connected. queryInventoryAsync and consumeAsync make their blocking
 * binder calls on a new thread and post the listener call through mHandler. launchPurchaseFlow
 * starts the buy page and keeps the request code and listener, which handleActivityResult later
 * matches, verifies and clears. dispose unbinds and drops the pending listener.
 */
package com.quavania.pluginsystem.gp_in_app_billing_component.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Speaks Google Play's version-3 in-app billing service. Every purchase, owned or just bought, must
 * carry a SHA1withRSA signature that the app's public key verifies; one that fails is no purchase.
 * Listeners run on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The store's codes used here are non-negative, so the helper's own codes are negative and
	 * cannot be mistaken for one of them.
	 */
	public static final int IABHELPER_ERROR = -1001;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so the async listeners run on the main thread whatever thread did
	 * the work.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Only one purchase is tracked at a time: a second launchPurchaseFlow overwrites the code and
	 * listener of the first.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// A null interface counts as code 3; otherwise the store is asked about API
					// version 3 for in-app items.
					response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				// The message depends only on whether the code is 0, so a code of 3 gives "not
				// available" with response 3 inside the result.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "In-app billing v3 is not available."));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false, onServiceConnected will not come, so the listener is
		// told code 3 right away on the caller's thread.
		if (!mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// With a null continuation token, only the first batch of owned items that the
					// store returns is read.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The loop also checks the response, so a failing code skips the lists
					// entirely; a purchase whose signature fails is left out without a separate
					// error.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						if (verifyPurchase(data.get(i), signatures.get(i))) {
							inventory.addPurchase(new Purchase(data.get(i)));
						}
					}
					// The result carries the store's code, so it is 0 even when some purchases
					// were left out.
					result = new IabResult(response, "Inventory refresh");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_ERROR, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_ERROR, "Unreadable purchase data.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// The developer payload sent with the purchase is the empty string.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt(RESPONSE_CODE);
			// On a failing code, the listener is called at once on the caller's thread with no
			// purchase, and nothing is stored, so handleActivityResult will ignore any later
			// result.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			// Stored only once the buy intent exists, and before the page starts, so the result
			// that comes back can be matched to this listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Remote exception while starting the purchase."), null);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Unable to start the purchase page."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for results that are not this purchase's, so the activity can handle them
		// itself; after the first match the listener is null, so a repeated result is ignored.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a listener that starts another purchase keeps its
		// new registration.
		mPurchaseListener = null;
		// Missing data counts as an error, and a missing response extra counts as 0. For example,
		// RESULT_CANCELED is reported as 1 whatever the data says, while RESULT_OK with an extra
		// of 7 is reported as 7.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK ? response
					: BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// A purchase whose signature does not verify is reported as -1003 with no purchase.
		if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Unreadable purchase data."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// Consumes by purchase token; the result carries the store's code, or -1001
					// when the binder call throws.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		if (mServiceConn != null) {
			// Unbinds only when startSetup has run; the field is then cleared, so a second dispose
			// skips the unbind.
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private boolean verifyPurchase(String purchaseData, String signature) {
		try {
			// The key is decoded again on every check from base64 X.509 (SubjectPublicKeyInfo)
			// bytes.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the UTF-8 bytes of the exact data string, so any change to that
			// string makes verification fail.
			verifier.update(purchaseData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (mDebugLog) {
				Log.d(TAG, "Signature verification failed: " + e);
			}
			Log.w(TAG, "Purchase refused: its signature does not verify.");
			return false;
		}
	}
}
