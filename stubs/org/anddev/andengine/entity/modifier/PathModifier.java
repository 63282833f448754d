// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class PathModifier extends EntityModifier {
	private final Path mPath;
	private final IPathModifierListener mPathModifierListener;
	private final float[] mSegmentDurations;
	private int mWaypointIndex;
	private float mSegmentSecondsElapsed;

	// Each segment takes a share of the duration proportional to its length.
	public PathModifier(final float pDuration, final Path pPath, final IEntityModifierListener pEntityModiferListener, final IPathModifierListener pPathModifierListener) {
		super(pDuration, pEntityModiferListener, null);
		if (pPath.mCount < 2) {
			throw new IllegalArgumentException("Path needs at least 2 waypoints!");
		}
		this.mPath = pPath;
		this.mPathModifierListener = pPathModifierListener;
		final int segmentCount = pPath.mCount - 1;
		this.mSegmentDurations = new float[segmentCount];
		float pathLength = 0;
		for (int i = 0; i < segmentCount; i++) {
			this.mSegmentDurations[i] = (float) Math.hypot(pPath.mXs[i + 1] - pPath.mXs[i], pPath.mYs[i + 1] - pPath.mYs[i]);
			pathLength += this.mSegmentDurations[i];
		}
		for (int i = 0; i < segmentCount; i++) {
			this.mSegmentDurations[i] = pathLength == 0 ? pDuration / segmentCount : pDuration * this.mSegmentDurations[i] / pathLength;
		}
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if (this.mFinished) {
			return 0;
		}
		final Path path = this.mPath;
		if (!this.mStarted) {
			this.mWaypointIndex = 0;
			this.mSegmentSecondsElapsed = 0;
			pEntity.setPosition(path.mXs[0], path.mYs[0]);
			this.onModifierStarted(pEntity);
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathStarted(this, pEntity);
				this.mPathModifierListener.onPathWaypointStarted(this, pEntity, 0);
			}
		}
		float secondsLeft = pSecondsElapsed;
		while (true) {
			final int i = this.mWaypointIndex;
			final float segmentSecondsLeft = this.mSegmentDurations[i] - this.mSegmentSecondsElapsed;
			if (secondsLeft < segmentSecondsLeft) {
				this.mSegmentSecondsElapsed += secondsLeft;
				final float percentage = this.mSegmentSecondsElapsed / this.mSegmentDurations[i];
				pEntity.setPosition(interpolate(path.mXs[i], path.mXs[i + 1], percentage), interpolate(path.mYs[i], path.mYs[i + 1], percentage));
				return pSecondsElapsed;
			}
			secondsLeft -= segmentSecondsLeft;
			pEntity.setPosition(path.mXs[i + 1], path.mYs[i + 1]);
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathWaypointFinished(this, pEntity, i);
			}
			if (i + 1 == this.mSegmentDurations.length) {
				this.onModifierFinished(pEntity);
				if (this.mPathModifierListener != null) {
					this.mPathModifierListener.onPathFinished(this, pEntity);
				}
				return pSecondsElapsed - secondsLeft;
			}
			this.mWaypointIndex = i + 1;
			this.mSegmentSecondsElapsed = 0;
			if (this.mPathModifierListener != null) {
				this.mPathModifierListener.onPathWaypointStarted(this, pEntity, i + 1);
			}
		}
	}

	public static interface IPathModifierListener {
		public void onPathStarted(PathModifier pPathModifier, IEntity pEntity);
		public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);
		public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);
		public void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}

	public static class Path {
		private final float[] mXs;
		private final float[] mYs;
		private int mCount;

		public Path(final int pLength) {
			this.mXs = new float[pLength];
			this.mYs = new float[pLength];
		}

		public Path to(final float pX, final float pY) {
			this.mXs[this.mCount] = pX;
			this.mYs[this.mCount] = pY;
			this.mCount++;
			return this;
		}
	}
}
