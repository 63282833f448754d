/*
 * Exercises gifts between restaurants: each test enters the main activity through GameHost, makes
 * neighbours and gifts with direct API requests, then works the gift popups by clicks and touches.
 * It checks the popup rows, the server's pending and received gift lists and the dishes served in
 * the hall. All helpers read the shared mMain, so enterMain or giftBox must set it before myId,
 * neighbour, gifts or served are called. Each UI action is followed by mHost.run so the work it
 * starts has happened before the asserts. The last test sends pushes with GoldenMenuPushSender and
 * reads them back from the shadow notification manager.
 */
package com.rentevo.restaurant.glo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.c2dm.C2dmService;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.push.GoldenMenuPushSender;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.popup.FriendPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.GiftInfo;
import com.rentevo.restaurant.glo.restaurant.popup.GiftPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.GiftSendPopupLayout;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.server.GameServerStandIn;

/** J53-J55: the gift box, sending gifts and push notifications, with other restaurants on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest
{
	private final GameHost mHost = new GameHost();
	/**
	 * Talks to the server directly, without the UI: used to set up friendships and gifts and to
	 * read gift lists for any restaurant id.
	 */
	private final GoldenMenuApiRequest mApi = new GoldenMenuApiRequest();
	private MainActivity mMain;

	private int myId()
	{
		// Needs mMain set first; every other helper that sends the player's id goes through here.
		return mMain.getRestaurantInfo().restaurant_id;
	}

	/** A neighbour of the player, registered from another device. */
	private int neighbour(String pName) throws Exception
	{
		// The new restaurant gets its own device string, so it is a separate player from the one
		// the test runs as.
		int id = GameHost.register(pName, 0, "device of " + pName);
		// Invite, then accept with the player's id first: after both requests the two restaurants
		// are neighbours before any gift is sent.
		mApi.httpRequest(mApi.getRequestForInviteFriend("" + id, mMain.getRestaurantInfo().name));
		mApi.httpRequest(mApi.getRequestForAcceptFriend("" + myId(), "" + id));
		return id;
	}

	private List<GiftInfo> gifts(int pRestaurantId, boolean pPending) throws Exception
	{
		// pPending picks the pending list, otherwise the received list; both answers are parsed
		// with getPendingGiftList below, so both come back as GiftInfo.
		String body = mApi.httpRequest(pPending ? mApi.getRequestForPendingGift("" + pRestaurantId) : mApi.getRequestForReceivedGift("" + pRestaurantId));
		return new GoldenMenuApiResponse((GoldenMenuApplication) mMain.getApplication(), body).getPendingGiftList();
	}

	private void click(View pView) throws Exception
	{
		pView.performClick();
		// The wait lets the click's effects show before the caller asserts.
		mHost.run(1500);
	}

	/** The right bar's gift button. */
	private View openGiftBox() throws Exception
	{
		// The first touch opens the right bar, the second hits its gift button once the bar is
		// out.
		GameHost.touch(mMain, 745, 430);
		mHost.run(800);
		GameHost.touch(mMain, 752, 280);
		mHost.run(1500);
		return GameHost.find(mMain, GiftPopupLayout.class);
	}

	/** The gift box row whose item is pItem. */
	private View row(View pPopup, String pItem)
	{
		ViewGroup rows = (ViewGroup) pPopup.findViewById(R.id.acceptScroll);
		// Returns the first row whose text equals pItem exactly, or null; a caller that chains
		// findViewById on a missing row fails the test there.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.acceptGiftText)).getText().toString().equals(pItem))
				return rows.getChildAt(i);
		return null;
	}

	private Food served(String pFood)
	{
		// Finds the server sprite holding the same food as pFood's local record; when no such dish
		// is served this is null and so is the result, which tests check with assertNull.
		FoodServerSprite server = mMain.getMyHall().getFoodManager().getFoodServerLyingSameFood(FoodInfo.getInfoFromLocalDB(mMain, pFood));
		return server == null ? null : server.getAttachedFood();
	}

	/** Enters pName, to which its neighbour "Sender of pName" has sent dish 1, then dish pSecond; opens the gift box. */
	private View giftBox(String pName, String pSecond) throws Exception
	{
		mMain = mHost.enterMain(pName, 0);
		mHost.run(1000);
		int friend = neighbour("Sender of " + pName);
		// The last argument is the dish: dish 1 here, pSecond below.
		mApi.httpRequest(mApi.getRequestForSendGift("" + friend, "" + myId(), "2", "0", "1"));
		GameServerStandIn.setGiftTimes("2020-01-01 10:00:00"); // sent on an earlier day: one gift a day per friend
		mApi.httpRequest(mApi.getRequestForSendGift("" + friend, "" + myId(), "2", "0", pSecond));
		// Both gifts are already on the server when the box opens, so it lists two rows.
		return openGiftBox();
	}

	@Test
	public void j53AcceptOneGiftAndDeclineAnother() throws Exception
	{
		// J53
		View popup = giftBox("Gift 53", "2");
		// Bibimbap is dish 1 and Kimchi stew dish 2, as the served checks below show.
		assertTrue(GameHost.texts(mMain).containsAll(List.of("Sender of Gift 53", "Bibimbap", "Kimchi stew")));

		click(row(popup, "Bibimbap").findViewById(R.id.acceptGift));
		click(row(popup, "Kimchi stew").findViewById(R.id.declineGift));
		// Both answered rows leave the list.
		assertEquals(0, ((ViewGroup) popup.findViewById(R.id.acceptScroll)).getChildCount());
		assertTrue(gifts(myId(), true).isEmpty());
		assertTrue(gifts(myId(), false).isEmpty()); // the accepted one is used at once
		// One accepted gift of dish 1 serves 10.
		assertEquals(10, served("1").getResidualQuantity());
		assertNull(served("2"));
	}

	@Test
	public void j53KeptGiftsWaitInTheStoreAndAreUsedTogether() throws Exception
	{
		// J53
		View popup = giftBox("Gift 53b", "1");
		// Each click hits the first Bibimbap row left; the first moved row leaves the list, so the
		// second click reaches the other gift.
		for (int i = 0; i < 2; i++)
			click(row(popup, "Bibimbap").findViewById(R.id.moveStore));
		assertEquals(mMain.getString(R.string.gift_popup_accept_text), ShadowToast.getTextOfLatestToast());
		assertNull(served("1"));
		GameHost.tab(popup, GiftPopupLayout.TAB_STORE);
		mHost.run(1500);
		// Both kept gifts share one store slot with a count of 2.
		assertEquals("x2", GameHost.text(popup, R.id.receiveItemCount1));
		popup.findViewById(R.id.storeItem1).performLongClick(); // uses both
		mHost.run(1500);
		// Two gifts of 10 each give 20, against the 10 of a single accepted gift.
		assertEquals(20, served("1").getResidualQuantity());
		assertTrue(gifts(myId(), false).isEmpty());
		// The used slot is hidden.
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.storeItem1).getVisibility());
	}

	@Test
	public void j53AMuralDecoGiftShowsItsOwnPicture() throws Exception
	{
		// J53
		mMain = mHost.enterMain("Gift 53c", 0);
		mHost.run(1000);
		int friend = neighbour("Sender of Gift 53c");
		mApi.httpRequest(mApi.getRequestForSendGift("" + friend, "" + myId(), "1", "9", "016"));
		ImageView photo = (ImageView) row(openGiftBox(), "White shelf").findViewById(R.id.acceptGiftPhoto);
		Bitmap own = BitmapFactory.decodeStream(mMain.getAssets().open("gfx/interior/mural_deco/dc_0901699_t.png"));
		// Compares pixels, so the row must show this asset, not a generic picture.
		assertTrue(own.sameAs(((BitmapDrawable) photo.getDrawable()).getBitmap()));
	}

	@Test
	public void j54SendADishToTwoFriends() throws Exception
	{
		// J54
		mMain = mHost.enterMain("Gift 54", 0, body -> body.replace("<foods>", "<foods><food_group name=\"1\"><food x=\"8\" y=\"3\" s=\"6\" q=\"10\" /></food_group>"));
		mHost.run(1000);
		int[] friends = { neighbour("Friend 54a"), neighbour("Friend 54b") };
		for (int friend : friends)
			mApi.httpRequest(mApi.getRequestForPutDeviceID(friend, 1, "phone " + friend));
		// Only pushes sent after this count are checked below.
		int pushes = C2dmService.getSent().size();
		View popup = openGiftBox();
		GameHost.tab(popup, GiftPopupLayout.TAB_SEND);
		mHost.run(500);
		assertEquals("Bibimbap", GameHost.text(popup, R.id.GiftName1));

		// With no friend checked nothing is sent and the popup closes.
		click(popup.findViewById(R.id.GiftMenu1));
		click(GameHost.find(mMain, GiftSendPopupLayout.class).findViewById(R.id.Select_Send_Btn));
		assertNull(GameHost.find(mMain, GiftSendPopupLayout.class));
		// Friend 0 received nothing.
		assertTrue(gifts(friends[0], true).isEmpty());

		GameHost.touch(mMain, 40, 420); // left bar, community, neighbours, a neighbour's gift button
		mHost.run(800);
		GameHost.touch(mMain, 50, 275);
		mHost.run(1500);
		View neighbours = GameHost.find(mMain, FriendPopupLayout.class);
		GameHost.tab(neighbours, 2);
		mHost.run(1500);
		click(neighbours.findViewById(R.id.visitFriendGift));
		click(GameHost.find(mMain, GiftPopupLayout.class).findViewById(R.id.GiftMenu1));
		View send = GameHost.find(mMain, GiftSendPopupLayout.class);
		for (int column : new int[] { R.id.sendScrollItem, R.id.sendScrollItem2 }) // one friend in each column
			((ViewGroup) send.findViewById(column)).getChildAt(0).findViewById(R.id.sendGiftBtn).performClick();
		click(send.findViewById(R.id.Select_Send_Btn));
		assertEquals(mMain.getString(R.string.gift_send_ok), ShadowToast.getTextOfLatestToast());
		Set<String> pushed = new HashSet<String>();
		// Reads each push's collapse key and target; comparing sets means the order does not
		// matter and both friends must each get one.
		for (Bundle push : C2dmService.getSent().subList(pushes, C2dmService.getSent().size()))
			pushed.add(push.getString("collapse_key") + " to " + push.getString("registration_id"));
		assertEquals(Set.of("gift to phone " + friends[0], "gift to phone " + friends[1]), pushed);
		for (int friend : friends)
		{
			GiftInfo gift = gifts(friend, true).get(0);
			assertEquals("1", gift.giftNameRoot);
			// The gift names the sender's restaurant.
			assertEquals("Gift 54", gift.neighbor_restaurant_name);
		}
	}

	@Test
	public void j55PushArrivesAsNotification() throws Exception
	{
		// J55
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		mMain = mHost.enterMain("Push 55", 0, body -> body.replace("<foods>", "<foods><food_group name=\"2\"><food x=\"8\" y=\"1\" s=\"2\" q=\"20\" t=\"" + now + "\" /></food_group>"));
		mHost.run(1000);
		GoldenMenuApplication app = (GoldenMenuApplication) mMain.getApplication();
		String regId = mMain.getDeviceId(myId());
		assertNotNull(regId);
		// The id stored for the player's restaurant is this device's own id, so pushes to it land
		// here.
		assertEquals(app.getMyDeviceId(), regId);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		GoldenMenuPushSender.sendPush(regId, "gift", "1", "" + myId(), app);
		mHost.run(500);
		// Gift pushes are posted with this notification id.
		Notification gift = notifications.getNotification(R.drawable.bg_pop_big);
		assertEquals(R.layout.custom_notification, gift.contentView.getLayoutId());
		assertEquals("Push 55", gift.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getResources().getStringArray(R.array.push_msg_type)[0], gift.extras.getString(Notification.EXTRA_TEXT));

		// The settings' flags: gifts off, messages on.
		app.setSettingElementGiftNotification(false);
		// Clears the first notification so the count below covers only the next two pushes.
		manager.cancelAll();
		GoldenMenuPushSender.sendPush(regId, "gift", "1", "" + myId(), app);
		GoldenMenuPushSender.sendPush(regId, "msg", "", "" + myId(), app);
		mHost.run(500);
		// Only the message push shows; the gift push is dropped while the gift setting is off.
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(R.drawable.bg_greeting));

		// Away with a dish 2 s from done (cook-complete on): the server pushes "food" then.
		Food stew = mMain.getMyHall().getFoodManager().getFoodList().get(0);
		// Cooking began 58 s ago; the dish is 2 s from done, so its cook time is 60 s.
		stew.getFoodElement().start_cook_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 58000));
		mHost.goHome();
		// The wait is longer than the remaining 2 s, so the server's push has arrived.
		mHost.run(3500);
		assertEquals(app.getString(R.string.push_msg_food), notifications.getNotification(R.drawable.bakery).extras.getString(Notification.EXTRA_TEXT));
	}
}
