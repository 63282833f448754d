// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements IShape {
	public Shape(final float pX, final float pY) {
		super(pX, pY);
	}

	/**
	 * Empty in this stub; AndEngine's Shape stores both blend functions for drawing.
	 */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
