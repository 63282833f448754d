package com.rentevo.restaurant.glo.iap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentevo.restaurant.glo.iap.Consts.PurchaseState;

/**
 * The in-app purchase history (one row per order) and the owned quantity of each product.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";
	private static final String PURCHASED_TABLE = "purchased";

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
		mDb.replace(HISTORY_TABLE, null, values);

		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + HISTORY_TABLE + " WHERE productId = ? AND state = ?",
				new String[] { pProductId, String.valueOf(PurchaseState.PURCHASED.ordinal()) });
		int quantity = 0;
		try {
			if (cursor.moveToFirst()) {
				quantity = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		values = new ContentValues();
		values.put("_id", pProductId);
		values.put("quantity", quantity);
		mDb.replace(PURCHASED_TABLE, null, values);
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
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PURCHASED_TABLE);
			onCreate(db);
		}
	}
}
