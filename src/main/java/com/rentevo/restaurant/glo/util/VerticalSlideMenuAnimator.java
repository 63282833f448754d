/*
 * Animates an AndEngine menu so its items slide up from below the camera into one vertical column
 * centred on screen. prepareAnimations first parks each item just off the left edge at the height
 * of its final row. buildAnimations then gives each item a half-second move from below the camera
 * to its slot. Both methods stack rows top-down by item height plus spacing, so the rows they
 * compute match.
 */
package com.rentevo.restaurant.glo.util;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.scene.menu.animator.SlideMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class VerticalSlideMenuAnimator extends SlideMenuAnimator {
	
	
	 // ===========================================================
	 // Constructors
	 // ===========================================================
	 
	public VerticalSlideMenuAnimator() {
	 super();
	}
	 
	public VerticalSlideMenuAnimator(IEaseFunction pEaseFunction) {
	 super(pEaseFunction);
	}
	 
	public VerticalSlideMenuAnimator(HorizontalAlign pHorizontalAlign) {
	 super(pHorizontalAlign);
	}
	 
	public VerticalSlideMenuAnimator(HorizontalAlign pHorizontalAlign, IEaseFunction pEaseFunction) {
	 super(pHorizontalAlign, pEaseFunction);
	}
	 
	public VerticalSlideMenuAnimator(float pMenuItemSpacing) {
	 super(pMenuItemSpacing);
	}
	 
	public VerticalSlideMenuAnimator(float pMenuItemSpacing, IEaseFunction pEaseFunction) {
	 super(pMenuItemSpacing, pEaseFunction);
	}
	 
	public VerticalSlideMenuAnimator(HorizontalAlign pHorizontalAlign, float pMenuItemSpacing) {
	 super(pHorizontalAlign, pMenuItemSpacing);
	}
	 
	public VerticalSlideMenuAnimator(HorizontalAlign pHorizontalAlign, float pMenuItemSpacing, IEaseFunction pEaseFunction) {
	 super(pHorizontalAlign, pMenuItemSpacing, pEaseFunction);
	}
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	 
	@Override
	public void buildAnimations(final ArrayList<IMenuItem> pMenuItems, final float pCameraWidth, final float pCameraHeight) {
	 final IEaseFunction easeFunction = this.mEaseFunction;
	 
	 final float maximumWidth = this.getMaximumWidth(pMenuItems);
	 final float overallHeight = this.getOverallHeight(pMenuItems);

	 // The widest item sets the column's left edge; a 480-wide camera with a 200-wide widest item
	 // gives baseX 140.
	 final float baseX = (pCameraWidth - maximumWidth) * 0.5f;
	 // The whole stack is centred vertically; an 800-high camera with 300 of total menu height
	 // gives baseY 250.
	 final float baseY = (pCameraHeight - overallHeight) * 0.5f;
	 
	 float offsetY = 0;
	 
	 final int menuItemCount = pMenuItems.size();
	 for(int i = 0; i < menuItemCount; i++) {
	  final IMenuItem menuItem = pMenuItems.get(i);
	  
	  float offsetX;
	  
	  // Each item is aligned within the widest item's width; a 150-wide item in a 200-wide column
	  // gets offsetX 50 for RIGHT and 25 for CENTER or any other value.
	  switch(this.mHorizontalAlign){
	   case LEFT:
	    offsetX = 0;
	    break;
	   case RIGHT:
	    offsetX = maximumWidth - menuItem.getWidthScaled();
	    break;
	   case CENTER:
	   default:
	    offsetX = (maximumWidth - menuItem.getWidthScaled()) * 0.5f;
	  }
	  
	  // X stays fixed while Y runs from the camera height plus the menu height, which is below the
	  // screen, up to the item's slot.
	  final MoveModifier moveModifier = new MoveModifier(0.5f, baseX + offsetX, baseX + offsetX, pCameraHeight + overallHeight, baseY + offsetY,  easeFunction);
	  // The modifier stays registered after it finishes instead of being dropped by the entity.
	  moveModifier.setRemoveWhenFinished(false);
	  
	  menuItem.registerEntityModifier(moveModifier);
	  
	  // Rows advance by unscaled height plus spacing; items 40 high with spacing 10 land at baseY,
	  // baseY+50 and baseY+100.
	  offsetY += menuItem.getHeight() + this.mMenuItemSpacing;
	 }
	}

	@Override
	public void prepareAnimations(final ArrayList<IMenuItem> pMenuItems, final float pCameraWidth, final float pCameraHeight) {
	
	 final float maximumWidth = this.getMaximumWidth(pMenuItems);
	 final float overallHeight = this.getOverallHeight(pMenuItems);
	 
	 final float baseY = (pCameraHeight - overallHeight) * 0.5f;
	 
	 final float menuItemSpacing = this.mMenuItemSpacing;
	 float offsetY = 0;
	
	 final int menuItemCount = pMenuItems.size();
	 for(int i = 0; i < menuItemCount; i++) {
	  final IMenuItem menuItem = pMenuItems.get(i);
	  
	  // X at minus the widest width keeps every item fully off the left edge until the move
	  // starts.
	  menuItem.setPosition(-maximumWidth, baseY + offsetY);
	  offsetY += menuItem.getHeight() + menuItemSpacing;
	 }
	}
}
