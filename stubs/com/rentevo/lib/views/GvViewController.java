// Stand-in for the publisher SDK's com.rentevo.lib.views.GvViewController (the view that holds
// its banners): plain, shows nothing.
package com.rentevo.lib.views;

import android.app.Activity;
import android.view.ViewGroup;

public class GvViewController {
	private static final GvViewController sShared = new GvViewController();

	public static GvViewController shared() {
		return sShared;
	}

	public void initialize(Activity pActivity) {
	}

	public void addToTargetViewGroup(ViewGroup pTarget) {
	}
}
