/*
 * Tests the title screen's Live button, the expansion file and login, run in name order so the
 * update notice test, which closes the title, comes last. Before each test the title's per-process
 * flags are reset, the database is fresh and ANDROID_ID is set to a random user id, so every test
 * starts as a new, unknown user unless it registers that id. Tests move on by touching the title
 * and polling mHost.top() for the expected activity.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.rentevo.nexus2.live.RentevoLiveButton;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.popup.NetworkWarningPopup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServerStandIn;

/** J03 the Live button, J04 the expansion file, J05 login from the title (the update notice last: it ends the game). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest
{
	private final GoldenMenuApplication mApp = (GoldenMenuApplication) RuntimeEnvironment.getApplication();
	private final GameHost mHost = new GameHost();
	/**
	 * A new random id per test: the app reads it as the user id, and j05b registers a restaurant
	 * under it.
	 */
	private final String mUserId = UUID.randomUUID().toString();
	private GameTitleActivity mTitle;

	@Before
	public void startTitle() throws Exception
	{
		GameHost.startServer();
		// As in a fresh process after the splash: the title's once-per-process setup runs, the database is copied.
		for (String name : new String[] { "isRentevoLogicStart", "isMainActivityStart" })
			setStatic(GameTitleActivity.class, name, false);
		GameHost.freshDatabase(mApp);
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, mUserId);
		mTitle = mHost.launch(GameTitleActivity.class);
	}

	private static void setStatic(Class<?> pClass, String pName, Object pValue) throws Exception
	{
		Field field = pClass.getDeclaredField(pName);
		field.setAccessible(true);
		// The null target works because the fields are static.
		field.set(null, pValue);
	}

	private <T extends Activity> T touchTitleUntil(Class<T> pClass) throws Exception
	{
		GameHost.touch(mTitle, 400, 240);
		// Polls up to 200 times, 50 per step, and stops at the first matching activity on top.
		for (int i = 0; i < 200 && !pClass.isInstance(mHost.top()); i++)
			mHost.run(50);
		assertTrue(String.valueOf(mHost.top()), pClass.isInstance(mHost.top()));
		return pClass.cast(mHost.top());
	}

	private void unpackExpansionFile() throws Exception
	{
		GameHost.placeExpansionFile(mApp);
		GameHost.touch(mTitle, 400, 240);
		// Waits until the file is unpacked and the title is back on top, so the next touch reaches
		// the title.
		for (int i = 0; i < 200 && !(mApp.getUnzipCheck() && mHost.top() == mTitle); i++)
			mHost.run(50);
		assertTrue(mApp.getUnzipCheck());
	}

	@Test
	public void j03LiveButtonReachesStandInAndReportsNoLogin()
	{
		// J03
		RentevoLiveButton live = (RentevoLiveButton) mTitle.findViewById(R.id.buttonLive);
		assertTrue(live.isShown());
		live.performClick();
		assertEquals("Rentevo Live: sign-in unavailable", ShadowToast.getTextOfLatestToast());
		// 0 means not logged in; the ID and password both read "none".
		assertEquals(0, mTitle.isRentevoLiveLogined());
		assertEquals("none", new String(mTitle.getRentevoLiveID()));
		assertEquals("none", new String(mTitle.getRentevoLivePW()));
	}

	@Test
	public void j04RefusedDownloadThenPlacedFileIsUnpacked() throws Exception
	{
		// J04
		DownloaderActivity downloader = touchTitleUntil(DownloaderActivity.class);
		mHost.run(100);
		TextView status = (TextView) downloader.findViewById(R.id.statusText);
		assertEquals(mApp.getString(R.string.state_failed_unlicensed), status.getText().toString());
		downloader.findViewById(R.id.cancelButton).performClick();
		// The cancel finishes the downloader, and the title returns to the top.
		mHost.follow();
		assertEquals(mTitle, mHost.top());
		assertFalse(mApp.getUnzipCheck());

		unpackExpansionFile();
		assertTrue(mApp.getValidateZip());
		File files = new File(Environment.getExternalStorageDirectory(), "Android/data/" + mApp.getPackageName() + "/files");
		// Both checks need non-empty files, not just their paths.
		assertTrue(new File(files, "character/personal_avatar/Ch_0000.png").length() > 0);
		assertTrue(new File(files, "food/Korean/1_A0000.png").length() > 0);
	}

	@Test
	public void j05aNoNetworkWarnsThenUnknownUserChoosesRestaurant() throws Exception
	{
		// J05
		unpackExpansionFile();
		ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so it can be restored at 797 after the no-network case.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		NetworkWarningPopup warning = touchTitleUntil(NetworkWarningPopup.class);
		warning.findViewById(R.id.IB_OK).performClick();
		mHost.follow();
		assertEquals(mTitle, mHost.top());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		touchTitleUntil(SelectRestaurantActivity.class);
		// The user id comes from ANDROID_ID; -1 means this user has no restaurant yet.
		assertEquals(mUserId, mApp.getMyUserId());
		assertEquals(-1, mApp.getMyRestaurantId());
		assertFalse(GameTitleActivity.getMainActivityStart());
	}

	@Test
	public void j05bKnownUserEntersRestaurantWithStoredContext() throws Exception
	{
		// J05
		String name = "Pot" + mUserId.substring(0, 8);
		// Registered with the test's own user id, so login finds this restaurant.
		GameHost.register(name, 2, mUserId);
		unpackExpansionFile();
		MainActivity main = touchTitleUntil(MainActivity.class);

		int id = mApp.getMyRestaurantId();
		assertEquals(name, RestaurantInfo.getInfoFromLocalDBById(mApp, id).name);
		Intent intent = main.getIntent();
		assertEquals(GmContextInfo.getInfoFromLocalDB(mApp, id).context_body, intent.getStringExtra("gmContextBody"));
		assertEquals(mApp.getMyLastTimeStamp(), intent.getStringExtra("timestamp"));
		assertEquals(mApp.getAttendTimeStamp(), intent.getStringExtra("attendTimestamp"));
		assertTrue(intent.getStringExtra("timestamp") != null && intent.hasExtra("profileBundle"));
		// A first entry syncs with the server; the second entry below reports it did not.
		assertTrue(intent.getBooleanExtra("isSynchronized", false));

		// Back on the title, the local save is as new as the server's: only the required info is read.
		main.finish();
		mHost.follow();
		assertFalse(mTitle.isFinishing());
		main = touchTitleUntil(MainActivity.class);
		assertFalse(main.getIntent().getBooleanExtra("isSynchronized", true));

		// Started for a result: RESULT_OK closes the title.
		main.setResult(Activity.RESULT_OK);
		main.finish();
		mHost.follow();
		assertTrue(mTitle.isFinishing());
	}

	@Test
	public void j05cNewerVersionInNoticeAsksToUpdateAndExits() throws Exception
	{
		// J05
		Map<String, String> notice = new HashMap<String, String>();
		notice.put("type", "0");
		notice.put("force", "1");
		notice.put("message_body", "A new version is out.");
		notice.put("version_glo", "99.0.0");
		// Version 99.0.0 is above the installed one, and force is 1.
		GameServerStandIn.putNotice(notice);
		unpackExpansionFile();
		GameHost.touch(mTitle, 400, 240);
		AlertDialog dialog = null;
		// Waits up to 100 steps for the notice dialog to appear.
		for (int i = 0; i < 100 && dialog == null; i++)
		{
			mHost.run(50);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertEquals("A new version is out.", shadowOf(dialog).getMessage().toString());
		// The notice holds the game back: no activity is started while it shows.
		assertNull(shadowOf(mTitle).peekNextStartedActivity());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the button's click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(mTitle).getNextStartedActivity().getAction());
		// The positive button opens a view intent and closes the title.
		assertTrue(mTitle.isFinishing());
	}
}
