// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util;

public class MathUtils {
	public static final int nextPowerOfTwo(final int n) {
		int powerOfTwo = 1;
		while (powerOfTwo < n) {
			powerOfTwo <<= 1;
		}
		return powerOfTwo;
	}
}
