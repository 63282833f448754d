// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFont(final Font pFont) {
	}
}
