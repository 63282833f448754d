/*
 * Represents one placed interior object as an animated sprite on the hall's floor grid, and in
 * design mode lets the user drag it from tile to tile. The constructor looks up its textures in
 * the hall's region maps by a key built from the catalog entry and the context element, and starts
 * both the shown tile and the last dockable tile at the committed placement. While the sprite is
 * attached to the design cursor, each touch move goes through AdjustPosition: it snaps the scene
 * point to a column and row, picks a direction frame, computes the snapped scene position, and
 * classifies the spot as Original, Dockable or Undockable, updating the last dockable tile when
 * the spot is dockable. On release an undockable spot falls back to that last dockable tile, and
 * the position-state listener is told of every move and release. commitChanges and
 * commitChangeDoor write the last dockable tile and the current frame into the context element,
 * and rollbackChanges reads them back.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.InteriorElementGroup;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.HallOccupierMap;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.halldesign.HallDesignManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class InteriorSprite extends AnimatedSprite {
    private final static String TAG = "InteriorSprite";
    
	/**
	 * Collaborators taken from the hall in the constructor; mHallDesignManager is assigned only
	 * for designable sprites and otherwise stays null.
	 */
	protected MainActivity mMainActivity;
	protected Hall mHall;
	protected HallOccupierMap mHallOccupierMap;
	protected HallDesignManager mHallDesignManager;

    // === 변수 =================================================================
    
	protected boolean mDesignable;
	/**
	 * Catalog entry for this object: kind, type, name, tile count, touch rectangle and the
	 * range_x/range_y footprint used when clamping tiles and scanning occupancy.
	 */
	protected InteriorInfo mInfoFromDb;
	/**
	 * Committed placement; its column, row and direction are what commitChanges writes and what
	 * rollbackChanges and the Original check read.
	 */
	protected InteriorElement mElementFromContext;
	protected Scene mScene;
	/**
	 * Child outline sprite drawn at offset 0,0 over this sprite; null when the hall has no border
	 * texture for this key.
	 */
	protected AnimatedSprite mBorderSprite;
	
	/**
	 * Result of the last dockability check in AdjustPosition, reported to the listener and
	 * consulted on release.
	 */
	protected PositionState mPositionState = PositionState.Original;
	/**
	 * Catalog tile count capped at 4.
	 */
	protected int mUsedTileCount;
	
    /**
     * Snapped scene position computed by getXofTile/getYofTile; it is drawn 5 pixels lower because
     * every setPosition call adds 5 to Y.
     */
    protected float mAdjPosX;
    protected float mAdjPosY;
    
    /**
     * Tile the sprite is currently shown on during a drag, which may be an undockable one.
     */
    protected int mViewColumn;
    protected int mViewRow;
    
    /**
     * Last tile that passed the dockability check; it is the fallback on release, what
     * getColumn/getRow return, and what commitChanges stores.
     */
    protected int mLastDockableColumn;
    protected int mLastDockableRow;
    
    /**
     * Touch rectangle as offsets from the sprite's top-left corner; contains mirrors left and
     * right for frames 1 and 3 of most types.
     */
    protected int mTouchLeft;
    protected int mTouchTop;
    protected int mTouchRight;
    protected int mTouchBottom;
    /**
     * When false, touches only register this sprite with the activity and it does not move.
     */
    protected boolean mAttachedToDesignCursor;
    
    protected IInteriorSpritePositionStateListener mDesignableSpritePositionStateListener;

    /**
     * Finger position inside the sprite at action-down; later scene coordinates subtract it so the
     * sprite keeps the same grip point under the finger.
     */
    private float mActionDownTouchAreaLocalX;
    private float mActionDownTouchAreaLocalY;
    /**
     * Set on action-down and cleared on up or any other action; move and up events are ignored
     * while it is false.
     */
    private boolean mIsTouched;

    /**
     * Set to true by every AdjustPosition call and passed to the listener; false only before the
     * first adjustment.
     */
    protected boolean mFitIntoTile;
    // === 함수 =================================================================
    
    public InteriorSprite(final boolean pDesignable,
				    		final float pX, 
				    		final float pY, 
				    		final InteriorInfo pInfoFromDb,
				    		final InteriorElement pElementFromContext,
				    		final Hall pHall) {

    	// The texture region is fetched from the hall's map with the same four-part key used for
    	// the border, so it must already be in that map when the sprite is built.
    	super(pX, pY, pHall.getTextureRegionMap().get(Hall.makeKey(pInfoFromDb.kind, pInfoFromDb.type, pInfoFromDb.name, pElementFromContext.index)));
    	
    	mDesignable = pDesignable;
		mInfoFromDb = pInfoFromDb;
		mElementFromContext = pElementFromContext;

		// add the border sprite
        TiledTextureRegion borderTextureRegion = pHall.getBorderTextureRegionMap().get(Hall.makeKey(mInfoFromDb.kind, mInfoFromDb.type, mInfoFromDb.name, mElementFromContext.index));
        final TiledTextureRegion textureRegion = borderTextureRegion;

        // The border is optional: it is created only when a border texture exists and starts
        // hidden until showBorder is called.
        if (textureRegion != null) {
            mBorderSprite = new AnimatedSprite(0, 0, textureRegion);
            mBorderSprite.setVisible(false);
            attachChild(mBorderSprite);
        }

		//  == tile count (최대 4)
		mUsedTileCount = mInfoFromDb.tile_count <= 4 ? pInfoFromDb.tile_count : 4;

		// == touch area
		mTouchLeft   = pInfoFromDb.touch_left;
		mTouchTop    = pInfoFromDb.touch_top;
		mTouchRight  = pInfoFromDb.touch_right;
		mTouchBottom = pInfoFromDb.touch_bottom;

		// == variables
		mHall = pHall;
		mHallOccupierMap = mHall.getHallOccupierMap();
		mMainActivity = mHall.getMainActivity();
		mScene = mHall.getScene();
		
		// A designable sprite must be built with a MyHall, otherwise this cast throws
		// ClassCastException.
		if(mDesignable)
			mHallDesignManager = ((MyHall)mHall).getHallDesignManager();

		// Until the first AdjustPosition the adjusted position is the construction position.
		mAdjPosX = pX;
		mAdjPosY = pY;
		
		// Shown and last dockable tiles both start at the committed tile, so a release before any
		// dockable move falls back to the original spot.
		mViewColumn = mElementFromContext.column;
		mViewRow   = mElementFromContext.row;
		mLastDockableColumn = mElementFromContext.column;
		mLastDockableRow = mElementFromContext.row;
		
		// == set the current tile
		this.setCurrentTileIndex(mElementFromContext.direction);
	}
    
    // These do nothing by default
    public void loadResources() {}    // override this
    public void unloadResources() {}  // override this
    public void attachChildren() {}   // override this
    /**
     * Overridden as an empty method, so calling detachChildren on this sprite does not remove the
     * border child.
     */
    @Override
    public void detachChildren() {}   // override this

	public boolean getDesignable() {
		return mDesignable;
	}
	
	public void setDesignable(final boolean pDesignable) {
		mDesignable = pDesignable;
	}
	
	public InteriorInfo getInfoFromDb() {
		return mInfoFromDb;
	}

	public int getType() {
		return mInfoFromDb.type;
	}
	
	public String getName() {
		return mInfoFromDb.name;
	}
	
	public InteriorElement getInteriorElement() {
		return mElementFromContext;
	}
	
	public int getIndex() {
		return mElementFromContext.index;
	}
	
	/**
	 * Committed column from the context element, unlike getColumn, which returns the last dockable
	 * column of the current drag.
	 */
	public int getOriginalColumn() {
		return mElementFromContext.column;
	}
	
	public int getOriginalRow() {
		return mElementFromContext.row;
		}
		
	/**
	 * May differ from getViewColumn while the sprite is shown over an undockable tile.
	 */
	public int getColumn() {
		return mLastDockableColumn;
	}
	
	public int getRow() {
		return mLastDockableRow;
	}

	public int getViewColumn() {
		return mViewColumn;
	}
	
	public int getViewRow() {
		return mViewRow;
	}

	/**
	 * Raw catalog offsets, before the horizontal mirroring that contains applies for frames 1 and
	 * 3.
	 */
	public int getTouchLeft() {
		return mTouchLeft;
	}
	
	public int getTouchTop() {
		return mTouchTop;
	}
	
	public int getTouchRight() {
		return mTouchRight;
	}
	
	public int getTouchBottom() {
		return mTouchBottom;
	}
	
	public int getUsedTileCount() {
		return mUsedTileCount;
	}
	
	// 설치한 오브젝트를 이동중인지 판단한다. 
	public boolean isBeingDragged() {
	    // True only between an action-down on this sprite and the following up, and only while
	    // attached to the design cursor.
	    return (mAttachedToDesignCursor && mIsTouched);
	}

	public void setDesignableSpritePositionStateListener(
			final IInteriorSpritePositionStateListener pDesignableSpritePositionStateListener) {
		mDesignableSpritePositionStateListener = pDesignableSpritePositionStateListener;
	}
	
	public boolean isAttachedToDesignCursor() {
		return mAttachedToDesignCursor;
	}
	
	// border sprite(테두리 스프라이트)를 리턴하는 함수
    public AnimatedSprite getBorderSprite() {
        return this.mBorderSprite;
    }
	
	public void setAttachedToDesignCursor (final boolean pAttachedToDesignCursor) {
		mAttachedToDesignCursor = pAttachedToDesignCursor;
	}

	/**
	 * Does nothing in this class, and neither does leaveDesignMode below.
	 */
	public void enterDesignMode()
	{
	}

	public void leaveDesignMode()
	{
	}

	/**
	 * Converts a tile to this sprite's scene x: the hall computes a base coordinate from a width,
	 * and each type and frame adds its own offset so the image lines up with the tile.
	 */
	public float getXofTile(final int pColumn, final int pRow) {
        float x;
        switch(this.mInfoFromDb.type) {
        case 2:
            // Type 2 always uses a fixed width of 83 instead of the sprite's width.
            x = mHall.getOccupierCoordinateX(pColumn, pRow, 83, 1);
            break;
        case 3:
            // X depends only on the column and falls as the column rises; example with origin X
            // 400 and increment 40, column 3 gives 400 - 80 - 48 = 272.
            x = mHall.getFloorTileOriginX() - mHall.getFloorTileIncrementX() * (pColumn - 1) - 48; // 1타일 크기를 48로 가정
            break;
        case 9:
            // Frame 0 uses width 49 and shifts half a tile increment left; with an increment of 40
            // that is 20 pixels.
            if(this.getCurrentTileIndex() == 0) {                                
                x = mHall.getOccupierCoordinateX(pColumn, pRow, 49, 1);
                x -= mHall.getFloorTileIncrementX() / 2;
            } else {
                // The other frames of type 9 choose their width by range_x: the sprite's own width
                // for 1, 49 per tile otherwise, with a half-increment shift right (plus 2) for 1,
                // none for 2 and left for wider items.
                if(this.mInfoFromDb.range_x == 1) {
                    x = mHall.getOccupierCoordinateX(pColumn, pRow, this.getWidth(), 1);
                    x += mHall.getFloorTileIncrementX() / 2 + 2;
                } else if(this.mInfoFromDb.range_x == 2) {
                    x = mHall.getOccupierCoordinateX(pColumn, pRow, 49 * this.mInfoFromDb.range_x, 1);
                } else {
                    x = mHall.getOccupierCoordinateX(pColumn, pRow, 49 * this.mInfoFromDb.range_x, 1);
                    x -= mHall.getFloorTileIncrementX() / 2;
                }
            }               
            break;
        case 1:
            // Frames 2 and 3 (any frame of 2 or more except 4) shift right by half an increment
            // minus 2, all others left by half plus 2; with increment 40 that is +18 versus -22.
            if(this.getCurrentTileIndex() >= 2 && this.getCurrentTileIndex() != 4) {
                x = mHall.getOccupierCoordinateX(pColumn, pRow, 49, 1);
                x += mHall.getFloorTileIncrementX() / 2 - 2;
            } else {
                x = mHall.getOccupierCoordinateX(pColumn, pRow, 49, 1);
                x -= mHall.getFloorTileIncrementX() / 2 + 2; 
            }           
            break;
        default:
            // Types without a case use the sprite's own width and no offset.
            x = mHall.getOccupierCoordinateX(pColumn, pRow, this.getWidth(), 1);
            break;
        }
	    
	    return x;
	}
	
	/**
	 * Converts a tile to this sprite's scene y, with the same type and frame cases as getXofTile
	 * so both coordinates describe one placement.
	 */
	public float getYofTile(final int pColumn, final int pRow) {
	    float y;
	    switch(this.mInfoFromDb.type) {
        case 2:
            // Type 2 is raised 5 pixels above the hall's coordinate.
            y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
            y -= 5;
            break;
        case 3: {
            final int myKind = this.mInfoFromDb.kind;
            final int myType = this.mInfoFromDb.type;
            final String myName = this.mInfoFromDb.name;
            final int myIndex = this.getIndex();
            // The height comes from a tile of this sprite's own texture region so that its bottom
            // edge, not its top, sits at a fixed offset from the floor origin.
            final TiledTextureRegion ttr = mHall.getTextureRegionMap().get(Hall.makeKey(myKind, myType, myName, myIndex));

            // Depends only on the column; example with origin Y 100, increment 20, column 3 and
            // tile height 120 gives 100 + 40 - 120 + 40 + 5 = 65.
            y = mHall.getFloorTileOriginY() + mHall.getFloorTileIncrementY() * (pColumn - 1) - ttr.getTileHeight() + mHall.getFloorTileIncrementY()*2 +5;
            break;
        }
        case 9:
            // Frame 0 is raised 5 pixels plus one vertical increment, the other frames one
            // increment minus 3.
            if(this.getCurrentTileIndex() == 0) {
                y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
                y -= 5;
                y = y - mHall.getFloorTileIncrementY();
            } else {
                y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
                y = y - mHall.getFloorTileIncrementY() + 3;
            }               
            break;
        case 1:
            // Same frame test as getXofTile: frames 2 and 3 are raised one increment minus 3 more,
            // the others one increment, both after the 5-pixel lift.
            if(this.getCurrentTileIndex() >= 2 && this.getCurrentTileIndex() != 4) {
                y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
                y -= 5;
                y = y - mHall.getFloorTileIncrementY() + 3;
            } else {
                y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
                y -= 5;
                y = y - mHall.getFloorTileIncrementY();
            }           
            break;
        default:
            y = mHall.getOccupierCoordinateY(pColumn, pRow, this.getHeight(), 1);
            break;
        }

	    
	    return y;
	}  

	/**
	 * Asks the hall which column a scene top-left point falls on, using the same widths (49 or 83)
	 * as the placement formulas and pushing the probe point down by 5 plus one vertical increment
	 * for types 9 and 1.
	 */
	public int getTileColumn(final float pSceneLeft, final float pSceneTop, final float pTileScale) {
	    int tileColumn;
	    switch(this.mInfoFromDb.type) {
        case 9:
            if(this.getCurrentTileIndex() == 0) {
                // For the frames that getYofTile lifts by 5 plus one increment, the probe point is
                // pushed down by the same amount.
                tileColumn = mHall.getOccupierTileColumn(pSceneLeft, (pSceneTop+5+mHall.getFloorTileIncrementY()), 49, this.getHeight(), 1, pTileScale);
            } else {
                tileColumn = mHall.getOccupierTileColumn(pSceneLeft + 2, pSceneTop + 5 + mHall.getFloorTileIncrementY()-3, 49, this.getHeight(), 1, pTileScale);
            }               
            break;       
        case 1:
            if(this.getCurrentTileIndex() >= 2 && this.getCurrentTileIndex() != 4) {
                // For the frames placed 3 pixels lower, the probe is shifted 2 right and the
                // vertical push is 3 smaller.
                tileColumn = mHall.getOccupierTileColumn(pSceneLeft + 2, pSceneTop + 5 + mHall.getFloorTileIncrementY()-3, 49, this.getHeight(), 1, pTileScale);
            } else {                
                tileColumn = mHall.getOccupierTileColumn(pSceneLeft, (pSceneTop+5+mHall.getFloorTileIncrementY()), 49, this.getHeight(), 1, pTileScale);
            }           
            break;
        case 2:
            tileColumn = mHall.getOccupierTileColumn(pSceneLeft, pSceneTop, 83, this.getHeight(), 1, pTileScale);
            break;
        default:
            // Type 3 has no case here and falls to the default, probing with the sprite's own
            // width and height.
            tileColumn = mHall.getOccupierTileColumn(pSceneLeft, pSceneTop, this.getWidth(), this.getHeight(), 1, pTileScale);
            break;
	    }
        return tileColumn;
	}
	
	/**
	 * Row counterpart of getTileColumn, with the same type and frame cases and probe offsets.
	 */
	public int getTileRow(final float pSceneLeft, final float pSceneTop, final float pTileScale) {
	    int tileRow;
	    switch(this.mInfoFromDb.type) {
        case 9:
            if(this.getCurrentTileIndex() == 0) {
                tileRow = mHall.getOccupierTileRow(pSceneLeft, (pSceneTop+5+mHall.getFloorTileIncrementY()), 49, this.getHeight(), 1, pTileScale);
            } else {
                // This frame probes with the sprite's own width rather than 49.
                tileRow = mHall.getOccupierTileRow(pSceneLeft + 2, pSceneTop + 5 + mHall.getFloorTileIncrementY()-3, this.getWidth(), this.getHeight(), 1, pTileScale);
            }               
            break;
        case 1:
            if(this.getCurrentTileIndex() >= 2 && this.getCurrentTileIndex() != 4) {
                tileRow = mHall.getOccupierTileRow(pSceneLeft + 2, pSceneTop + 5 + mHall.getFloorTileIncrementY()-3, 49, this.getHeight(), 1, pTileScale);
            } else {                
                tileRow = mHall.getOccupierTileRow(pSceneLeft, (pSceneTop+5+mHall.getFloorTileIncrementY()), 49, this.getHeight(), 1, pTileScale);
            }           
            break;
        case 2:
            tileRow = mHall.getOccupierTileRow(pSceneLeft, pSceneTop, 83, this.getHeight(), 1, pTileScale);
            break;
        default:
            tileRow = mHall.getOccupierTileRow(pSceneLeft, pSceneTop, this.getWidth(), this.getHeight(), 1, pTileScale);
            break;
	    }	    
        return tileRow;
	}
	
	// type 3 is the door, type 9 the mural deco
	protected void AdjustPosition(final float pSceneX, final float pSceneY) {
		// Starts from the shown tile so the new tile can be compared with it afterwards.
		int column = mViewColumn;
		int row = mViewRow;
		
		// == Save the previous position
		final int prevColumn = column;
		final int prevRow = row;

        // Scale passed to the hall's tile lookup.
        final float TILE_SCALE = 1;

		// == Calculate the position 
		    if(this.mInfoFromDb.type == 9 || this.mInfoFromDb.type == 3 || this.mInfoFromDb.type == 1) {
		        // Type 3 always lands on row 1 with frame 0; example with range_x 2 and 10 floor
		        // columns, a computed column of 1 becomes 2 and 12 becomes 9.
		        if(this.mInfoFromDb.type == 3) { 
		            column = getTileColumn(pSceneX, pSceneY, TILE_SCALE);
		            if(column < this.mInfoFromDb.range_x)
		                column = this.mInfoFromDb.range_x; // 좌측 끝 제한
		            
		            if(column >= mHall.getFloorTileColumns()) {
		                column = (mHall.getFloorTileColumns()-1);
		            }
		 
		            row = 1;
		            setCurrentTileIndex(0);
		        } else {    
			    // A point at or left of the floor origin x snaps along row 1; a point right of it
			    // snaps along column 1.
			    if(pSceneX <= (mHall.getFloorTileOriginX()))
			    {
			        
			        column = getTileColumn(pSceneX, pSceneY, TILE_SCALE);
			        if(column < this.mInfoFromDb.range_x)
	                    column = this.mInfoFromDb.range_x; // 좌측 끝 제한
			        
			        if(column >= mHall.getFloorTileColumns()) {
			        	column = (mHall.getFloorTileColumns()-1);
			        }
	 
			        row = 1;
                    
                    // Type 1 picks its frame from the column: the last column gives frame 1, the
                    // door column gives frame 4, anything else frame 0.
                    if(this.mInfoFromDb.type == 1) {
                        if(mHall.getDoorInfo().range_x == 1) {
                            if(column == (mHall.getFloorTileColumns() -1))
                                setCurrentTileIndex(1);
                            else if(column == mHall.getDoorColumn())
                                setCurrentTileIndex(4);
                            else
                                this.setCurrentTileIndex(0);
                        } else {
                            // For doors wider than one tile the frame-4 column is one less;
                            // example door column 5 with range_x 2 puts frame 4 on column 4.
                            if(column == (mHall.getFloorTileColumns() -1))
                                setCurrentTileIndex(1);
                            else if(column == (mHall.getDoorColumn() -1))
                                setCurrentTileIndex(4);
                            else
                                this.setCurrentTileIndex(0);
                        }
                    } else {
			            this.setCurrentTileIndex(0);
			        }
			    }
			    else
			    {
			        // Along column 1 the row is clamped between range_x and the last row, the
			        // footprint width being applied to the row here.
			        column = 1;
			        
			        row = getTileRow(pSceneX, pSceneY, TILE_SCALE);
                    if(row < this.mInfoFromDb.range_x)
                        row = this.mInfoFromDb.range_x; // 좌측 끝 제한
                     
                    if(row >= mHall.getFloorTileRows()) 
                        row = (mHall.getFloorTileRows()-1);
			        
			        // Type 1 uses frame 3 on the last row and frame 2 elsewhere, other types frame
			        // 1.
			        if(this.mInfoFromDb.type == 1) {
		                if(row == (mHall.getFloorTileRows() -1))
		                    this.setCurrentTileIndex(3);
		                else
		                    this.setCurrentTileIndex(2);
		            } else {
		                this.setCurrentTileIndex(1);
		            }
			    }
		        }
		        
                // Computed after the frame is set because getXofTile and getYofTile branch on the
                // current frame.
                mAdjPosX = getXofTile(column, row);
                mAdjPosY = getYofTile(column, row);
		    
			    // One particular item, matched by item_name, is moved 28 pixels further left when
			    // shown in frame 1.
			    if(this.mInfoFromDb.type == 9 && mInfoFromDb.item_name.equals("화이트선반") && getCurrentTileIndex() == 1)
			    	mAdjPosX -=28;

		        mFitIntoTile = true;

			} else {
		        // Free floor placement keeps the current frame; the footprint is range_x columns
		        // by range_y rows in frame 0 and swapped in other frames, and the upper bound is
		        // one below the tile count.
		        column = getTileColumn(pSceneX, pSceneY, TILE_SCALE);
		        row = getTileRow(pSceneX, pSceneY, TILE_SCALE);

		        // Example with range_x 2, range_y 1, frame 1: the column is raised to at least 1
		        // and the row to at least 2.
		        if(getCurrentTileIndex() == 0) {
		            if(column < this.mInfoFromDb.range_x)
		                column = this.mInfoFromDb.range_x;
		            if(column > mHall.getFloorTileColumns()-1)
		                column = mHall.getFloorTileColumns()-1;
		            if(row < this.mInfoFromDb.range_y)
		                row = this.mInfoFromDb.range_y;
		            if(row > mHall.getFloorTileRows()-1)
		                row = mHall.getFloorTileRows()-1;
		        } else {
		            if(column < this.mInfoFromDb.range_y)
		                column = this.mInfoFromDb.range_y;
		            if(column > mHall.getFloorTileColumns()-1)
		                column = mHall.getFloorTileColumns()-1;
		            if(row < this.mInfoFromDb.range_x)
		                row = this.mInfoFromDb.range_x;
		            if(row > mHall.getFloorTileRows()-1)
		                row = mHall.getFloorTileRows()-1;
		        }

		        mAdjPosX = getXofTile(column, row);
		        mAdjPosY = getYofTile(column, row);
	        mFitIntoTile = true;
	    }
	    
        // == check if the position is dockable
        if (column != prevColumn || row != prevRow || (column == prevColumn && row == prevRow && this.getCurrentTileIndex() != mMainActivity.getMyHall().getOriginalDirection())) {
            // Being back on the committed tile with the original direction counts as Original, not
            // Dockable, and also becomes the fallback tile.
            if (column == mElementFromContext.column && row == mElementFromContext.row && this.getCurrentTileIndex() == mMainActivity.getMyHall().getOriginalDirection()) {
                mPositionState = PositionState.Original;
                mLastDockableColumn = column;
                mLastDockableRow = row;
            } else {
                // On a tile the occupier map refuses, only types 1, 9, 2 and 3 may still dock, and
                // only when the tile is not occupied by a door.
                if (mHallOccupierMap.isOccupiable(this, column, row) == false) {
                    if (this.mInfoFromDb.type == 1 || this.mInfoFromDb.type == 9 || this.mInfoFromDb.type == 2 || this.mInfoFromDb.type == 3){
                        Hall.OccupierType type = mHall.getOccupierTypeOfFloorTile(column, row);
                        if(type != Hall.OccupierType.Door) {                          
                            // Wall items are further refused when another mural deco or door
                            // already covers the spanned columns or rows.
                            if(this.mInfoFromDb.type == 9) {  
                                boolean existAlreay = getAlreadyExistMuralDeco(mInfoFromDb, column, row);
                                if(!existAlreay) {
                                    mPositionState = PositionState.Dockable;
                                    mLastDockableColumn = column;
                                    mLastDockableRow = row;
                                } else {
                                    mPositionState = PositionState.Undockable;
                                }
                            } else if (this.mInfoFromDb.type == 3) {
                                boolean existAlreay = getAlreadyExistDoor(mInfoFromDb, column, row);
                                if(!existAlreay) {
                                    mPositionState = PositionState.Dockable;
                                    mLastDockableColumn = column;
                                    mLastDockableRow = row;
                                } else {
                                    mPositionState = PositionState.Undockable;
                                }
                            } else {
                                mPositionState = PositionState.Dockable;
                                mLastDockableColumn = column;
                                mLastDockableRow = row;
                            }
                        } else {
                            mPositionState = PositionState.Undockable;
                        }
                    } else {
                        mPositionState = PositionState.Undockable;
                    }
                } else {                    
                    // On an occupiable tile, types 9 and 3 still run the overlap scans and type 6
                    // has its own neighbour rule; all other types dock directly.
                    if (this.mInfoFromDb.type != 6) {
                        if(this.mInfoFromDb.type == 9) {
                            boolean existAlreay = getAlreadyExistMuralDeco(mInfoFromDb, column, row);
                            if(!existAlreay) {
                                mPositionState = PositionState.Dockable;
                                mLastDockableColumn = column;
                                mLastDockableRow = row;
                            } else {
                                mPositionState = PositionState.Undockable;
                            }
                        } else if(this.mInfoFromDb.type == 3) {
                            boolean existAlreay = getAlreadyExistDoor(mInfoFromDb, column, row);
                            if(!existAlreay) {
                                mPositionState = PositionState.Dockable;
                                mLastDockableColumn = column;
                                mLastDockableRow = row;
                            } else {
                                mPositionState = PositionState.Undockable;
                            }
                        } else {
                            mPositionState = PositionState.Dockable;
                            mLastDockableColumn = column;
                            mLastDockableRow = row;
                            // Only this path records the current frame as the hall's original
                            // direction, which the release fallback and the Original check read.
                            mMainActivity.getMyHall().setOriginalDirection(getCurrentTileIndex());
                        }
                    } else {    
                        // Type 6 must sit strictly inside the border; example with 8 rows it needs
                        // rows 2 to 6, and columns are bounded the same way.
                        if(row > 1 && row < mHall.getFloorTileRows()-1 && column > 1 && column < mHall.getFloorTileColumns()-1) {
                            // In frame 0 the tiles directly above and below must be free, in frame
                            // 1 the tiles to the left and right.
                            if (getCurrentTileIndex() == 0 && !mHallOccupierMap.isOccupied(column, row-1) && !mHallOccupierMap.isOccupied(column, row+1)) {
                                mPositionState = PositionState.Dockable;
                                mLastDockableColumn = column;
                                mLastDockableRow = row;
                            } else if(getCurrentTileIndex() == 1 && !mHallOccupierMap.isOccupied(column-1, row) && !mHallOccupierMap.isOccupied(column+1, row)) {
                                mPositionState = PositionState.Dockable;
                                mLastDockableColumn = column;
                                mLastDockableRow = row;
                            } else {
                                mPositionState = PositionState.Undockable;
                            }                   
                        } else {
                            mPositionState = PositionState.Undockable;
                        }
                    }
                }
            }
        }
		
		// The shown tile follows the pointer even when undockable, while the last dockable tile
		// keeps the fallback.
		mViewColumn = column;
		mViewRow = row;	
	}
	
	/**
	 * Reports whether a door spanning range_x columns ending at pColumn would overlap a door or a
	 * frame-0 mural deco on the top walls, counting columns downward from pColumn.
	 */
	private boolean getAlreadyExistDoor(final InteriorInfo pInteriorInfoFromDb, final int pColumn, final int pRow) {
        ArrayList<String> columnList = mHall.getOccufiedMuralDecoColumnList();
        // The hall's cached column list is used when it has entries; otherwise a local list is
        // rebuilt on each call and is not stored back in the hall.
        if(columnList == null || (columnList != null && columnList.size() == 0)) {
            Iterator<InteriorElementGroup> iter = null;
            InteriorElementGroup hallElementGroup = null;
            Iterator<InteriorElement> iter2 = null;
            InteriorElement hallElement = null;
            InteriorInfo tempDoorInfo = null;           

            final HashMap<String, InteriorElementGroup> groupMap = mHall.getGmContext().getDoorGroupMap();
            columnList = new ArrayList<String>();   
            iter = groupMap.values().iterator();
            while(iter.hasNext()) {
                hallElementGroup = iter.next();
                if(hallElementGroup != null) {
                    // Each group's catalog entry is read from the local database by kind 3 and the
                    // group name, and its range_x gives how many columns the door covers.
                    tempDoorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, hallElementGroup.name);
                    iter2 = hallElementGroup.elementMap.values().iterator();
                    while(iter2.hasNext()) {
                        hallElement = iter2.next();
                        if(hallElement != null) {
                            // Only doors on row 0 count, and the one at the dragged sprite's
                            // committed column is skipped so the sprite does not block its own
                            // spot.
                            if(hallElement.row == 0 && hallElement.column != this.mMainActivity.getCurrentTouchedSprite().getOriginalColumn()) {
                                if(tempDoorInfo.range_x > 1) {
                                    for(int i=0; i<tempDoorInfo.range_x; i++) {
                                        // A wide item covers its column and the range_x - 1
                                        // columns before it; example column 6 with range_x 2 adds
                                        // "6" and "5".
                                        columnList.add(Integer.toString(hallElement.column-i));
                                    }
                                } else {
                                    columnList.add(Integer.toString(hallElement.column));
                                }                               
                            }
                        }
                    }
                }
            }
            iter = mHall.getGmContext().getMuralDecoGroupMap().values().iterator();
            while(iter.hasNext()) {
                hallElementGroup = iter.next();
                if(hallElementGroup != null) {
                    tempDoorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 9, hallElementGroup.name);
                    iter2 = hallElementGroup.elementMap.values().iterator();
                    while(iter2.hasNext()) {
                        hallElement = iter2.next();
                        if(hallElement != null) {
                            // Mural decos count only when facing frame 0 on row 1, the same line
                            // doors are checked along.
                            if(hallElement.direction == 0 && hallElement.row == 1) {
                                if(tempDoorInfo.range_x > 1) {
                                    for(int i=0; i<tempDoorInfo.range_x; i++) {
                                        columnList.add(Integer.toString(hallElement.column-i));
                                    }
                                } else {
                                    columnList.add(Integer.toString(hallElement.column));
                                }                               
                            }
                        }
                    }
                }
            }
        }
        
        // Example: a list holding 6 and 5 and a new door of range_x 2 at column 7 checks 7 and
        // then 6, which matches and returns true.
        for(int i=0; i<pInteriorInfoFromDb.range_x; i++) {
            for(int k=0; k<columnList.size(); k++) {
                if(pColumn-i == Integer.parseInt(columnList.get(k))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports whether a mural deco spanning range_x tiles ending at pColumn or pRow would overlap
     * another mural deco or a door; frame 0 checks columns, frame 1 checks rows, and any other
     * frame returns false.
     */
    private boolean getAlreadyExistMuralDeco(final InteriorInfo pInteriorInfoFromDb, final int pColumn, final int pRow) {
        ArrayList<String> columnList = mHall.getOccufiedMuralDecoColumnList();
        ArrayList<String> rowList = mHall.getOccufiedMuralDecoRowList();
        // Rebuilt locally only when both cached hall lists are empty; if either has entries, the
        // cached lists are used as they are.
        if((columnList == null || (columnList != null && columnList.size() == 0)) && (rowList == null || (rowList != null && rowList.size() == 0))) {
            Iterator<InteriorElementGroup> iter = null;
            InteriorElementGroup hallElementGroup = null;
            Iterator<InteriorElement> iter2 = null;
            InteriorElement hallElement = null;
            InteriorInfo tempDoorInfo = null;           

            final HashMap<String, InteriorElementGroup> groupMap = mHall.getGmContext().getMuralDecoGroupMap();
            columnList = new ArrayList<String>();   
            rowList = new ArrayList<String>(); 
            iter = groupMap.values().iterator();
            while(iter.hasNext()) {
                hallElementGroup = iter.next();
                if(hallElementGroup != null) {
                    tempDoorInfo = InteriorInfo.getInfoFromLocalDB(this.mMainActivity, 9, hallElementGroup.name);
                    iter2 = hallElementGroup.elementMap.values().iterator();
                    while(iter2.hasNext()) {
                        hallElement = iter2.next();
                        if(hallElement != null) {
                            // Frame-0 decos on row 1 add columns, the others on column 1 add rows;
                            // in each case the deco at the dragged sprite's committed column or
                            // row is skipped.
                            if(hallElement.direction == 0) {
                                if(hallElement.row == 1 && hallElement.column != mMainActivity.getCurrentTouchedSprite().getOriginalColumn()) {
                                    if(tempDoorInfo.range_x > 1) {
                                        for(int i=0; i<tempDoorInfo.range_x; i++) {
                                            columnList.add(Integer.toString(hallElement.column-i));
                                        }
                                    } else {
                                        columnList.add(Integer.toString(hallElement.column));
                                    }                               
                                } 
                            } else {
                                if(hallElement.column == 1 && hallElement.row != mMainActivity.getCurrentTouchedSprite().getOriginalRow()) {
                                    if(tempDoorInfo.range_x > 1) {
                                        for(int i=0; i<tempDoorInfo.range_x; i++) {
                                            // Example: a deco at row 5 with range_x 3 adds rows 5,
                                            // 4 and 3.
                                            rowList.add(Integer.toString(hallElement.row-i));
                                        }
                                    } else {
                                        rowList.add(Integer.toString(hallElement.row));
                                    }                               
                                }
                            }
                            
                        }
                    }
                }
            }
            iter = this.mHall.getGmContext().getDoorGroupMap().values().iterator();
            while(iter.hasNext()) {
                hallElementGroup = iter.next();
                if(hallElementGroup != null) {
                    tempDoorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, hallElementGroup.name);
                    iter2 = hallElementGroup.elementMap.values().iterator();
                    while(iter2.hasNext()) {
                        hallElement = iter2.next();
                        if(hallElement != null) {
                            // Doors on row 0 add their columns to the same column list, so a
                            // frame-0 deco also avoids doors.
                            if(hallElement.row == 0) {
                                if(tempDoorInfo.range_x > 1) {
                                    for(int i=0; i<tempDoorInfo.range_x; i++) {
                                        columnList.add(Integer.toString(hallElement.column-i));
                                    }
                                } else {
                                    columnList.add(Integer.toString(hallElement.column));
                                }                               
                            }
                        }
                    }
                }
            }
        }
        
        if(getCurrentTileIndex() == 0) {
            for(int i=0; i<pInteriorInfoFromDb.range_x; i++) {
                for(int k=0; k<columnList.size(); k++) {
                    if(pColumn-i == Integer.parseInt(columnList.get(k))) {
                        return true;
                    }
                }
                
            }
        }
        
        // Example: with rows 5, 4 and 3 listed, a frame-1 deco of range_x 2 at row 6 checks 6 and
        // then 5 and returns true.
        if(getCurrentTileIndex() == 1) {
            for(int i=0; i<pInteriorInfoFromDb.range_x; i++) {
                for(int k =0; k<rowList.size(); k++) {
                    if(pRow - i == Integer.parseInt(rowList.get(k))) {
                        return true;
                    }
                }              
            }
        }
        return false;
    }


    /**
     * Hit test against the catalog touch rectangle instead of the sprite bounds; the comparisons
     * are strict, so points on the edges miss.
     */
    @Override
	 public boolean contains(final float pX, final float pY) {
	  float touchLeft =  getX() + mTouchLeft;
	  float touchTop = getY() + mTouchTop;
	  float touchRight = getX() + mTouchRight;
	  float touchBottom = getY() + mTouchBottom;
	  	  
	  // Types 3 and 9 keep the rectangle as stored; other types in frames 1 and 3 mirror it across
	  // the sprite width.
	  if(getType() == 3 || getType() == 9) {	  	     
	  } else {
	      switch(this.getCurrentTileIndex()) {	      
          case 1:
              // Example with width 100, touch_left 10 and touch_right 40: the mirrored span is 60
              // to 90 from the sprite's x.
              touchLeft = getX() + this.getWidth() - mTouchRight;
              touchRight = getX() + this.getWidth() - mTouchLeft;
              break;
          case 3:
              touchLeft = getX() + this.getWidth() - mTouchRight;
              touchRight = getX() + this.getWidth() - mTouchLeft;
              break;
          default:
              break;
	      }
	  }


	  return (pX > touchLeft &&
	      pX < touchRight &&
	      pY > touchTop &&
	      pY < touchBottom);
	 }

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
	    // Touches are ignored while the view is zooming so a pinch does not move or select the
	    // sprite.
	    if (mMainActivity.isOnZooming()) return false;
	
    	if (pSceneTouchEvent.isActionDown()) {
            if (mMainActivity.isOnZooming()) return false;

            mIsTouched = true;

    		mActionDownTouchAreaLocalX = pTouchAreaLocalX;
    		mActionDownTouchAreaLocalY = pTouchAreaLocalY;

    		// When attached, returning true keeps the gesture on this sprite; otherwise the sprite
    		// is registered with the activity as the touched one and the method returns false.
    		if(mAttachedToDesignCursor) {
    			return true;
    		} else
   				mMainActivity.setTouchedInteriorSprite(this);
    	}
    	else if(pSceneTouchEvent.isActionMove()) {
            if(!mIsTouched)
                return false;

    		if(mAttachedToDesignCursor) {
    			// Subtracting the grip offset turns the finger position into the sprite's intended
    			// top-left corner before snapping.
    			final float posX = pSceneTouchEvent.getX() - mActionDownTouchAreaLocalX;
    			final float posY = pSceneTouchEvent.getY() - mActionDownTouchAreaLocalY;
    			AdjustPosition(posX, posY);
                setPosition(mAdjPosX, (mAdjPosY+5));

    			// The listener gets the shown tile, which may be undockable, together with the
    			// state so it can give feedback.
    			if(mDesignableSpritePositionStateListener != null)
    				mDesignableSpritePositionStateListener.onInteriorSpritePositionStateChanged(this, mViewColumn, mViewRow, mFitIntoTile, mPositionState);

    			return true;
    		} 
    	}
    	else if(pSceneTouchEvent.isActionUp()) {
            if(!mIsTouched)
                return false;
            // Cleared before the attached test, so an up on a sprite that is not attached also
            // ends the touch.
            mIsTouched = false;

    		if(mAttachedToDesignCursor) {
    			final float posX = pSceneTouchEvent.getX() - mActionDownTouchAreaLocalX;
    			final float posY = pSceneTouchEvent.getY() - mActionDownTouchAreaLocalY;
    			AdjustPosition(posX, posY);
    			
                // 놓을 수 없는 위치에서는 마지막으로 놓을 수 있었던 타일 위치로 재조정한다. 
    			if(mPositionState == PositionState.Undockable) {
    			    mPositionState = PositionState.Dockable;
    				mViewColumn = mLastDockableColumn;
    				mViewRow = mLastDockableRow;

    				final int originalDir = mMainActivity.getMyHall().getOriginalDirection();
    	            setCurrentTileIndex(originalDir);
    	            if(getBorderSprite() != null)
    	                getBorderSprite().setCurrentTileIndex(originalDir);
                    
                    mAdjPosX = getXofTile(mViewColumn, mViewRow);
                    mAdjPosY = getYofTile(mViewColumn, mViewRow);
                    // Type 9 runs AdjustPosition again with the fallback position as input, which
                    // can re-evaluate its state and frame.
                    if(this.mInfoFromDb.type == 9)
                        AdjustPosition(mAdjPosX, mAdjPosY);
    			}

    			// The release position is applied after any fallback so the sprite always rests on
    			// the tile that is reported.
    			setPosition(mAdjPosX, (mAdjPosY+5));

    			if(mDesignableSpritePositionStateListener != null)
    				mDesignableSpritePositionStateListener.onInteriorSpritePositionStateChanged(this, mViewColumn, mViewRow, mFitIntoTile, mPositionState);

                mIsTouched = false;
    			return true;
    		} 
    	} else {
    	    // Any other action, such as a cancel, also ends the touch so later moves are ignored.
    	    mIsTouched = false;
    	}
    	
    	return false;
	}
	
	/**
	 * Stores the last dockable tile with the current frame, which after a fallback release is the
	 * hall's original direction.
	 */
	public void commitChanges()
	{
		mElementFromContext.column = mLastDockableColumn;
		mElementFromContext.row = mLastDockableRow;
		mElementFromContext.direction = this.getCurrentTileIndex();
	}
	
	/**
	 * Doors are always stored on row 0, which is the row the occupancy scans look for, and the
	 * hall's door column, row and direction are updated to match.
	 */
	public void commitChangeDoor(final int pRange_x) {
        mElementFromContext.column = mLastDockableColumn;
        mElementFromContext.row = 0;
        mElementFromContext.direction = this.getCurrentTileIndex();

        mHall.setDoorColumn(mElementFromContext.column);
        mHall.setDoorRow(mElementFromContext.row);
        mHall.setDoorDirection(mElementFromContext.direction);
    }
	
	/**
	 * Restores the fallback tile and frame from the committed placement; the shown tile, the
	 * screen position and the border frame are not changed here.
	 */
	public void rollbackChanges()
	{
		mLastDockableColumn = mElementFromContext.column;
		mLastDockableRow = mElementFromContext.row;
		this.setCurrentTileIndex(mElementFromContext.direction);
	}
	
	// 테두리 스프라이트를 보이도록 하는 함수
    public void showBorder() {
        if(mBorderSprite != null) {
            mBorderSprite.setCurrentTileIndex(this.getCurrentTileIndex());
            mBorderSprite.setVisible(true);
        }
    }
    
	// 테두리 스프라이트를 숨기는 함수
    public void hideBorder() {
        if(mBorderSprite != null) {
            mBorderSprite.setVisible(false);
        }
    }
    
    /**
     * False when the sprite has no border.
     */
    public boolean isBorder() {
            return mBorderSprite != null && mBorderSprite.isVisible();
    }

	public static interface IInteriorSpriteTouchListener {
		public void onInteriorSpriteAreaTouched(InteriorSprite pSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	public static interface IInteriorSpriteLongTouchListener {
		public void onInteriorSpriteAreaLongTouched(InteriorSprite pSprite, int pLongTouchWidth);
	}

	/**
	 * Called on every attached move and on release with the shown tile, the fit flag and the
	 * state.
	 */
	public static interface IInteriorSpritePositionStateListener {
		public void onInteriorSpritePositionStateChanged(InteriorSprite pSprite, final int pColumn, final int pRow, final boolean pFitIntoTile, final PositionState pPositionState);
	}

	/**
	 * Original means the committed tile and direction, Dockable any other accepted tile, and
	 * Undockable a tile that would be rejected on release.
	 */
	public static enum PositionState {
		Original, Dockable, Undockable
	}


}
