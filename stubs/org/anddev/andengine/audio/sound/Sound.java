// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.audio.sound;

public class Sound {
	public void setVolume(final float pLeftVolume, final float pRightVolume) {
	}

	public void play() {
	}
}
