// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.path;

public enum Direction {
	UP, DOWN, LEFT, RIGHT;
}
