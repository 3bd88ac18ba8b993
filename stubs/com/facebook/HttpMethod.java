package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service): the graph request methods. */
public enum HttpMethod {
	GET, POST, DELETE
}
