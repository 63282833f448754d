package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.restaurant.halldesign.DesignCursor;
import com.rentevo.restaurant.glo.restaurant.popup.*;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;


import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J43-J48: levels, missions, tutorial, prologue and review prompt, from MainActivity's hall. */
@RunWith(RobolectricTestRunner.class)
public class ProgressionTest
{
	private static final String TUTORIALS_DONE = done("tutorial_1_1") + done("tutorial_2_1") + done("tutorial_3_1") + done("tutorial_4_1");
	private final GameHost mHost = new GameHost();
	private MainActivity mMain;

	private static String mission(String pName, int pCount, int pComplete)
	{
		return "<mission name=\"" + pName + "\" count=\"" + pCount + "\" complete=\"" + pComplete + "\" />";
	}

	private static String done(String pName)
	{
		return mission(pName, 1, 1);
	}

	/** A new korean restaurant whose saved context holds pMissions. */
	private void enter(String pName, final String pMissions) throws Exception
	{
		mMain = mHost.enterMain(pName, 0, body -> body.replace("<missions>", "<missions>" + pMissions));
		mHost.run(500);
	}

	private <T extends View> T shown(Class<T> pClass)
	{
		T view = GameHost.find(mMain, pClass);
		return view != null && view.isShown() ? view : null;
	}

	private void tap(Object pEntity, boolean pHud) throws Exception
	{
		GameHost.tap(mMain, pEntity, pHud);
		mHost.run(300);
	}

	/** From the HUD's main button and shop button: buys the first item of tab pTab and places it at pColumn, 2. */
	private void buy(int pTab, int pColumn) throws Exception
	{
		mHost.click(mHost.openShop(mMain, pTab), R.id.interiorItem1);
		DesignCursor cursor = mMain.getMyHall().getHallDesignManager().getDesignCursor();
		InteriorSprite item = cursor.getAttachedSprite();
		float dx = item.getWidth() / 2, dy = item.getHeight() / 2;
		GameHost.touchScene(mMain, TouchEvent.ACTION_DOWN, item.getX() + dx, item.getY() + dy);
		GameHost.touchScene(mMain, TouchEvent.ACTION_MOVE, item.getXofTile(pColumn, 2) + dx, item.getYofTile(pColumn, 2) + dy);
		GameHost.touchScene(mMain, TouchEvent.ACTION_UP, item.getX() + dx, item.getY() + dy);
		mHost.run(100);
		tap(GameHost.field(cursor, "mOkSprite"), true);
		mHost.run(300);
	}

	private MissionInfo current(String pName)
	{
		for (MissionInfo info : mMain.getmMissionManager().getCurrentMissions())
			if (info.missionName.equals(pName))
				return info;
		return null;
	}

	/** Taps pButton whenever it takes taps while pPopup is shown, then checks pText showed every line of the arrays pPages. */
	private void tapThrough(View pPopup, int pButton, int pText, String... pPages) throws Exception
	{
		StringBuilder seen = new StringBuilder("|");
		for (int i = 0; i < 200 && pPopup.isShown(); i++)
		{
			if (pPopup.findViewById(pButton).isClickable())
			{
				seen.append(GameHost.text(pPopup, pText)).append('|');
				pPopup.findViewById(pButton).performClick();
			}
			mHost.run(100);
		}
		assertFalse(pPopup.isShown());
		for (String page : pPages)
			for (String line : mMain.getResources().getStringArray(mMain.getResources().getIdentifier(page, "array", mMain.getPackageName())))
				assertTrue(page + seen, seen.indexOf("|" + line + "|") >= 0);
	}

	/** OK on the mission complete popup showing pReward; returns the level-up popup that follows. */
	private LevelUpPopup completed(int pReward, String pRewardText, int pExp, int pLevel) throws Exception
	{
		MissionCompletePopup complete = shown(MissionCompletePopup.class);
		assertEquals(pRewardText, GameHost.text(complete, pReward));
		int coin = mMain.getHUD().getCoin(), cash = mMain.getHUD().getCash(), exp = mMain.getHUD().getExperience();
		mHost.click(complete, R.id.IB_MISSION_COMPLETE_OK);
		int reward = Integer.parseInt(pRewardText.substring(1));
		assertEquals(coin + (pReward == R.id.BT_REWARD_COIN ? reward : 0), mMain.getHUD().getCoin());
		assertEquals(cash + (pReward == R.id.BT_REWARD_CANDY ? reward : 0), mMain.getHUD().getCash());
		assertEquals(exp + pExp, mMain.getHUD().getExperience());
		assertEquals(pLevel, mMain.getHUD().getLevel());
		LevelUpPopup levelUp = shown(LevelUpPopup.class);
		assertEquals("" + pLevel, GameHost.text(levelUp, R.id.TV_LEVEL_UP_COTENT));
		return levelUp;
	}

	@Test
	public void j43j45MissionProgressCompletionAndLevelUp() throws Exception
	{
		// J45, J43: a dish put on to cook ("m") and a bought item ("b") each complete their mission; the experience raises the level
		enter("Progress", TUTORIALS_DONE + mission("korean_2_1", 1, 0) + done("korean_2_2") + mission("korean_3_1", 2, 0) + done("korean_3_2")
				+ done("korean_3_3"));
		KitchenSprite kitchen = (KitchenSprite) mMain.getMyHall().getOccupierOfFloorTile(8, 1);
		tap(GameHost.field(kitchen, "mMenuBookSprite"), false);
		tap(GameHost.field(mMain.getMyHall(), "mStartCookingButtonSprite"), true);
		mHost.click(kitchen.getMenuPopup(), R.id.LL_ALL_MENU_1);
		assertNull(current("korean_3_1"));
		assertEquals(1, MissionInfo.getInfoFromLocalDB(mMain, "korean_3_1").complete);
		assertEquals(1, mMain.getMyHall().getGmContext().getMissionMap().get("korean_3_1").complete);
		assertEquals(1, mMain.getHUD().getLevel());
		// 40 experience is level 3 (past 20, up to 50): 500 coins, no candy below level 4
		LevelUpPopup levelUp = completed(R.id.BT_REWARD_COIN, "+500", 40, 3);
		assertFalse(levelUp.findViewById(R.id.BT_REWARD_CANDY).isShown());
		int coin = mMain.getHUD().getCoin(), cash = mMain.getHUD().getCash();
		mHost.click(levelUp, R.id.IB_LEVEL_UP_OK);
		assertEquals(coin + 500, mMain.getHUD().getCoin());
		assertEquals(cash, mMain.getHUD().getCash());

		assertEquals(1, current("korean_2_1").performed_count);
		buy(0, 4);
		assertNull(current("korean_2_1"));
		// 3 for the table, 30 for the mission: 73 is level 4, which also pays a candy
		levelUp = completed(R.id.BT_REWARD_CANDY, "+1", 30, 4);
		coin = mMain.getHUD().getCoin();
		cash = mMain.getHUD().getCash();
		mHost.click(levelUp, R.id.IB_LEVEL_UP_OK);
		assertEquals(coin + 500, mMain.getHUD().getCoin());
		assertEquals(cash + 1, mMain.getHUD().getCash());
	}

	@Test
	public void j44MissionListDetailSkipAndPurchase() throws Exception
	{
		// J44: the HUD's mission button lists the missions; a row's detail skips for candy and opens the shop
		enter("Listing", TUTORIALS_DONE);
		assertNull(shown(EnterLoadingPopup.class));
		GameHost.touch(mMain, 60, 50);
		mHost.run(500);
		ViewGroup list = (ViewGroup) shown(MissionPopup.class).findViewById(R.id.LL_MISSION_LIST);
		assertEquals(3, list.getChildCount());
		assertEquals("A Cosy Hall", GameHost.text(list.getChildAt(1), R.id.missionName));
		mHost.click(list.getChildAt(1), R.id.missionInfo);

		ViewGroup rows = (ViewGroup) shown(MissionDetailPopup.class).findViewById(R.id.missionScroll);
		assertEquals(2, rows.getChildCount());
		View buyTwo = rows.getChildAt(0), buyTable = rows.getChildAt(1);
		assertEquals("Buy 2 items", GameHost.text(buyTwo, R.id.missionName));
		assertEquals("0 / 2", GameHost.text(buyTwo, R.id.achivedCount));
		assertEquals("2", GameHost.text(buyTwo, R.id.skipBtn));
		int cash = mMain.getHUD().getCash();
		mHost.click(buyTwo, R.id.skipBtn);
		assertEquals(cash - 2, mMain.getHUD().getCash());
		assertTrue(buyTwo.findViewById(R.id.completeLayout).isShown());
		assertEquals(1, MissionInfo.getInfoFromLocalDB(mMain, "korean_2_1").complete);
		assertNull(shown(MissionCompletePopup.class));

		assertEquals("Buy a Black table", GameHost.text(buyTable, R.id.missionName));
		mHost.click(buyTable, R.id.purchaseBtn);
		mHost.run(500);
		InteriorPopupLayout shop = shown(InteriorPopupLayout.class);
		assertEquals(InteriorPopupLayout.INTERIOR_TABLE * 2, ((TabHost) shop.findViewById(R.id.tabHost)).getCurrentTab());
	}

	@Test
	public void j44FailedLoadShowsMessage() throws Exception
	{
		// J44: a saved mission without its name fails the load: the message, and the loading popup goes
		enter("Broken", "<mission count=\"1\" complete=\"0\" />");
		assertEquals(mMain.getString(R.string.mainactivity_toast_msg_load_mission_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shown(EnterLoadingPopup.class));
	}

	@Test
	public void j46TutorialTypesItsPages() throws Exception
	{
		// J46: a finished tutorial mission opens the next tutorial, typed page by page from its arrays
		enter("Learner", "");
		buy(0, 4);
		mHost.click(shown(MissionCompletePopup.class), R.id.IB_MISSION_COMPLETE_OK);
		TutorialPopup tutorial = shown(TutorialPopup.class);
		assertFalse(mMain.mBackgroundMusic.isPlaying());
		tapThrough(tutorial, R.id.IB_TUTORIAL, R.id.TV_TUTORIAL_TEXT, "tutorial_food_text000", "tutorial_food_text01", "tutorial_food_text02",
				"tutorial_food_text03", "tutorial_food_text04");
		assertTrue(mMain.mBackgroundMusic.isPlaying());
	}

	@Test
	public void j47PrologueThenBusinessAndMissions() throws Exception
	{
		// J47: after registration the prologue's eight pages come first, then business and missions
		((GoldenMenuApplication) RuntimeEnvironment.getApplication()).setPrologue(true);
		enter("Newcomer", "");
		IntroStoryPopup story = shown(IntroStoryPopup.class);
		assertNotNull(shown(EnterLoadingPopup.class));
		assertFalse(mMain.getGuestManager().isStartBusinessNow);
		tapThrough(story, R.id.IB_PROLOGUE, R.id.TV_PROLOGUE_TEXT, "prologue_text00", "prologue_text01", "prologue_text02", "prologue_text03",
				"prologue_text04", "prologue_text05", "prologue_text06", "prologue_text07");
		assertTrue(mMain.getGuestManager().isStartBusinessNow);
		assertEquals(3, mMain.getmMissionManager().getCurrentMissions().size());
		assertNull(shown(EnterLoadingPopup.class));
		assertFalse(((GoldenMenuApplication) mMain.getApplication()).getPrologue());
	}

	@Test
	public void j48ReviewPromptAfterLastTutorial() throws Exception
	{
		// J48: the last tutorial mission done, the review prompt offers the store page; both buttons close it
		enter("Reviewer", done("tutorial_1_1") + done("tutorial_2_1") + done("tutorial_4_1"));
		buy(1, 4);
		mHost.click(shown(MissionCompletePopup.class), R.id.IB_MISSION_COMPLETE_OK);
		ReviewSelectPopup review = shown(ReviewSelectPopup.class);
		assertTrue(review.findViewById(R.id.IB_OK).performClick());
		Intent store = shadowOf(mMain).getNextStartedActivity();
		assertEquals("market://details?id=com.rentevo.restaurant.glo", store.getDataString());
		assertFalse(review.isShown());
		mMain.openReviewSelectPopup();
		mHost.run(100);
		shadowOf(mMain.getApplication()).checkActivities(true); // no app takes the store page
		assertTrue(review.findViewById(R.id.IB_OK).performClick());
		assertFalse(review.isShown());
		mMain.openReviewSelectPopup();
		mHost.run(100);
		assertTrue(review.isShown());
		mHost.click(review, R.id.IB_CANCEL);
		assertFalse(review.isShown());
	}
}
