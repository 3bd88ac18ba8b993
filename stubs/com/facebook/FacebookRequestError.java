package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service): the error of a graph request. */
public class FacebookRequestError {
	private final String message;

	public FacebookRequestError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
