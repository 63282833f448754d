// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.scene.menu.animator;

import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Abstract and without animation code in this stub, unlike AndEngine's SlideMenuAnimator, which is
 * a concrete class that slides the menu items into place.
 */
public abstract class SlideMenuAnimator extends BaseMenuAnimator {
	private static final float MENU_ITEM_SPACING_DEFAULT = 1.0f;

	public SlideMenuAnimator() {
		this(HorizontalAlign.CENTER, MENU_ITEM_SPACING_DEFAULT, null);
	}

	public SlideMenuAnimator(final IEaseFunction pEaseFunction) {
		this(HorizontalAlign.CENTER, MENU_ITEM_SPACING_DEFAULT, pEaseFunction);
	}

	public SlideMenuAnimator(final HorizontalAlign pHorizontalAlign) {
		this(pHorizontalAlign, MENU_ITEM_SPACING_DEFAULT, null);
	}

	public SlideMenuAnimator(final HorizontalAlign pHorizontalAlign, final IEaseFunction pEaseFunction) {
		this(pHorizontalAlign, MENU_ITEM_SPACING_DEFAULT, pEaseFunction);
	}

	public SlideMenuAnimator(final float pMenuItemSpacing) {
		this(HorizontalAlign.CENTER, pMenuItemSpacing, null);
	}

	public SlideMenuAnimator(final float pMenuItemSpacing, final IEaseFunction pEaseFunction) {
		this(HorizontalAlign.CENTER, pMenuItemSpacing, pEaseFunction);
	}

	public SlideMenuAnimator(final HorizontalAlign pHorizontalAlign, final float pMenuItemSpacing) {
		this(pHorizontalAlign, pMenuItemSpacing, null);
	}

	public SlideMenuAnimator(final HorizontalAlign pHorizontalAlign, final float pMenuItemSpacing, final IEaseFunction pEaseFunction) {
		super(pHorizontalAlign, pMenuItemSpacing, pEaseFunction);
	}
}
