// Stand-in for the Facebook Android SDK's com.facebook.android.DialogError: a dialog that could not run.
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
