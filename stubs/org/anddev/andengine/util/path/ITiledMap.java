// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.path;

public interface ITiledMap<T> {
	public int getTileColumns();
	public int getTileRows();
	public void onTileVisitedByPathFinder(int pTileColumn, int pTileRow);
	public boolean isTileBlocked(T pEntity, int pTileColumn, int pTileRow);
	public float getStepCost(T pEntity, int pFromTileColumn, int pFromTileRow, int pToTileColumn, int pToTileRow);
}
