// Stand-in for AndEngine GLES1 (plain, no drawing).
package org.anddev.andengine.util.path;

public class Path {
	private final int[] mTileColumns;
	private final int[] mTileRows;

	public Path(final int[] pTileColumns, final int[] pTileRows) {
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	public int getLength() {
		return this.mTileColumns.length;
	}

	public int getTileColumn(final int pIndex) {
		return this.mTileColumns[pIndex];
	}

	public int getTileRow(final int pIndex) {
		return this.mTileRows[pIndex];
	}

	// Columns grow to the RIGHT and rows grow DOWN; null after the last step.
	public Direction getDirectionToNextStep(final int pIndex) {
		if (pIndex + 1 >= this.getLength()) {
			return null;
		}
		final int dColumn = this.mTileColumns[pIndex + 1] - this.mTileColumns[pIndex];
		final int dRow = this.mTileRows[pIndex + 1] - this.mTileRows[pIndex];
		if (dColumn != 0) {
			return dColumn > 0 ? Direction.RIGHT : Direction.LEFT;
		}
		return dRow > 0 ? Direction.DOWN : Direction.UP;
	}
}
