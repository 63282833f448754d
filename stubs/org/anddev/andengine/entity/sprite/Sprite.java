// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Sprite extends BaseSprite {
	public Sprite(final float pX, final float pY, final TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion);
	}

	public TextureRegion getTextureRegion() {
		return (TextureRegion) this.mTextureRegion;
	}
}
