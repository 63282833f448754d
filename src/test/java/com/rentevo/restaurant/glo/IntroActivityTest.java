/*
 * Launches the splash and checks that it creates the food folder in external storage and the
 * expected database tables, then polls until the title activity is on top. The poll stops after 10
 * s, and the elapsed time must be at least 2 s when the title appears.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: the splash prepares the storage folders and the database, then opens the title 2 s later. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
	@Test
	public void preparesStorageAndDatabaseThenOpensTitle() throws Exception
	{
		GameHost host = new GameHost();
		long start = System.currentTimeMillis();
		IntroActivity intro = host.launch(IntroActivity.class);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.rentevo.restaurant.glo/files/food/Bakery").isDirectory());

		Cursor c = DatabaseOpenHelper.getInstance(intro).getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] { "table" });
		List<String> tables = new ArrayList<String>();
		while (c.moveToNext())
			tables.add(c.getString(0));
		c.close();
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("CharacterInfo", "FoodInfo", "InteriorInfo", "MissionInfo", "Restaurant", "GmContext", "CookAchievement")));

		// Stops as soon as another activity is on top, or after 10 s so a stuck splash fails the
		// asserts below instead of hanging.
		while (host.top() == intro && System.currentTimeMillis() - start < 10000)
			host.run(50);
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(host.top() instanceof GameTitleActivity);
		// The splash finishes itself once the title is open.
		assertTrue(intro.isDestroyed());
	}
}
