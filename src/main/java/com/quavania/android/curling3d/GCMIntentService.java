/*
 * Receives push messages through the GCM base service. It supplies the sender id from resources
 * and logs registration events and errors. On each message it records the message type in
 * PushComponentClass.receivedPushMessage. When PushComponentClass.isMainActivityActive is false
 * and the message text is present, it posts a status-bar notification that opens MainActivity.
 */
package com.quavania.android.curling3d;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quavania.pluginsystem.pushcomponent.PushComponentClass;

import java.util.ArrayList;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected String[] getSenderIds (Context context) {
        // Returns a one-element array holding the sender_id string resource.
        ArrayList<String> dynamicSenders = new ArrayList<String>();
        dynamicSenders.add(getResources()
				.getString(com.quavania.pluginsystem.pushcomponent.R.string.sender_id));
        return dynamicSenders.toArray(new String[dynamicSenders.size()]);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        Log.w("onRegistered", registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.w("onUnregistered", "");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.w("onError", errorId);
    }

    @Override
    protected void onMessage(Context context, Intent receiveIntent) {
        Log.i("GCM_intent", "0");
        String title = receiveIntent.getStringExtra("title");
		String msg = receiveIntent.getStringExtra("message");
		String eventId = receiveIntent.getStringExtra("type");
		// This is stored before the activity check, so the type is recorded even when no
		// notification is shown, and even when it is null.
		PushComponentClass.receivedPushMessage = eventId;
        // A null message text skips the notification entirely.
        if (!PushComponentClass.isMainActivityActive && msg != null) {
			Log.w("C2DMReceiver", msg);
			try{
				// The activity class is looked up by name at runtime. If the lookup or any later
				// step throws, the catch below logs and no notification appears.
				Class<?> mainClass = Class.forName("com.quavania.pluginsystem.MainActivity"); 
				Intent intent = new Intent(this, mainClass);
				// The event type, not the message text, is passed to the activity under the
				// "message" extra.
				intent.putExtra("message", eventId);

				NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(
						com.quavania.pluginsystem.pushcomponent.R.drawable.push_icon, 
						getResources()
								.getString(com.quavania.pluginsystem.pushcomponent.R.string.app_name_for_push), 
						System.currentTimeMillis());
				// Sound and vibration use the system defaults, and auto-cancel removes the
				// notification once it is tapped.
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// The body is always the fixed invite_push string, so the received message text is
				// only logged. FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the
				// newest extra is delivered.
				notification.setLatestEventInfo(
						context, 
						title, 
						getResources()
								.getString(com.quavania.pluginsystem.pushcomponent.R.string.invite_push),
						PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
				// Id 0 is reused, so each new push replaces a notification that is still showing.
				mManager.notify(0, notification);
			}
			catch (Exception ex){
				ex.printStackTrace();
				Log.e("ReceiverError", "ActivityNotFound");
			}
		}
    }

}
