/*
 * Stores one cook-achievement text per restaurant id in the CookAchievement table, encrypting it
 * with SEED on the way in and decrypting it on the way out. putInfoToLocalDB performs an upsert:
 * it queries for the id, then updates the row if one is present or inserts one otherwise. Reads go
 * through constructArrayFromDB, which decrypts only rows whose encrypted flag is 1, so plain rows
 * written by updateInfoToLocalDB come back unchanged.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentevo.restaurant.glo.util.SEED;

import java.util.ArrayList;
import java.util.ListIterator;

public class CookAchievementInfo {

  private static final String ColumnId = "restaurant_id";

  private static final String TableName = "CookAchievement";
  private static final String TAG = "CookAchievementInfo";

  
  public int restaurant_id;
  /**
   * A value of 1 marks cook_achievement as stored encrypted; constructArrayFromDB checks it row by
   * row.
   */
  public int encrypted;
  public String cook_achievement;

  public CookAchievementInfo(int restaurant_id, int encrypted, String cook_achievement)
  {
	this.restaurant_id = restaurant_id;
	this.encrypted = encrypted;
	this.cook_achievement = cook_achievement;
  }

  public static void createTable(SQLiteDatabase db)
  {
    String sql = "CREATE TABLE IF NOT EXISTS " + TableName + " (" +
		ColumnId + " INTEGER PRIMARY KEY  NOT NULL , " +
		DBConstants.COLUMN_ENCRYPTED + " INTEGER , " +
		DBConstants.COLUMN_COOK_ACHIEVEMENT + " VARCHAR " +
		")";
    
    db.execSQL(sql);
  }
  
  public static void dropTable(SQLiteDatabase db) {
    String sql = "DROP TABLE IF EXISTS " + TableName;
    db.execSQL(sql);
  }
  
  public static void putInfoToLocalDB(SQLiteDatabase db, CookAchievementInfo info)
  {
	  // Sets encrypted to 1 on the caller's own object, while its cook_achievement field keeps the
	  // plain text; only the stored copy is encrypted.
	  SEED seed = new SEED();
	  
	  info.encrypted = 1;
	  
	  String enc_cookachievement = seed.encryption(info.cook_achievement);
	  
    ContentValues args = new ContentValues();
	
    args.put(ColumnId, info.restaurant_id);
    args.put(DBConstants.COLUMN_ENCRYPTED, info.encrypted);
    args.put(DBConstants.COLUMN_COOK_ACHIEVEMENT, enc_cookachievement);

	try {
		// The cursor is closed before the write, so no read handle stays open during the update or
		// insert. For example, id 5 with an existing row becomes an update WHERE restaurant_id=5,
		// while a new id is inserted.
		Cursor cursor = db.query(TableName, null, ColumnId + "=" + info.restaurant_id, null, null, null, null);
		boolean exists;
		try {
			exists = cursor != null && cursor.moveToFirst();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (exists) {
			db.update(TableName, args, ColumnId + "=" + info.restaurant_id, null);
		} else {
			db.insertOrThrow(TableName, null, args);
		}
	}catch(Exception e){
	}
	  
  }
  
  /**
   * Null entries are skipped, and putInfoToLocalDB drops its own write errors, so one failing
   * entry does not stop the loop.
   */
  public static void putArrayToLocalDB(Context context, ArrayList<CookAchievementInfo> array)
  {
	try {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		
		ListIterator<CookAchievementInfo> iter = array.listIterator();
		
		while (iter.hasNext()) {
			CookAchievementInfo info = iter.next();
			if (info != null)
				putInfoToLocalDB(db, info);
		}
	} catch (Exception ex) {
		Log.d(TAG, ex.toString());
	}
  }
  
  /**
   * Writes cook_achievement exactly as given, with no encryption, together with the caller's
   * encrypted flag. If that flag is 1, the text must already be encrypted, or reads will run
   * decryption on plain text. An update touches only an existing row, so nothing is written for an
   * unknown id.
   */
  private static void updateInfoToLocalDB(SQLiteDatabase db, CookAchievementInfo info)
  {
	ContentValues args = new ContentValues();
	
	args.put(ColumnId, info.restaurant_id);
	args.put(DBConstants.COLUMN_ENCRYPTED, info.encrypted);
	args.put(DBConstants.COLUMN_COOK_ACHIEVEMENT, info.cook_achievement);
	
	if(db.isOpen()){
		try {
			db.update(TableName, args, ColumnId + "=" + info.restaurant_id, null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
  }
    
  private static ArrayList<CookAchievementInfo> constructArrayFromDB(Context context, String query)
  {
	  Cursor cursor = null;
	  ArrayList<CookAchievementInfo> array = new ArrayList<CookAchievementInfo>();
	  
	  try
	  { 
		  SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		  cursor=db.query(TableName, null, query, null, null, null, null);
		  if(cursor!=null && cursor.moveToFirst())
		  {
			  cursor.moveToFirst();
			  
			  while( cursor.isAfterLast() == false )
			  {
				  CookAchievementInfo info = new CookAchievementInfo
				    (cursor.getInt(cursor.getColumnIndex(ColumnId)),
				    cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_ENCRYPTED)),
				    cursor.getString(cursor.getColumnIndex(DBConstants.COLUMN_COOK_ACHIEVEMENT))
			      );
				  
				  // Rows with any flag other than 1 are returned as stored.
				  if (info.encrypted == 1)
				  {
					 SEED seed = new SEED();
					 info.cook_achievement = seed.decryption(info.cook_achievement);
				  }
				
				  array.add(info);
				  cursor.moveToNext();
			  }
		  }
	  }
	  catch(Exception ex)
	  {
		  Log.d(TAG, ex.toString());
	  }
	  finally
	  {
		  if(cursor != null)
			  cursor.close();
	  }
	  
	  return array;
  }
  
  public static void putInfoToLocalDB(Context context, CookAchievementInfo info)
  {
	if (info == null)
		return;
	try {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		putInfoToLocalDB(db, info);
	} catch (Exception ex) {
		Log.d(TAG, ex.toString());
	}
  }
  
  public static CookAchievementInfo getInfoFromLocalDB(Context context, int restaurant_id)
  {
	  String query = ColumnId + "=" + restaurant_id;
	  
	  ArrayList<CookAchievementInfo> array = constructArrayFromDB(context, query);
	  
	  // restaurant_id is the primary key, so at most one row matches.
	  if (array != null && array.size() > 0)
	  {
		 CookAchievementInfo info = array.get(0);
		 return info;
	  }
	  
	  return null;
  }
  
  public static void updateInfoToLocalDB(Context context, CookAchievementInfo info)
  {
	if (info == null)
		return;
	
	try {
		// Uses the SQLiteOpenHelper's own writable connection instead of getDatabase, so this path
		// does not go through the cached mDb connection that the other methods share.
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getWritableDatabase();
		updateInfoToLocalDB(db, info);
	} catch (Exception ex) {
		Log.d(TAG, ex.toString());
	}
  }
}
