// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.font;

public class Font {
	private final float mSize;

	Font(final float pSize) {
		this.mSize = pSize;
	}

	// No glyphs are rasterized: a character is taken as 0.6 of the font size wide.
	public float getStringWidth(final String pText) {
		return Math.round(pText.length() * this.mSize * 0.6f);
	}

	public float getLineHeight() {
		return Math.round(this.mSize);
	}
}
