package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK (a sign-in service): install publishing is only logged. */
public final class Settings {
	public static void publishInstallAsync(Context context, String applicationId) {
		Log.i("Facebook", "publishInstall " + applicationId);
	}
}
