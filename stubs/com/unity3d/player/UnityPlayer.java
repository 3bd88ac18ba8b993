package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message sent to the game is logged under the tag
 * "Unity" as "object.method: message", so a run shows what the game receives.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + ": " + message);
	}
}
