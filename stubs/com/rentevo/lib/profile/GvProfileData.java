// Stand-in for the publisher SDK's com.rentevo.lib.profile.GvProfileData: holds the app's
// publisher profile (game id, sale and company codes, version, Flurry key).
package com.rentevo.lib.profile;

public final class GvProfileData {
	private static int sGid = 0;
	private static byte sSaleCd = 0;
	private static byte sCompany = 0;
	private static String sAppVer = "2.0.0";
	private static boolean sNetworkEncryption = false;
	private static String sFlurryApiKey = "";

	public static int getGid() {
		return sGid;
	}

	public static void setGid(int pGid) {
		sGid = pGid;
	}

	public static byte getSale_cd() {
		return sSaleCd;
	}

	public static void setSale_cd(byte pSaleCd) {
		sSaleCd = pSaleCd;
	}

	public static byte getCompany() {
		return sCompany;
	}

	public static void setCompany(byte pCompany) {
		sCompany = pCompany;
	}

	public static String getApp_ver() {
		return sAppVer;
	}

	public static void setApp_ver(String pAppVer) {
		sAppVer = pAppVer;
	}

	public static boolean isUsingNetworkEncryption() {
		return sNetworkEncryption;
	}

	public static void setUsingNetworkEncryption(boolean pUse) {
		sNetworkEncryption = pUse;
	}

	public static String getFlurryApiKey() {
		return sFlurryApiKey;
	}

	public static void setFlurryApiKey(String pKey) {
		sFlurryApiKey = pKey;
	}
}
