/*
 * Funnels every failed request into one handler: the state argument is dropped and I/O errors are
 * wrapped as a FacebookError, so overriding onFacebookError(FacebookError) covers both cases.
 */
package com.rentevo.restaurant.glo.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.IOException;

/**
 * Sends every failed request to onFacebookError(FacebookError), which subclasses may override.
 */
public abstract class BaseRequestListener implements RequestListener {
	public void onFacebookError(FacebookError e, Object state) {
		onFacebookError(e);
	}

	public void onIOException(IOException e, Object state) {
		onFacebookError(new FacebookError(e.getMessage()));
	}

	/**
	 * Logs fixed text when the message is null, as a wrapped IOException may have none.
	 */
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", e.getMessage() == null ? "request failed" : e.getMessage());
	}
}
