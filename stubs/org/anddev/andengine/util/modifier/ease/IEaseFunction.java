// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	public float getPercentage(float pSecondsElapsed, float pDuration);
}
