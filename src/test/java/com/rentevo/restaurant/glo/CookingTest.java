/*
 * Drives cooking in the player's own hall through simulated taps, then checks HUD totals, food
 * states, the saved hall context and the server's cook counts. Each test first calls start, which
 * enters the main screen with the server's restaurant body rewritten and sets mMain and mHall,
 * which every helper reads. The helpers are built on tap: openMenu, cook, speedUp and serve each
 * tap the kitchen or a HUD button and advance the host clock. Each one expects the kitchen's food
 * in the state the helper before it left, so they must run in order.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.View;

import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.localdb.CookAchievementInfo;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.popup.*;
import com.rentevo.restaurant.glo.restaurant.sprites.*;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cooking in the player's hall (J28-J34), through taps on the kitchen, its buttons and the serving tables. */
@RunWith(RobolectricTestRunner.class)
public class CookingTest
{
	/**
	 * Each run call advances game time by the given milliseconds. The cooking checks depend on
	 * this, for example run(5500) outlasting a 5 s cook.
	 */
	private final GameHost mHost = new GameHost();
	/**
	 * Set by start and read by every helper, so start must be called before any of them.
	 */
	private MainActivity mMain;
	private MyHall mHall;

	/**
	 * Enters a new korean hall (kitchen 005 at 8,1; serving tables at 8,3 and 9,3), its context
	 * changed by the pairs in pReplace (text, replacement), the server's cook counts being pCooks.
	 */
	private KitchenSprite start(String pName, final String pCooks, final String... pReplace) throws Exception
	{
		// The lambda rewrites the restaurant body before the game reads it. When pCooks is given,
		// it first stores those cook counts on the server for the restaurant id found in the body,
		// so the game loads them on entry.
		mMain = mHost.enterMain(pName, 0, body -> {
			if (pCooks != null)
			{
				GoldenMenuApiRequest api = new GoldenMenuApiRequest();
				api.httpRequest(api.getRequestForPutCookAchivement(GameHost.restaurantId(body), 0, pCooks));
			}
			// pReplace is read in (text, replacement) pairs. String.replace changes every
			// occurrence, and the pairs apply in order, so a later pair sees the result of the
			// earlier ones.
			for (int i = 0; i < pReplace.length; i += 2)
				body = body.replace(pReplace[i], pReplace[i + 1]);
			return body;
		});
		mHost.run(500);
		mHall = mMain.getMyHall();
		// The cast fails if the replacements leave anything other than a kitchen on tile 8,1.
		return (KitchenSprite) mHall.getOccupierOfFloorTile(8, 1);
	}

	private static String food(String pName, int pX, int pY, int pState, int pQuantity, int pSecondsAgo)
	{
		// t is the local-time start stamp, pSecondsAgo before now; for example 302 dates the dish
		// 302 seconds back. The 1000L keeps the millisecond product in long arithmetic.
		return "<food_group name=\"" + pName + "\"><food x=\"" + pX + "\" y=\"" + pY + "\" s=\"" + pState + "\" q=\"" + pQuantity + "\" t=\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - pSecondsAgo * 1000L)) + "\" /></food_group>";
	}

	/** A tap at pX, pY on pEntity (the HUD lies in camera coordinates). */
	private void tap(Object pEntity, float pX, float pY, boolean pHud) throws Exception
	{
		// Maps the entity-local point to the scene. World sprites are then converted to camera
		// coordinates, while HUD entities already live in camera space.
		float[] p = ((IEntity) pEntity).convertLocalToSceneCoordinates(pX, pY);
		if (!pHud)
			p = mMain.getZoomCamera().convertSceneToCameraCoordinates(p[0], p[1]);
		GameHost.touch(mMain, p[0], p[1]);
		mHost.run(200);
	}

	private void tapButton(String pName) throws Exception
	{
		// Buttons are private fields of the hall, looked up by name and tapped at 50,30 of their
		// own area in HUD coordinates.
		tap(GameHost.field(mHall, pName), 50, 30, true);
	}

	/** A tap on the kitchen's dish: its ingredients while preparing or complete, else its pot. */
	private void tapDish(KitchenSprite pKitchen) throws Exception
	{
		int state = pKitchen.getFood().getFoodState();
		boolean ingredient = state < 2 || state == 3;
		// Picks the index in mFoodSpriteList. States 0 and 1 map to sprites 0 and 1, state 3 to
		// sprite 2, and any other state s to sprite s + 2 (state 2 gives sprite 4). Ingredients
		// are tapped at 62,100 and the pot at 62,82.
		tap(((List<?>) GameHost.field(pKitchen, "mFoodSpriteList")).get(ingredient ? (state == 3 ? 2 : state) : state + 2), 62, ingredient ? 100 : 82, false);
	}

	private <T extends View> T shown(Class<T> pClass)
	{
		T view = GameHost.find(mMain, pClass);
		// Returns null both when no view of the class is attached and when one is attached but not
		// visible, so assertNull(shown(...)) also passes for a popup that was only hidden.
		return view != null && view.getVisibility() == View.VISIBLE ? view : null;
	}

	/** The menu book, then the "cook" guide button. */
	private MenuPopup openMenu(KitchenSprite pKitchen) throws Exception
	{
		// The menu-book tap must make the start-cooking button visible, as asserted, before that
		// button can be tapped. The popup returned is the kitchen's own MenuPopup.
		tap(GameHost.field(pKitchen, "mMenuBookSprite"), 32, 32, false);
		assertTrue(mHall.isStartCookingButtonSpriteVisible(pKitchen));
		tapButton("mStartCookingButtonSprite");
		return pKitchen.getMenuPopup();
	}

	/** Chooses pSlot's dish, prepares it twice and starts cooking it. */
	private void cook(KitchenSprite pKitchen, int pSlot) throws Exception
	{
		// Choosing the slot places the dish in its first prepare state. The two cook-button taps
		// must bring it to cooking, as the final assertion checks.
		mHost.click(openMenu(pKitchen), pSlot);
		tapButton("mCookButtonSprite");
		tapButton("mCookButtonSprite");
		assertEquals(Food.FoodState_Cook, pKitchen.getFood().getFoodState());
	}

	private void speedUp(KitchenSprite pKitchen) throws Exception
	{
		// A tap on a cooking dish opens CookingPopup, and its fast-cook button finishes the dish.
		// The 700 ms run lets it reach the complete state before the check.
		tapDish(pKitchen);
		mHost.click(shown(CookingPopup.class), R.id.IB_FAST_COOK);
		mHost.run(700);
		assertEquals(Food.FoodState_Complete, pKitchen.getFood().getFoodState());
	}

	private void serve(KitchenSprite pKitchen) throws Exception
	{
		// The serve button must be showing for the complete dish. Tapping it sends the dish to a
		// table, or, when all tables are full, leaves it in the kitchen and shows
		// FullServingTablePopup.
		tapDish(pKitchen);
		assertTrue(mHall.isServeFoodButtonSpriteVisible(pKitchen));
		tapButton("mServeFoodButtonSprite");
	}

	private FoodServerSprite table(int pColumn)
	{
		// Serving tables sit on row 3; the cast fails for any other occupier there.
		return (FoodServerSprite) mHall.getOccupierOfFloorTile(pColumn, 3);
	}

	@Test
	public void menuPlacesAffordableDishAndRefusesOneTooDear() throws Exception
	{
		// J28
		KitchenSprite kitchen = start("Menu", null);
		MenuPopup menu = openMenu(kitchen);
		assertEquals("Bibimbap", GameHost.text(menu, R.id.TV_ALL_FOODNAME_1));
		assertEquals("50", GameHost.text(menu, R.id.TV_ALL_PRICE_1));
		assertEquals("10 sec", GameHost.text(menu, R.id.TV_ALL_COOKING_TIME_1));
		// Slot 3 is locked and shows the level it needs.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.LL_LOCK_3).getVisibility());
		assertEquals("LEVEL 3", GameHost.text(menu, R.id.TV_NEEDED_LEVEL_3));
		// The arrows page the menu; paging back left makes slot 1 Bibimbap again for the taps
		// below.
		mHost.click(menu, R.id.IB_RIGHT_ARROW);
		assertEquals("Sweet rice cake", GameHost.text(menu, R.id.TV_ALL_FOODNAME_1));
		mHost.click(menu, R.id.IB_LEFT_ARROW);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.rentevo.restaurant.glo/files/food/Korean/1_F0000.png").isFile());

		// With 40 coins the 50-coin dish is refused: the lack popup shows, and neither the kitchen
		// nor the coin total changes.
		mMain.getHUD().setCoin(40);
		mHost.click(menu, R.id.LL_ALL_MENU_1);
		assertNotNull(shown(LackCoinCashPopup.class));
		assertNull(kitchen.getFood());
		assertEquals(40, mMain.getHUD().getCoin());

		// With 1000 coins the dish is placed and the menu hides. 1000 - 50 = 950 remain, a -50
		// text is shown, and the saved context gains a food_group for dish 1.
		mMain.getHUD().setCoin(1000);
		mHost.click(menu, R.id.LL_ALL_MENU_1);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals("Bibimbap", kitchen.getFood().getFoodInfo().food_name_en);
		assertEquals(Food.FoodState_Prepare_1, kitchen.getFood().getFoodState());
		assertEquals(950, mMain.getHUD().getCoin());
		assertTrue(GameHost.texts(mMain).contains("-50"));
		assertTrue(mHall.getGmContext().toString().contains("<food_group name=\"1\">"));
	}

	@Test
	public void preparingAndCookingCompletesTheDishOnTheKitchensTime() throws Exception
	{
		// J29: a turbo stove (025) halves the 10 s of Bibimbap
		KitchenSprite kitchen = start("Prepare", null, "name=\"005\"", "name=\"025\"");
		mHost.click(openMenu(kitchen), R.id.LL_ALL_MENU_1);
		Food food = kitchen.getFood();
		// Each prepare tap gives 2 experience, so the total is 2 after the first tap and 4 after
		// the second. The second tap also starts cooking and sets start_cook_time.
		tapDish(kitchen);
		assertEquals(Food.FoodState_Prepare_2, food.getFoodState());
		assertEquals(2, mMain.getHUD().getExperience());
		assertTrue(GameHost.texts(mMain).contains("+2"));
		tapDish(kitchen);
		assertEquals(Food.FoodState_Cook, food.getFoodState());
		assertEquals(4, mMain.getHUD().getExperience());
		assertNotNull(food.getFoodElement().start_cook_time);
		// Half of Bibimbap's 10 s is 5 s; allowing for time already passed, 4 to 5 seconds remain.
		assertTrue(food.getRemainCookingTime() <= 5 && food.getRemainCookingTime() >= 4);
		// A tap while cooking leaves the state as it is.
		tapDish(kitchen);
		assertEquals(Food.FoodState_Cook, food.getFoodState());
		mHost.run(5500);
		assertEquals(Food.FoodState_Complete, food.getFoodState());
	}

	@Test
	public void cookingPopupSwitchesTheDishOrSpeedsItUpForCash() throws Exception
	{
		// J30
		KitchenSprite kitchen = start("Switch", null);
		cook(kitchen, R.id.LL_ALL_MENU_1);
		tapDish(kitchen);
		CookingPopup popup = shown(CookingPopup.class);
		assertEquals("Bibimbap", GameHost.text(popup, R.id.TV_FOOD_NAME));
		assertTrue(GameHost.text(popup, R.id.TV_REMAIN_TIME).matches("[1-9]s"));
		mHost.click(popup, R.id.IB_OTHER_FOOD_COOK);
		MenuPopup menu = kitchen.getMenuPopup();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Picking slot 2 from the popup's menu replaces Bibimbap with Kimchi stew and drops dish
		// 1's food_group from the saved context.
		mHost.click(menu, R.id.LL_ALL_MENU_2);
		assertEquals("Kimchi stew", kitchen.getFood().getFoodInfo().food_name_en);
		assertFalse(mHall.getGmContext().toString().contains("<food_group name=\"1\">"));
		// Two dish taps prepare the new dish and start it cooking, so speedUp finds CookingPopup.
		// After that, cash stands at 5.
		tapDish(kitchen);
		tapDish(kitchen);
		speedUp(kitchen);
		assertEquals(5, mMain.getHUD().getCash());
	}

	@Test
	public void servedDishGoesToATableMergesWithTheSameDishAndCountsTheCook() throws Exception
	{
		// J31
		KitchenSprite kitchen = start("Serve", null);
		cook(kitchen, R.id.LL_ALL_MENU_1);
		speedUp(kitchen);
		serve(kitchen);
		assertNull(kitchen.getFood());
		// The dish may land on either table, so the test keeps whichever took it.
		FoodServerSprite table = table(8).getAttachedFood() != null ? table(8) : table(9);
		// The first serving puts 10 servings on the table and brings experience to 6.
		assertEquals(10, table.getAttachedFood().getResidualQuantity());
		assertEquals(6, mMain.getHUD().getExperience());
		cook(kitchen, R.id.LL_ALL_MENU_1);
		speedUp(kitchen);
		serve(kitchen);
		// A second Bibimbap merges into the same table (10 + 10 = 20), and the other table stays
		// empty.
		assertEquals(20, table.getAttachedFood().getResidualQuantity());
		assertNull(table(table.getColumn() == 8 ? 9 : 8).getAttachedFood());
		assertTrue(mHall.getGmContext().toString().contains("<food x=\"" + table.getColumn() + "\" y=\"3\" s=\"6\" q=\"20\""));
		// After a second, the count "1,2" (dish 1, two cooks) is in the local database and on the
		// server.
		mHost.run(1000);
		int id = mMain.getRestaurantInfo().restaurant_id;
		assertEquals("1,2", CookAchievementInfo.getInfoFromLocalDB(mMain, id).cook_achievement);
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		assertTrue(api.httpRequest(api.getRequestForGetCookAchivement(id)).contains("1,2"));
	}

	@Test
	public void fullServingTablesKeepTheDishUntilTheServingTablePopupTrashesOne() throws Exception
	{
		// J31 with every table full, then J33
		KitchenSprite kitchen = start("Full", null, "<foods>", "<foods>" + food("2", 8, 3, 6, 20, 0) + food("3", 9, 3, 6, 30, 0));
		cook(kitchen, R.id.LL_ALL_MENU_1);
		speedUp(kitchen);
		serve(kitchen);
		FullServingTablePopup full = shown(FullServingTablePopup.class);
		assertNotNull(full);
		// Serving onto full tables leaves the dish complete in the kitchen.
		assertEquals(Food.FoodState_Complete, kitchen.getFood().getFoodState());
		mHost.click(full, R.id.IB_FULL_FOOD_OK);
		mHost.run(500);
		assertNull(shown(FullServingTablePopup.class));

		FoodServerSprite table = table(9);
		// Tapping table 9 opens its popup with dish 3's name and remaining servings. Trashing the
		// dish clears the table and its food_group, after which the kept Bibimbap can be served
		// there.
		tap(table, 41, 60, false);
		ServingTablePopup popup = shown(ServingTablePopup.class);
		assertEquals("Bulgogi", GameHost.text(popup, R.id.TV_PUT_FOOD));
		assertEquals(table.getAttachedFood().getResidualQuantity() + " servings left", GameHost.text(popup, R.id.TV_REMAIN_FOOD_COUNT));
		mHost.click(popup, R.id.IB_ST_TRASH_FOOD);
		assertNull(table.getAttachedFood());
		assertFalse(mHall.getGmContext().toString().contains("<food_group name=\"3\">"));
		serve(kitchen);
		assertEquals("Bibimbap", table.getAttachedFood().getFoodInfo().food_name_en);
	}

	@Test
	public void decayedDishIsRecookedForCashOrThrownAway() throws Exception
	{
		// J32: Bibimbap (10 s) decays 310 s after its cook started, a dish left over an hour is at its second stage, a cool stove (021) keeps its dish
		KitchenSprite kitchen = start("Decay", null, "<foods>", "<foods>" + food("1", 8, 1, 3, 10, 302) + food("2", 1, 1, 3, 20, 4000) + food("3", 2, 1, 3, 30, 4000),
				"</kitchens>", "<kitchen_group name=\"021\"><kitchen x=\"2\" y=\"1\" d=\"0\" /></kitchen_group></kitchens>",
				"<kitchen x=\"8\"", "<kitchen x=\"1\" y=\"1\" d=\"0\" /><kitchen x=\"8\"");
		KitchenSprite old = (KitchenSprite) mHall.getOccupierOfFloorTile(1, 1), cool = (KitchenSprite) mHall.getOccupierOfFloorTile(2, 1);
		Food food = kitchen.getFood();
		assertEquals(Food.FoodState_Complete, food.getFoodState());
		// Polls in 100 ms steps, at most 10 s in all, until dish 1 leaves the complete state. With
		// 302 of its 310 s gone, it should decay after about 8 s.
		for (int i = 0; i < 100 && food.getFoodState() == Food.FoodState_Complete; i++)
			mHost.run(100);
		assertEquals(Food.FoodState_Decay_1, food.getFoodState());
		assertEquals(Food.FoodState_Decay_2, old.getFood().getFoodState());
		assertEquals(Food.FoodState_Complete, cool.getFood().getFoodState());

		tapDish(kitchen);
		DecayPopup popup = shown(DecayPopup.class);
		assertEquals("Bibimbap", GameHost.text(popup, R.id.TV_DECAY_FOOD));
		// Re-cooking through DecayPopup restores the complete state, and cash then stands at 5.
		mHost.click(popup, R.id.IB_REFOOD);
		mHost.run(500);
		assertEquals(Food.FoodState_Complete, food.getFoodState());
		assertEquals(5, mMain.getHUD().getCash());

		// Trashing the old kitchen's dish empties that kitchen and removes dish 2's food_group.
		tapDish(old);
		mHost.click(shown(DecayPopup.class), R.id.IB_TRASH_FOOD);
		mHost.run(500);
		assertNull(old.getFood());
		assertFalse(mHall.getGmContext().toString().contains("<food_group name=\"2\">"));
	}

	@Test
	public void dishLoadedAtFirstDecayStaysThereForTheHour() throws Exception
	{
		// J32: a dish saved at its first decay stage 400 s after its cook started
		KitchenSprite kitchen = start("Decay1", null, "<foods>", "<foods>" + food("1", 8, 1, 4, 10, 400));
		// Two seconds of play must leave the dish in its first decay stage rather than advance it.
		mHost.run(2000);
		assertEquals(Food.FoodState_Decay_1, kitchen.getFood().getFoodState());
	}

	@Test
	public void masteringATenthDishRewardsItAndRaisesTheCookLicence() throws Exception
	{
		// J34: nine dishes mastered (160 cooks each), Bibimbap one cook short
		KitchenSprite kitchen = start("Master", "1,159,2,160,3,160,4,160,5,160,1006,160,1007,160,1008,160,1009,160,1010,160");
		assertEquals(9, mMain.getHUD().getCookMasterCount());
		cook(kitchen, R.id.LL_ALL_MENU_1);
		speedUp(kitchen);
		serve(kitchen);
		mHost.run(500);
		// The master popup shows the fourth star and a +1 reward.
		CookMasterPopup master = shown(CookMasterPopup.class);
		assertEquals(View.VISIBLE, master.findViewById(R.id.cook_master_star4).getVisibility());
		assertEquals("+1", GameHost.text(master, R.id.BT_REWARD_COIN));
		int coin = mMain.getHUD().getCoin(), exp = mMain.getHUD().getExperience();
		// OK raises cash to 6, experience by 202 in all, and the master count to 10.
		mHost.click(master, R.id.IB_VISIT_OK);
		assertEquals(6, mMain.getHUD().getCash());
		assertEquals(exp + 2 + 200, mMain.getHUD().getExperience());
		assertEquals(10, mMain.getHUD().getCookMasterCount());
		mHost.run(500);
		// The tenth master earns the licence popup and moves the HUD licence sprite to tile 1.
		CookLicenseLevelUpPopup licence = shown(CookLicenseLevelUpPopup.class);
		assertEquals("You earned a new cook licence: Korean Line Cook!", GameHost.text(licence, R.id.TV_LEVEL_UP_COMMENT));
		assertEquals(1, ((org.anddev.andengine.entity.sprite.AnimatedSprite) GameHost.field(mMain.getHUD(), "mCookLicenseSprite")).getCurrentTileIndex());
		mHost.click(licence, R.id.IB_LEVEL_UP_OK);
		// Despite the double tap, the licence pays once: cash goes from 6 to 7 and coins rise by
		// 1000.
		licence.findViewById(R.id.IB_LEVEL_UP_OK).performClick(); // a second tap during the close animation
		assertEquals(7, mMain.getHUD().getCash());
		assertEquals(coin + 1000, mMain.getHUD().getCoin());
	}
}
