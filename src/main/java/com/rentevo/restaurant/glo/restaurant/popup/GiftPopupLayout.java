/*
 * Builds a three-tab popup over the hall and sends every server call through the shared webServer
 * on AsyncTasks, parsing each answer with request(). Opening a tab either starts a
 * GiftListLoadTask for the pending or received list, or draws the send list locally from the
 * hall's ready foods. Answer and use buttons run GiftAnswerTask or UseGiftTask; on success these
 * change the hall's store elements or serving tables, save the game and reload the store tab.
 * close cancels both list loads before the exit animation.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.http.images.HttpFoodImage;
import com.rentevo.restaurant.glo.http.images.HttpInteriorImage;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.food.FoodManager;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Gift box. Tab 0 lists the gifts friends sent (accept and use, keep in the gift store or decline), tab 1 the
 * gift store (a tap uses one gift of that item, a long tap all of them) and tab 2 the dishes on the
 * serving tables that can be sent to friends through GiftSendPopupLayout.
 */
public class GiftPopupLayout extends LinearLayout {

	/**
	 * The tab indexes follow the addTab order in the constructor; setTab and showTab take these
	 * values.
	 */
	public static final int TAB_ACCEPT = 0;
	public static final int TAB_STORE = 1;
	public static final int TAB_SEND = 2;

	/**
	 * The four STORE_ arrays are parallel: index i of each names the slot, image, name and count
	 * views of one store slot, so ten item groups fit.
	 */
	private static final int[] STORE_ITEM_IDS = { R.id.storeItem1, R.id.storeItem2, R.id.storeItem3, R.id.storeItem4, R.id.storeItem5,
			R.id.storeItem6, R.id.storeItem7, R.id.storeItem8, R.id.storeItem9, R.id.storeItem10 };
	private static final int[] STORE_ITEM_IMG_IDS = { R.id.receiveItemImg1, R.id.receiveItemImg2, R.id.receiveItemImg3, R.id.receiveItemImg4, R.id.receiveItemImg5,
			R.id.receiveItemImg6, R.id.receiveItemImg7, R.id.receiveItemImg8, R.id.receiveItemImg9, R.id.receiveItemImg10 };
	private static final int[] STORE_ITEM_NAME_IDS = { R.id.receiveItemName1, R.id.receiveItemName2, R.id.receiveItemName3, R.id.receiveItemName4, R.id.receiveItemName5,
			R.id.receiveItemName6, R.id.receiveItemName7, R.id.receiveItemName8, R.id.receiveItemName9, R.id.receiveItemName10 };
	private static final int[] STORE_ITEM_COUNT_IDS = { R.id.receiveItemCount1, R.id.receiveItemCount2, R.id.receiveItemCount3, R.id.receiveItemCount4, R.id.receiveItemCount5,
			R.id.receiveItemCount6, R.id.receiveItemCount7, R.id.receiveItemCount8, R.id.receiveItemCount9, R.id.receiveItemCount10 };
	// A pending gift: accept (use at once), keep in the gift store, decline.
	private static final int[] ANSWER_IDS = { R.id.acceptGift, R.id.moveStore, R.id.declineGift };
	/**
	 * The send tab uses the same parallel scheme with three slots.
	 */
	private static final int[] SEND_ITEM_IDS = { R.id.GiftMenu1, R.id.GiftMenu2, R.id.GiftMenu3 };
	private static final int[] SEND_ITEM_IMG_IDS = { R.id.GiftItemImg1, R.id.GiftItemImg2, R.id.GiftItemImg3 };
	private static final int[] SEND_ITEM_NAME_IDS = { R.id.GiftName1, R.id.GiftName2, R.id.GiftName3 };
	private static final int[] SEND_ITEM_COUNT_IDS = { R.id.GiftItemCount1, R.id.GiftItemCount2, R.id.GiftItemCount3 };

	private MainActivity mMainActivity = null;
	private Hall mHall = null;
	private int mMyRestaurantId = 0;
	private GoldenMenuApiRequest webServer = null;
	private AnimationUtil animationUtil = null;
	private HttpFoodImage mHttpFoodImage = null;
	private HttpInteriorImage mHttpInteriorImage = null;

	private TabHost mTabHost = null;
	private ImageView giftCloseBtn = null;
	private LinearLayout acceptScrollLayout = null;
	private ProgressBar pendingProgressBar = null;
	private ProgressBar storeProgressBar = null;
	private TextView giftNetworkError = null;
	private TextView storeNetworkError = null;
	private TextView receiveCount = null;
	private TextView sendGiftEmpty = null;

	private GiftListLoadTask pendingLoadTask = null;
	private GiftListLoadTask receivedLoadTask = null;

	public GiftPopupLayout(Context context, Hall pHall) {
		super(context);
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mMyRestaurantId = mMainActivity.getRestaurantInfo().restaurant_id;

		// The layout must be inflated into this view before any findViewById below can find its
		// children.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.gift_popup, this, true);

		webServer = new GoldenMenuApiRequest();
		animationUtil = new AnimationUtil(mMainActivity);
		mHttpFoodImage = new HttpFoodImage(mMainActivity);
		mHttpInteriorImage = new HttpInteriorImage(mMainActivity);

		acceptScrollLayout = (LinearLayout) findViewById(R.id.acceptScroll);
		pendingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		storeProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
		giftNetworkError = (TextView) findViewById(R.id.giftNetworkError);
		storeNetworkError = (TextView) findViewById(R.id.storeNetworkError);
		receiveCount = (TextView) findViewById(R.id.Receive_Count);
		sendGiftEmpty = (TextView) findViewById(R.id.sendGiftEmpty);

		mTabHost = (TabHost) findViewById(R.id.tabHost);
		// setup is required before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("accept").setIndicator("").setContent(R.id.Tab_Accept_Gift));
		mTabHost.addTab(mTabHost.newTabSpec("store").setIndicator("").setContent(R.id.Tab_Store_Gift));
		mTabHost.addTab(mTabHost.newTabSpec("send").setIndicator("").setContent(R.id.Tab_Send_Gift));
		// The tab indicators exist only after addTab, so their backgrounds are set here.
		mTabHost.getTabWidget().getChildAt(TAB_ACCEPT).setBackgroundResource(R.drawable.gift_message_tab_select);
		mTabHost.getTabWidget().getChildAt(TAB_STORE).setBackgroundResource(R.drawable.gift_store_tab_select);
		mTabHost.getTabWidget().getChildAt(TAB_SEND).setBackgroundResource(R.drawable.gift_send_tab_select);
		// Registered after addTab, so only later tab changes reload and play the tab sound.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mMainActivity.playSound(SoundType.TabSound);
				showTab(mTabHost.getCurrentTab());
			}
		});

		giftCloseBtn = (ImageView) findViewById(R.id.gift_Close_Btn);
		giftCloseBtn.setImageResource(R.drawable.bt_close_select);
		giftCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				// Disabling the button keeps a second tap during the exit animation from running
				// close again.
				giftCloseBtn.setClickable(false);
				close();
			}
		});

		// The first tab's list is loaded here directly, without the tab sound.
		showTab(TAB_ACCEPT);
		startOpenAnimation();
	}

	/**
	 * Switching to another tab fires the listener, which plays the tab sound and reloads; choosing
	 * the tab that is already current does nothing.
	 */
	public void setTab(int pTab) {
		mTabHost.setCurrentTab(pTab);
	}

	private void close() {
		// A cancelled AsyncTask skips onPostExecute, so a late list result is not drawn into the
		// closing popup.
		if (pendingLoadTask != null)
			pendingLoadTask.cancel(true);
		if (receivedLoadTask != null)
			receivedLoadTask.cancel(true);

		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toright);
		animationUtil.setUserAnimation(this, animation, 10, 2);
	}

	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
		animationUtil.setUserAnimation(this, animation, 10, 1);
	}

	private void showTab(int pTab) {
		switch (pTab) {
			case TAB_ACCEPT:
				// A running load for the same tab is cancelled so only the newest result is drawn,
				// for example when the tab is reopened before the first load ends.
				if (pendingLoadTask != null)
					pendingLoadTask.cancel(true);
				pendingLoadTask = new GiftListLoadTask(true);
				pendingLoadTask.execute(0);
				break;
			case TAB_STORE:
				if (receivedLoadTask != null)
					receivedLoadTask.cancel(true);
				receivedLoadTask = new GiftListLoadTask(false);
				receivedLoadTask.execute(0);
				break;
			// The send tab needs no request; it reads the hall's ready foods directly.
			case TAB_SEND:
				drawSendList();
				break;
		}
	}

	// ///////////////////////////////////////////////// 받은 선물 (수락 / 거절)

	private void drawPendingList(ArrayList<GiftInfo> pGifts) {
		// Each load rebuilds the whole list, so gifts that are gone from the server disappear as
		// well.
		acceptScrollLayout.removeAllViews();
		for (final GiftInfo gift : pGifts) {
			final View view = View.inflate(mMainActivity, R.layout.gift_accept_list, null);
			((ImageView) view.findViewById(R.id.acceptGiftPhoto)).setImageBitmap(getItemImage(gift));
			((TextView) view.findViewById(R.id.acceptGiftName)).setText(gift.neighbor_restaurant_name);
			((TextView) view.findViewById(R.id.acceptGiftText)).setText(getItemName(gift));

			// All three buttons of a row get the same kind of listener; the button id passed to
			// the task picks accept, keep or decline.
			for (final int button : ANSWER_IDS) {
				view.findViewById(button).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mMainActivity.playSound(SoundType.ButtonSound);
						// The row view goes along so the task can lock the row's buttons and
						// remove the row when it is done.
						new GiftAnswerTask(gift, button, view).execute(0);
					}
				});
			}
			acceptScrollLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Accepts (the gift moves to the gift store on the server and one is used at once), keeps
	 * (it only moves to the gift store) or declines one pending gift.
	 */
	private class GiftAnswerTask extends AsyncTask<Integer, Integer, String> {
		private GiftInfo mGift;
		private int mButton;
		private View mRow;

		GiftAnswerTask(GiftInfo pGift, int pButton, View pRow) {
			mGift = pGift;
			mButton = pButton;
			mRow = pRow;
			// Runs in the constructor on the UI thread, before execute, so the row cannot send a
			// second answer while this one is pending.
			setButtonsEnabled(false);
		}

		private void setButtonsEnabled(boolean pEnabled) {
			for (int id : ANSWER_IDS)
				mRow.findViewById(id).setEnabled(pEnabled);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Accept and keep send the same receive request; only onPostExecute tells them apart,
			// and for accept it uses one gift at once.
			boolean decline = mButton == R.id.declineGift;
			GoldenMenuApiResponse xmlParser = request(decline ? webServer.getRequestForDeclineGift("" + mGift.giftId) : webServer.getRequestForReceiveGift("" + mGift.giftId));
			if (xmlParser == null)
				return null;
			return decline ? xmlParser.getDeclineGiftList() : xmlParser.getReceiveGiftList();
		}

		@Override
		protected void onPostExecute(String result) {
			// "OK" means success. A null result gets the network toast, and any other string gets
			// the restaurant-not-exist toast; in both failure cases the buttons are re-enabled for
			// another try.
			if ("OK".equals(result)) {
				acceptScrollLayout.removeView(mRow);
				if (mButton == R.id.moveStore)
					Toast.makeText(mMainActivity, R.string.gift_popup_accept_text, Toast.LENGTH_SHORT).show();
				else if (mButton == R.id.acceptGift)
					useGift(mGift, 1);
				return;
			}
			setButtonsEnabled(true);
			Toast.makeText(mMainActivity, result == null ? R.string.gift_popup_toast_msg_network_fail : R.string.gift_popup_toast_msg_restaurant_not_exist,
					Toast.LENGTH_SHORT).show();
		}
	}

	// ///////////////////////////////////////////////// 선물 보관함 (사용)

	private void drawStoreList(ArrayList<GiftInfo> pGifts) {
		// 같은 아이템의 선물은 한 칸에 모은다
		LinkedHashMap<String, ArrayList<GiftInfo>> items = new LinkedHashMap<String, ArrayList<GiftInfo>>();
		for (GiftInfo gift : pGifts) {
			// Gifts with the same kind, type and name root share a slot: two identical food gifts
			// and one interior gift give two slots, showing x2 and x1. LinkedHashMap keeps the
			// order in which each item first appears.
			String key = gift.giftKind + "_" + gift.giftType + "_" + gift.giftNameRoot;
			if (!items.containsKey(key))
				items.put(key, new ArrayList<GiftInfo>());
			items.get(key).add(gift);
		}
		// Shows the number of gifts, not of slots, so 3 in the example above.
		receiveCount.setText(String.valueOf(pGifts.size()));

		ArrayList<ArrayList<GiftInfo>> groups = new ArrayList<ArrayList<GiftInfo>>(items.values());
		for (int i = 0; i < STORE_ITEM_IDS.length; i++) {
			View item = findViewById(STORE_ITEM_IDS[i]);
			// Unused slots are hidden, and groups past the tenth get no slot.
			if (i >= groups.size()) {
				item.setVisibility(View.INVISIBLE);
				continue;
			}
			final ArrayList<GiftInfo> group = groups.get(i);
			item.setVisibility(View.VISIBLE);
			((ImageView) findViewById(STORE_ITEM_IMG_IDS[i])).setImageBitmap(getItemImage(group.get(0)));
			((TextView) findViewById(STORE_ITEM_NAME_IDS[i])).setText(getItemName(group.get(0)));
			((TextView) findViewById(STORE_ITEM_COUNT_IDS[i])).setText("x" + group.size());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap uses one gift, the group's first. The long tap passes the group size,
					// which UseGiftTask turns into the use-all request.
					useGift(group.get(0), 1);
				}
			});
			item.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					useGift(group.get(0), group.size());
					return true;
				}
			});
		}
	}

	/**
	 * A food gift needs a serving table with the same dish or an empty one; otherwise the full
	 * serving table popup opens and nothing is used.
	 */
	private void useGift(GiftInfo pGift, int pCount) {
		// Kind 2 gifts are looked up as foods. The check runs before any request, so the server is
		// never told a gift was used when no serving table can take it.
		if (pGift.giftKind == 2 && mHall.getFoodManager().getFoodServerLyingSameFood(FoodInfo.getInfoFromLocalDB(mMainActivity, pGift.giftNameRoot)) == null
				&& mHall.getFoodManager().getEmptyFoodServer() == null) {
			mHall.getFoodManager().showFullFoodServerPopup();
			return;
		}
		mMainActivity.playSound(SoundType.ButtonSound);
		new UseGiftTask(pGift, pCount).execute(0);
	}

	private class UseGiftTask extends AsyncTask<Integer, Integer, String> {
		private GiftInfo mGift;
		private int mCount;

		UseGiftTask(GiftInfo pGift, int pCount) {
			mGift = pGift;
			mCount = pCount;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// A count of 1 uses that gift by its id; any other count sends one use-all request for
			// this restaurant and the gift's item.
			GoldenMenuApiResponse xmlParser = request(mCount == 1 ? webServer.getRequestForUseGift("" + mGift.giftId) : webServer.getRequestForUseAllGift(mMyRestaurantId, mGift));
			return xmlParser == null ? null : xmlParser.reqeustResult();
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure nothing changes locally and the store list is not reloaded.
			if (!"OK".equals(result)) {
				Toast.makeText(mMainActivity, R.string.gift_popup_toast_msg_network_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			if (mGift.giftKind == 2) {
				putFoodOnServingTable(FoodInfo.getInfoFromLocalDB(mMainActivity, mGift.giftNameRoot), mCount);
			} else {
				// Non-food gifts go into the hall's store elements, and the item counter rises by
				// the same count.
				mHall.insertStoreElement(mGift.giftNameRoot, mGift.giftType, mCount);
				mMainActivity.increaseItemCountText(mCount);
			}
			// The game is saved only after the server has confirmed, so local and server state
			// change together.
			mMainActivity.saveGame();
			// Reloading the store tab redraws the counts from the server's list rather than
			// adjusting them locally.
			showTab(TAB_STORE);
		}
	}

	// 받은 음식을 같은 음식이 놓인 서빙 테이블이나 빈 서빙 테이블에 올린다.
	private void putFoodOnServingTable(final FoodInfo pFoodInfo, int pCount) {
		// Without local food info, nothing is placed.
		if (pFoodInfo == null)
			return;
		final FoodManager foodManager = mHall.getFoodManager();
		FoodServerSprite server = foodManager.getFoodServerLyingSameFood(pFoodInfo);
		if (server != null) {
			Food food = server.getAttachedFood();
			// Adds servings to the dish already on the table: a food quantity of 5 used 3 times
			// adds 15.
			food.setResidualQuantity(food.getResidualQuantity() + pFoodInfo.quantity * pCount);
			return;
		}
		// Otherwise a new food element goes onto the empty table the manager returns; when there
		// is none, nothing is placed.
		server = foodManager.getEmptyFoodServer();
		if (server == null)
			return;

		final FoodElement foodElement = new FoodElement();
		foodElement.kind = 2;
		foodElement.column = server.getColumn();
		foodElement.row = server.getRow();
		// The new element starts in the serve state, so the dish is ready on the table rather than
		// cooking.
		foodElement.food_state = Food.FoodState_Serve;
		foodElement.start_cook_time = GmContext.now("yyyy-MM-dd HH:mm:ss");
		foodElement.residual_quantity = pFoodInfo.quantity * pCount;
		// The element is recorded in the hall's data here, while the sprite itself is added on the
		// update thread rather than this UI thread.
		mHall.insertFoodElement(pFoodInfo.name, foodElement);
		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				foodManager.addFood(pFoodInfo, foodElement);
			}
		});
	}

	// ///////////////////////////////////////////////// 선물 보내기

	// 서빙 테이블에 놓인 음식(최대 3가지)을 친구에게 보낼 수 있다.
	private void drawSendList() {
		LinkedHashMap<String, Food> readyFoods = new LinkedHashMap<String, Food>();
		for (Food food : mHall.getFoodManager().getReadyFoods()) {
			// Keeps the first ready food of each name, up to three: ready foods A, A, B, C, D give
			// A, B and C.
			if (!readyFoods.containsKey(food.getFoodInfo().name) && readyFoods.size() < SEND_ITEM_IDS.length)
				readyFoods.put(food.getFoodInfo().name, food);
		}
		ArrayList<Food> foods = new ArrayList<Food>(readyFoods.values());
		// The empty notice shows only when no food is ready.
		sendGiftEmpty.setVisibility(foods.isEmpty() ? View.VISIBLE : View.GONE);

		for (int i = 0; i < SEND_ITEM_IDS.length; i++) {
			View item = findViewById(SEND_ITEM_IDS[i]);
			if (i >= foods.size()) {
				item.setVisibility(View.INVISIBLE);
				continue;
			}
			// The count shown is the remaining servings of that first food object only.
			final FoodInfo foodInfo = foods.get(i).getFoodInfo();
			final Bitmap bitmap = mHttpFoodImage.getImage(foodInfo.type, foodInfo, mMainActivity);
			item.setVisibility(View.VISIBLE);
			((ImageView) findViewById(SEND_ITEM_IMG_IDS[i])).setImageBitmap(bitmap);
			((TextView) findViewById(SEND_ITEM_NAME_IDS[i])).setText(getFoodName(foodInfo));
			((TextView) findViewById(SEND_ITEM_COUNT_IDS[i])).setText("x" + foods.get(i).getResidualQuantity());
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.playSound(SoundType.PopupsOpenSound);
					// The send popup is added and shown before this popup closes, and it reuses
					// the bitmap already loaded for the slot.
					GiftSendPopupLayout giftSendPopup = new GiftSendPopupLayout(mMainActivity, mHall, bitmap, foodInfo);
					mMainActivity.addContentView(giftSendPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// friendView is called only after the popup has been added to the activity.
					giftSendPopup.friendView();
					close();
				}
			});
		}
	}

	// ///////////////////////////////////////////////// 공통

	/**
	 * Loads the pending (true) or the received (false) gifts of this restaurant.
	 */
	private class GiftListLoadTask extends AsyncTask<Integer, Integer, ArrayList<GiftInfo>> {
		private boolean mPending;

		GiftListLoadTask(boolean pPending) {
			mPending = pPending;
			// Created on the UI thread in showTab, so the spinner shows and any earlier error text
			// hides before the request starts.
			getProgressBar().setVisibility(View.VISIBLE);
			getNetworkError().setVisibility(View.GONE);
		}

		private ProgressBar getProgressBar() {
			return mPending ? pendingProgressBar : storeProgressBar;
		}

		private TextView getNetworkError() {
			return mPending ? giftNetworkError : storeNetworkError;
		}

		@Override
		protected ArrayList<GiftInfo> doInBackground(Integer... params) {
			// One task class serves both lists; mPending picks both the request and the parser
			// method.
			GoldenMenuApiResponse xmlParser = request(mPending ? webServer.getRequestForPendingGift("" + mMyRestaurantId) : webServer.getRequestForReceivedGift("" + mMyRestaurantId));
			if (xmlParser == null)
				return null;
			return mPending ? xmlParser.getPendingGiftList() : xmlParser.getReceivedGiftList();
		}

		@Override
		protected void onPostExecute(ArrayList<GiftInfo> result) {
			getProgressBar().setVisibility(View.GONE);
			// On failure the error text shows, and any rows drawn earlier stay as they were.
			if (result == null)
				getNetworkError().setVisibility(View.VISIBLE);
			else if (mPending)
				drawPendingList(result);
			else
				drawStoreList(result);
		}
	}

	/**
	 * Sends the request and returns the parsed answer, or null on timeout or I/O failure.
	 */
	private GoldenMenuApiResponse request(HttpRequestBase pRequest) {
		try {
			String responseBody = webServer.httpRequest(pRequest);
			// A body of exactly "timeout" counts as failure, just like an IOException.
			if (!responseBody.equals("timeout"))
				return new GoldenMenuApiResponse((GoldenMenuApplication) mMainActivity.getApplicationContext(), responseBody);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getFoodName(FoodInfo pFoodInfo) {
		// A "ko" display language gets the food_name field; any other language gets food_name_en.
		return mMainActivity.getSystemDisplayLanguage().equals("ko") ? pFoodInfo.food_name : pFoodInfo.food_name_en;
	}

	private String getItemName(GiftInfo pGift) {
		if (pGift.giftKind == 2) {
			FoodInfo foodInfo = FoodInfo.getInfoFromLocalDB(mMainActivity, pGift.giftNameRoot);
			// An item missing from the local database shows its raw name root.
			return foodInfo == null ? pGift.giftNameRoot : getFoodName(foodInfo);
		}
		InteriorInfo interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, pGift.giftType, pGift.giftNameRoot);
		if (interiorInfo == null)
			return pGift.giftNameRoot;
		return mMainActivity.getSystemDisplayLanguage().equals("ko") ? interiorInfo.item_name : interiorInfo.item_name_en;
	}

	private Bitmap getItemImage(GiftInfo pGift) {
		if (pGift.giftKind == 2) {
			FoodInfo foodInfo = FoodInfo.getInfoFromLocalDB(mMainActivity, pGift.giftNameRoot);
			// There is no image when the food is not in the local database.
			return foodInfo == null ? null : mHttpFoodImage.getImage(foodInfo.type, foodInfo, mMainActivity);
		}
		// Non-food gifts look up their interior image by type and name root.
		return mHttpInteriorImage.getImage(pGift.giftType, InteriorInfo.getInfoFromLocalDB(mMainActivity, pGift.giftType, pGift.giftNameRoot), mMainActivity);
	}
}
