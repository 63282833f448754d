// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.ui.activity;

import android.app.Activity;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mEngine != null) {
			// Starts on every resume; AndEngine's waits for window focus.
			this.mEngine.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.mEngine != null) {
			this.mEngine.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// AndEngine's interrupts the engine's update thread before this.
		this.onUnloadResources();
	}

	@Override
	public void onUnloadResources() {
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public FontManager getFontManager() {
		return this.mEngine.getFontManager();
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
