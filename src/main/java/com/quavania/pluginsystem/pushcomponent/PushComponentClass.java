/*
 * Delivers push messages to the host and registers the app for GCM. Registration keeps any
 * "message" extra from the launching intent, sends a C2DM REGISTER intent carrying the sender id,
 * and starts a timer that checks static flags every 500 ms. A pending message is forwarded only
 * when the activity is active and the host has called plugin_onUnityReceiverSetted. Registration
 * and onResume set the active flag, onPause and onStop clear it, and onDestroy cancels the timer.
 */
package com.quavania.pluginsystem.pushcomponent;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.quavania.basecomponents.BaseComponentClass;

import java.util.Timer;
import java.util.TimerTask;

public class PushComponentClass extends BaseComponentClass {
	public static boolean isMainActivityActive = false;
	public static String  receivedPushMessage = "";
	public static String  inviteMessage;
	public static PushComponentClass componentInstance;
	public static boolean isPushReceiverOnUnitySideSetted = false;
	private Timer myTimer;
	
	public boolean registerComponent(String objName, String methodName, Integer requairedComponentVersion) {
		if (!super.registerComponent(objName, methodName, requairedComponentVersion)) {
			return false;
		}
	    componentInstance = this;
	    receivedPushMessage = "";
    	myTimer = new Timer();
    	UpdateActivityTask myTimerTask = new UpdateActivityTask();
    	// The task runs at once and then every 500 ms on the timer's own thread, not the UI
    	// thread.
    	myTimer.schedule(myTimerTask, 0L, 500L);
    	
    	// Replaces the empty string set above; getStringExtra gives null when the extra is absent,
    	// which the timer task treats as no message.
    	receivedPushMessage = instanceOfMainActivity.getIntent().getStringExtra("message");
    	
    	GCMRegistrar.getRegistrationId(instanceOfMainActivity);
    	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
    	// Addressed to Google Services Framework: a service intent must name its package.
    	registrationIntent.setPackage("com.google.android.gsf");
    	// The broadcast PendingIntent identifies the requesting app to the registration service.
    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(instanceOfMainActivity, 0, new Intent(),  0));
    	registrationIntent.putExtra("sender", instanceOfMainActivity.getResources().getString(R.string.sender_id));
    	instanceOfMainActivity.startService(registrationIntent);
    			
    	inviteMessage = instanceOfMainActivity.getResources().getString(R.string.invite_push);
    	isMainActivityActive = true;
	    return true;
	}
	
	public int getComponentVersion() {
		COMPONENT_VERSION = 2;
		return COMPONENT_VERSION;
	}
	
	public void onResume() {
	    super.onResume();
	    isMainActivityActive = true;
	}
	
	public void onStop() {
	    super.onStop();
	    isMainActivityActive = false;
	}
	
	public void onPause() {
	    super.onPause();
	    isMainActivityActive = false;
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    myTimer.cancel();
	}
	
	// Forwards a pending push message once the activity is active and the Unity receiver is set
	private class UpdateActivityTask extends TimerTask {
		public void run() 
		{
			if (isMainActivityActive && receivedPushMessage != null && receivedPushMessage.length() != 0 && isPushReceiverOnUnitySideSetted)
			{
				// Copying and then clearing the field means each message is forwarded once, on a
				// later tick only if a new one arrives.
				String m = receivedPushMessage;
				receivedPushMessage = "";
	    		componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, m);
			}
		}
	 }
	
	public static void plugin_onUnityReceiverSetted() {
		isPushReceiverOnUnitySideSetted = true;
	}
	
	public static String plugin_getToken() {
		// Returns the id GCMRegistrar has stored, which can be empty until the asynchronous
		// registration started in registerComponent has completed.
		return GCMRegistrar.getRegistrationId(instanceOfMainActivity);
	}
}
