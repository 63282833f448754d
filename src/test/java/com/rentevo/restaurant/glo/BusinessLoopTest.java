package com.rentevo.restaurant.glo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.TipElement;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.GuestManager;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.popup.ComebackPopup;
import com.rentevo.restaurant.glo.restaurant.sprites.ChairSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServerStandIn;

/** J20-J26: the hall's business loop in MainActivity entered as login enters it, on the engine's tick. */
@RunWith(RobolectricTestRunner.class)
public class BusinessLoopTest
{
	private static final String DISH = "<food_group name=\"%s\"><food x=\"%d\" y=\"3\" s=\"6\" q=\"%d\" /></food_group>";
	private static final String LANTERN = "<deco x=\"9\" y=\"7\" d=\"0\" />";
	private final GameHost mHost = new GameHost();
	private final GoldenMenuApiRequest mApi = new GoldenMenuApiRequest();
	private MainActivity mMain;

	private void enter(String pName, GameHost.ContextEdit pEditContext) throws Exception
	{
		mMain = mHost.enterMain(pName, 0, pEditContext);
		mHost.run(300);
	}

	/** As a former session saving the restaurant, changed by pChange, on the server. */
	private String saved(String pBody, Consumer<RestaurantInfo> pChange) throws Exception
	{
		RestaurantInfo info = new GoldenMenuApiResponse(null, mApi.httpRequest(mApi.getRequestForGetRestaurantInfo(GameHost.restaurantId(pBody)))).getRestaurantInfoToLocalDB();
		pChange.accept(info);
		mApi.httpRequest(mApi.getRequestForPutRestaurantInfo(info, null, "1"));
		return pBody;
	}

	/** Plays until pDone holds: game time runs ten times faster than the real time of the game's own Timers. */
	private boolean playUntil(BooleanSupplier pDone, long pMaxGameMillis) throws InterruptedException
	{
		for (long t = 0; t < pMaxGameMillis && !pDone.getAsBoolean(); t += 200)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return pDone.getAsBoolean();
	}

	private boolean guestInHall()
	{
		GuestManager guests = mMain.getGuestManager();
		for (int i = 0; i < 5; i++)
			if (guests.getAnimatedNpcSprite(i).isVisible() || guests.getStandingNpcSprite(i).isVisible())
				return true;
		return false;
	}

	/** The full (0) or empty (1) dish on pTable: its children end with the dishes, the tip and two tip effects. */
	private static boolean dishShown(TableSprite pTable, int pEmpty)
	{
		return ((Entity) pTable.getChild(pTable.getChildCount() - 5 + pEmpty)).isVisible();
	}

	private TableSprite tableWithDish()
	{
		for (TableSprite table : mMain.getMyHall().getTableSpriteMap().values())
			if (dishShown(table, 0))
				return table;
		return null;
	}

	private int satisfaction()
	{
		return mMain.getHUD().getSatisfaction();
	}

	@Test
	public void j20GuestsComeInThroughTheDoor() throws Exception
	{
		// J20
		enter("Door", null);
		assertTrue(playUntil(this::guestInHall, 40000));
	}

	@Test
	public void j20CriticTurnedAwayBeforeHundredEntriesComesInLater() throws Exception
	{
		// J20: at satisfaction 95 guests come every 2.1 s; the critic's first turn (the 5th) comes
		// before 100 entries and is passed over; once the count reaches 100 it comes in.
		enter("Critic", body -> saved(body, info -> info.satisfaction = 95));
		Field entries = GuestManager.class.getDeclaredField("mEnteredGuestTotalCount");
		entries.setAccessible(true);
		GuestManager guests = mMain.getGuestManager();
		assertTrue(playUntil(() -> {
			try
			{
				return entries.getInt(guests) >= 5;
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}, 150000));
		assertFalse(guests.getAnimatedNpcSprite(4).isVisible());
		entries.setInt(guests, 100);
		assertTrue(playUntil(() -> guests.getAnimatedNpcSprite(4).isVisible(), 60000));
	}

	@Test
	public void j20ArrivalsTakeUpTheNewPeriodWhenSatisfactionChangesItsTens() throws Exception
	{
		// J20: at 10 guests come every 6.6 s; a seatless guest leaving brings 9, whose period is 7.1 s.
		enter("Slower", body -> saved(body, info -> info.satisfaction = 10).replaceAll("<chair x[^>]*>", ""));
		assertTrue(playUntil(() -> satisfaction() == 9, 100000));
		Field task = GuestManager.class.getDeclaredField("putGuestTimerTask");
		task.setAccessible(true);
		TimerTask arrivals = (TimerTask) task.get(mMain.getGuestManager());
		long arrival = arrivals.scheduledExecutionTime();
		assertTrue(playUntil(() -> arrivals.scheduledExecutionTime() != arrival, 100000));
		assertEquals(7100, arrivals.scheduledExecutionTime() - arrival);
	}

	@Test
	public void j20NoGuestComesInWhileTheDoorTileIsBlocked() throws Exception
	{
		// J20
		enter("Blocked", body -> body.replace(LANTERN, LANTERN + "<deco x=\"3\" y=\"1\" d=\"0\" />"));
		assertFalse(playUntil(this::guestInHall, 30000));
	}

	@Test
	public void j21j23GuestOrdersSitsAndLeavesUnfedAfterWaiting() throws Exception
	{
		// J21, J23: with nothing to serve the seated guest leaves after 10 s, satisfaction -1.
		enter("Hungry", null);
		int satisfaction = satisfaction();
		assertTrue(playUntil(() -> mMain.getGuestManager().getStandingNpcSprite(0).isVisible(), 60000));
		assertTrue(playUntil(() -> mMain.getMyHall().getChairSpriteMap().values().stream().anyMatch(ChairSprite::isReserved), 40000));
		assertTrue(playUntil(() -> mMain.getGuestManager().getAnimatedNpcSprite(0).getCurrentTileIndex() % 8 == 4, 60000));
		assertEquals(satisfaction, satisfaction());
		assertTrue(playUntil(() -> satisfaction() != satisfaction, 200000));
		assertEquals(satisfaction - 1, satisfaction());
	}

	@Test
	public void j21GuestFindingNoSeatLeavesUnhappy() throws Exception
	{
		// J21
		enter("Seatless", body -> body.replaceAll("<chair x[^>]*>", ""));
		int satisfaction = satisfaction();
		assertTrue(playUntil(() -> satisfaction() != satisfaction, 60000));
		assertEquals(satisfaction - 1, satisfaction());
	}

	@Test
	public void j21BlockedCounterAsksToMoveItAndDesignModeStopsTheGuests() throws Exception
	{
		// J21
		enter("Counterless", body -> body.replace(LANTERN, LANTERN + "<deco x=\"6\" y=\"3\" d=\"0\" />"));
		assertTrue(playUntil(() -> ShadowToast.showedToast("카운터앞에 갈수 없어요! 카운터 위치를 옮겨주세요."), 60000));
		// Going to move it stops the business: no guest keeps walking in the hall being designed.
		mMain.enterDesignMode(false);
		assertFalse(playUntil(this::guestInHall, 20000));
	}

	@Test
	public void j22j23ReadyDishIsServedEatenForTheGradesLoopsAndPaid() throws Exception
	{
		// J22, J23: the last Bibimbap sells at 200 / 10 and leaves the serving table; grade 1 eats 40 loops of 2 s.
		enter("Served", body -> body.replace("<foods>", "<foods>" + String.format(DISH, "1", 8, 1)));
		int coin = mMain.getHUD().getCoin(), satisfaction = satisfaction();
		FoodServerSprite server = mMain.getMyHall().getFoodServerSpriteMap().values().stream().filter(s -> s.getAttachedFood() != null).findFirst().get();
		assertTrue(playUntil(() -> tableWithDish() != null, 150000));
		Thread.sleep(100);
		TableSprite table = tableWithDish();
		assertEquals(coin + 20, mMain.getHUD().getCoin());
		assertNull(server.getAttachedFood());
		assertTrue(mMain.getMyHall().getGmContext().getFoodGroupMap().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(79000));
		assertTrue(dishShown(table, 0));
		assertEquals(satisfaction, satisfaction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(dishShown(table, 0));
		assertTrue(dishShown(table, 1));
		assertEquals(satisfaction + 1, satisfaction());
		assertTrue(GameHost.texts(mMain).contains("+20"));
	}

	@Test
	public void j24ATipAddedAfterACollectedOneKeepsTheOthers() throws Exception
	{
		// J24: tips keyed 0 and 1, the first collected; the next tip takes a free key
		enter("Tip keys", null);
		MyHall hall = mMain.getMyHall();
		TipElement first = new TipElement();
		hall.insertTipElement("tip01", first);
		hall.insertTipElement("tip01", new TipElement());
		hall.deleteTipElement("tip01", first);
		hall.insertTipElement("tip01", new TipElement());
		assertEquals(2, hall.getGmContext().getTipGroupMap().get("tip01").elementMap.size());
	}

	@Test
	public void j24FriendsTipIsCollectedFromTheTable() throws Exception
	{
		// J24: a friend left a tip at table (2,5) before login; two taps (the tip, then its receive button).
		enter("Tipped", body -> {
			mApi.httpRequest(mApi.getRequestForPutTip(GameHost.restaurantId(body), 1, 1, "<![CDATA[<tip x=\"2\" y=\"5\" />]]>"));
			return body;
		});
		TableSprite table = mMain.getMyHall().getTableSpriteMap().values().stream().filter(t -> t.getColumn() == 2 && t.getRow() == 5).findFirst().get();
		Sprite tip = table.getTipSprite();
		assertTrue(tip.isVisible());
		int coin = mMain.getHUD().getCoin(), experience = mMain.getHUD().getExperience();
		GameHost.tap(mMain, tip, false);
		assertEquals(coin, mMain.getHUD().getCoin());
		for (int i = 0; i < GameHost.camera(mMain).getHUD().getChildCount(); i++)
		{
			Entity e = (Entity) GameHost.camera(mMain).getHUD().getChild(i);
			if (e.isVisible() && e instanceof Sprite && ((Sprite) e).getTextureRegion() == mMain.mReceiveTipStarterTextureRegion)
				GameHost.tap(mMain, e, true);
		}
		assertEquals(coin + 10, mMain.getHUD().getCoin());
		assertEquals(experience + 1, mMain.getHUD().getExperience());
		assertTrue(mMain.getMyHall().getGmContext().getTipGroupMap().isEmpty());
		assertTrue(playUntil(() -> !tip.isVisible(), 3000));
	}

	@Test
	public void j25UnattendedDaysLowerPopularityAndItsLevel() throws Exception
	{
		// J25: 26 is level 2 (from 25); a new day after giving tips takes 4 off, back to level 1.
		((GoldenMenuApplication) RuntimeEnvironment.getApplication()).setGiveTipTime(1);
		enter("Popular", body -> saved(body, info -> info.popularity = 26).replaceFirst("attend_timestamp=\"\\d+-\\d+-\\d+", "attend_timestamp=\"2000-01-01"));
		assertEquals(22, mMain.getHUD().getPopularity());
		assertEquals(1, mMain.getHUD().getMyPopularityLevel());
	}

	@Test
	public void j26DishesLeftOnServingTablesAreSoldWhileAway() throws Exception
	{
		// J26: 140 s away are 3 rounds of 40 s at 3 tables, 9 dishes, 4 a kind; the kind with 2 left
		// runs out 2 short, which the other sells on top: 2 x 200 / 10 + 6 x 480 / 20.
		String away = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 140000));
		enter("Away", body -> {
			GameServerStandIn.setLastRecordTime(GameHost.restaurantId(body), away);
			return body.replace("<foods>", "<foods>" + String.format(DISH, "1", 8, 2) + String.format(DISH, "2", 9, 10));
		});
		ComebackPopup popup = GameHost.find(mMain, ComebackPopup.class);
		assertEquals("184", ((TextView) popup.findViewById(R.id.TV_EARN_COIN)).getText().toString());
		assertEquals(10000 + 184, mMain.getHUD().getCoin());
		assertEquals(1, mMain.getMyHall().getFoodManager().getReadyFoods().size());
		assertEquals(4, mMain.getMyHall().getFoodManager().getReadyFoods().get(0).getResidualQuantity());
		assertFalse(mMain.getMyHall().getGmContext().getFoodGroupMap().containsKey("1"));
		popup.findViewById(R.id.IB_COMEBACK_OK).performClick();
		mHost.run(1000);
		assertFalse(popup.isShown());
	}
}
