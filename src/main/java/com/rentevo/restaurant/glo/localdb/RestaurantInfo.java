/*
 * Stores restaurant records in a local SQLite table named "Restaurant" and reads them back as
 * RestaurantInfo objects. Writes go through the insert or update helper: each turns coin, cash and
 * experience into strings with SEED.encryption and sets the encrypted flag to 1. Reads go through
 * constructArrayFromDB, which decrypts those three columns only for rows whose flag is 1.
 * putInfoToLocalDB first reads a row by id to choose between inserting and updating. Database
 * handles come from the DatabaseOpenHelper instance, and most failures are caught, so callers get
 * an empty list or null instead of an exception.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rentevo.restaurant.glo.util.SEED;

import java.util.ArrayList;
import java.util.ListIterator;

public class RestaurantInfo
{
	/**
	 * Primary key of the table; the update and lookup WHERE clauses match on it.
	 */
	public int restaurant_id;
	public String name;
	/**
	 * getArrayFromLocalDB filters rows on this value.
	 */
	public int type;
	public String avatar_name;
	/**
	 * In memory coin, cash and experience are plain ints, but their table columns are TEXT because
	 * they hold SEED output strings.
	 */
	public int coin;
	public int cash;
	public int experience;
	public int level;
	public int satisfaction; 
	public int popularity;		
	/**
	 * When this is 1, the row's coin, cash and experience columns are read as SEED-encrypted; any
	 * other value means plain decimal text. Every write in this class forces it to 1.
	 */
	public int encrypted;
	public int visitor_total_count;
	public int visitor_count;
	public int possessed_interior_total_coin;
	public int possessed_interior_total_candy;
	public int restaurant_grade;
	
	private static final String TableName = "Restaurant";
	private final static String ColumnId = "restaurant_id";

	private static final String TAG = "RestaurantInfo";
        
    /**
     * Arguments are copied in order, but _visitor_count fills visitor_total_count and
     * _visitor_count_on_tab fills visitor_count.
     */
    public RestaurantInfo(int _id, String _name, int _type, String _avatar_name, int _coin, int _cash, int _exp, int _level, int _srtisfaction, int _popularity, 
    		int _encrypted, int _visitor_count, int _visitor_count_on_tab, int _total_interior_coin, int _total_interior_candy, int _restaurant_grade)
    {
    	restaurant_id = _id;
    	name = _name;
    	type = _type;
    	avatar_name = _avatar_name;
    	coin = _coin;
    	cash = _cash;
    	experience = _exp;
    	level = _level;
    	satisfaction = _srtisfaction;
    	popularity = _popularity;
    	encrypted = _encrypted;
    	visitor_total_count = _visitor_count;
    	visitor_count = _visitor_count_on_tab;
    	possessed_interior_total_coin = _total_interior_coin;
    	possessed_interior_total_candy = _total_interior_candy;
    	restaurant_grade = _restaurant_grade;
    }       
    
    public static void createTable(Context context)
    {
		// Any failure, including getting the database, is logged at debug level and not rethrown.
		try {
			SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
			createTable(db);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}	   	
    }

    public static void createTable(SQLiteDatabase db)
    {
    	try {
        	// IF NOT EXISTS makes repeated calls harmless and leaves existing rows intact; an
        	// SQLException is printed and swallowed.
        	db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + " ("
        			+ ColumnId + " INTEGER PRIMARY KEY  NOT NULL , "
        			+ "name TEXT, "
        			+ "type INTEGER NOT NULL , "
        			+ "avatar_name TEXT, "
        			+ "coin TEXT , "
        			+ "cash TEXT , "
        			+ "experience TEXT , "
        			+ "level INTEGER NOT NULL , "
        			+ "satisfaction INTEGER NOT NULL , "
        			+ "popularity INTEGER NOT NULL ,"
        			+ "encrypted INTEGER NOT NULL ,"
        			+ "visitor_total_count INTEGER NOT NULL ,"
        			+ "visitor_count INTEGER NOT NULL ,"
        			+ "possessed_interior_total_coin INTEGER NOT NULL ,"
        			+ "possessed_interior_total_candy INTEGER NOT NULL ,"
        			+ "restaurant_grade INTEGER NOT NULL )"
        			)
        			;   
        			
    	} catch (SQLException se) {
            se.printStackTrace( );         
         }
    }

    
    public static void dropTable(SQLiteDatabase db)
    {
    	// Unlike createTable, this has no try block, so SQL errors reach the caller.
    	db.execSQL("DROP TABLE IF EXISTS " + TableName);
    }
    
    private static void updateTable(SQLiteDatabase db)
    {
    	// Dropping first discards every stored row before the empty table is recreated.
    	dropTable(db);
    	createTable(db);
    }
    
    private static void updateInfoToLocalDB(SQLiteDatabase db, RestaurantInfo info)
    {                
		// A new SEED instance is made for each write, and this same encoding is repeated in
		// insertInfoToLocalDB.
		SEED seedEnc = new SEED();		
		
		// This sets the flag on the caller's object itself, not only on the row being written.
		info.encrypted = 1;
		String enc_coin = seedEnc.encryption(String.valueOf(info.coin));
		String enc_cash = seedEnc.encryption(String.valueOf(info.cash));
		String enc_experience = seedEnc.encryption(String.valueOf(info.experience));	
    	
		ContentValues cv = new ContentValues();    	

		cv.put(ColumnId, info.restaurant_id);
		cv.put("name", 						info.name);
		cv.put("type", 						info.type);
		cv.put("avatar_name", 				info.avatar_name);
		cv.put("coin", 						enc_coin);
		cv.put("cash", 						enc_cash);
		cv.put("experience", 				enc_experience);
		cv.put("level",						info.level);
		cv.put("satisfaction", 			    info.satisfaction);
		cv.put("popularity", 			    info.popularity);
		cv.put("encrypted", 			    info.encrypted);
		cv.put("visitor_total_count", 		info.visitor_total_count);
		cv.put("visitor_count", 			info.visitor_count);
		cv.put("possessed_interior_total_coin", info.possessed_interior_total_coin);
		cv.put("possessed_interior_total_candy", info.possessed_interior_total_candy);
		cv.put("restaurant_grade", 			info.restaurant_grade);	
		if (db.isOpen())
		{
			try {
			    // The WHERE clause is built from the int id, e.g. id 7 gives "restaurant_id=7". If
			    // no row has that id, nothing changes and no error is raised.
			    db.update(TableName, cv, ColumnId + "=" + info.restaurant_id, null);
			} catch (Exception e) {
				e.printStackTrace();
			}   		    	
		} 		    	
    }    
	

    /**
     * Writes one new row with the same encoding as the update path. insertOrThrow throws on a
     * duplicate primary key, but that is caught and printed here, so the existing row is kept and
     * the caller is not told.
     */
    public static void insertInfoToLocalDB(SQLiteDatabase db, RestaurantInfo info)
    {                
		SEED seedEnc = new SEED();		
		
		info.encrypted = 1;
		String enc_coin = seedEnc.encryption(String.valueOf(info.coin));
		String enc_cash = seedEnc.encryption(String.valueOf(info.cash));
		String enc_experience = seedEnc.encryption(String.valueOf(info.experience));	
    	
		ContentValues cv = new ContentValues();    	

		cv.put(ColumnId, info.restaurant_id);
		cv.put("name", 						info.name);
		cv.put("type", 						info.type);
		cv.put("avatar_name", 				info.avatar_name);
		cv.put("coin", 						enc_coin);
		cv.put("cash", 						enc_cash);
		cv.put("experience", 				enc_experience);
		cv.put("level",						info.level);
		cv.put("satisfaction", 			    info.satisfaction);
		cv.put("popularity", 			    info.popularity);
		cv.put("encrypted", 			    info.encrypted);
		cv.put("visitor_total_count", 		info.visitor_total_count);
		cv.put("visitor_count", 			info.visitor_count);
		cv.put("possessed_interior_total_coin", info.possessed_interior_total_coin);
		cv.put("possessed_interior_total_candy", info.possessed_interior_total_candy);
		cv.put("restaurant_grade", 			info.restaurant_grade);	
		// If the database is closed, the write is skipped silently.
		if (db.isOpen())
		{
			try {
				db.insertOrThrow(TableName, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}   		    	
		} 		    	
    }    
	
    
    /**
     * Inserts each non-null element in order; for example [A, null, B] gives two inserts. A
     * duplicate id fails only that element, because insertInfoToLocalDB catches its own errors, so
     * the loop goes on.
     */
    public static void putArrayToLocalDB(Context context, ArrayList<RestaurantInfo> array)
    {
		try {
			SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
	
			ListIterator<RestaurantInfo> iter = array.listIterator();	    	
			
			while( iter.hasNext() ){
				RestaurantInfo info = iter.next();
				
				if (info != null)
				{    				
					insertInfoToLocalDB(db, info);	
				}    			
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}    	
    }


    public static ArrayList<RestaurantInfo> getArrayFromLocalDB(Context context, int type)
    {
		// The int is concatenated into the selection, e.g. type 3 gives "type=3".
		String selection = "type=" + type;
		return constructArrayFromDB(context, selection);    	
    }    

    
    /**
     * Always returns a list, never null: it is empty when nothing matches or the query fails. If a
     * row fails partway through, the rows already built are still returned. The cursor is closed
     * in the finally block on every path.
     */
    private static ArrayList<RestaurantInfo> constructArrayFromDB(Context context, String selection)
    {
        Cursor cursor = null;
        
        ArrayList<RestaurantInfo> array = new ArrayList<RestaurantInfo>();
        
        try
        {
        	SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();        	
        	
        	cursor = db.query(TableName, null, selection, null, null, null, null);        	
        	
            // moveToFirst returns false for an empty result, so no rows are built.
            if ( cursor != null && cursor.moveToFirst() )
            {
                for ( cursor.moveToFirst(); !cursor.isAfterLast() ; cursor.moveToNext() )
                {
                	int _coin, _cash, _experience;
                	// The flag is checked for each row, so encrypted and plain rows can be mixed
                	// in one table.
                	int encrypted = cursor.getInt(cursor.getColumnIndex("encrypted"));
                	
                	if (encrypted == 1)
                	{
                		SEED seed = new SEED();
                		
                		// Integer.valueOf throws if the decrypted text is not a number. The outer
                		// catch then ends the loop, keeping only the rows built before it.
                		_coin		= Integer.valueOf(seed.decryption(cursor.getString(cursor.getColumnIndex("coin" 		))));
                		_cash		= Integer.valueOf(seed.decryption(cursor.getString(cursor.getColumnIndex("cash" 		))));
                		_experience = Integer.valueOf(seed.decryption(cursor.getString(cursor.getColumnIndex("experience" 	))));    
                		
                	}
                	else
                	{
                		// Rows without the flag are parsed straight from their stored text.
                		_coin		= Integer.valueOf(cursor.getString(cursor.getColumnIndex("coin" 		)));
                		_cash		= Integer.valueOf(cursor.getString(cursor.getColumnIndex("cash" 		)));
                		_experience = Integer.valueOf(cursor.getString(cursor.getColumnIndex("experience" 	)));                		
                	}
                	
                	// The encrypted value passed here is read from the column, so the object shows
                	// the row's stored flag.
                	RestaurantInfo info = new RestaurantInfo(
                			cursor.getInt(cursor.getColumnIndex(ColumnId)), 
                    		cursor.getString(cursor.getColumnIndex("name")),
                    		cursor.getInt(cursor.getColumnIndex("type")),
                    		cursor.getString(cursor.getColumnIndex("avatar_name")), 
                    		_coin, _cash, _experience, 
                    		cursor.getInt(cursor.getColumnIndex("level")),
                    		cursor.getInt(cursor.getColumnIndex("satisfaction")), 
                    		cursor.getInt(cursor.getColumnIndex("popularity")), 
                    		cursor.getInt(cursor.getColumnIndex("encrypted")), 
                    		cursor.getInt(cursor.getColumnIndex("visitor_total_count")), 
                    		cursor.getInt(cursor.getColumnIndex("visitor_count")), 
                    		cursor.getInt(cursor.getColumnIndex("possessed_interior_total_coin")),
                    		cursor.getInt(cursor.getColumnIndex("possessed_interior_total_candy")), 
                    		cursor.getInt(cursor.getColumnIndex("restaurant_grade")) 
                    		); 
                	
                	array.add(info);    		
                }                  
            }
	
        }
        catch(Exception e)
        {
        	Log.d(TAG, e.toString());
        }
        finally
        {
        	if (cursor != null)
        	{
        		cursor.close();
        	}        	
        }
        
        return array;        
    }    
    
    
    public static RestaurantInfo getInfoFromLocalDBById(Context context, int restaurant_id)
    {
		// restaurant_id is the primary key, so at most one row can match.
		String selection = "restaurant_id=" + restaurant_id;
		ArrayList<RestaurantInfo>array = constructArrayFromDB(context, selection);
		
		// The list is never null, so in practice only the size check decides the result; null
		// means no row or a failed read.
		if (array != null && array.size() > 0)
		{
			return array.get(0);
		}
		else
		{
			return null;
		}
    }
    
    
    public static void putInfoToLocalDB(Context context, RestaurantInfo restaurantInfo)
    {
    	// A null argument is ignored.
    	if (restaurantInfo != null)
    	{
    		boolean insert = true;
    		
    		// The existence check and the write are separate database calls, not one transaction.
    		// For example, an absent id 7 leads to an insert, and a present one to an update.
    		RestaurantInfo info = getInfoFromLocalDBById(context, restaurantInfo.restaurant_id);

    		if (info != null)
    		{
    			insert = false;
    		}
    		
    		try {
    			
    			SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
    			
    			if (insert)
    			{
    				insertInfoToLocalDB(db, restaurantInfo);
    			}
    			else
    			{
    				updateInfoToLocalDB(db, restaurantInfo);
    			}
    			
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}    		
    	}   	
    }

    
    /**
     * This public overload ignores null and logs failures to get the database; update errors are
     * printed by the private overload.
     */
    public static void updateInfoToLocalDB(Context context, RestaurantInfo info)
    {
    	if (info != null)
    	{
    		try {
    			
    			SQLiteDatabase db = DatabaseOpenHelper.getInstance(context).getDatabase();
    			updateInfoToLocalDB(db, info);
    			
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}    		    
    	}   	
    }


}
