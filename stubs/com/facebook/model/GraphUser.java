package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK (a sign-in service): a user's graph object. */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}
}
