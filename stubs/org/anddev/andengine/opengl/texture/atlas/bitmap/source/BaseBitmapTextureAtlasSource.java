// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private int mWidth;
	private int mHeight;

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	// Reads the size from a PNG header; anything unreadable stays 0x0.
	protected void readSize(final InputStream pInputStream) {
		final DataInputStream in = new DataInputStream(new BufferedInputStream(pInputStream));
		try {
			// Only PNG headers are read, so other formats stay 0x0; AndEngine measures any bitmap
			// BitmapFactory decodes.
			if (in.readUnsignedByte() == 0x89 && in.readUnsignedByte() == 'P') {
				in.skipBytes(14);
				this.mWidth = in.readInt();
				this.mHeight = in.readInt();
			}
		} catch (final IOException e) {
			this.mWidth = 0;
			this.mHeight = 0;
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
			}
		}
	}
}
