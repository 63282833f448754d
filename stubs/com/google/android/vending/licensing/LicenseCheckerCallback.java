// Stand-in for Google Play's licensing library (com.google.android.vending.licensing): the
// answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
	public void dontAllow(int reason);
}
