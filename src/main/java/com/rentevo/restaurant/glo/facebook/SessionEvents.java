/*
 * Keeps two static listener lists for the whole process, one for login results and one for logout
 * progress. Adding and removing listeners lock the class. Each on... method loops over a copy
 * taken under that lock, so a listener may unregister itself during a callback, and no callback
 * runs while the lock is held.
 */
package com.rentevo.restaurant.glo.facebook;

import java.util.ArrayList;

/**
 * Tells the registered listeners about Facebook logins and logouts.
 */
public class SessionEvents {
	/**
	 * A listener added twice is kept twice and notified twice; remove drops only one of the two
	 * entries.
	 */
	private static final ArrayList<AuthListener> mAuthListeners = new ArrayList<AuthListener>();
	private static final ArrayList<LogoutListener> mLogoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	public static synchronized void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static synchronized void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static synchronized void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners()) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners()) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners()) {
			listener.onLogoutFinish();
		}
	}

	/**
	 * Returns a snapshot, so changes made during a dispatch take effect only for the next event.
	 */
	private static synchronized ArrayList<AuthListener> authListeners() {
		return new ArrayList<AuthListener>(mAuthListeners);
	}

	private static synchronized ArrayList<LogoutListener> logoutListeners() {
		return new ArrayList<LogoutListener>(mLogoutListeners);
	}
}
