// Stand-in for the publisher SDK's com.rentevo.lib.utils.Base64Nexus2: standard Base64.
package com.rentevo.lib.utils;

import android.util.Base64;

public final class Base64Nexus2 {
	public static String encode(byte[] pData) {
		return Base64.encodeToString(pData, Base64.NO_WRAP);
	}
}
