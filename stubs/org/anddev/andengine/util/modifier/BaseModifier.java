// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.modifier;

import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class BaseModifier<T> implements IModifier<T> {
	protected final float mDuration;
	private final IModifierListener<T> mModifierListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	protected boolean mStarted;
	protected boolean mFinished;
	private boolean mRemoveWhenFinished = true;

	public BaseModifier(final float pDuration, final IModifierListener<T> pModifierListener, final IEaseFunction pEaseFunction) {
		this.mDuration = pDuration;
		this.mModifierListener = pModifierListener;
		this.mEaseFunction = pEaseFunction;
	}

	public final void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		this.mRemoveWhenFinished = pRemoveWhenFinished;
	}

	@Override
	public boolean isRemoveWhenFinished() {
		return this.mRemoveWhenFinished;
	}

	@Override
	public boolean isFinished() {
		return this.mFinished;
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	protected void onModifierStarted(final T pItem) {
		this.mStarted = true;
		if (this.mModifierListener != null) {
			this.mModifierListener.onModifierStarted(this, pItem);
		}
	}

	protected void onModifierFinished(final T pItem) {
		this.mFinished = true;
		if (this.mModifierListener != null) {
			this.mModifierListener.onModifierFinished(this, pItem);
		}
	}

	// Initial values, then onModifierStarted on the first update; the last update sets the final values exactly.
	@Override
	public float onUpdate(final float pSecondsElapsed, final T pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.onSetValue(pItem, 0);
			this.onModifierStarted(pItem);
		}
		final float secondsLeft = this.mDuration - this.mSecondsElapsed;
		if (pSecondsElapsed >= secondsLeft) {
			this.mSecondsElapsed = this.mDuration;
			this.onSetValue(pItem, 1);
			this.onModifierFinished(pItem);
			return Math.max(0, secondsLeft);
		}
		this.mSecondsElapsed += pSecondsElapsed;
		this.onSetValue(pItem, this.mEaseFunction == null ? this.mSecondsElapsed / this.mDuration : this.mEaseFunction.getPercentage(this.mSecondsElapsed, this.mDuration));
		return pSecondsElapsed;
	}

	protected void onSetValue(final T pItem, final float pPercentage) {
	}

	protected static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
		return pPercentage == 1 ? pTo : pFrom + (pTo - pFrom) * pPercentage;
	}
}
