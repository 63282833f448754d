// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.path.astar;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.anddev.andengine.util.path.ITiledMap;
import org.anddev.andengine.util.path.Path;

public class AStarPathFinder<T> {
	private static final int[][] NEIGHBOURS = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 }, { -1, -1 }, { 1, -1 }, { -1, 1 }, { 1, 1 } };
	private static final Comparator<float[]> COMPARATOR = new Comparator<float[]>() {
		@Override
		public int compare(final float[] pNodeA, final float[] pNodeB) {
			final int comparison = Float.compare(pNodeA[0], pNodeB[0]);
			return comparison != 0 ? comparison : Float.compare(pNodeA[2], pNodeB[2]);
		}
	};

	private final ITiledMap<T> mTiledMap;
	private final int mMaxSearchDepth;
	private final boolean mAllowDiagonalMovement;

	public AStarPathFinder(final ITiledMap<T> pTiledMap, final int pMaxSearchDepth, final boolean pAllowDiagonalMovement) {
		this.mTiledMap = pTiledMap;
		this.mMaxSearchDepth = pMaxSearchDepth;
		this.mAllowDiagonalMovement = pAllowDiagonalMovement;
	}

	private boolean isBlocked(final T pEntity, final int pTileColumn, final int pTileRow) {
		return pTileColumn < 0 || pTileRow < 0 || pTileColumn >= this.mTiledMap.getTileColumns() || pTileRow >= this.mTiledMap.getTileRows()
				|| this.mTiledMap.isTileBlocked(pEntity, pTileColumn, pTileRow);
	}

	// Each step counts 1 plus the map's step cost, so with zero step costs the path is a shortest one.
	// Returns null when the destination is blocked, unreachable or the start; the path includes the start tile.
	public Path findPath(final T pEntity, final int pMaxCost, final int pFromTileColumn, final int pFromTileRow, final int pToTileColumn, final int pToTileRow) {
		final int columns = this.mTiledMap.getTileColumns();
		final int rows = this.mTiledMap.getTileRows();
		if ((pFromTileColumn == pToTileColumn && pFromTileRow == pToTileRow) || this.isBlocked(pEntity, pToTileColumn, pToTileRow)
				|| pFromTileColumn < 0 || pFromTileRow < 0 || pFromTileColumn >= columns || pFromTileRow >= rows) {
			return null;
		}
		final int tileCount = columns * rows;
		final int[] parents = new int[tileCount];
		final int[] depths = new int[tileCount];
		final float[] costs = new float[tileCount];
		final boolean[] opened = new boolean[tileCount];
		final boolean[] closed = new boolean[tileCount];
		final int start = pFromTileRow * columns + pFromTileColumn;
		final int destination = pToTileRow * columns + pToTileColumn;
		final int neighbourCount = this.mAllowDiagonalMovement ? 8 : 4;
		final PriorityQueue<float[]> open = new PriorityQueue<float[]>(16, COMPARATOR);
		int sequence = 0;
		opened[start] = true;
		open.add(new float[] { 0, start, sequence++ });
		while (!open.isEmpty()) {
			final int tile = (int) open.poll()[1];
			if (closed[tile]) {
				continue;
			}
			closed[tile] = true;
			final int column = tile % columns;
			final int row = tile / columns;
			this.mTiledMap.onTileVisitedByPathFinder(column, row);
			if (tile == destination) {
				final int length = depths[tile] + 1;
				final int[] pathColumns = new int[length];
				final int[] pathRows = new int[length];
				for (int i = length - 1, t = tile; i >= 0; i--, t = parents[t]) {
					pathColumns[i] = t % columns;
					pathRows[i] = t / columns;
				}
				return new Path(pathColumns, pathRows);
			}
			if (depths[tile] >= this.mMaxSearchDepth) {
				continue;
			}
			for (int n = 0; n < neighbourCount; n++) {
				final int nextColumn = column + NEIGHBOURS[n][0];
				final int nextRow = row + NEIGHBOURS[n][1];
				if (this.isBlocked(pEntity, nextColumn, nextRow)) {
					continue;
				}
				final int next = nextRow * columns + nextColumn;
				final float cost = costs[tile] + this.mTiledMap.getStepCost(pEntity, column, row, nextColumn, nextRow);
				final int depth = depths[tile] + 1;
				if (closed[next] || cost > pMaxCost || (opened[next] && depth + cost >= depths[next] + costs[next])) {
					continue;
				}
				opened[next] = true;
				parents[next] = tile;
				depths[next] = depth;
				costs[next] = cost;
				final int dColumn = Math.abs(pToTileColumn - nextColumn);
				final int dRow = Math.abs(pToTileRow - nextRow);
				// AndEngine's finder takes a pluggable IAStarHeuristic, Euclidean by default; here
				// it is fixed.
				final int heuristic = this.mAllowDiagonalMovement ? Math.max(dColumn, dRow) : dColumn + dRow;
				open.add(new float[] { depth + cost + heuristic, next, sequence++ });
			}
		}
		return null;
	}
}
