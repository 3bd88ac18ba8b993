package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent: sessions and events are logged under the tag
 * "Flurry" instead of being reported to the analytics service.
 */
public class FlurryAgent {
	private static final String TAG = "Flurry";

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "reportLocation " + reportLocation);
	}

	public static void setContinueSessionMillis(long millis) {
		Log.i(TAG, "continueSessionMillis " + millis);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void logEvent(String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventName + " " + parameters);
	}
}
