/*
 * Maps character records to and from the SQLite table CharacterInfo, keyed by name, in the shared
 * database that DatabaseOpenHelper provides. Writes go through putInfoToLocalDB(SQLiteDatabase,
 * ...), and reads go through constructArrayFromDB, which turns a raw WHERE clause into a list of
 * objects. Each static method catches its own exceptions and logs or drops them, so callers see an
 * empty list, a null or a silently skipped row instead of an error.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The static methods below read name, type and external, which are inherited from InfoBase; only
 * the two image coordinates are declared here.
 */
public class CharacterInfo extends InfoBase {

	private static final String TAG = "CharacterInfo";
	private static final String TableName = "CharacterInfo";
	private static final String ColumnName = "name";

	public int image_x;
	public int image_y;
	
	public CharacterInfo(String name, int type, int external, int image_x, int image_y)
	{
		super(0, 0, name, type, external, 1);
		
		this.image_x = image_x;
		this.image_y = image_y;
	}

	public static void createTable(SQLiteDatabase db)
	{
		// The name column is the primary key, so the table holds at most one row per name,
		// whatever the type.
		String sql = "CREATE TABLE IF NOT EXISTS " + TableName + " (" +
				ColumnName + " TEXT PRIMARY KEY  NOT NULL , " +
				DBConstants.COLUMN_TYPE + " INTEGER NOT NULL , " +
				DBConstants.COLUMN_EXTERNAL + " INTEGER NOT NULL , " +
				DBConstants.COLUMN_IMAGE_X + " INTEGER NOT NULL , " +
				DBConstants.COLUMN_IMAGE_Y + " INTEGER NOT NULL " + ")";

				db.execSQL(sql);
	}

	public static void dropTable(SQLiteDatabase db) 
	{
		String sql = "DROP TABLE IF EXISTS " + TableName;
		db.execSQL(sql);
	}

	/**
	 * Dropping before creating discards every stored row, and the table comes back empty with the
	 * current column set.
	 */
	private static void updateTable(SQLiteDatabase db)
	{
		dropTable(db);
		createTable(db);
	}

  public static void putInfoToLocalDB(SQLiteDatabase db, CharacterInfo item)
  {
	ContentValues args = new ContentValues();

	args.put(ColumnName, item.name);
    args.put(DBConstants.COLUMN_TYPE, item.type);
    args.put(DBConstants.COLUMN_EXTERNAL, item.external);
    args.put(DBConstants.COLUMN_IMAGE_X, item.image_x);
    args.put(DBConstants.COLUMN_IMAGE_Y, item.image_y);
    
    // insertOrThrow throws on a duplicate name or a constraint failure. The exception is dropped,
    // so an existing row keeps its old values rather than being replaced.
    try{
      db.insertOrThrow(TableName, null, args);
    }catch(Exception e){
    }
  }
  
  /**
   * Opens the database once and inserts item by item. Null entries are skipped, and an item that
   * fails to insert does not stop the rest.
   */
  public static void putArrayToLocalDB(Context context, ArrayList<CharacterInfo> items)
  {
	try {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		
		ListIterator<CharacterInfo> iter = items.listIterator();
		
		while (iter.hasNext()) {
			CharacterInfo item = iter.next();
			if (item != null)
				putInfoToLocalDB(db, item);
		}
	} catch (Exception ex) {
		Log.d(TAG, ex.toString());
	}

  }
  
  public static ArrayList<CharacterInfo> getArrayFromLocalDB(Context context, int type)
  {
	  // The type goes straight into the WHERE text, so type 3 yields the clause type=3.
	  String query = DBConstants.COLUMN_TYPE + "=" + type;
	  
	  return constructArrayFromDB(context, query);
  }

  /**
   * query is a WHERE clause without the keyword, or null for every row. Rows are read from the
   * first to past the last. If an exception occurs midway, the rows built so far are returned, and
   * the list is never null.
   */
  private static ArrayList<CharacterInfo> constructArrayFromDB(Context context, String query)
  {
	  Cursor cursor = null;
	  ArrayList<CharacterInfo> items = new ArrayList<CharacterInfo>(); 

	  try
	  { 
		  SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		  cursor=db.query(TableName, null, query, null, null, null, null);
		  if(cursor!=null && cursor.moveToFirst())
		  {
			  cursor.moveToFirst();
			  while( cursor.isAfterLast() == false )
			  {
				  CharacterInfo items_tag = new CharacterInfo(
					cursor.getString(cursor.getColumnIndex(ColumnName)),
					cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_TYPE)),
					cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_EXTERNAL)),
					cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_IMAGE_X)),
					cursor.getInt(cursor.getColumnIndex(DBConstants.COLUMN_IMAGE_Y))
					);

				items.add(items_tag);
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

	  return items;
  }
  
  public static CharacterInfo getInfoFromLocalDB(Context context, int type, String name)
  {
	  // Quotes in the name are doubled so the value cannot break out of the SQL literal
	  String query = DBConstants.COLUMN_TYPE + "=" + type + " AND " + ColumnName + "='"
			  + String.valueOf(name).replace("'", "''") + "'";

	  ArrayList<CharacterInfo> items = constructArrayFromDB(context, query);

	  // Since name is the primary key, at most one row can match, so the first element is the
	  // whole result.
	  if (items != null && items.size() > 0)
	  {
		 CharacterInfo item = items.get(0);
		 return item;
	  }

	  return null;
  }

  public static void putInfoToLocalDB(Context context, CharacterInfo item)
  {
	if (item == null)
		return;

  	try {
		SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
		putInfoToLocalDB(db, item);
	} catch (Exception ex) {
		Log.d(TAG, ex.toString());
	}
  }
}
