// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.buffer.BufferObject;
import org.anddev.andengine.opengl.texture.ITexture;

public abstract class BaseTextureRegion {
	private final ITexture mTexture;
	private final int mWidth;
	private final int mHeight;
	/**
	 * Left empty; AndEngine's holds the region's texture coordinates.
	 */
	private final BufferObject mTextureBuffer = new BufferObject();

	public BaseTextureRegion(final ITexture pTexture, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public BufferObject getTextureBuffer() {
		return this.mTextureBuffer;
	}
}
