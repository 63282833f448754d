// Stand-in for the publisher SDK's com.rentevo.lib.profile.GvProfileData: holds the app's
// publisher profile (game id, sale and company codes, version, Flurry key).
package com.rentevo.lib.profile;

public final class GvProfileData {
	private static final int sGid = 0;
	private static final byte sSaleCd = 0;
	private static final byte sCompany = 0;
	private static final String sAppVer = "2.0.0";
	private static final boolean sNetworkEncryption = false;
	private static final String sFlurryApiKey = "";

	public static int getGid() {
		return sGid;
	}

	public static byte getSale_cd() {
		return sSaleCd;
	}

	public static byte getCompany() {
		return sCompany;
	}

	public static String getApp_ver() {
		return sAppVer;
	}

	public static boolean isUsingNetworkEncryption() {
		return sNetworkEncryption;
	}

	public static String getFlurryApiKey() {
		return sFlurryApiKey;
	}
}
