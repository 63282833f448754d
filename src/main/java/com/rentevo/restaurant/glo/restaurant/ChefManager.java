/*
 * Controls the chef: a 4x4 tiled sprite taken from a sheet named after the hall's chef info. Tile
 * coordinates are turned into scene positions so the sprite sits bottom-centred on a floor tile. A
 * one-second path walks it from one tile to another, then back again, until a hide request stops
 * the loop. Walking frames are chosen from the sheet by the direction of travel.
 */
package com.rentevo.restaurant.glo.restaurant;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.localdb.CharacterInfo;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ChefManager implements AnimatedSprite.IAnimationListener {
	private Hall mHall;
	private MainActivity mMainActivity;
	private AnimatedSprite mChefSprite;
	
	/**
	 * The current leg's endpoints; the path listener reads these to pick the walking frames and to
	 * reverse direction.
	 */
	private int mDepartureColumn;
	private int mDepartureRow;
	private int mDestinationColumn;
	private int mDestinationRow;
	
	private TiledTextureRegion mChefTextureRegion;
	private boolean mReqStopServiceFood;
	private boolean mReqHideChef;
	
	
	private static final String TAG = "ChefManager";
	
	public ChefManager(Hall pHall) {
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
	}
	
	@Override
	public void onAnimationEnd(AnimatedSprite animatedsprite) {
		
	}
	
	/**
	 * Centres the sprite on the tile horizontally; the tile width is halved in integer math, so a
	 * width of 65 gives an offset of 32.
	 */
	public float getSceneXFromTile(int column, int row) {
		return mMainActivity.getCurrentHall().getFloorTileCenterX(column, row) - 
				(float) (mChefTextureRegion.getTileWidth() / 2);
	}
	
	/**
	 * Puts the sprite's bottom edge half a row increment above the tile centre.
	 */
	public float getSceneYFromTile(int column, int row) {
		return mMainActivity.getCurrentHall().getFloorTileCenterY(column, row) - 
				mMainActivity.getCurrentHall().getFloorTileIncrementY() / 2.0f -
				mChefTextureRegion.getTileHeight();
	}
	
	public void settle(boolean isDirectionUp, int kitchenColumn, int kitchenRow, AnimatedSprite kitchen) {
	}
	
	private void loadResources() {
		mMainActivity.getEngine();
		Scene scene = mHall.getScene();
		
		BitmapTextureAtlas chefTextureAtlas = mHall.getChefTextureAtlas();
		CharacterInfo cInfo = mHall.getChefInfo();
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/character/chef/");
		// The 4 columns by 4 rows give tiles 0 to 15, four per walking direction.
		mChefTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				chefTextureAtlas, mMainActivity, "Ch_" + cInfo.name + ".png", 0, 0, 4, 4);
		
		mChefSprite = new AnimatedSprite(0, 0, mChefTextureRegion);
		mChefSprite.setZIndex(10);
		mChefSprite.setVisible(false);
		
		scene.attachChild(mChefSprite);
	}
	
	// walks the chef between two tiles and back again until hidden
	private void forceChefToWalk(final int departureColumn, final int departureRow, final int destinationColumn, final int destinationRow) {
		mDepartureColumn = departureColumn;
		mDepartureRow = departureRow;
		mDestinationColumn = destinationColumn;
		mDestinationRow = destinationRow;
		
		// The same 4-pixel shift is applied to both ends, so the path keeps its direction.
		float startSceneX = getSceneXFromTile(mDepartureColumn, mDepartureRow) - 4.0f;
		float startSceneY = getSceneYFromTile(mDepartureColumn, mDepartureRow);
		
		float endSceneX = getSceneXFromTile(mDestinationColumn, mDestinationRow) - 4.0f;
		float endSceneY = getSceneYFromTile(mDestinationColumn, mDestinationRow);
		
		PathModifier.Path mPath_Chef_path = new PathModifier.Path(2).to(startSceneX, startSceneY).to(endSceneX, endSceneY);
		mChefSprite.setPosition(startSceneX, startSceneY);
		mChefSprite.setVisible(true);
		mChefSprite.registerEntityModifier(new PathModifier(1.0f, mPath_Chef_path, null, new PathModifier.IPathModifierListener() {
			public void onPathStarted(PathModifier pathModifier, IEntity entity) {}
			// Picks tiles by direction, each shown 250 ms and looped: 0-3 for rising row, 8-11 for
			// falling row, 4-7 for rising column, 12-15 for falling column.
			public void onPathWaypointStarted(PathModifier pathModifier, IEntity entity, int waypointIndex) {
				if (!mReqHideChef) {
					if (mDepartureColumn == mDestinationColumn) {
						if (mDepartureRow < mDestinationRow) {
							mChefSprite.animate(new long[]{250,250,250,250}, 0, 3, true);
						} else {
							mChefSprite.animate(new long[]{250,250,250,250}, 8, 11, true);
						}
					} else {
						if (mDepartureColumn < mDestinationColumn) {
							mChefSprite.animate(new long[]{250,250,250,250}, 4, 7, true);
						} else {
							mChefSprite.animate(new long[]{250,250,250,250}, 12, 15, true);
						}
					}
				}
			}
			public void onPathWaypointFinished(PathModifier pathModifier, IEntity entity, int waypointIndex) {}
			// Calling itself with the endpoints swapped makes the walk go back and forth; only
			// mReqHideChef ends it.
			public void onPathFinished(PathModifier pathModifier, IEntity entity) {
				if (!mReqHideChef) {
					forceChefToWalk(mDestinationColumn, mDestinationRow, mDepartureColumn, mDepartureRow);
				}
			}
		}));
	}
	
	public void showChef() {
	}
	
	/**
	 * The sprite is hidden at once, but the walk stops only when the current leg ends. The null
	 * check covers a chef sprite that has not been created yet.
	 */
	public void hideChef() {
		mReqHideChef = true;
		if (mChefSprite != null) {
			mChefSprite.setVisible(false);
		}
	}
	
	/**
	 * Clears only the service stop flag; a pending hide request is left as it is.
	 */
	public void startServiceFood() {
		mReqStopServiceFood = false;
	}
}
