/*
 * Gives each billing and activity test a fresh start. start creates new store objects and
 * registers them, so a bindService with the v2 or v3 action and the store package receives them.
 * It then clears statics that would otherwise carry over within one JVM, registers the default
 * message receiver, and runs the activity through its lifecycle up to resumed. Unity messages are
 * read back from the "Unity" log tag, and await drives the main looper until a condition holds or
 * five seconds pass.
 */
package com.quavania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;
import com.android.vending.billing.MarketBillingStore;
import com.facebook.Request;
import com.facebook.Session;
import com.quavania.basecomponents.BaseComponentClass;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for tests: the stores Google Play would serve, a fresh start, and waiting. */
public final class Host {
	/**
	 * Replaced on every start, so each test scripts a store with no earlier state, for example
	 * through markPaid.
	 */
	public static MarketBillingStore market;
	public static InAppBillingStore inApp;

	public static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		market = new MarketBillingStore(app);
		inApp = new InAppBillingStore(app);
		// The registered intent pairs the action with the store package, which is what the app's
		// bind intents carry.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingStore.BIND_ACTION)
				.setPackage("com.android.vending"), new ComponentName("com.android.vending", "v2"), market);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(InAppBillingStore.BIND_ACTION)
				.setPackage("com.android.vending"), new ComponentName("com.android.vending", "v3"), inApp);
		// Statics outlive a test in one JVM; a new process starts without them.
		Session.setActiveSession(null);
		Request.graph.clear();
		BaseComponentClass.registredComponents.clear();
		// Sets the default receiver, so the expected messages read
		// "SocialObject.onReceivePushMessage: …".
		com.quavania.android.curling3d.MainActivity.registerMessageReciever("SocialObject", "onReceivePushMessage");
		// Clears ProtectedStrings' static items field, so no item list carries over from an
		// earlier test.
		ReflectionHelpers.setStaticField(com.quavania.android.curling3d.ProtectedStrings.class, "items", null);
		// setup() runs create, start, postCreate, resume and visible before returning the
		// controller.
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** What the Unity stand-in received, as "object.method: message". */
	public static List<String> unity() {
		return log("Unity");
	}

	public static List<String> log(String tag) {
		// Keeps only the message text, in the order it was logged.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/** Runs the main looper until the condition holds; background threads answer meanwhile. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// Fails with "timed out" once 5000 ms have passed, which is about 500 rounds of idling
			// and 10 ms sleeps for a condition that never holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling runs Runnables posted to the main looper, such as ResponseHandler's
			// callbacks, while the sleep gives background threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	public static void awaitUnity(String message) throws InterruptedException {
		await(() -> unity().contains(message));
	}
}
