/*
 * Stores one saved context string for each restaurant_id in the GmContext table of the shared
 * local database. The main write path, putInfoToLocalDB, encrypts the body with the SEED helper,
 * marks the row encrypted, and then updates the existing row or inserts a new one.
 * putNewInfoToLocalDB instead inserts the caller's body and flag unchanged. Reads go through
 * constructArrayFromDB, which decrypts a body only when its encrypted column is 1, so the flag and
 * the stored text must agree.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentevo.restaurant.glo.util.SEED;

import java.util.ArrayList;

public class GmContextInfo {
	private static final String TAG = "GmContextInfo";
	private static final String TableName = "GmContext";
	/**
	 * Primary key column; filters are built by appending the int id directly, which needs no
	 * quoting.
	 */
	private static final String ColumnId = "restaurant_id";
	public int restaurant_id;
	public int save_index;
	/**
	 * 1 means the stored context_body is encrypted; constructArrayFromDB decrypts only when the
	 * value is exactly 1.
	 */
	public int encrypted;
	public String context_body;

	public GmContextInfo(int restaurant_id, int save_index, int encrypted,
			String context_body) {
		this.restaurant_id = restaurant_id;
		this.save_index = save_index;
		this.encrypted = encrypted;
		this.context_body = context_body;
	}

	/**
	 * restaurant_id 	: 음식점 id<br>
	 * save_index 		: 음식점 내부에서 사용하는 저장 슬롯의 index<br>
	 * encrypted 		: 현재 데이터가 암호화 되어 있는 지 여부<br>
	 * context_body 	: 문자열처리된 배열<br>
	 */
	public static void createTable(SQLiteDatabase database) {
		// Only restaurant_id is required; the other three columns may be NULL.
		String sql = "CREATE TABLE IF NOT EXISTS GmContext (" +
				"restaurant_id INTEGER PRIMARY KEY  NOT NULL , " +
				"save_index INTEGER , " +
				"encrypted INTEGER , " +
				"context_body VARCHAR)";
		database.execSQL(sql);
	}

	public static void dropTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TableName);
	}

	/**
	 * Dropping before recreating discards every saved context.
	 */
	private static void updateTable(SQLiteDatabase database) {
		dropTable(database);
		createTable(database);
	}

	/**
	 * Sets encrypted to 1 on the caller's object as well as in the row, but leaves
	 * info.context_body as plain text, so only the stored copy is encrypted. An existing row for
	 * the id is updated in place, otherwise a new row is inserted, so this acts as an upsert keyed
	 * on restaurant_id.
	 */
	private static void putInfoToLocalDB(SQLiteDatabase database, GmContextInfo info) {
		SEED mSeed = new SEED();
		info.encrypted = 1; // 1 : On 0 : Off
		// This runs outside the try, so a failure here reaches the Context-taking caller, which
		// logs it, after info.encrypted has already been set to 1.
		String strTemp = mSeed.encryption(info.context_body);
		ContentValues values = new ContentValues();
		values.put("restaurant_id", info.restaurant_id);
		values.put("save_index", info.save_index);
		values.put("encrypted", info.encrypted);
		values.put("context_body", strTemp);
		Cursor cursor = null;
		try {
			cursor = database.query(TableName, null, ColumnId + "=" 
							+ info.restaurant_id, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) { // 데이터 존재
				database.update(TableName, values, ColumnId + "=" 
								+ info.restaurant_id, null);
			} else { // 없음
				database.insertOrThrow(TableName, null, values);
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) { 
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Inserts the body and encrypted flag exactly as given, without encrypting. insertOrThrow
	 * fails when the id already exists, and that failure is only logged, so the earlier row stays.
	 * A caller passing encrypted 1 must supply text that is already encrypted, because reads will
	 * decrypt it.
	 */
	private static void putNewInfoToLocalDB(SQLiteDatabase database, GmContextInfo info) {
		ContentValues values = new ContentValues();
		values.put("restaurant_id", info.restaurant_id);
		values.put("save_index", info.save_index);
		values.put("encrypted", info.encrypted);
		values.put("context_body", info.context_body);
		Cursor cursor = null;
		try {
			cursor = database.query(TableName, null, ColumnId + "=" 
							+ info.restaurant_id, null, null, null, null);
			database.insertOrThrow(TableName, null, values);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Removes the row for info.restaurant_id; no other field of info is read, and a missing row is
	 * not an error.
	 */
	private static void deleteInfoToLocalDB(SQLiteDatabase database, GmContextInfo info) {
		Cursor cursor = null;
		try {
			cursor = database.query(TableName, null, ColumnId + "=" 
							+ info.restaurant_id, null, null, null, null);
			database.delete(TableName, ColumnId + "=" 
							+ info.restaurant_id, null);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * Each non-null entry goes through the encrypting upsert. Database failures for a row are
	 * logged inside putInfoToLocalDB, so the loop goes on to the next entry.
	 */
	public static void putArrayToLocalDB(Context context, ArrayList<GmContextInfo> array) {
		try {
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
			SQLiteDatabase database = helper.getDatabase();
			
			for (GmContextInfo info : array) {
				if (info != null) {
					putInfoToLocalDB(database, info);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
	
	public static ArrayList<GmContextInfo> getArrayFromLocalDB(Context context) {
		String selection = null;
		return constructArrayFromDB(context, selection);
	}

	/**
	 * There is no ORDER BY, so rows come back in whatever order SQLite returns them. Decryption
	 * runs for each row inside the try, so a failed decryption stops the read, and only the rows
	 * gathered before it are returned.
	 */
	private static ArrayList<GmContextInfo> constructArrayFromDB(Context context, String selection) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		ArrayList<GmContextInfo> array = new ArrayList<GmContextInfo>();
		try {
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
			database = helper.getDatabase();
			cursor = database.query(	TableName, 
										null, 
										selection, 
										null, 
										null, 
										null, 
										null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					GmContextInfo info = new GmContextInfo(
							cursor.getInt(cursor.getColumnIndex("restaurant_id")),
							cursor.getInt(cursor.getColumnIndex("save_index")),
							cursor.getInt(cursor.getColumnIndex("encrypted")),
							cursor.getString(cursor.getColumnIndex("context_body")));
					
					// A row whose encrypted value is 0, or any value other than 1, keeps its
					// stored body.
					if (info.encrypted == 1) {
						SEED mSeed = new SEED();
						info.context_body = mSeed.decryption(info.context_body);
					}

					array.add(info);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return array;
	}

	/**
	 * restaurant_id is the primary key, so at most one row matches. The method returns that row
	 * with its body already decrypted, or null when no row exists or the read failed.
	 */
	public static GmContextInfo getInfoFromLocalDB(Context context, int id) {
		String selection = ColumnId + "=" + id;
		ArrayList<GmContextInfo> arr = constructArrayFromDB(context, selection);

		if (arr != null && arr.size() > 0) {
			return arr.get(0);
		} else
			return null;
	}

	public static void putInfoToLocalDB(Context context, GmContextInfo info) {
		if (info != null)
		{
			try {
				DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
				SQLiteDatabase database = helper.getDatabase();
				putInfoToLocalDB(database, info);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	public static void putNewInfoToLocalDB(Context context, GmContextInfo info) {
		if (info != null) {
			try {
				DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
				SQLiteDatabase database = helper.getDatabase();
				putNewInfoToLocalDB(database, info);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * A null info does nothing; otherwise only its restaurant_id is used.
	 */
	public static void deleteInfoFromLocalDB(Context context, GmContextInfo info) {
		if (info != null)
			try {
				DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
				SQLiteDatabase database = helper.getDatabase();
				deleteInfoToLocalDB(database, info);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
	}
}
