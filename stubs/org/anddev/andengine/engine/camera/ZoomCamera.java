// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.engine.camera;

public class ZoomCamera extends BoundCamera {
	private float mZoomFactor = 1;

	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setZoomFactor(final float pZoomFactor) {
		this.mZoomFactor = pZoomFactor;
	}

	@Override
	public float getMinX() {
		return (this.mMinX + this.mMaxX - this.getWidth() / this.mZoomFactor) * 0.5f;
	}

	@Override
	public float getMaxX() {
		return (this.mMinX + this.mMaxX + this.getWidth() / this.mZoomFactor) * 0.5f;
	}

	@Override
	public float getMinY() {
		return (this.mMinY + this.mMaxY - this.getHeight() / this.mZoomFactor) * 0.5f;
	}

	@Override
	public float getMaxY() {
		return (this.mMinY + this.mMaxY + this.getHeight() / this.mZoomFactor) * 0.5f;
	}
}
