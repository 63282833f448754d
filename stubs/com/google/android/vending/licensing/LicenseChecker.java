// Stand-in for Google Play's licensing library (com.google.android.vending.licensing): there is
// no licence server here, so every check is refused (dontAllow(NOT_LICENSED)), on the main thread
// as a server answer would come.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context pContext, String pPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback pCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				pCallback.dontAllow(NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
	}
}
