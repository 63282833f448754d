// Stand-in for the publisher SDK's com.rentevo.lib.manager.GvDataManager: keeps the player's
// push (C2DM) acceptance in SharedPreferences.
package com.rentevo.lib.manager;

import android.content.Context;

public class GvDataManager {
	private static final GvDataManager sShared = new GvDataManager();

	public static GvDataManager shared() {
		return sShared;
	}

	public void setUserAcceptC2dm(Context pContext, boolean pAccept) {
		pContext.getSharedPreferences("GvDataManager", Context.MODE_PRIVATE).edit().putBoolean("UserAcceptC2dm", pAccept).commit();
	}
}
