/*
 * Robolectric tests that enter MainActivity through a GameHost the way the title's login does,
 * then check the hall built from the saved context, touch handling on the ZoomCamera, the HUD,
 * music, popups, pausing and saving to the server. Each test first calls mHost.enterMain, which
 * can rewrite the context body, and then calls mHost.run to let scheduled work and popup
 * animations go ahead. The static helpers read state back from the engine, camera, views and
 * server. awaitServerIndex polls the server because saves finish off the test thread.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.popup.CandyShopPopup;
import com.rentevo.restaurant.glo.restaurant.popup.EnterLoadingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ExitGamePopup;
import com.rentevo.restaurant.glo.restaurant.popup.LoadingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.MissionPopup;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J12-J19: the main screen's shell, entered as the title's login enters it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * JUnit builds a new instance for each test, so each test gets its own host.
	 */
	private final GameHost mHost = new GameHost();

	// The hall's interiors by class.
	private static void count(Entity pEntity, Map<String, Integer> pCounts)
	{
		// Only InteriorSprite instances are counted, keyed by simple class name. merge starts a
		// new key at 1 and adds 1 for each later match.
		if (pEntity instanceof InteriorSprite)
			pCounts.merge(pEntity.getClass().getSimpleName(), 1, Integer::sum);
		// Recursing into every child means sprites nested under other entities are counted too,
		// not only the scene's direct children.
		for (int i = 0; i < pEntity.getChildCount(); i++)
			count((Entity) pEntity.getChild(i), pCounts);
	}

	private static void touch(MainActivity pMain, int pAction, int pPointer, float pX, float pY)
	{
		// Sends the event straight to the engine in surface coordinates. No real MotionEvent is
		// passed with it.
		pMain.getEngine().onTouch(TouchEvent.obtain(pX, pY, pAction, pPointer, null));
	}

	private static float centerX(ZoomCamera pCamera)
	{
		// The visible centre is the midpoint of the camera's bounds, so it follows both scrolling
		// and zooming.
		return (pCamera.getMinX() + pCamera.getMaxX()) / 2;
	}

	private static float centerY(ZoomCamera pCamera)
	{
		return (pCamera.getMinY() + pCamera.getMaxY()) / 2;
	}

	private static float zoom(ZoomCamera pCamera)
	{
		// Zoom is 800 divided by the visible width. A width of 800 gives 1.0, and a width of about
		// 533.3 gives 1.5.
		return 800 / (pCamera.getMaxX() - pCamera.getMinX());
	}

	private static boolean shown(View pView)
	{
		// Checks only the view itself, not its ancestors: it must exist, be attached to a parent
		// and be VISIBLE.
		return pView != null && pView.getParent() != null && pView.getVisibility() == View.VISIBLE;
	}

	private static String serverIndex(int pRestaurantId) throws Exception
	{
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		// (?s) lets .* cross newlines, and the group keeps the digits after <saveIndex>. If the
		// tag is missing, replaceFirst returns the whole response unchanged.
		return api.httpRequest(api.getRequestForGetIndex(pRestaurantId)).replaceFirst("(?s).*<saveIndex>(\\d+)<.*", "$1");
	}

	// The save runs on its own thread: waits up to 5 s for the server to reach pIndex.
	private String awaitServerIndex(int pRestaurantId, String pIndex) throws Exception
	{
		// 50 polls of 100 ms each. The last read is returned even when it does not match, so the
		// caller's assertion shows the value actually seen.
		for (int i = 0; i < 50 && !pIndex.equals(serverIndex(pRestaurantId)); i++)
			mHost.run(100);
		return serverIndex(pRestaurantId);
	}

	@Test
	public void j12EnterBuildsContextHallHudAndHidesLoadingOnceMissionsLoad() throws Exception
	{
		// J12
		MainActivity main = mHost.enterMain("Blue Pot", 0, body -> body.replace("</walls>",
				"<wall_group name=\"000\"><wall x=\"7\" y=\"0\" d=\"0\" /></wall_group></walls>"));
		// A TreeMap sorts the keys, so toString gives the stable alphabetical string that the
		// assertion compares.
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		count(main.getMyHall().getScene(), counts);
		// The WallSprite count checks the wall group spliced into the context body above.
		assertEquals("{ChairSprite=3, CounterSprite=1, DecoSprite=1, DoorSprite=1, FoodServerSprite=2, KitchenSprite=1, MuralDecoSprite=1, "
				+ "TableSprite=3, WallSprite=1}", counts.toString());
		assertEquals(Constants.ChefNames[0], main.getMyHall().getChefInfo().name);
		List<String> texts = GameHost.texts(main);
		// The coin is shown with a thousands separator, so 10000 appears as "10,000".
		assertTrue(texts.toString(), texts.contains("Blue Pot") && texts.contains("10,000"));
		// The entry loading popup is GONE once the missions have loaded.
		assertEquals(View.GONE, GameHost.find(main, EnterLoadingPopup.class).getVisibility());
		assertNotNull(MainActivity.mFacebookApi);
	}

	@Test
	public void j13DragScrollsPinchZoomsInRangeTapReachesSpriteLongTouchDesigns() throws Exception
	{
		// J13
		MainActivity main = mHost.enterMain("Pan Pot", 0);
		ZoomCamera camera = main.getZoomCamera();
		float x0 = centerX(camera), y0 = centerY(camera);
		// A drag from (400,300) to (340,280) moves the finger by (-60,-20). The camera centre is
		// expected to move the opposite way, by (+60,+20).
		touch(main, TouchEvent.ACTION_DOWN, 0, 400, 300);
		touch(main, TouchEvent.ACTION_MOVE, 0, 380, 300);
		touch(main, TouchEvent.ACTION_MOVE, 0, 340, 280);
		touch(main, TouchEvent.ACTION_UP, 0, 340, 280);
		assertEquals(x0 + 60, centerX(camera), 0.5f);
		assertEquals(y0 + 20, centerY(camera), 0.5f);

		// Pointers 0 and 1 start 100 px apart, with the camera still at zoom 1 after the drag.
		touch(main, TouchEvent.ACTION_DOWN, 0, 300, 200);
		touch(main, TouchEvent.ACTION_DOWN, 1, 400, 200);
		// Spread to 140 px, the zoom becomes 140/100 = 1.4.
		touch(main, TouchEvent.ACTION_MOVE, 1, 440, 200);
		assertEquals(1.4f, zoom(camera), 0.01f);
		// Spread to 400 px would be 4.0, which is clamped to 1.5.
		touch(main, TouchEvent.ACTION_MOVE, 1, 700, 200);
		assertEquals(1.5f, zoom(camera), 0.01f);
		// Pinched to 10 px would be 0.1, which is clamped to 0.75. Together these pin the zoom
		// range at 0.75 to 1.5.
		touch(main, TouchEvent.ACTION_MOVE, 1, 310, 200);
		assertEquals(0.75f, zoom(camera), 0.01f);
		// Both pointers are lifted so the later tap starts a fresh single touch.
		touch(main, TouchEvent.ACTION_UP, 1, 310, 200);
		touch(main, TouchEvent.ACTION_UP, 0, 300, 200);

		MyHall hall = main.getMyHall();
		// World-to-screen conversion: subtract the camera minimum, then scale by the current zoom,
		// which is 0.75 here. The y point is taken 10 units above the centre of tile (2,5).
		float x = (hall.getFloorTileCenterX(2, 5) - camera.getMinX()) * zoom(camera);
		float y = (hall.getFloorTileCenterY(2, 5) - 10 - camera.getMinY()) * zoom(camera);
		// Only DOWN is sent, so the touch stays held.
		touch(main, TouchEvent.ACTION_DOWN, 0, x, y);
		assertTrue(main.getCurrentTouchedSprite() instanceof TableSprite);
		assertFalse(main.isDesignMode());
		// Holding for 1200 ms turns the touch into a long touch, which switches to design mode.
		// Design mode is then expected to stop business.
		mHost.run(1200);
		assertTrue(main.isDesignMode());
		assertFalse(main.getGuestManager().isStartBusinessNow);
	}

	@Test
	public void j14HudShowsRestaurantKeepsItInStepAndBarsOpenPopups() throws Exception
	{
		// J14
		MainActivity main = mHost.enterMain("Hud Pot", 0);
		assertTrue(GameHost.texts(main).containsAll(List.of("Hud Pot", "10,000", "10", "50", "Today 0/0")));
		// The HUD setters write through to the restaurant info as well as to the displayed text.
		main.getHUD().setCoin(12345);
		main.getHUD().setCash(7);
		assertEquals(12345, main.getRestaurantInfo().coin);
		assertEquals(7, main.getRestaurantInfo().cash);
		assertTrue(GameHost.texts(main).containsAll(List.of("12,345", "7")));

		// tapHud finds the HUD sprite by field name.
		GameHost.tapHud(main, "mStatusBarCandySprite");
		mHost.run(300);
		assertTrue(shown(GameHost.find(main, CandyShopPopup.class)));
		GameHost.tapHud(main, "mMainButtonSprite");
		mHost.run(1000);
		GameHost.tapHud(main, "mShopButtonSprite");
		mHost.run(300);
		assertTrue(shown(main.getInteriorPopupLayout()));
	}

	@Test
	public void j15MusicFollowsTheSettingsFlag() throws Exception
	{
		// J15
		MainActivity main = mHost.enterMain("Mute Pot", 0, body -> body.replace("background_music=\"1\"", "background_music=\"0\""));
		// The context's background_music="0" keeps music off from the start.
		assertFalse(main.mBackgroundMusic.isPlaying());
		// While the flag is off, resume does not start playback. Only after
		// setBackgroundMusic(true) does resume play.
		main.resumeBackgroundMusic();
		assertFalse(main.mBackgroundMusic.isPlaying());
		main.setBackgroundMusic(true);
		main.resumeBackgroundMusic();
		assertTrue(main.mBackgroundMusic.isPlaying());
		// An open tutorial popup pauses the music.
		main.openTutorialPopup(1);
		mHost.run(100);
		assertFalse(main.mBackgroundMusic.isPlaying());
		// No assertion here: each SoundType only has to play without throwing.
		for (MainActivity.SoundType sound : MainActivity.SoundType.values())
			main.playSound(sound);
	}

	@Test
	public void j16PopupsOpenAndCloseResultsReachTheirCallers() throws Exception
	{
		// J16
		MainActivity main = mHost.enterMain("Popup Pot", 0);
		main.openMissionPopup();
		mHost.run(100);
		MissionPopup missions = main.getMissionPopup();
		assertTrue(shown(missions));
		missions.findViewById(R.id.ib_close).performClick();
		// The mission popup is detached and cleared only after its closing runs, so 1000 ms are
		// run first.
		mHost.run(1000);
		assertNull(missions.getParent());
		assertNull(main.getMissionPopup());

		main.loadingPopup();
		mHost.run(100);
		assertTrue(shown(GameHost.find(main, LoadingPopup.class)));
		main.invisibleLoadingPopup();
		mHost.run(100);
		assertFalse(shown(GameHost.find(main, LoadingPopup.class)));

		MyHall hall = main.getMyHall();
		KitchenSprite kitchen = null;
		// Scans only the scene's direct children and stops at the first KitchenSprite.
		for (int i = 0; kitchen == null; i++)
			if (hall.getScene().getChild(i) instanceof KitchenSprite)
				kitchen = (KitchenSprite) hall.getScene().getChild(i);
		hall.getFoodManager().showMenu(kitchen);
		assertTrue(main.mPopupOpen);
		// Request 9 is the menu result. A cancel clears mPopupOpen and leaves the kitchen without
		// food.
		main.onResult(9, Activity.RESULT_CANCELED, new Bundle());
		assertFalse(main.mPopupOpen);
		assertNull(kitchen.getFood());
		hall.getFoodManager().showMenu(kitchen);
		FoodInfo food = FoodInfo.getArrayFromLocalDB(main).get(0);
		Bundle chosen = new Bundle();
		chosen.putString("Foodname", food.name);
		// OK with a Foodname puts that dish on the kitchen. The coin drops from 10000 by the
		// dish's coin_consumed.
		main.onResult(9, Activity.RESULT_OK, chosen);
		assertEquals(food.name, kitchen.getFood().getFoodInfo().name);
		assertEquals(10000 - food.coin_consumed, main.getHUD().getCoin());

		// Cancelled results with a null bundle for these request codes must not throw.
		for (int code : new int[] { 1, 2, 3, 4, 7 })
			main.onResult(code, Activity.RESULT_CANCELED, null);
		Bundle item = new Bundle();
		item.putString("InteriorName", "000");
		item.putInt("InteriorType", 4);
		item.putInt("Index", 0);
		// Request 5 with an interior name, type and index enters design mode.
		main.onResult(5, Activity.RESULT_OK, item);
		assertTrue(main.isDesignMode());
	}

	@Test
	public void j17PauseStopsBusinessAndMusicAndSavesResumeRestarts() throws Exception
	{
		// J17, J18 (saved on pause)
		MainActivity main = mHost.enterMain("Sleep Pot", 0);
		MyHall hall = main.getMyHall();
		// 500 ms lets business and music start after entry.
		mHost.run(500);
		assertTrue(main.getGuestManager().isStartBusinessNow && main.mBackgroundMusic.isPlaying());
		mHost.goHome();
		assertFalse(main.getGuestManager().isStartBusinessNow || main.mBackgroundMusic.isPlaying());
		// The pause saves the game, moving the server's save index from 0 to 1.
		assertEquals("1", awaitServerIndex(main.getRestaurantInfo().restaurant_id, "1"));
		mHost.comeBack();
		assertTrue(main.getGuestManager().isStartBusinessNow && main.mBackgroundMusic.isPlaying());
		// Resuming keeps the same hall object and the same coin.
		assertSame(hall, main.getCurrentHall());
		assertEquals(10000, main.getHUD().getCoin());
	}

	@Test
	public void j18SaveGameSendsRestaurantAndContextWithNextIndex() throws Exception
	{
		// J18
		MainActivity main = mHost.enterMain("Save Pot", 0);
		int id = main.getRestaurantInfo().restaurant_id;
		// A newly registered restaurant starts at save index 0.
		assertEquals("0", serverIndex(id));
		main.getHUD().setCoin(4321);
		main.saveGame();
		assertEquals("1", awaitServerIndex(id, "1"));
		GmContextInfo local = GmContextInfo.getInfoFromLocalDB(main, id);
		// The local context row gets the same index, and the server holds the same context body.
		assertEquals(1, local.save_index);
		assertEquals(local.context_body, GameHost.serverContext(id));
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		// The restaurant info is sent with the context, so the server sees the coin set before
		// saving.
		assertTrue(api.httpRequest(api.getRequestForGetRestaurantInfo(id)).contains("<coin>4321</coin>"));
	}

	@Test
	public void j19BackCancelHidesOkSavesAndEndsGameAndTitle() throws Exception
	{
		// J19
		MainActivity main = mHost.enterMain("Exit Pot", 0);
		int id = main.getRestaurantInfo().restaurant_id;
		main.onBackPressed();
		ExitGamePopup popup = GameHost.find(main, ExitGamePopup.class);
		assertTrue(shown(popup));
		popup.findViewById(R.id.IB_CANCEL).performClick();
		// The cancel closes the popup and the activity keeps running.
		mHost.run(1000);
		assertFalse(shown(popup));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		GameHost.find(main, ExitGamePopup.class).findViewById(R.id.IB_OK).performClick();
		// OK finishes at once with RESULT_OK, while the save completes afterwards off the test
		// thread.
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals("1", awaitServerIndex(id, "1"));
		// After 200 ms no activity is left on top, and the shared database is closed.
		mHost.run(200);
		assertNull(mHost.top());
		assertFalse(DatabaseOpenHelper.getInstance(main).getmDb().isOpen());
	}
}
