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

	// Reads the size from a PNG or JPEG header; anything unreadable stays 0x0.
	protected void readSize(final InputStream pInputStream) {
		final DataInputStream in = new DataInputStream(new BufferedInputStream(pInputStream));
		try {
			final int first = in.readUnsignedByte();
			final int second = in.readUnsignedByte();
			if (first == 0x89 && second == 'P') {
				in.skipBytes(14);
				this.mWidth = in.readInt();
				this.mHeight = in.readInt();
			} else if (first == 0xFF && second == 0xD8) {
				while (true) {
					int marker = in.readUnsignedByte();
					while (marker == 0xFF) {
						marker = in.readUnsignedByte();
					}
					if (marker == 0x01 || marker >= 0xD0 && marker <= 0xD8) {
						continue;
					}
					final int length = in.readUnsignedShort();
					if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
						in.readUnsignedByte();
						this.mHeight = in.readUnsignedShort();
						this.mWidth = in.readUnsignedShort();
						break;
					}
					in.skipBytes(length - 2);
				}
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
