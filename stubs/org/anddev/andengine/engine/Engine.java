// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.engine;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.input.touch.controller.ITouchController;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * Ticks run on the Android main looper about every 33 ms through a Handler, not on a separate
 * update thread as in AndEngine, and only after start is called; until then nothing updates and
 * runnables queued from other threads wait.
 */
public class Engine {
	private static final long TICK_MILLISECONDS = 33;

	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final CopyOnWriteArrayList<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final ConcurrentLinkedQueue<Runnable> mUpdateThreadRunnables = new ConcurrentLinkedQueue<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			Engine.this.onTick();
		}
	};
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	/**
	 * The controller is ignored, unlike AndEngine, which keeps it as the source of the touch
	 * events it passes to the engine.
	 */
	public void setTouchController(final ITouchController pTouchController) {
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	// The update thread is the main looper: there it runs at once, from other threads it waits for the next tick.
	public void runOnUpdateThread(final Runnable pRunnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			pRunnable.run();
		} else {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	private void onTick() {
		final long now = SystemClock.uptimeMillis();
		final float secondsElapsed = (now - this.mLastTick) / 1000f;
		this.mLastTick = now;
		this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);

		Runnable runnable;
		while ((runnable = this.mUpdateThreadRunnables.poll()) != null) {
			runnable.run();
		}
		for (final IUpdateHandler updateHandler : this.mUpdateHandlers) {
			updateHandler.onUpdate(secondsElapsed);
		}
		this.mCamera.onUpdate(secondsElapsed);
		if (this.mScene != null) {
			this.mScene.onUpdate(secondsElapsed);
		}
	}

	// Dispatches a touch given in surface (camera) coordinates: the camera's HUD first, then the scene.
	public boolean onTouch(final TouchEvent pSurfaceTouchEvent) {
		final float[] sceneCoordinates = this.mCamera.convertCameraToSceneCoordinates(pSurfaceTouchEvent.getX(), pSurfaceTouchEvent.getY());
		final TouchEvent sceneTouchEvent = TouchEvent.obtain(sceneCoordinates[0], sceneCoordinates[1], pSurfaceTouchEvent.getAction(), pSurfaceTouchEvent.getPointerID(), pSurfaceTouchEvent.getMotionEvent());
		final HUD hud = this.mCamera.getHUD();
		if (hud != null && hud.onSceneTouchEvent(sceneTouchEvent)) {
			return true;
		}
		return this.mScene != null && this.mScene.onSceneTouchEvent(sceneTouchEvent);
	}
}
