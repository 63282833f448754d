/*
 * Extends the popup contract to tabbed popups built from image files. A background, a cancel
 * button, paging buttons and tabs load from a path, file names and int rectangles; tabs are then
 * laid out, switched, loaded and unloaded by index.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.AnimatedSprite;

public interface IPopupTabScene extends IPopupScene {
	
	public void loadBackground(String pFilePath, String pFileName, int[] pRect);
	public void loadCancelButton(String pFilePath, String pFileName, int[] pRect);
	public void loadPagingButtons(String pFilePath, String[] pFileName, ArrayList<int[]> pRectList);
	
	public void loadTabs(String pFilePath, String[] pFileName, ArrayList<int[]> pRectList);
	public void layoutTab(int pIndex);
	/**
	 * Takes the tab sprite to activate, not an index.
	 */
	public void switchTab(final AnimatedSprite pActiveTab);
	public void onLoadTab(int pIndex);
	public void onUnloadTab(int pIndex);
	
}
