/*
 * Pairs chairs with tables to form a list of usable seats and hands those seats out to guests one
 * at a time. createSeatList first releases any old reservations and unlinks tables. Then, for each
 * chair, it offers tables that share its row or column and do not yet hold a chair. Only chairs
 * that end up linked are kept, and the list is sorted relative to the door tile. reserveSeat walks
 * that list in rotation. Entering design mode drops every reservation, and leaving it rebuilds the
 * list from the current furniture.
 */
package com.rentevo.restaurant.glo.restaurant;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;

import java.util.ArrayList;
import java.util.HashMap;

public class SeatManager {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SeatManager";
	
	private Hall mHall = null;
	private MainActivity mMainActivity = null;
	
	private ArrayList<ChairSprite> mSeatList = new ArrayList<ChairSprite>(); // 식탁과 연관된 의자를 저장하는 list
	/**
	 * Index of the seat handed out most recently. The next search starts just after it, so
	 * reservations rotate through the list instead of always filling the front.
	 */
	private int mLastReservedSeatIndex = 0; 
	private HashMap<String, TableSprite> mTableSpriteMap = null;
	
	// Constructor
	public SeatManager(Hall pHall) {
		
		this.mHall = pHall;
		this.mMainActivity = this.mHall.getMainActivity();
		this.mTableSpriteMap = this.mHall.getTableSpriteMap();
	}
	
	public int getSeatCount() {
		return this.mSeatList != null ? this.mSeatList.size() : 0;
	}
	
	/**
	 * 전체 좌석 리스트를 생성한다.
	 * 기존에 있는 좌석 데이터가 있으면 삭제하고 새로 구성한다.
	 */
	public int createSeatList() {
		// Old seats are released while the old list is still in place, so their chairs and tables
		// are not left marked reserved.
		this.releaseSeatAll();
		// Clears every table's chair link so each table can be matched again from scratch.
		for (TableSprite tableSprite:this.mHall.getTableSpriteMap().values()) {
			if (tableSprite != null) {
				tableSprite.setAssociatedChair(null);
			}
		}
		this.mSeatList = new ArrayList<ChairSprite>();
		for (ChairSprite chairSprite:this.mHall.getChairSpriteMap().values()) {
			if (chairSprite != null) {
				final int chairColumn = chairSprite.getColumn();
				final int chairRow = chairSprite.getRow();
				for (TableSprite tableSprite:this.mHall.getTableSpriteMap().values()) {
					if (tableSprite != null && tableSprite.getAssociatedChair() == null) {
						final int tableColumn = tableSprite.getColumn();
						final int tableRow = tableSprite.getRow();
						// Only tables in the same row or column are offered.
						// associateTableIfPossible makes the final decision.
						if (tableColumn == chairColumn || tableRow == chairRow) { 
							chairSprite.associateTableIfPossible(tableSprite);
						}
					}
				}
				if (chairSprite.getAssociatedTable() != null) {
					this.mSeatList.add(chairSprite);
				}
			}
		}
		// Setting this to the list size makes the first reserveSeat scan find nothing past the
		// end, so that call starts from index 0 in the wrap-around loop.
		this.mLastReservedSeatIndex = this.mSeatList.size();
		// The sort fixes the order that reserveSeat walks, measured from the door tile.
		ChairSprite.sortArray(this.mSeatList, this.mHall.getDoorColumn(), this.mHall.getDoorRow());
		return this.mSeatList.size();
	}
	
	
	/**
	 * 전체 좌석을 release 한다.
	 */
	synchronized public void releaseSeatAll() {
		
		for (int i = 0; i < this.mSeatList.size(); i++) {
			ChairSprite chairSprite = this.mSeatList.get(i);
			this.releaseSeat(chairSprite);
		}
		this.releaseChairAssociationWithTable();
	}
	
	/**
	 * 현재 있는 좌석에 대해 테이블과의 연관관계를 끊는다.
	 */
	private void releaseChairAssociationWithTable() {
		if (this.mSeatList == null) {
			return;
		}
		for (int i = 0; i < this.mSeatList.size(); i++) {
			ChairSprite chairSprite = this.mSeatList.get(i);
			chairSprite.setAssociatedTable(null);
		}
	}
	
	/**
	 * 예약되지 않은 좌석 중 아무거나 1개를 예약하고 해당 사석(의자)를 return 하는 method. 넘겨줄 좌석이
	 * 더이상 없으면 null을 넘겨 준다.
	 */
	synchronized public ChairSprite reserveSeat() {

		// Scans from just after the last reserved seat to the end. The second loop then wraps from
		// 0 up to and including the last index. With 5 seats and last=2, the order is 3, 4, 0, 1,
		// 2. A chair counts as free only if it is unreserved and still linked to a table.
		for (int i = this.mLastReservedSeatIndex+1; i < this.mSeatList.size(); i++) {
			ChairSprite chairSprite = this.mSeatList.get(i);
			if (chairSprite.isReserved() || chairSprite.getAssociatedTable() == null) { // 예약되어 있는 좌석이거나 연관된 식탁이 없다면 다음를 좌석 확인해야 한다.
				continue;
			}
			chairSprite .reserve();
			chairSprite.getAssociatedTable().reserve();
			this.mLastReservedSeatIndex = i;
			
			return chairSprite;
		}
		
		for (int i = 0; i <= this.mLastReservedSeatIndex && i < this.mSeatList.size(); i++) {
			ChairSprite chairSprite = this.mSeatList.get(i);
			if (chairSprite.isReserved() || chairSprite.getAssociatedTable() == null) { // 예약되어 있는 좌석이거나 연관된 식탁이 없다면 다음를 좌석 확인해야 한다.
				continue;
			}
			chairSprite .reserve();
			chairSprite.getAssociatedTable().reserve();
			this.mLastReservedSeatIndex = i;
			
			return chairSprite;
		}
		
		if (this.mSeatList.size() == 1) {
			ChairSprite chairSprite = this.mSeatList.get(0);
			if (chairSprite.isReserved() == false && chairSprite.getAssociatedTable() != null) {
				chairSprite.reserve();
				chairSprite.getAssociatedTable().reserve();
				this.mLastReservedSeatIndex = 0;
				
				return chairSprite;
			}
			else {
				return null;
			}
		}

		// Reached when no unreserved, table-linked seat remains.
		return null;
	}
	
	/** 사석을 release 한다 */
	synchronized public void releaseSeat(ChairSprite pChairSprite) {
		
		// Null-safe. The linked table is released as well, so chair and table reservations stay in
		// step.
		if (pChairSprite != null) {
			pChairSprite.release();
			if (pChairSprite.getAssociatedTable() != null) {
				pChairSprite.getAssociatedTable().release();
			}
		}
	}
	
	public void bringFood(Food pFood, Guest pGuest) {
		
		// The tile at the guest's table position must hold a TableSprite, or the cast throws. The
		// food is loaded before eating starts.
		final TableSprite tableSprite = (TableSprite) this.mHall.getOccupierOfFloorTile(
				pGuest.getTableColumn(), pGuest.getTableRow());
		tableSprite.loadFood(pFood);
		tableSprite.startEating(pGuest);
	}

	/** 누군가 식사를 마치면 식탁에서 끝났다는 것을 알려주도록 한다. */
	public void onEatingEnded(int aTableColumn, int aTableRow) {
		
		final TableSprite tableSprite = (TableSprite) this.mHall.getOccupierOfFloorTile(aTableColumn, aTableRow);
		tableSprite.onEatingEnded();
	}
	
	public void enterDesignMode() {
		// Releasing all seats also unlinks chairs from tables, because furniture may move in
		// design mode.
		this.releaseSeatAll();
	}
	
	public void leaveDesignMode() {
		this.createSeatList();
	}
	

}
