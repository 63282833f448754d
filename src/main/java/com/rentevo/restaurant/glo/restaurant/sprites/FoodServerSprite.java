/*
 * Puts one dish at a time on a serving-table interior sprite and opens its popup on a short tap.
 * receiveFood detaches any earlier food image and moves the dish's context element to this table's
 * tile through the hall. It then reloads the table's texture atlas with the dish's image and
 * attaches the image as a child sprite. dumpFood drops both the image and the dish. The
 * constructor calls loadResources before any dish can arrive, and unloadResources frees the same
 * atlas.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import android.view.ViewGroup;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.popup.ServingTablePopup;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Serving table. It holds at most one food, shown with the food's "C" image; a tap on a table
 * with food opens ServingTablePopup.
 */
public class FoodServerSprite extends InteriorSprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "FoodServerSprite";

	/**
	 * One atlas is reused for every dish, and receiveFood clears its sources first. Each image is
	 * placed at the origin of the 128x128 atlas set in loadResources.
	 */
	private BitmapTextureAtlas mFoodTextureAtlas;
	private Sprite mFoodSprite;
	private Food mAttachedFood;

	/**
	 * These three fields track one tap across touch events. They are set on down and cleared on a
	 * long enough move or on up.
	 */
	private boolean mIsTouched = false;
	private float mActionDownTouchAreaX;
	private float mActionDownTouchAreaY;

	public FoodServerSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);

		loadResources();
	}

	public Food getAttachedFood() {
		return mAttachedFood;
	}

	@Override
	public void loadResources() {
		mFoodTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mFoodTextureAtlas);
	}

	@Override
	public void unloadResources() {
		mMainActivity.getEngine().getTextureManager().unloadTexture(mFoodTextureAtlas);
	}

	// 음식을 서빙 테이블 위에 올린다.
	public void receiveFood(Food pFood) {
		// Calling this while a dish is shown replaces it, and mAttachedFood is overwritten without
		// being dumped.
		if (mFoodSprite != null)
			detachChild(mFoodSprite);
		mAttachedFood = pFood;

		FoodInfo info = pFood.getFoodInfo();
		// The context keeps a served dish at its table's tile, where the hall puts it back on loading.
		FoodElement element = pFood.getFoodElement();
		// The element is deleted from the hall while it still has its old tile and inserted again
		// after its column and row change. It is left alone when it is already on this tile.
		if (element.column != getColumn() || element.row != getRow()) {
			mHall.deleteOldFoodElement(info.name, element);
			element.column = getColumn();
			element.row = getRow();
			mHall.insertFoodElement(info.name, element);
		}
		// For example, name "1" with type 3 gives "1_C0300.png", because %02d pads the type to two
		// digits.
		String filename = info.name + "_C" + String.format("%02d", info.type) + "00.png";
		TextureRegion region;

		mFoodTextureAtlas.clearTextureAtlasSources();
		// A value of 0 reads the image from the app's assets under "gfx" plus the kind/type
		// folder. Any other value reads the same folder and file from external storage.
		if (info.external == 0) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + Hall.mFilePaths[info.kind][info.type] + "/");
			region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mFoodTextureAtlas, mMainActivity, filename, 0, 0);
		} else {
			ExternalStorageFileBitmapTextureAtlasSource source = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, Hall.mFilePaths[info.kind][info.type] + "/" + filename);
			region = BitmapTextureAtlasTextureRegionFactory.createFromSource(mFoodTextureAtlas, source, 0, 0);
		}

		// The image is centred horizontally, so a table 96 wide and an image 64 wide give x = 16.
		// Its vertical middle sits on getTouchTop().
		mFoodSprite = new Sprite((getWidth() - region.getWidth()) / 2, getTouchTop() - region.getHeight() / 2, region);
		attachChild(mFoodSprite);
	}

	// 음식을 치운다.
	public void dumpFood() {
		if (mFoodSprite != null) {
			detachChild(mFoodSprite);
			mFoodSprite = null;
		}
		mAttachedFood = null;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		boolean consumed = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

		// The event is left to the superclass result when that result is true, and also when there
		// is no dish, in design mode, while visiting or while zooming.
		if (consumed || mAttachedFood == null || mMainActivity.isDesignMode() || mHall.isVisiting() || mMainActivity.isOnZooming())
			return consumed;

		if (pSceneTouchEvent.isActionDown()) {
			mIsTouched = true;
			mActionDownTouchAreaX = pSceneTouchEvent.getX();
			mActionDownTouchAreaY = pSceneTouchEvent.getY();
		} else if (pSceneTouchEvent.isActionMove()) {
			// A move whose summed x and y distance is over 10 cancels the tap. A down at (100,100)
			// and a move to (106,105) give 11.
			if (mIsTouched && Math.abs(pSceneTouchEvent.getX() - mActionDownTouchAreaX) + Math.abs(pSceneTouchEvent.getY() - mActionDownTouchAreaY) > 10) {
				mIsTouched = false;
				mMainActivity.resetLongTouchCheckTimer();
			}
		} else if (pSceneTouchEvent.isActionUp() && mIsTouched) {
			mIsTouched = false;
			// An up that follows a detected long press opens nothing and falls through to return
			// false.
			if (!mMainActivity.isLongTouchChecked()) {
				mMainActivity.resetLongTouchCheckTimer();
				openServingTablePopup();
				return true;
			}
		}
		return false;
	}

	private void openServingTablePopup() {
		mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
		// The popup view is built and added on the Android UI thread.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dish is checked again here because it may be dumped before the runnable
				// runs.
				if (mAttachedFood != null)
					mMainActivity.addContentView(new ServingTablePopup(mMainActivity, mHall, FoodServerSprite.this),
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}
}
