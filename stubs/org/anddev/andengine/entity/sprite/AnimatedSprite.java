// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private volatile AnimationState mAnimationState;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public AnimatedSprite animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex, final boolean pLoop) {
		final int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		return this.animate(pFrameDurations, frames, pLoop ? -1 : 1, null);
	}

	// Plays pLoopCount full cycles (-1: forever), then stays on the last frame and reports onAnimationEnd.
	public AnimatedSprite animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount, final IAnimationListener pAnimationListener) {
		final AnimationState animationState = new AnimationState(pFrameDurations, pFrames, pLoopCount, pAnimationListener);
		this.setCurrentTileIndex(pFrames[0]);
		this.mAnimationState = animationState;
		return this;
	}

	public void stopAnimation() {
		this.mAnimationState = null;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		final AnimationState animationState = this.mAnimationState;
		if (animationState == null) {
			return;
		}
		animationState.mProgress += Math.round(pSecondsElapsed * 1000);
		// A loop count of 0 ends the animation on the first update here, jumping to the last
		// frame, whereas AndEngine treats 0 as one play and counts only extra repeats; the boolean
		// overload above passes 1 for a single play.
		if (animationState.mCycleDuration == 0 || animationState.mLoopCount >= 0 && animationState.mProgress >= animationState.mCycleDuration * animationState.mLoopCount) {
			this.setCurrentTileIndex(animationState.mFrames[animationState.mFrames.length - 1]);
			if (this.mAnimationState == animationState) {
				this.mAnimationState = null;
				if (animationState.mListener != null) {
					animationState.mListener.onAnimationEnd(this);
				}
			}
			return;
		}
		long time = animationState.mProgress % animationState.mCycleDuration;
		int frame = 0;
		while (time >= animationState.mFrameDurations[frame]) {
			time -= animationState.mFrameDurations[frame];
			frame++;
		}
		this.setCurrentTileIndex(animationState.mFrames[frame]);
	}

	private static class AnimationState {
		final long[] mFrameDurations;
		final int[] mFrames;
		final int mLoopCount;
		final IAnimationListener mListener;
		final long mCycleDuration;
		long mProgress;

		AnimationState(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount, final IAnimationListener pListener) {
			this.mFrameDurations = pFrameDurations;
			this.mFrames = pFrames;
			this.mLoopCount = pLoopCount;
			this.mListener = pListener;
			long cycleDuration = 0;
			for (final long frameDuration : pFrameDurations) {
				cycleDuration += frameDuration;
			}
			this.mCycleDuration = cycleDuration;
		}
	}

	public static interface IAnimationListener {
		public void onAnimationEnd(AnimatedSprite pAnimatedSprite);
	}
}
