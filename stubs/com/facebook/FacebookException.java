package com.facebook;

/** Stand-in for the Facebook SDK (a sign-in service): its base exception. */
public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
