/*
 * Smaller tabbed-popup contract: tabs load from images and rectangles, and switchTab selects by
 * integer tag.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import java.util.ArrayList;

public interface IPopupTabSceneTemp extends IPopupScene {

	public void loadTabs(String pFilePath, String[] pFileName, ArrayList<int[]> pRectList);
	public void layoutTab(int pIndex);
	public void switchTab(int pTag);
	public void onLoadTab(int pIndex);
	public void onUnloadTab(int pIndex);
	
}
