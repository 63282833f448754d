// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.opengl.buffer.BufferObject;

public abstract class RectangularShape extends Shape {
	private final BufferObject mVertexBuffer = new BufferObject();
	private float mWidth;
	private float mHeight;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	@Override
	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	@Override
	public float getWidthScaled() {
		return this.mWidth * this.mScaleX;
	}

	@Override
	protected float getScaleCenterX() {
		return this.mWidth * 0.5f;
	}

	@Override
	protected float getScaleCenterY() {
		return this.mHeight * 0.5f;
	}

	// Hit test on the scene bounds: the point taken into local coordinates (parents, scale and rotation undone).
	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= this.mWidth && local[1] >= 0 && local[1] <= this.mHeight;
	}

	public BufferObject getVertexBuffer() {
		return this.mVertexBuffer;
	}
}
