/*
 * Bridges a Facebook SDK session to Unity, turning each outcome into an integer code passed to
 * SocialProxy.sendMessage. The constructor must run first because it sets the static instance and
 * mHandler that the static methods dereference, and it restores or creates the active session.
 * login and init set the shared logining flag so SessionStatusCallback reports one FB_LOGIN or
 * FB_LOGINERROR per attempt. request and Feed post their work to mHandler and act only while the
 * session is open.
 */
package com.quavania.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.quavania.android.curling3d.MainActivity;

public class FBProxy 
{
	Activity activity;
	
	public static FBProxy instance;
	
	/**
	 * Added to the active session in onStart and removed in onStop, so state changes reach it only
	 * between those calls.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	/**
	 * Kept so a retry can repeat the request; the retry reads these fields, not its own arguments,
	 * so it repeats whichever request was posted last.
	 */
	public static int lastTagOkForRequest;
	public static int lastTagErrorForRequest;
	
	/**
	 * Codes sent to Unity as decimal strings, so a failed login sends "21".
	 */
	static byte FB_ERROR = 0;
	private static byte FB_LOGIN = 1;
	private static byte FB_LOGINERROR = 21;
	private static byte FB_LOGOUT = 3;
	static byte FB_FEED = 5;
	
	static String lastMessage = "";
	
	public static String lastKeyForRequest = "";
	public static int maxRetryCount = 3;
	/**
	 * Shared by all requests and reset to 0 on every final outcome.
	 */
	public static int currentRetryCount = 0;
	
	static Handler mHandler;
	
	/**
	 * True from a login or init call until the callback reports the result; state changes while it
	 * is false send nothing.
	 */
	static boolean logining;
	
	public FBProxy(Activity currentActivity, Bundle savedInstanceState, Handler handle)
	{
        instance = this;
		activity = currentActivity;
		mHandler = handle;
		Session session = Session.getActiveSession();
        if (session == null) 
        {
            if (savedInstanceState != null) 
            {
                session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
            }
            if (session == null) 
            {
                session = new Session(activity);
            }
            Session.setActiveSession(session);
            // A session built from a cached token is opened for read at once, without login UI;
            // the change is reported only if logining is already set.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) 
            {
                session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback));
            }
       }
	}
	
	public static void onStart()
	{
		Session.getActiveSession().addCallback(instance.statusCallback);
	}
	
	public static void onStop()
	{
		Session.getActiveSession().removeCallback(instance.statusCallback);
	}
	
	 private class SessionStatusCallback implements Session.StatusCallback 
	 {
		    public void call(Session session, SessionState state,Exception exception) 
		    {
		    	Log.i("plugin", "State " + state.toString());
		    	Log.d("plugin", "SessionStatusCallback");
		        // Both open states count as a successful login and a failed login sends
		        // FB_LOGINERROR; other states, such as a plain close, send nothing.
		        switch (state) 
		        {
		            case OPENED:
		            	if(logining)
		            	{
		            		logining = false;
		            		SocialProxy.sendMessage(FB_LOGIN);
		            	}
		                break;
		            case OPENED_TOKEN_UPDATED:
		            	if(logining)
		            	{
		            		logining = false;
		            		SocialProxy.sendMessage(FB_LOGIN);
		            	}
		            	break;
		            case CLOSED_LOGIN_FAILED:
		            	if(logining)
		            	{
		            		logining = false;
		            		SocialProxy.sendMessage(FB_LOGINERROR);
		            	}
		            	break;
		        }
		    }
   }
	
	public static void init(String ApplicationId, MainActivity parentActivity, Handler handle)
	{
		Log.d("plugin", "init state" + Session.getActiveSession().getState().toString());
		SessionState state = Session.getActiveSession().getState();
		// Only an already open session is reopened, silently with allowLoginUI false, so Unity
		// gets FB_LOGIN; otherwise nothing is sent and the game must call login.
		if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
        {
        	logining = true;
        	Session.openActiveSession(instance.activity, false, instance.statusCallback);
        }
	}
	
	public static boolean GetConnectionState()
	{
		Session session = Session.getActiveSession();
		if(session == null) return false;
		return session.isOpened();
	}
	
	public static String getMessage()
	{
		return lastMessage;
	}
	
	public static void request(final String key, final int tag, final int errorTag)
	{
		// When the session is not open the call is dropped and Unity gets no message.
		if (Session.getActiveSession().isOpened()) 
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					lastKeyForRequest = key;
					lastTagOkForRequest = tag;
					lastTagErrorForRequest = errorTag;
					Session session = Session.getActiveSession();
					// The key must contain ".fields=", which split reads as a regex whose dot
					// matches any character; for example "me.fields=id,name" gives path "me" and
					// fields "id,name".
					String[] param = key.split(".fields=");
					Bundle params = new Bundle();
					params.putString("fields", param[1]);
					Request request = new Request(session, param[0], params, null, new Request.Callback()
							{
								public void onCompleted(Response response) 
								{
									if(response.getGraphObject() == null)
									{
										// A missing graph object is retried up to maxRetryCount
										// times: with 3 the counter goes 0, 1, 2, 3 over three
										// retries, and the fourth failure resets it and sends
										// errorTag, four attempts in all.
										if(currentRetryCount < maxRetryCount)
										{
											currentRetryCount += 1;
											request(lastKeyForRequest, lastTagOkForRequest, lastTagErrorForRequest);
										}
										else
										{
											currentRetryCount = 0;
											SocialProxy.sendMessage(errorTag);
										}
									}
									else
									{
										currentRetryCount = 0;
										// Stored before the tag is sent so that Unity can fetch
										// the JSON through getMessage when the tag arrives.
										lastMessage = response.getGraphObject().getInnerJSONObject().toString();
										// A response with a graph object can still carry an error,
										// and then errorTag is sent.
										final boolean succeeded = (response.getError() == null);
										instance.activity.runOnUiThread(new Runnable() 
										{
											public void run()
											{
												if (succeeded)
													SocialProxy.sendMessage(tag);
												else
													SocialProxy.sendMessage(errorTag);
											}
										});
									}
								}
							});
					Request.executeBatchAsync(request);
				}
			});
		}
	}
	
	public static void Feed(final String friendId, final String linkParam, final String descriptionParam, final String nameParam, final String captionParam, final String pictureParam)
	{
		if(Session.getActiveSession().isOpened())
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					Bundle params = new Bundle();
					// An empty string leaves out its parameter, so only non-empty values reach the
					// dialog.
					if(!"".equals(friendId))
						params.putString("to", friendId);
					if(!"".equals(descriptionParam))
						params.putString("description", descriptionParam);
					if(!"".equals(nameParam))
						params.putString("name", nameParam);
					if(!"".equals(captionParam))
						params.putString("caption", captionParam);
					if(!"".equals(linkParam))
						params.putString("link", linkParam);
					if(!"".equals(pictureParam))
						params.putString("picture", pictureParam);
					WebDialog feedDialog = (
							new WebDialog.FeedDialogBuilder(instance.activity,
									Session.getActiveSession(),
									params)).setOnCompleteListener(new WebDialog.OnCompleteListener()
									{
								        public void onComplete(Bundle values, FacebookException error) {
								            // The caller gets the fixed codes FB_FEED or FB_ERROR,
								            // not tags of its own.
								            if (error == null) 
								            {
								                    SocialProxy.sendMessage(FB_FEED);
								            } 
								            else 
								            	SocialProxy.sendMessage(FB_ERROR);
								        }
									}).build();
					feedDialog.show();
				}
			});
		}
	}
	
	public static void InviteFriend(final String id)
	{
		// A feed dialog addressed to the friend, reported as FB_FEED or FB_ERROR.
		Feed(id, "", "", "", "", "");
	}
	
	public static void login()
	{
		Log.i("plugin", "login");
		logining = true;
		mHandler.post(new Runnable()
		{
			public void run()
			{
				Log.i("plugin", "run login");
				Session session = Session.getActiveSession();
				// A session that is already opened or closed cannot be opened again, so
				// openActiveSession creates a new active session with login UI allowed; a newly
				// created session is opened for read directly.
				if(session.isOpened() || session.isClosed())
				{
					Session.openActiveSession(instance.activity, true, instance.statusCallback);
				}  
		        else 
		        {
		        	session.openForRead(new Session.OpenRequest(instance.activity).setCallback(instance.statusCallback));
		        }
			}
		});
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The login UI returns through the activity's result, so the activity must forward it here
		// for the session to finish opening and fire the callback.
		Session.getActiveSession().onActivityResult( instance.activity, requestCode, resultCode, data);
	}
	
	public static void onSaveInstanceState(Bundle outState)
	{
		Session session = Session.getActiveSession();
		// Saved so that the constructor can restore the session from this bundle after the
		// activity is recreated.
		Session.saveSession(session, outState);
	}
	
	public static void logout()
	{
		Session session = Session.getActiveSession();
	    if (!session.isClosed()) 
	    {
	    	session.closeAndClearTokenInformation();
	    }
	    // Sent even when the session was already closed.
	    SocialProxy.sendMessage(FB_LOGOUT);
	}
}
