// Stand-in for the publisher SDK's com.rentevo.lib.utils.GvUtils: device facts read from the
// Android system (TelephonyManager, Settings, Build, the configured Locale).
package com.rentevo.lib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class GvUtils {
	public static String getPhoneNumber(Context pContext) {
		try {
			String number = telephony(pContext).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getDeviceID(Context pContext) {
		try {
			String id = telephony(pContext).getDeviceId();
			return id == null || id.length() < 5 ? "0" : id;
		} catch (SecurityException e) {
			return "0";
		}
	}

	public static String getAndroidID(Context pContext) {
		String id = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null || id.length() < 5 ? getDeviceID(pContext) : id;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getLanguage(Context pContext) {
		return pContext.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getCarrierName(Context pContext) {
		String name = telephony(pContext).getNetworkOperatorName();
		return name == null ? "" : name;
	}

	private static TelephonyManager telephony(Context pContext) {
		return (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
