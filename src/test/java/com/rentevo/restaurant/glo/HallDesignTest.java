package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.InteriorElementGroup;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.halldesign.DesignCursor;
import com.rentevo.restaurant.glo.restaurant.popup.InteriorPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.LackCoinCashPopup;
import com.rentevo.restaurant.glo.restaurant.popup.RestaurantGradeUpPopup;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite.PositionState;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35-J42: the interior shop and the hall design, from MainActivity's hall (a new korean restaurant: 10000 coin, 10 candy). */
@RunWith(RobolectricTestRunner.class)
public class HallDesignTest
{
	private final GameHost mHost = new GameHost();
	private MainActivity mMain;
	private MyHall mHall;

	private void enter(String pName, String pExtraKitchen) throws Exception
	{
		mMain = mHost.enterMain(pName, 0, pExtraKitchen == null ? null : body -> body.replace("<kitchen x=\"8\" y=\"1\" d=\"0\" />", "<kitchen x=\"8\" y=\"1\" d=\"0\" />" + pExtraKitchen));
		mHost.run(300);
		mHall = mMain.getMyHall();
	}

	/** A tap on the shop's slot showing pName. */
	private void pick(InteriorPopupLayout pShop, String pName) throws Exception
	{
		for (int i = 1; i <= 10; i++)
		{
			TextView name = (TextView) pShop.findViewById(R.id.class.getField(String.format("itemName%02d", i)).getInt(null));
			if (name.getText().toString().equals(pName) && name.isShown())
			{
				pShop.findViewById(R.id.class.getField("interiorItem" + i).getInt(null)).performClick();
				mHost.run(300);
				return;
			}
		}
		fail(pName + " not in the shop");
	}

	private DesignCursor cursor()
	{
		return mHall.getHallDesignManager().getDesignCursor();
	}

	private AnimatedSprite button(String pButton) throws Exception
	{
		Field field = DesignCursor.class.getDeclaredField("m" + pButton + "Sprite");
		field.setAccessible(true);
		return (AnimatedSprite) field.get(cursor());
	}

	/** A touch on one of the design cursor's buttons (Ok, Rotate, Cancel, StoreButton, SellButton) where the HUD shows it. */
	private void press(String pButton) throws Exception
	{
		AnimatedSprite button = button(pButton);
		assertTrue(pButton, button.isVisible());
		GameHost.touch(mMain, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2);
		mHost.run(300);
	}

	/** Drags pSprite, held at its middle, over the tile pColumn, pRow (the finger stays down). */
	private void drag(InteriorSprite pSprite, int pColumn, int pRow)
	{
		float dx = pSprite.getWidth() / 2, dy = pSprite.getHeight() / 2;
		GameHost.touchScene(mMain, TouchEvent.ACTION_DOWN, pSprite.getX() + dx, pSprite.getY() + dy);
		GameHost.touchScene(mMain, TouchEvent.ACTION_MOVE, pSprite.getXofTile(pColumn, pRow) + dx, pSprite.getYofTile(pColumn, pRow) + dy);
	}

	private void drop(InteriorSprite pSprite) throws Exception
	{
		GameHost.touchScene(mMain, TouchEvent.ACTION_UP, pSprite.getX() + pSprite.getWidth() / 2, pSprite.getY() + pSprite.getHeight() / 2);
		mHost.run(100);
	}

	/** The placed interior of pType on pColumn, pRow. */
	private InteriorSprite sprite(int pType, int pColumn, int pRow)
	{
		for (int i = 0; i < mHall.getScene().getChildCount(); i++)
			if (mHall.getScene().getChild(i) instanceof InteriorSprite)
			{
				InteriorSprite sprite = (InteriorSprite) mHall.getScene().getChild(i);
				if (sprite.getType() == pType && sprite.getColumn() == pColumn && sprite.getRow() == pRow && sprite.isVisible())
					return sprite;
			}
		throw new AssertionError("no interior " + pType + " on " + pColumn + "," + pRow);
	}

	/** A touch held on pSprite for the long-touch time. */
	private void longTouch(InteriorSprite pSprite) throws Exception
	{
		GameHost.touchScene(mMain, TouchEvent.ACTION_DOWN, pSprite.getX() + pSprite.getWidth() / 2, pSprite.getY() + pSprite.getHeight() / 2);
		mHost.run(1200);
		drop(pSprite);
		assertTrue(mMain.isDesignMode());
	}

	private static InteriorElement element(HashMap<String, InteriorElementGroup> pGroups, String pName, int pColumn, int pRow)
	{
		InteriorElementGroup group = pGroups.get(pName);
		if (group != null)
			for (InteriorElement element : group.elementMap.values())
				if (element.column == pColumn && element.row == pRow)
					return element;
		return null;
	}

	// J35, J38: the shop lists each tab's items; one the player can't afford opens the lack-of-coin popup,
	// one the player can afford starts its placement; closing the shop reports no item.
	@Test
	public void j35ShopListsItemsAndPicksOnlyAffordable() throws Exception
	{
		enter("Shop", null);
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_TABLE);
		assertTrue(shop.isShown());
		assertEquals(19, ((TabHost) shop.findViewById(R.id.tabHost)).getTabWidget().getChildCount());
		assertTrue(GameHost.texts(mMain).toString(), GameHost.texts(mMain).containsAll(java.util.Arrays.asList("White table", "300", "Grain table", "2", "10000", "10")));
		assertFalse(shop.findViewById(R.id.interiorItem5).isShown());
		assertNotNull(((android.widget.ImageView) shop.findViewById(R.id.item01)).getDrawable());

		shop.findViewById(R.id.shop_Close_Bt).performClick();
		mHost.run(500);
		mMain.openInteriorPopup(InteriorPopupLayout.INTERIOR_DECO); // as a mission's purchase opens it
		mHost.run(500);
		pick(shop, "Gold fountain");
		assertNotNull(mMain.getHUD().getCoin() + " " + mMain.isDesignMode(), GameHost.find(mMain, LackCoinCashPopup.class));
		assertFalse(mMain.isDesignMode());

		pick(shop, "Korean lantern");
		assertTrue(mMain.isDesignMode());
		assertFalse(shop.isShown());
		assertEquals("200", cursor().getAttachedSprite().getName());
		assertFalse(mMain.getGuestManager().isStartBusinessNow);

		press("Cancel");
		mHost.run(500);
		assertTrue(shop.isShown());
		shop.findViewById(R.id.shop_Close_Bt).performClick();
		mHost.run(500);
		assertFalse(shop.isShown());
		assertFalse(mMain.isDesignMode());
		assertTrue(mMain.getGuestManager().isStartBusinessNow);
	}

	// J36: the kitchen tab, locked at a level's kitchen count, and a kitchen item locked by level open for candy.
	@Test
	public void j36KitchenTabAndItemUnlockForCandy() throws Exception
	{
		enter("Unlock", "<kitchen x=\"7\" y=\"1\" d=\"0\" />");
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_KITCHEN);
		assertTrue(shop.findViewById(R.id.kitchenUnLock).isShown());
		assertEquals("LEVEL 4", ((TextView) shop.findViewById(R.id.kitchenUnLockLevel)).getText().toString());

		shop.findViewById(R.id.kitchenUnLockBt).performClick();
		shop.findViewById(R.id.IB_PURCHASE_OK).performClick();
		mHost.run(200);
		assertTrue(GameHost.find(mMain, LackCoinCashPopup.class).isShown());
		assertTrue(mMain.getInteriorPopupLayout().isLockKitchen());

		mMain.getHUD().setCash(50);
		shop.findViewById(R.id.kitchenUnLockBt).performClick();
		shop.findViewById(R.id.IB_PURCHASE_OK).performClick();
		assertEquals(25, mMain.getHUD().getCash());
		assertFalse(shop.findViewById(R.id.kitchenUnLock).isShown());
		assertFalse(mMain.getInteriorPopupLayout().isLockKitchen());

		int slot = 0;
		while (!((TextView) shop.findViewById(R.id.class.getField(String.format("itemName%02d", slot + 1)).getInt(null))).getText().toString().equals("Korean steamer"))
			slot++;
		View lock = shop.findViewById(R.id.class.getField(String.format("interiorItemLock%02d", slot + 1)).getInt(null));
		assertTrue(lock.isShown());
		shop.findViewById(R.id.class.getField(String.format("interiorLockBt%02d", slot + 1)).getInt(null)).performClick();
		shop.findViewById(R.id.IB_PURCHASE_OK).performClick();
		assertEquals(5, mMain.getHUD().getCash());
		assertFalse(lock.isShown());
		assertEquals("101", ((GoldenMenuApplication) mMain.getApplication()).getKitchenUnlockedItems());
	}

	// J37: the extend-floor tab offers the next size; once confirmed the hall grows a column and a row for its price.
	@Test
	public void j37ExtendFloorGrowsHall() throws Exception
	{
		enter("Extend", null);
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_EXTENDFLOOR);
		assertTrue(shop.findViewById(R.id.interiorItemLock02).isShown());
		assertEquals("LEVEL 5", ((TextView) shop.findViewById(R.id.interiorLockLevel02)).getText().toString());

		pick(shop, "Extend floor 11x9");
		shop.findViewById(R.id.IB_PURCHASE_OK).performClick();
		mHost.run(500);
		assertEquals(11, mHall.getFloorTileColumns());
		assertEquals(9, mHall.getFloorTileRows());
		assertEquals(11, mHall.getGmContext().getColumns());
		assertEquals(5000, mMain.getHUD().getCoin());
		assertFalse(mMain.isDesignMode());
		assertTrue(mMain.getGuestManager().isStartBusinessNow);
	}

	// J37: with every size reached the extend-floor tab stays empty, on its next page and when the shop opens on it again.
	@Test
	public void j37ExtendFloorTabEmptyOnceEverySizeIsReached() throws Exception
	{
		mMain = mHost.enterMain("Extended", 0, body -> body.replace("columns=\"10\"", "columns=\"13\""));
		mHost.run(300);
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_EXTENDFLOOR);
		assertFalse(shop.findViewById(R.id.interiorItem1).isShown());
		shop.findViewById(R.id.shop_R_Bt).performClick();
		mHost.run(300);
		shop.findViewById(R.id.shop_Close_Bt).performClick();
		mHost.run(1000);
		mMain.openInteriorPopup(InteriorPopupLayout.INTERIOR_NORMAL);
		mHost.run(300);
		assertTrue(shop.isShown());
		assertFalse(shop.findViewById(R.id.interiorItem1).isShown());
	}

	// J38: a bought table is dragged, placed and paid; the cursor takes the next copy, which the player can't afford.
	@Test
	public void j38PlaceBoughtItem() throws Exception
	{
		enter("Place", null);
		mMain.getHUD().setCoin(900);
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_TABLE);
		pick(shop, "Black table");
		InteriorSprite table = cursor().getAttachedSprite();
		drag(table, 4, 2);
		assertEquals(PositionState.Dockable, cursor().getPositionState());
		drop(table);
		press("Ok");
		assertEquals(400, mMain.getHUD().getCoin());
		assertEquals(5, mMain.getHUD().getExperience());
		assertEquals(7650 + 500, mMain.getHUD().getPossessedInteriorTotalCoin());
		assertNotNull(element(mHall.getGmContext().getTableGroupMap(), "001", 4, 2));

		assertNotSame(table, cursor().getAttachedSprite());
		press("Ok");
		mHost.run(500);
		assertEquals(1, mHall.getGmContext().getTableGroupMap().get("001").elementMap.size());
		assertEquals(400, mMain.getHUD().getCoin());
		assertTrue(shop.isShown());
	}

	// J38: the cursor shows a blocked tile as a conflict, and a drop there goes back to the last free tile.
	@Test
	public void j38BlockedTileIsRefused() throws Exception
	{
		enter("Blocked", null);
		pick(mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_TABLE), "Black table");
		InteriorSprite table = cursor().getAttachedSprite();
		drag(table, 4, 2);
		drop(table);
		drag(table, 5, 5);
		assertEquals(PositionState.Undockable, cursor().getPositionState());
		drop(table);
		assertEquals(PositionState.Dockable, cursor().getPositionState());
		press("Ok");
		assertNotNull(element(mHall.getGmContext().getTableGroupMap(), "001", 4, 2));
		assertNull(element(mHall.getGmContext().getTableGroupMap(), "001", 5, 5));
	}

	// J39: a long touch moves and turns a placed chair; OK keeps it, cancel puts it back.
	@Test
	public void j39MoveAndRotateChair() throws Exception
	{
		enter("Move", null);
		InteriorSprite chair = sprite(5, 2, 4);
		longTouch(chair);
		assertFalse(mMain.getGuestManager().isStartBusinessNow);
		drag(chair, 4, 2);
		drop(chair);
		press("Rotate");
		press("Ok");
		mHost.run(300);
		InteriorElement moved = element(mHall.getGmContext().getChairGroupMap(), "000", 4, 2);
		assertEquals(1, moved.direction);
		assertNull(element(mHall.getGmContext().getChairGroupMap(), "000", 2, 4));
		assertFalse(mMain.isDesignMode());
		assertTrue(mMain.getGuestManager().isStartBusinessNow);

		longTouch(chair);
		drag(chair, 6, 6);
		drop(chair);
		press("Cancel");
		mHost.run(300);
		assertEquals(4, moved.column);
		assertEquals(2, moved.row);
		assertFalse(mMain.isDesignMode());
	}

	// J40, J38: a stored table leaves the hall for the store; the shop shows it, and placing it again is free.
	@Test
	public void j40StoreThenPlaceFromStore() throws Exception
	{
		enter("Store", null);
		longTouch(sprite(4, 5, 5));
		press("StoreButton");
		mHost.run(300);
		assertNull(element(mHall.getGmContext().getTableGroupMap(), "000", 5, 5));
		assertEquals(1, mHall.getItemCountInStore("000", 4));
		assertEquals(1, mMain.getItemCountInStore());
		assertFalse(mMain.isDesignMode());

		mMain.getHUD().setCoin(0);
		InteriorPopupLayout shop = mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_TABLE);
		assertTrue(GameHost.texts(mMain).contains("x1"));
		pick(shop, "White table");
		InteriorSprite table = cursor().getAttachedSprite();
		press("Ok");
		assertEquals(0, mMain.getHUD().getCoin());
		assertEquals(0, mHall.getItemCountInStore("000", 4));
		assertEquals(0, mMain.getItemCountInStore());
		assertNotNull(element(mHall.getGmContext().getTableGroupMap(), "000", table.getColumn(), table.getRow()));
	}

	// J41: a sold lantern leaves the hall and pays a tenth of its coin price.
	@Test
	public void j41SellDeco() throws Exception
	{
		enter("Sell", null);
		longTouch(sprite(8, 9, 7));
		press("SellButton");
		mHost.run(300);
		assertEquals(10000 + 60, mMain.getHUD().getCoin());
		assertNull(mHall.getGmContext().getDecoGroupMap().get("200"));
		assertEquals(7650 - 600, mMain.getHUD().getPossessedInteriorTotalCoin());
		assertFalse(mMain.isDesignMode());
		assertTrue(mMain.getGuestManager().isStartBusinessNow);
	}

	// J42: an interior that brings the arranged total to 285000 raises the grade; the popup's OK gives its reward.
	@Test
	public void j42GradeUpWithReward() throws Exception
	{
		enter("Grade", null);
		mMain.getHUD().setCoin(300000);
		pick(mHost.openShop(mMain, InteriorPopupLayout.INTERIOR_DECO), "Gold fountain");
		press("Ok");
		assertEquals(2, mMain.getHUD().getRestaurantGrade());
		RestaurantGradeUpPopup popup = GameHost.find(mMain, RestaurantGradeUpPopup.class);
		assertTrue(GameHost.texts(mMain).contains("+1000"));
		int experience = mMain.getHUD().getExperience();
		popup.findViewById(R.id.IB_LEVEL_UP_OK).performClick();
		assertEquals(20000 + 1000, mMain.getHUD().getCoin());
		assertEquals(experience + 50, mMain.getHUD().getExperience());
	}
}
