/*
 * Keeps a 27-row by 30-column grid, indexed [row][col], that records which hall floor cells are
 * blocked and what z-index each cell draws at. buildMap fills both grids from the hall's current
 * occupiers, and it must run before any query, because the arrays start out null. isOccupiable
 * tests a furniture footprint that extends up and to the left of an anchor cell. clearPartMap and
 * clearPartZIndexMap reset that footprint when a piece is lifted. When a sprite's current tile
 * index is non-zero, the footprint's row and column extents are swapped.
 */
package com.rentevo.restaurant.glo.restaurant;

import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;

import org.anddev.andengine.entity.Entity;

public class HallOccupierMap {

	@SuppressWarnings("unused")
	private static final String TAG = "HallOccupierMap";

	private Hall mHall = null;
	private boolean[][] mMap = null;
	/**
	 * Per-cell draw order. A free cell defaults to row*10 + col*10, so row 3, column 4 gives 70,
	 * and cells lower and further right draw above others.
	 */
	private int[][] mZIndexMap =null;

	public HallOccupierMap(Hall pHall) {
		this.mHall = pHall;
	}

	public boolean[][] getOccupierMap() {
		
		return this.mMap;
	}

	public int[][] getOccupierZIndexMap()
	{
		return this.mZIndexMap;
		
	}
	
	/**
	 * Reuses existing arrays if they are already allocated, so a rebuild overwrites every cell
	 * rather than reallocating.
	 */
	public void buildMap() {
		
		if (this.mMap == null) {
			this.mMap = new boolean[27][30];
		}
		if (this.mZIndexMap == null) {
			this.mZIndexMap = new int[27][30];
		}
		
		// Row 0 and column 0 form a permanently blocked border with z-index 0, and the loop below
		// starts at 1 so it never frees them.
		for (int row = 0; row < 27; ++row)
		{
			this.mMap[row][0] = true;
		    this.mZIndexMap[row][0] = 0;
			
		}
		
		for (int col = 0; col < 30; ++col)
		{
			this.mMap[0][col] = true;
		    this.mZIndexMap[0][col] = 0;
		}
		
		for (int row = 1; row < 27; ++row) {
			for (int col = 1; col < 30; ++col) {
				this.mMap[row][col] = false;
				this.mZIndexMap[row][col] = row*10 + col*10;
			}
		}
		// The hall's tile counts must not exceed 27 rows and 30 columns, or the array writes
		// throw.
		for (int row = 0; row < this.mHall.getFloorTileRows(); ++row) {
			for (int col = 0; col < this.mHall.getFloorTileColumns(); ++col) {
				Entity occupier = this.mHall.getOccupierOfFloorTile(col, row);
				if (occupier != null) {
					Hall.OccupierType occupierType = this.mHall.getOccupierTypeOfFloorTile(col, row);
					// Floor, wall and mural tiles leave the cell exactly as the default loops set
					// it.
					if (occupierType == Hall.OccupierType.Floor || occupierType == Hall.OccupierType.Wall || occupierType == Hall.OccupierType.MuralDeco)
					{
						continue;
					} else if (occupierType == Hall.OccupierType.PersonalAvatar) {
						this.mMap[row][col] = true;
						this.mZIndexMap[row][col] = row*10 + col*10;
					} else {
					
					// Every other occupier type is treated as an InteriorSprite, and its own
					// z-index replaces the default.
					InteriorSprite interiorSprite = (InteriorSprite) occupier;
					interiorSprite.getInfoFromDb();					
					this.mMap[row][col] = true;	
					this.mZIndexMap[row][col] = interiorSprite.getZIndex();	
					}
				
				}
			}
		}
	}

	
	/**
	 * Frees the footprint anchored at (col,row), going up and left. With tile index 0 it covers
	 * range_y rows by range_x columns. Otherwise the axes swap. Example: range_x=2, range_y=3,
	 * index 0, anchor (5,7) clears rows 5 to 7 and columns 4 to 5. The anchor must be at least the
	 * extent minus one on each axis.
	 */
	public void clearPartMap(InteriorSprite interiorSprite, int col, int row)
	{
		InteriorInfo info = interiorSprite.getInfoFromDb();	
		
		// type 6 always clears a fixed 1x2 range
		if(info.type == 6)
		{
			if(interiorSprite.getCurrentTileIndex() == 0)
			{
				for (int rBase = 0; rBase < 2; ++rBase) {
					for (int cBase = 0; cBase < 1; ++cBase) {			
						
						this.mMap[row - rBase][col - cBase] = false;
					}
				}
			}
			else
			{
				// In the swapped orientation the type-6 footprint runs along the row instead,
				// clearing (row,col) and (row,col-1).
				for (int rBase = 0; rBase < 2; ++rBase) {
					for (int cBase = 0; cBase < 1; ++cBase) {			
						
						this.mMap[row - cBase][col - rBase] = false;
					}
				}			
			}
		}
		else 
		{
			if(interiorSprite.getCurrentTileIndex() == 0)
			{
				for (int rBase = 0; rBase < info.range_y; ++rBase) {
					for (int cBase = 0; cBase < info.range_x; ++cBase) {			
						
						this.mMap[row - rBase][col - cBase] = false;
					}
				}
			}
			else
			{
				for (int rBase = 0; rBase < info.range_y; ++rBase) {
					for (int cBase = 0; cBase < info.range_x; ++cBase) {			
						
						this.mMap[row - cBase][col - rBase] = false;
					}
				}			
			}
		}
		
	}
	
	
	/**
	 * Returns false at the first blocked cell it finds. It uses the same geometry as clearPartMap
	 * but has no type-6 special case.
	 */
	public boolean isOccupiable(InteriorSprite interiorSprite, int col, int row) {
		
		InteriorInfo info = interiorSprite.getInfoFromDb();
		if (interiorSprite.getCurrentTileIndex() == 0) {
			for (int rBase = 0; rBase < info.range_y; ++rBase) {
				for (int cBase = 0; cBase < info.range_x; ++cBase) {			
					if (this.mMap[row - rBase][col - cBase])
					{
						return false;
					}
				}
			}
		} else {
			for (int rBase = 0; rBase < info.range_y; ++rBase) {
				for (int cBase = 0; cBase < info.range_x; ++cBase) {			
					if (this.mMap[row - cBase][col - rBase])
					{
						return false;
					}
				}
			}			
		}
		return true;
	}
	
	
	/**
	 * Takes no sprite, so it always checks the unswapped orientation.
	 */
	public boolean isOccupiable(InteriorInfo info, int col, int row) {
		
		
		for (int rBase = 0; rBase < info.range_y; ++rBase) {
			for (int cBase = 0; cBase < info.range_x; ++cBase) {			
				if (this.mMap[row - rBase][col - cBase])
				{
					return false;
				}
			}
		}
		return true;
	}

	
	/**
	 * After buildMap this is true for every cell in row 0 and column 0.
	 */
	public boolean isOccupied(int col, int row) {
		return this.mMap[row][col];
	}
	
	/**
	 * Restores the default positional z-index across the footprint and leaves occupancy untouched,
	 * so it is paired with clearPartMap when a piece is removed.
	 */
	public void clearPartZIndexMap(InteriorSprite interiorSprite, int col, int row)
	{
		InteriorInfo info = interiorSprite.getInfoFromDb();
		if ( interiorSprite.getCurrentTileIndex() == 0) {
			for (int rBase = 0; rBase < info.range_y; ++rBase) {
				for (int cBase = 0; cBase < info.range_x; ++cBase) {			
							
					this.mZIndexMap[row - rBase][col - cBase] = (row - rBase)*10 + (col - cBase)*10;
				}
			}
		} else {
			for (int rBase = 0; rBase < info.range_y; ++rBase) {
				for (int cBase = 0; cBase < info.range_x; ++cBase) {			
							
					this.mZIndexMap[row - cBase][col - rBase] = (row - cBase)*10 + (col - rBase)*10;
				}
			}			
		}
	}
	
	public int getOccupierZIndex(int col, int row)
	{
		return this.mZIndexMap[row][col];
	}

	
}
