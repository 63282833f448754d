/*
 * Covers neighbours, visits, tips and the message board by driving the main screen with touches
 * and clicks. A second restaurant is registered on the server and linked through direct API calls.
 * enterWithFriend enters a new restaurant and registers the friend; when pNeighbours is set, it
 * also sends an invite and accepts it for the player, so visitFirstNeighbour finds the friend on
 * the neighbour tab. Each helper advances the host after acting. touch maps a hall sprite's centre
 * to 800×480 screen points, while touchHud takes HUD coordinates as they are.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.popup.FriendPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.MessagePopup;
import com.rentevo.restaurant.glo.restaurant.popup.TipExplainPopup;
import com.rentevo.restaurant.glo.restaurant.popup.VisitGreetingPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.VisitRewardPopupLayout;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J49-J52: friends, visits, tips and the message board, with a second restaurant on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsVisitTest
{
	private final GameHost mHost = new GameHost();
	/**
	 * Calls the server directly, outside the game, to set up friends, tips, comments and device
	 * IDs.
	 */
	private final GoldenMenuApiRequest mApi = new GoldenMenuApiRequest();
	private MainActivity mMain;

	private int enterWithFriend(String pName, boolean pNeighbours) throws Exception
	{
		mMain = mHost.enterMain(pName, 0);
		mHost.run(1000);
		int friend = GameHost.register("Friend of " + pName, 0, "other device");
		if (pNeighbours)
		{
			mApi.httpRequest(mApi.getRequestForInviteFriend("" + friend, pName));
			// The invite is sent between the two restaurants and then accepted for the player's
			// id, making them neighbours before the popup is opened.
			mApi.httpRequest(mApi.getRequestForAcceptFriend("" + myId(), "" + friend));
		}
		return friend;
	}

	private int myId()
	{
		return mMain.getRestaurantInfo().restaurant_id;
	}

	private FriendPopupLayout openFriends() throws Exception
	{
		GameHost.touch(mMain, 40, 420); // left bar
		mHost.run(800);
		GameHost.touch(mMain, 50, 275); // community
		mHost.run(1500);
		return GameHost.find(mMain, FriendPopupLayout.class);
	}

	private void tab(View pPopup, int pIndex) throws Exception
	{
		GameHost.tab(pPopup, pIndex);
		mHost.run(1000);
	}

	private void click(int pId) throws Exception
	{
		mMain.findViewById(pId).performClick();
		mHost.run(1000);
	}

	private void visitFirstNeighbour() throws Exception
	{
		tab(openFriends(), 2);
		click(R.id.visitFriendVisit);
	}

	private String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** Touches a sprite of the hall at the middle of its touch area. */
	private void touch(RectangularShape pSprite) throws Exception
	{
		ZoomCamera cam = mMain.getZoomCamera();
		// Averages every point on a 2-unit grid over the sprite that lies inside its touch shape.
		// The mean is then scaled from the camera's visible scene range to 800×480; for example,
		// with minX 0 and maxX 1600, a centre at x 400 becomes screen x 200.
		float sx = 0, sy = 0, n = 0;
		for (float x = 0; x < pSprite.getWidth(); x += 2)
			for (float y = 0; y < pSprite.getHeight(); y += 2)
			{
				float[] at = pSprite.convertLocalToSceneCoordinates(x, y);
				if (pSprite.contains(at[0], at[1]))
				{
					sx += at[0];
					sy += at[1];
					n++;
				}
			}
		GameHost.touch(mMain, (sx / n - cam.getMinX()) * 800 / (cam.getMaxX() - cam.getMinX()), (sy / n - cam.getMinY()) * 480 / (cam.getMaxY() - cam.getMinY()));
		mHost.run(300);
	}

	/** Touches the HUD sprite (as it is drawn, scaled about its centre). */
	private void touchHud(RectangularShape pSprite) throws Exception
	{
		// Scaling about the centre leaves the centre in place, so the unscaled box's centre is
		// where the drawn sprite is touched.
		GameHost.touch(mMain, pSprite.getX() + pSprite.getWidth() / 2, pSprite.getY() + pSprite.getHeight() / 2);
		mHost.run(300);
	}

	private List<TableSprite> tables()
	{
		// Copies the current hall's table values into a list so the tests can index them.
		return new ArrayList<TableSprite>(mMain.getCurrentHall().getTableSpriteMap().values());
	}

	@Test
	public void j49InviteAcceptAndDeleteNeighbours() throws Exception
	{
		// J49
		int friend = enterWithFriend("Home 49", false);
		// The invite is made through the API before the popup opens, so the accept tab can list
		// it.
		mApi.httpRequest(mApi.getRequestForInviteFriend("" + friend, "Home 49"));
		FriendPopupLayout popup = openFriends();
		assertTrue(GameHost.texts(mMain).contains("Friend of Home 49")); // random tab
		tab(popup, 4);
		// An empty ID toasts the hint, and an unknown name toasts the invite failure.
		click(R.id.inviteInsertBtn);
		assertEquals(mMain.getString(R.string.invite_friend_hint), toast());
		((EditText) mMain.findViewById(R.id.inviteInsertID)).setText("Nobody");
		click(R.id.inviteInsertBtn);
		assertEquals(mMain.getString(R.string.friend_toast_msg_invite_fail), toast());
		click(R.id.acceptFriendGift);
		assertEquals(mMain.getString(R.string.friend_toast_msg_accept), toast());
		tab(popup, 2);
		assertEquals(1, mMain.getMyFriendSize());
		assertTrue(GameHost.texts(mMain).contains("Friend of Home 49"));
		// Edit mode exposes the delete button; deleting empties the friend list and removes the
		// name.
		click(R.id.editFriend);
		click(R.id.visitFriendDelete);
		assertEquals(mMain.getString(R.string.friend_toast_msg_delete), toast());
		assertEquals(0, mMain.getMyFriendSize());
		assertFalse(GameHost.texts(mMain).contains("Friend of Home 49"));
	}

	@Test
	public void j50VisitThenHomeKeepsOwnHallAndGivesDailyReward() throws Exception
	{
		// J50
		int friend = enterWithFriend("Home 50", true);
		Hall home = mMain.getMyHall();
		// An old visit timestamp makes this the first visit of the day, so the greeting shows
		// "Today 1/1" and returning home gives the reward.
		home.getGmContext().setVisitTimestamp("2000-01-01 00:00:00");
		home.saveGmContext();
		// The hall context and HUD child count are captured so the return home can be checked to
		// leave both as they were.
		String hall = home.getGmContext().toString();
		int coin = mMain.getHUD().getCoin(), exp = mMain.getHUD().getExperience();
		int hudChildren = mMain.getHUD().getChildCount();
		visitFirstNeighbour();
		assertTrue(mMain.isVisiting());
		assertEquals(friend, mMain.getVisitedRestaurantId());
		assertEquals(friend, mMain.getCurrentHall().getRestaurantInfo().restaurant_id);
		assertNotNull(GameHost.find(mMain, VisitGreetingPopupLayout.class));
		assertTrue(GameHost.texts(mMain).contains("Today 1/1"));
		click(R.id.IB_VISIT_OK);
		mHost.run(2000);
		assertTrue(mMain.getGuestManager().isStartBusinessNow);
		GameHost.touch(mMain, 740, 420); // home
		mHost.run(1500);
		assertFalse(mMain.isVisiting());
		assertSame(home, mMain.getCurrentHall());
		assertEquals(hudChildren, mMain.getHUD().getChildCount());
		home.saveGmContext();
		// Timestamps are stripped before comparing, since saving again may change them.
		assertEquals(hall.replaceAll("timestamp=\"[^\"]*\"", ""), home.getGmContext().toString().replaceAll("timestamp=\"[^\"]*\"", ""));
		// The first click and a second during the close animation must credit 100 coins and 10
		// experience only once.
		mMain.findViewById(R.id.IB_VISIT_OK).performClick();
		click(R.id.IB_VISIT_OK); // a second tap during the close animation
		assertEquals(coin + 100, mMain.getHUD().getCoin());
		assertEquals(exp + 10, mMain.getHUD().getExperience());
		// J50, J51: the reward comes once a day; six tips a day per friend, as the server counts them.
		mApi.httpRequest(mApi.getRequestForPutTip(friend, myId(), 6, ""));
		visitFirstNeighbour();
		click(R.id.IB_VISIT_OK);
		TableSprite table = tables().get(0);
		touch(table);
		touchHud(mMain.getCurrentHall().getTouchedTipStarter());
		assertFalse(table.getTipSprite().isVisible());
		assertEquals(6, mMain.getMyHall().getDailyTipCount());
		GameHost.touch(mMain, 740, 420);
		mHost.run(1500);
		assertNull(GameHost.find(mMain, VisitRewardPopupLayout.class));
	}

	@Test
	public void j51TipsGivenAreCollectedByTheFriend() throws Exception
	{
		// J51, J24
		int friend = enterWithFriend("Home 51", true);
		mApi.httpRequest(mApi.getRequestForPutDeviceID(friend, 0, "friend device"));
		int popularity = mMain.getHUD().getPopularity();
		visitFirstNeighbour();
		click(R.id.IB_VISIT_OK);
		// The tip button first shows TipExplainPopup, which a click on it closes.
		GameHost.touch(mMain, 740, 260); // tip button
		mHost.run(500);
		assertEquals(View.VISIBLE, GameHost.find(mMain, TipExplainPopup.class).getVisibility());
		GameHost.find(mMain, TipExplainPopup.class).performClick();
		List<TableSprite> tables = tables();
		// Two tipped tables raise both the daily tip count and popularity by 2. Going home sends
		// the tips, and the server then reports 2 for this pair.
		touch(tables.get(0));
		touchHud(mMain.getCurrentHall().getTouchedTipStarter());
		touch(tables.get(1));
		assertEquals(2, mMain.getMyHall().getDailyTipCount());
		assertEquals(popularity + 2, mMain.getHUD().getPopularity());
		GameHost.touch(mMain, 740, 420); // home: the tips go to the server
		mHost.run(1500);
		assertEquals("2", mMain.getFriendReceivedTipCount(friend, myId()));

		// Entered as the friend, every visible tip sprite is touched and collected. Two are found,
		// worth 20 coins in all after 2.5 s.
		mMain = mHost.enterMain(friend);
		mHost.run(1500);
		int coin = mMain.getHUD().getCoin();
		int shown = 0;
		for (TableSprite table : tables())
			if (table.getTipSprite().isVisible())
			{
				shown++;
				touch(table.getTipSprite());
				touchHud(mMain.getMyHall().getTouchedTipStarter());
			}
		assertEquals(2, shown);
		mHost.run(2500);
		assertEquals(coin + 20, mMain.getHUD().getCoin());
	}

	@Test
	public void j52BoardNewsAndJumpToCommenter() throws Exception
	{
		// J52
		int friend = enterWithFriend("Home 52", true);
		// The comment stored here is the one the player's board lists later as "Hi neighbour".
		mApi.httpRequest(mApi.getRequestForPutComment(myId(), friend, "Hi neighbour"));
		visitFirstNeighbour();
		click(R.id.IB_VISIT_OK);
		GameHost.touch(mMain, 740, 340); // memo
		mHost.run(1500);
		// onMain[0] records whether the popup's request field is used on the main thread, and the
		// message post must leave it false.
		boolean[] onMain = GameHost.watchMainThread(GameHost.find(mMain, MessagePopup.class), "mGoldenMenuApiRequest");
		// An empty message toasts the enter-message prompt; the second click posts the text.
		click(R.id.visitor_Message_Btn);
		assertEquals(mMain.getString(R.string.message_popup_text_enter_msg), toast());
		((EditText) mMain.findViewById(R.id.messageEdit)).setText("Nice hall");
		click(R.id.visitor_Message_Btn);
		assertTrue(GameHost.texts(mMain).contains("Nice hall"));
		assertFalse(onMain[0]);
		click(R.id.visitor_Close_Btn);
		GameHost.touch(mMain, 740, 420); // home
		mHost.run(1500);

		GameHost.touch(mMain, 740, 420); // right bar
		mHost.run(800);
		GameHost.touch(mMain, 750, 125); // messages
		mHost.run(1500);
		MessagePopup popup = GameHost.find(mMain, MessagePopup.class);
		assertTrue(GameHost.texts(mMain).contains("Hi neighbour"));
		onMain = GameHost.watchMainThread(popup, "mGoldenMenuApiRequest");
		// After deletion, tabbing away and back reloads the list without the comment. Tab 2 then
		// shows the friend's news line, and its visit button opens the friend's hall.
		click(R.id.visitorDeleteBtn);
		assertFalse(onMain[0]);
		tab(popup, 2);
		tab(popup, 0);
		assertFalse(GameHost.texts(mMain).contains("Hi neighbour"));
		tab(popup, 2);
		assertTrue(GameHost.texts(mMain).contains("Friend of Home 52 " + mMain.getResources().getStringArray(R.array.message_popup_text_vistor_msg)[1]));
		click(R.id.newsVisitBtn);
		assertEquals(friend, mMain.getVisitedRestaurantId());
	}
}
