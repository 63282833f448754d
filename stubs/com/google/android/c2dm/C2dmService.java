// Stand-in for Google's C2DM push service (device registration and the send endpoint):
// in-process, no network. Registration hands out a local registration id (broadcast
// com.google.android.c2dm.intent.REGISTRATION); send records each message and delivers it as
// com.google.android.c2dm.intent.RECEIVE to the app registered here under that id.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class C2dmService {
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final HashMap<String, Context> sDevices = new HashMap<String, Context>();
	private static final List<Bundle> sSent = new ArrayList<Bundle>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static void register(Context pContext, String pSenderId) {
		Context app = pContext.getApplicationContext();
		String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		String regId = UUID.nameUUIDFromBytes((app.getPackageName() + "/" + device + "/" + pSenderId).getBytes()).toString();
		synchronized (sDevices) {
			sDevices.put(regId, app);
		}
		Intent intent = new Intent(REGISTRATION);
		intent.putExtra("registration_id", regId);
		deliver(app, intent);
	}

	/** Returns false when there is no registration id to send to. */
	public static boolean send(String pAuthToken, String pRegistrationId, String pCollapseKey, Bundle pData) {
		if (pRegistrationId == null || pRegistrationId.length() == 0) {
			return false;
		}
		Bundle message = new Bundle(pData);
		message.putString("collapse_key", pCollapseKey);
		Context device;
		synchronized (sDevices) {
			Bundle record = new Bundle(message);
			record.putString("registration_id", pRegistrationId);
			sSent.add(record);
			device = sDevices.get(pRegistrationId);
		}
		if (device != null) {
			deliver(device, new Intent(RECEIVE).putExtras(message));
		}
		return true;
	}

	/** The messages sent so far, with the collapse key and the registration id among their extras. */
	public static List<Bundle> getSent() {
		synchronized (sDevices) {
			return new ArrayList<Bundle>(sSent);
		}
	}

	private static void deliver(final Context pContext, final Intent pIntent) {
		pIntent.setPackage(pContext.getPackageName());
		sHandler.post(new Runnable() {
			public void run() {
				pContext.sendBroadcast(pIntent);
			}
		});
	}
}
