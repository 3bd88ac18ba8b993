package com.quavania.social;

import static com.quavania.Host.await;
import static com.quavania.Host.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quavania.Host;
import com.quavania.android.curling3d.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VKTest {
	HttpServer server;
	/**
	 * The server handler runs on the server's threads while the test reads this list, hence a
	 * thread-safe list.
	 */
	final List<String> queries = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		Host.start(MainActivity.class, new Intent());
		SocialProxy.registerReciever("Social", "OnSocial");
		// Port 0 takes any free port, which is read back later through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			queries.add(query);
			String path = exchange.getRequestURI().getPath();
			String body = path.equals("/captcha") && !query.contains("captcha_key")
					? "{\"error\":{\"captcha_sid\":\"9\",\"captcha_img\":\"img.png\"}}" : "{\"response\":\"" + path + "\"}";
			// The bodies are ASCII, so body.length() equals the byte count written.
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body.getBytes());
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static String last() {
		List<String> messages = unity();
		return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
	}

	static long count(String code) {
		return unity().stream().filter(m -> m.equals("Social.OnSocial: " + code)).count();
	}

	/** Logs in through the login dialog's redirect; returns that dialog's web view. */
	static WebView loginRedirect(String fragment) {
		SocialProxy.vkLogin();
		shadowOf(Looper.getMainLooper()).idle();
		VKProxy dialog = (VKProxy) ShadowDialog.getLatestDialog();
		// mWebView is read by reflection. The authorize URL must carry client_id=42, which was set
		// by vkInit("42").
		WebView view = ReflectionHelpers.getField(dialog, "mWebView");
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?client_id=42&"));
		// A null fragment leaves the dialog open, so the test can then raise a page error or close
		// the dialog.
		if (fragment != null) {
			shadowOf(view).getWebViewClient().onPageStarted(view, VKProxy.REDIRECT_URL + fragment, null);
		}
		return view;
	}

	static VKDialog dialogShown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (VKDialog) ShadowDialog.getLatestDialog();
	}

	static void answer(VKDialog dialog, String url) {
		shadowOf(dialog.webView).getWebViewClient().shouldOverrideUrlLoading(dialog.webView, url);
	}

	@Test
	public void loginKeepsTokenAndLogoutForgetsIt() throws Exception {
		SocialProxy.vkInit("42");
		// The expected codes are 31 from init before login, 31 again for access_denied and for a
		// page error (counts 2 and 3), 11 for a token, 11 again from init while connected, 10 for
		// the close cross, and 13 for logout.
		assertEquals("Social.OnSocial: 31", last());
		loginRedirect("#error=access_denied");
		assertEquals(2, count("31"));
		WebView page = loginRedirect(null);
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "http://oauth.vk.com/authorize");
		assertEquals(3, count("31"));
		loginRedirect("#access_token=secret&expires_in=0&user_id=5");
		assertEquals("Social.OnSocial: 11", last());
		assertTrue(SocialProxy.vkIsConnected());
		SocialProxy.vkInit("42");
		assertEquals(2, count("11"));
		loginRedirect(null);
		ImageView cross = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mCrossImage");
		cross.performClick();
		assertEquals("Social.OnSocial: 10", last());
		SocialProxy.vkLogout();
		assertEquals("Social.OnSocial: 13", last());
		assertFalse(SocialProxy.vkIsConnected());
	}

	@Test
	public void requestReportsTheAnswerOrOneFailureAndSolvesACaptcha() throws Exception {
		SocialProxy.vkInit("42");
		loginRedirect("#access_token=secret&expires_in=0&user_id=5");
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		SocialProxy.vkRequest(base + "/users?uid=", 70, 71);
		await(() -> last().equals("Social.OnSocial: 70"));
		assertEquals("{\"response\":\"/users\"}", SocialProxy.vkGetMessage());
		// The user_id 5 from the fragment is appended after "uid=", and the token follows, giving
		// "uid=5&access_token=secret".
		assertEquals("uid=5&access_token=secret", queries.get(0));
		SocialProxy.vkRequest(base + "/fail?uid=", 70, 71);
		await(() -> last().equals("Social.OnSocial: 71"));
		int closed;
		// Binding to port 0 and closing the socket again leaves a port with nothing listening, so
		// the https request to it must fail with 75.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		SocialProxy.vkRequest("https://127.0.0.1:" + closed + "/users?uid=", 74, 75);
		await(() -> last().equals("Social.OnSocial: 75"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// After the sleep and idle, 71 and 75 must still each appear once, so neither failure is
		// reported twice.
		assertEquals(1, count("71"));
		assertEquals(1, count("75"));
		SocialProxy.vkRequest(base + "/users?uid=", 76, 77);
		SocialProxy.vkRequest(base + "/fail?uid=", 78, 79);
		// Two requests in flight must each report their own code: 76 for the success and 79 for
		// the 500.
		await(() -> count("76") == 1 && count("79") == 1);
		SocialProxy.vkRequest(base + "/captcha?uid=", 72, 73);
		await(() -> ShadowDialog.getLatestDialog() instanceof VKDialog);
		answer((VKDialog) ShadowDialog.getLatestDialog(), "vkdialog://ok?text=abc");
		// The recorded queries are users, fail, users, fail, captcha and then the captcha retry;
		// the closed port records nothing. The sixth query, index 5, must end with captcha_sid=9
		// and captcha_key=abc.
		await(() -> queries.size() == 6);
		assertTrue(queries.get(5).endsWith("&captcha_sid=9&captcha_key=abc"));
	}

	@Test
	public void wallPostAndInviteShowDialogsAndReportTheirOwnErrorTag() throws Exception {
		SocialProxy.vkInit("42");
		// This test never logs in. The codes expected are 21 for the cancelled wall post and the
		// error codes 23, 35 and 36 for the other calls.
		SocialProxy.vkPostOnWall("photo1_2", 20, 21);
		answer(dialogShown(), "vkdialog://cancel");
		assertEquals("Social.OnSocial: 21", last());
		SocialProxy.vkPostOnFriendWall("5", "photo1_2", 22, 23);
		answer(dialogShown(), "vkdialog://ok?text=hi");
		await(() -> last().equals("Social.OnSocial: 23"));
		SocialProxy.vkInviteFriend("5", 30, 35);
		await(() -> last().equals("Social.OnSocial: 35"));
		SocialProxy.vkInviteFriend("6", 32, 36);
		await(() -> last().equals("Social.OnSocial: 36"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The full list must be exactly these five codes, so each call reports once and the
		// success codes 22, 30 and 32 never appear.
		assertEquals("31,21,23,35,36", String.join(",", unity()).replace("Social.OnSocial: ", ""));
	}
}
