/*
 * Keeps app-wide state for the process. Most values are read and written straight through the
 * private SharedPreferences file "Preferences". The coin and cash counters and the per-restaurant
 * tip lists live only in fields of this object. Each preference getter opens the file afresh and
 * returns a fixed default when its key is absent. Each setter writes its key (two keys for the
 * centre point) and commits at once, so a value stored by one screen is seen by the next read from
 * any other. The in-memory counters and tip map start over whenever the process restarts, because
 * none of these methods writes them to the preferences.
 */
package com.rentevo.restaurant.glo;

import android.app.Application;
import android.content.SharedPreferences;

import com.rentevo.restaurant.glo.context.TipElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * As the Application subclass, one instance exists per process and outlives every activity, so its
 * fields serve as state shared across screens for as long as the process lives.
 */
public class GoldenMenuApplication extends Application
{
    @SuppressWarnings("unused")
    private static final String TAG = "GoldenMenuApplication";

    /**
     * Tip lists keyed by the decimal string of a restaurant id, so id 42 is stored under "42";
     * held only in memory.
     */
    private HashMap<String, ArrayList<TipElement>> mTipArrayMap = new HashMap<String, ArrayList<TipElement>>();
	
    /**
     * Starting coin balance held only in memory: a fresh process always begins at 10000, whatever
     * was spent before.
     */
    private int mCoin=10000;
    /**
     * Starting cash, likewise reset to 10 each time the process starts.
     */
    private int mCash=10;
    
    /**
     * Separate in-memory counters that start at zero and change only through the Interia accessors
     * below.
     */
    private int mInteriaCoin=0;
    private int mInteriaCash=0;
    
	public void loadData()
	{
	}

	public void saveData()
    {

    }

    public String getGameCenterId()
    {
        // Android caches one SharedPreferences object per file name within the process, so
        // reopening "Preferences" in every accessor returns the same object rather than reloading
        // the file.
        SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);

        // Null until setGameCenterId has stored a value.
        return pref.getString("GameCenterId", null);
    }

    public void setGameCenterId(String myUserId)
    {
        SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString("GameCenterId", myUserId);
        // commit() blocks the calling thread until the write to disk finishes; its boolean result
        // is not checked.
        ed.commit();
    }

    public String getMyUserId()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getString("MyUserId", null);
	}

	/**
	 * Writes the "MyUserId" key that getMyUserId reads back.
	 */
	public void setMyUsesrId(final String myUserId)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("MyUserId", myUserId);
		ed.commit();
	}

	public int getMyRestaurantId()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Returns 0 when no id has been stored, so an unset id reads the same as an id of 0.
		return pref.getInt("MyRestaurantId", 0);
	}

	public void setMyRestaurantId(int myRestaurantId)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putInt("MyRestaurantId", myRestaurantId);
		ed.commit();
	}

	public String getAuthToken()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Null until a token is stored; storing null through setAuthToken removes the key, which
		// then reads as null again.
		return pref.getString("AuthToken", null);
	}

	public void setAuthToken(String authToken)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("AuthToken", authToken);
		ed.commit();
	}

	public String getMyDeviceId()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getString("DeviceId", null);
	}

	public void setMyDeviceId(String myDeviceId)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("DeviceId", myDeviceId);
		ed.commit();
	}

	public String getMyLastTimeStamp()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Kept as whatever string the caller passed in; this class does not parse it, and
		// "MyLastTimeStamp" is a key separate from "LastTimeStamp" below.
		return pref.getString("MyLastTimeStamp", null);
	}

	public void setMyLastTimeStamp(String time)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("MyLastTimeStamp", time);
		ed.commit();
	}

	public String getLastTimeStamp()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getString("LastTimeStamp", null);
	}

	public void setLastTimeStamp(String time)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("LastTimeStamp", time);
		ed.commit();
	}
	
	public String getAttendTimeStamp()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getString("AttendTimeStamp", null);
	}

	public void setAttendTimeStamp(String time)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("AttendTimeStamp", time);
		ed.commit();
	}

	public String getVisitTimeStamp()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Like the other timestamps, this is an opaque string that is null when it has never been
		// set.
		return pref.getString("VisitTimeStamp", null);
	}

	public void setVisitTimeStamp(String time)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("VisitTimeStamp", time);
		ed.commit();
	}

	public long getGiveTipTime()
	{
	    SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
        
        // Unlike the timestamp strings above, this time is a long and reads 0 when it has never
        // been set.
        return pref.getLong("TipTime", 0);
	}

	public void setGiveTipTime(long time)
	{
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putLong("TipTime", time);
        ed.commit();
	}
	
	public boolean getSettingElementFoodCompletion()
	{
	    SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        
        // Defaults to true, as do the gift, message, music and sound settings below, so on a fresh
        // install all five switches read as on until the user turns one off.
        return pref.getBoolean("FoodCompletion", true);

	}
	
	public void setSettingElementFoodCompletion(boolean enabled)
	{
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("FoodCompletion", enabled);
        ed.commit();
	}
	
	public boolean getSettingElementGiftNotification()
	{
	    SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
	    
	    return pref.getBoolean("GiftNotification", true);
	}

    public void setSettingElementGiftNotification(boolean enabled)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("GiftNotification", enabled);
        ed.commit();
	}
	
	public boolean getSettingElementMsgNotification()
	{
	    SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
	    
	    return pref.getBoolean("MsgNotification", true);
	}

    public void setSettingElementMsgNotification(boolean enabled)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("MsgNotification", enabled);
        ed.commit();
	}
	
	public boolean getSettingElementBackgroundMusic()
	{
	    SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
	    
	    return pref.getBoolean("BackgroundMusic", true);
	}

    public void setSettingElementBackgroundMusic(boolean enabled)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("BackgroundMusic", enabled);
        ed.commit();
	}
	
	public boolean getSettingElementSoundEffect()
	{
	    SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
	    
	    return pref.getBoolean("SoundEffect", true);
	}

    public void setSettingElementSoundEffect(boolean enabled)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("SoundEffect", enabled);
        ed.commit();
	}

	public String getFacebookPostTimeStamp()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Null until setFacebookPostTimeStamp has stored a value.
		return pref.getString("FacebookPostTimeStamp", null);
	}

	public void setFacebookPostTimeStamp(String time)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putString("FacebookPostTimeStamp", time);
		ed.commit();
	}

	public int getRestaurantCoin()
    {
        return mCoin;
    }

    public void setRestaurantCoin(int restaurantCoin)
    {
        // Overwrites the balance with no bounds check, so any arithmetic is the caller's job:
        // spending 300 from the starting 10000 means setRestaurantCoin(getRestaurantCoin() - 300),
        // which leaves 9700.
        mCoin = restaurantCoin;
    }

    public int getRestaurantCash()
    {
        return mCash;
    }

    public void setRestaurantCash(int restaurantCash)
    {
        mCash = restaurantCash;
    }
    
    public int getRestaurantInteriaCoin()
    {
        return mInteriaCoin;
    }

    public void setRestaurantInteriaCoin(int restaurantCoin)
    {
        mInteriaCoin = restaurantCoin;
    }

    public int getRestaurantInteriaCash()
    {
        return mInteriaCash;
    }

    public void setRestaurantInteriaCash(int restaurantCash)
    {
        mInteriaCash = restaurantCash;
    }
    
    public String getRestaurantAvatarName()
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);

        // Null until an avatar name has been stored.
        return pref.getString("RestaurantAvatarName", null);
    }

    public void setRestaurantAvatarName(String restaurantAvatarName)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();

        ed.putString("RestaurantAvatarName", restaurantAvatarName);
        ed.commit();
    }

    public ArrayList<TipElement> getTipArrayList(int pRestaurantId)
    {
        // Returns null when no list was added for this id or the list was removed; otherwise it
        // returns the stored list object itself, so edits to it change what the map holds.
        return mTipArrayMap.get(Integer.toString(pRestaurantId));
    }
    
    public void addTipArrayList(int pRestaurantId, ArrayList<TipElement> pTipArrayList)
    {
        // Replaces any list already stored for the id rather than merging, so a second add for
        // restaurant 42 drops the first list.
        mTipArrayMap.put(Integer.toString(pRestaurantId), pTipArrayList);
    }

    public void removeTipArrayList(int pRestaurantId)
    {
        // Removing an id that has no entry leaves the map unchanged.
        mTipArrayMap.remove(Integer.toString(pRestaurantId));
    }

	public float getLastZoomFactor()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// A missing key reads as 0.0f, the same as a stored zoom of 0.0f.
		return pref.getFloat("LastZoomFactor", 0.0f);
	}

	public void setLastZoomFactor(float lastZoomFactor)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putFloat("LastZoomFactor", lastZoomFactor);
		ed.commit();
	}

	public float getCenterX()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// The centre point is stored as two floats under "dX" and "dY", and each one falls back to
		// 0.0f on its own.
		return pref.getFloat("dX", 0.0f);
	}

	public float getCenterY()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getFloat("dY", 0.0f);
	}

	public void setCenterXY(float dX, float dY)
    {
        SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed	 = pref.edit();

        // Both coordinates go through one editor and one commit, so the pair is saved in a single
        // write.
        ed.putFloat("dX", dX);
        ed.putFloat("dY", dY);
        ed.commit();
    }
	
	public int getAttendCount()
	{
	    SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
	    
	    // Reads 0 until a count has been stored.
	    return pref.getInt("AttendCount", 0);
	}

    public void setAttendCount(int attendCount)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putInt("AttendCount", attendCount);
        ed.commit();
    }

	public boolean getKitchenTabLock()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Defaults to true, so the kitchen tab reads as locked until false has been stored.
		return pref.getBoolean("kitchenTabLock", true);
	}

	public void setKitchenTabLock(boolean kitchenTabLock)
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed	 = pref.edit();

		ed.putBoolean("kitchenTabLock", kitchenTabLock);
		ed.commit();
	}
	
	public String getKitchenUnlockedItems()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// The unlocked-item string lives under the key "kitchenItemLock" and reads as an empty
		// string rather than null when unset.
		return pref.getString("kitchenItemLock", "");
	}

    public void setKitchenUnlockedItems(String kitchenUnlockedItems)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();

        ed.putString("kitchenItemLock", kitchenUnlockedItems);
        ed.commit();
    }
	
	public String getAppVersion()
	{
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Empty string when no version has been saved, which differs from any non-empty version
		// string.
		return pref.getString("Version", "");
	}

    public void setAppVersion(String Version)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();

        ed.putString("Version", Version);
        ed.commit();
    }
    
    public int getVisitorTotalCount()
    {
        SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);
        
        // "VisitorTotalCount" and "VisitorCount" are independent keys, so updating one leaves the
        // other untouched.
        return pref.getInt("VisitorTotalCount", 0);
    }

    public void setVisitorTotalCount(int VisitorTotalCount)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putInt("VisitorTotalCount", VisitorTotalCount);
        ed.commit();
    }
    
    public int getVisitorCount()
    {
        SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

        return pref.getInt("VisitorCount", 0);
    }

    public void setVisitorCount(int VisitorCount)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();

        ed.putInt("VisitorCount", VisitorCount);
        ed.commit();
    }
    
    public boolean getPrologue()
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        
        // Defaults to false, unlike the sound and notification settings, so this reads true only
        // after true has been committed.
        return pref.getBoolean("isPrologue", false);
    }
    
    public void setPrologue(boolean isPrologue)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putBoolean("isPrologue", isPrologue);
        ed.commit();
    }
    
    public String getFacebookMyName()
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        
        // Reads as an empty string when unset, unlike most string keys here, which default to
        // null.
        return pref.getString("FacebookMyName", "");
    }
    
    public void setFacebookMyName(String name)
    {
        SharedPreferences pref  = getSharedPreferences("Preferences", MODE_PRIVATE);
        SharedPreferences.Editor ed  = pref.edit();
        
        ed.putString("FacebookMyName", name);
        ed.commit();
    }

	/**
	 * 압축 해제를 했는지 여부
	 * @return 압축을 해제했으면 true, 아니면 false
	 */
	public boolean getUnzipCheck(){
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		return pref.getBoolean("UnZip", false);
	}

	public void setUnzipCheck(boolean value){
		SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putBoolean("UnZip", value);
		ed.commit();
	}

	/**
	 * zip 파일 검증 했는지 여부
	 * @return 검증에 성공했으면 true, 아니면 false
	 */
	public boolean getValidateZip(){
		SharedPreferences pref	= getSharedPreferences("Preferences", MODE_PRIVATE);

		// Kept apart from "UnZip", so the archive can be marked as unpacked while this flag still
		// reads false.
		return pref.getBoolean("ValidateZip", false);
	}

	public void setValidateZip(boolean value){
		SharedPreferences pref = getSharedPreferences("Preferences", MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();

		ed.putBoolean("ValidateZip", value);
		ed.commit();
	}

}
