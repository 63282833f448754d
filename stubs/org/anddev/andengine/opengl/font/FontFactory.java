// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.font;

import android.content.Context;

import org.anddev.andengine.opengl.texture.ITexture;

public class FontFactory {
	public static void setAssetBasePath(final String pAssetBasePath) {
	}

	public static Font createFromAsset(final ITexture pTexture, final Context pContext, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		// Only pSize used; AndEngine's loads the typeface.
		return new Font(pSize);
	}
}
