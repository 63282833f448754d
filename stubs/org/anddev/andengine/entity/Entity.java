// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Keeps only position, scale, rotation, children, modifiers and update handlers; alpha and colour
 * are not stored, unlike AndEngine's Entity.
 */
public class Entity implements IEntity {
	private static final Comparator<IEntity> Z_INDEX_COMPARATOR = new Comparator<IEntity>() {
		@Override
		public int compare(final IEntity pEntityA, final IEntity pEntityB) {
			return Integer.compare(pEntityA.getZIndex(), pEntityB.getZIndex());
		}
	};

	private final CopyOnWriteArrayList<IEntity> mChildren = new CopyOnWriteArrayList<IEntity>();
	private final CopyOnWriteArrayList<IEntityModifier> mEntityModifiers = new CopyOnWriteArrayList<IEntityModifier>();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private IEntity mParent;
	private boolean mVisible = true;
	private int mZIndex;
	private float mX;
	private float mY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	private float mRotation;
	private float mRotationCenterX;
	private float mRotationCenterY;

	public Entity() {
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	@Override
	public int getZIndex() {
		return this.mZIndex;
	}

	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	@Override
	public boolean hasParent() {
		return this.mParent != null;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	@Override
	public void setAlpha(final float pAlpha) {
	}

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	@Override
	public void setRotation(final float pRotation) {
		this.mRotation = pRotation;
	}

	@Override
	public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
		this.mRotationCenterX = pRotationCenterX;
		this.mRotationCenterY = pRotationCenterY;
	}

	/**
	 * Always 0 here, with no setter, while AndEngine's Entity keeps a scale centre that can be set
	 * and is 0 by default.
	 */
	protected float getScaleCenterX() {
		return 0;
	}

	protected float getScaleCenterY() {
		return 0;
	}

	// Local to parent: scale around the scale centre, rotate around the rotation centre, then translate.
	private float[] convertLocalToParentCoordinates(final float pX, final float pY) {
		final float[] rotated = this.rotate(this.getScaleCenterX() + (pX - this.getScaleCenterX()) * this.mScaleX,
				this.getScaleCenterY() + (pY - this.getScaleCenterY()) * this.mScaleY, this.mRotation);
		return new float[] { rotated[0] + this.mX, rotated[1] + this.mY };
	}

	private float[] convertParentToLocalCoordinates(final float pX, final float pY) {
		final float[] rotated = this.rotate(pX - this.mX, pY - this.mY, -this.mRotation);
		return new float[] { this.getScaleCenterX() + (rotated[0] - this.getScaleCenterX()) / this.mScaleX,
				this.getScaleCenterY() + (rotated[1] - this.getScaleCenterY()) / this.mScaleY };
	}

	private float[] rotate(final float pX, final float pY, final float pDegrees) {
		if (pDegrees == 0) {
			return new float[] { pX, pY };
		}
		final double radians = Math.toRadians(pDegrees);
		final float dX = pX - this.mRotationCenterX;
		final float dY = pY - this.mRotationCenterY;
		return new float[] { this.mRotationCenterX + (float) (dX * Math.cos(radians) - dY * Math.sin(radians)),
				this.mRotationCenterY + (float) (dX * Math.sin(radians) + dY * Math.cos(radians)) };
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float[] parentCoordinates = this.convertLocalToParentCoordinates(pX, pY);
		final IEntity parent = this.mParent;
		return parent == null ? parentCoordinates : parent.convertLocalToSceneCoordinates(parentCoordinates[0], parentCoordinates[1]);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final IEntity parent = this.mParent;
		final float[] parentCoordinates = parent == null ? new float[] { pX, pY } : parent.convertSceneToLocalCoordinates(pX, pY);
		return this.convertParentToLocalCoordinates(parentCoordinates[0], parentCoordinates[1]);
	}

	public void attachChild(final IEntity pEntity) {
		if (pEntity.hasParent()) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		final boolean removed = this.mChildren.remove(pEntity);
		if (removed) {
			pEntity.setParent(null);
		}
		return removed;
	}

	public void detachChildren() {
		for (final IEntity child : this.mChildren) {
			this.detachChild(child);
		}
	}

	public int getChildCount() {
		return this.mChildren.size();
	}

	public IEntity getChild(final int pIndex) {
		return this.mChildren.get(pIndex);
	}

	public void sortChildren() {
		this.mChildren.sort(Z_INDEX_COMPARATOR);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers.remove(pUpdateHandler);
	}

	@Override
	public void clearUpdateHandlers() {
		this.mUpdateHandlers.clear();
	}

	@Override
	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		this.mEntityModifiers.add(pEntityModifier);
	}

	@Override
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return this.mEntityModifiers.remove(pEntityModifier);
	}

	@Override
	public void clearEntityModifiers() {
		this.mEntityModifiers.clear();
	}

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		this.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Empty, unlike AndEngine's Entity, whose reset restores the initial position, scale, rotation
	 * and colour and resets its modifiers and children.
	 */
	@Override
	public void reset() {
	}

	// Modifiers, then update handlers, then children; hidden entities too. Lists are iterated on snapshots.
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IEntityModifier entityModifier : this.mEntityModifiers) {
			if (this.mEntityModifiers.contains(entityModifier)) {
				entityModifier.onUpdate(pSecondsElapsed, this);
				if (entityModifier.isFinished() && entityModifier.isRemoveWhenFinished()) {
					this.mEntityModifiers.remove(entityModifier);
				}
			}
		}
		for (final IUpdateHandler updateHandler : this.mUpdateHandlers) {
			if (this.mUpdateHandlers.contains(updateHandler)) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}
		for (final IEntity child : this.mChildren) {
			child.onUpdate(pSecondsElapsed);
		}
	}
}
