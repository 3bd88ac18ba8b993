/*
 * Launches the game MainActivity through Host.start and checks what it does through the Unity log
 * tag, alert dialogs, started activities and services, and notifications. The shown and click
 * helpers idle the main looper so that work posted by the activity or a button has run before
 * anything is read.
 */
package com.quavania.android.curling3d;

import static com.quavania.Host.await;
import static com.quavania.Host.awaitUnity;
import static com.quavania.Host.log;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.facebook.Session;
import com.quavania.Host;
import com.quavania.pluginsystem.pushcomponent.PushComponentClass;
import com.quavania.web.WebActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	static ActivityController<MainActivity> launch(Intent intent) throws Exception {
		return Host.start(MainActivity.class, intent);
	}

	static AlertDialog shown() {
		// Idles first so that any posted dialog work has run before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		shown().getButton(button).performClick();
		// Runs whatever the click posted, such as the message it sends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startBindsBillingHoldsWakeLockRegistersPushAndFacebook() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent());
		// Billing is already bound by the time setup returns.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(MainActivity.mBillingService));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(controller.get()).getAllStartedServices().stream()
				.anyMatch(i -> "com.google.android.c2dm.intent.REGISTER".equals(i.getAction())));
		assertTrue(log("Flurry").contains("start session FLURRY_APP_ID"));
		assertNotNull(Session.getActiveSession());
		controller.pause();
		// Pausing releases the wake lock that resuming held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void launchMessageReachesUnityOnceAndReceiverCanMove() throws Exception {
		launch(new Intent().putExtra("message", "gift"));
		awaitUnity("SocialObject.onReceivePushMessage: gift");
		// The launch message is delivered once, and the stored incoming message reads ""
		// afterwards.
		assertEquals("", MainActivity.getInMessage());
		MainActivity.registerMessageReciever("Game", "OnMessage");
		MainActivity.InMessage = "later";
		// After re-registering, the object becomes "Game", yet incoming messages still use
		// onReceivePushMessage, while dialog tags use the registered "OnMessage".
		awaitUnity("Game.onReceivePushMessage: later");
		MainActivity.showDialog("Sure?", "Yes", "No", 1, "yes", "no");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(unity().contains("Game.OnMessage: yes"));
		// One "gift" message shows that registering again does not deliver the launch message a
		// second time.
		assertEquals(1, unity().stream().filter(m -> m.endsWith("gift")).count());
	}

	@Test
	public void noLaunchMessageSendsNothing() throws Exception {
		launch(new Intent());
		// Waits wall time only, so nothing counts as sent unless it was logged within 700 ms.
		Thread.sleep(700);
		assertTrue(unity().isEmpty());
	}

	@Test
	public void dialogsSendTheirTagsAndHide() throws Exception {
		launch(new Intent());
		MainActivity.showDialog("Saved", "OK", "", 0, "tag", "single");
		// HideDialog answers false while this dialog is up, and true once the click has closed it.
		assertFalse(MainActivity.HideDialog());
		// The negative button sends "single", the last tag, which is also the message this type-0
		// dialog ends with.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(unity().contains("SocialObject.onReceivePushMessage: single"));
		assertTrue(MainActivity.HideDialog());
		MainActivity.showDialog("Again?", "Yes", "No", 1, "again", "stop");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(unity().contains("SocialObject.onReceivePushMessage: stop"));
	}

	@Test
	public void queriesSpeakTheGivenLanguage() throws Exception {
		MainActivity activity = launch(new Intent()).get();
		MainActivity.showExitQuery("English");
		assertEquals("Exit the game?", shadowOf(shown()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		MainActivity.promptForStatisticReset("German");
		assertEquals("Statistik zurücksetzen?", shadowOf(shown()).getMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		MainActivity.showRateQuery("Russian");
		assertEquals("Вам нравится игра? Оцените её!", shadowOf(shown()).getMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		// Lower-case "russian" is accepted, and positive sends RateOk.
		MainActivity.showRateQuery("russian");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.quavania.android.curling3d#rate",
				shadowOf(activity).getNextStartedActivity().getDataString());
		MainActivity.setRateLink("https://store.example/curling");
		MainActivity.showRateQuery("Korean");
		click(DialogInterface.BUTTON_POSITIVE);
		// After setRateLink, that link opens whatever the language.
		assertEquals("https://store.example/curling", shadowOf(activity).getNextStartedActivity().getDataString());
		// The tags in order are one per click: positive, positive, negative, positive, positive.
		assertEquals(java.util.Arrays.asList("NeedExitProgram", "NeedResetStatistic", "RateCancel", "RateOk", "RateOk"),
				unity().stream().map(m -> m.substring(m.indexOf(": ") + 2)).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void flurryCallsAreLoggedWithParameters() throws Exception {
		launch(new Intent());
		MainActivity.callFlurryEvent("Won");
		// Both values use key "a", and the log shows {a=2}, so the later value wins.
		MainActivity.callFlurryEventWithParams("Score", new String[] {"a", "a"}, new String[] {"1", "2"}, 2);
		// Even with an empty argument, this call logs a RateLinkOpened event.
		MainActivity.increaseRateStatistic("");
		assertTrue(log("Flurry").containsAll(java.util.Arrays.asList("event Won", "event Score {a=2}", "event RateLinkOpened")));
	}

	@Test
	public void moreGamesWindowReportsCloseErrorAndOpensOtherLinks() throws Exception {
		MainActivity main = launch(new Intent()).get();
		MainActivity.openMoreGamesWindow("https://games.example/more");
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
		WebView view = web.findViewById(R.id.webview);
		assertEquals("https://games.example/more", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://games.example/game2");
		// A link other than close opens outside the web window as a viewing intent.
		assertEquals("https://games.example/game2", shadowOf(web).getNextStartedActivity().getDataString());
		// From here on, starting an activity that nothing resolves throws, so "nosuch:viewer"
		// shows the window tolerates a link with no viewer.
		shadowOf(web.getApplication()).checkActivities(true);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nosuch:viewer");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "close:");
		shadowOf(main).receiveResult(opened, shadowOf(web).getResultCode(), null);
		web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
		// The back key closes the window in the same way as a "close:" link.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(opened, shadowOf(web).getResultCode(), null);
		web = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
		view = web.findViewById(R.id.webview);
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "https://games.example/more");
		// A load error finishes the window, and its result becomes WebWindowError.
		assertTrue(web.isFinishing());
		shadowOf(main).receiveResult(opened, shadowOf(web).getResultCode(), null);
		assertEquals(java.util.Arrays.asList("SocialObject.onReceivePushMessage: WebWindowClosed",
				"SocialObject.onReceivePushMessage: WebWindowClosed", "SocialObject.onReceivePushMessage: WebWindowError"), unity());
	}

	@Test
	public void answersLanguageNetworkPackageAndToken() throws Exception {
		launch(new Intent());
		assertEquals(Locale.getDefault().getLanguage(), MainActivity.getLanguage());
		assertEquals("com.quavania.android.curling3d", MainActivity.getPackageNameFunc());
		// No token is present straight after launch.
		assertEquals("", MainActivity.getToken());
		assertTrue(MainActivity.isNetworkAvailable());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(MainActivity.isNetworkAvailable());
	}

	@Test
	public void pushNotifiesOnlyWhileInactiveAndKeepsTheType() throws Exception {
		PushComponentClass.isPushReceiverOnUnitySideSetted = false; // no Unity receiver takes the kept type
		GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
		assertEquals("000000000000", service.getSenderIds(service)[0]);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Your turn").putExtra("title", "Curling").putExtra("type", "turn");
		// While the activity is active, no notification is posted and the type is kept in
		// receivedPushMessage.
		PushComponentClass.isMainActivityActive = true;
		service.onHandleIntent(push);
		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals("turn", PushComponentClass.receivedPushMessage);
		PushComponentClass.isMainActivityActive = false;
		service.onHandleIntent(push.putExtra("type", "gift"));
		Notification notification = shadowOf(notifications).getNotification(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(com.quavania.pluginsystem.MainActivity.class.getName(), opens.getComponent().getClassName());
		// While inactive, the notification opens the launcher activity with the push's type, here
		// "gift", as its "message" extra, not the push's message text.
		assertEquals("gift", opens.getStringExtra("message"));
	}
}
