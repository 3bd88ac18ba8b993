/*
 * Drives purchases through MainActivity's static calls against the v2 store that Host registers,
 * and checks the Unity messages, the checkout activity and the saved purchase state.
 */
package com.quavania.android.curling3d;

import static com.quavania.Host.awaitUnity;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quavania.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Test
	public void noNetworkOrUnpaidPurchaseIsATransactionError() throws Exception {
		MainActivity activity = Host.start(MainActivity.class, new Intent()).get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, buyItem reports TransactionError at once and starts no activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity.buyItem("gold");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("SocialObject.onReceivePushMessage: TransactionError"), unity());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back but the item not marked paid, a checkout activity still starts and
		// a second TransactionError follows, and "gold" is not saved.
		MainActivity.buyItem("gold");
		Host.await(() -> unity().size() == 2);
		assertEquals("SocialObject.onReceivePushMessage: TransactionError", unity().get(1));
		assertEquals("com.android.vending.billing.CHECKOUT", shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(MainActivity.checkPurchasedItem("gold"));
	}

	@Test
	public void paidPurchaseIsSavedDatedAndRestored() throws Exception {
		Host.start(MainActivity.class, new Intent());
		// Marking "gold" paid is what makes the store report it as purchased.
		Host.market.markPaid("gold");
		MainActivity.buyItem("gold");
		awaitUnity("SocialObject.onReceivePushMessage: PurchaseComplete");
		assertTrue(MainActivity.checkPurchasedItem("gold"));
		// The date message comes first, in yyyy-MM-dd HH:mm:ss form, before PurchaseComplete.
		assertTrue(unity().get(0).matches("SocialObject\\.LastPurchaseDate: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		MainActivity.removeKeyFromSavedStore("gold");
		MainActivity.addKeyToSavedStore("silver");
		// Drops the cached items, so the checks below see the edited saved store: "gold" gone and
		// "silver" added.
		ReflectionHelpers.setStaticField(ProtectedStrings.class, "items", null);
		assertFalse(MainActivity.checkPurchasedItem("gold"));
		assertTrue(MainActivity.checkPurchasedItem("silver"));
		MainActivity.restoreAllPurchasedItems();
		Host.await(() -> MainActivity.checkPurchasedItem("gold"));
		// Restoring brings "gold" back, and PurchaseComplete is counted twice: once from the
		// purchase and once from the restore.
		assertEquals(2, unity().stream().filter(m -> m.endsWith("PurchaseComplete")).count());
	}
}
