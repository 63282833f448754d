/*
 * Stores and loads interior item records in a local SQLite table named InteriorInfo, one row per
 * InteriorInfo object. Each write builds a ContentValues map from the object's fields, taking
 * name, type, external and tile_count from the InfoBase part. Each read turns every cursor row
 * back into an object through the constructor. The Context entry points get the database from
 * DatabaseOpenHelper and pass it to the SQLiteDatabase variants, so createTables must have run on
 * that database before inserts, updates or queries can succeed. Most failures are caught and
 * logged rather than thrown.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The interior type passed to the constructor becomes the base field type, which is what the
 * interior_type column stores and what every lookup and update filters on.
 */
public class InteriorInfo extends InfoBase
{
	private static final String TAG = "DecoInfo";
	
	public String item_name;
	public String item_name_en;
	/**
	 * Written to the table as text in yyyy-MM-dd HH:mm:ss form; a null value makes the format call
	 * in both write methods throw.
	 */
	public Date release_time;
	public int restaurant_type;
	public int specific_type;
	public int range_x;
	public int range_y;
	public int price;
	public int cash_or_coin;
	public int experience_interior;
	public int touch_left;
	public int touch_top;
	public int touch_right;
	public int touch_bottom;
	public int image_x;
	public int image_y;
		
	public static void createTables(SQLiteDatabase sdb)
	{
		// The table has no primary key or unique constraint, so inserting the same name and
		// interior type twice stores two rows. getInfoFromLocalDB then returns whichever of them
		// the query yields first, and updateInfoToLocalDB rewrites both.
		sdb.execSQL("CREATE TABLE IF NOT EXISTS InteriorInfo ("
				+ "name VARCHAR "
				+ ", item_name VARCHAR "
				+ ", item_name_en VARCHAR "
				+ ", release_time TIMESTAMP "
				+ ", restaurant_type INTEGER NOT NULL "
				+ ", interior_type INTEGER NOT NULL "
				+ ", specific_type INTEGER "
				+ ", external INTEGER NOT NULL "
				+ ", tile_count INTEGER NOT NULL "
				+ ", range_x INTEGER NOT NULL "
				+ ", range_y INTEGER NOT NULL "
				+ ", price INTEGER NOT NULL "
				+ ", cash_or_coin INTEGER NOT NULL "
				+ ", experience_interior INTEGER NOT NULL "	
				+ ", touch_left INTEGER NOT NULL"
				+ ", touch_top INTEGER NOT NULL"
				+ ", touch_right INTEGER NOT NULL"
				+ ", touch_bottom INTEGER NOT NULL"
				+ ", image_x INTEGER NOT NULL"
				+ ", image_y INTEGER NOT NULL"
				+ ")");
	}
	
	public static void dropTables(SQLiteDatabase sdb)
	{
		sdb.execSQL("DROP TABLE IF EXISTS InteriorInfo");
	}
	
	/**
	 * Discards every stored row: the table is dropped and then recreated empty with the column set
	 * from createTables.
	 */
	private static void updateTable(SQLiteDatabase sdb) {
		InteriorInfo.dropTables(sdb);
		InteriorInfo.createTables(sdb);
	}
	
	public InteriorInfo(String name
			, String item_name
			, String item_name_en
			, Date release_time
			, int restaurant_type
			, int interior_type
			, int specific_type
			, int external
			, int tile_count
			, int range_x
			, int range_y
			, int price
			, int cash_or_coin
			, int experience_interior
			, int touch_left
			, int touch_top
			, int touch_right
			, int touch_bottom
			, int image_x
			, int image_y
			)
	{
		// Name, interior type, external and tile count are held by InfoBase, and the write methods
		// read them back from there as name, type, external and tile_count.
		super(1, 0, name, interior_type, external, tile_count); 
		
		this.range_x = range_x;
		this.range_y = range_y;
		this.touch_left = touch_left;
		this.touch_top = touch_top;
		this.touch_right = touch_right;
		this.touch_bottom = touch_bottom;
		this.item_name = item_name;
		this.item_name_en = item_name_en;
		this.release_time = release_time;
		this.restaurant_type = restaurant_type;
		this.specific_type = specific_type;
		this.price = price;
		this.cash_or_coin = cash_or_coin;
		this.experience_interior = experience_interior;
		this.image_x = image_x;
		this.image_y = image_y;
	}
	
	/**
	 * Adds one row for new_info. new_info must be non-null here, because only the Context overload
	 * checks for null.
	 */
	public static void putInfoToLocalDB(SQLiteDatabase dataBase, int type, InteriorInfo new_info)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("name", new_info.name);
		values.put("item_name", new_info.item_name);
		values.put("item_name_en", new_info.item_name_en);
		// SimpleDateFormat.format throws NullPointerException for a null release_time, and this
		// line runs outside the try below, so that exception reaches the caller instead of being
		// logged here.
		values.put("release_time", sdf.format(new_info.release_time));
		values.put("restaurant_type", new_info.restaurant_type);
		values.put("interior_type", new_info.type);
		values.put("specific_type", new_info.specific_type);
		values.put("external", new_info.external);
		values.put("tile_count", new_info.tile_count);
		values.put("range_x", new_info.range_x);
		values.put("range_y", new_info.range_y);
		values.put("price", new_info.price);
		values.put("cash_or_coin", new_info.cash_or_coin);
		values.put("experience_interior", new_info.experience_interior);
		values.put("touch_left", new_info.touch_left);
		values.put("touch_top", new_info.touch_top);
		values.put("touch_right", new_info.touch_right);
		values.put("touch_bottom", new_info.touch_bottom);
		values.put("image_x", new_info.image_x);
		values.put("image_y", new_info.image_y);
		
		// A failed insert, such as a NOT NULL violation, is logged; the caller cannot tell
		// whether the row was written.
		try 
		{
			dataBase.insertOrThrow("InteriorInfo", null, values);
		} 
		catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * Writes each non-null element in list order. Insert failures are caught per row inside
	 * putInfoToLocalDB. An exception outside the insert, such as a null release_time, lands in the
	 * outer catch and leaves the remaining elements unwritten. A null decoArray is logged the same
	 * way.
	 */
	public static void putArrayToLocalDB(Context context, int type, ArrayList<InteriorInfo> decoArray)
	{
		try 
		{
			SQLiteDatabase dataBase = DatabaseOpenHelper.getInstance(context).getDatabase();
			ListIterator<InteriorInfo> iter = decoArray.listIterator();
			
			while (iter.hasNext()) 
			{
				InteriorInfo element = iter.next();
				if (element != null)
					putInfoToLocalDB(dataBase, type, element);
			}
		} 
		catch(Exception ex)
		{
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * Overwrites every column of the rows whose name and interior type match new_info. Nothing is
	 * inserted when no row matches, and a closed database skips the write without any log. Because
	 * name is both the match key and a written value, this cannot rename a row.
	 */
	private static void updateInfoToLocalDB(SQLiteDatabase dataBase, InteriorInfo new_info)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ContentValues values = new ContentValues();
		values.put("name", new_info.name);
		values.put("item_name", new_info.item_name);
		values.put("item_name_en", new_info.item_name_en);
		values.put("release_time", sdf.format(new_info.release_time));
		values.put("restaurant_type", new_info.restaurant_type);
		values.put("interior_type", new_info.type);
		values.put("specific_type", new_info.specific_type);
		values.put("external", new_info.external);
		values.put("tile_count", new_info.tile_count);
		values.put("range_x", new_info.range_x);
		values.put("range_y", new_info.range_y);
		values.put("price", new_info.price);
		values.put("cash_or_coin", new_info.cash_or_coin);
		values.put("experience_interior", new_info.experience_interior);
		values.put("touch_left", new_info.touch_left);
		values.put("touch_top", new_info.touch_top);
		values.put("touch_right", new_info.touch_right);
		values.put("touch_bottom", new_info.touch_bottom);
		values.put("image_x", new_info.image_x);
		values.put("image_y", new_info.image_y);
		
		if(dataBase.isOpen()) 
		{
			try 
			{
				// For name "chair" and type 2, the clause becomes name=? AND interior_type=2, with
				// "chair" bound to the placeholder.
				dataBase.update("InteriorInfo", values, "name=? AND interior_type=" 
											+ new_info.type, new String[] { String.valueOf(new_info.name) });
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns every row of one interior type; for example, type 3 gives the filter
	 * interior_type=3. The result is never null and is empty when nothing matches or the query
	 * fails.
	 */
	public static ArrayList<InteriorInfo> getArrayFromLocalDB(Context context, int type)
	{
		String where_str = "interior_type=" + type;
		return constructArrayFromDB(context, type, where_str, null);
	}
	
	/**
	 * Runs the query, builds one object per row and always closes the cursor in the finally block.
	 * An exception midway returns the objects built before it, so a failed read can look like a
	 * shorter list.
	 */
	private static ArrayList<InteriorInfo> constructArrayFromDB(Context context, int type, String where_str, String[] where_args)
	{
		ArrayList<InteriorInfo> returnArray = new ArrayList<InteriorInfo>();
		Cursor look_up_cursor = null;
				
		try
		{
			SQLiteDatabase dataBase = DatabaseOpenHelper.getInstance(context).getDatabase();
			look_up_cursor = dataBase.query(
									  "InteriorInfo"
									, null
									, where_str
									, where_args
									, null
									, null
									, null
									);
			
			if(look_up_cursor != null) 
			{
				// moveToFirst returns false for an empty result, which leaves the returned list
				// empty.
				if (look_up_cursor.moveToFirst()) 
				{
					look_up_cursor.moveToFirst();
					while(!look_up_cursor.isAfterLast())
					{
						InteriorInfo info = new InteriorInfo(
								  look_up_cursor.getString(look_up_cursor.getColumnIndex("name"))
								, look_up_cursor.getString(look_up_cursor.getColumnIndex("item_name"))
								, look_up_cursor.getString(look_up_cursor.getColumnIndex("item_name_en"))
								, new Date(look_up_cursor.getLong(look_up_cursor.getColumnIndex("release_time")))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("restaurant_type"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("interior_type"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("specific_type"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("external"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("tile_count"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("range_x"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("range_y"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("price"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("cash_or_coin"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("experience_interior"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("touch_left"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("touch_top"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("touch_right"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("touch_bottom"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("image_x"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("image_y"))
								);

						returnArray.add(info);
						
						look_up_cursor.moveToNext();
					}
				}
			}
		}
		catch (Exception ex) 
		{
			Log.d(TAG, ex.toString());
		}
		finally
		{
			if (look_up_cursor != null)
				look_up_cursor.close();
		}
		
		return returnArray;
	}
	
	/**
	 * Returns the first matching row, or null if there is none. String.valueOf turns a null name
	 * into the text "null", so a null name matches only a row stored under that literal name.
	 */
	public static InteriorInfo getInfoFromLocalDB(Context pContext, int type, String name)
	{
		String where_str = "name=? " +
				"AND interior_type=" + type;
		ArrayList<InteriorInfo> decoArray = constructArrayFromDB(pContext, type, where_str, new String[] { String.valueOf(name) });
		
		InteriorInfo returnInfo = null;
		if(decoArray != null && decoArray.size() > 0)
			returnInfo = decoArray.get(0);
		return returnInfo;
	}
	
	/**
	 * Does nothing for a null info. Otherwise, exceptions from getting the database or from
	 * formatting the date are logged here.
	 */
	public static void putInfoToLocalDB(Context pContext, int type, InteriorInfo info)
	{
		if(info != null)
		{
			try
			{
				SQLiteDatabase dataBase = DatabaseOpenHelper.getInstance(pContext).getDatabase();
				InteriorInfo.putInfoToLocalDB(dataBase, type, info);
			}
			catch (Exception ex) 
			{
				Log.d(TAG, ex.toString());
			}
		}
	}
	
	/**
	 * A null new_info is ignored, and failures in getting the database are logged rather than
	 * thrown.
	 */
	public static void updateInfoToLocalDB(Context pContext, InteriorInfo new_info)
	{
		if(new_info != null)
		{
			try
			{
				SQLiteDatabase dataBase = DatabaseOpenHelper.getInstance(pContext).getDatabase();
				InteriorInfo.updateInfoToLocalDB(dataBase, new_info);
			}
			catch (Exception ex) 
			{
				Log.d(TAG, ex.toString());
			}
		}
	}
}
