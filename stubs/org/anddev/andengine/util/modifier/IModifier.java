// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	// Advances by up to pSecondsElapsed and returns the seconds used.
	public float onUpdate(float pSecondsElapsed, T pItem);
	public boolean isFinished();
	public boolean isRemoveWhenFinished();
	public void reset();

	public static interface IModifierListener<T> {
		public void onModifierStarted(IModifier<T> pModifier, T pItem);
		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
