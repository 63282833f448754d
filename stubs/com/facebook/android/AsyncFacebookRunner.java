// Stand-in for the Facebook Android SDK's com.facebook.android.AsyncFacebookRunner: runs the
// stand-in Facebook's Graph requests and logout on a background thread; no network.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {
	/**
	 * The SDK's RequestListener also has onFileNotFoundException and onMalformedURLException; this
	 * one has three callbacks, so every IOException reaches onIOException.
	 */
	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook pFacebook) {
		mFacebook = pFacebook;
	}

	public void request(String pGraphPath, Bundle pParams, RequestListener pListener) {
		request(pGraphPath, pParams, "GET", pListener, null);
	}

	public void request(final String pGraphPath, final Bundle pParams, final String pHttpMethod,
			final RequestListener pListener, final Object pState) {
		new Thread() {
			public void run() {
				try {
					pListener.onComplete(mFacebook.request(pGraphPath, pParams, pHttpMethod), pState);
				} catch (FacebookError e) {
					pListener.onFacebookError(e, pState);
				} catch (IOException e) {
					pListener.onIOException(e, pState);
				}
			}
		}.start();
	}

	public void logout(final Context pContext, final RequestListener pListener) {
		new Thread() {
			public void run() {
				pListener.onComplete(mFacebook.logout(pContext), null);
			}
		}.start();
	}
}
