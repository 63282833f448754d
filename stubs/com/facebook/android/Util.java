// Stand-in for the Facebook Android SDK's com.facebook.android.Util: only the alert the game calls.
package com.facebook.android;

import android.app.AlertDialog;
import android.content.Context;

public final class Util {
	public static void showAlert(Context pContext, String pTitle, String pText) {
		new AlertDialog.Builder(pContext).setTitle(pTitle).setMessage(pText).show();
	}
}
