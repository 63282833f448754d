// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.sprite.batch;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

/**
 * Ignores every argument and draws nothing, unlike AndEngine's batch, which draws its sprites.
 */
public class SpriteBatch extends Entity {
	public SpriteBatch(final ITexture pTexture, final int pCapacity) {
	}

	public void draw(final BaseTextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pScaleX, final float pScaleY) {
	}

	public void submit() {
	}
}
