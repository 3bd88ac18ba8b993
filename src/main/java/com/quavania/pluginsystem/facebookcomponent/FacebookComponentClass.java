/*
 * Connects the Facebook SDK to a host that receives string messages through sendMessageDelegate,
 * covering session login, Graph reads, app request dialogs and incoming app requests. State is
 * kept in static fields because the plugin_ entry points are static; they reach instance callbacks
 * through componentInstance, so registerComponent must succeed before any of them are called. A
 * request id found in the launch link is held in lastRequestId. It is processed once
 * plugin_handleRequestsState has armed isNeedHandleRequests and a session is open. Processing
 * reads the request, forwards its JSON, then deletes it, which clears the pending state.
 */
package com.quavania.pluginsystem.facebookcomponent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.quavania.basecomponents.BaseComponentClass;

import org.json.JSONObject;

public class FacebookComponentClass extends BaseComponentClass {
	/**
	 * Assigned only in registerComponent; the static methods and callbacks dereference it, so they
	 * throw NullPointerException before a successful registration.
	 */
	public static FacebookComponentClass componentInstance;
	/**
	 * First id taken from the launch link; reset to null when the DELETE in deleteLastRequest
	 * completes.
	 */
	public static String lastRequestId;
	public static boolean isNeedHandleRequests = false;
	public static GraphUser userData;
	/**
	 * Starts empty, so plugin_getUserData returns "" until a Graph read succeeds.
	 */
	public static String lastJsonResponse="";
	/**
	 * Host method name that receives request JSON, kept apart from sendMethodName, which carries
	 * status strings.
	 */
	public static String requestIntentDataHandler;
	
	/**
	 * Maps session transitions to host messages: CLOSED_LOGIN_FAILED sends "SessionOpenFailure",
	 * OPENED and OPENED_TOKEN_UPDATED send "SessionOpenSuccess", and every other state sends
	 * nothing.
	 */
	private Session.StatusCallback sessionStatusCallback = new Session.StatusCallback()
	{
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.i("FBComponent", "On Session statue changed wth state="+state.toString());
			if(state == SessionState.CLOSED_LOGIN_FAILED)
			{
				componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "SessionOpenFailure");
			}
			else
			{
				if(state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
				{
					
					componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName,"SessionOpenSuccess");
					// Covers the case where plugin_handleRequestsState ran before login finished,
					// so the pending request is handled once the session opens.
					if(isNeedHandleRequests && lastRequestId!=null)
					{
						componentInstance.handleLastRequest();
					}
				}
			}
		}
	};
	
	/**
	 * On error sends "GetUserDataFailed" and leaves lastJsonResponse as it was; on success stores
	 * the JSON, then sends "UserDataReady" so the host can pull it with plugin_getUserData.
	 */
	Request.Callback getUserDataCallback = new Request.Callback()
	{

		public void onCompleted(Response response) {
			
			if(response.getError()!=null)
			{
				Log.i("FBResponseError", response.getError().toString());
				componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "GetUserDataFailed");
			}
			else
			{
				Log.i("FBResponseOK", response.getGraphObject().toString());
				// Stored before the message is sent so a host that reads at once sees the new
				// data.
				lastJsonResponse = response.getGraphObject().getInnerJSONObject().toString();
				componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "UserDataReady");
			}
		}
		
	};

	@Override
	public boolean registerComponent(String SendObjectName,
			String sendMethodName, Integer requairedComponentVersion) {
		// If base registration fails, componentInstance and lastRequestId stay untouched and false
		// is returned.
		if(super.registerComponent(SendObjectName, sendMethodName, requairedComponentVersion))
		{
			componentInstance = this;
			// A launch link may carry "request_ids" as a comma list of numeric ids; only the first
			// id is kept, e.g. "111,222" gives lastRequestId "111". Any other value is ignored.
			Uri data = instanceOfMainActivity.getIntent().getData();
			if (data != null)
			{
				String rawRequestIds = data.getQueryParameter("request_ids");
				// The pattern accepts digits, underscores and commas, so "123_456,789" passes and
				// keeps "123_456".
				if (rawRequestIds != null && rawRequestIds.matches("[0-9_,]+"))
				{
					String[] requestIds = rawRequestIds.split(",");
					lastRequestId = requestIds[0];
					Log.i("FBcomponent", "Request id: "+lastRequestId);
				}	
			}
			
			// The resource is compared case-sensitively, so only the exact text "True" enables the
			// install report; onResume repeats the same check.
			if(instanceOfMainActivity.getString(R.string.is_need_use_adverising).equals("True"))
			{
				Log.i("OnResume", "Fb publishInstallAsync sended");
				Settings.publishInstallAsync(instanceOfMainActivity, instanceOfMainActivity.getString(R.string.app_id));
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int getComponentVersion() {
		COMPONENT_VERSION = 1;
		return COMPONENT_VERSION;
	}


	

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data)
	{
		// Hands login results back to the active session, which lets an opening started by
		// openActiveSession finish; with no session the result is dropped.
		if(Session.getActiveSession()!=null)
		{
			Session.getActiveSession().onActivityResult(instanceOfMainActivity, reqCode, resCode, data);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(instanceOfMainActivity.getString(R.string.is_need_use_adverising).equals("True"))
		{
			Log.i("OnResume", "Fb publishInstallAsync sended");
			Settings.publishInstallAsync(instanceOfMainActivity, instanceOfMainActivity.getString(R.string.app_id));
		}
	}

	public static boolean plugin_closeFacebookSession() 
	{
		// Returns true only when an open session was closed; a missing or unopened session gives
		// false. Closing also clears the stored token information.
		Session session = Session.getActiveSession();
        boolean result = false;
        if (session!=null) {
            if (session.isOpened())
            {
            	Log.i("FBComponent", "Try close session");
                session.closeAndClearTokenInformation();
                result = true;
            }
        }
        return result;
	}
	public static boolean plugin_openFacebookSession() 
	{
		// Returns true either when the session is already open, with success reported at once, or
		// when an opening has started; the result of a started opening arrives later through
		// sessionStatusCallback. Passing true allows the login UI to be shown.
		Session session = Session.getActiveSession();
        if (session!=null)
        {
        	if(session.isOpened())
        	{
        		Log.i("FBComponent", "Session already active");
        		componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, componentInstance.sendMethodName, "SessionOpenSuccess");
        		return true;
        	}
        	else
        	{
        		Log.i("FBComponent", "Session exist, try open");
        		if(Session.openActiveSession(instanceOfMainActivity, true, componentInstance.sessionStatusCallback)!=null)
        		{
        			Log.i("FBComponent", "Opening started");
        			return true;
        		}
        		else
        		{
        			Log.i("FBComponent", "Opening failed");
        			return false;
        		}
        	}
        }
        else
        {
        	Log.i("FBComponent", "Session not exist");
        	if(Session.openActiveSession(instanceOfMainActivity, true, componentInstance.sessionStatusCallback)!=null)
    		{
    			Log.i("FBComponent", "Opening started");
    			return true;
    		}
    		else
    		{
    			Log.i("FBComponent", "Opening failed");
    			return false;
    		}
        }
	}
	
	public static boolean plugin_startUserDataRequest(final String graphPath, final String requestedParameters)
	{
		// With no active session, returns false and sends nothing. Otherwise the request is queued
		// on the UI thread and true is returned before it completes.
		final Session session = Session.getActiveSession();
		if(session!=null)
		{
			Runnable getUserDataQuery = new Runnable()
			{

				public void run() {
					Bundle params = new Bundle();
					// "fields" limits the Graph fields returned, for example graphPath "me" with
					// requestedParameters "id,name".
					params.putString("fields",requestedParameters);
					Request getUserDataRequest = new Request(session, graphPath, params, null, componentInstance.getUserDataCallback);
					getUserDataRequest.executeAsync();
				}
				
			};
			instanceOfMainActivity.runOnUiThread(getUserDataQuery);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns the cached response, which may be empty or left over from an earlier read.
	 */
	public static String plugin_getUserData()
	{
		Log.i("UserInfo", "");
		return lastJsonResponse;
	}
	
	/**
	 * arguments and parameters are parallel arrays read up to arrayLength, so each needs at least
	 * that many entries. The outcome only shows a toast and is not sent to the host.
	 */
	public static void plugin_sendRequestDialog(final String infoMessage, final String[] arguments, final String[] parameters, final int arrayLength)
	{
		Runnable sendRequestQuery = new Runnable()
		{
			public void run() 
			{
				Bundle params = new Bundle();
				params.putString("message", infoMessage);
				if(arrayLength>0)
				{
					// Builds a JSON object by hand, with JSONObject.quote escaping each key and
					// value. For example, arguments {"a","b"} and parameters {"1","2"} give
					// {"a":"1","b":"2"}, and every value is a string.
					String badge="{";
					for(int i = 0; i<arrayLength; i++)
					{
						badge+=JSONObject.quote(arguments[i]);
						badge+=":";
						badge+=JSONObject.quote(parameters[i]);
						if(i<arrayLength-1)
						{
							badge+=",";
						}
					}
					badge+="}";
					Log.i("BADGE", badge);
					params.putString("data", badge);
				}
				
				WebDialog requestsDialog = (
						new WebDialog.RequestsDialogBuilder(instanceOfMainActivity,
						        Session.getActiveSession(),
						        params))
						        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
						            @Override
						            public void onComplete(Bundle values,
						                FacebookException error) {
						                if (error != null) {
						                    if (error instanceof FacebookOperationCanceledException) {
						                        Toast.makeText(instanceOfMainActivity.getApplicationContext(), 
						                            "Request cancelled", 
						                            Toast.LENGTH_SHORT).show();
						                    } else {
						                        Toast.makeText(instanceOfMainActivity.getApplicationContext(), 
						                            "Network Error", 
						                            Toast.LENGTH_SHORT).show();
						                    }
						                } else {
						                    // The dialog can complete without error and still send
						                    // nothing; a missing "request" key is then treated as
						                    // cancelled.
						                    final String requestId = values.getString("request");
						                    if (requestId != null) {
						                        Toast.makeText(instanceOfMainActivity.getApplicationContext(), 
						                            "Request sent",  
						                            Toast.LENGTH_SHORT).show();
						                    } else {
						                        Toast.makeText(instanceOfMainActivity.getApplicationContext(), 
						                            "Request cancelled", 
						                            Toast.LENGTH_SHORT).show();
						                    }
						                }   
						            }

						        })
						        .build();
						requestsDialog.show();
			}
			
		};
		instanceOfMainActivity.runOnUiThread(sendRequestQuery);
		
	}
	
	/**
	 * Records the handler and arms the flag. Handling starts now if an id and an open session both
	 * exist; otherwise sessionStatusCallback starts it when the session opens.
	 */
	public static void plugin_handleRequestsState(String intentHandlerMethodName)
	{
		isNeedHandleRequests = true;
		requestIntentDataHandler = intentHandlerMethodName;
		if(lastRequestId != null && Session.getActiveSession() != null && Session.getActiveSession().isOpened())
		{
			componentInstance.handleLastRequest();
			
		}
	}
	
	/**
	 * Issues a GET for lastRequestId on the UI thread. When the response has a "data" property,
	 * the whole JSON goes to requestIntentDataHandler. Any error-free response leads to deletion,
	 * even one without data. An error leaves the id and flag set, so a later session opening or
	 * plugin_handleRequestsState call tries again.
	 */
	public void handleLastRequest()
	{
		Log.i("FBcomponent", "Try handle request id");
		Runnable handleRequestQuery = new Runnable()
		{
			public void run() 
			{
				Request request = new Request(Session.getActiveSession(),
						lastRequestId, null, HttpMethod.GET,
				    new Request.Callback() {
				        public void onCompleted(Response response) {
				        	Log.i("FBcomponent", "Get request data complete");
				            GraphObject graphObject = response.getGraphObject();
				            FacebookRequestError error = response.getError();
				            if(error==null)
				            {
				            	if(graphObject!=null)
				            	{
				            		Log.i("FBcomponent", "Received with OK");
				            		if(graphObject!=null && graphObject.getInnerJSONObject()!=null)
				            		Log.i("FBcomponent", graphObject.getInnerJSONObject().toString());
				            		if(graphObject.getProperty("data")!=null)
				            		{
				            			Log.i("FBcomponent", "Send json to unity handler");
				            			componentInstance.sendMessageDelegate.sendMessage(componentInstance.sendObjectName, requestIntentDataHandler, graphObject.getInnerJSONObject().toString());
				            		}
				            	}
				            	Log.i("FBcomponent", "Try delete request");
				            	// Deleting from inside this callback ensures the request is
				            	// removed only after it has been read successfully.
				            	FacebookComponentClass.this.deleteLastRequest();
				            }
				            else
				            {
				            	Log.i("FBcomponent", error.toString());
				            }
				        }                  
				    }
				); 
				Request.executeBatchAsync(request);      
        
		                
			}
			
		};
		instanceOfMainActivity.runOnUiThread(handleRequestQuery);
	}
	
	/**
	 * Issues a DELETE for lastRequestId. Its callback clears the pending state whether or not the
	 * response carries an error.
	 */
	public void deleteLastRequest()
	{
		Runnable deleteRequestQuery = new Runnable()
		{

			public void run() 
			{
				Request request = new Request(Session.getActiveSession(),
						lastRequestId, null, HttpMethod.DELETE,
				    new Request.Callback() {
				        public void onCompleted(Response response) {
				            // Clearing both fields stops sessionStatusCallback and
				            // plugin_handleRequestsState from handling the same id again.
				            lastRequestId = null;
				            isNeedHandleRequests = false;
				            Log.i("IntentHandler","Request deleted");
				        }                  
				    }
				); 
				Request.executeBatchAsync(request);  

		
			}
			
		};
		instanceOfMainActivity.runOnUiThread(deleteRequestQuery);
	}
	
}
