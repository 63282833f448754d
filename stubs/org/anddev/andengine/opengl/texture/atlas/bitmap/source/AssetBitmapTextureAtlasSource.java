// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.IOException;

import android.content.Context;

public class AssetBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		// Missing assets stay 0x0; AndEngine logs them.
		try {
			this.readSize(pContext.getAssets().open(pAssetPath));
		} catch (final IOException e) {
		}
	}
}
