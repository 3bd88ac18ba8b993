/*
 * Tests SocialProxy's Facebook calls on the curling3d MainActivity. Each call reports a numeric
 * code to the receiver registered in start, and that code is recorded as "Social.OnSocial: code".
 * last reads the newest message, or "" when there are none. login and answerDialog idle the main
 * looper first, so posted work has run before the shadows are inspected.
 */
package com.quavania.social;

import static com.quavania.Host.await;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Request;
import com.quavania.Host;
import com.quavania.android.curling3d.MainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookProxyTest {
	MainActivity activity;

	@Before
	public void start() throws Exception {
		activity = Host.start(MainActivity.class, new Intent()).get();
		// Runs before every test, so each test starts with a fresh activity and the
		// Social/OnSocial receiver.
		SocialProxy.registerReciever("Social", "OnSocial");
	}

	static String last() {
		List<String> messages = unity();
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}

	void login(int result) {
		SocialProxy.fbLogin();
		// fbLogin's login activity may be started from posted work, so the looper is idled before
		// the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, result, null);
	}

	/**
	 * Idling after the click lets the dialog's result reach Unity before the caller checks last().
	 */
	void answerDialog(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginInitAndLogoutReportTheirCodes() throws Exception {
		// The expected codes are 21 after a cancelled login, 1 after a successful one, 1 again
		// from fbInit while connected (so the count becomes 2), and 3 after logout.
		login(Activity.RESULT_CANCELED);
		assertEquals("Social.OnSocial: 21", last());
		assertFalse(SocialProxy.fbIsConnected());
		login(Activity.RESULT_OK);
		assertEquals("Social.OnSocial: 1", last());
		assertTrue(SocialProxy.fbIsConnected());
		SocialProxy.fbInit("app");
		assertEquals(2, unity().stream().filter(m -> m.equals("Social.OnSocial: 1")).count());
		SocialProxy.fbLogout();
		assertEquals("Social.OnSocial: 3", last());
		assertFalse(SocialProxy.fbIsConnected());
	}

	@Test
	public void requestAnswersTheGraphOrRetriesThenFails() throws Exception {
		login(Activity.RESULT_OK);
		Request.graph.put("me", new JSONObject("{\"id\":\"7\",\"name\":\"Ann\"}"));
		// The graph is keyed "me", and the request string "me.fields=id,name" must find it. The
		// success code 40 is then reported, and fbGetMessage returns the object as JSON.
		SocialProxy.fbRequest("me.fields=id,name", 40, 41);
		await(() -> last().equals("Social.OnSocial: 40"));
		assertEquals("Ann", new JSONObject(SocialProxy.fbGetMessage()).getString("name"));
		SocialProxy.fbRequest("ghost.fields=id", 40, 41);
		await(() -> last().equals("Social.OnSocial: 41"));
		// "ghost" is absent from the graph, so the failure code 41 is expected, and it must be
		// reported exactly once.
		assertEquals(1, unity().stream().filter(m -> m.endsWith(": 41")).count());
	}

	@Test
	public void feedAndInviteDialogsReportSentOrError() throws Exception {
		login(Activity.RESULT_OK);
		// A confirmed feed dialog must report 5, and a declined one must report 0.
		SocialProxy.fbFeed("", "https://game.example", "Won", "Curling", "", "");
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Social.OnSocial: 5", last());
		SocialProxy.fbFeed("", "https://game.example", "Won", "Curling", "", "");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Social.OnSocial: 0", last());
		SocialProxy.fbInviteFriend("42");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		// The invite dialog's message must be exactly "to: 42\n", and confirming it must also
		// report 5.
		assertEquals("to: 42\n", shadowOf(invite).getMessage().toString());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Social.OnSocial: 5", last());
	}
}
