// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.ui.activity;

import android.os.Bundle;

public abstract class LayoutGameActivity extends BaseGameActivity {
	// The engine, the layout (holding the render view), resources and scene are all ready when onCreate returns.
	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = this.onLoadEngine();
		this.setContentView(this.getLayoutID());
		this.onLoadResources();
		this.mEngine.setScene(this.onLoadScene());
		this.onLoadComplete();
	}

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();
}
