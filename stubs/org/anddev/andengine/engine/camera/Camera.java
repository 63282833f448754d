// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.engine.camera;

import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;

public class Camera implements IUpdateHandler {
	protected float mMinX;
	protected float mMaxX;
	protected float mMinY;
	protected float mMaxY;
	private HUD mHUD;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mMinX = pX;
		this.mMaxX = pX + pWidth;
		this.mMinY = pY;
		this.mMaxY = pY + pHeight;
	}

	public float getMinX() {
		return this.mMinX;
	}

	public float getMaxX() {
		return this.mMaxX;
	}

	public float getMinY() {
		return this.mMinY;
	}

	public float getMaxY() {
		return this.mMaxY;
	}

	public float getWidth() {
		return this.mMaxX - this.mMinX;
	}

	public float getHeight() {
		return this.mMaxY - this.mMinY;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - (this.mMinX + this.mMaxX) * 0.5f;
		final float dY = pCenterY - (this.mMinY + this.mMaxY) * 0.5f;
		this.mMinX += dX;
		this.mMaxX += dX;
		this.mMinY += dY;
		this.mMaxY += dY;
	}

	public HUD getHUD() {
		return this.mHUD;
	}

	/**
	 * A null HUD is accepted here and only clears the field, while AndEngine's Camera calls
	 * setCamera on the argument without a check, so null throws there.
	 */
	public void setHUD(final HUD pHUD) {
		this.mHUD = pHUD;
		if (pHUD != null) {
			pHUD.setCamera(this);
		}
	}

	public float[] convertSceneToCameraCoordinates(final float pSceneX, final float pSceneY) {
		return new float[] { (pSceneX - this.getMinX()) * this.getWidth() / (this.getMaxX() - this.getMinX()),
				(pSceneY - this.getMinY()) * this.getHeight() / (this.getMaxY() - this.getMinY()) };
	}

	public float[] convertCameraToSceneCoordinates(final float pCameraX, final float pCameraY) {
		return new float[] { this.getMinX() + pCameraX * (this.getMaxX() - this.getMinX()) / this.getWidth(),
				this.getMinY() + pCameraY * (this.getMaxY() - this.getMinY()) / this.getHeight() };
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mHUD != null) {
			this.mHUD.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
	}
}
