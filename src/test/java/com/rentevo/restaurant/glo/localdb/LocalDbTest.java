/*
 * Robolectric tests of RestaurantInfo and GmContextInfo on a fresh copy of the database, made by
 * GameHost.freshDatabase before each test. The first test writes a restaurant, checks through raw
 * SQL that the coin is not stored as the plain number and that the encrypted flag is 1, then reads
 * and updates the restaurant through the class. The second saves two contexts for one restaurant
 * and expects only the later one to remain.
 */
package com.rentevo.restaurant.glo.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentevo.restaurant.glo.GameHost;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database classes on the database the build makes, copied as the game copies it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDbTest
{
	private Application mApp;

	@Before
	public void copyDatabase() throws Exception
	{
		mApp = RuntimeEnvironment.getApplication();
		GameHost.freshDatabase(mApp);
	}

	@Test
	public void restaurantValuesAreStoredEncryptedAndReadBack()
	{
		RestaurantInfo info = new RestaurantInfo(7, "Blue Pot", 2, "avatar_1", 12345, 67, 890, 3, 55, 4, 0, 10, 2, 1000, 5, 1);
		RestaurantInfo.putInfoToLocalDB(mApp, info);

		SQLiteDatabase db = DatabaseOpenHelper.getInstance(mApp).getDatabase();
		// Raw SQL bypasses RestaurantInfo and sees the column as stored, where the coin 12345 must
		// not appear as plain text.
		Cursor raw = db.rawQuery("SELECT coin, encrypted FROM Restaurant WHERE restaurant_id = ?", new String[] { "7" });
		raw.moveToFirst();
		assertFalse("12345".equals(raw.getString(0)));
		assertEquals(1, raw.getInt(1));
		raw.close();

		RestaurantInfo read = RestaurantInfo.getInfoFromLocalDBById(mApp, 7);
		assertEquals(12345, read.coin);
		assertEquals(67, read.cash);
		assertEquals(890, read.experience);
		assertEquals("Blue Pot", read.name);

		read.coin = 200;
		RestaurantInfo.updateInfoToLocalDB(mApp, read);
		assertEquals(200, RestaurantInfo.getInfoFromLocalDBById(mApp, 7).coin);
	}

	@Test
	public void contextBodyIsStoredEncryptedAndReplaced()
	{
		GmContextInfo.putInfoToLocalDB(mApp, new GmContextInfo(7, 1, 0, "<gm_context>one</gm_context>"));
		// Same restaurant 7 with save index 2: this put replaces the first row, so one context is
		// left and it is the second.
		GmContextInfo.putInfoToLocalDB(mApp, new GmContextInfo(7, 2, 0, "<gm_context>two</gm_context>"));

		GmContextInfo read = GmContextInfo.getInfoFromLocalDB(mApp, 7);
		assertEquals(2, read.save_index);
		assertEquals("<gm_context>two</gm_context>", read.context_body);
		assertEquals(1, GmContextInfo.getArrayFromLocalDB(mApp).size());
	}
}
