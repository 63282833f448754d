// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;

public class BitmapTextureAtlas implements ITexture {
	/**
	 * Skips AndEngine's power-of-two size check.
	 */
	public BitmapTextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
	}

	public void clearTextureAtlasSources() {
	}
}
