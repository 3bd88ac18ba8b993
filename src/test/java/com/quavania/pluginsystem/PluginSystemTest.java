/*
 * Drives MainActivity under Robolectric through its static plugin_ entry points and checks what
 * they produce. The checks read the Unity messages from Host.unity(), the per-tag logs from
 * Host.log, the activities and services the activity started, and the dialogs and toasts shown.
 * Each test follows the same order: it launches the activity, registers a component by its class
 * name, and only then calls that component's static methods. Facebook logins are completed by
 * hand: login answers the login activity that the session started.
 */
package com.quavania.pluginsystem;

import static com.quavania.Host.await;
import static com.quavania.Host.awaitUnity;
import static com.quavania.Host.log;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;
import com.quavania.Host;
import com.quavania.android.curling3d.GCMIntentService;
import com.quavania.basecomponents.BaseComponentClass;
import com.quavania.pluginsystem.facebookcomponent.FacebookComponentClass;
import com.quavania.pluginsystem.flurrycomponent.FlurryComponentClass;
import com.quavania.pluginsystem.pushcomponent.PushComponentClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginSystemTest {
	/**
	 * Components are registered by class-name string, so this constant must match
	 * FacebookComponentClass's fully qualified name.
	 */
	static final String FB = "com.quavania.pluginsystem.facebookcomponent.FacebookComponentClass";

	/**
	 * A null link launches a VIEW intent with no data, and a link is parsed into the intent's
	 * data. That lets a test launch with or without a request_ids query.
	 */
	ActivityController<MainActivity> launch(String link) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
		return Host.start(MainActivity.class, intent);
	}

	/**
	 * The next activity started for result must carry Session.LOGIN_ACTION. It is answered with
	 * the given result code, so RESULT_OK and RESULT_CANCELED decide whether the session opens.
	 */
	void login(Activity activity, int result) {
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Session.LOGIN_ACTION, login.getAction());
		shadowOf(activity).receiveResult(login, result, null);
	}

	@Test
	public void startLogsAppNameAndFirstRequestId() throws Exception {
		// Of the two comma-separated ids, only 111, the first, is asserted in the FBcomponent log.
		// The first MyTag entry must start with the app name.
		launch("https://apps.example/?request_ids=111,222");
		assertTrue(log("MyTag").get(0).startsWith("Curling 3D "));
		assertTrue(log("FBcomponent").contains("Request id: 111"));
	}

	/**
	 * An empty public static subclass, so registration by getName() must also accept a class that
	 * only inherits BaseComponentClass.
	 */
	public static class Inherited extends BaseComponentClass {
	}

	@Test
	public void registrationChecksVersionAndBindsDelegates() throws Exception {
		ActivityController<MainActivity> controller = launch(null);
		// For the Facebook component, version 2 and an unknown class name are refused, while
		// version 1 is accepted. The push test below registers its component with version 2, so
		// the accepted version depends on the component.
		assertFalse(MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 2));
		assertFalse(MainActivity.plugin_inicializeComponent("no.such.Component", "Fb", "OnFb", 1));
		assertTrue(MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 1));
		assertTrue(MainActivity.plugin_inicializeComponent(Inherited.class.getName(), "In", "OnIn", 1));
		// Index 0 is the first entry in the shared registredComponents list. The assertions below
		// expect it to be bound to MainActivity's handler and send path.
		BaseComponentClass component = BaseComponentClass.registredComponents.get(0);
		assertSame(MainActivity.mHandler, component.getHandlerDelegate.getHandler());
		// Unity messages are recorded as receiver.method: text, so "Fb.OnFb: hello" shows the
		// three arguments were passed through unchanged.
		component.sendMessageDelegate.sendMessage("Fb", "OnFb", "hello");
		assertTrue(unity().contains("Fb.OnFb: hello"));
		controller.pause().resume();
		// Install published on registration and on each resume.
		assertEquals(2, log("Facebook").stream().filter(m -> m.equals("publishInstall 000000000000000")).count());
	}

	@Test
	public void facebookSessionOpensFailsAndCloses() throws Exception {
		MainActivity activity = launch(null).get();
		MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 1);
		// The first open is cancelled and must report SessionOpenFailure, after which close
		// returns false. The second open succeeds through a login. The third open needs no login()
		// call, yet it must send a second SessionOpenSuccess, making the count 2.
		assertTrue(FacebookComponentClass.plugin_openFacebookSession());
		login(activity, Activity.RESULT_CANCELED);
		assertTrue(unity().contains("Fb.OnFb: SessionOpenFailure"));
		assertFalse(FacebookComponentClass.plugin_closeFacebookSession());
		FacebookComponentClass.plugin_openFacebookSession();
		login(activity, Activity.RESULT_OK);
		assertEquals(1, unity().stream().filter(m -> m.equals("Fb.OnFb: SessionOpenSuccess")).count());
		FacebookComponentClass.plugin_openFacebookSession();
		assertEquals(2, unity().stream().filter(m -> m.equals("Fb.OnFb: SessionOpenSuccess")).count());
		assertTrue(FacebookComponentClass.plugin_closeFacebookSession());
	}

	@Test
	public void facebookUserDataArrivesOrFails() throws Exception {
		MainActivity activity = launch(null).get();
		MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 1);
		FacebookComponentClass.plugin_openFacebookSession();
		login(activity, Activity.RESULT_OK);
		// The graph is seeded only with "me", so the later request for "nobody" has nothing to
		// answer and must end in GetUserDataFailed.
		Request.graph.put("me", new JSONObject("{\"id\":\"7\",\"name\":\"Ann\"}"));
		assertTrue(FacebookComponentClass.plugin_startUserDataRequest("me", "id,name"));
		awaitUnity("Fb.OnFb: UserDataReady");
		// plugin_getUserData must return the fetched object as JSON text, here with name Ann.
		assertEquals("Ann", new JSONObject(FacebookComponentClass.plugin_getUserData()).getString("name"));
		FacebookComponentClass.plugin_startUserDataRequest("nobody", "id");
		awaitUnity("Fb.OnFb: GetUserDataFailed");
	}

	@Test
	public void facebookRequestDialogSendsOrCancels() throws Exception {
		launch(null);
		MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 1);
		// The key array {"gift"}, the value array {"stone"} and the count 1 must appear in the
		// dialog message as data: {"gift":"stone"}.
		FacebookComponentClass.plugin_sendRequestDialog("Play!", new String[] {"gift"}, new String[] {"stone"}, 1);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("data: {\"gift\":\"stone\"}"));
		// The positive button must lead to a "Request sent" toast, and the negative one, below, to
		// "Request cancelled".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "Request sent".equals(ShadowToast.getTextOfLatestToast()));
		FacebookComponentClass.plugin_sendRequestDialog("Play!", new String[0], new String[0], 0);
		// This waits for a dialog other than the first one, so the negative click goes to the
		// second request rather than the already answered dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> "Request cancelled".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Launches with request_ids, puts the graph object at path and opens the session. */
	void openSessionAfterLaunch(String requestIds, String path, String json) throws Exception {
		MainActivity activity = launch("https://apps.example/?request_ids=" + requestIds).get();
		Request.graph.put(path, new JSONObject(json));
		MainActivity.plugin_inicializeComponent(FB, "Fb", "OnFb", 1);
		// The requests receiver method is set before the session opens. The request ids from the
		// launch link can therefore only reach Unity once login completes.
		FacebookComponentClass.plugin_handleRequestsState("OnRequest");
		FacebookComponentClass.plugin_openFacebookSession();
		login(activity, Activity.RESULT_OK);
	}

	@Test
	public void launchRequestReachesUnityOnceSessionOpensThenIsDeleted() throws Exception {
		// Only id 111 is seeded; its data field is itself a JSON string. The test expects an
		// OnRequest message containing "stone" and the 111 entry to be removed from the graph.
		openSessionAfterLaunch("111,222", "111", "{\"id\":\"111\",\"data\":\"{\\\"gift\\\":\\\"stone\\\"}\"}");
		await(() -> !Request.graph.containsKey("111"));
		assertTrue(unity().stream().anyMatch(m -> m.startsWith("Fb.OnRequest: ") && m.contains("stone")));
	}

	@Test
	public void launchRequestIdThatIsNoIdIsNeitherFetchedNorDeleted() throws Exception {
		// "me" is passed as a request id and also seeded as a graph path. The test expects it to
		// be neither forwarded to Unity nor removed from the graph.
		openSessionAfterLaunch("me", "me", "{\"id\":\"7\",\"data\":\"x\"}");
		// Idling the main looper runs every posted task, so the absence checks below are not made
		// too early.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Request.graph.containsKey("me"));
		assertFalse(unity().stream().anyMatch(m -> m.startsWith("Fb.OnRequest: ")));
	}

	@Test
	public void flurrySessionsFollowTheActivityAndEventsCarryParameters() throws Exception {
		ActivityController<MainActivity> controller = launch(null);
		assertTrue(MainActivity.plugin_inicializeComponent("com.quavania.pluginsystem.flurrycomponent.FlurryComponentClass", "F", "M", 1));
		controller.pause().stop().restart();
		// The expected log puts one "end session" between two starts. Stop must end the session
		// and restart must begin a new one with the same app id.
		assertEquals(java.util.Arrays.asList("reportLocation false", "continueSessionMillis 25000",
				"start session FLURRY_APP_ID", "end session", "start session FLURRY_APP_ID"), log("Flurry"));
		// The key "level" is given twice with the values 1 and 3 and a count of 2. The event must
		// log {level=3}, so the later value wins.
		FlurryComponentClass.plugin_callFlurryEventWithParams("Won", new String[] {"level", "level"}, new String[] {"1", "3"}, 2);
		assertTrue(log("Flurry").contains("event Won {level=3}"));
	}

	@Test
	public void pushRegistersAndDeliversTheLaunchMessageOnceUnityListens() throws Exception {
		Intent intent = new Intent().putExtra("message", "invite");
		ActivityController<MainActivity> controller = Host.start(MainActivity.class, intent);
		// The activity is launched with a "message" extra of invite, and the push component
		// accepts version 2 at registration.
		assertTrue(MainActivity.plugin_inicializeComponent("com.quavania.pluginsystem.pushcomponent.PushComponentClass", "Push", "OnPush", 2));
		// Registration must start the C2DM REGISTER service with the sender extra.
		Intent register = shadowOf(controller.get()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("000000000000", register.getStringExtra("sender"));
		// Each 700 ms pause gives a late delivery time to show up. The message must not arrive
		// before plugin_onUnityReceiverSetted, nor while the activity is paused. After resume it
		// must arrive exactly once.
		Thread.sleep(700);
		assertFalse(unity().contains("Push.OnPush: invite"));
		controller.pause();
		PushComponentClass.plugin_onUnityReceiverSetted();
		Thread.sleep(700);
		assertFalse(unity().contains("Push.OnPush: invite"));
		controller.resume();
		awaitUnity("Push.OnPush: invite");
		Thread.sleep(700);
		assertEquals(1, unity().stream().filter(m -> m.equals("Push.OnPush: invite")).count());
		// The token stays empty until GCMIntentService handles a REGISTRATION intent; afterwards
		// the token equals its registration_id, reg-1.
		assertEquals("", PushComponentClass.plugin_getToken());
		Robolectric.setupService(GCMIntentService.class).onHandleIntent(
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", PushComponentClass.plugin_getToken());
	}
}
