/*
 * Models a chair on the hall grid: an optional back-panel sprite drawn over it, a two-way link to
 * one table, reserved and occupied flags, and an ordering for picking chairs. The constructor
 * attaches a hidden panel to the hall scene when a panel region exists. Design-mode changes and
 * detachChildren then hide, reshow or remove that panel. associateTableIfPossible checks for a
 * table on an adjacent tile, links it and picks a free neighbouring tile as the beside position.
 * The static sort helpers write the door tile into shared static fields that compare reads, so
 * each sort sets them first.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Queue;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ChairSprite extends InteriorSprite implements Comparator<ChairSprite> 
{
	@SuppressWarnings("unused")
	private static final String TAG = "ChairSprite";

	/**
	 * The panel region is keyed on the database kind, type and name plus the element index. With
	 * no matching region mBackPanelSprite stays null, and every back-panel method below does
	 * nothing or returns a default (0, false).
	 */
	public ChairSprite(final boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) 
	{
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);

		TiledTextureRegion newChairBackPanelRegion = pHall.getChairBackPanelTextureRegionMap().get(
				Hall.makeKey(pInfoFromDb.kind, pInfoFromDb.type, pInfoFromDb.name, pElementFromContext.index));

		if (newChairBackPanelRegion != null) {
			mBackPanelSprite = new AnimatedSprite(pX, pY, newChairBackPanelRegion);
			mBackPanelSprite.setVisible(false);
			pHall.getScene().attachChild(mBackPanelSprite);
		}
	}

	public int getBackPanelZIndex() { return mBackPanelSprite != null ? mBackPanelSprite.getZIndex() : 0; }
	public void setBackPanelZIndex(int pZIndex) 
	{
		if (mBackPanelSprite != null) 
			mBackPanelSprite.setZIndex(pZIndex); 
	}
	
	public TableSprite getAssociatedTable() { return mAssociatedTable; }
	/**
	 * Keeps the link two-way: the old table is first told it has no chair, then the new one points
	 * back here. Passing null only clears the old link.
	 */
	public void setAssociatedTable(TableSprite pAssociatedTable) 
	{
		if (mAssociatedTable != null)
			mAssociatedTable.setAssociatedChair(null);
		
		mAssociatedTable = pAssociatedTable;
		
		if (mAssociatedTable != null)
			mAssociatedTable.setAssociatedChair(this);
	}
	
	public int getBesideColumn() { return mBesideColumn; };
	public int getBesideRow()    { return mBesideRow; };
	
	public void setBesidePosition(int pBesideColumn, int pBesideRow) {
		mBesideColumn = pBesideColumn;
		mBesideRow    = pBesideRow;
	}
	
	public boolean isReserved() { return mReserved; }
	public boolean isOccupied() { return mOccupied; }
	
	public void reserve()   { mReserved = true;  }
	public void release()   { mReserved = false; }
	public void occupy()    { mOccupied = true;  }
	public void unoccupy()  { mOccupied = false; }
	
	// Unreserved chairs come first, then chairs closer to the door.
	@Override
	public int compare(ChairSprite chairA, ChairSprite chairB) {
		// Reserved status decides first. Two reserved chairs compare equal, and Arrays.sort is
		// stable for objects, so they keep their input order.
		if (chairA.isReserved() && !chairB.isReserved())
			return 1;
		else if (!chairA.isReserved() && chairB.isReserved())
			return -1;
		if (chairA.isReserved() && chairB.isReserved())
			return 0;
		
		// Between unreserved chairs the smaller Manhattan distance to the door wins. With the door
		// at (0,0), a chair at (1,1) (distance 2) sorts before one at (2,3) (distance 5).
		int distanceA = Math.abs(chairA.getColumn() - sDoorColumn) + Math.abs(chairA.getRow() - sDoorRow);
		int distanceB = Math.abs(chairB.getColumn() - sDoorColumn) + Math.abs(chairB.getRow() - sDoorRow);
		
		if (distanceA <= distanceB) {
			return distanceA < distanceB ? -1 : 0;
		}
		else
			return 1;
	}

	/**
	 * Dropping the reference after detaching turns later show and hide calls into no-ops.
	 */
	@Override
	public void detachChildren() {
		if (mBackPanelSprite != null) {
			mHall.getScene().detachChild(mBackPanelSprite);
			mBackPanelSprite = null;
		}
	}
	
	@Override
	public void enterDesignMode() {
		hideBackPanel();
	}

	@Override
	public void leaveDesignMode() {
		// Recomputes visibility from the tile index rather than simply showing the panel, so tiles
		// 0 and 1 stay hidden.
		showHideBackPanel();
	}
	
	// Door position used by compare() while sorting.
	private static int sDoorColumn, sDoorRow;
	
	/**
	 * The list is reordered in place, not replaced. An empty list returns at once and leaves the
	 * stored door tile unchanged.
	 */
	public static void sortArray(ArrayList<ChairSprite> array, int doorColumn, int doorRow) {
		if (array.size() > 0) {
			sDoorColumn = doorColumn;
			sDoorRow    = doorRow;
			
			ChairSprite[] realArray = new ChairSprite[array.size()];
		    
			for (int i = 0; i < array.size(); ++i)
		    	realArray[i] = array.get(i);
		    
		    // Any element can act as the comparator, because compare reads only its arguments and
		    // the static door tile.
		    Arrays.sort(realArray, realArray[0]);
		    
		    for (int i = 0; i < array.size(); ++i)
		    	array.set(i, realArray[i]);
		}
	}
	
	/**
	 * Drains the queue with poll, sorts the chairs and re-adds them in sorted order.
	 */
	public static void sortQueue(Queue<ChairSprite> queue, int doorColumn, int doorRow) {
		if (queue.size() > 0) {
			sDoorColumn = doorColumn;
			sDoorRow    = doorRow;
			
			ChairSprite[] realArray = new ChairSprite[queue.size()];
		    
		    // Bounded by the array length, because each poll shrinks queue.size().
		    for (int i = 0; i < realArray.length; ++i)
		    	realArray[i] = queue.poll();
		    
		    Arrays.sort(realArray, realArray[0]);
		    
		    for (int i = 0; i < realArray.length; ++i)
		    	queue.add(realArray[i]);
		}
	}

	/**
	 * Chair tile 2 maps to panel tile 4, and any tile above 2 maps to panel tile 5. The panel is
	 * moved to the chair's current position, since it is otherwise left where the constructor
	 * created it. Returns true only when the panel ends up visible.
	 */
	public boolean showHideBackPanel() 
	{
		boolean visible = false;
		
		if (mBackPanelSprite != null) 
		{
			if (getCurrentTileIndex() > 1) {
				if (getCurrentTileIndex() == 2)
					mBackPanelSprite.setCurrentTileIndex(4);
				else 
					mBackPanelSprite.setCurrentTileIndex(5);
				
				mBackPanelSprite.setPosition(getX(), getY());
				mBackPanelSprite.setVisible(true);
				visible = true;
			}
			else {
				mBackPanelSprite.setVisible(false);
			}
		}
		
		return visible;
	}
	
	public void hideBackPanel() { if (mBackPanelSprite != null) mBackPanelSprite.setVisible(false); }

	/**
	 * Needs the table exactly one tile away in column or row from the chair's stored grid
	 * position. A one-tile chair then returns true without linking or setting a beside position.
	 * Two- and four-tile chairs must also face the table by tile index and take the first free
	 * neighbour in a fixed order. Any other tile count, or no free neighbour, returns false.
	 */
	public boolean associateTableIfPossible(TableSprite pTableSprite) 
	{
		boolean associated = false;
		
		int tableColumn = pTableSprite.getColumn();
		int tableRow    = pTableSprite.getRow();
		
		if (Math.abs(tableColumn - mElementFromContext.column) + Math.abs(tableRow - mElementFromContext.row) == 1) 
		{
			if (mUsedTileCount == 1)
				associated = true;
			else {
				int chairColumn = mElementFromContext.column;
				int chairRow    = mElementFromContext.row;
				
				// Tile 0 needs the table in a greater row, 1 a greater column, 2 a smaller row and
				// 3 a smaller column.
				if (mUsedTileCount == 4)
				{
					switch (getCurrentTileIndex()) {
					case 0:
						// Example: chair (3,4), table (3,5). The code tries (2,4), then (4,4),
						// then (3,3), and the first unoccupied tile that passes its bounds test
						// wins.
						if (chairRow < tableRow) {
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairColumn <  mHall.getFloorTileColumns()- 1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true; }
						}
						break;
					case 1:
						if (chairColumn < tableColumn) {
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						break;
					case 2:
						if (chairRow > tableRow) {
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairColumn <  mHall.getFloorTileColumns()-1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						break;
					case 3:
						if (chairColumn > tableColumn) {
							if (chairColumn < mHall.getFloorTileColumns()-1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						break;
					}
				}
				else if (mUsedTileCount == 2) 
				{
					// A two-tile chair accepts either opposite side: tile 0 covers greater and
					// smaller rows, tile 1 greater and smaller columns.
					switch (getCurrentTileIndex()) {
					case 0:
						if (chairRow < tableRow) 
						{
							// The chair's own tile gets occupier 0, or 2 on the other side, before
							// the neighbour search. It is therefore recorded even when false is
							// returned.
							mHall.setOccupierOfFloorTile(chairColumn, chairRow, 0);
							
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairColumn <  mHall.getFloorTileColumns()- 1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true; }
						}
						else if (chairRow > tableRow) 
						{
							mHall.setOccupierOfFloorTile(chairColumn, chairRow, 2);
							
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairColumn <  mHall.getFloorTileColumns()-1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite);  setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						break;
					case 1:
						if (chairColumn < tableColumn) 
						{
							// Columns follow the same pattern: 1 for a table in a greater column,
							// 3 for a smaller one.
							mHall.setOccupierOfFloorTile(chairColumn, chairRow, 1);
							
							if (chairColumn >= 2 && !mHall.isFloorTileOccupied(chairColumn-1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn-1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						else if (chairColumn > tableColumn) 
						{
							mHall.setOccupierOfFloorTile(chairColumn, chairRow, 3);
							
							if (chairColumn < mHall.getFloorTileColumns()-1 && !mHall.isFloorTileOccupied(chairColumn+1, chairRow)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn+1, chairRow); associated = true;
							}
							else if (chairRow >= 2 && !mHall.isFloorTileOccupied(chairColumn, chairRow-1)) {
								setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow-1); associated = true;
							}
							else if (chairRow <  mHall.getFloorTileRows()-1 && !mHall.isFloorTileOccupied(chairColumn, chairRow+1))
								{ setAssociatedTable(pTableSprite); setBesidePosition(chairColumn, chairRow+1); associated = true; }
						}
						break;
					}
				}
			}
		}
		
		return associated;
	}

	// PRIVATE

	private AnimatedSprite mBackPanelSprite;
	private TableSprite    mAssociatedTable;
	
	private int mBesideColumn, mBesideRow;
	/**
	 * Both flags start false, and only the reserved flag affects sort order.
	 */
	private boolean mReserved;
	private boolean mOccupied;
}
