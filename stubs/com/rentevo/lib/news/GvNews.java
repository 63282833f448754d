// Stand-in for the publisher SDK's com.rentevo.lib.news.GvNews (news and ad banners): plain, no
// network; it only keeps which banners are shown.
package com.rentevo.lib.news;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class GvNews {
	private static final Set<Integer> sShown = new HashSet<Integer>();

	public static void addNewsBannerAddressId(Activity pActivity, int pAddressId, int pType, int pPosition) {
	}

	public static void connect(Context pContext, String pAppId, String pAppVersion, String pPlatform, String pResolution) {
	}

	public static void showNewsBanner(int pAddressId) {
		sShown.add(pAddressId);
	}

	public static void hideNewsBanner(int pAddressId) {
		sShown.remove(pAddressId);
	}

	public static boolean isNewsBannerShown(int pAddressId) {
		return sShown.contains(pAddressId);
	}

	public static void endSession() {
		sShown.clear();
	}
}
