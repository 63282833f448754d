// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IShape extends IEntity, Scene.ITouchArea {
	public float getHeight();
	public float getWidthScaled();
}
