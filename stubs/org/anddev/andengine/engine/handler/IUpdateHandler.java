// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);
	public void reset();
}
