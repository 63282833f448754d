/*
 * Keeps food definitions in the FoodInfo table of the app's local SQLite database and converts
 * between its rows and FoodInfo objects. The Context-taking methods get the shared database from
 * DatabaseOpenHelper.getInstance(context), hand off to a database-taking helper, and log failures
 * instead of throwing them. Writes either insert a row only when its name is new, through
 * insertOrThrow, or change a row that already exists, through update. Full-row reads go through
 * constructArrayFromDB, which sorts by unlock_level and returns an empty list on failure; the
 * count query reads only the cursor size.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Name is the primary key, so a food is identified by it and not by the InfoBase id, which this
 * constructor always sets to 0.
 */
public class FoodInfo extends InfoBase {
	private static final String TAG = "FoodInfo";
	private static final String TableName = "FoodInfo";
	/**
	 * Key column for the update and single-row lookup filters; it must stay the same as the
	 * primary key declared in createTable.
	 */
	private static final String ColumnName = "name";
	public String food_name;
	public String food_name_en;
	public int food_type; 
	public int utensil_type;
	public int ingredient_count;
	public int cooking_duration;
	public int quantity;
	public int coin_consumed;
	public int experience_acquired;
	public int coin_acquired;
	public int level;
	public int unlock_level;
	
	/**
	 * Hides InfoBase.type; the constructor stores the same value in both, and code that reads
	 * through an InfoBase reference sees the superclass field.
	 */
	public int type;
	
	/**
	 * Parameter order matters: constructArrayFromDB passes cursor columns by position, with type
	 * before food_type and external after utensil_type, so reordering parameters would silently
	 * swap values of the same Java type.
	 */
	public FoodInfo(String name, String food_name, String food_name_en, int type, int food_type,
			int utensil_type, int external, int ingredient_count, int cooking_duration, int quantity,
			int coin_consumed, int experience_acquired, int coin_acquired, int level, int unlock_level) {
		// kind 2, id 0, a single tile
		super(2, 0, name, type, external, 1);
		this.food_name = food_name;
		this.food_name_en = food_name_en;
		this.food_type = food_type;
		this.utensil_type = utensil_type;
		this.ingredient_count = ingredient_count;
		this.cooking_duration = cooking_duration;
		this.quantity = quantity;
		this.coin_consumed = coin_consumed;
		this.experience_acquired = experience_acquired;
		this.coin_acquired = coin_acquired;
		this.level = level;
		this.unlock_level = unlock_level;
		
		this.type = type;
	}
	
	/**
	 * IF NOT EXISTS makes repeated calls harmless, but an existing table keeps its old columns, so
	 * a schema change needs dropTable first. Every column is NOT NULL, so a null string field
	 * makes an insert fail.
	 */
	public static void createTable(SQLiteDatabase database) {
		String sql = "CREATE TABLE IF NOT EXISTS FoodInfo (" +
				"name VARCHAR PRIMARY KEY  NOT NULL , " +
				"food_name VARCHAR NOT NULL , " +
				"food_name_en VARCHAR NOT NULL , " +
				"type INTEGER NOT NULL , " +
				"food_type INTEGER NOT NULL , " +
				"utensil_type INTEGER NOT NULL , " +
				"external INTEGER NOT NULL , " +
				"ingredient_count INTEGER NOT NULL , " +
				"cooking_duration INTEGER NOT NULL , " +
				"quantity INTEGER NOT NULL , " +
				"coin_consumed INTEGER NOT NULL , " +
				"experience_acquired INTEGER NOT NULL , " +
				"coin_acquired INTEGER NOT NULL , " +
				"level INTEGER NOT NULL , " +
				"unlock_level INTEGER NOT NULL )";
		database.execSQL(sql);
	}

	public static void dropTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + TableName);
	}

	/**
	 * Dropping before recreating discards every stored food row.
	 */
	private static void updateTable(SQLiteDatabase database) {
		dropTable(database);
		createTable(database);
	}

	/**
	 * The ContentValues keys must match the createTable column names one for one, and all fifteen
	 * are filled because each column is NOT NULL.
	 */
	public static void putInfoToLocalDB(SQLiteDatabase database, FoodInfo info) {
		ContentValues values = new ContentValues();
		values.put("name", info.name);
		values.put("food_name", info.food_name);
		values.put("food_name_en", info.food_name_en);
		values.put("type", info.type);
		values.put("food_type", info.food_type);
		values.put("utensil_type", info.utensil_type);
		values.put("external", info.external);
		values.put("ingredient_count", info.ingredient_count);
		values.put("cooking_duration", info.cooking_duration);
		values.put("quantity", info.quantity);
		values.put("coin_consumed", info.coin_consumed);
		values.put("experience_acquired", info.experience_acquired);
		values.put("coin_acquired", info.coin_acquired);
		values.put("level", info.level);
		values.put("unlock_level", info.unlock_level);
		
		try {
			// Any other insert failure, such as a null food_name breaking a NOT NULL column, is
			// also swallowed here without a log line.
			database.insertOrThrow(TableName, null, values);
		} catch (Exception e) {
			// an already existing row is left unchanged
		}
	}
	
	/**
	 * Null entries are skipped, and putInfoToLocalDB swallows its own insert failures, so one bad
	 * row does not stop the loop; only a null list or a failure to get the database ends it early.
	 */
	public static void putArrayToLocalDB(Context context, ArrayList<FoodInfo> array) {
		try {
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
			SQLiteDatabase database = helper.getDatabase();
			for (FoodInfo info : array) {
				if(info != null) {
					putInfoToLocalDB(database, info);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Overwrites every column of the row whose name equals info.name; if no such row exists,
	 * nothing is inserted. A closed database is skipped silently.
	 */
	private static void updateInfoToLocalDB(SQLiteDatabase database, FoodInfo info) {
		ContentValues values = new ContentValues();
		values.put("name", info.name);
		values.put("food_name", info.food_name);
		values.put("food_name_en", info.food_name_en);
		values.put("type", info.type);
		values.put("food_type", info.food_type);
		values.put("utensil_type", info.utensil_type);
		values.put("external", info.external);
		values.put("ingredient_count", info.ingredient_count);
		values.put("cooking_duration", info.cooking_duration);
		values.put("quantity", info.quantity);
		values.put("coin_consumed", info.coin_consumed);
		values.put("experience_acquired", info.experience_acquired);
		values.put("coin_acquired", info.coin_acquired);
		values.put("level", info.level);
		values.put("unlock_level", info.unlock_level);

		if(database.isOpen()) {
			try {
				// The name is bound to the ? placeholder, so quotes in it need no escaping.
				database.update(TableName, values, ColumnName + "=?", new String[] { info.name });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null selection means no WHERE clause, so every row is returned, ordered by unlock_level.
	 */
	public static ArrayList<FoodInfo> getArrayFromLocalDB(Context context) {
		String selection = null;
		return constructArrayFromDB(context, selection);
	}

	/**
	 * The list starts empty and is returned even after an exception, so a failure before the query
	 * gives an empty list and a failure mid-loop gives the rows read so far. Only the cursor is
	 * closed; the database from the helper is left open.
	 */
	private static ArrayList<FoodInfo> constructArrayFromDB(Context context, String selection) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		ArrayList<FoodInfo> array = new ArrayList<FoodInfo>();
		try {
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
			database = helper.getDatabase();
			
			cursor = database.query(	TableName,
										null,
										selection,
										null,
										null,
										null,
										"unlock_level");
			// A result with no rows never enters the loop, because moveToFirst returns false;
			// otherwise moveToNext runs until the cursor passes the last row.
			if (cursor != null && cursor.moveToFirst()) {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					FoodInfo info = new FoodInfo(
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("food_name")),
							cursor.getString(cursor.getColumnIndex("food_name_en")),
							cursor.getInt(cursor.getColumnIndex("type")),
							cursor.getInt(cursor.getColumnIndex("food_type")),
							cursor.getInt(cursor.getColumnIndex("utensil_type")),
							cursor.getInt(cursor.getColumnIndex("external")),
							cursor.getInt(cursor.getColumnIndex("ingredient_count")),
							cursor.getInt(cursor.getColumnIndex("cooking_duration")),
							cursor.getInt(cursor.getColumnIndex("quantity")),
							cursor.getInt(cursor.getColumnIndex("coin_consumed")),
							cursor.getInt(cursor.getColumnIndex("experience_acquired")),
							cursor.getInt(cursor.getColumnIndex("coin_acquired")),
							cursor.getInt(cursor.getColumnIndex("level")),
							cursor.getInt(cursor.getColumnIndex("unlock_level")));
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

	public static FoodInfo getInfoFromLocalDB(Context context, String name) {
		// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so the
		// name a'b becomes name='a''b'. String.valueOf turns a null name into the text null, which
		// matches only a row literally named that.
		String selection = ColumnName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));
		ArrayList<FoodInfo> array = constructArrayFromDB(context, selection);
		// Name is the primary key, so at most one row matches; null means the name was not found
		// or the read failed.
		if(array != null && array.size() > 0) {
			return array.get(0);
		} else
			return null;
	}

	public static void putInfoToLocalDB(Context context, FoodInfo info) {
		if(info != null)
			try {
				DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
				SQLiteDatabase database = helper.getDatabase();
				putInfoToLocalDB(database, info);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
	}
	
	public static void updateInfoToLocalDB(Context context, FoodInfo info) {
		if(info != null)
			try {
				DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
				SQLiteDatabase database = helper.getDatabase();
				updateInfoToLocalDB(database, info);
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
	}

	/**
	 * Counts rows whose type equals the argument, for example type 3 builds the filter type='3'.
	 * The count comes from the cursor size, not a COUNT query, and 0 is returned both when nothing
	 * matches and on failure.
	 */
	public static int getFoodCountsFromLocalDB(Context context, int type) {
		String selection = "type" + "=" + "'" + type +"'";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int nCounts = 0;
		try {
			DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
			database = helper.getDatabase();
			cursor = database.query(TableName, null, selection, null, null, null, null);
			if(cursor != null) {
				nCounts = cursor.getCount();
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return nCounts;
	}
}
