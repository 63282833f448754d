// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import android.content.Context;
import android.os.Environment;

public class ExternalStorageFileBitmapTextureAtlasSource extends BaseBitmapTextureAtlasSource {
	// pFilePath is relative to the app's files directory on external storage.
	public ExternalStorageFileBitmapTextureAtlasSource(final Context pContext, final String pFilePath) {
		final File file = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pContext.getPackageName() + "/files/" + pFilePath);
		try {
			this.readSize(new FileInputStream(file));
		} catch (final IOException e) {
		}
	}
}
