/*
 * Sets up a PopupTabSceneTemp with one tab image, "town view.jpg", from gfx/popup/townview/,
 * passing two rectangles with it. Layout and tab loading just call the base class, while unloading
 * is overridden with an empty body, so the base unload never runs for this popup.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

public class TownViewPopup extends PopupTabSceneTemp { 
	
	private static final String TAG = "InfoPopup";	
	
	public TownViewPopup(PopupScene.IPopupSceneListener pPopupSceneListener, Hall pHall, Scene pParentScene) {
		super(4, pPopupSceneListener, pHall, pParentScene);
		
		final ArrayList<int[]> tabButtonsRect = new ArrayList<int[]>(2);
		
		tabButtonsRect.add(new int[] {95, 30, 195, 100}); 					// 기준으로 그리는 사각형(가로위치, 세로위치, ...)
		tabButtonsRect.add(new int[] {0, 0, 800, 480});
		
		final String[] tabCaptions = new String[] {"town view.jpg"};
		
		super.loadTabs("gfx/popup/townview/", tabCaptions, tabButtonsRect);
		
	}
	
	@Override
	public void layoutTab(final int pTabIndex) {
		super.layoutTab(pTabIndex);
	}
	
	@Override
	public void onLoadTab(final int pTabIndex) 
	{
		super.onLoadTab(pTabIndex);
	}
	
	@Override
	public void onUnloadTab(final int pTabIndex) 
	{
	}
	
}
