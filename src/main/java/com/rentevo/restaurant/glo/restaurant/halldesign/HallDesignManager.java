/*
 * Drives the hall editing workflow: it starts inserting a new interior item or modifying a placed
 * one by attaching the sprite to a DesignCursor, then handles that cursor's OK, cancel, store and
 * sell callbacks. On OK it rewrites the hall's FloorTile grid for the moved item and rebuilds the
 * occupier map. It then either charges for the inserted item and offers another copy, or finishes
 * the move. Scene changes run through runOnUpdateThread, and the final leave or reopen-shop step
 * is posted to mHandler; mInsertion and the last inserted type and name carry state from
 * enterInsertItemMode into the callbacks, so an insertion has to start through that method.
 */
package com.rentevo.restaurant.glo.restaurant.halldesign;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.InteriorElementGroup;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.DoorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.WallSprite;
import com.rentevo.restaurant.glo.util.KitchenRestriction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;

/**
 * Registered as the DesignCursor's listener in the constructor, so cursor button presses arrive in
 * the on...ButtonTouched methods below.
 */
public class HallDesignManager implements DesignCursor.IDesignCursorListener {

	/** Log tag */
	private static final String TAG = "HallDesignManager";
	private MyHall mMyHall;
	private MainActivity mMainActivity;
	private GmContext mGmContext;
	private DesignCursor mDesignCursor;
	/**
	 * True while the cursor holds a newly inserted item rather than a moved one; set by
	 * enterInsertItemMode, cleared by enterModifyItemMode, leaveInsertItemMode and the type 11
	 * path, and read by onOkButtonTouched and onCancelButtonTouched to pick their branch.
	 */
	private boolean mInsertion = false;
	/**
	 * Type and name of the item being inserted, kept so a successful placement can call
	 * enterInsertItemMode again for another copy of the same item and look up its price.
	 */
	private int mLastInsertedItemType;
	private String mLastInsertedItemNameRoot;
	/**
	 * Floor size given to the last enterInsertItemMode call, reused when insertion restarts after
	 * a placement.
	 */
	private int mFloorColumns;
	private int mFloorRows;
	/**
	 * Existing wall or door sprite displaced by the last removePreviousSprite call;
	 * mInteriorElement plays the same role for a displaced floor element.
	 */
	private InteriorSprite mInteriorSprite;
	private boolean isInsertedItem = false; // false : store , true : hall
	private InteriorElement mInteriorElement;

	/**
	 * Gives the kitchen limit for a player level, compared with the hall's kitchen count when a
	 * type 7 item is placed.
	 */
	private KitchenRestriction mKitchenRestriction;
	static final int MSG_WHAT_LEAVE_DESIGN_MODE = 0;
	static final int MSG_WHAT_OPEN_INTERIOR_SHOP = 1;

	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds this manager
	 * and messages sent from update-thread runnables are handled there.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_LEAVE_DESIGN_MODE:
				mMyHall.getHallOccupierMap().buildMap(); // hallOccupierMap 새로고침
				// Exits design mode with the sprite the cursor last held, once the occupier map
				// matches the final layout.
				mMainActivity.leaveDesignMode(mDesignCursor.getLastAttachedSprite());
				break;

			case MSG_WHAT_OPEN_INTERIOR_SHOP:
				// Reached after leaveInsertItemMode, so a cancelled or refused insertion returns
				// the player to the shop popup.
				mMainActivity.openInteriorPopup(100); // 점포꾸미기
				// 팝업창
				// 재호출
				break;
			}
		}
	};

	/**
	 * MyHall must already supply the activity and game context; the cursor is created with this
	 * manager as its listener.
	 */
	public HallDesignManager(MyHall pMyHall) {
		mMyHall = pMyHall;
		mMainActivity = mMyHall.getMainActivity();
		mGmContext = mMyHall.getGmContext();
		mDesignCursor = new DesignCursor(mMyHall, this);
		mKitchenRestriction = new KitchenRestriction();
	}

	public InteriorSprite getInteriorSprite() {
		return mInteriorSprite;
	}

	public void setInteriorSprite(InteriorSprite pInteriotSprite) {
		mInteriorSprite = pInteriotSprite;
	}

	public InteriorElement getInteriorElement() {
		return mInteriorElement;
	}

	public void setInteriorElement(InteriorElement pInteriorElement) {
		mInteriorElement = pInteriorElement;
	}

	public DesignCursor getDesignCursor() {
		return mDesignCursor;
	}

	public void setInsertion(boolean insertion) {
		mInsertion = insertion;
	}

	public boolean getInsertion() {
		return this.mInsertion;
	}

	/**
	 * Query the current state of design cursor.
	 * 
	 * @return Returns true if the design cursor is on dragging.
	 */
	public boolean isDesignCursorDragging() {
		return mDesignCursor.isDragging();
	}

	/**
	 * Adjusts the position of the design cursor, if there is one.
	 */
	public void adjustDesignCursorPosition() {
		if (mDesignCursor != null) {
			mDesignCursor.adjustCursorPosition();
		}
	}

	/**
	 * Query the current state of design cursor.
	 * 
	 * @return Returns true if the design cursor is busy.
	 */
	public boolean isDesignCursorBusy() {
		// An attached item counts as busy, and both enter methods refuse to start while this is
		// true.
		return mDesignCursor.isItemAttached();
	}

	public boolean isInsertedItem() {
		return isInsertedItem;
	}

	public void setIsInsertedItem(boolean isInsertedItem) {
		this.isInsertedItem = isInsertedItem;
	}

	//
	// Callback Handling Methods
	//
	/**
	 * Callback for short touch of a designable sprite.
	 * 
	 * @param pDesignableSprite
	 */
	public void onAreaTouched(InteriorSprite pDesignableSprite) {

	}

	/**
	 * Callback for long touch of a designable sprite.
	 * 
	 * @param pDesignableSprite
	 * @param pDirectionCount
	 */
	public void onAreaLongTouched(InteriorSprite pDesignableSprite, int pDirectionCount) {
		// A long touch is the only way into modify mode from the hall; a short touch does nothing.
		enterModifyItemMode(pDesignableSprite, pDirectionCount);
	}

	/**
	 * Event Listener for Ok Button. If any conditions normal, fix the item to
	 * new place.
	 * 
	 * @param pDesignCursor
	 *            DesignCursor
	 */
	@Override
	public void onOkButtonTouched(DesignCursor pDesignCursor, int pLastColumn, int pLastRow,
			int pLastDirection, int pOriginalColumn, int pOriginalRow, int pOriginalDirection) {
		// With no attached sprite there is nothing to commit, so design mode is simply left.
		InteriorSprite itemSprite = pDesignCursor.getLastAttachedSprite();
		InteriorInfo interiorInfo;

		if (itemSprite == null) {
			leaveModifyItemMode();
			return;
		}

		// Only types 4, 5, 6, 7, 8 and 10 update the floor tile grid here; other types go straight
		// to the occupier map rebuild.
		switch (itemSprite.getType()) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
			Hall.FloorTile[][] floorTiles = mMyHall.getFloorTiles();
			// A one-tile buffer keeps a copy of the original anchor tile, because the type 6 offset
			// move and the type 8 footprint clear can overwrite the source before it is copied.
			Hall.FloorTile[][] tempFloorTiles = new Hall.FloorTile[1][1];
			tempFloorTiles[0][0] = mMyHall.new FloorTile();
			tempFloorTiles[0][0].copyFrom(floorTiles[pOriginalRow][pOriginalColumn]);
			// Type 6 keeps its occupant on the tile one step behind the anchor: one row lower for
			// direction 0, one column lower otherwise. That tile's data moves from the old pose to
			// the new one. For example, original (col 3, row 5, dir 0) and last (col 4, row 5, dir
			// 1) give start (3, 4) and end (3, 5), so tile (3, 4) is copied to (3, 5) and then
			// cleared.
			if (itemSprite.getType() == 6) {
				int startX;
				int startY;
				int endX;
				int endY;

				if (pOriginalDirection == 0) {
					if (pLastDirection == 0) {
						startX = pOriginalColumn;
						startY = pOriginalRow - 1;
						endX = pLastColumn;
						endY = pLastRow - 1;
					} else {
						startX = pOriginalColumn;
						startY = pOriginalRow - 1;
						endX = pLastColumn - 1;
						endY = pLastRow;
					}
				} else {
					if (pLastDirection == 0) {
						startX = pOriginalColumn - 1;
						startY = pOriginalRow;
						endX = pLastColumn;
						endY = pLastRow - 1;
					} else {
						startX = pOriginalColumn - 1;
						startY = pOriginalRow;
						endX = pLastColumn - 1;
						endY = pLastRow;
					}
				}
				floorTiles[endY][endX].copyFrom(floorTiles[startY][startX]);
				floorTiles[endY][endX].setDirection(pLastDirection);
				// Clearing is skipped when start and end are the same tile, or the copy just made
				// would be wiped.
				if (endX != startX || endY != startY) {
					floorTiles[startY][startX].clear();
				}

				// An occupant on the end tile is an AnimatedSprite and is realigned: tile
				// coordinates, 5 pixels down, half a tile increment up, then 4 pixels back along
				// the facing axis.
				Entity entity = floorTiles[endY][endX].getOccupier();
				if (entity != null) {
					AnimatedSprite avatar = (AnimatedSprite) entity;

					float pX = mMyHall.getOccupierCoordinateX(endX, endY, (int) avatar.getWidth(), 1.0f);
					float pY = mMyHall.getOccupierCoordinateY(endX, endY, (int) avatar.getHeight(), 1.0f)
							+ 5.0f;
					pY -= mMyHall.getFloorTileIncrementY() / 2.0f;
					if (pLastDirection == 0) {
						pY -= 4;
					} else {
						pX -= 4;
					}
					avatar.setPosition(pX, pY);
					avatar.setCurrentTileIndex(pLastDirection);
					// Its frame becomes the new direction and its z-index comes from the new tile.
					avatar.setZIndex(mMyHall.getStandardZIndex(endX, endY));
				}
			}

			if (itemSprite.getType() == 8) {

				// The footprint is cleared when the anchor moved or the direction changed. It runs toward lower
				// indices from the anchor, and a non-zero direction swaps the axes. For example,
				// with range_x 2, range_y 1 and anchor (col 5, row 4), direction 0 clears (5,4)
				// and (4,4), and direction 1 clears (5,4) and (5,3). The anchor must be at least
				// range-1 from index 0 on both axes.
				if (pOriginalDirection == 0) {
					for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
						for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
							if (pLastColumn != pOriginalColumn || pLastRow != pOriginalRow
									|| pLastDirection != pOriginalDirection) {
								floorTiles[pOriginalRow - i][pOriginalColumn - j].clear();
							}
						}
					}
				} else {
					for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
						for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
							if (pLastColumn != pOriginalColumn || pLastRow != pOriginalRow
									|| pLastDirection != pOriginalDirection) {
								floorTiles[pOriginalRow - j][pOriginalColumn - i].clear();
							}
						}
					}

				}
				// The new footprint is laid from the last anchor toward lower indices, with its
				// axes chosen by the sprite's current tile index: index 0 spans range_y rows by
				// range_x columns, any other index swaps them. Every tile gets the saved anchor
				// data and the new direction.
				if (itemSprite.getCurrentTileIndex() == 0) {
					if (pOriginalDirection == 0) {
						for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
							for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
								floorTiles[pLastRow - i][pLastColumn - j].copyFrom(tempFloorTiles[0][0]);
								floorTiles[pLastRow - i][pLastColumn - j].setDirection(pLastDirection);
							}
						}
					} else {
						for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
							for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
								floorTiles[pLastRow - i][pLastColumn - j].copyFrom(tempFloorTiles[0][0]);
								floorTiles[pLastRow - i][pLastColumn - j].setDirection(pLastDirection);
							}
						}
					}
				} else {
					if (pOriginalDirection == 0) {
						for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
							for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
								floorTiles[pLastRow - j][pLastColumn - i].copyFrom(tempFloorTiles[0][0]);
								floorTiles[pLastRow - j][pLastColumn - i].setDirection(pLastDirection);
							}
						}
					} else {
						for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
							for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
								floorTiles[pLastRow - j][pLastColumn - i].copyFrom(tempFloorTiles[0][0]);
								floorTiles[pLastRow - j][pLastColumn - i].setDirection(pLastDirection);
							}
						}
					}
				}
				// This break leaves the switch, so type 8 never reaches the single-tile copy
				// below.
				break;

			} else {

				// Other types hold one tile: the saved anchor copy goes to the new tile with the
				// new direction, and the old tile is cleared only if the item moved.
				floorTiles[pLastRow][pLastColumn].copyFrom(tempFloorTiles[0][0]);
				floorTiles[pLastRow][pLastColumn].setDirection(pLastDirection);
				if (pLastColumn == pOriginalColumn && pLastRow == pOriginalRow) {
					break;
				}
				if (itemSprite.getType() == 6) {
					// keep the original tile when the item only moved by one tile along its facing
					if (itemSprite.getCurrentTileIndex() == 0 && pLastColumn == pOriginalColumn
							&& pLastRow - pOriginalRow == 1 || itemSprite.getCurrentTileIndex() == 1
							&& pLastRow == pOriginalRow && pLastColumn - pOriginalColumn == 1) {
						// With direction 0 kept and the anchor moved from row 5 to row 6, the
						// offset step above wrote the occupant to row 5, the original anchor, so
						// clearing it here would erase that copy.
						break;
					}
					floorTiles[pOriginalRow][pOriginalColumn].clear();
					break;
				}
				floorTiles[pOriginalRow][pOriginalColumn].clear();
				break;
			}
		}
		// Rebuilt after the grid edits and before any purchase checks, so the occupier map matches
		// the committed layout even if the insertion is then refused.
		mMyHall.getHallOccupierMap().buildMap();

		// Price, currency and name for the insertion branch below.
		interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, mLastInsertedItemType,
				mLastInsertedItemNameRoot);

		int kitchenCount=0;
		if (mInsertion) {

			kitchenCount =	mMainActivity.getMyHall().getKitchenCount();
			int level=mMainActivity.getHUD().getLevel();

			// A type 7 item is refused when kitchens are locked and the level's limit is already
			// reached, e.g. a limit of 2 with 2 kitchens; otherwise its name is removed from the
			// popup's kitchen unlock list.
			if(mLastInsertedItemType == 7){
				if(mMainActivity.getInteriorPopupLayout().isLockKitchen() && mKitchenRestriction.getKitchenRestriction(level)<=kitchenCount){
					leaveInsertItemMode(pDesignCursor);
					return;
				}else {
					mMainActivity.getInteriorPopupLayout().deleteKitchenUnLockList(mLastInsertedItemNameRoot);
				}
			}

			mMainActivity.playSound(MainActivity.SoundType.InteriorItemBuySound);

			// The store count for this item decides whether the copy comes free from the store or
			// must be bought.
			mMainActivity.setItemCountInStore(mMyHall.getItemCountInStore(mLastInsertedItemNameRoot,
					mLastInsertedItemType));

			// From the store: any displaced item is moved out first and one unit is removed from
			// the store. Insertion then restarts for the same item so another copy can be placed
			// at once; if the restart fails, design mode is left.
			if (mMainActivity.getItemCountInStore() > 0) {
				isInsertedItem = true;
				removePreviousSprite(itemSprite, pDesignCursor, pLastColumn, pLastRow);
				// success insert
				mMainActivity.decreaseItemCountText();
				mMyHall.deleteStoreElement(mLastInsertedItemNameRoot, mLastInsertedItemType);
				if (!enterInsertItemMode(mLastInsertedItemType, mLastInsertedItemNameRoot,
						mFloorColumns, mFloorRows)) {
					mMainActivity.leaveDesignMode(null);
				}
			} else {
				// Buying goes ahead only when the HUD confirms the player can pay the price in the
				// item's currency.
				if (mMainActivity.getHUD().checkSolvency(interiorInfo.price, interiorInfo.cash_or_coin)) {
					removePreviousSprite(itemSprite, pDesignCursor, pLastColumn, pLastRow);
					isInsertedItem = true;

					// keep player's money = (player's money) - (item's price)
					mMainActivity.getHUD().caculation(mLastInsertedItemType, mLastInsertedItemNameRoot);

					// apply to total arranged price
					mMainActivity.updateArrangedInteriorPrice(true, mLastInsertedItemType, mLastInsertedItemNameRoot);

					if (!enterInsertItemMode(mLastInsertedItemType, mLastInsertedItemNameRoot,
							mFloorColumns, mFloorRows)) {
						mMainActivity.leaveDesignMode(null);
					} else {
						// Analytics are sent only after a successful restart. The currency event
						// depends on whether cash_or_coin is 1, and a second event named from a
						// type prefix plus the item name is sent only for the types listed.
						Map<String, String> newUserParams = new HashMap<String, String>();
						newUserParams.put("아이템명", interiorInfo.item_name);
						newUserParams.put("LEVEL",
								String.valueOf(mMainActivity.getRestaurantInfo().level));

						if (interiorInfo.cash_or_coin == 1) {
							FlurryAgent.logEvent("GOLD_ITEM", newUserParams);
						} else {
							FlurryAgent.logEvent("CASH_ITEM", newUserParams);
						}

						if (interiorInfo.type == 4) {
							FlurryAgent.logEvent("TABLE_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 5) {
							FlurryAgent.logEvent("CHAIR_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 3) {
							FlurryAgent.logEvent("DOOR_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 9) {
							FlurryAgent.logEvent("DECOWALL_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 8) {
							FlurryAgent.logEvent("DECOFLOOR_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 1) {
							FlurryAgent.logEvent("WALL_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 2) {
							FlurryAgent.logEvent("FLOOR_" + interiorInfo.item_name, newUserParams);
						} else if(interiorInfo.type == 7){
							FlurryAgent.logEvent("COOKTOOL_" + interiorInfo.item_name, newUserParams);
						} else if (interiorInfo.type == 10) {
							FlurryAgent.logEvent("SERVINGTABLE_" + interiorInfo.item_name, newUserParams);
						}
					}
				} else { // not enough money
					// For a chair (type 5) the back panel is hidden before the item is discarded.
					if(itemSprite.getType() == 5){
						((ChairSprite) itemSprite).hideBackPanel();
					}
					leaveInsertItemMode(pDesignCursor);
					return;
				}
			}

			// Runs after every completed insertion of any type, using kitchenCount, read
			// before the purchase.
			if(!mMainActivity.getInteriorPopupLayout().isLockKitchen() && mKitchenRestriction.getKitchenRestriction(level) <= kitchenCount) {
				mMainActivity.getInteriorPopupLayout().setLockKitchen(true);
			}

		} else {

			// A moved item can still displace a wall, floor or door at its new spot, and that item
			// goes to the store.
			removePreviousSprite(itemSprite, pDesignCursor, pLastColumn, pLastRow);

			// check mission
			mMainActivity.getmMissionManager().performMission("r",
					itemSprite.getType(), itemSprite.getName());

			// Posts the leave message, which rebuilds the occupier map and exits design mode.
			leaveModifyItemMode();
		}
	}

	/**
	 * Cancels the current insertion or modification.
	 * 
	 */
	@Override
	public void onCancelButtonTouched(DesignCursor pDesignCursor) {
		// Any mural decoration column and row lists held by the hall are dropped before leaving
		// either mode.
		mMyHall.setOccufiedMuralDecoColumnList(null);
		mMyHall.setOccufiedMuralDecoRowList(null);
		if (mInsertion) {
			leaveInsertItemMode(pDesignCursor);
		} else {
			leaveModifyItemMode();
		}
	}

	/**
	 * Event Listener for Rotate Button. Does nothing.
	 * 
	 * @param pDesignCursor
	 */
	@Override
	public void onRotateButtonTouched(DesignCursor pDesignCursor) {
	}

	/**
	 * Puts back item to store.
	 * 
	 * @param pDesignCursor
	 */
	@Override
	public void onStoreButtonTouched(final DesignCursor pDesignCursor, final int pOriginalDirection) {
		// Touch is unregistered at once, while deletion waits for the update thread.
		if (pDesignCursor.getLastAttachedSprite() != null) {

			mMyHall.getScene().unregisterTouchArea(pDesignCursor.getLastAttachedSprite());
		}

		// The sprite is read again inside the runnable, so the cursor must still hold it when the
		// update thread runs this.
		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				String name = pDesignCursor.getLastAttachedSprite().getName();
				int type = pDesignCursor.getLastAttachedSprite().getType();

                // Food resources held by a kitchen (type 7) or a food server (type 10) are
                // unloaded before the sprite is deleted.
                switch (type) {
                    case 7: {
                        KitchenSprite kitchenSprite = (KitchenSprite) pDesignCursor.getLastAttachedSprite();
                        Food food = kitchenSprite.getFood();
                        if (food != null) {
                            Log.d(TAG, "Constants.InteriorType_Kitchen unloadResourcesAll");
                            food.unloadFoodResource();
                        }
                        break;
                    }
                    case 10: {
                        FoodServerSprite foodServerSprite = (FoodServerSprite) pDesignCursor.getLastAttachedSprite();
                        Food food = foodServerSprite.getAttachedFood();
                        if (food != null) {
                            Log.d(TAG, "Constants.InteriorType_FoodServer unloadResourcesAll");
                            food.unloadFoodResource();
                        }
                        break;
                    }
                }

				// Deletes the item from the hall, frees its original tiles, then adds one unit of
				// the same name and type to the store and raises the store counter.
				mMyHall.deleteEditedInteriorItem(pDesignCursor);
                clearOriginalPosition(pDesignCursor, pOriginalDirection);
				mMyHall.insertStoreElement(name, type, 1);
				mMainActivity.increaseItemCountText(1);

				// Leaving design mode is posted to mHandler rather than done here on the update
				// thread.
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_LEAVE_DESIGN_MODE;
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * Sell item permanently.
	 * 
	 * @param pDesignCursor
	 */
	@Override
	public void onSellButtonTouched(final DesignCursor pDesignCursor, final int pOriginalDirection) {
		if (pDesignCursor.getLastAttachedSprite() != null) {

			mMyHall.getScene().unregisterTouchArea(pDesignCursor.getLastAttachedSprite());
		}

		// Same sequence as storing, except the item does not return to the store: setSaleProCeeds
		// credits the player and the total arranged price is reduced.
		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				String name = pDesignCursor.getLastAttachedSprite().getName();
				int type = pDesignCursor.getLastAttachedSprite().getType();

                switch (type) {
                    case 7: {
                        KitchenSprite kitchenSprite = (KitchenSprite) pDesignCursor.getLastAttachedSprite();
                        Food food = kitchenSprite.getFood();
                        if (food != null) {
                            Log.d(TAG, "Constants.InteriorType_Kitchen unloadResourcesAll");
                            food.unloadFoodResource();
                        }
                        break;
                    }
                    case 10: {
                        FoodServerSprite foodServerSprite = (FoodServerSprite) pDesignCursor.getLastAttachedSprite();
                        Food food = foodServerSprite.getAttachedFood();
                        if (food != null) {
                            Log.d(TAG, "Constants.InteriorType_FoodServer unloadResourcesAll");
                            food.unloadFoodResource();
                        }
                        break;
                    }
                }

				mMyHall.deleteEditedInteriorItem(pDesignCursor);
                clearOriginalPosition(pDesignCursor, pOriginalDirection);

				setSaleProCeeds(pDesignCursor);
				// apply to total arranged price
				mMainActivity.updateArrangedInteriorPrice(false, type, name);

				Message msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_LEAVE_DESIGN_MODE;
				mHandler.sendMessage(msg);
			}
		});
	}

    /**
     * Frees the tiles the item held before editing. Type 8 clears its whole footprint at the
     * original anchor, with pOriginalDirection picking the axes as in onOkButtonTouched. Other
     * types clear the single original tile only if the sprite's current column or row differs from
     * it.
     */
    private void clearOriginalPosition(DesignCursor pDesignCursor, final int pOriginalDirection) {
        int lastColumn = pDesignCursor.getLastAttachedSprite().getColumn();
        int lastRow = pDesignCursor.getLastAttachedSprite().getRow();
        int originalColumn = pDesignCursor.getLastAttachedSprite().getOriginalColumn();
        int originalRow = pDesignCursor.getLastAttachedSprite().getOriginalRow();

        InteriorSprite itemSprite = pDesignCursor.getLastAttachedSprite();
        Hall.FloorTile[][] floorTiles = mMyHall.getFloorTiles();

        if (itemSprite.getType() == 8) {
            if (pOriginalDirection == 0) {
                for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
                    for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
                        floorTiles[originalRow - i][originalColumn - j].clear();
                    }
                }
            } else {
                for (int i = 0; i < itemSprite.getInfoFromDb().range_y; i++) {
                    for (int j = 0; j < itemSprite.getInfoFromDb().range_x; j++) {
                        floorTiles[originalRow - j][originalColumn - i].clear();
                    }
                }
            }
        } else {
            if (lastColumn != originalColumn || lastRow != originalRow) {
                floorTiles[originalRow][originalColumn].clear();
            }
        }
    }

	/**
	 * Moves the first element found at the original position in each group to
	 * the new position and direction.
	 */
	private void replaceConfigurationElementValues(HashMap<String, InteriorElementGroup> groupMap,
			int pOriginalColumn, int pOriginalRow, int pLastColumn, int pLastRow, int pLastDirection) {

		// Only the first element of a group found at the original tile is changed, because the
		// inner loop breaks; later groups are still searched, so one element per group can move.
		// Null groups and elements are skipped.
		Iterator<InteriorElementGroup> i = groupMap.values().iterator();
		while (i.hasNext()) {
			InteriorElementGroup hallElementGroup = i.next();
			if (hallElementGroup != null) {
				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while (iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement != null && hallElement.column == pOriginalColumn
							&& hallElement.row == pOriginalRow) {
						hallElement.column = pLastColumn;
						hallElement.row = pLastRow;
						hallElement.direction = pLastDirection;
						break;
					}
				}
			}
		}
	}

	/**
	 * Starts to modify item. Not called when launch game, just executed on tap
	 * or long-tap item that has been already located.
	 * 
	 * @param pDesignableSprite
	 *            Frame sprite for item modification.
	 * @param pDirectionCount
	 *            Angle direction count
	 * @see DesignCursor
	 */
	public void enterModifyItemMode(final InteriorSprite pDesignableSprite, final int pDirectionCount) {
		// Ignored while the cursor holds an item or when no sprite is given.
		if (!isDesignCursorBusy() && pDesignableSprite != null) {
			mMainActivity.playSound(MainActivity.SoundType.EnterDesignModeSound);
			mInsertion = false;
			// Doors (type 3) keep their occupier and z-index entries; every other type has its
			// entries at the original tile cleared before the cursor takes it.
			if(pDesignableSprite.getType() != 3) {
			mMyHall.getHallOccupierMap().clearPartMap(pDesignableSprite,
					pDesignableSprite.getOriginalColumn(), pDesignableSprite.getOriginalRow());
					mMyHall.getHallOccupierMap().clearPartZIndexMap(pDesignableSprite,
						pDesignableSprite.getOriginalColumn(), pDesignableSprite.getOriginalRow());
			}
			// The false flag marks a move, not a new purchase, for both the cursor and the
			// activity.
			mDesignCursor.attachItem(pDesignableSprite, pDirectionCount, false);
			mMainActivity.enterDesignMode(pDesignableSprite, false);	// modify 할 때 가격 값 add or subtract 할 필요 없으므로 InsertionMode = false
		}
	}

	/**
	 * Exits from modify item mode.
	 * 
	 * @see DesignCursor
	 */
	public void leaveModifyItemMode() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_WHAT_LEAVE_DESIGN_MODE;
		mHandler.sendMessage(msg);
	}

	/**
	 * Starts to insert item. Called when user attach item from popup layout.
	 * This creates the item in the hall and registers it to design cursor.
	 * 
	 * @param itemType
	 *            Type of the item to be located.
	 * @param itemNameRoot
	 *            Item name to be located.
	 * @param floorColumns
	 *            Current floor column count.
	 * @param floorRows
	 *            Current floor row count.
	 * @return True if this insert action succeeded.
	 * @see DesignCursor
	 */

	public boolean enterInsertItemMode(int itemType, String itemNameRoot, int floorColumns, int floorRows) {

		// Returns false without changing any state when the cursor already holds an item.
		if (!isDesignCursorBusy()) {
			mInsertion = true;
			mLastInsertedItemType = itemType;
			mLastInsertedItemNameRoot = itemNameRoot;
			mFloorColumns = floorColumns;
			mFloorRows = floorRows;
			// Type 11 places nothing: it grows the hall by one column and one row inside a brief
			// design mode session, ends insertion at once and still returns true.
			if (mLastInsertedItemType == 11) {

				// 플로어 증설
				mMainActivity.enterDesignMode(true);
				mMyHall.InflateHall(mFloorColumns + 1, mFloorRows + 1);
				mMainActivity.leaveDesignMode(null);

				mInsertion = false;

			} else {
				InteriorSprite pDesignableSprite = mMyHall.insertEditedInteriorItem(itemType,
						itemNameRoot);
				// The hall could not create the item, so a toast is shown and insertion is
				// abandoned.
				if (pDesignableSprite == null) {
					Toast.makeText(mMainActivity,
							mMainActivity.getResources().getString(R.string.halldesignmanager_toast_text),
							Toast.LENGTH_LONG).show();
					mInsertion = false;
					return false;
				}
				// The number of frames in the sprite's texture sets how many directions the cursor
				// offers; type 5 is capped at 4, so a chair texture with 8 frames gets 4.
				int pDirectionCount = pDesignableSprite.getTextureRegion().getTileCount();

				if (pDesignableSprite.getType() == 5 && pDirectionCount > 4) {
					pDirectionCount = 4;
				}
				// The new item's occupier and z-index entries are cleared at its starting tile, as
				// in modify mode.
				mMyHall.getHallOccupierMap().clearPartMap(pDesignableSprite,
						pDesignableSprite.getOriginalColumn(), pDesignableSprite.getOriginalRow());

				mMyHall.getHallOccupierMap().clearPartZIndexMap(pDesignableSprite,
						pDesignableSprite.getOriginalColumn(), pDesignableSprite.getOriginalRow());

				mDesignCursor.attachItem(pDesignableSprite, pDirectionCount, true);
				mMainActivity.enterDesignMode(pDesignableSprite, true);		// insert 할 때는 InsertionMode = true
			}
			return true;
		}
		return false;
	}

	/**
	 * Exits from insert item mode.
	 * 
	 * @param pDesignCursor
	 */
	public void leaveInsertItemMode(final DesignCursor pDesignCursor) {
		// Cleared first, so later callbacks see the cursor as no longer inserting.
		mInsertion = false;
		if (pDesignCursor.getLastAttachedSprite() != null) {
			mMyHall.getScene().unregisterTouchArea(pDesignCursor.getLastAttachedSprite());
		}

		// The unplaced item is deleted and the map rebuilt on the update thread, then the shop
		// popup is reopened through mHandler.
		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mMyHall.deleteEditedInteriorItem(pDesignCursor);
				mMyHall.getHallOccupierMap().buildMap(); // hallOccupierMap 새로고침
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_WHAT_OPEN_INTERIOR_SHOP;
				mHandler.sendMessage(msg);
			}
		});
	}

	/***
	 * 아이템 판매 했을시 수익금 계산하기
	 * **/
	private void setSaleProCeeds(DesignCursor pDesignCursor) {
		// The credit is a tenth of the price, paid in coin: with cash_or_coin 1 a price of 250
		// adds 25 (integer division); otherwise the price is first multiplied by 1000, so a price
		// of 3 adds 300.
		if (pDesignCursor != null) {
			InteriorInfo interiorInfo = pDesignCursor.getLastAttachedSprite()
					.getInfoFromDb();
			if (interiorInfo != null) {
				if (interiorInfo.cash_or_coin == 1) {
					mMainActivity.getHUD().setCoin(
							mMainActivity.getHUD().getCoin() + (interiorInfo.price / 10));
				} else {
					mMainActivity.getHUD()
							.setCoin(
									mMainActivity.getHUD().getCoin()
											+ ((interiorInfo.price * 1000) / 10));
				}
			}
		}
	}

	/***
	 * 맵유아이템 끼워넣기 할경우 기존아이템 창고로 이동시킴
	 * 
	 * **/
	public void removePreviousSprite(final InteriorSprite itemSprite,
			final DesignCursor pDesignCursor, int pLastColumn, int pLastRow) {

		// Set when an existing item of the same kind already sits where the new one lands; that
		// item is then sent to the store.
		boolean moveStore = false;

		// 맵유아이템 끼워넣기 할경우
		if (itemSprite.getType() == 1
				|| itemSprite.getType() == 2
				|| itemSprite.getType() == 3) {

			// 기존아이템이 있는 확인
			if (itemSprite.getType() == 1) {
				// Walls: an existing wall on the target tile with the same direction but a
				// different name or index is displaced; the name and index check stops the placed
				// sprite from matching itself.
				mMyHall.refreshWall(mMyHall.getDoorSprite());
				Iterator<WallSprite> i = mMyHall.getWallSpriteMap().values().iterator();
				while (i.hasNext()) {
					Object object = i.next();

					if (object != null) {
						InteriorSprite sprite = (InteriorSprite) object;

						if (pLastColumn == sprite.getColumn()
								&& pLastRow == sprite.getRow()
								&& (!sprite.getName().equals(
										pDesignCursor.getLastAttachedSprite().getName()) || sprite
										.getIndex() != pDesignCursor.getLastAttachedSprite()
										.getIndex())
								&& sprite.getInteriorElement().direction == pDesignCursor
										.getLastAttachedSprite().getInteriorElement().direction) {
							moveStore = true;
							setInteriorSprite(sprite);
							break;
						}
					}
				}
			}
			if (itemSprite.getType() == 2) {

				// Floors: the first floor element on the target tile whose name or index differs
				// from the placed item is displaced, reading the map with get(i) for i from 0 to
				// size-1.
				for (int i = 0; i < mMyHall.getFloorElementMap().size(); i++) {
					InteriorElement hallElement = mMyHall.getFloorElementMap().get(i);

					if (pLastColumn == hallElement.column
							&& pLastRow == hallElement.row
							&& (!hallElement.name.equals(pDesignCursor.getLastAttachedSprite()
									.getName()) || hallElement.index != pDesignCursor
									.getLastAttachedSprite().getIndex())) {
						moveStore = true;
						setInteriorElement(hallElement);
						break;
					}
				}
			}
			if (itemSprite.getType() == 3) {

				// Doors: the first door whose column differs from the landing column is displaced;
				// a door in the same column is left in place.
				Iterator<DoorSprite> i = mMyHall.getDoorSpriteMap().values().iterator();
				while (i.hasNext()) {
					Object object = i.next();
					if (object != null) {
						InteriorSprite sprite = (InteriorSprite) object;
						if (pLastColumn != sprite.getColumn()) {
							moveStore = true;
							setInteriorSprite(sprite);
							break;
						}
					}
				}
			}

			if (moveStore) {

				// A floor is displaced as an element, so it is deleted and stored by its element
				// name. Walls and doors are detached on the update thread and stored by sprite
				// name and type.
				if (itemSprite.getType() == 2) {
					// 바닥재를 창고로 이동
					InteriorSprite sprite = itemSprite;
					mMyHall.deleteEditedInteriorItem(getInteriorElement(), sprite);
					String name = getInteriorElement().name;
					int type = 2;
					mMyHall.insertStoreElement(name, type, 1);
					mMainActivity.increaseItemCountText(1);
				} else {
					mMainActivity.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							mMyHall.getScene().unregisterTouchArea(getInteriorSprite());
							mMyHall.getScene().detachChild(getInteriorSprite());
						}
					});

					mMyHall.deleteEditedInteriorItem(getInteriorSprite());
					String name = getInteriorSprite().getName();
					int type = getInteriorSprite().getType();
					mMyHall.insertStoreElement(name, type, 1);
					mMainActivity.increaseItemCountText(1);
				}

			}
		}

		// For a floor, the placed sprite is detached and the floor sprite batch is unloaded and
		// redrawn on the update thread, and the calling thread then sleeps 500 ms.
		if (itemSprite.getType() == 2) {
			final InteriorSprite sprite = itemSprite;
			mMainActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					// detach
					mMyHall.getScene().unregisterTouchArea(sprite);
					mMyHall.getScene().detachChild(sprite);
					mMyHall.unloadFloorSpriteBatch();
					mMyHall.setupFloorReDraw();
				}
			});

			SystemClock.sleep(500);
		}

		if (itemSprite.getType() == 3) {

			// A placed door rebuilds the walls, stores its database info as the hall's door info
			// and finally becomes the hall's door sprite.
			mMyHall.refreshWall(itemSprite);

			InteriorInfo doorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity,
					3, itemSprite.getInfoFromDb().name);
			mMyHall.setDoorInfo(doorInfo);

			Iterator<WallSprite> i = mMyHall.getWallSpriteMap().values().iterator();
			while (i.hasNext()) {
				Object object = i.next();

				if (object != null) {
					InteriorSprite sprite = (InteriorSprite) object;

					// Walls from column 1 on whose direction is below 2 or equal to 4 get a new
					// frame and direction: the wall at the door gets 4, the wall in the last floor
					// column gets 1, and the rest get 0. A door wider than one tile marks the wall
					// one column left of its anchor; e.g. with 10 columns and a 2-wide door at
					// column 6, column 5 gets 4 and column 9 gets 1.
					if (sprite.getColumn() >= 1
							&& (sprite.getInteriorElement().direction < 2 || sprite
									.getInteriorElement().direction == 4)) {

						if (doorInfo.range_x > 1) {
							if (pLastColumn - 1 == sprite.getColumn()) {
								sprite.setCurrentTileIndex(4);
								sprite.getInteriorElement().direction = 4;
							} else if (sprite.getColumn() == mMyHall.getFloorTileColumns() - 1) {
								sprite.setCurrentTileIndex(1);
								sprite.getInteriorElement().direction = 1;
							} else {
								sprite.setCurrentTileIndex(0);
								sprite.getInteriorElement().direction = 0;
							}
						} else {
							if (pLastColumn == sprite.getColumn()) {
								sprite.setCurrentTileIndex(4);
								sprite.getInteriorElement().direction = 4;
							} else if (sprite.getColumn() == mMyHall.getFloorTileColumns() - 1) {
								sprite.setCurrentTileIndex(1);
								sprite.getInteriorElement().direction = 1;
							} else {
								sprite.setCurrentTileIndex(0);
								sprite.getInteriorElement().direction = 0;
							}
						}
					}
				}
			}
			mMyHall.setDoorSprite((DoorSprite) itemSprite);
		}

	}

}
