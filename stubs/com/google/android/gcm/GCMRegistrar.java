package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library: the registration id is the one that a REGISTRATION intent
 * handed to GCMBaseIntentService, kept in the app's preferences; "" before registration.
 */
public final class GCMRegistrar {
	static final String PREFERENCES = "gcm";
	static final String REGISTRATION_ID = "registration_id";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(REGISTRATION_ID, registrationId).commit();
	}
}
