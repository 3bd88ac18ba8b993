/*
 * Reports analytics to Flurry. Registration turns off location reporting, sets a 25-second session
 * continuation window and opens a session. onStart and onStop then reopen and close that session
 * along with the activity's lifecycle. Two static entry points log named events, one with string
 * parameters.
 */
package com.quavania.pluginsystem.flurrycomponent;

import com.flurry.android.FlurryAgent;
import com.quavania.basecomponents.BaseComponentClass;

import java.util.HashMap;
import java.util.Map;

public class FlurryComponentClass extends BaseComponentClass {
	public static FlurryComponentClass componentInstance;
	
	public boolean registerComponent(String objName, String methodName, Integer requairedComponentVersion) {
		if (!super.registerComponent(objName, methodName, requairedComponentVersion)) {
			return false;
		}
	    componentInstance = this;
	    
        FlurryAgent.setReportLocation(false);
        // With 25000 ms, a stop followed by a start within 25 seconds continues the same Flurry
        // session instead of opening a new one.
        FlurryAgent.setContinueSessionMillis(25000L);
        FlurryAgent.onStartSession(instanceOfMainActivity, instanceOfMainActivity.getString(R.string.flurry_app_id));
        return true;
	}


	public int getComponentVersion() {
		COMPONENT_VERSION = 1;
		return COMPONENT_VERSION;
	}
	
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(instanceOfMainActivity, instanceOfMainActivity.getString(R.string.flurry_app_id));
	}
	
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(instanceOfMainActivity);
	}
	
	public static void plugin_callFlurryEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
		
	}
	
	/**
	 * Pairs arguments[i] as key with params[i] as value for each i below arrayLength, so both
	 * arrays must hold at least that many entries, and a repeated key keeps the later value. For
	 * example, keys {"level","score"} with values {"3","120"} and arrayLength 2 give a two-entry
	 * map.
	 */
	public static void plugin_callFlurryEventWithParams(String eventName, String[] arguments, String[] params, int arrayLength) {
		Map<String, String> newMap = new HashMap<String, String>();
		for (int i = 0; i < arrayLength; i++) {
			newMap.put(arguments[i], params[i]);
		}
    	FlurryAgent.logEvent(eventName, newMap);	
	}

}
