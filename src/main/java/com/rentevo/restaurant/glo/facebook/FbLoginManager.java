/*
 * Drives the Facebook login and logout for one activity, and init must run before either of them.
 * login opens the authorize dialog, and LoginDialogListener either saves the session and reports
 * success or sends every failure, cancel included, through loginFailed. logout announces its start
 * to SessionEvents, runs the logout request in the background, and LogoutRequestListener finishes
 * the logout on the thread that called init.
 */
package com.rentevo.restaurant.glo.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.rentevo.restaurant.glo.MainActivity;

/**
 * Logs the Facebook session in and out, stores it, and tells SessionEvents. A failed login
 * shows the game's login-failed popup.
 */
public class FbLoginManager {
	private Activity mActivity;
	private int mActivityCode;
	private Facebook mFb;
	private String[] mPermissions;
	private Handler mHandler;

	public void init(Activity activity, int activityCode, Facebook fb, String[] permissions) {
		mActivity = activity;
		mActivityCode = activityCode;
		mFb = fb;
		mPermissions = permissions;
		// The Handler binds to the looper of the thread calling init, so init must run on a thread
		// that has one, usually the UI thread.
		mHandler = new Handler();
	}

	public void login() {
		mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
	}

	public void logout() {
		SessionEvents.onLogoutBegin();
		new AsyncFacebookRunner(mFb).logout(mActivity, new LogoutRequestListener());
	}

	private void loginFailed(String error) {
		SessionEvents.onLoginError(error);
		if (mActivity instanceof MainActivity) {
			((MainActivity)mActivity).openFacebookLogInFailPopup();
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// The session is saved before onLoginSuccess, so the stored token is already written
			// when any listener reacts.
			SessionStore.save(mFb, mActivity);
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			loginFailed(error.getMessage());
		}

		public void onError(DialogError error) {
			loginFailed(error.getMessage());
		}

		public void onCancel() {
			loginFailed("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, Object state) {
			// The request completes on the runner's background thread; posting moves the clearing
			// and the logout-finished event to the init thread.
			mHandler.post(new Runnable() {
				public void run() {
					SessionStore.clear(mActivity);
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
