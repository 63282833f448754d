/*
 * Drives the title activity through GameHost's launch, touch, find and texts helpers and checks
 * what it shows, starts and closes, with the name-ordered runner keeping the j06b exit test after
 * the others.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;
import com.rentevo.restaurant.glo.restaurant.popup.ExitTitlePopup;

import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J02 the title screen, J06 leaving it (last: the game's exit leaves a thread that waits for the process to be killed). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTitleActivityTest
{
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Test
	public void j02SceneIsBuiltAndTouchWithoutExpansionFileStartsDownloader() throws Exception
	{
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification posted before launch; the size check then expecting 0 shows that
		// starting the title cancels any pending notification.
		notifications.notify(R.drawable.bakery, new Notification());
		GameTitleActivity title = new GameHost().launch(GameTitleActivity.class);
		assertEquals(0, shadowOf(notifications).size());

		List<String> texts = GameHost.texts(title);
		assertTrue(texts.toString(), texts.contains("\u24d22012 EXAMPLE STUDIO INC."));
		assertTrue(texts.toString(), texts.contains(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName));

		// No expansion file is placed in this test, so the touch at the camera's point 400, 240
		// starts the downloader; the intent is read from the shadow's start log because no host
		// run or follow has pushed it yet.
		GameHost.touch(title, 400, 240);
		assertEquals(DownloaderActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j06aBackThenCancelLeavesTitleOpen()
	{
		GameTitleActivity title = new GameHost().launch(GameTitleActivity.class);
		title.onBackPressed();
		// The popup is found by a breadth-first walk from the decor view; if none were shown, find
		// would return null and isShown would throw.
		ExitTitlePopup popup = GameHost.find(title, ExitTitlePopup.class);
		assertTrue(popup.isShown());

		popup.findViewById(R.id.IB_CANCEL).performClick();
		assertFalse(popup.isShown());
		assertFalse(title.isFinishing());
	}

	@Test
	public void j06bBackThenOkEndsGame()
	{
		DatabaseOpenHelper database = DatabaseOpenHelper.getInstance(mApp);
		// The database is opened first so that the OK path can be seen closing it.
		database.initDatabase();
		GameTitleActivity title = new GameHost().launch(GameTitleActivity.class);
		title.onBackPressed();

		GameHost.find(title, ExitTitlePopup.class).findViewById(R.id.IB_OK).performClick();
		assertTrue(title.isFinishing());
		assertFalse(database.getmDb().isOpen());
	}
}
