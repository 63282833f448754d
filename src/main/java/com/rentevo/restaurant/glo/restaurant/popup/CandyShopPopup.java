/*
 * Builds a popup shop panel from a layout, with an exchange tab of coin items and a charge tab of
 * candy items, each paged four items at a time from string-array resources. Each resource entry is
 * split at its first "+" into a price and a count. The constructor fills these lists, computes
 * page totals and draws the first page, and every tab change or arrow press redraws through
 * makePage using the shared tab and page counters. Buy buttons turn the current page and slot into
 * a 1-based item number and pass it, with the count and price, to the main activity's purchase
 * dialog. A gift button runs a background request; its coin and candy sums are added to the HUD
 * totals, then a logout call runs and a toast shows the result.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.LoginManager;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;
import com.rentevo.restaurant.glo.util.RenteVoPduRecorder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 캔디 상점 팝업
 */
public class CandyShopPopup extends LinearLayout {
	private static final String TAG = "CandyShopPopup";
	private MainActivity mMainActivity = null;
	private LayoutInflater inflater = null;
	private TabHost mTabHost = null;
	private String sysLanguage = null;

	/**
	 * Raw resource entries, each a price followed by a "+"-prefixed count; the page totals of both
	 * tabs are derived from the lengths of these arrays.
	 */
	private String[] mExchangeItems = null;
	private String[] mChargeItems = null;
	/**
	 * Parallel lists filled by setItemsInfo: entry i of a price list and entry i of its count list
	 * come from the same resource entry, so one index serves both the display and the buy
	 * handlers.
	 */
	private ArrayList<String> mExchangePrices = null;
    private ArrayList<String> mBuyCoinCounts  = null;
    private ArrayList<String> mChargePrices   = null;
    private ArrayList<String> mBuyCandyCounts = null;
	
	/**
	 * Root layout whose background makePage swaps to match the active tab.
	 */
	private LinearLayout candyshop_layout     = null;
	/**
	 * Four slot frames per tab; on page p, slots 1 to 4 map to list indices (p-1)*4 through
	 * (p-1)*4+3.
	 */
	private LinearLayout coin_item_frame_1    = null;
	private LinearLayout coin_item_frame_2    = null;
	private LinearLayout coin_item_frame_3    = null;
	private LinearLayout coin_item_frame_4    = null;
	private LinearLayout candy_item_frame_1   = null;
	private LinearLayout candy_item_frame_2   = null;
	private LinearLayout candy_item_frame_3   = null;
	private LinearLayout candy_item_frame_4   = null;

	/**
	 * Slot buttons show the count part with its leading "+" still attached, which the buy handlers
	 * strip off again.
	 */
	private Button coin_imagebox_1            = null;
	private Button coin_imagebox_2            = null;
	private Button coin_imagebox_3            = null;
	private Button coin_imagebox_4            = null;
	private Button candy_imagebox_1           = null;
	private Button candy_imagebox_2           = null;
	private Button candy_imagebox_3           = null;
	private Button candy_imagebox_4           = null;

	private TextView exchange_price_text_1    = null;
	private TextView exchange_price_text_2    = null;
	private TextView exchange_price_text_3    = null;
	private TextView exchange_price_text_4    = null;
	private TextView charge_price_text_1      = null;
	private TextView charge_price_text_2      = null;
	private TextView charge_price_text_3      = null;
	private TextView charge_price_text_4      = null;

	private ImageButton exchange_button_1    = null;
	private ImageButton exchange_button_2    = null;
	private ImageButton exchange_button_3    = null;
	private ImageButton exchange_button_4    = null;
	private ImageButton charge_button_1      = null;
	private ImageButton charge_button_2      = null;
	private ImageButton charge_button_3      = null;
	private ImageButton charge_button_4      = null;
	private ImageButton get_gift_button      = null;
	private ImageButton left_arrow           = null;
	private ImageButton right_arrow          = null;
	private ImageButton close_button		 = null;

	/**
	 * Selected tab as its index in the tab widget: 0 for exchange and 2 for charge, because index
	 * 1 is the divider and is never stored here.
	 */
	private int mCurrentTab              = 0;
	/**
	 * Page numbers are 1-based; the arrow handlers keep each one between 1 and the matching total.
	 */
	private int mCurrentPageOfCoinTab    = 1;
	private int mCurrentPageOfCandyTab   = 1;
	/**
	 * Set once by setCoinTabInfo and setCandyTabInfo; a remainder of 0 means the last page is
	 * full.
	 */
	private int mTotalPageOfCoinTab      = 0;
	private int mTotalPageOfCandyTab     = 0;
	private int mRemainItemCountOfCoinTab  = 0;
	private int mRemainItemCountOfCandyTab = 0;

    private AnimationUtil    animationUtil = null;
    private RenteVoPduRecorder renteVoPduRecorder = null;

	public CandyShopPopup(MainActivity pMainActivity){
		super(pMainActivity);
		this.mMainActivity = pMainActivity;
		Resources res = getResources();
		this.mExchangeItems = res.getStringArray(R.array.exchange_coin);
		this.mChargeItems = res.getStringArray(R.array.charge_candy);

		this.inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater.inflate(R.layout.candy_shop_popup, this, true);

		this.animationUtil = new AnimationUtil(mMainActivity);
		// Supplies the loading dialog, network check, connection and gift request that
		// GetGiftRequester drives.
		this.renteVoPduRecorder = new RenteVoPduRecorder(mMainActivity, 2);
		
		RentevoGift.setOfferwallButton((ImageButton)findViewById(R.id.offer));
		RentevoGift.showOfferButton();
		RentevoGift.setConfirmType(0);
		
		Locale sysLocale = getResources().getConfiguration().locale;
		sysLanguage = sysLocale.getLanguage();

		this.candyshop_layout     = (LinearLayout)findViewById(R.id.LL_CANDYSHOP_LAYOUT);
		this.coin_item_frame_1    = (LinearLayout)findViewById(R.id.LL_COIN_ITEM_1);
		this.coin_item_frame_2    = (LinearLayout)findViewById(R.id.LL_COIN_ITEM_2);
		this.coin_item_frame_3    = (LinearLayout)findViewById(R.id.LL_COIN_ITEM_3);
		this.coin_item_frame_4    = (LinearLayout)findViewById(R.id.LL_COIN_ITEM_4);
		this.candy_item_frame_1   = (LinearLayout)findViewById(R.id.LL_CANDY_ITEM_1);
		this.candy_item_frame_2   = (LinearLayout)findViewById(R.id.LL_CANDY_ITEM_2);
		this.candy_item_frame_3   = (LinearLayout)findViewById(R.id.LL_CANDY_ITEM_3);
		this.candy_item_frame_4   = (LinearLayout)findViewById(R.id.LL_CANDY_ITEM_4);

		this.coin_imagebox_1      = (Button)findViewById(R.id.BT_COIN_1);
		this.coin_imagebox_2      = (Button)findViewById(R.id.BT_COIN_2);
		this.coin_imagebox_3      = (Button)findViewById(R.id.BT_COIN_3);
		this.coin_imagebox_4      = (Button)findViewById(R.id.BT_COIN_4);
		this.candy_imagebox_1     = (Button)findViewById(R.id.BT_CANDY_1);
		this.candy_imagebox_2     = (Button)findViewById(R.id.BT_CANDY_2);
		this.candy_imagebox_3     = (Button)findViewById(R.id.BT_CANDY_3);
		this.candy_imagebox_4     = (Button)findViewById(R.id.BT_CANDY_4);
		
		this.exchange_price_text_1 = (TextView)findViewById(R.id.TV_COIN_PRICE_1);
		this.exchange_price_text_2 = (TextView)findViewById(R.id.TV_COIN_PRICE_2);
		this.exchange_price_text_3 = (TextView)findViewById(R.id.TV_COIN_PRICE_3);
		this.exchange_price_text_4 = (TextView)findViewById(R.id.TV_COIN_PRICE_4);
		this.charge_price_text_1 = (TextView)findViewById(R.id.TV_CANDY_PRICE_1);
		this.charge_price_text_2 = (TextView)findViewById(R.id.TV_CANDY_PRICE_2);
		this.charge_price_text_3 = (TextView)findViewById(R.id.TV_CANDY_PRICE_3);
		this.charge_price_text_4 = (TextView)findViewById(R.id.TV_CANDY_PRICE_4);
		
		this.exchange_button_1    = (ImageButton)findViewById(R.id.IB_EXCHANGE_CANDY_1);
		this.exchange_button_2    = (ImageButton)findViewById(R.id.IB_EXCHANGE_CANDY_2);
		this.exchange_button_3    = (ImageButton)findViewById(R.id.IB_EXCHANGE_CANDY_3);
		this.exchange_button_4    = (ImageButton)findViewById(R.id.IB_EXCHANGE_CANDY_4);
		this.charge_button_1      = (ImageButton)findViewById(R.id.IB_CHARGE_CANDY_1);
		this.charge_button_2      = (ImageButton)findViewById(R.id.IB_CHARGE_CANDY_2);
		this.charge_button_3      = (ImageButton)findViewById(R.id.IB_CHARGE_CANDY_3);
		this.charge_button_4      = (ImageButton)findViewById(R.id.IB_CHARGE_CANDY_4);
		this.get_gift_button	  = (ImageButton)findViewById(R.id.get_gift_bt);
		this.left_arrow           = (ImageButton)findViewById(R.id.IB_LEFT_ARROW);
		this.right_arrow          = (ImageButton)findViewById(R.id.IB_RIGHT_ARROW);
		this.close_button         = (ImageButton)findViewById(R.id.IB_BILLING_CLOSE);

		this.mTabHost             = (TabHost)findViewById(R.id.tabHost);
		// setup() must run before makeTab adds tabs, because this TabHost is found in an inflated
		// layout rather than hosted by a TabActivity.
		this.mTabHost.setup();
		
		this.get_gift_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				// A new task is made on every click because an AsyncTask instance can be executed
				// only once.
				GetGiftRequester getGiftRequester = new GetGiftRequester();
				getGiftRequester.execute(0);
			}
		});

		this.exchange_button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String coin_count = "";
				String itemPrice = "";
				// Any exception here, such as a null price list, sets the price to "-1" and the
				// dialog still opens; the count stays "" if reading the button text is what
				// failed.
				try {
					coin_count = coin_imagebox_1.getText().toString().replace("+", "");
					itemPrice = mExchangePrices.get((mCurrentPageOfCoinTab - 1) * 4);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
	    		// Type 0 marks an exchange; the item number is 1-based, so page 2 reads price
	    		// index 4 and reports item 5.
	    		mMainActivity.openPurchaseDlg(0, coin_count, ((mCurrentPageOfCoinTab - 1) * 4) + 1, itemPrice);
			}
		});

		this.exchange_button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String coin_count = "";
				String itemPrice = "";
				try {
					coin_count = coin_imagebox_2.getText().toString().replace("+", "");
					// Same as slot 1 with an offset of 1: page 2 reads index 5 and reports item 6.
					itemPrice = mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 1);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(0, coin_count, ((mCurrentPageOfCoinTab - 1) * 4) + 2, itemPrice);
			}
		});

		this.exchange_button_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String coin_count = "";
				String itemPrice = "";
				try {
					coin_count = coin_imagebox_3.getText().toString().replace("+", "");
					itemPrice = mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 2);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(0, coin_count, ((mCurrentPageOfCoinTab - 1) * 4) + 3, itemPrice);
			}
		});

		this.exchange_button_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String coin_count = "";
				String itemPrice = "";
				try {
					coin_count = coin_imagebox_4.getText().toString().replace("+", "");
					itemPrice = mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 3);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(0, coin_count, ((mCurrentPageOfCoinTab - 1) * 4) + 4, itemPrice);
			}
		});

		// Charge slots differ from exchange slots only in passing type 1 and reading the price
		// through getPrice, which strips "$" and trims.
		this.charge_button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String candy_count = "";
				String itemPrice = "";
				try {
					candy_count = candy_imagebox_1.getText().toString().replace("+", "");
					itemPrice = getPrice(((mCurrentPageOfCandyTab - 1) * 4));
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(1, candy_count, ((mCurrentPageOfCandyTab - 1) * 4) + 1, itemPrice);
			}
		});

		this.charge_button_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String candy_count = "";
				String itemPrice = "";
				try {
					candy_count = candy_imagebox_2.getText().toString().replace("+", "");
					itemPrice = getPrice(((mCurrentPageOfCandyTab - 1) * 4) + 1);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(1, candy_count, ((mCurrentPageOfCandyTab - 1) * 4) + 2, itemPrice);
			}
		});

		this.charge_button_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String candy_count = "";
				String itemPrice = "";
				try {
					candy_count = candy_imagebox_3.getText().toString().replace("+", "");
					itemPrice = getPrice(((mCurrentPageOfCandyTab - 1) * 4) + 2);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(1, candy_count, ((mCurrentPageOfCandyTab - 1) * 4) + 3, itemPrice);
			}
		});

		this.charge_button_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				String candy_count = "";
				String itemPrice = "";
				try {
					candy_count = candy_imagebox_4.getText().toString().replace("+", "");
					itemPrice = getPrice(((mCurrentPageOfCandyTab - 1) * 4) + 3);
				}catch (Exception e) {
					e.printStackTrace();
					itemPrice = "-1";
				}
				mMainActivity.openPurchaseDlg(1, candy_count, ((mCurrentPageOfCandyTab - 1) * 4) + 4, itemPrice);
			}
		});

		this.left_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.TabSound);
				// Only the active tab's page moves; on page 1 nothing changes, but makePage still
				// redraws.
				switch(mCurrentTab){
				case 0:
					if(mCurrentPageOfCoinTab != 1){
						mCurrentPageOfCoinTab = mCurrentPageOfCoinTab - 1;
					}
					break;
				case 2:
					if(mCurrentPageOfCandyTab != 1){
						mCurrentPageOfCandyTab = mCurrentPageOfCandyTab - 1;
					}
					break;
				}
				makePage();
			}
		});

		this.right_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.TabSound);
				switch(mCurrentTab){
				case 0:
					// Stops at the last page: 10 items give 3 pages, so page 3 does not advance.
					if(mCurrentPageOfCoinTab != mTotalPageOfCoinTab){
						mCurrentPageOfCoinTab = mCurrentPageOfCoinTab + 1;
					}
					break;
				case 2:
					if(mCurrentPageOfCandyTab != mTotalPageOfCandyTab){
						mCurrentPageOfCandyTab = mCurrentPageOfCandyTab + 1;
					}
					break;
				}
				makePage();
			}
		});
		
		this.close_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				// Disabling the button first means repeated taps cannot run close() again while
				// the slide-out plays.
				close_button.setClickable(false);
				close();
			}
		});

		// Order matters: makePage reads the tabs, the page totals and the split price and count
		// lists, so all of them are set up before it runs, and the open animation starts last.
		makeTab();

		setCoinTabInfo();
		setCandyTabInfo();
		setItemsInfo();
		makePage();

		startOpenAnimation();
	}

	/**
	 * Selecting index 0 or 2 reaches the tab-change listener when the tab actually changes, which
	 * sets mCurrentTab and redraws; the listener ignores the divider at index 1.
	 */
	public void setTab(int tabIndex){
		this.mTabHost.setCurrentTab(tabIndex);
	}

	private void makeTab(){
		// The divider spec reuses the coin content view; because it is added second, the widget
		// indices become 0 for exchange, 1 for divider and 2 for charge.
		TabHost.TabSpec tab_divider  = mTabHost.newTabSpec("divider");
		tab_divider.setIndicator(" ");
		tab_divider.setContent(R.id.TAB_COIN);

		TabHost.TabSpec tab_exanage  = mTabHost.newTabSpec("exchange");
		tab_exanage.setIndicator("");
		tab_exanage.setContent(R.id.TAB_COIN);

		TabHost.TabSpec tab_charge   = mTabHost.newTabSpec("charge");
		tab_charge.setIndicator("");
		tab_charge.setContent(R.id.TAB_CANDY);

		mTabHost.addTab(tab_exanage);
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(tab_charge);
		mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.candy_exchange_tab);
		mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.candy_charge_tab);
		// Even indices are the two real tabs at 106 by 69 pixels; the odd index is the divider, 20
		// pixels wide, not clickable and drawn with the divider image.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++){
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 69;
			if((i % 2) == 0){
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 106;
			}else{
				mTabHost.getTabWidget().getChildAt(i).setClickable(false);
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 20;
			}
			// 스크린 터치시 사운드 제외
			mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
		}

		// Registered after the tabs are added; the first draw comes from the constructor's own
		// makePage call.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				mMainActivity.playSound(MainActivity.SoundType.TabSound);
				// Any other id, such as the divider, leaves mCurrentTab and the page unchanged.
				if(tabId.equals("exchange")){
					mCurrentTab          = 0;
					makePage();
				}else if(tabId.equals("charge")){
					mCurrentTab          = 2;
					makePage();
				}
			}
		});
	}

	/**
	 * Draws the arrows first, then fills up to four slots and hides the rest. The slot count is
	 * the remainder only on a last page with a nonzero remainder: 10 items on page 3 give 2 slots,
	 * while 8 items on page 2 give 4.
	 */
	private void makePage(){
		setArrowVisibility();

		int itemCount = 4;
		switch(mCurrentTab){
		case 0:
			this.candyshop_layout.setBackgroundResource(R.drawable.candyshop_coin_bg);
			if(mCurrentPageOfCoinTab == mTotalPageOfCoinTab && mRemainItemCountOfCoinTab != 0){
				itemCount = mRemainItemCountOfCoinTab;
			}else{
				itemCount = 4;
			}

			for(int i = 0; i < itemCount; i++){
				setCoinItemUI(i);
			}
			setVisible(itemCount);
			break;
		case 2:
			this.candyshop_layout.setBackgroundResource(R.drawable.candyshop_bg);
			if(mCurrentPageOfCandyTab == mTotalPageOfCandyTab && mRemainItemCountOfCandyTab != 0){
				itemCount = mRemainItemCountOfCandyTab;
			}else{
				itemCount = 4;
			}

			for(int i = 0; i < itemCount; i++){
				setCandyItemUI(i);
			}
			setVisible(itemCount);
			break;
		}
	}

	/**
	 * Computes ceil(length / 4) by hand: 10 entries give remainder 2 and 3 pages, and 8 give
	 * remainder 0 and 2 pages. A null array leaves both values at 0.
	 */
	private void setCoinTabInfo(){
		if(mExchangeItems != null){
			mRemainItemCountOfCoinTab = mExchangeItems.length % 4;
			if(mRemainItemCountOfCoinTab != 0){
				mTotalPageOfCoinTab = mExchangeItems.length / 4 + 1;
			}else{
				mTotalPageOfCoinTab = mExchangeItems.length / 4;
			}
		}
	}

	private void setCandyTabInfo(){
		if(mChargeItems != null){
			mRemainItemCountOfCandyTab = mChargeItems.length % 4;
			if(mRemainItemCountOfCandyTab != 0){
				mTotalPageOfCandyTab = mChargeItems.length / 4 + 1;
			}else{
				mTotalPageOfCandyTab = mChargeItems.length / 4;
			}
		}
	}

	/**
	 * Slot k (0 to 3) reads list index (page-1)*4+k, so page 2, slot 2 reads index 6. makePage
	 * calls this only for slots that exist on the page.
	 */
	private void setCoinItemUI(int itemIndex){
		switch(itemIndex){
		case 0:
			coin_imagebox_1.setText(mBuyCoinCounts.get((mCurrentPageOfCoinTab - 1) * 4));
			exchange_price_text_1.setText(mExchangePrices.get((mCurrentPageOfCoinTab - 1) * 4));
			break;
		case 1:
			coin_imagebox_2.setText(mBuyCoinCounts.get(((mCurrentPageOfCoinTab - 1) * 4) + 1));
			exchange_price_text_2.setText(mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 1));
			break;
		case 2:
			coin_imagebox_3.setText(mBuyCoinCounts.get(((mCurrentPageOfCoinTab - 1) * 4) + 2));
			exchange_price_text_3.setText(mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 2));
			break;
		case 3:
			coin_imagebox_4.setText(mBuyCoinCounts.get(((mCurrentPageOfCoinTab - 1) * 4) + 3));
			exchange_price_text_4.setText(mExchangePrices.get(((mCurrentPageOfCoinTab - 1) * 4) + 3));
			break;
		}
	}
	
	private void setCandyItemUI(int itemIndex){
		switch(itemIndex){
		case 0:
			candy_imagebox_1.setText(mBuyCandyCounts.get(((mCurrentPageOfCandyTab - 1) * 4)));
			charge_price_text_1.setText(mChargePrices.get(((mCurrentPageOfCandyTab - 1) * 4)));
			break;
		case 1:
			candy_imagebox_2.setText(mBuyCandyCounts.get(((mCurrentPageOfCandyTab - 1) * 4) + 1));
			charge_price_text_2.setText(mChargePrices.get(((mCurrentPageOfCandyTab - 1) * 4) + 1));
			break;
		case 2:
			candy_imagebox_3.setText(mBuyCandyCounts.get(((mCurrentPageOfCandyTab - 1) * 4) + 2));
			charge_price_text_3.setText(mChargePrices.get(((mCurrentPageOfCandyTab - 1) * 4) + 2));
			break;
		case 3:
			candy_imagebox_4.setText(mBuyCandyCounts.get(((mCurrentPageOfCandyTab - 1) * 4) + 3));
			charge_price_text_4.setText(mChargePrices.get(((mCurrentPageOfCandyTab - 1) * 4) + 3));
			break;
		}
	}

	// 각 항목을 "+" 앞의 가격과 "+" 부터의 수량으로 나눈다
	private void setItemsInfo(){
		// When either array is missing, all four lists stay null.
		if(mExchangeItems == null || mChargeItems == null){
			return;
		}else{
			mExchangePrices = new ArrayList<String>();
	        mBuyCoinCounts  = new ArrayList<String>();
	        mChargePrices   = new ArrayList<String>();
	        mBuyCandyCounts = new ArrayList<String>();
			for(int i = 0; i < mExchangeItems.length; i++){
		        // Each entry must contain "+": indexOf returns -1 otherwise and substring(0, -1)
		        // throws. The price part excludes the "+" and the count part keeps it, so an entry
		        // shaped P+N yields P and +N.
		        int splitUnitIndex = mExchangeItems[i].indexOf("+");
		        String temp1 = mExchangeItems[i].substring(0, splitUnitIndex);
		        String temp2 = mExchangeItems[i].substring(splitUnitIndex);
		        mExchangePrices.add(temp1);
		        mBuyCoinCounts.add(temp2);
			}
			for(int i = 0; i < mChargeItems.length; i++){
				int splitUnitIndex = mChargeItems[i].indexOf("+");
				String temp1 = mChargeItems[i].substring(0, splitUnitIndex);
		        String temp2 = mChargeItems[i].substring(splitUnitIndex);
	            mChargePrices.add(temp1);
	            mBuyCandyCounts.add(temp2);
			}
		}
	}
	
	/**
	 * Frames above itemCount become INVISIBLE rather than GONE, so the visible slots keep their
	 * positions. Any count other than 1, 2 or 3 shows all four.
	 */
	private void setVisible(int itemCount){
		switch(mCurrentTab){
		case 0:
			if(itemCount == 1){
				coin_item_frame_1.setVisibility(View.VISIBLE);
				coin_item_frame_2.setVisibility(View.INVISIBLE);
				coin_item_frame_3.setVisibility(View.INVISIBLE);
				coin_item_frame_4.setVisibility(View.INVISIBLE);
			}else if(itemCount == 2){
				coin_item_frame_1.setVisibility(View.VISIBLE);
				coin_item_frame_2.setVisibility(View.VISIBLE);
				coin_item_frame_3.setVisibility(View.INVISIBLE);
				coin_item_frame_4.setVisibility(View.INVISIBLE);
			}else if(itemCount == 3){
				coin_item_frame_1.setVisibility(View.VISIBLE);
				coin_item_frame_2.setVisibility(View.VISIBLE);
				coin_item_frame_3.setVisibility(View.VISIBLE);
				coin_item_frame_4.setVisibility(View.INVISIBLE);
			}else{
				coin_item_frame_1.setVisibility(View.VISIBLE);
				coin_item_frame_2.setVisibility(View.VISIBLE);
				coin_item_frame_3.setVisibility(View.VISIBLE);
				coin_item_frame_4.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if(itemCount == 1){
				candy_item_frame_1.setVisibility(View.VISIBLE);
				candy_item_frame_2.setVisibility(View.INVISIBLE);
				candy_item_frame_3.setVisibility(View.INVISIBLE);
				candy_item_frame_4.setVisibility(View.INVISIBLE);
			}else if(itemCount == 2){
				candy_item_frame_1.setVisibility(View.VISIBLE);
				candy_item_frame_2.setVisibility(View.VISIBLE);
				candy_item_frame_3.setVisibility(View.INVISIBLE);
				candy_item_frame_4.setVisibility(View.INVISIBLE);
			}else if(itemCount == 3){
				candy_item_frame_1.setVisibility(View.VISIBLE);
				candy_item_frame_2.setVisibility(View.VISIBLE);
				candy_item_frame_3.setVisibility(View.VISIBLE);
				candy_item_frame_4.setVisibility(View.INVISIBLE);
			}else{
				candy_item_frame_1.setVisibility(View.VISIBLE);
				candy_item_frame_2.setVisibility(View.VISIBLE);
				candy_item_frame_3.setVisibility(View.VISIBLE);
				candy_item_frame_4.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * The left arrow hides on page 1 and the right arrow on the last page; a tab with a single
	 * page hides both.
	 */
	private void setArrowVisibility(){
		switch(mCurrentTab){
		case 0:
			if(mCurrentPageOfCoinTab == mTotalPageOfCoinTab && mCurrentPageOfCoinTab == 1){
				left_arrow.setVisibility(View.INVISIBLE);
				right_arrow.setVisibility(View.INVISIBLE);
			}else if(mCurrentPageOfCoinTab == mTotalPageOfCoinTab && mCurrentPageOfCoinTab != 1){
				left_arrow.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.INVISIBLE);
			}else if(mCurrentPageOfCoinTab != mTotalPageOfCoinTab && mCurrentPageOfCoinTab == 1){
				left_arrow.setVisibility(View.INVISIBLE);
				right_arrow.setVisibility(View.VISIBLE);
			}else{
				left_arrow.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if(mCurrentPageOfCandyTab == mTotalPageOfCandyTab && mCurrentPageOfCandyTab == 1){
				left_arrow.setVisibility(View.INVISIBLE);
				right_arrow.setVisibility(View.INVISIBLE);
			}else if(mCurrentPageOfCandyTab == mTotalPageOfCandyTab && mCurrentPageOfCandyTab != 1){
				left_arrow.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.INVISIBLE);
			}else if(mCurrentPageOfCandyTab != mTotalPageOfCandyTab && mCurrentPageOfCandyTab == 1){
				left_arrow.setVisibility(View.INVISIBLE);
				right_arrow.setVisibility(View.VISIBLE);
			}else{
				left_arrow.setVisibility(View.VISIBLE);
				right_arrow.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * EXCHANGE_COIN and CHARGE_CANDY equal the mCurrentTab values 0 and 2, and the item constants
	 * equal the item numbers sent for slots 1 to 4 of page 1.
	 */
	public static final int EXCHANGE_COIN = 0;
	public static final int First_Item    = 1;
	public static final int Second_Item   = 2;
	public static final int Third_Item    = 3;
	public static final int Fourth_Item   = 4;
	public static final int CHARGE_CANDY  = 2;
	
	/**
	 * Removes every "$" and then trims, so "$ 1.99 " becomes "1.99". An index past the list throws
	 * IndexOutOfBoundsException, which the charge handlers catch.
	 */
	private String getPrice(int index){
		return mChargePrices.get(index).replace("$", "") .trim();
	}

	private void close(){	
		// Runs the slide-out-to-top animation through AnimationUtil with the same arguments as
		// startOpenAnimation except the last one.
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_totop);
		animationUtil.setUserAnimation(this, animation, 13, 2);
	}
	
	private void startOpenAnimation(){
        Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromtop);
		animationUtil.setUserAnimation(this, animation, 13, 1);
    }

	// 선물받기 요청 부분
	private class GetGiftRequester extends AsyncTask<Integer, String, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
		 * Stays false when the network check fails or the connection does not open.
		 */
		boolean reqResult = false;

		@Override
		protected String doInBackground(Integer... args) {
			renteVoPduRecorder.showLoadingDialog();
			int netType = renteVoPduRecorder.isNetAvailable();
			// A negative network type skips the request, sets error code -99 and shows the network
			// error.
			if(netType >= 0){
				if(renteVoPduRecorder.openTCPConnection()){
					reqResult = renteVoPduRecorder.sendGetGiftRequest();
				}
				// Runs even when openTCPConnection returned false.
				renteVoPduRecorder.closeTCPConnection();
			}else{
				renteVoPduRecorder.setErrorCode(-99);
				renteVoPduRecorder.showNetError1();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			renteVoPduRecorder.hideLoadingDialog();
			// The array needs at least five entries: 0 opens the success message, 1 and 2 come
			// before the coin and candy sums, 3 follows each sum, and 4 is the failure message.
			String[] strs = getResources().getStringArray(R.array.candyshop_text);

			if(reqResult){
				ArrayList<Integer> giftCoinList  = renteVoPduRecorder.getGiftCoinList();
				ArrayList<Integer> giftCandyList = renteVoPduRecorder.getGiftCandyList();
				int giftCoinSum = 0, giftCandySum = 0;
				String resultMsg = strs[0];
				int i = 0;
				
				// A null list or a zero sum adds nothing and leaves that part out of the message.
				// Coins of 10 and 5 raise the HUD coin total by 15 and append strs[1] + 15 +
				// strs[3].
				if(giftCoinList != null){
					for(i = 0; i < giftCoinList.size(); i++){
						giftCoinSum += giftCoinList.get(i);
					}

					if(giftCoinSum > 0){
						mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + giftCoinSum);
						resultMsg += strs[1] + giftCoinSum + strs[3];
					}
				}

				if(giftCandyList != null){
					for(i = 0; i < giftCandyList.size(); i++){
						giftCandySum += giftCandyList.get(i);
					}

					if(giftCandySum > 0){
						// Candy sums go to the HUD's cash total, not its coin total.
						mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() + giftCandySum);
						resultMsg += strs[2] + giftCandySum + strs[3];
					}
				}
				
				// Runs only after a successful request, after the HUD totals are updated and
				// before the toast.
				LoginManager loginManager = new LoginManager((GoldenMenuApplication)mMainActivity.getApplicationContext(), mMainActivity);
				loginManager.rsLogout(mMainActivity.getRestaurantInfo(), mMainActivity.getMyHall());
				
				Toast toast = Toast.makeText(mMainActivity, resultMsg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else{
				// A failed request, including the no-network case, ends in a short toast with
				// strs[4].
				Toast.makeText(mMainActivity, strs[4], Toast.LENGTH_SHORT).show();
			}
		}
	}

}
