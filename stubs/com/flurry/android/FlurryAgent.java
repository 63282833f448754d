// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent: plain, records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Every method has an empty body, so no session or event is recorded, unlike the Flurry SDK, which
 * records and sends them.
 */
public final class FlurryAgent {
	public static void onStartSession(Context pContext, String pApiKey) {
	}

	public static void onEndSession(Context pContext) {
	}

	public static void setReportLocation(boolean pReport) {
	}

	public static void setLogEnabled(boolean pEnabled) {
	}

	public static void logEvent(String pEvent) {
	}

	public static void logEvent(String pEvent, Map<String, String> pParams) {
	}
}
