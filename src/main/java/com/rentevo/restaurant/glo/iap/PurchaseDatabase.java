/*
 * Wraps one SQLite table of orders keyed by order id. updatePurchase writes an order's latest
 * state, then counts the product's purchased rows, and that count becomes the quantity reported to
 * the observer. The constructor opens the database writable, so each instance keeps it open until
 * close is called.
 */
package com.rentevo.restaurant.glo.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentevo.restaurant.glo.iap.Consts.PurchaseState;

/**
 * The in-app purchase history, one row per order.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";

	private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context pContext) {
		mDatabaseHelper = new DatabaseHelper(pContext);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Stores the order's state and returns how many of the product the user now owns.
	 */
	public synchronized int updatePurchase(String pOrderId, String pProductId, PurchaseState pState,
			long pPurchaseTime, String pDeveloperPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", pOrderId);
		values.put("productId", pProductId);
		values.put("state", pState.ordinal());
		values.put("purchaseTime", pPurchaseTime);
		values.put("developerPayload", pDeveloperPayload);
		// replace on the _id primary key overwrites an order seen before, so a re-sent order
		// updates its own row instead of adding a new one.
		mDb.replace(HISTORY_TABLE, null, values);

		// Counts only PURCHASED rows: with orders A and B purchased and B then refunded, the
		// result drops from 2 to 1.
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + HISTORY_TABLE + " WHERE productId = ? AND state = ?",
				new String[] { pProductId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		// COUNT(*) always yields exactly one row, so moveToFirst never finds the cursor empty.
		cursor.moveToFirst();
		int quantity = cursor.getInt(0);
		cursor.close();
		return quantity;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context pContext) {
			super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, "
					+ "developerPayload TEXT, purchaseTime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
