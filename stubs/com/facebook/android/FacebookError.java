// Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError: an error answer.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookError(String pMessage) {
		super(pMessage);
	}
}
