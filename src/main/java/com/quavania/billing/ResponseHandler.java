/*
 * Relays BillingService's answers to one static PurchaseObserver. Each response method copies
 * sPurchaseObserver into a local and posts a Runnable through that copy, so the observer
 * registered when the answer came is the one called, even if unregister runs before the Runnable
 * does. With no observer registered, the answer is dropped. buyPageIntentResponse is the
 * exception: it reads the field directly and starts the checkout page without posting.
 */
package com.quavania.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.quavania.android.curling3d.BillingService;

/**
 * Hands the store's answers to the one registered PurchaseObserver, on its handler. Registering
 * again replaces the observer, so callbacks are never doubled.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the field only when the same observer is still registered, so an older observer that
	 * unregisters after being replaced does not remove the newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(final boolean supported) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Overloads are chosen by the request's static type: a RequestPurchase ends in
	 * onRequestPurchaseResponse and a RestoreTransactions ends in onRestoreTransactionsResponse.
	 */
	public static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	/**
	 * Called once per order from BillingService.Receiver, so a broadcast with three orders posts
	 * three separate callbacks.
	 */
	public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
				}
			});
		}
	}
}
