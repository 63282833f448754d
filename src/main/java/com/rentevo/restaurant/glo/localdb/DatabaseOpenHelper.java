/*
 * Provides one shared SQLite connection to goldenmenu.db, a database shipped prebuilt in the app
 * assets and copied into the app's database directory rather than built by onCreate. getDatabase
 * opens it lazily through initDatabase, which first runs createDataBase. That step copies the
 * asset when no database file opens, and deletes and recopies it when the app version saved by the
 * application differs from the installed versionName. close() shuts both the cached mDb and the
 * helper's own connection, and the copy steps call it, so mDb is opened only after copying
 * finishes.
 */
package com.rentevo.restaurant.glo.localdb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rentevo.restaurant.glo.GoldenMenuApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseOpenHelper extends SQLiteOpenHelper{
	private static DatabaseOpenHelper sDatabaseOpenHelper = null;

	/**
	 * The constructor overwrites this with the real database directory, so the literal applies
	 * only before the first instance exists.
	 */
	public static String DB_PATH = "/data/data/com.rentevo.restaurant.glo/databases/";
	public static final String DB_NAME = "goldenmenu.db";
	
    private SQLiteDatabase mDb;
    private final Context mContext;
    
    private String curVersion;

	/**
	 * With version 1 and empty onCreate and onUpgrade, the helper itself never builds or migrates
	 * a schema; upgrades instead go through the version check in createDataBase.
	 */
	private DatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Lazily creates the single instance from the first context passed; later calls return that
	 * instance and ignore their own context.
	 */
	public static DatabaseOpenHelper getInstance(Context context) {
		if (sDatabaseOpenHelper == null) {
			sDatabaseOpenHelper = new DatabaseOpenHelper(context);
		}
		
		return sDatabaseOpenHelper;
	}
	
	public SQLiteDatabase getmDb() {
		return mDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Treats the database as present only if the file opens read-write. Any failure is printed and
	 * reported as false, and a handle that did open is closed immediately.
	 */
	private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (Exception e) {
			e.printStackTrace();
		}
 
        if(checkDB != null)
            checkDB.close();
            
        return checkDB != null ? true : false;
	}

	public void createDataBase() throws IOException{
		boolean dbExist = checkDataBase();
		
		// 저장되있는 APP Ver
		String preVersion = ((GoldenMenuApplication)mContext.getApplicationContext()).getAppVersion();
		
		// 현재 설치되어 있는 APP Ver
		try {
			curVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// if name not found, set version 1.0.0
			curVersion = "1.0.0";
		}
		
		boolean result;
		Log.d("DB", "pre version : " + preVersion);
		Log.d("DB", "cur version : " + curVersion);
		
		if(dbExist){
			// For example, a saved version of 1.2.0 and an installed version of 1.3.0 differ, so
			// the file is deleted and recopied. If delete returns false, nothing is copied and the
			// version is not saved, so the next call tries again.
			if(!preVersion.equals(curVersion)){
				Log.d("DB", "deleteDataBase");
				// 이전버전이 현재버전과 다를경우 DB삭제후 새로 DB재생성
				result = deleteDataBase();
				if(result){
					Log.d("DB", "setAppVersion");
					getWritableDatabase();
 
					try {
		    			copyDataBase();
					} catch (IOException e) { 
		        		throw new Error("Error copying database");
					} finally{
						close();
					}
					((GoldenMenuApplication)mContext.getApplicationContext()).setAppVersion(
							curVersion);
				}
			}else{
				((GoldenMenuApplication)mContext.getApplicationContext()).setAppVersion(
						curVersion);
			}
		}else{
 
        	// By calling this method an empty database will be created into the default system path
               //of your application so we are goiong to be able to overwrite that database with our database.
        	getWritableDatabase();
 
        	try {
    			copyDataBase();
			} catch (IOException e) { 
        		throw new Error("Error copying database");
			} finally{
				close();
			}
			((GoldenMenuApplication)mContext.getApplicationContext()).setAppVersion(
					curVersion);
        }
	}
	
	/**
	 * Performs the same missing-file copy as createDataBase but with no version check, so an
	 * existing database is kept across app updates.
	 */
	public void isDataBase() throws IOException{
		boolean dbExist = checkDataBase();
		
		if(!dbExist){
			getWritableDatabase();
			
			try {
				copyDataBase();
			} catch (IOException e) { 
	        	throw new Error("Error copying database");
			} finally{
	        	close();
	        }
		}
	}
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
    	Log.d("RestaurantEdit", "copyDataBase");
        InputStream myInput = mContext.getAssets().open("db/"+DB_NAME);
 
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
 
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at the end of the stream, which ends the loop; each pass writes only the
    	// bytes actually read, up to 1024.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
    
    private boolean deleteDataBase(){
		boolean result = false;
		
		String filePath = DB_PATH + DB_NAME;
		File f = new File(filePath);

		if (f != null && f.exists())
			result = f.delete();
		
		return result;
    }
 
    /**
     * IOExceptions and other Exceptions from createDataBase are dropped, but the Error thrown when
     * a copy fails is not an Exception and propagates to the caller. If opening fails, mDb keeps
     * its previous value, which is null on the first call.
     */
    public SQLiteDatabase initDatabase() throws SQLException{
    	try{
    		createDataBase();
    	}
    	catch(IOException ioe){
    		
    	}
    	catch(Exception e){
    		
    	}
    	
    	String myPath = DB_PATH + DB_NAME;
        try {
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException sqle) {
        	sqle.printStackTrace();
        }
        return mDb;
    }
    
    public SQLiteDatabase openDatabase() throws SQLException{
    	try{
    		isDataBase();
    	}
    	catch(IOException ioe){
    		
    	}
    	catch(Exception e){
    		
    	}
    	
    	String myPath = DB_PATH + DB_NAME;
        try {
            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException sqle) {
        	sqle.printStackTrace();
        }
        return mDb;
    }
    
    public SQLiteDatabase getDatabase() throws SQLException{
    	
	// mDb is null only before the first successful init; a handle closed by close() is reopened
	// below instead.
	if (mDb == null){
		Log.d("DatabaseOpenHelper", "database is not exist!");
		initDatabase();
	}
	
	if (!mDb.isOpen()){
		Log.d("DatabaseOpenHelper", "database doesn't open!!");
		String myPath = DB_PATH + DB_NAME;
	        try {
	            mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	        }
	        catch (SQLiteException sqle) {
	        	sqle.printStackTrace();
	        }
	}
	        
		return mDb;
    }

    @Override
    public synchronized void close() 
    {
    	// Closes mDb before super.close, so both the cached connection and the one from
    	// getWritableDatabase are released.
    	if(mDb != null)
    		mDb.close();
    	super.close();
    }

}
