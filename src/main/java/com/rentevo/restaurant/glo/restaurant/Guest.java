/*
 * Drives one restaurant guest sprite through a visit: it walks in through the door, stands at the
 * counter to order, walks to a reserved chair, sits, waits, eats, stands and walks back out. Each
 * step sets guestState and starts a walk on WalkableOnTiles. When a walk ends, onWalkFinished
 * picks the next step from that state; some steps instead post to mHandler, so the transition runs
 * later on the handler's thread. An update handler tracks the sprite's tile every frame to open
 * the hall door and keep draw order right, and paths between fixed tile pairs are cached in a
 * static map that all guests share. Once disappear() sets mReqDisappear, most steps and callbacks
 * return early.
 */
package com.rentevo.restaurant.glo.restaurant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainHUD;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.util.WalkableOnTiles;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.path.Direction;
import org.anddev.andengine.util.path.ITiledMap;
import org.anddev.andengine.util.path.Path;
import org.anddev.andengine.util.path.astar.AStarPathFinder;

/**
 * Implements the animation listener to learn when the finite eating animation ends, and the walk
 * listener so WalkableOnTiles can ask for tile geometry and blocking and report walk progress back
 * here.
 */
public class Guest implements AnimatedSprite.IAnimationListener, WalkableOnTiles.IWalkableOnTilesListener {

	/**
	 * Callbacks the owner receives at the visit's milestones; onOrderCompleted carries true when a
	 * seat was reserved at the counter and false when none was.
	 */
	public interface IGuestListener {
		void onWaitingForFood(Guest pGuest);
		void onEatingEnded(Guest pGuest);
		void onLeaved(Guest pGuest);
		void onOrderCompleted(Guest pGuest, boolean pOrderCompleted);
	}

	private static final String TAG = "Guest";

	/**
	 * Message codes for mHandler: either advance the visit according to guestState, or store the
	 * result of the background path search.
	 */
	static final int MSG_WHAT_ON_WALK_FINISHED = 0;
	static final int MSG_WHAT_FIND_PATH_FINISHED = MSG_WHAT_ON_WALK_FINISHED+1;
	
	/**
	 * Phase of the visit. onWalkFinished and mHandler choose the next step from it, so each step
	 * method sets it before starting its walk.
	 */
	public static enum GuestState {
		None,
		GoingToFrontDoor,
		GoingToCounter,
		GoingToBesideSeat,
		SittingDown,
		WaitingForFood,
		Eating,
		StandingUp,
		WaitingForOrderCompletion,
		WaitingForOpenDoor,
		Leaving;
	}

	////////////////////////////////////////////////////////////////////////////
	//// Constants
	////////////////////////////////////////////////////////////////////////////

	private static final int GOOD = 1;
	/**
	 * Together with GOOD, selects the satisfied or unsatisfied outcome in setGoodOrBadEmotion.
	 */
	private static final int BAD = 2;
	// Frame duration to walk in guest map
	private static final long frameDuration = 357;
	// Frame duration to walk in eating guest map
	private static final long eatingFrameDuration = 500;
	// Walking speed
	private static final float walkSpeed = 0.7f;
	// Sitting down speed
	private static final float sitDownSpeed = 1.0f;
	
	/**
	 * Path cache keyed by makePathMapKey of the start and end tiles; it is static, so paths found
	 * for one guest are replayed for later guests, and resetPathMap drops every entry.
	 */
	private static HashMap<String, Path> sPathMap = new HashMap<String, Path>();

	////////////////////////////////////////////////////////////////////////////
	//// Member Variables
	////////////////////////////////////////////////////////////////////////////

	// Guest state
	private GuestState guestState = GuestState.None;
	// Is this object critic
	public boolean isCritic = false;
	// Current tile
	private int[] mCurTile = new int[2];
	// Current position
	private float[] mCurPos = new float[2];
	// Random variable
	private Random random = null;
	// Guest listener
	private IGuestListener mGuestListener;
	// Main activity
	private MainActivity mMainActivity;
	/**
	 * Receives the satisfaction changes made in setGoodOrBadEmotion.
	 */
	private MainHUD mMainHUD;
	// Guest manager
	private GuestManager mGuestManager;
	// Guest index 에는 NPC 맵 인덱스가 할당된다.
	private int mGuestIndex;
	// Associated hall
	private Hall mHall;
	// Walking direction
	private Direction mGuestDirection = Direction.DOWN;
	// Hall occupier map
	private boolean[][] mOccupierMap;

	/**
	 * Walking sprite, which also shows the seated and eating poses; its current tile index selects
	 * the frame.
	 */
	private AnimatedSprite mAnimatedSprite;
	/**
	 * Shown instead of the walking sprite while the guest waits at the counter; enter() positions
	 * it at the counter front.
	 */
	private AnimatedSprite mStandingSprite;
	/**
	 * Emotion bubbles, toggled by setHurryupEmotion and setGoodOrBadEmotion and all hidden in
	 * leave().
	 */
	private Sprite mHurryUpEmotionSprite;
	private Sprite mGoodEmotionSprite;
	private Sprite mBadEmotionSprite;
	/**
	 * Moves mAnimatedSprite along tile paths and calls back into this object for geometry,
	 * blocking and walk events.
	 */
	private WalkableOnTiles mWalkableOnTiles;

	// waiting food
	private long mWaitingFoodStartTime;
	// eating food
	private Food mFood;
	// frontGate tile
	private int mDoorColumn, mDoorRow;
	// counter tile
	private int mCounterColumn, mCounterRow;
	// frontCounter tile
	private int mFrontCounterColumn, mFrontCounterRow;
	// beside tile of the reserved seat
	private int mBesideChairColumn, mBesideChairRow;
	// seat
	private ChairSprite mReservedChair;
	// reserved chair
	private int mChairColumn, mChairRow;
	// reserved table
	private int mTableColumn, mTableRow;
	// eating, walking distance
	private int mDepartureColumn, mDepartureRow;
	/**
	 * Destination of the current walk. isTileBlocked checks it first and always treats it as free,
	 * so a walk can end on an occupied tile such as the chair.
	 */
	private int mDestinationColumn, mDestinationRow;
	// walking speed
	private float mSpeed;
	// find path thread
	private FindPathThread mFindPathThread;
	// req disappear to stop handler
	private boolean mReqDisappear;

	/**
	 * Runs the one-second order delay; disappear() cancels it.
	 */
	private Timer mTimer = new Timer();

	////////////////////////////////////////////////////////////////////////////
	//// Methods
	////////////////////////////////////////////////////////////////////////////

	public Guest(int pGuestIndex, MainActivity mainActivity,
			IGuestListener pGuestListner, Hall pHall, boolean isVipGuest) {
		// Collaborators come from the activity and the hall, and the occupier map array read by
		// isTileBlocked is fetched once here.
		random = new Random();

		// Guest properties
		mGuestIndex = pGuestIndex;
		mMainActivity = mainActivity;
		mGuestListener = pGuestListner;
		// Hall properties
		mHall = pHall;
		// GuestManager
		mGuestManager = mMainActivity.getGuestManager();
		// Occupier map
		mOccupierMap = mHall.getHallOccupierMap().getOccupierMap();

		isCritic = isVipGuest;
		
		// MainHUD
		mMainHUD = mMainActivity.getHUD();

		mCurTile[0] = 0; mCurTile[1] = 0;

		// Sprites are looked up by guest index from the manager rather than created here.
		mAnimatedSprite = mGuestManager.getAnimatedNpcSprite(pGuestIndex);
		mStandingSprite = mGuestManager.getStandingNpcSprite(pGuestIndex);
		mHurryUpEmotionSprite = mGuestManager.getHurryUpEmotionSprite(pGuestIndex);
		mGoodEmotionSprite = mGuestManager.getGoodEmotionSprite(pGuestIndex);
		mBadEmotionSprite = mGuestManager.getBadEmotionSprite(pGuestIndex);

		// Parks the sprite on tile column 3, row 0 until enter() moves it to the door.
		float posX = getSceneXFromTile(3, 0);
		float posY = getSceneYFromTile(3, 0);
		mAnimatedSprite.setPosition(posX, posY);
		// From here on the update handler runs every frame, even before enter(); disappear()
		// removes it.
		mAnimatedSprite.registerUpdateHandler(mAnimatedSpriteUpdateHandler);

		mWalkableOnTiles = new WalkableOnTiles(mAnimatedSprite, this);

		// Gate column and row
		if (mHall.getDoorInfo().range_x > 1) {
			// For a door wider than one tile, the guest uses the column one lower than the hall's
			// door column.
			mDoorColumn = (mHall.getDoorColumn() - 1);
		} else {
			mDoorColumn = (mHall.getDoorColumn());
		}
		mDoorRow = mHall.getDoorRow();
	
		// Beside counter tile column and row
		mCounterColumn = mHall.getCounterColumn();
		mCounterRow = mHall.getCounterRow();
		
		// Front counter column and row
		if (mHall.getOccupierDirectionOfFloorTile(mCounterColumn, mCounterRow) == 0) {
			// up
			mFrontCounterColumn = mCounterColumn;
			// A counter with facing direction 0 puts the guest one row past it; otherwise one
			// column past it. For example, a counter at (4,2) with direction 0 gives the front
			// tile (4,3).
			mFrontCounterRow = mCounterRow + 1;
		} else {
			// right
			mFrontCounterColumn = mCounterColumn + 1;
			mFrontCounterRow = mCounterRow;
		}
	}

	public int getTableColumn() {
		return mTableColumn;
	}

	public int getTableRow() {
		return mTableRow;
	}

	public Food getFood() {
		return mFood;
	}

	public ChairSprite getReservedChair() {
		return mReservedChair;
	}
	
	public void setReservedChair(ChairSprite pReservedChair) {
		mReservedChair = pReservedChair;
	}

	/**
	 * Set in waitForFood from System.currentTimeMillis().
	 */
	public long getWaitingFoodStartTime() {
		return mWaitingFoodStartTime;
	}

	//////////////////////////////////////////////////////////////
	/** Override WalkableOnTilesListener */
	@Override
	public int getTileColumns() {
		return mHall.getFloorTileColumns();
	}

	@Override
	public int getTileRows() {
		return mHall.getFloorTileRows();
	}

	/**
	 * Decides passability for WalkableOnTiles' path search.
	 */
	@Override
	public boolean isTileBlocked(int pToTileColumn, int pToTileRow) {
		// The destination wins first, so a walk can always end on its target. The tile one column
		// lower and one row past the door is then always blocked, and every other tile follows the
		// occupier map, indexed [row][column].
		if (pToTileColumn == mDestinationColumn && pToTileRow == mDestinationRow) {
			return false;
		} else if (pToTileColumn == (mDoorColumn-1) && pToTileRow == (mDoorRow+1)) {
			return true;
		} else {
			return mOccupierMap[pToTileRow][pToTileColumn];
		}
	}

	/**
	 * Turns a tile into the sprite's top-left position: centred horizontally on the tile centre,
	 * with the bottom edge half a tile increment above the tile centre (see getSceneYFromTile
	 * below).
	 */
	@Override
	public float getSceneXFromTile(int tileColumn, int tileRow) {
		return mHall.getFloorTileCenterX(tileColumn, tileRow) - (mAnimatedSprite.getWidth() / 2);
	}

	@Override
	public float getSceneYFromTile(int tileColumn, int tileRow) {
		return mHall.getFloorTileCenterY(tileColumn, tileRow) - (mHall.getFloorTileIncrementY() / 2) - mAnimatedSprite.getHeight();
	}

	/**
	 * Reverses the isometric layout. The sprite position is shifted by half its width and by its
	 * height plus one tile increment, normalised by the tile increments, and then column = (cartY
	 * - cartX)/2 and row = (cartY + cartX)/2, truncated toward zero. For example, cartX 1 and
	 * cartY 5 give column 2 and row 3.
	 */
	@Override
	public int getTileColumnFromScene(float sceneX, float sceneY) {
		float cartX = (mAnimatedSprite.getWidth()/2 + sceneX - mHall.getFloorTileOriginX()) / mHall.getFloorTileIncrementX();
		float cartY = (mHall.getFloorTileIncrementY() + sceneY + mAnimatedSprite.getHeight() - mHall.getFloorTileOriginY()) / mHall.getFloorTileIncrementY();

		return (int)((cartY-cartX) / 2);
	}

	@Override
	public int getTileRowFromScene(float sceneX, float sceneY) {
		float cartX = (mAnimatedSprite.getWidth()/2 + sceneX - mHall.getFloorTileOriginX()) / mHall.getFloorTileIncrementX();
		float cartY = (mHall.getFloorTileIncrementY() + sceneY + mAnimatedSprite.getHeight() - mHall.getFloorTileOriginY()) / mHall.getFloorTileIncrementY();

		return (int)((cartY+cartX) / 2);
	}

	//////////////////////////////////////////////////////////////

	IUpdateHandler mAnimatedSpriteUpdateHandler = new IUpdateHandler() {
		// Runs every engine frame, but does work only when the computed tile changes and lies
		// inside the floor.
		@Override
		public void onUpdate(float pSecondsElapsed) {
			if (mReqDisappear == true) return;

			// Scene position of the sprite's local origin, the same corner that getSceneXFromTile
			// and getSceneYFromTile produce.
			float[] pos = mAnimatedSprite.convertLocalToSceneCoordinates(0, 0);
			int col = getTileColumnFromScene(pos[0], pos[1]);
			int row = getTileRowFromScene(pos[0], pos[1]);

			if ((mCurTile[0] != col || mCurTile[1] != row)
					&& (col >= 0 && col < mHall.getFloorTileColumns() 
					&& row >= 0 && row < mHall.getFloorTileRows())) 
			{
				// Along the door column, the row change against the previous tile gives the
				// heading. Moving to a higher row within one row of the door opens it, and
				// reaching the row just past the door shows the sprite (walking in). Moving to a
				// lower row opens it and hides the sprite on the door row itself (walking out).
				// Farther away, the door closes.
				if (col == mDoorColumn) {
					if (row - mCurTile[1] > 0) {
						if (row - mDoorRow <= 1) {
							if (row == mDoorRow+1)
								mAnimatedSprite.setVisible(true);
							mHall.setOpenDoor(true);
						} else {
							mHall.setOpenDoor(false);
						}
					} else if (row - mCurTile[1] < 0) {
						if (row - mDoorRow <= 1) {
							if (row == mDoorRow)
								mAnimatedSprite.setVisible(false);
							mHall.setOpenDoor(true);
						} else {
							mHall.setOpenDoor(false);
						}
					}
				} else if (row == mDoorRow) {
					if (col - mCurTile[0] > 0) {
						if (col - mDoorColumn <= 1) {
							mHall.setOpenDoor(true);
						} else {
							mHall.setOpenDoor(false);
						}
					} else if (col - mCurTile[0] < 0) {
						if (col - mDoorColumn <= 1) {
							mHall.setOpenDoor(true);
						} else {
							mHall.setOpenDoor(false);
						}
					}
				} else {
					// Off the door's column and row, this guest closes the door.
					mHall.setOpenDoor(false);
				}

				// Updated only after the door logic, because that logic compares the new tile
				// against the previous one to find the heading.
				mCurTile[0] = col;
				mCurTile[1] = row;

				// zFactor lifts the sprite above a neighbouring occupier whose z index is higher
				// than the current tile's, by their difference plus one. For example, neighbour 5
				// and current 3 give zFactor 3.
				int zFactor = 0;

				// Comes from the last direction reported to onDirectionChanged: 0 down, 1 right, 2
				// up, 3 left.
				int direction = findMovingDirection(pos[0], pos[1], mCurPos[0], mCurPos[1]);
				mCurPos[0] = pos[0];
				mCurPos[1] = pos[1];

				mHall.getFloorTileIncrementX();
				mHall.getFloorTileIncrementY();

				switch (direction) {
				// Moving down compares against the tile one column lower. On the reserved chair
				// tile, zFactor is forced to 1.
				case 0: // DIRECTION_DOWN
					col = getTileColumnFromScene(pos[0], pos[1]);
					row = getTileRowFromScene(pos[0], pos[1]);
					if (col > 1 && col < mHall.getFloorTileColumns()-1) {
						// Lookups outside the occupier grid throw; the exception is caught and
						// zFactor keeps its earlier value.
						try {
							if (mHall.getHallOccupierMap().getOccupierZIndex(col-1, row) > mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
								zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col-1, row) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
							}
						} catch(ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					if (col == mChairColumn && row == mChairRow) {
						zFactor = 1;
					}

					break;

				// Moving right compares against the tile one row lower using >=, so equal z
				// indices still lift the sprite by one.
				case 1: // DIRECTION_RIGHT
					col = getTileColumnFromScene(pos[0], pos[1]);
					row = getTileRowFromScene(pos[0], pos[1]);
					if (col < mHall.getFloorTileColumns()-1 && row > 1) {
						try {
							if (mHall.getHallOccupierMap().getOccupierZIndex(col, row-1) >= mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
								zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col, row-1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
							}
						} catch(ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					if (col == mChairColumn && row == mChairRow) {
						zFactor = 1;
					}

					break;

				// Moving up compares against the diagonal neighbour one column lower and one row
				// higher.
				case 2: // DIRECTION_UP
					col = getTileColumnFromScene(pos[0], pos[1]);
					row = getTileRowFromScene(pos[0], pos[1]);
					if (col > 1 && row > 1) {
						try {
							if (mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) > mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
								zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
							}
						} catch(ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}

					break;

				// Moving left compares against the neighbour one column higher and one row lower.
				// On the tile beside the reserved chair, zFactor is forced to 11.
				case 3: // DIRECTION_LEFT
					col = getTileColumnFromScene(pos[0], pos[1]);
					row = getTileRowFromScene(pos[0], pos[1]);
					if (col > 0 && row > 1) {
						try {
							if (mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) > mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
								zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
							}
						} catch(ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					if (col == mBesideChairColumn && row == mBesideChairRow) {
						zFactor = 11;
					}

					break;

				default:
					break;
				}

				// On the chair tile, pose and z index come from forceSpriteToSitDown. Elsewhere
				// the z index is the hall's standard index for the tile plus zFactor, and row 0 is
				// pinned to z index 0.
				if (col == mChairColumn && row == mChairRow) {
					forceSpriteToSitDown();

				} else {
					if (row > 0) {
						mAnimatedSprite.setZIndex(mHall.getStandardZIndex(col, row) + zFactor);
					} else {
						mAnimatedSprite.setZIndex(0);
					}
				}
				// The scene must be re-sorted for the new z index to change draw order.
				mHall.getScene().sortChildren();
			}
		}

		@Override
		public void reset() {

		}
	};

	//////////////////////////////////////////////////////////////
	/** Override WalkableOnTilesListener */

	@Override
	public void onWalkRegistered(int departureColumn, int departureRow,
			int destinationColumn, int destinationRow, float speed) {
		// Records the walk's endpoints and speed; the destination stored here is what
		// isTileBlocked treats as free during the search.
		mDepartureColumn = departureColumn;
		mDepartureRow = departureRow;
		mDestinationColumn = destinationColumn;
		mDestinationRow = destinationRow;
		mSpeed = speed;
	}

	@Override
	public void onWalkStarted(PathModifier.Path path) {

	}

	/**
	 * Advances the visit when a walk ends. Front door leads to counter, counter to the order wait,
	 * beside the seat to sitting, and standing up to the door. Approaching the door leads to
	 * leave(). Sitting and leaving post to mHandler. States without a case, such as
	 * WaitingForFood, do nothing.
	 */
	@Override
	public void onWalkFinished() {
		if (mReqDisappear == true) return;
		
		// Walk cycles loop, so the animation is stopped on every arrival before the next step
		// picks its own frames.
		mAnimatedSprite.stopAnimation();
		switch (guestState) {
			case GoingToFrontDoor:
				// Going to counter
				goToCounter();
				break;

			case GoingToCounter:
				waitForOrderCompletion();
				break;

			case GoingToBesideSeat:
				sitDown();
				break;

			// Snaps to the seated frame here. The switch to waiting for food runs in a later
			// mHandler message rather than inside this walk callback.
			case SittingDown:
				forceSpriteToSitDown();
				mHall.getScene().sortChildren();

				// waiting for food
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_ON_WALK_FINISHED;
				mHandler.sendMessage(msg);
				break;

			case StandingUp:
				goToDoor();
				break;

			case WaitingForOpenDoor:
				leave();
				break;

			case Leaving:
				// Let the handler hide the guest and notify the listener.
				msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_ON_WALK_FINISHED;
				mHandler.sendMessage(msg);

				// Closes the door once the guest has stepped back onto the door tile.
				mHall.setOpenDoor(false);
				break;
		}
	}

	/**
	 * Starts the looping walk cycle for the new heading (frames 0-3 down, 8-11 right, 16-19 up,
	 * 24-27 left) and adjusts the z index against the diagonal neighbour for that heading.
	 */
	@Override
	public void onDirectionChanged(Direction direction) {
		if (mReqDisappear == true) return;
		
		// initial setting
		float[] pos = mAnimatedSprite.convertLocalToSceneCoordinates(0, 0);
		int col = getTileColumnFromScene(pos[0], pos[1]);
		int row = getTileRowFromScene(pos[0], pos[1]);
		int zFactor = 0;

		switch (direction) {
		// Going up lowers the z index when the neighbour one column higher and one row lower has a
		// smaller z index, by the difference minus one. For example, neighbour 2 and current 5
		// give zFactor -4. Otherwise the inner break leaves the z index unchanged.
		case UP:
			mAnimatedSprite.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration }, 16, 19, true);
			if (col < mHall.getFloorTileColumns()-1 && row > 1) {
				try {
					if (mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) < mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
						zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) - 1;
					} else {
						break;
					}
					mAnimatedSprite.setZIndex(mHall.getStandardZIndex(col, row) + zFactor);
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
			break;
			
		// Going down raises the z index by the difference plus one when the neighbour's is greater
		// or equal, and sets the z index whenever the tile is in range.
		case DOWN:
			mAnimatedSprite.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration }, 0, 3, true);
			if (col > 1 && row < mHall.getFloorTileRows()-1) {
				try {
					if (mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) >= mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
						zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
					}
					mAnimatedSprite.setZIndex(mHall.getStandardZIndex(col, row) + zFactor);
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
			break;
			
		// Going left uses the same lowering rule as up, but against the neighbour one column lower
		// and one row higher.
		case LEFT:
			mAnimatedSprite.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration }, 24, 27, true);
			if (col > 1 && row < mHall.getFloorTileRows()-1) {
				try {
					if (mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) < mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
						zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col-1, row+1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) - 1;
					} else {
						break;
					}
					mAnimatedSprite.setZIndex(mHall.getStandardZIndex(col, row) + zFactor);
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
			break;
			
		case RIGHT:
			mAnimatedSprite.animate(new long[] { frameDuration, frameDuration, frameDuration, frameDuration }, 8, 11, true);
			if (col < mHall.getFloorTileColumns()-1 && row > 1) {
				try {
					if (mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) >= mHall.getHallOccupierMap().getOccupierZIndex(col, row)) {
						zFactor = mHall.getHallOccupierMap().getOccupierZIndex(col+1, row-1) - mHall.getHallOccupierMap().getOccupierZIndex(col, row) + 1;
					}
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// Going right sets the z index even when the lookup threw, using zFactor 0 in that
				// case.
				mAnimatedSprite.setZIndex(mHall.getStandardZIndex(col, row) + zFactor);
			}
			break;
		}


		// Stored so the update handler's findMovingDirection reads the latest heading.
		mGuestDirection = direction;
		mHall.getScene().sortChildren();
	}

	/**
	 * eat() is the only shown call that passes this as the animation listener, with eatingDuration
	 * as the loop count. So an end seen during Eating means the meal is over.
	 */
	@Override
	public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
		if (mReqDisappear == true) return;
		
		switch (guestState) {
			case Eating:
				if(mGuestListener != null) mGuestListener.onEatingEnded(this);

				break;
		}
	}

	//////////////////////////////////////////////////////////////

	/** Clears the path cache shared by all guests. */
	public static void resetPathMap() {
		// Clears the map and then replaces it, so a null field is also recovered.
		if (sPathMap != null)
			sPathMap.clear();
		sPathMap = new HashMap<String, Path>();
	}

	/**
	 * Joins the start and end tiles with underscores; for example, (2,3) to (5,7) gives "2_3_5_7".
	 * Integer.toString first makes the expression string concatenation rather than int addition.
	 */
	private static String makePathMapKey(int pStartX, int pStartY,
			int pEndX, int pEndY) {
		return Integer.toString(pStartX) + "_" + pStartY + "_" + pEndX + "_" + pEndY;
	}

	//////////////////////////////////////////////////////////////

	private int findMovingDirection(float posX, float posY, float prevPosX, float prevPosY) {
		// Codes match the switch in the update handler, and LEFT falls through to the final 3.
		if (mGuestDirection == Direction.DOWN) {
			return 0;
		} else if (mGuestDirection == Direction.UP) {
			return 2;
		} else if (mGuestDirection == Direction.RIGHT) {
			return 1;
		}
		return 3;
	}

	//////////////////////////////////////////////////////////////

	private void forceSpriteToSitDown() {
		// Shows the first frame of the eating set for the chair's facing: 4 up, 12 right, 20 down,
		// 28 left, and 4 otherwise. eat() animates from these same frames.
		if (mReqDisappear == true) return;
		
		// sit down considering the seat direction.
		switch (mHall.getOccupierDirectionOfFloorTile(mChairColumn, mChairRow)) {
		case Hall.Direction_Up:// up
			mAnimatedSprite.setCurrentTileIndex(4);
			break;
			
		case Hall.Direction_Right: //right
			mAnimatedSprite.setCurrentTileIndex(12);
			break;
			
		case Hall.Direction_Down: // down
			mAnimatedSprite.setCurrentTileIndex(20);
			break;
			
		case Hall.Direction_Left: // left
			mAnimatedSprite.setCurrentTileIndex(28);
			break;
			
		default:
			mAnimatedSprite.setCurrentTileIndex(4);
		}

		// The z index is one above the hall's standard index for the current tile.
		mAnimatedSprite.setZIndex(mHall.getStandardZIndex(mCurTile[0], mCurTile[1]) + 1);
	}

	//////////////////////////////////////////////////////////////

	public void enter() {
		// Must run once, after construction, to start the visit.
		if (mReqDisappear == true) return;
		
		if (mAnimatedSprite == null) return;

		// A door whose tile_count is not 1 is opened up front; otherwise opening is left to the
		// update handler.
		if (mHall.getDoorInfo().tile_count != 1) {
			mHall.setOpenDoor(true);
		}

		// at first, invisible npc_sprite in hall_floor(standing sprite, animated sprite)
		float posX = getSceneXFromTile(mDoorColumn, mDoorRow);
		float posY = getSceneYFromTile(mDoorColumn, mDoorRow);

		// The sprite starts hidden on the door tile; the update handler shows it when it reaches
		// the row past the door.
		mAnimatedSprite.setPosition(posX, posY);
		mCurPos[0]=posX;
		mCurPos[1]=posY; //it is cached position for depth.

		mAnimatedSprite.setVisible(false);
		mStandingSprite.setVisible(false);

		// set initial posture of standingGuest, prevent turn left and right when counter direction changing.
		posX = getSceneXFromTile(mFrontCounterColumn, mFrontCounterRow);
		posY = getSceneYFromTile(mFrontCounterColumn, mFrontCounterRow);

		mStandingSprite.setPosition(posX, posY);
		if (mCounterColumn == mFrontCounterColumn)
			mStandingSprite.setCurrentTileIndex(2);
		else
			mStandingSprite.setCurrentTileIndex(3);

		goToFrontDoor();
	}

	
	//////////////////////////////////////////////////////////////

	public void disappear() {
		// The flag is set first, so handlers, timer tasks and the path thread that check it stop.
		// Then walking, frame updates and the timer are shut down and both guest sprites hidden. A
		// cancelled Timer cannot schedule again.
		mReqDisappear = true;
		
		// just only disappear.
		mAnimatedSprite.stopAnimation();
		mWalkableOnTiles.stopWalking();
		mAnimatedSprite.unregisterUpdateHandler(mAnimatedSpriteUpdateHandler);
		mTimer.cancel();
		
		mAnimatedSprite.setVisible(false);
		mStandingSprite.setVisible(false);
	}
	
	//////////////////////////////////////////////////////////////

	public void eat(Food food, int eatingDuration) {
		// Stores the food, switches to Eating and plays the facing-specific four-frame cycle
		// eatingDuration times, so onAnimationEnd reports the end of the meal.
		if (mReqDisappear == true) return;
		
		mFood = food;

		guestState = GuestState.Eating;
		setHurryupEmotion(false);

		switch (mHall.getOccupierDirectionOfFloorTile(mChairColumn, mChairRow)) {
		case Hall.Direction_Up:// up
			mAnimatedSprite.animate(
					new long[] { eatingFrameDuration, eatingFrameDuration, eatingFrameDuration, eatingFrameDuration },
					new int[]{ 4, 5, 6, 7 }, eatingDuration, this);
			break;

		case Hall.Direction_Right: // right
			mAnimatedSprite.animate(
					new long[] { eatingFrameDuration, eatingFrameDuration, eatingFrameDuration, eatingFrameDuration },
					new int[]{ 12, 13, 14, 15 }, eatingDuration, this);
			break;

		case Hall.Direction_Down: // down
			mAnimatedSprite.animate(
					new long[] { eatingFrameDuration, eatingFrameDuration, eatingFrameDuration, eatingFrameDuration },
					new int[]{ 20, 21, 22, 23 }, eatingDuration, this);
			break;

		case Hall.Direction_Left: // left
			mAnimatedSprite.animate(
					new long[] { eatingFrameDuration, eatingFrameDuration, eatingFrameDuration, eatingFrameDuration },
					new int[]{ 28, 29, 30, 31 }, eatingDuration, this);
			break;

		default:
			mAnimatedSprite.animate(
					new long[] { eatingFrameDuration, eatingFrameDuration, eatingFrameDuration, eatingFrameDuration },
					new int[]{ 4, 5, 6, 7 }, eatingDuration, this);
		}

		// 패스를 쓰레드로 추가로 딱 한번만 더줘서 혹시라도 패스를 못구했을때 대비해 패스를 캐시한다.
		Path exitPath = sPathMap.get(makePathMapKey(mBesideChairColumn, mBesideChairRow, mFrontCounterColumn, mFrontCounterRow));
		// On a cache miss, a background thread searches from beside the chair to the counter
		// front, and mHandler stores the result under that key.
		if (exitPath == null) {
			mFindPathThread = new FindPathThread(mHandler, mBesideChairColumn, mBesideChairRow, mFrontCounterColumn, mFrontCounterRow);
			mFindPathThread.start();
		}
	}

	public void pay() {
		if (mReqDisappear == true) return;
		
		// Paying guests stand up and count as satisfied; goOut takes the same walk but counts as
		// unsatisfied.
		standUp();
		setGoodOrBadEmotion(GOOD);
	}

	public void goOut() {
		if (mReqDisappear == true) return;
		
		standUp();
		setGoodOrBadEmotion(BAD);
	}

	public void goOutNotEating() {
		if (mReqDisappear == true) return;
		
		// The guest never sat, so it walks straight from the counter front to the door.
		goToDoorFromFrontCounter();
		setGoodOrBadEmotion(BAD);
	}
	
	//////////////////////////////////////////////////////////////

	protected void goToFrontDoor() {
		if (mReqDisappear == true) return;
		
		// Going to front door. front_door + 1
		guestState = GuestState.GoingToFrontDoor;
		// The first walk goes from the door tile one row inward.
		mWalkableOnTiles.walk(mDoorColumn, mDoorRow, mDoorColumn, mDoorRow+1, walkSpeed);
	}

	//////////////////////////////////////////////////////////////

	protected void goToCounter() {
		if (mReqDisappear == true) return;
		
		// When the counter front is the tile just inside the door, no walk is needed.
		if (mDoorColumn == mFrontCounterColumn && mDoorRow+1 == mFrontCounterRow) {
			waitForOrderCompletion();
			return;
		}
		
		// An occupied counter front, a counter front outside the floor, or a search that finds no
		// path all send the guest back out through leaveNotFindPathToCounter.
		if (mHall.getHallOccupierMap().isOccupied(mFrontCounterColumn, mFrontCounterRow)) {
			leaveNotFindPathToCounter();
			return;
		}

		guestState = GuestState.GoingToCounter;

		// A cached path is replayed; otherwise walk() searches and starts walking, and the path it
		// found is cached for later guests.
		Path tableOrderPath = sPathMap.get(makePathMapKey(mDoorColumn, mDoorRow+1, mFrontCounterColumn, mFrontCounterRow));
		if (tableOrderPath != null) {
			mWalkableOnTiles.doPath(tableOrderPath, walkSpeed);

		} else {
			if (mFrontCounterColumn < mHall.getFloorTileColumns()
					&& mFrontCounterRow < mHall.getFloorTileRows()) {
				tableOrderPath = mWalkableOnTiles.walk(mDoorColumn, mDoorRow+1, mFrontCounterColumn, mFrontCounterRow,
						walkSpeed);
				if (tableOrderPath == null) {
					leaveNotFindPathToCounter();
					return;
				}
				sPathMap.put(
						makePathMapKey(mDoorColumn, mDoorRow+1, mFrontCounterColumn, mFrontCounterRow),
						tableOrderPath);
			} else {
				leaveNotFindPathToCounter();
				return;
			}

		}

	}

	//////////////////////////////////////////////////////////////

	protected void waitForOrderCompletion() {
		if (mReqDisappear == true) return;
		
		guestState = GuestState.WaitingForOrderCompletion;
		mStandingSprite.setZIndex(mAnimatedSprite.getZIndex());// Z-Index setting is important for render.
		mHall.getScene().sortChildren(); // sorting for change z-index
		mStandingSprite.setVisible(true);// Because check and walk by frame step, you cause blink phenomenon
		mAnimatedSprite.setVisible(false);// if only use visible. you need simple action to animation.
		mAnimatedSprite.stopAnimation();

		// On success, the reserved chair's tile, its table's tile and the tile beside it are
		// copied into fields that the later walks and z checks use.
		if (mGuestManager.reserveSeat(this)) {
			mChairColumn = mReservedChair.getColumn();
			mChairRow = mReservedChair.getRow();
			mTableColumn = mReservedChair.getAssociatedTable().getColumn();
			mTableRow = mReservedChair.getAssociatedTable().getRow();
			mBesideChairColumn = mReservedChair.getBesideColumn();
			mBesideChairRow = mReservedChair.getBesideRow();

			// Order delay.
			TimerTask orderTask = new TimerTask() {

				public void run() {
					if (mReqDisappear == true) return;
					
					Message msg = mHandler.obtainMessage();

					msg.what = MSG_WHAT_ON_WALK_FINISHED;
					Bundle b = new Bundle();
					b.putBoolean("order_completed", true);
					msg.setData(b);

					mHandler.sendMessage(msg);
				}
			};
			// Both branches report after 1000 ms through mHandler, because TimerTask runs on the
			// timer's thread. The handler's WaitingForOrderCompletion case passes order_completed
			// to onOrderCompleted.
			mTimer.schedule(orderTask, 1000);

		} else {// if no seat was found, report the order as not completed.
			TimerTask orderTask = new TimerTask() {

				public void run() {
					if (mReqDisappear == true) return;
					
					Message msg;
					msg = mHandler.obtainMessage();

					msg.what = MSG_WHAT_ON_WALK_FINISHED;
					Bundle b = new Bundle();
					b.putBoolean("order_completed", false);
					msg.setData(b);

					mHandler.sendMessage(msg);
				}
			};
			mTimer.schedule(orderTask, 1000);
		}
	}

	//////////////////////////////////////////////////////////////

	protected void goToBesideSeat() {
		if (mReqDisappear == true) return;
		
		mAnimatedSprite.setVisible(true);// Carefully this two sprites visibility.
		mStandingSprite.setVisible(false);

		guestState = GuestState.GoingToBesideSeat;
		
		// If the counter front is already beside the chair, the guest goes straight to sitting.
		if (mFrontCounterColumn == mBesideChairColumn && mFrontCounterRow == mBesideChairRow) {
			sitDown();
			
		} else {
			// A cached path is replayed, or one is searched and cached; a failed search sends the
			// guest out without eating.
			Path seatExitPath = sPathMap.get(makePathMapKey(mFrontCounterColumn, mFrontCounterRow, mBesideChairColumn, mBesideChairRow));
			// if already has path in list.
			if (seatExitPath != null) {
				mWalkableOnTiles.doPath(seatExitPath, walkSpeed);
			} else {
				seatExitPath = mWalkableOnTiles.walk(mFrontCounterColumn, mFrontCounterRow, mBesideChairColumn, mBesideChairRow, walkSpeed);
				if (seatExitPath == null) {
					goOutNotEating();
				}
				sPathMap.put(makePathMapKey(mFrontCounterColumn, mFrontCounterRow, mBesideChairColumn, mBesideChairRow), seatExitPath);
			}
		}
	}

	//////////////////////////////////////////////////////////////

	protected void sitDown() {
		if (mReqDisappear == true) return;
		
		// The short step from beside the chair onto the chair tile is walked at sitDownSpeed. The
		// chair tile is passable because it is the destination.
		guestState = GuestState.SittingDown;

		mWalkableOnTiles.walk(mBesideChairColumn, mBesideChairRow, mChairColumn,
				mChairRow, sitDownSpeed);
	}

	//////////////////////////////////////////////////////////////

	protected void waitForFood() {
		if (mReqDisappear == true) return;
		
		// The hurry-up bubble appears only if the food manager has no ready food at this moment.
		if (mHall.getFoodManager().getReadyFoods().size() == 0)
			setHurryupEmotion(true);
		guestState = GuestState.WaitingForFood;
		mWaitingFoodStartTime = System.currentTimeMillis();
		if(mGuestListener != null) mGuestListener.onWaitingForFood(this);
	}

	//////////////////////////////////////////////////////////////

	protected void standUp() {
		if (mReqDisappear == true) return;
		
		// Reverse of sitDown, from the chair tile to the tile beside it; onWalkFinished then calls
		// goToDoor.
		setHurryupEmotion(false);
		guestState = GuestState.StandingUp;
		mWalkableOnTiles.walk(mChairColumn, mChairRow, mBesideChairColumn,
				mBesideChairRow, sitDownSpeed);
	}

	//////////////////////////////////////////////////////////////

	public void goToDoor() {
		if (mReqDisappear == true) return;
		
		mAnimatedSprite.setVisible(true);
		mStandingSprite.setVisible(false);

		// With this state, arriving at the tile inside the door triggers leave(). If the guest is
		// already there, leave() runs at once.
		guestState = GuestState.WaitingForOpenDoor;
		
		if (mBesideChairColumn == mDoorColumn && mBesideChairRow == mDoorRow+1) {
			leave();
			
		} else {
			// Uses the path cache the same way as goToCounter, keyed from beside the chair to the
			// tile inside the door.
			Path doorPath = sPathMap.get(makePathMapKey(mBesideChairColumn, mBesideChairRow, mDoorColumn, mDoorRow+1));
			if (doorPath != null) {
				mWalkableOnTiles.doPath(doorPath, walkSpeed);
			} else {
				doorPath = mWalkableOnTiles.walk(mBesideChairColumn, mBesideChairRow, mDoorColumn, mDoorRow+1, walkSpeed);
				sPathMap.put(makePathMapKey(mBesideChairColumn, mBesideChairRow, mDoorColumn, mDoorRow+1), doorPath);
			}
		}
	}
	
	// only used when not found path to reserved chair(not eaten food yet)
	public void goToDoorFromFrontCounter() {
		if (mReqDisappear == true) return;
		
		mAnimatedSprite.setVisible(true);
		mStandingSprite.setVisible(false);

		guestState = GuestState.WaitingForOpenDoor;
		
		// Same as goToDoor, but starting from the counter front.
		if (mFrontCounterColumn == mDoorColumn && mFrontCounterRow == mDoorRow+1) {
			leave();

		} else {
			Path seatExitPath = sPathMap.get(makePathMapKey(mFrontCounterColumn, mFrontCounterRow, mDoorColumn, mDoorRow+1));
			if (seatExitPath != null) {
				mWalkableOnTiles.doPath(seatExitPath, walkSpeed);
			} else {
				seatExitPath = mWalkableOnTiles.walk(mFrontCounterColumn, mFrontCounterRow, mDoorColumn, mDoorRow+1, walkSpeed);
				sPathMap.put(makePathMapKey(mFrontCounterColumn, mFrontCounterRow, mDoorColumn, mDoorRow+1), seatExitPath);
			}

		}
	}

	//////////////////////////////////////////////////////////////

	public void leave() {
		if (mReqDisappear == true) return;
		
		// Bubbles are hidden before the final step from inside the door onto the door tile.
		// Arriving there during Leaving makes mHandler hide the sprite and call onLeaved.
		mHurryUpEmotionSprite.setVisible(false);
		mGoodEmotionSprite.setVisible(false);
		mBadEmotionSprite.setVisible(false);

		guestState = GuestState.Leaving;

		mWalkableOnTiles.walk(mDoorColumn, mDoorRow+1, mDoorColumn, mDoorRow, walkSpeed);
	}

	public void leaveNotFindPathToCounter() {
		leave();

		// The guest leaves in any case. The toast shows once per business start, because the flag
		// is cleared here, and never while isVisiting() is true.
		if (!mMainActivity.isVisiting() && mGuestManager.isStartBusinessNow) {
			mMainActivity.showToast("카운터앞에 갈수 없어요! 카운터 위치를 옮겨주세요.");
			mGuestManager.isStartBusinessNow = false;
		}
	}

	//////////////////////////////////////////////////////////////

	public void setHurryupEmotion(boolean visible) {
		if (mReqDisappear == true) return;
		
		// Visibility is changed only when it differs from the requested state.
		if (visible == true) {
			if (mHurryUpEmotionSprite.isVisible() == false)
				mHurryUpEmotionSprite.setVisible(true);
		} else if (visible == false) {
			if (mHurryUpEmotionSprite.isVisible() == true)
				mHurryUpEmotionSprite.setVisible(false);
		}
	}

	private void setGoodOrBadEmotion(int goodOrBad) {
		if (mReqDisappear == true) return;
		
		// A critic pushes satisfaction to an extreme, 100 on good and 0 on bad. Other guests move
		// it by one, so 57 becomes 58 or 56.
		if (goodOrBad == GOOD) {
			if (isCritic) {
				mMainHUD.setSatisfaction(100);
			} else {
				mMainHUD.setSatisfaction(mMainHUD.getSatisfaction() + 1);
			}
			if (mGoodEmotionSprite.isVisible() == false) {
				mGoodEmotionSprite.setVisible(true);
			}
			
		} else if (goodOrBad == BAD) {
			if (isCritic) {
				mMainHUD.setSatisfaction(0);
			} else {
				mMainHUD.setSatisfaction(mMainHUD.getSatisfaction() - 1);
			}
			if (mBadEmotionSprite.isVisible() == false)
				mBadEmotionSprite.setVisible(true);
		}
	}

	//////////////////////////////////////////////////////////////

	/** Finds an A* path in the background and reports it to the handler. */
	private class FindPathThread extends Thread {
		private int mStartColumn;
		private int mStartRow;
		private int mEndColumn;
		private int mEndRow;
		/**
		 * Written by run() on the worker thread and read by mHandler after the finish message.
		 */
		private Path mAStarPath;

		private Handler mHandler;

		FindPathThread(Handler handler, int startColumn, int startRow,
				int endColumn, int endRow) {
			mHandler = handler;

			this.mStartColumn = startColumn;
			this.mStartRow = startRow;
			this.mEndColumn = endColumn;
			this.mEndRow = endRow;
		}

		@Override
		public void run() {
			// If disappear() ran before the search starts, no search runs and no message is sent.
			if (mReqDisappear == true) return;
			
			// Same blocking rules as the outer isTileBlocked, but with this thread's own end tile,
			// so the search does not depend on the walk in progress.
			ITiledMap<FindPathThread> tmap = new ITiledMap<FindPathThread>() {

				@Override
				public int getTileColumns() {
					return mHall.getFloorTileColumns();
				}

				@Override
				public int getTileRows() {
					return mHall.getFloorTileRows();
				}

				@Override
				public float getStepCost(FindPathThread pEntity,
						int pFromTileColumn, int pFromTileRow,
						int pToTileColumn, int pToTileRow) {
					// Every step costs the same (zero).
					return 0;
				}

				@Override
				public boolean isTileBlocked(FindPathThread pEntity,
						int pToTileColumn, int pToTileRow) {
					if (pToTileColumn == mEndColumn && pToTileRow == mEndRow) {
						return false;
					} else if (pToTileColumn == (mDoorColumn-1) && pToTileRow == (mDoorRow+1)) {
						return true;
					}

					return mOccupierMap[pToTileRow][pToTileColumn];
				}

				@Override
				public void onTileVisitedByPathFinder(int pTileColumn,
						int pTileRow) {
					
				}

			};
			// The finder is built with a search depth of 50 and diagonal moves disallowed.
			AStarPathFinder<FindPathThread> mAStarPathFinder = new AStarPathFinder<FindPathThread>(tmap, 50, false);

			mAStarPath = mAStarPathFinder.findPath(this, 100, mStartColumn, mStartRow, mEndColumn, mEndRow);

			// The message carries no data; the handler reads the result from mFindPathThread.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_WHAT_FIND_PATH_FINISHED;
			mHandler.sendMessage(msg);
		}

		public int getStartColumn() {
			return mStartColumn;
		}

		public int getStartRow() {
			return mStartRow;
		}

		public int getEndColumn() {
			return mEndColumn;
		}

		public int getEndRow() {
			return mEndRow;
		}

		public Path getAStarPath() {
			return mAStarPath;
		}
	}

	/**
	 * Created with the default constructor, so it runs on the thread that constructs the guest.
	 * Messages from timer tasks, the path thread and onWalkFinished are all handled there.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mReqDisappear == true) return;
			
			// Only the order messages put data in the bundle; for other messages it is empty.
			Bundle b = msg.getData();

			switch (msg.what) {
			case MSG_WHAT_ON_WALK_FINISHED :
				// Continues steps posted earlier: SittingDown starts waitForFood, and Leaving
				// hides the sprite, resets the state to None and notifies onLeaved.
				switch (guestState) {
				case Eating:
					break;

				case GoingToBesideSeat:
					sitDown();
					break;

				case SittingDown:
					waitForFood();
					break;
					
				case WaitingForFood:
					break;
					
				case StandingUp:
					goToDoor();
					break;
					
				case WaitingForOrderCompletion:
					mGuestListener.onOrderCompleted(Guest.this,
							b.getBoolean("order_completed"));
					break;
					
				case WaitingForOpenDoor:
					leave();
					break;
					
				case Leaving:
					mAnimatedSprite.setVisible(false);
					guestState = GuestState.None;

					if(mGuestListener != null) {
						mGuestListener.onLeaved(Guest.this);
					}
					break;
				}
				break;

			case MSG_WHAT_FIND_PATH_FINISHED :
				// The key is rebuilt from the thread's own start and end tiles, so the path is
				// stored under the pair it was searched for.
				FindPathThread threadTmp = mFindPathThread;
				Path aStarPath = threadTmp.getAStarPath();
				sPathMap.put(makePathMapKey(threadTmp.getStartColumn(),
						threadTmp.getStartRow(), threadTmp.getEndColumn(),
						threadTmp.getEndRow()), aStarPath);
				break;
			}
		}
	};
}
