// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT;
}
