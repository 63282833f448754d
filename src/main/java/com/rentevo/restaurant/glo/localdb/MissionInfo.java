/*
 * Keeps mission definitions and per-mission progress in a local SQLite table named MissionInfo,
 * keyed by the mission name. Inserts only add new missions, while full updates and state updates
 * rewrite existing rows matched by name. The reset clears progress on all rows at once. Reads run
 * a query, optionally filtered, order the rows by mission_id and rebuild one MissionInfo per row
 * through the constructor. The public Context methods get the database from DatabaseOpenHelper and
 * pass it to the SQLiteDatabase variants, catching and logging failures instead of throwing them.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;

public class MissionInfo {

	public String missionName;			// 미션명
	public int missionType;				// 미션 타입
	public int missionId;				// 미션 아이디 
	public int missionDetailId;			// 미션 세부 항목 아이디
	public String action;				// 수행할 액션 타입
	public int kind;					// 액션 수행할 아이템 종류
	public String itemName;				// 액션 수행할 아이템 이름
	public int actionCount;				// 액션 수행할 개수
	public String rewardType;			// 보상 코드
	public int rewardValue;				// 보상 수치
	public int rewardExp;				// 추가 보상 경험치
	public int skipPrice;				// 스킵 비용
	public int performed_count;        // 수행한 횟수
	public int complete;                // 완료 여부
	
	private static final String TAG = "MissionInfo";
	private static final String TableName = "MissionInfo";
	/**
	 * Key column that every name-based update and lookup builds its name=? clause from.
	 */
	private static final String ColumnName = "name";
		
	/**
	 * Copies the values unchanged without validation, so null String fields are kept here and are
	 * only rejected by the NOT NULL columns when written.
	 */
	public MissionInfo(String missionName
						, int missionType	
						, int missionId							
						, int missionDetailId							
						, String action				
						, int kind					
						, String itemName				
						, int actionCount						
						, String rewardType						
						, int rewardValue						
						, int rewardExp
						, int skipPrice
						, int performed_count
						, int complete
						)
	{
		this.missionName = missionName;			
		this.missionType = missionType;		
		this.missionId = missionId;			
		this.missionDetailId = missionDetailId;
		this.action = action;			
		this.kind = kind;				
		this.itemName = itemName;			
		this.actionCount = actionCount;		
		this.rewardType = rewardType;
		this.rewardValue = rewardValue;		
		this.rewardExp = rewardExp;
		this.skipPrice = skipPrice;
		this.performed_count = performed_count;
		this.complete = complete;
	}
		
	public static void createTable(SQLiteDatabase sdb)
	{
		// name is the primary key, so at most one row exists per mission name. Every column is NOT
		// NULL, so a null String field makes an insert or update fail, and that failure is caught
		// and logged. reward_value has text affinity, so the int written to it is stored as text
		// and getInt converts it back on read.
		sdb.execSQL("CREATE TABLE IF NOT EXISTS MissionInfo ("
					+ "name VARCHAR PRIMARY KEY  NOT NULL "
					+ ", type INTEGER NOT NULL "
					+ ", mission_id INTEGER NOT NULL "
					+ ", mission_detail_id INTEGER NOT NULL "
					+ ", action VARCHAR NOT NULL "
					+ ", item_kind INTEGER NOT NULL "
					+ ", item_name VARCHAR NOT NULL "
					+ ", required_action_count INTEGER NOT NULL "
					+ ", reward_type VARCHAR NOT NULL "
					+ ", reward_value VARCHAR NOT NULL "
					+ ", reward_exp INTEGER NOT NULL "
					+ ", skip_price INTEGER NOT NULL "
					+ ", performed_count INTEGER NOT NULL "
					+ ", complete INTEGER NOT NULL "
					+ ")");
	}
	

	public static void dropTable(SQLiteDatabase sdb)
	{
		sdb.execSQL("DROP TABLE IF EXISTS " + TableName);
	}

	/**
	 * new_info must be non-null here, because only the Context overload checks for null before its
	 * fields are read.
	 */
	public static void putInfoToLocalDB(SQLiteDatabase sdb, MissionInfo new_info)
	{
		ContentValues values = new ContentValues();
		values.put("name", new_info.missionName);
		values.put("type", new_info.missionType);
		values.put("mission_id", new_info.missionId);
		values.put("mission_detail_id", new_info.missionDetailId);
		values.put("action", new_info.action);
		values.put("item_kind", new_info.kind);
		values.put("item_name", new_info.itemName);
		values.put("required_action_count", new_info.actionCount);
		values.put("reward_type", new_info.rewardType);
		values.put("reward_value", new_info.rewardValue);
		values.put("reward_exp", new_info.rewardExp);
		values.put("skip_price", new_info.skipPrice);
		values.put("performed_count", new_info.performed_count);
		values.put("complete", new_info.complete);
		try 
		{
			// An existing name makes insertOrThrow fail on the primary key. The exception is
			// caught and logged, so this never overwrites a stored mission;
			// updateInfoToLocalDB changes one.
			sdb.insertOrThrow(TableName, null, values);
		} 
		catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * Inserts each non-null element in list order. A name that is already stored fails only its
	 * own insert, which is caught inside putInfoToLocalDB, so the loop continues with the next
	 * element. A null new_array is logged by the outer catch.
	 */
	public static void putArrayToLocalDB(Context pContext, ArrayList<MissionInfo> new_array)
	{
		try 
		{
			SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
			ListIterator<MissionInfo> iter = new_array.listIterator();
			while (iter.hasNext()) 
			{
				MissionInfo element = iter.next();
				if (element != null)
					putInfoToLocalDB(sdb, element);
			}
		} 
		catch(Exception ex)
		{
			Log.d(TAG, ex.toString());
		}
	}
	
	/**
	 * Rewrites all columns of the row whose name equals new_info.missionName. If no such row
	 * exists nothing changes, because update never inserts. A closed database skips the write.
	 */
	private static void updateInfoToLocalDB(SQLiteDatabase sdb, MissionInfo new_info)
	{
		ContentValues values = new ContentValues();
		values.put("name", new_info.missionName);
		values.put("type", new_info.missionType);
		values.put("mission_id", new_info.missionId);
		values.put("mission_detail_id", new_info.missionDetailId);
		values.put("action", new_info.action);
		values.put("item_kind", new_info.kind);
		values.put("item_name", new_info.itemName);
		values.put("required_action_count", new_info.actionCount);
		values.put("reward_type", new_info.rewardType);
		values.put("reward_value", new_info.rewardValue);
		values.put("reward_exp", new_info.rewardExp);
		values.put("skip_price", new_info.skipPrice);
		values.put("skip_price", new_info.skipPrice);
		values.put("performed_count", new_info.performed_count);
		values.put("complete", new_info.complete);
		if(sdb.isOpen()) 
		{
			try 
			{
				String sel_str = ColumnName + "=?";
				if(sel_str != null)
					sdb.update(TableName, values, sel_str, new String[] { String.valueOf(new_info.missionName) });
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Changes only the progress columns of one mission and leaves its stored definition as it is.
	 * For example, "m1" with 3 and 1 sets performed_count=3 and complete=1 on the row named m1.
	 */
	private static void updateMissionStateToLocalDB(SQLiteDatabase sdb, String mission_name, int state_performedCount, int state_complete)
	{
		ContentValues values = new ContentValues();
		values.put("performed_count", state_performedCount);
		values.put("complete", state_complete);

		if(sdb.isOpen()) 
		{
			try 
			{
				String sel_str = ColumnName + "=?";
				if(sel_str != null)
					sdb.update(TableName, values, sel_str, new String[] { String.valueOf(mission_name) });
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null where clause makes update apply to every row, so all missions go back to
	 * performed_count 0 and complete 0 while their definitions stay.
	 */
	private static void resetMissionStateToLocalDB(SQLiteDatabase sdb)
	{
		
		ContentValues values = new ContentValues();
		values.put("performed_count", 0);
		values.put("complete", 0);

		if(sdb.isOpen()) 
		{
			try 
			{
				sdb.update(TableName, values, null, null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null filter selects all rows, returned in mission_id order.
	 */
	public static ArrayList<MissionInfo> getArrayFromLocalDB(Context pContext)
	{
		String where_str = null;
		return constructArrayFromDB(pContext, where_str, null);
	}
	
	/* 미션 타입으로 미션 목록을 가져온다 */
	public static ArrayList<MissionInfo> getArrayFromLocalDBByType(Context pContext, int pType)
	{
		// For pType 2 this builds type='2'. SQLite applies numeric affinity to the quoted literal
		// when comparing it with the INTEGER column, so it matches rows whose type is 2.
		String where_str = "type='" + pType + "'";
		return constructArrayFromDB(pContext, where_str, null);
	}
	
	
	/**
	 * Runs the query, builds one MissionInfo per row and closes the cursor in finally. The result
	 * is never null. It is empty when nothing matches or an early step fails, and it holds only
	 * the rows built so far when a later row throws.
	 */
	private static ArrayList<MissionInfo> constructArrayFromDB(Context pContext, String where_str, String[] where_args)
	{
		ArrayList<MissionInfo> returnArray = new ArrayList<MissionInfo>();
		Cursor look_up_cursor = null;
				
		try
		{
			SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
			// The last argument is the ORDER BY clause, which sorts ascending by mission_id by
			// default.
			look_up_cursor = sdb.query(
									  TableName
									, null
									, where_str
									, where_args
									, null
									, null
									, "mission_id" // sorted
									);
			
			if(look_up_cursor != null) 
			{
				// moveToFirst returns false for an empty result, so no rows are added.
				if (look_up_cursor.moveToFirst()) 
				{
					look_up_cursor.moveToFirst();
					while(!look_up_cursor.isAfterLast())
					{
						MissionInfo new_info = new MissionInfo(
								  look_up_cursor.getString(look_up_cursor.getColumnIndex("name"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("type"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("mission_id"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("mission_detail_id"))
								, look_up_cursor.getString(look_up_cursor.getColumnIndex("action"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("item_kind"))
								, look_up_cursor.getString(look_up_cursor.getColumnIndex("item_name"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("required_action_count"))
								, look_up_cursor.getString(look_up_cursor.getColumnIndex("reward_type"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("reward_value"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("reward_exp"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("skip_price"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("performed_count"))
								, look_up_cursor.getInt(look_up_cursor.getColumnIndex("complete"))
								);

						returnArray.add(new_info);
						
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
	 * Ignores a null new_info. Failures in getting the database are logged here, and failed
	 * inserts such as duplicate names are logged inside the SQLiteDatabase variant.
	 */
	public static void putInfoToLocalDB(Context pContext, MissionInfo new_info)
	{
		if(new_info != null)
		{
			try
			{
				SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
				putInfoToLocalDB(sdb, new_info);
			}
			catch (Exception ex) 
			{
				Log.d(TAG, ex.toString());
			}
		}
	}
	
	/* 미션 이름으로 특정 미션을 찾아낸다. */
	public static MissionInfo getInfoFromLocalDB(Context pContext, String missionName)
	{
		// Since name is the primary key, the list holds at most one mission. String.valueOf turns
		// a null missionName into the text "null", which matches only a mission stored under that
		// literal name.
		String where_str = ColumnName + "=?";
		ArrayList<MissionInfo> missionArray = constructArrayFromDB(pContext, where_str, new String[] { String.valueOf(missionName) });
		
		MissionInfo returnInfo = null;
		if(missionArray != null && missionArray.size() > 0)
			returnInfo = missionArray.get(0);
		return returnInfo;
	}
	
	/**
	 * Logs the mission name before the write and ignores a null new_info.
	 */
	public static void updateInfoToLocalDB(Context pContext, MissionInfo new_info)
	{	
		if(new_info != null)
		{
			Log.d(TAG, "updateInfoToLocalDB  mission_name : " + new_info.missionName);
			
			try
			{
				SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
				updateInfoToLocalDB(sdb, new_info);
			}
			catch (Exception ex) 
			{
				Log.d(TAG, ex.toString());
			}
		}
	}
	
	public static void updateMissionStateToLocalDB(Context pContext, String mission_name, int state_performedCount, int state_complete)
	{	
		// Null or empty names return before the database is touched, so no update runs with an
		// empty key.
		if(mission_name == null || mission_name.equals(""))
			return;
		
		try
		{
			SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
			updateMissionStateToLocalDB(sdb, mission_name, state_performedCount, state_complete);
		}
		catch (Exception ex) 
		{
			Log.d(TAG, ex.toString());
		}
		
	}
	
	/**
	 * Resets the progress of all missions in one update; failures in getting the database are
	 * logged rather than thrown.
	 */
	public static void resetMissionStateToLocalDB(Context pContext)
	{	
		try
		{
			SQLiteDatabase sdb = DatabaseOpenHelper.getInstance(pContext).getDatabase();
			resetMissionStateToLocalDB(sdb);
		}
		catch (Exception ex) 
		{
			Log.d(TAG, ex.toString());
		}
	}
}
