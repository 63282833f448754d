/*
 * Plays a frame-by-frame animation on the hall's scene, one image file per frame. loadResources
 * must run first: it gives each frame its own texture atlas, sized from the first frame, and loads
 * it into the engine. doAnimation then puts one hidden sprite per frame on the scene and starts a
 * chain of one-shot timers. Each tick moves to the update thread, hides the current frame, shows
 * the next one (wrapping to the first) and schedules the next tick. A cancel flag and a run
 * counter make ticks from a cancelled or replaced run do nothing.
 */
package com.rentevo.restaurant.glo.restaurant;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class Animation {
	private Hall mHall;
	
	private String mBasePath;
	private String[] mFileNames;
	private int[] mTimeSequence;

	private ArrayList<BitmapTextureAtlas> mTextureAtlases;
	private ArrayList<TextureRegion> mTextureRegions;
	private int mFrameWidth;
	private int mFrameHeight;
	private int mBufferWidth;
	private int mBufferHeight;
	
	private ArrayList<Sprite> mSprites;
	private float mPosX;
	private float mPosY;
	private long mDuration;
	private int mFrameCount;
	
	private boolean mUseTimeSequence;
	
	/**
	 * Index of the frame now shown; -1 means none is shown yet, so the first tick fires with no
	 * delay.
	 */
	private int mCurFrame;
	private boolean mDoAnimationCycleRelayCanceled;
	/**
	 * Bumped by each doAnimation call; a tick drops itself when the run number it captured no
	 * longer matches.
	 */
	private int mAnimationRun;
	
	private static final String TAG = "Animation";
	
	public Animation(Hall pHall) {
		mHall = pHall;
	}
	
	public int getFrameWidth() {
		return mFrameWidth;
	}
	
	public int getFrameHeight() {
		return mFrameHeight;
	}
	
	/**
	 * externalFile 0 reads frames from assets under gfx/interior/ani/; any other value reads them
	 * from external storage. Only the first file sets the atlas size, so every frame has to fit in
	 * it.
	 */
	public void loadResources(String basePath, String[] fileNames, int externalFile, int[] timeSequence) {
		mBasePath = basePath;
		mFileNames = fileNames;

		mTimeSequence = timeSequence;
		
		int size = mFileNames.length;
		mTextureAtlases = new ArrayList<BitmapTextureAtlas>(size);
		mTextureRegions = new ArrayList<TextureRegion>(size);
		mSprites = new ArrayList<Sprite>(size);
		
		for (int i = 0; i < size; i++) {
			if (i == 0) {
				setBufferSize("/interior/ani", fileNames[0], externalFile);
			}
			
			BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(mBufferWidth, mBufferHeight, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			mTextureAtlases.add(bitmapTextureAtlas);

			TextureRegion textureRegion = null;
			if (externalFile == 0) {
				BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/interior/ani/");
				textureRegion = BitmapTextureAtlasTextureRegionFactory. createFromAsset(bitmapTextureAtlas, mHall.getMainActivity(), mFileNames[i], 0, 0);		
			} else {
				ExternalStorageFileBitmapTextureAtlasSource externalStorageFileBitmapTextureAtlasSource =
					new ExternalStorageFileBitmapTextureAtlasSource(mHall.getMainActivity(), "/interior/ani/" + mFileNames[i]);
				textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(bitmapTextureAtlas, externalStorageFileBitmapTextureAtlasSource, 0, 0);
			}

			mTextureRegions.add(textureRegion);
			
			// The atlas has to be loaded into the texture manager before sprites built on its
			// region can draw.
			mHall.getMainActivity().getEngine().getTextureManager().loadTexture(bitmapTextureAtlas);
		}
	}
	
	private void doAnimationCycleRelay() {
		if (!mDoAnimationCycleRelayCanceled) {
			final int animationRun = mAnimationRun;
			final Timer timer = new Timer();
			TimerTask animationCycleRelayPerFrame = new TimerTask() {
                @Override
                public void run() {
                	// Each timer serves a single tick, so its thread is ended here.
                	timer.cancel();
                	if (!mDoAnimationCycleRelayCanceled) {
	                	mHall.getMainActivity().runOnUpdateThread(new Runnable() {
							public void run() {
								// Checked again on the update thread, because a cancel or a new
								// doAnimation call can land between the timer firing and this
								// runnable running.
								if (!mDoAnimationCycleRelayCanceled && animationRun == mAnimationRun) {
									if (mCurFrame >= 0) {
										mSprites.get(mCurFrame).setVisible(false);
									}
									
									mCurFrame++;
									if (mCurFrame >= mFrameCount) {
										mCurFrame = 0;
									}
									
									mSprites.get(mCurFrame).setVisible(true);
									
									// The next tick is scheduled only after a frame is shown, so
									// frame i stays up for mTimeSequence[i]. With {100, 200},
									// frame 0 appears at once and lasts 100 ms, then frame 1 lasts
									// 200 ms.
									doAnimationCycleRelay();
								}
							}	                		
	                	});
                	}
                }
			};
			
			if (mUseTimeSequence) {
				if (mCurFrame < 0) {
					timer.schedule(animationCycleRelayPerFrame, 0);
				} else {
					timer.schedule(animationCycleRelayPerFrame, mTimeSequence[mCurFrame]);
				}
			} else {
				// Splits the duration evenly using integer division: 1000 ms over 4 frames gives
				// 250 ms per frame.
				timer.schedule(animationCycleRelayPerFrame, mDuration/mFrameCount);
			}
		}
	}
	
	public void doAnimation(float posX, float posY, long duration, boolean useTimeSequence) {
		mPosX = posX;
		mPosY = posY;
		mDuration = duration;
		mUseTimeSequence = useTimeSequence;
		
		mFrameCount = mFileNames.length;
		mCurFrame = -1;
		mDoAnimationCycleRelayCanceled = false;
		mAnimationRun++;
		
		// Sprites from the previous run are detached first, so repeated calls don't stack copies
		// on the scene.
		for (Sprite oldSprite : mSprites) {
			mHall.getScene().detachChild(oldSprite);
		}
		mSprites.clear();
		
		for (int i = 0; i < mFrameCount; i++) {
			Sprite sprite = new Sprite(mPosX, mPosY, mTextureRegions.get(i));
			mSprites.add(sprite);
			
			sprite.setVisible(false);
			
			mHall.getScene().attachChild(sprite);
		}
		
		// Re-sorts the scene so the new sprites take their place by z-index.
		mHall.getScene().sortChildren();
		
		doAnimationCycleRelay();
	}
	
	/**
	 * Only stops future ticks; the frame now visible stays visible.
	 */
	public void cancelDoAnimation() {
		mDoAnimationCycleRelayCanceled = true;
	}
	
	/**
	 * Records the first frame's size and picks each atlas side by doubling up from 256 or halving
	 * down. A width of 300 gives 512, 100 gives 128, and 256 stays 256.
	 */
	private void setBufferSize(String prefixPath, String fileName, int externalFile) {
		Bitmap bitmap = null;
		try {
			if (externalFile == 0) { //in asset
				AssetManager am = mHall.getMainActivity().getAssets();
				InputStream is = am.open("gfx" + prefixPath + "/" + fileName);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else { //in external storage
				String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
				bitmap = android.graphics.BitmapFactory.decodeFile(externalStorageRoot + "/Android/data/com.rentevo.restaurant.glo/files" + prefixPath + "/" + fileName);
			}	
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		mFrameWidth = bitmap.getWidth();
		mFrameHeight = bitmap.getHeight();
				
		// buffer size: smallest power of two that still holds the frame
		int bWidth = 256;
		int bHeight = 256;
				
		if (bWidth < bitmap.getWidth()) {
			while (bWidth < bitmap.getWidth()) {
				bWidth *= 2;
			}
		}
		
		if (bWidth > bitmap.getWidth()) {
			while ((bWidth / 2) >= bitmap.getWidth()) {
				bWidth /= 2;
			}
		}
		
		if (bHeight < bitmap.getHeight()) {
			while (bHeight < bitmap.getHeight()) {
				bHeight *= 2;
			}
		}
		
		if (bHeight > bitmap.getHeight()) {
			while ((bHeight / 2) >= bitmap.getHeight()) {
				bHeight /= 2;
			}
		}
		
		mBufferWidth = bWidth;
		mBufferHeight = bHeight;
	}
}
