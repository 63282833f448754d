// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

public interface IEntity extends IUpdateHandler {
	public void setPosition(float pX, float pY);
	public void setAlpha(float pAlpha);
	public void setRotation(float pRotation);
	public void setRotationCenter(float pRotationCenterX, float pRotationCenterY);
	public int getZIndex();
	public boolean hasParent();
	public void setParent(IEntity pEntity);
	public float[] convertLocalToSceneCoordinates(float pX, float pY);
	public float[] convertSceneToLocalCoordinates(float pX, float pY);
	public void registerEntityModifier(IEntityModifier pEntityModifier);
	public boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	public void clearEntityModifiers();
	public void clearUpdateHandlers();
}
