/*
 * Keeps a token in the "facebook" preferences and moves a Session through SessionState: a kept
 * token opens straight away; otherwise the session waits for onActivityResult with code 64206.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's session (a sign-in service). Opening without a kept token starts
 * the login screen for a result; RESULT_OK opens the session and keeps a token, anything else
 * fails the login. Every state change goes to the session's callbacks.
 */
public class Session {
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final String STATE_KEY = "com.facebook.Session.state";
	private static Session activeSession;

	private final SharedPreferences tokenStore;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
		tokenStore = context.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		state = tokenStore.contains("token") ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			request.activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
		}
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (state != SessionState.OPENING || requestCode != LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			// Any RESULT_OK stores a random UUID as the token, with nothing read from the result
			// intent, unlike the SDK.
			tokenStore.edit().putString("token", UUID.randomUUID().toString()).commit();
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login failed"));
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		tokenStore.edit().remove("token").commit();
		setState(SessionState.CLOSED, null);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			bundle.putString(STATE_KEY, session.state.name());
		}
	}

	/**
	 * This stub ignores tokenCachingStrategy, which the SDK uses to load the token.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		String saved = bundle.getString(STATE_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = SessionState.valueOf(saved);
		session.addCallback(callback);
		return session;
	}

	private void setState(SessionState newState, Exception exception) {
		state = newState;
		// Callbacks run synchronously on the caller's thread here, whereas the SDK posts them to a
		// handler.
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
