// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.entity.scene;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
	private Camera mCamera;

	public CameraScene(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public void setCamera(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	// Its children sit in camera coordinates: scene touches are taken through the camera first.
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if (this.mCamera == null) {
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		final float[] camera = this.mCamera.convertSceneToCameraCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return super.onSceneTouchEvent(TouchEvent.obtain(camera[0], camera[1], pSceneTouchEvent.getAction(), pSceneTouchEvent.getPointerID(), pSceneTouchEvent.getMotionEvent()));
	}
}
