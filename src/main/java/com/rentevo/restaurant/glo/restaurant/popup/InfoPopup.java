/*
 * Builds an information popup on PopupTabSceneTemp from two tab images under gfx/popup/info/. Each
 * tab and the close button get a four-number rectangle; laying out and loading tabs is left to the
 * base class.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

public class InfoPopup extends PopupTabSceneTemp {
	
	private static final String TAG = "InfoPopup";

	public InfoPopup(PopupScene.IPopupSceneListener pPopupSceneListener, Hall pHall, Scene pScene) {
		super(4, pPopupSceneListener, pHall, pScene);
		
		ArrayList<int[]> tabButtonsRect = new ArrayList<int[]>(3);
		tabButtonsRect.add(new int[]{95, 30, 195, 100});
		tabButtonsRect.add(new int[]{200, 30, 300, 100});
		// The list holds three rectangles for only two file names; the third one is the close
		// button's.
		tabButtonsRect.add(new int[]{745, 15, 780, 60});	// close btn
		
		loadTabs("gfx/popup/info/", new String[] {
				"06_mySP.png", "07_CP.png"
		}, tabButtonsRect);
	}

	@Override
	public void layoutTab(int pIndex) {
		super.layoutTab(pIndex);
	}
	
	@Override
	public void onLoadTab(int pIndex) {
		super.onLoadTab(pIndex);
	}
	
	/**
	 * Left empty, so unloading a tab does no work in this popup.
	 */
	@Override
	public void onUnloadTab(int pIndex) {
		
	}
	
}
