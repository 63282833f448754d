/*
 * Runs the design-mode cursor for one hall item at a time. attachItem lifts the InteriorSprite to
 * the top z-index, saves its original tile, direction, position and z-index, draws its footprint
 * into six floor-highlight batches and shows HUD buttons. As the item moves, the sprite reports
 * position states back through the listener interface, and the cursor shows one matching batch and
 * repositions the batches and buttons. The OK, rotate, cancel, store and sell handlers commit,
 * rotate, roll back or remove the item, then set a z-index from its final or original tile and
 * notify the IDesignCursorListener. Fields such as mItemLastColumn, mItemLastRow and
 * mItemLastTileIndex are shared across these callbacks, so their order matters.
 */
package com.rentevo.restaurant.glo.restaurant.halldesign;

import android.util.Log;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.context.TipElement;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite.PositionState;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;

import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.engine.camera.hud.HUD;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.batch.SpriteBatch;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Registers itself as the position-state listener of the attached sprite, so drags of that sprite
 * drive which highlight batch is visible.
 */
public class DesignCursor implements InteriorSprite.IInteriorSpritePositionStateListener {
	private final static String TAG = "DesignCursor";
	
	/**
	 * Callbacks fire after each button handler has finished its own work. onOkButtonTouched gets
	 * both the final and the original column, row and tile index, so the listener can compare or
	 * persist the move.
	 */
	public interface IDesignCursorListener {
		public void onOkButtonTouched(DesignCursor pDesignCursor, int pLastColumn, int pLastRow, int pLastTileIndex, int pOriginalColumn, int pOriginalRow, int pOriginalTileIndex);
		public void onCancelButtonTouched(DesignCursor pDesignCursor);
		public void onRotateButtonTouched(DesignCursor pDesignCursor);
		public void onStoreButtonTouched(DesignCursor pDesignCursor, int pOriginalTileIndex);
		public void onSellButtonTouched(DesignCursor pDesignCursor, int pOriginalTileIndex);
	}

	private MainActivity mMainActivity;
	private Hall mHall;
	private Scene mScene;
	
	private IDesignCursorListener mDesignCursorListener;
	
	/**
	 * Holds the last state passed to onInteriorSpritePositionStateChanged. onOkButtonTouched
	 * refuses to commit while it is Undockable.
	 */
	private PositionState mCurrentPositionState;
	private BitmapTextureAtlas mOkTextureAtlasMap;
	private TiledTextureRegion mOkTextureRegion;
	private BitmapTextureAtlas mCloseTextureAtlasMap;
	private TiledTextureRegion mCloseTextureRegion;
	private BitmapTextureAtlas mRotateTextureAtlasMap;
	private TiledTextureRegion mRotateTextureRegion;
	/**
	 * floor_cursor.png is cut into three tiles. Tile 0 is used for the original-position batches,
	 * tile 1 for the normal (dockable) batches and tile 2 for the conflict batches.
	 */
	private BitmapTextureAtlas mFloorCursorTextureAtlasMap;
	private TiledTextureRegion mFloorCursorTextureRegion;
	private BitmapTextureAtlas mStoreButtonTextureAtlas;
	private TiledTextureRegion mStoreButtonTextureRegion;
	private BitmapTextureAtlas mSellButtonTextureAtlas;
	private TiledTextureRegion mSellButtonTextureRegion;
	private AnimatedSprite mOkSprite;
	private AnimatedSprite mRotateSprite;
	private AnimatedSprite mCancelSprite;
	private AnimatedSprite mStoreButtonSprite;
	private AnimatedSprite mSellButtonSprite;
	
	/**
	 * Normal, conflict and original highlights, each in a plain and a rotated layout. All six
	 * always get the same position, and the state handler hides all of them before showing at most
	 * one.
	 */
	protected SpriteBatch mNormalCursorSpriteBatch;
	protected SpriteBatch mConflictCursorSpriteBatch;
	protected SpriteBatch mOriginalCursorSpriteBatch;
	protected SpriteBatch mNormalRotateCursorSpriteBatch;
	protected SpriteBatch mConflictRotateCursorSpriteBatch;
	protected SpriteBatch mOriginalRotateCursorSpriteBatch;
	
	/**
	 * mItemSprite is set to null by detachItem, but mLastItemSprite keeps the item. This lets the
	 * button handlers keep working on the sprite after they detach it.
	 */
	private InteriorSprite mLastItemSprite;
	private InteriorSprite mItemSprite;
	
	/**
	 * Set only when onOkButtonTouched gets past its rejection checks, so it names the last item
	 * whose changes were actually committed.
	 */
	private InteriorSprite mLastAttachedItemSprite;
	
	private boolean mItemAttached;
	private boolean mInsertion;
	/**
	 * Number of directions the item can cycle through when rotated. A value of 1 or less disables
	 * rotation.
	 */
	private int mItemDirectionCount;	
	/**
	 * Updated by each position-state callback and by rotation. These values give the tile used for
	 * the z-index on OK and are reported to the listener.
	 */
	private int mItemLastColumn;
	private int mItemLastRow;
	private int mItemLastTileIndex;
	
	/**
	 * Captured in attachItem before any change. Cancel uses them to restore the item, and they are
	 * passed to the listener on OK, store and sell.
	 */
	private int mItemOriginalZIndex;
	private int mItemOriginalColumn;
	private int mItemOriginalRow;
	private int mItemOriginalDirection;	
	private float mItemOriginalPosX;
	private float mItemOriginalPosY;
	/**
	 * True only while attachItem performs the first layout. During that time adjustCursorPosition
	 * reads getColumn/getRow instead of the view column and row.
	 */
	private boolean mFirstTouched = false;
	
	/**
	 * Textures must be created before regions, and regions before sprites, because each step reads
	 * the fields the one before it filled in. createSprites also attaches the batches to the
	 * hall's scene.
	 */
	public DesignCursor(Hall pHall, IDesignCursorListener pDesignCursorListener) {
		mHall = pHall;
		mMainActivity = pHall.getMainActivity();
		mDesignCursorListener = pDesignCursorListener;
		mScene = mHall.getScene();
		createTextureAtlases();
		createTextureRegions();
		createSprites();
	}

	
	public void setPositionState(PositionState pPositionState) {
		mCurrentPositionState = pPositionState;
	}
	
	public PositionState getPositionState() {
		return mCurrentPositionState;
	}
	
    private void setFirstTouch(boolean TouchFirst) {
    	mFirstTouched = TouchFirst;
    }
    
    private boolean isFirstTouch() {
    	return mFirstTouched;
    }

	public boolean isItemAttached() {
		return mItemAttached;
	}

	public boolean isInsertion() {
		return mInsertion;
	}

	public InteriorSprite getAttachedSprite() {
		return mItemSprite;
	}
	
	public InteriorSprite getLastAttachedSprite() {
		return mLastItemSprite;
	}
	public InteriorSprite getLastAttachedItemSprite() {
		return mLastAttachedItemSprite;
	}
	
	/**
	 * Returns false when nothing is attached.
	 */
	public boolean isDragging() {
		return mItemSprite != null ? mItemSprite.isBeingDragged() : false;
	}
	
	/**
	 * Hides all six batches, then shows one, chosen by state and orientation. For example,
	 * Undockable with tile index 1 shows only the conflict-rotate batch. Then it moves the cursor
	 * and records the reported column and row.
	 */
	@Override
	public void onInteriorSpritePositionStateChanged(InteriorSprite pDesignableSprite, int pColumn, int pRow, boolean pFitIntoTile, PositionState pPositionState) {
		mNormalCursorSpriteBatch.setVisible(false);
		mConflictCursorSpriteBatch.setVisible(false);
		mOriginalCursorSpriteBatch.setVisible(false);	
		mNormalRotateCursorSpriteBatch.setVisible(false);
		mConflictRotateCursorSpriteBatch.setVisible(false);
		mOriginalRotateCursorSpriteBatch.setVisible(false);	
		setPositionState(pPositionState);
		switch (pPositionState) {
			case Original:
				// In the Original state an inserted item gets the same normal highlight as
				// Dockable. Only an item that is being moved gets the original-position highlight.
				if (mInsertion) {					
					 mFloorCursorTextureRegion.setCurrentTileIndex(1);
					 // For type 9, the layout is chosen by whether the item sits in column 1, not
					 // by its tile index.
					 if(pDesignableSprite.getType() == 9)
					 {
						 if(pDesignableSprite.getColumn() != 1)
								 mNormalCursorSpriteBatch.setVisible(true);
						 else
								 mNormalRotateCursorSpriteBatch.setVisible(true);
					 }
					 else
					 {						 
						 if(pDesignableSprite.getCurrentTileIndex() == 0)
							 mNormalCursorSpriteBatch.setVisible(true);
						 else
							 mNormalRotateCursorSpriteBatch.setVisible(true);
					 }
				} else {
					 mFloorCursorTextureRegion.setCurrentTileIndex(0);
					 if(pDesignableSprite.getCurrentTileIndex() == 0)
						 mOriginalCursorSpriteBatch.setVisible(true);					
					 else
						 mOriginalRotateCursorSpriteBatch.setVisible(true);					
				}				
			break;
			
			case Dockable:
				 mFloorCursorTextureRegion.setCurrentTileIndex(1);
				 if(pDesignableSprite.getType() == 9)
				 {
					 if(pDesignableSprite.getColumn() != 1)
							 mNormalCursorSpriteBatch.setVisible(true);
					 else
							 mNormalRotateCursorSpriteBatch.setVisible(true);
				 }
				 else
				 {
					 if(pDesignableSprite.getCurrentTileIndex() == 0)					
						 mNormalCursorSpriteBatch.setVisible(true);
					 else
						 mNormalRotateCursorSpriteBatch.setVisible(true);					 
				 }
			break;
			case Undockable:
				 mFloorCursorTextureRegion.setCurrentTileIndex(2);
				 if(pDesignableSprite.getCurrentTileIndex() == 0)					
					 mConflictCursorSpriteBatch.setVisible(true);
				 else
					 mConflictRotateCursorSpriteBatch.setVisible(true);
			break;
			
		}
		// The cursor is moved before the new column and row are stored. adjustCursorPosition reads
		// the sprite itself, not these fields.
		adjustCursorPosition();
		
		mItemLastColumn = pColumn;
		mItemLastRow = pRow;
	}

	/**
	 * Draws the item's footprint into one batch, one floor tile per cell of range_x by range_y
	 * from the local database. The batch it is given decides the tile frame: 1 for the normal
	 * pair, 2 for the conflict pair, 0 otherwise. Width is a third of the region because the
	 * texture holds three tiles side by side.
	 */
	public void setCursorPosition(InteriorSprite itemSprite,SpriteBatch mCursorSpriteBatch) {
		InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, itemSprite.getType(), itemSprite.getName());
		float left = 0;
		float top = 0;
		float width = mFloorCursorTextureRegion.getWidth() / 3;
		float height = mFloorCursorTextureRegion.getHeight();
		if((mCursorSpriteBatch == mNormalCursorSpriteBatch)||(mCursorSpriteBatch == mNormalRotateCursorSpriteBatch)){
			mFloorCursorTextureRegion.setCurrentTileIndex(1);
		}else if((mCursorSpriteBatch ==  mConflictCursorSpriteBatch)||(mCursorSpriteBatch ==  mConflictRotateCursorSpriteBatch)){
			mFloorCursorTextureRegion.setCurrentTileIndex(2);
		}else
		mFloorCursorTextureRegion.setCurrentTileIndex(0);
		// Rotated cursors lay the tiles out with the range axes swapped
		if((mCursorSpriteBatch != mNormalCursorSpriteBatch)&&(mCursorSpriteBatch != mConflictCursorSpriteBatch)&&(mCursorSpriteBatch !=  mOriginalCursorSpriteBatch)){
		// A 1x1 footprint draws a single tile at the batch origin.
		if ((info.range_x == 1)&&(info.range_y == 1))
		{
			mCursorSpriteBatch.draw(mFloorCursorTextureRegion, left, top, width, height, 1, 1);
		}
		else{
		// Each inner step moves the next tile one increment left and up. After each outer pass the
		// start becomes (incX*(i+1), -incY*(i+1)). With incX 40 and incY 20 and a 2x1 range, tiles
		// land at (0,0) and (40,-20).
		for (int i = 0; i < info.range_y ; i++) {
			for (int j = 0 ; j < info.range_x; j++) {
				mCursorSpriteBatch.draw(mFloorCursorTextureRegion, left, top, width, height, 1, 1);
				left -= mHall.getFloorTileIncrementX();
				top -= mHall.getFloorTileIncrementY();
			}
				left = mHall.getFloorTileIncrementX() + (i * mHall.getFloorTileIncrementX());
				top = -(mHall.getFloorTileIncrementY()) -( i * mHall.getFloorTileIncrementY());
		}
		}
		}
		else{
		if ((info.range_x == 1)&&(info.range_y == 1))		
		{
			mCursorSpriteBatch.draw(mFloorCursorTextureRegion, left, top, width, height, 1, 1);
		}
		else{
		// Here range_x drives the outer loop and range_y the inner one, the reverse of the rotated
		// layout above.
		for (int i = 0; i < info.range_x ; i++) {
			for (int j = 0 ; j < info.range_y; j++) {
				mCursorSpriteBatch.draw(mFloorCursorTextureRegion, left, top, width, height, 1, 1);
				left -= mHall.getFloorTileIncrementX();
				top -= mHall.getFloorTileIncrementY();		
			}
				left = mHall.getFloorTileIncrementX() + (i * mHall.getFloorTileIncrementX());
				top = -(mHall.getFloorTileIncrementY()) -( i * mHall.getFloorTileIncrementY());
		}
		}  }
		// Uploads the drawn tiles so the batch renders them.
		mCursorSpriteBatch.submit();
	}
	
	/**
	 * Positions the batches at the item's tile and the HUD buttons above the item. It does nothing
	 * unless an item is attached, so it is a no-op after detachItem.
	 */
	public void adjustCursorPosition() {		
		if (mItemAttached)
		{
			float cursor_x = 0;
			float cursor_y = 0;

			// The base point is the floor origin shifted one X increment left and 2.5 Y increments
			// plus 5 up. makeCursorSprite computes the same point.
			float left = mHall.getFloorTileOriginX();
			float top = mHall.getFloorTileOriginY();

			left -= mHall.getFloorTileIncrementX();
			top -= mHall.getFloorTileIncrementY() * 5.0f / 2.0f + 5.0f;

			float tempWidth = mItemSprite.getWidth();
			if (isFirstTouch()) {
				// Type 3 is placed from its column alone, along a fixed diagonal: x = left +
				// incX*(1-col), y = top + incY*(col+1).
				if (mItemSprite.getType() == 3)
				{
					cursor_x = left + (mHall.getFloorTileIncrementX() * (1 - mItemSprite.getColumn()));
					cursor_y = top + (mHall.getFloorTileIncrementY() * (mItemSprite.getColumn() + 1));
				}
				else
				{
					// Isometric mapping: x grows with row minus column, y with row plus column.
					// With incX 40 and incY 20, row 3 and column 1 give (left+80, top+80).
					cursor_x = left + (mHall.getFloorTileIncrementX() * (mItemSprite.getRow() - mItemSprite.getColumn()));
					cursor_y = top + (mHall.getFloorTileIncrementY() * (mItemSprite.getRow() + mItemSprite.getColumn()));
				}
			}
			else 
			{
				if (mItemSprite.getType() == 3)
				{
					cursor_x = left + (mHall.getFloorTileIncrementX() * (1 - mItemSprite.getViewColumn()));
					cursor_y = top + (mHall.getFloorTileIncrementY() * (mItemSprite.getViewColumn() + 1));
				}
				else 
				{
					cursor_x = left + (mHall.getFloorTileIncrementX() * (mItemSprite.getViewRow() - mItemSprite.getViewColumn()));
					cursor_y = top + (mHall.getFloorTileIncrementY() * (mItemSprite.getViewRow() + mItemSprite.getViewColumn()));
				}
			}

			mNormalCursorSpriteBatch.setPosition(cursor_x, cursor_y);
			mConflictCursorSpriteBatch.setPosition(cursor_x, cursor_y);
			mOriginalCursorSpriteBatch.setPosition(cursor_x, cursor_y);
			mNormalRotateCursorSpriteBatch.setPosition(cursor_x, cursor_y);
			mConflictRotateCursorSpriteBatch.setPosition(cursor_x, cursor_y);
			mOriginalRotateCursorSpriteBatch.setPosition(cursor_x, cursor_y);

			ZoomCamera camera = mMainActivity.getZoomCamera();

			// Convert scene coordinates into 800x480 HUD coordinates for the buttons
			switch (mItemSprite.getType()) {
				// The button centre's scene x is mapped into the 800-wide HUD across the camera's
				// visible range. With camera x from 0 to 1600, cursor_x 400 and width 83, the
				// result is (441.5*800/1600) - 41.5 = 179.25. Types 1 and 9 use width 49, type 2
				// uses 83, and other types use the sprite's own x and width.
				case 1:
				case 9:
					tempWidth = 49;
					cursor_x = ((cursor_x + (tempWidth / 2) - camera.getMinX()) * 800) / (camera.getMaxX() - camera.getMinX()) - (tempWidth / 2);
					break;
				case 2:					
					tempWidth = 83;
					cursor_x = ((cursor_x + (tempWidth / 2) - camera.getMinX()) * 800) / (camera.getMaxX() - camera.getMinX()) - (tempWidth / 2);
					break;
				default:
					cursor_x = ((mItemSprite.getX() + (tempWidth / 2) - camera.getMinX()) * 800) / (camera.getMaxX() - camera.getMinX()) - (tempWidth / 2);
					break;
			}		
			
			// Vertical HUD position comes from the sprite's top plus its touch-area offset, scaled
			// into 480 rows.
			cursor_y = ((mItemSprite.getY() +mItemSprite.getTouchTop() - camera.getMinY()) * 480) / (camera.getMaxY() - camera.getMinY());
			
			// The three buttons sit 54 above that point at horizontal offsets -45, +15 and +75.
			// (tempWidth-83)/2 shifts them so they stay centred over items narrower or wider than
			// 83.
			mOkSprite.setPosition(cursor_x - 45 + ((tempWidth - 83) / 2), cursor_y - 54);
			mRotateSprite.setPosition(15 + cursor_x + ((tempWidth - 83) / 2), cursor_y - 54);
			mCancelSprite.setPosition(75 + cursor_x + ((tempWidth - 83) / 2), cursor_y - 54);		
		}
	}

	/**
	 * insertion marks an item being newly placed rather than moved. It controls the store and sell
	 * buttons and what cancel does.
	 */
	public void attachItem(InteriorSprite itemSprite, int itemDirectionCount, boolean insertion) {
		InteriorInfo.getInfoFromLocalDB(mMainActivity, itemSprite.getType(), itemSprite.getName());

		mItemAttached = true;
		
		mItemSprite = itemSprite;
		mLastItemSprite = mItemSprite;
		
		mItemDirectionCount = itemDirectionCount;
		mInsertion = insertion;

		mItemOriginalPosX = itemSprite.getX();
		mItemOriginalPosY = itemSprite.getY();
		mItemOriginalDirection = mItemSprite.getCurrentTileIndex();
		mItemOriginalZIndex = mItemSprite.getZIndex();
		// The huge z-index draws the lifted item above everything else. Its original z-index is
		// saved just before so commit or cancel can put it back.
		mItemSprite.setZIndex(1000000);

		// Original column and row come from the sprite's getOriginalColumn/getOriginalRow, not its
		// current tile.
		mItemOriginalColumn = mItemSprite.getOriginalColumn();
		mItemOriginalRow = mItemSprite.getOriginalRow();
		mItemLastColumn = mItemOriginalColumn;
		mItemLastRow = mItemOriginalRow;
		mItemLastTileIndex = itemSprite.getCurrentTileIndex();
		
		mItemSprite.setDesignableSpritePositionStateListener(this);

		// The buttons take the item's z-index and the batches sit one below it, so the highlight
		// draws directly under the lifted item.
		mOkSprite.setZIndex(mItemSprite.getZIndex());
		mRotateSprite.setZIndex(mItemSprite.getZIndex());
		mCancelSprite.setZIndex(mItemSprite.getZIndex());
				
		// The first-touch flag is kept only across these layout calls, so the first
		// adjustCursorPosition uses the committed column and row.
		setFirstTouch(true);
		
		mNormalCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		mConflictCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		mOriginalCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		mNormalRotateCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		mConflictRotateCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		mOriginalRotateCursorSpriteBatch.setZIndex(mItemSprite.getZIndex() - 1);
		// All six batches get the footprint now, so later state changes only toggle visibility and
		// never redraw.
		setCursorPosition(itemSprite, mNormalCursorSpriteBatch);
		setCursorPosition(itemSprite, mConflictCursorSpriteBatch);
		setCursorPosition(itemSprite, mOriginalCursorSpriteBatch);
		setCursorPosition(itemSprite, mNormalRotateCursorSpriteBatch);
		setCursorPosition(itemSprite, mConflictRotateCursorSpriteBatch);
		setCursorPosition(itemSprite, mOriginalRotateCursorSpriteBatch);
		adjustCursorPosition();
		setFirstTouch(false);
		
		// Type 5 is handled as a ChairSprite, and its back panel is hidden while the chair is
		// lifted.
		if( mLastItemSprite.getType() == 5)
		{
			((ChairSprite)mLastItemSprite).hideBackPanel();
		}
		
		// Store and sell are only offered for items being moved. hideButtons checks the same
		// mInsertion flag, so the flag must stay unchanged between showing and hiding.
		if (!mInsertion)
		{
			mStoreButtonSprite.setZIndex(mItemSprite.getZIndex());
			mSellButtonSprite.setZIndex(mItemSprite.getZIndex());
		}
		
		showButtons(mItemSprite);
		// Sorting applies the new z-indices. Without it the lifted item and cursor would keep
		// their old draw order.
		mScene.sortChildren();
		mItemSprite.setAttachedToDesignCursor(true);
	}
	
	/**
	 * The attached flag is cleared before the null check, so the cursor stops following even if
	 * nothing was attached.
	 */
	public void detachItem() {
		mItemAttached = false;
		if (mItemSprite == null || mLastItemSprite == null)
			return;
		
		// A type 1 item last at tile index 4 gets its fallback z-index from the tile one row up,
		// minus one. Cancel uses that fallback in its default branch.
		if (mItemSprite.getType()==1 && mItemLastTileIndex==4)
		{
			mItemOriginalZIndex = mHall.getStandardZIndex(mItemLastColumn, mItemLastRow-1) - 1;
		}
		
		hideButtons();
		mItemSprite.setAttachedToDesignCursor(false);
		// Removes itself as the listener so the detached sprite no longer drives the cursor. Only
		// mItemSprite is cleared, and mLastItemSprite stays for the caller.
		mItemSprite.setDesignableSpritePositionStateListener(null);
		mItemSprite = null;
	}
	
	/**
	 * The button sound plays even when the commit is then refused.
	 */
	private void onOkButtonTouched() {
		mMainActivity.playSound(MainActivity.SoundType.DesignModeButtonSound);
		
		if (getPositionState() == PositionState.Undockable)
			return;
		// Type 6 is refused at an edge row (tile 0) or edge column (tile 1). If it moved or turned
		// from its original spot, it is also refused when the neighbouring tile on either side
		// along that axis is occupied. An unmoved, unrotated item skips the neighbour test.
		if(mLastItemSprite.getType()==6)
		{
			int currentTileIndex=mLastItemSprite.getCurrentTileIndex();
			if((currentTileIndex==0&&(mLastItemSprite.getRow()==1||mLastItemSprite.getRow()==mHall.getFloorTileRows()-1))
					||(currentTileIndex==1&&(mLastItemSprite.getColumn()==1||mLastItemSprite.getColumn()==mHall.getFloorTileColumns()-1))
					||((mItemLastColumn!=mItemOriginalColumn||mItemLastRow!=mItemOriginalRow||mItemLastTileIndex!=mItemOriginalDirection)&&((currentTileIndex==0&&(mHall.getHallOccupierMap().isOccupied(mLastItemSprite.getColumn(), mLastItemSprite.getRow()-1)||mHall.getHallOccupierMap().isOccupied(mLastItemSprite.getColumn(), mLastItemSprite.getRow()+1))
							||(currentTileIndex==1&&(mHall.getHallOccupierMap().isOccupied(mLastItemSprite.getColumn()-1, mLastItemSprite.getRow())||mHall.getHallOccupierMap().isOccupied(mLastItemSprite.getColumn()+1, mLastItemSprite.getRow())))))))
				return;
		}
		
		mLastAttachedItemSprite = mLastItemSprite;
		
		// Type 3 commits through commitChangeDoor, with range_x looked up in the local database by
		// the item's name.
		if (mLastItemSprite.getType() == 3) {						
			InteriorInfo doorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, mLastItemSprite.getInfoFromDb().name);
			mLastItemSprite.commitChangeDoor(doorInfo.range_x);
		} else {
			mLastItemSprite.commitChanges();
		}		
		
		// Detaching first hides the buttons and cursor. It also runs the type 1 fallback z-index
		// adjustment before the switch below reads the stored fields.
		detachItem();
		
		// Sets the committed z-index from the final tile. For type 1 in column 1 at row 4 the
		// z-index becomes 5. For type 9 at column 6 with range_x 3 it is the standard z-index of
		// (4, 0).
		switch (mLastItemSprite.getType()) {
			case 9:			
			case 1:
				if (mItemLastColumn==1 && mItemLastRow==1)
				{
					if (mLastItemSprite.getType()==9)
					{
						if (mLastItemSprite.getInteriorElement().direction == 0)
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn-mLastItemSprite.getInfoFromDb().range_x+1, 0));
						}						
						else 
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastRow-mLastItemSprite.getInfoFromDb().range_x+1, 0));
						}
					}
					else 
					{
						if (mLastItemSprite.getInteriorElement().direction != 2 && mLastItemSprite.getInteriorElement().direction != 3)
						{
							mLastItemSprite.setZIndex(mItemLastColumn);
						}						
						else 
						{
							mLastItemSprite.setZIndex(mItemLastRow+1);
						}
					}
				}
				else if (mItemLastColumn == 1)
				{
					if (mLastItemSprite.getType()==9)
						mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastRow-mLastItemSprite.getInfoFromDb().range_x+1, 0));
					else
						mLastItemSprite.setZIndex(mItemLastRow + 1);
				}
				else
				{
					if (mLastItemSprite.getType()==9)
						mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn-mLastItemSprite.getInfoFromDb().range_x+1, 0));
					else
						mLastItemSprite.setZIndex(mItemLastColumn);
				}
				// Records the committed tile index so the listener receives the final direction.
				mItemLastTileIndex= mLastItemSprite.getCurrentTileIndex();
				break;			
			case 3:				
				// A type 3 item wider than one tile goes 5 below the standard z-index of its
				// column at row 0, and a narrow one goes 5 above it.
				if (mLastItemSprite.getInfoFromDb().range_x > 1)
				{
					mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, 0) - 5);
				}
				else 
				{
					mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, 0) + 5);
				}				
				break;
			case 4:
				// Moves the table's tip element to the table's new tile so they stay together.
				TipElement tipElement = ((TableSprite) mLastItemSprite).getTipElement();
				if (tipElement != null) {
					tipElement.column = mLastItemSprite.getColumn();
					tipElement.row = mLastItemSprite.getRow();
				}
				mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow));				
				break;
			// Types 5 and 6 record their tile index, then fall through to the type 8 rules.
			case 5:				
			case 6:
				mItemLastTileIndex=mLastItemSprite.getCurrentTileIndex();
			case 8:
				// A 2x1 footprint sits 5 below its tile's standard z-index. For other multi-tile
				// items, the smaller range and the direction pick the reference row. For a 1x3
				// item at (5,6), direction 0 gives standard(5,6)-3 and any other direction gives
				// standard(5,4)+1.
				if (mLastItemSprite.getInfoFromDb().range_x == 2 && mLastItemSprite.getInfoFromDb().range_y ==1 )
					{
						mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow) - 5);	
					}
				else if ((mLastItemSprite.getInfoFromDb().range_x > 1) || (mLastItemSprite.getInfoFromDb().range_y > 1))
				{
					if (mLastItemSprite.getInfoFromDb().range_x < mLastItemSprite.getInfoFromDb().range_y)
					{
						if (mLastItemSprite.getInteriorElement().direction == 0)
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow-mLastItemSprite.getInfoFromDb().range_x+1)-3);
						}
						else 
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow-mLastItemSprite.getInfoFromDb().range_y+1)+1);
						}
					} else 
					{
						if (mLastItemSprite.getInteriorElement().direction == 0)
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow-mLastItemSprite.getInfoFromDb().range_y+1)-1);
						}
						else 
						{
							mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow-mLastItemSprite.getInfoFromDb().range_x+1)+3);
						}
					}
				}
				else {					
					mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow));			
				}
				break;
			case 7:
				// The food record is removed while it still holds the old column and row, then
				// updated and inserted again, so the hall keeps a single record at the new tile.
				Food food = ((KitchenSprite) mLastItemSprite).getFood();
				if (food != null) {
					FoodElement foodElement = food.getFoodElement();
					if (foodElement != null) {
						mHall.deleteOldFoodElement(food.getFoodInfo().name, foodElement);
						foodElement.column = mLastItemSprite.getColumn();
						foodElement.row = mLastItemSprite.getRow();
						mHall.insertFoodElement(food.getFoodInfo().name, foodElement);
					}
				}
				mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow));
				break;
			case 10:
				// Same remove, update and insert sequence as the kitchen case, for food attached
				// to a type 10 item.
				Food attachedFood = ((FoodServerSprite) mLastItemSprite).getAttachedFood();
				if (attachedFood != null) {
					FoodElement foodElement = attachedFood.getFoodElement();
					if (foodElement != null) {
						mHall.deleteOldFoodElement(attachedFood.getFoodInfo().name, foodElement);
						foodElement.column = mLastItemSprite.getColumn();
						foodElement.row = mLastItemSprite.getRow();
						mHall.insertFoodElement(attachedFood.getFoodInfo().name, foodElement);
					}
				}
				mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow));
				break;
			default:				
 				// Types with no rule of their own get back the z-index saved in attachItem, or the
 				// type 1 fallback from detachItem.
 				mLastItemSprite.setZIndex(mItemOriginalZIndex);
				break;
		}
		// The chair back panel goes two above the chair's standard z-index and then updates its
		// own visibility.
		if (mLastItemSprite.getType() == 5)		
		{
			((ChairSprite)mLastItemSprite).setBackPanelZIndex(mHall.getStandardZIndex(mItemLastColumn, mItemLastRow) + 2);
			((ChairSprite)mLastItemSprite).showHideBackPanel();
		}
		// Draw order is re-sorted before the listener runs, so the listener sees the final
		// layering.
		mScene.sortChildren();
		mDesignCursorListener.onOkButtonTouched(this, mItemLastColumn, mItemLastRow, mItemLastTileIndex, mItemOriginalColumn, mItemOriginalRow, mItemOriginalDirection);		
	}
		
	/**
	 * Cycles the attached item to its next direction and moves its cursor to match. Items with one
	 * direction ignore the button apart from the sound.
	 */
	private void onRotateButtonTouched() {
		mMainActivity.playSound(MainActivity.SoundType.DesignModeButtonSound);

		if (mItemDirectionCount > 1) {
			int tileIndex = mItemSprite.getCurrentTileIndex();			
			// Type 6 cannot turn at an edge: tile 0 in an edge column, or tile 1 in an edge row.
			// These are the positions OK would refuse after the turn.
			if(mItemSprite.getType()==6&&((tileIndex==0&&(mLastItemSprite.getColumn()==1||mLastItemSprite.getColumn()==mHall.getFloorTileColumns()-1))||(tileIndex==1&&(mLastItemSprite.getRow()==1||mLastItemSprite.getRow()==mHall.getFloorTileRows()-1)))){
				return;
			}
			// Wraps around the available directions. With four directions, index 3 becomes 0.
			tileIndex = (tileIndex + 1) % mItemDirectionCount;
			mItemSprite.setCurrentTileIndex(tileIndex);
			AnimatedSprite borderSprite = mItemSprite.getBorderSprite();		
			if (borderSprite != null) {
				borderSprite.setCurrentTileIndex(mItemSprite.getCurrentTileIndex());
			}
		
			// Types 1 and 9 shift by one X increment less 2 and by 3 pixels. The sign depends on
			// the previous tile index, so the new frame stays on the same tile. showButtons leaves
			// the rotate touch area unregistered for these types.
			if(mItemSprite.getType() == 1)
			{
				if (mItemLastTileIndex == 1)
				{
					float posX = mItemSprite.getX();
					float posY = mItemSprite.getY();
					
					posX += mHall.getFloorTileIncrementX() - 2.0f;
					posY += 3.0f;
					mItemSprite.setPosition(posX,posY);
					
					adjustCursorPosition();
				}
				else if (mItemLastTileIndex == 3)
				{
					float posX = mItemSprite.getX();
					float posY = mItemSprite.getY();
					
					posX -= mHall.getFloorTileIncrementX() - 2.0f;
					posY -= 3.0f;
					mItemSprite.setPosition(posX,posY);
					
					adjustCursorPosition();
				}
			}
			else if(mItemSprite.getType() == 9)
			{
				if (mItemLastTileIndex == 0)
				{
					float _x = mItemSprite.getX();
					float _y = mItemSprite.getY();
					
					_x += mHall.getFloorTileIncrementX() - 2.0f;
					_y += 3.0f;					
					mItemSprite.setPosition(_x,_y);
					
					adjustCursorPosition();
				}
				else
				{
					float _x = mItemSprite.getX();
					float _y = mItemSprite.getY();
					
					_x -= mHall.getFloorTileIncrementX() - 2.0f;
					_y -= 3.0f;
					mItemSprite.setPosition(_x,_y);
					
					adjustCursorPosition();
				}
			}			
			mItemLastTileIndex = tileIndex;
			// Stores the new direction on the interior element. The commit and cancel z-index
			// rules read it there.
			mItemSprite.getInteriorElement().direction = tileIndex;

			// Occupancy is checked again for the new orientation and sent through the normal state
			// handler. The stored last column and row are passed, so they stay unchanged.
			if (mHall.getHallOccupierMap().isOccupiable(mItemSprite, mItemSprite.getColumn(), mItemSprite.getRow())) {
				onInteriorSpritePositionStateChanged(mItemSprite, mItemLastColumn, mItemLastRow, true, PositionState.Dockable);
			} else {
				onInteriorSpritePositionStateChanged(mItemSprite, mItemLastColumn, mItemLastRow, true, PositionState.Undockable);
			}
			
			if (mDesignCursorListener != null) {
				mDesignCursorListener.onRotateButtonTouched(this);
			}
		}
	}

	/**
	 * The sprite's own rollback runs first, then detaching hides the cursor. An inserted item is
	 * just hidden, while a moved item is restored to its saved z-index, position and direction.
	 */
	private void onCancelButtonTouched() {
		mMainActivity.playSound(MainActivity.SoundType.DesignModeButtonSound);
		mLastItemSprite.rollbackChanges();
		
		detachItem();
		
		if (mInsertion) {
			mLastItemSprite.setVisible(false);
		} else {
			switch (mLastItemSprite.getType()) {
				case 5:
				case 7:
				case 10:
				case 4:
				case 6:					
					// These types return to the standard z-index of their original tile.
					mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow));
					break;
				case 8:
					// These are the same rules as the type 8 branch of onOkButtonTouched,
					// evaluated at the original column, row and direction.
					if (mLastItemSprite.getInfoFromDb().range_x == 2 && mLastItemSprite.getInfoFromDb().range_y ==1 )
					{
						mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow) - 5);	
					}
					else if ((mLastItemSprite.getInfoFromDb().range_x > 1) || (mLastItemSprite.getInfoFromDb().range_y > 1))
					{
						if (mLastItemSprite.getInfoFromDb().range_x < mLastItemSprite.getInfoFromDb().range_y)
						{
							if (mItemOriginalDirection == 0)
							{
								mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow-mLastItemSprite.getInfoFromDb().range_x+1)-3);
							}
							else 
							{
								mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow-mLastItemSprite.getInfoFromDb().range_y+1)+1);
							}
						} else 
						{
							if (mItemOriginalDirection == 0)
							{
								mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow-mLastItemSprite.getInfoFromDb().range_y+1)-1);
							}
							else 
							{
								mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow-mLastItemSprite.getInfoFromDb().range_x+1)+3);
							}
						}
					}
					else {					
						mLastItemSprite.setZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow));			
					}
					break;
				default:				
					mLastItemSprite.setZIndex(mItemOriginalZIndex);
					break;
			}
			// Position and frame are restored after the z-index, from the values captured in
			// attachItem.
			mLastItemSprite.setPosition(mItemOriginalPosX, mItemOriginalPosY);
			mLastItemSprite.setCurrentTileIndex(mItemOriginalDirection);
		
			if (mLastItemSprite.getType() == 5)		
			{
				((ChairSprite)mLastItemSprite).setBackPanelZIndex(mHall.getStandardZIndex(mItemOriginalColumn, mItemOriginalRow) + 2);
				((ChairSprite)mLastItemSprite).showHideBackPanel();
			}
			// The border frame is kept in step with the restored direction.
			AnimatedSprite borderSprite = mLastItemSprite.getBorderSprite();		
			if (borderSprite != null) {
				borderSprite.setCurrentTileIndex(mLastItemSprite.getCurrentTileIndex());
			}
			
			// The restored direction is copied into both the last tile index and the interior
			// element, so a later OK or rotate starts from it.
			mItemLastTileIndex = mLastItemSprite.getCurrentTileIndex();
			mLastItemSprite.getInteriorElement().direction = mLastItemSprite.getCurrentTileIndex();
		}
		
		mDesignCursorListener.onCancelButtonTouched(this);
	}
	
	/**
	 * Types 6 and 3 cannot be stored. The item is also kept attached when the hall's info map has
	 * no entry for key (1, type, name).
	 */
	private void onStoreButtonTouched() {
		switch (mLastItemSprite.getType()) {
		case 6:
		case 3:
			return;
		}		
		InteriorSprite mEditedItemSprite = getLastAttachedSprite();
		InteriorInfo info = (InteriorInfo) mHall.getInfoBaseMap().get(
				Hall.makeKey(
						1,
						mEditedItemSprite.getType(),
						mEditedItemSprite.getName()));
		if (info == null) {
			Log.d("DesignCursor", "info == null");
			return;
		}
		// Detaching runs before the storage animation, so the buttons and cursor are gone while it
		// plays.
		detachItem();	
		mMainActivity.playSound(MainActivity.SoundType.InteriorItemStoreSound);
		mMainActivity.getMyHall().loadItemStorageAnimation(mLastItemSprite);
		mDesignCursorListener.onStoreButtonTouched(this, mItemOriginalDirection);		
	}
	
	/**
	 * Uses the same type and info-map checks as store, with no sound when refused. The sell
	 * animation amount uses integer arithmetic: price 25 gives 25/10 = 2 when cash_or_coin is 1,
	 * and 25*100/10 = 250 otherwise.
	 */
	private void onSellButtonTouched() {
		switch (mLastItemSprite.getType()) {
		case 6:
		case 3:
			return;
		}	
		InteriorSprite mEditedItemSprite = getLastAttachedSprite();
		InteriorInfo info = (InteriorInfo) mHall.getInfoBaseMap().get(
				Hall.makeKey(
						1,
						mEditedItemSprite.getType(),
						mEditedItemSprite.getName()));
		if (info == null) {
			Log.d("DesignCursor", "info == null");
			return;
		}
		InteriorInfo dbInfo = mLastItemSprite.getInfoFromDb();		
		detachItem();
		mMainActivity.playSound(MainActivity.SoundType.InteriorItemSellSound);
		if (dbInfo.cash_or_coin == 1)			
			mMainActivity.getMyHall().loadItemSellAnimation(mLastItemSprite, dbInfo.price / 10);
		else
			mMainActivity.getMyHall().loadItemSellAnimation(mLastItemSprite, dbInfo.price * 100 / 10);
		mDesignCursorListener.onSellButtonTouched(this, mItemOriginalDirection);		
	}

	/**
	 * Each button atlas holds a two-frame strip. The floor cursor atlas is wider for its three
	 * tiles. Every atlas is loaded into a texture manager before its regions are created.
	 */
	private void createTextureAtlases() {
		mOkTextureAtlasMap = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mOkTextureAtlasMap);
		
		mCloseTextureAtlasMap = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mCloseTextureAtlasMap);
		
		mRotateTextureAtlasMap = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mRotateTextureAtlasMap);
		
		mFloorCursorTextureAtlasMap = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mFloorCursorTextureAtlasMap);

		mStoreButtonTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getTextureManager().loadTexture(mStoreButtonTextureAtlas);
		mSellButtonTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getTextureManager().loadTexture(mSellButtonTextureAtlas);
	}
	
	private void createTextureRegions() {
		// The asset base path is static on the factory, so this also changes it for later factory
		// calls made elsewhere.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		
		// Button regions have two tiles, 0 at rest and 1 pressed, which the touch handlers switch
		// between.
		mOkTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mOkTextureAtlasMap, mMainActivity,
				"deco_bt_ok.png", 0, 0, 2, 1);
		mCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mCloseTextureAtlasMap, mMainActivity,
				"deco_bt_close.png", 0, 0, 2, 1);
		mRotateTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mRotateTextureAtlasMap, mMainActivity,
				"deco_bt_rotate.png", 0, 0, 2, 1);
		mFloorCursorTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mFloorCursorTextureAtlasMap, mMainActivity,
				"floor_cursor.png", 0, 0, 3, 1);
		mStoreButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mStoreButtonTextureAtlas, mMainActivity,
				"deco_bt_store.png", 0, 0, 2, 1);
		mSellButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				mSellButtonTextureAtlas, mMainActivity,
				"deco_bt_sell.png", 0, 0, 2, 1);
	}
	
	private void createSprites() {		
		// Action down shows the pressed frame. Action up restores it and runs the handler.
		// Returning true consumes every event on the button, including moves.
		mOkSprite = new AnimatedSprite(0, 0, mOkTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					
				if (pAreaTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);
				} else if (pAreaTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					onOkButtonTouched();
				}
				return true;
			}
		};

		mRotateSprite = new AnimatedSprite(0, 0,  mRotateTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					
				if (pAreaTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);
				} else if (pAreaTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					onRotateButtonTouched();
				}
				return true;
			}
		};
		
		mCancelSprite = new AnimatedSprite(0, 0, mCloseTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					
				if (pAreaTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);
				} else if (pAreaTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					onCancelButtonTouched();
				}
				return true;
			}
		};
		// Store and sell have fixed HUD positions. adjustCursorPosition does not move them, unlike
		// the other three buttons.
		mStoreButtonSprite = new AnimatedSprite(716,319,mStoreButtonTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					
				if (pAreaTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);
				} else if (pAreaTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					onStoreButtonTouched();
					
				}
				return true;
			}
		};
		mSellButtonSprite = new AnimatedSprite(716,398,mSellButtonTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pAreaTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {					
				if (pAreaTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);
				} else if (pAreaTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);
					onSellButtonTouched();
				}
				return true;
			}
		};
		// hideButtons runs while mInsertion is still false, so store and sell also start hidden
		// and unregistered before everything is attached to the HUD.
		makeCursorSprite();
		hideButtons();
		attachButtons();
	}

	/**
	 * Creates the six batches, each with capacity 1000, and draws one tile at local (0,0). The
	 * tile index is set before each draw because draw uses the region's current tile. The batches
	 * go into the scene, not the HUD, so they move with the camera.
	 */
	private void makeCursorSprite() {
		float left = 0;
		float top = 0;

		float width = mFloorCursorTextureRegion.getWidth() / 3;
		float height = mFloorCursorTextureRegion.getHeight();

		left = mHall.getFloorTileOriginX();
		top = mHall.getFloorTileOriginY();

		left -= mHall.getFloorTileIncrementX();
		top -= mHall.getFloorTileIncrementY() * 5.0f / 2.0f + 5.0f;

		mNormalCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);		
		mFloorCursorTextureRegion.setCurrentTileIndex(1);
		mNormalCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1, 1);		
		mNormalCursorSpriteBatch.submit();		
		mNormalCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mNormalCursorSpriteBatch);
		
		
		mConflictCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);
		mFloorCursorTextureRegion.setCurrentTileIndex(2);
		mConflictCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1,  1);		
		mConflictCursorSpriteBatch.submit();		
		mConflictCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mConflictCursorSpriteBatch);
		
		mOriginalCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);
		mFloorCursorTextureRegion.setCurrentTileIndex(0);
		mOriginalCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1,  1);		
		mOriginalCursorSpriteBatch.submit();		
		mOriginalCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mOriginalCursorSpriteBatch);
		
		mOriginalRotateCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);
		mFloorCursorTextureRegion.setCurrentTileIndex(0);
		mOriginalRotateCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1,  1);		
		mOriginalRotateCursorSpriteBatch.submit();		
		mOriginalRotateCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mOriginalRotateCursorSpriteBatch);
		
		mNormalRotateCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);
		mFloorCursorTextureRegion.setCurrentTileIndex(1);
		mNormalRotateCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1,  1);		
		mNormalRotateCursorSpriteBatch.submit();		
		mNormalRotateCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mNormalRotateCursorSpriteBatch);
		
		mConflictRotateCursorSpriteBatch = new SpriteBatch(mFloorCursorTextureAtlasMap, 1000);
		mFloorCursorTextureRegion.setCurrentTileIndex(2);
		mConflictRotateCursorSpriteBatch.draw(mFloorCursorTextureRegion, 0, 0,width, height, 1,  1);		
		mConflictRotateCursorSpriteBatch.submit();
		mConflictRotateCursorSpriteBatch.setVisible(false);
		mScene.attachChild(mConflictRotateCursorSpriteBatch);		
	}
	
	/**
	 * Buttons live on the HUD, so they stay fixed on screen and need the camera conversion done in
	 * adjustCursorPosition.
	 */
	private void attachButtons() {
		HUD hud = mMainActivity.getHUD();
		hud.attachChild(mOkSprite);
		hud.attachChild(mRotateSprite);
		hud.attachChild(mCancelSprite);		
		hud.attachChild(mStoreButtonSprite);
		hud.attachChild(mSellButtonSprite);		
	}

	/**
	 * Removes the buttons from the HUD and the batches from the scene. Only createSprites
	 * reattaches them, so this is final for the instance.
	 */
	public void detachButtons() {
		HUD hud = mMainActivity.getHUD();
		hud.detachChild(mOkSprite);
		hud.detachChild(mRotateSprite);
		hud.detachChild(mCancelSprite);
		
		mScene.detachChild(mOriginalCursorSpriteBatch);
		mScene.detachChild(mNormalCursorSpriteBatch);
		mScene.detachChild(mConflictCursorSpriteBatch);
		mScene.detachChild(mOriginalRotateCursorSpriteBatch);
		mScene.detachChild(mNormalRotateCursorSpriteBatch);
		mScene.detachChild(mConflictRotateCursorSpriteBatch);		
		hud.detachChild(mStoreButtonSprite);
		hud.detachChild(mSellButtonSprite);		
	}

	/**
	 * The initial highlight is the normal batch for tile 0 or type 3, otherwise the rotated one.
	 * OK and cancel are always touchable.
	 */
	private void showButtons(InteriorSprite itemSprite) {
		mOkSprite.setVisible(true);
		mRotateSprite.setVisible(true);
		mCancelSprite.setVisible(true);
		if(itemSprite.getCurrentTileIndex() == 0)
			mNormalCursorSpriteBatch.setVisible(true);
		else if(itemSprite.getType() == 3)
			mNormalCursorSpriteBatch.setVisible(true);
		else 
			mNormalRotateCursorSpriteBatch.setVisible(true);
		HUD hud = mMainActivity.getHUD();
		hud.registerTouchArea(mOkSprite);
		hud.registerTouchArea(mCancelSprite);
		// For types 1, 2, 3 and 9 the rotate button is not touchable and is left on its pressed
		// frame. Other types get a touchable button at rest.
		if(itemSprite.getType() == 2 || itemSprite.getType() == 3 || 
				itemSprite.getType() == 1 || itemSprite.getType() == 9 )
				{
					hud.unregisterTouchArea(mRotateSprite);
					mRotateSprite.setCurrentTileIndex(1);
				}
		else
		{
			hud.registerTouchArea(mRotateSprite);
			mRotateSprite.setCurrentTileIndex(0);
		}		
		if (!mInsertion)
		{
			mStoreButtonSprite.setVisible(true);
			mSellButtonSprite.setVisible(true);
			hud.registerTouchArea(mStoreButtonSprite);
			hud.registerTouchArea(mSellButtonSprite);			
		}		
	}	

	/**
	 * Hides every button and batch and unregisters the touch areas, so hidden buttons cannot
	 * receive touches. Store and sell are handled only when mInsertion is false, matching
	 * showButtons.
	 */
	private void hideButtons() {
		mOkSprite.setVisible(false);
		mRotateSprite.setVisible(false);
		mCancelSprite.setVisible(false);
		
		mNormalCursorSpriteBatch.setVisible(false);
		mConflictCursorSpriteBatch.setVisible(false);
		mOriginalCursorSpriteBatch.setVisible(false);
		mNormalRotateCursorSpriteBatch.setVisible(false);
		mConflictRotateCursorSpriteBatch.setVisible(false);
		mOriginalRotateCursorSpriteBatch.setVisible(false);

		HUD hud = mMainActivity.getHUD();
		hud.unregisterTouchArea(mOkSprite);
		hud.unregisterTouchArea(mRotateSprite);
		hud.unregisterTouchArea(mCancelSprite);		
		
		
		if (!mInsertion)
		{
			mStoreButtonSprite.setVisible(false);
			mSellButtonSprite.setVisible(false);
			hud.unregisterTouchArea(mStoreButtonSprite);
			hud.unregisterTouchArea(mSellButtonSprite);			
		}
	}
}
