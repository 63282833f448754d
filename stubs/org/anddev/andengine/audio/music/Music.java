// Stand-in for AndEngine GLES1 (plain, no drawing): the host has no audio, so music only keeps whether it plays.
package org.anddev.andengine.audio.music;

public class Music {
	private boolean mPlaying;

	public void play() {
		mPlaying = true;
	}

	public void pause() {
		mPlaying = false;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}
