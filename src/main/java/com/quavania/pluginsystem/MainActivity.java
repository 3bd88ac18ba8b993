/*
 * Hosts the Unity player and acts as the hub for plugin components. onCreate publishes this
 * activity and app settings into BaseComponentClass statics, then only logs launch-intent data.
 * plugin_inicializeComponent creates a component by class name and registers it, which binds the
 * component's delegates to sendMessageToUnity and getHandler on the published instance. Each
 * lifecycle override calls the superclass first and then forwards the same event to every
 * registered component in registration order.
 */
package com.quavania.pluginsystem;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quavania.basecomponents.BaseComponentClass;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity {
	
	/**
	 * A single static handler, shared with all components through getHandler.
	 */
	public static Handler mHandler = new Handler();
	
    @Override
	protected void onCreate (Bundle savedInstanceState)
	{
        super.onCreate (savedInstanceState);
        
        // This must be set before any component registers, because registerComponent builds its
        // delegates from this instance.
        BaseComponentClass.instanceOfMainActivity = this;
        
        BaseComponentClass.appName = "test";
		BaseComponentClass.appIconId = R.drawable.app_icon;
		Log.i("MyTag",getResources().getString(R.string.app_name)+" "+R.string.app_name);
		Uri intentUri = getIntent().getData();
		Bundle intentBundle = getIntent().getExtras();
		if (intentBundle != null) {
			Log.i("Intent bundle", intentBundle.keySet().toString());
			String requestIds = intentBundle.getString("extra_launch_uri");
			if (requestIds != null) {
				if (requestIds.contains("request_ids"))
				{
					Log.i("TTT", "ddd");
				}
				Log.i("Req ID", requestIds);
			}
		}
		if (intentUri != null) {
			Log.i("Intent data", intentUri.toString());
			String requestIdParam = intentUri.getQueryParameter("request_ids");
			// This is the logged value when the link has no request_ids parameter.
			String requestId = "Not setted";
			if (requestIdParam != null) {
				// Only the first of the comma-separated ids is kept; for example, "12,34" gives
				// "12". The value is only logged.
				String[] ids = requestIdParam.split(",");
				requestId = ids[0];
			}
			Log.i("FBcomponent", "Request id: " + requestId);
		}
		Log.i("FBcomponent", "after ");
	}
    
    public static boolean	plugin_inicializeComponent(String className, String objectNameForSend, 
			String methodNameForSend, int componentVersion)
	{
		boolean inicializeResult = false;
		
		// These types must match registerComponent's signature exactly. The third is Integer, not
		// int, so componentVersion is autoboxed when invoked.
		@SuppressWarnings("rawtypes")
		Class[] genParamsClassesArray = new Class[3];
		genParamsClassesArray[0] = String.class;
		genParamsClassesArray[1] = String.class;
		genParamsClassesArray[2] = Integer.class;
		
		Method regComponent = null;
		try {
			Class<?> c = Class.forName(className);
			// This needs a public no-argument constructor. A missing class, a failed construction
			// or a missing method all fall into the catch and leave the result false.
			Object newInstance = c.newInstance();
			// getMethod also finds a registerComponent inherited from BaseComponentClass.
			regComponent = c.getMethod("registerComponent", genParamsClassesArray);
		
			// The cast unboxes the Boolean from registerComponent, where false means the version
			// did not match.
			inicializeResult = (Boolean) regComponent.invoke(newInstance, objectNameForSend, 
					methodNameForSend,
					componentVersion);
			if(!inicializeResult)
			{
				Log.e("ErrorTag","Component version mismatch: "+className);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return inicializeResult;
	}
	
	/**
	 * Target of the ISendUnityMessage delegate that registerComponent builds; forwards to the
	 * Unity player.
	 */
	public void sendMessageToUnity(String unityObject, String unityMethod, String message)
	{
		UnityPlayer.UnitySendMessage(unityObject, unityMethod, message);
	}

    
    /**
     * Target of the IGetMainActivityHandler delegate; returns the shared static handler.
     */
    public final Handler getHandler(){return mHandler;}
    
    @Override
    public void onStart() 
    {
    	super.onStart();
    	// The size is read on each pass, so a component registered during the loop is also called.
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onStart();
		}
    }
    
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onDestroy();
		}
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onPause();
		}
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onStop();
		}
    }
    
    @Override
    public void onResume() 
    {
    	super.onResume();
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onResume();
		}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Every component receives every result, so each must check requestCode itself.
    	super.onActivityResult(requestCode, resultCode, data);
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}
    
    @Override
	public void onSaveInstanceState(Bundle outState)
    {
    	// Components write into the same bundle the activity has already saved into.
    	super.onSaveInstanceState(outState);
    	for (int i = 0; i < BaseComponentClass.registredComponents.size(); i++) {

			BaseComponentClass.registredComponents.get(i).onSaveInstanceState(outState);
		}
    }

}
