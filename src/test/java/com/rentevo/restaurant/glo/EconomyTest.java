/*
 * Exercises the daily reward, roulette, candy shop, publisher gifts and billing from the main
 * screen. The checks cover HUD coin and candy totals, the application's attendance count, toasts,
 * and what GameServerStandIn records. Each test sets mMain on entry, and the helpers read it. buy
 * opens the shop from a HUD sprite and follows it to the activity that ends on top, and top and
 * visible read views under the content root. The paid test shadows billing and clears
 * BillingService's static sService before entering.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.host.PaidBilling;
import com.rentevo.restaurant.glo.iap.BillingService;
import com.rentevo.restaurant.glo.restaurant.popup.CandyShopPopup;
import com.rentevo.restaurant.glo.restaurant.popup.DailyRewardPopup;
import com.rentevo.restaurant.glo.restaurant.popup.LackCoinCashPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ReviewSelectPopup;
import com.rentevo.restaurant.glo.restaurant.popup.RoullettePopup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServerStandIn;

/** J56-J60: daily reward, roulette, candy shop, purchases and billing, on the main screen entered through the title. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.vending.billing") // one sandbox (and server stand-in) for the paid test too
public class EconomyTest
{
	private final GameHost mHost = new GameHost();
	/**
	 * The Robolectric application holds the attendance count that the daily reward reads and
	 * advances.
	 */
	private final GoldenMenuApplication mApp = (GoldenMenuApplication) RuntimeEnvironment.getApplication();
	private MainActivity mMain;

	/** Enters as a player whose last attendance was yesterday, on day pLastDay of the run (0: none yet). */
	private void enterNextDay(String pName, int pLastDay) throws Exception
	{
		// The count is set before entry, and the saved attend_timestamp is rewritten to yesterday
		// at 09:00, so entry is the first of a new day. replaceFirst changes only the first such
		// attribute.
		mApp.setAttendCount(pLastDay);
		String yesterday = LocalDate.now().minusDays(1) + " 09:00:00";
		mMain = mHost.enterMain(pName, 0, body -> body.replaceFirst("attend_timestamp=\"[^\"]*\"", "attend_timestamp=\"" + yesterday + "\""));
		mHost.run(500);
	}

	private void click(View pRoot, int pId)
	{
		assertTrue(pRoot.findViewById(pId).performClick());
	}

	/** The shop on the tab the HUD sprite opens; a button of it starts PurchaseDlg (a candy purchase runs on by itself). */
	private Activity buy(String pHudSprite, int pButton) throws Exception
	{
		// After the HUD tap, pButton is clicked in CandyShopPopup, and follow moves to the
		// activity it starts. For the candy charge button only, the loop waits up to 4 s (40 × 100
		// ms) for control to return to mMain. Whichever activity is then on top is returned.
		GameHost.tapHud(mMain, pHudSprite);
		mHost.run(100);
		click(GameHost.find(mMain, CandyShopPopup.class), pButton);
		mHost.follow();
		for (int i = 0; i < 40 && pButton == R.id.IB_CHARGE_CANDY_1 && mHost.top() != mMain; i++)
			mHost.run(100);
		return mHost.top();
	}

	/** The popup added last. */
	private View top()
	{
		// Popups are added as children of the content view, so the last child is the one opened
		// last.
		ViewGroup content = (ViewGroup) mMain.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static boolean visible(View pRoot, int pId)
	{
		// pId must exist under pRoot, since a null from findViewById would throw here.
		return pRoot.findViewById(pId).getVisibility() == View.VISIBLE;
	}

	@Test
	public void j56FirstEntryOfTheDayMarksDayOneAndGivesItsCoins() throws Exception
	{
		// J56
		enterNextDay("Day One", 0);
		DailyRewardPopup daily = GameHost.find(mMain, DailyRewardPopup.class);
		// With no day marked yet, day 1 shows neither its unknown nor its passed mark, while day 2
		// shows both.
		assertFalse(visible(daily, R.id.daily_reward_unknown1) || visible(daily, R.id.daily_reward_passed1));
		assertTrue(visible(daily, R.id.daily_reward_unknown2) && visible(daily, R.id.daily_reward_passed2));
		int coin = mMain.getHUD().getCoin();
		click(daily, R.id.bt_ok);
		// a second tap, by touch, during the close animation
		daily.findViewById(R.id.bt_ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		daily.findViewById(R.id.bt_ok).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling the main looper runs the queued click and close callbacks before the totals are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// 100 coins are credited once despite the two taps, and day 1 is recorded with today's
		// date.
		assertEquals(coin + 100, mMain.getHUD().getCoin());
		assertEquals(1, mApp.getAttendCount());
		assertTrue(mMain.getMyHall().getGmContext().getAttendTimestamp().startsWith(LocalDate.now().toString()));
	}

	@Test
	public void j56SecondEntryTheSameDayGivesNothing() throws Exception
	{
		// J56
		enterNextDay("Day Twice", 2);
		int id = mMain.getRestaurantInfo().restaurant_id;
		click(GameHost.find(mMain, DailyRewardPopup.class), R.id.bt_ok);
		int coin = mMain.getHUD().getCoin();
		// Back, then OK, leaves the game. Re-entering the same restaurant by id on the same day
		// shows no reward popup and leaves coins as they were, with the count staying at 3.
		mMain.onBackPressed();
		mMain.findViewById(R.id.IB_OK).performClick();
		mHost.run(1000);
		mMain = mHost.enterMain(id);
		mHost.run(500);
		assertNull(GameHost.find(mMain, DailyRewardPopup.class));
		assertEquals(coin, mMain.getHUD().getCoin());
		assertEquals(3, mApp.getAttendCount());
	}

	@Test
	public void j57DaySevenSpinsTheRouletteAndOkCreditsThePrize() throws Exception
	{
		// J57
		enterNextDay("Day Seven", 6);
		// With count 6 before entry, OK on the daily popup opens the roulette for day 7.
		click(GameHost.find(mMain, DailyRewardPopup.class), R.id.bt_ok);
		RoullettePopup roulette = GameHost.find(mMain, RoullettePopup.class);
		int coin = mMain.getHUD().getCoin(), candy = mMain.getHUD().getCash(), store = mMain.getItemCountInStore();
		click(roulette, R.id.roulletteStopBt);
		// 8.5 s of looper time lets the wheel stop before the host runs on to the prize popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
		mHost.run(1500);
		assertTrue(visible(roulette, R.id.receivePop));
		String prize = ((TextView) roulette.findViewById(R.id.priceText)).getText().toString();
		// The prize reads as "N X". Since the prize may be coins, candy or a stored item, N is
		// checked against the combined rise of all three.
		int amount = Integer.parseInt(prize.replace(" X", ""));
		click(roulette, R.id.ok_bt);
		assertEquals(amount, mMain.getHUD().getCoin() - coin + mMain.getHUD().getCash() - candy + mMain.getItemCountInStore() - store);
		mHost.run(100);
		assertNotNull(GameHost.find(mMain, ReviewSelectPopup.class));

		// A stop at 90 degrees is the secret band: an interior item drawn by the weights goes to the store.
		mMain.openRoullettePopup();
		store = mMain.getItemCountInStore();
		// setPrizeDegrees is called by reflection on the newest popup with 90 degrees. The prize
		// must show as "N X" with the secret item visible, and the store must grow by N.
		Method prizeAt = RoullettePopup.class.getDeclaredMethod("setPrizeDegrees", int.class);
		prizeAt.setAccessible(true);
		roulette = (RoullettePopup) top();
		prizeAt.invoke(roulette, 90);
		prize = ((TextView) roulette.findViewById(R.id.priceText)).getText().toString();
		assertTrue(prize, prize.matches("\\d+ X") && visible(roulette, R.id.secretItem));
		assertEquals(store + Integer.parseInt(prize.replace(" X", "")), mMain.getItemCountInStore());
	}

	@Test
	public void j58CandyShopExchangesOffersWallAndCollectsPublisherGifts() throws Exception
	{
		// J58, J59 (exchange)
		mMain = mHost.enterMain("Candy Shop", 0);
		mHost.run(500);
		int coin = mMain.getHUD().getCoin(), candy = mMain.getHUD().getCash();
		// Exchanging one candy shows 1,000 coins in the dialog. Its OK returns to mMain with coins
		// up 1000, candy down 1 and a success toast.
		Activity dialog = buy("mStatusBarCoinSprite", R.id.IB_EXCHANGE_CANDY_1);
		assertTrue(GameHost.texts(dialog).contains("1,000"));
		click(dialog.getWindow().getDecorView(), R.id.IB_PURCHASE_OK);
		mHost.run(200);
		assertSame(mMain, mHost.top());
		assertEquals(coin + 1000, mMain.getHUD().getCoin());
		assertEquals(candy - 1, mMain.getHUD().getCash());
		assertEquals(mMain.getString(R.string.mainactivity_purchase_success), ShadowToast.getTextOfLatestToast());

		CandyShopPopup shop = GameHost.find(mMain, CandyShopPopup.class);
		// The offer-wall button only toasts that it is unavailable.
		click(shop, R.id.offer);
		assertEquals("Offerwall unavailable", ShadowToast.getTextOfLatestToast());

		// Two gifts for this device's Android ID, of 300 and 4, arrive as coins and candy. Against
		// the start, that is coins up 1300 and candy up 3 (4 gained after 1 spent).
		GameServerStandIn.addPublisherGift(GvUtils.getAndroidID(mApp), 1, 300);
		GameServerStandIn.addPublisherGift(GvUtils.getAndroidID(mApp), 2, 4);
		click(shop, R.id.get_gift_bt);
		mHost.run(1500);
		assertEquals(coin + 1300, mMain.getHUD().getCoin());
		assertEquals(candy + 3, mMain.getHUD().getCash());
		GoldenMenuApiRequest api = new GoldenMenuApiRequest();
		// The server's saved restaurant must hold the new coin total.
		String saved = api.httpRequest(api.getRequestForGetRestaurantInfo(mMain.getRestaurantInfo().restaurant_id));
		assertTrue(saved, saved.contains("<coin>" + (coin + 1300) + "</coin>"));
		// A second collection finds nothing: coins stay the same, and the fifth candyshop_text
		// string is toasted.
		click(shop, R.id.get_gift_bt);
		mHost.run(1500);
		assertEquals(coin + 1300, mMain.getHUD().getCoin());
		assertEquals(mMain.getResources().getStringArray(R.array.candyshop_text)[4], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j59CandyPurchaseUnpaidAddsNoCandy() throws Exception
	{
		// J59
		mMain = mHost.enterMain("Unpaid", 0);
		mHost.run(500);
		int candy = mMain.getHUD().getCash();
		// Without the paid shadow, the charge returns to mMain unpaid, with candy unchanged and
		// the failure toast shown.
		assertSame(mMain, buy("mStatusBarCandySprite", R.id.IB_CHARGE_CANDY_1));
		assertEquals(candy, mMain.getHUD().getCash());
		assertEquals(mMain.getString(R.string.mainactivity_purchase_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = PaidBilling.class)
	public void j59CandyPurchasePaidCreditsCandyAndRegistersIt() throws Exception
	{
		// J59, the billing set to paid by the test (a service bound in an earlier test of this JVM is let go)
		Field bound = BillingService.class.getDeclaredField("sService");
		bound.setAccessible(true);
		// set(null, null) works because the field is static.
		bound.set(null, null);
		mMain = mHost.enterMain("Paid", 0);
		mHost.run(500);
		int candy = mMain.getHUD().getCash();
		// Purchases already registered are counted first, so the new one is found at index
		// registered. It must carry item Candy10, price 1 and paycode candy_10, alongside 10 candy
		// credited.
		int registered = GameServerStandIn.purchases().size();
		assertSame(mMain, buy("mStatusBarCandySprite", R.id.IB_CHARGE_CANDY_1));
		assertEquals(candy + 10, mMain.getHUD().getCash());
		assertEquals(mMain.getString(R.string.mainactivity_toast_msg_purchase_complete), ShadowToast.getTextOfLatestToast());
		List<String> purchases = GameServerStandIn.purchases();
		assertEquals(registered + 1, purchases.size());
		assertTrue(purchases.get(registered), purchases.get(registered).contains("item=Candy10 price=1 paycode=candy_10"));
	}

	@Test
	public void j60ExchangeWithoutCandyOffersTheShop() throws Exception
	{
		// J60
		mMain = mHost.enterMain("No Candy", 0);
		mHost.run(500);
		// With candy at 0, the exchange's OK leaves coins unchanged and shows the lack popup with
		// the lack-candy text.
		mMain.getHUD().setCash(0);
		int coin = mMain.getHUD().getCoin();
		Activity dialog = buy("mStatusBarCoinSprite", R.id.IB_EXCHANGE_CANDY_1);
		click(dialog.getWindow().getDecorView(), R.id.IB_PURCHASE_OK);
		mHost.run(200);
		assertEquals(coin, mMain.getHUD().getCoin());
		LackCoinCashPopup lack = GameHost.find(mMain, LackCoinCashPopup.class);
		assertTrue(GameHost.texts(mMain).contains(mMain.getString(R.string.lackcoincash_popup_text_lack_candy)));
		// Its candy-shop button hides the lack popup and opens the shop as the newest popup, on
		// the charge tab.
		click(lack, R.id.IB_CANDYSHOP);
		mHost.run(200);
		assertEquals(View.GONE, lack.getVisibility());
		CandyShopPopup shop = (CandyShopPopup) top();
		assertEquals("charge", ((TabHost) shop.findViewById(R.id.tabHost)).getCurrentTabTag());
	}
}
