/*
 * Queues billing requests and runs them against the store's version-2 service once it is bound.
 * request() adds each request to mPendingRequests, then either drains the queue at once when
 * mService is set, or binds with this object as the connection so that onServiceConnected stores
 * the interface and drains it. Each request's run() goes through send(), which stamps the common
 * keys, and hands the store's answer to ResponseHandler's static methods. setContext must come
 * before any request, because send and the binding both use mContext, and unbind clears mService
 * so the next request binds again.
 */
package com.quavania.android.curling3d;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.quavania.billing.Consts;
import com.quavania.billing.ResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to Google Play's version-2 billing service. Requests wait in a queue until the service is
 * bound; their answers, and the purchase-state changes that Receiver gets, go to ResponseHandler.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";
	/**
	 * Null until onServiceConnected, and again after a disconnect or unbind; request() uses it to
	 * choose between running now and binding first.
	 */
	private IMarketBillingService mService;
	/**
	 * First in, first out: requests made while the binding is pending run in the order they were
	 * made once the service connects.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	private Context mContext;

	/**
	 * Inner rather than static so that send can reach the enclosing service's mContext and
	 * mService.
	 */
	abstract class BillingRequest {
		abstract void run() throws RemoteException;

		/**
		 * Writes the method, API version 2 and package name into the caller's bundle itself; it is
		 * reached only from runPendingRequests, so mService is set whenever it runs.
		 */
		Bundle send(String method, Bundle request) throws RemoteException {
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return mService.sendBillingRequest(request);
		}
	}

	class CheckBillingSupported extends BillingRequest {
		void run() throws RemoteException {
			Bundle response = send(Consts.CHECK_BILLING_SUPPORTED, new Bundle());
			// Support is reported only for response code 0; every other code is reported as false.
			ResponseHandler.checkBillingSupportedResponse(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE) == 0);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		void run() throws RemoteException {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = send(Consts.REQUEST_PURCHASE, request);
			PendingIntent checkout = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// The checkout page is started through the observer's activity before the response
			// code is handed on; without an intent, only the code is reported.
			if (checkout != null) {
				ResponseHandler.buyPageIntentResponse(checkout, new Intent());
			}
			ResponseHandler.responseCodeReceived(this, responseCode(response));
		}

		@Override
		public String toString() {
			return "RequestPurchase " + mProductId;
		}
	}

	public class RestoreTransactions extends BillingRequest {
		void run() throws RemoteException {
			// Only the response code is read from this answer.
			ResponseHandler.responseCodeReceived(this, responseCode(send(Consts.RESTORE_TRANSACTIONS, new Bundle())));
		}

		@Override
		public String toString() {
			return "RestoreTransactions";
		}
	}

	/** Declared in the manifest: the store's purchase-state changes arrive here. */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONArray orders = new JSONObject(intent.getStringExtra(Consts.INAPP_SIGNED_DATA)).getJSONArray("orders");
				for (int i = 0; i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					// The store's state number picks the enum constant by position (0 PURCHASED, 1
					// CANCELED, 2 REFUNDED); the quantity passed is always 1, and a missing
					// developerPayload arrives as "".
					ResponseHandler.purchaseResponse(Consts.PurchaseState.values()[order.getInt("purchaseState")],
							order.getString("productId"), 1, order.getLong("purchaseTime"),
							order.optString("developerPayload"));
				}
			} catch (JSONException e) {
				// A bad document ends the loop, but orders already handed on before the error stay
				// delivered.
				Log.e(TAG, "Unreadable purchase state", e);
			}
		}
	}

	private static Consts.ResponseCode responseCode(Bundle response) {
		// Maps the code by position, so RESPONSE_CODE 4 gives RESULT_ITEM_UNAVAILABLE; a bundle
		// without the key yields getInt's default of 0, which is RESULT_OK.
		return Consts.ResponseCode.values()[response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)];
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return request(new CheckBillingSupported());
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return request(new RequestPurchase(itemId, developerPayload));
	}

	public boolean restoreTransactions() {
		return request(new RestoreTransactions());
	}

	/**
	 * Returns true when the service is already connected and the queue has run synchronously;
	 * otherwise it returns bindService's result, and the request stays queued either way.
	 */
	private boolean request(BillingRequest request) {
		mPendingRequests.add(request);
		if (mService != null) {
			runPendingRequests();
			return true;
		}
		Intent bind = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		return mContext.bindService(bind, this, Context.BIND_AUTO_CREATE);
	}

	private void runPendingRequests() {
		while (!mPendingRequests.isEmpty()) {
			try {
				// The request leaves the queue before it runs, so one that throws is not tried
				// again and the loop goes on to the next.
				mPendingRequests.remove().run();
			} catch (RemoteException e) {
				// No ResponseHandler callback is made for a failed request; the warning is its
				// only trace.
				Log.w(TAG, "Billing request failed", e);
			}
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs everything that was queued while the binding was pending.
		runPendingRequests();
	}

	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound, so
			// swallowing it lets unbind be called more than once.
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// Not bound.
		}
		mService = null;
	}
}
