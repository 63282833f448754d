/*
 * Builds a cooking progress frame sprite with a bar sprite attached inside it, and animates the
 * bar's width over a given time. The constructor loads both textures through the hall's activity.
 * startProgress resets the bar, then a java.util.Timer grows it one unit per tick on the timer's
 * own thread and finally hides the frame. The caller gets the frame back to place in a scene.
 */
package com.rentevo.restaurant.glo.util;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ProgressBar {
	private static final String TAG = "ProgressBar";
	
	private MainActivity mMainActivity = null;
	private Hall mHall = null;
	
	/** 요리 진행 상태바 스프라이트 */
	private Sprite mProgressBarSprite = null;
	private BitmapTextureAtlas mProgressBarTextureAtlas = null;
	private TextureRegion mProgressBarTextureRegion = null;
	private Sprite mBarSprite = null;
	private BitmapTextureAtlas mBarTextureAtlas = null;
	private TextureRegion mBarTextureRegion = null;
	
	/** 상태바의 위치 */
	private static final float PROGRESSBAR_X = 5.0f;
	private static final float PROGRESSBAR_Y = 4.5f;

	public ProgressBar(Hall hall){
		mHall = hall;
		mMainActivity = mHall.getMainActivity();
		
		loadResources();
	}
	
	public void loadResources(){
		/** 상태바 이미지 프레임 */
		mProgressBarTextureAtlas = new BitmapTextureAtlas(128, 32, TextureOptions.DEFAULT);
		// The factory's asset base path is shared static state, so it is set again before each
		// createFromAsset call.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/cook_progress/");
		mProgressBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mProgressBarTextureAtlas, mMainActivity, "c_progress.png", 0, 0);
		mMainActivity.getEngine().getTextureManager().loadTexture(mProgressBarTextureAtlas);
		mProgressBarSprite = new Sprite(0, 0, mProgressBarTextureRegion);
		
		/** 상태바 */
		mBarTextureAtlas = new BitmapTextureAtlas(16, 16, TextureOptions.DEFAULT);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/cook_progress/");
		mBarTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBarTextureAtlas, mMainActivity, "c_progress_bar.png", 0, 0);
		mMainActivity.getEngine().getTextureManager().loadTexture(mBarTextureAtlas);
		mBarSprite = new Sprite(0, 0, mBarTextureRegion);
		mBarSprite.setPosition(PROGRESSBAR_X, PROGRESSBAR_Y);
		mBarSprite.setZIndex(50000);
		
		// Attaching makes the position set above relative to the frame, so the bar moves with it;
		// sortChildren then applies the Z index.
		mProgressBarSprite.attachChild(mBarSprite);
		mBarSprite.setVisible(true);
		
		mProgressBarSprite.sortChildren();
	}
	
	public void unloadResources(){
		
	}
	
	public Sprite getProgressBarSprite(){
		return mProgressBarSprite;
	}
	
	/**
	 * 요리 지속시간에 따라 바 길이를 재설정하고 업데이트하는 함수
	 */
	public Sprite startProgress(long duration){
		mBarSprite.setSize(0, mBarSprite.getHeight());
		mBarSprite.setVisible(true);
		
		// Tick period in milliseconds, by integer division. For example, 5700 gives 100, so widths
		// 1 to 56 appear and the frame hides on tick 57, about 5.6 s after start. A duration below
		// 57 makes the period 0, which Timer.schedule rejects with IllegalArgumentException.
		int rateUnit = (int)(duration/57);
		
		Timer timer = new Timer();
		
		TimerTask task = new TimerTask() {
			int rate = 0;
			
			@Override
			public void run() {
				rate++;
				if(rate >= 57){
					mProgressBarSprite.setVisible(false);
					timer.cancel();
				}else{
					mBarSprite.setSize(rate, mBarSprite.getHeight());
				}
			}
		};
		
		timer.schedule(task, 10, rateUnit);
		
		return mProgressBarSprite;
	}
}
