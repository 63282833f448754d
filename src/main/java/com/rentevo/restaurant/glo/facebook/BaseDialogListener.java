/*
 * Default Facebook dialog callbacks: both error kinds are logged under the "Facebook" tag, and
 * cancelling does nothing.
 */
package com.rentevo.restaurant.glo.facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

/**
 * Logs dialog failures and cancels; subclasses handle what they need.
 */
public abstract class BaseDialogListener implements DialogListener {
	public void onFacebookError(FacebookError e) {
		Log.e("Facebook", "dialog error: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Log.e("Facebook", "dialog error: " + e.getMessage());
	}

	/**
	 * Cancelling is silent here; subclasses that must react to it override this.
	 */
	public void onCancel() {
	}
}
