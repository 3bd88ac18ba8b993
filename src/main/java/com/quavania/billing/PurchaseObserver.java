/*
 * Serves as the base for the app's billing listener. ResponseHandler wraps each of the four
 * abstract callbacks in a Runnable and passes it to post, so they run on the looper of the handler
 * given here. startBuyPageActivity is called directly and runs on the caller's thread.
 */
package com.quavania.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quavania.android.curling3d.BillingService;

/**
 * Receives the billing answers that ResponseHandler hands on, each delivered on the observer's
 * handler, and starts the store's checkout page from its activity.
 */
public abstract class PurchaseObserver {
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Sends the checkout intent with the activity as context, code 0 and the fill-in
			// intent; a cancelled intent is only logged and reaches none of the callbacks.
			pendingIntent.send(mActivity, 0, intent);
		} catch (PendingIntent.CanceledException e) {
			Log.e("PurchaseObserver", "Checkout page could not start", e);
		}
	}

	void post(Runnable callback) {
		mHandler.post(callback);
	}
}
