/*
 * Checks GooglePurchaseComponent, registered through MainActivity, against the InAppBillingStore
 * billing service. That store treats items as unpaid unless markPaid was called for them. Each
 * purchase is completed by checkout, and the outcome is read from the Unity messages and
 * plugin_isPurchaseExist.
 */
package com.quavania.pluginsystem.gp_in_app_billing_component;

import static com.quavania.Host.await;
import static com.quavania.Host.awaitUnity;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavania.Host;
import com.quavania.pluginsystem.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PurchaseComponentTest {
	/**
	 * The component is registered by this class-name string.
	 */
	static final String COMPONENT = "com.quavania.pluginsystem.gp_in_app_billing_component.GooglePurchaseComponent";

	/** The checkout page answers as the store made it: the user cancels, or a paid item's data. */
	static void checkout(MainActivity activity) {
		// The last intent sender request must use PurchaseRequestCode. Sending it starts the
		// store's page activity, whose RESPONSE_CODE (1 when the extra is absent) decides the
		// answer. Code 0 returns RESULT_OK with the page intent as data, carrying the purchase
		// data and signature; any other code returns RESULT_CANCELED with null data.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(GooglePurchaseComponent.PurchaseRequestCode, request.requestCode);
		request.send();
		Intent page = shadowOf(activity).getNextStartedActivity();
		boolean paid = page.getIntExtra("RESPONSE_CODE", 1) == 0;
		activity.onActivityResult(request.requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid ? page : null);
	}

	@Test
	public void setupLoadsInventoryAndUnpaidPurchasesFail() throws Exception {
		ActivityController<MainActivity> controller = Host.start(MainActivity.class, new Intent());
		MainActivity activity = controller.get();
		MainActivity.plugin_inicializeComponent(COMPONENT, "Shop", "OnShop", 1);
		// Before RestoreComplete, both purchase calls must return 0. After it, the same calls
		// return 2 and start a checkout.
		assertEquals(0, GooglePurchaseComponent.plugin_purchaseNonConcumableItem("gold"));
		assertEquals(0, GooglePurchaseComponent.plugin_purchaseConsumableItem("coins"));
		awaitUnity("Shop.OnShop: RestoreComplete");
		assertEquals(2, GooglePurchaseComponent.plugin_purchaseNonConcumableItem("gold"));
		await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		checkout(activity);
		awaitUnity("Shop.OnShop: PurchaseFailed");
		assertEquals(2, GooglePurchaseComponent.plugin_purchaseConsumableItem("coins"));
		checkout(activity);
		// Three messages are expected: RestoreComplete and two PurchaseFailed, one for gold and
		// one for coins. Index 2 must be the second failure.
		await(() -> unity().size() == 3);
		assertEquals("Shop.OnShop: PurchaseFailed", unity().get(2));
		assertFalse(GooglePurchaseComponent.plugin_isPurchaseExist("gold"));
		// Destroying the activity must null the helper and leave exactly one unbound service
		// connection.
		controller.pause().stop().destroy();
		assertNull(GooglePurchaseComponent.componentInstance.mHelper);
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void paidItemWithoutAValidSignatureIsNoPurchase() throws Exception {
		MainActivity activity = Host.start(MainActivity.class, new Intent()).get();
		// gold is marked paid before registration, so it is already owned at restore. The store
		// signs with a key generated per instance, and the test expects both the restored purchase
		// and the checkout answer to be refused.
		Host.inApp.markPaid("gold");
		MainActivity.plugin_inicializeComponent(COMPONENT, "Shop", "OnShop", 1);
		awaitUnity("Shop.OnShop: RestoreComplete");
		assertFalse(GooglePurchaseComponent.plugin_isPurchaseExist("gold"));
		assertEquals(2, GooglePurchaseComponent.plugin_purchaseNonConcumableItem("gold"));
		await(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		checkout(activity);
		awaitUnity("Shop.OnShop: PurchaseFailed");
		// Only RestoreComplete and PurchaseFailed are expected, so no success message follows the
		// refused purchase.
		assertEquals(2, unity().size());
		assertFalse(GooglePurchaseComponent.plugin_isPurchaseExist("gold"));
	}
}
