/*
 * Runs the shop popup for placing restaurant interior items: a layout with ten category tabs and a
 * ten-slot grid that pages through each category's items ten at a time. The constructor only
 * inflates views and wires listeners. The first ImageLoadTask, started by updateInteriorPopup or
 * setExtendFloorTab, reads every category from the local DB into totalInteriorArray and builds the
 * TabHost. After that, each tab change, arrow press or refresh cancels the running task and starts
 * a new one; it computes page counts off the UI thread and fills the slots in onProgressUpdate.
 * Tapping a slot checks stock and balance, then passes the item to MainActivity through onResult.
 * Kitchen item locks and the kitchen tab lock are paid from cash through a confirm view and
 * recorded on the application object.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.http.images.HttpInteriorImage;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;
import com.rentevo.restaurant.glo.util.KitchenRestriction;

import java.util.ArrayList;
import java.util.Map;

/**
 * Inflates its content into itself, so every view lookup in the constructor searches this popup's
 * own subtree. Slot views come in ten parallel groups, and position i in each slot list always
 * means the same slot on screen.
 */
public class InteriorPopupLayout extends LinearLayout {

	
	private final static String TAG = "InteriorPopupLayout"; 
	LayoutInflater inflater;
	
	/**
	 * Paging state for each tab, kept apart so each tab returns to the page it was left on.
	 * remain_item_count is the list size modulo 10, totalPage is the size divided by 10 rounded
	 * up, and currentPage is the page index from 0. doInBackground recomputes the first two on
	 * every load, and only the arrow buttons change the third.
	 */
	private int remain_item_count_table = 0;
	private int totalPage_table = 0;
	private int currentPage_table = 0;
	
	private int remain_item_count_chair = 0;
	private int totalPage_chair = 0;
	private int currentPage_chair = 0;
	
	private int remain_item_count_door = 0;
	private int totalPage_door = 0;
	private int currentPage_door = 0;
	
	private int remain_item_count_wallitem = 0;
	private int totalPage_wallitem = 0;
	private int currentPage_wallitem = 0;
		
	private int remain_item_count_flooritem = 0;
	private int totalPage_flooritem = 0;
	private int currentPage_flooritem = 0;
	
	private int remain_item_count_wall = 0;
	private int totalPage_wall = 0;
	private int currentPage_wall = 0;
	
	private int remain_item_count_floor = 0;
	private int totalPage_floor = 0;
	private int currentPage_floor = 0;
	
	private int remain_item_count_kitchen = 0;
	private int totalPage_kitchen = 0;
	private int currentPage_kitchen = 0;
	
	private int remain_item_count_servingtable = 0;
	private int totalPage_servingtable = 0;
	private int currentPage_servingtable = 0;

	private int remain_item_count_extendfloor = 0;
	private int totalPage_extendloor = 0;
	private int currentPage_extendfloor = 0;
	
	/**
	 * Name labels, one per slot. Like every numbered slot group below, they are gathered into a
	 * list in the constructor and reached by slot index from then on.
	 */
	private Button itemName01 = null;
	private Button itemName02 = null;
	private Button itemName03 = null;
	private Button itemName04 = null;
	private Button itemName05 = null;
	private Button itemName06 = null;
	private Button itemName07 = null;
	private Button itemName08 = null;
	private Button itemName09 = null;
	private Button itemName10 = null;
	
	/**
	 * Price labels. Each shows the price text with a candy or coin drawable on its left, chosen
	 * from the item's cash_or_coin.
	 */
	private Button icon01 = null;
	private Button icon02 = null;
	private Button icon03 = null;
	private Button icon04 = null;
	private Button icon05 = null;
	private Button icon06 = null;
	private Button icon07 = null;
	private Button icon08 = null;
	private Button icon09 = null;
	private Button icon10 = null;
	
	/**
	 * Item picture per slot, set from the bitmap returned by httpInteriorImage.
	 */
	private ImageView item1 = null;
	private ImageView item2 = null;
	private ImageView item3 = null;
	private ImageView item4 = null;
	private ImageView item5 = null;
	private ImageView item6 = null;
	private ImageView item7 = null;
	private ImageView item8 = null;
	private ImageView item9 = null;
	private ImageView item10 = null;

	private ImageButton shopCloseBtn = null;
	private ImageButton shopLBtn = null;
	private ImageButton shopRBtn = null;

	/**
	 * Container that checkedPurchasePopup adds the confirm view to and removes it from.
	 */
	private FrameLayout popup_base = null;

	/**
	 * Content containers of the ten tabs. addChildView moves the single shared slot table into
	 * whichever one is selected.
	 */
	private FrameLayout tab_table = null;
	private LinearLayout tab_chair = null;
	private LinearLayout tab_door = null;
	private LinearLayout tab_muraldeco = null;
	private LinearLayout tab_deco = null;
	private LinearLayout tab_wall = null;
	private LinearLayout tab_floor = null;
	private FrameLayout tab_kitchen = null;
	private LinearLayout tab_foodserver = null;
	private LinearLayout tab_extendfloor = null;

	/**
	 * Slot containers. Their visibility shows how many slots the current page uses, and their
	 * click listeners call clickedItem with the slot index.
	 */
	private LinearLayout interioritem01 = null;
	private LinearLayout interioritem02 = null;
	private LinearLayout interioritem03 = null;
	private LinearLayout interioritem04 = null;
	private LinearLayout interioritem05 = null;
	private LinearLayout interioritem06 = null;
	private LinearLayout interioritem07 = null;
	private LinearLayout interioritem08 = null;
	private LinearLayout interioritem09 = null;
	private LinearLayout interioritem10 = null;

	/**
	 * Stock counter per slot, shown as "x" plus the count and hidden while the count is 0.
	 */
	private TextView tv_store_count_1 = null;
	private TextView tv_store_count_2 = null;
	private TextView tv_store_count_3 = null;
	private TextView tv_store_count_4 = null;
	private TextView tv_store_count_5 = null;
	private TextView tv_store_count_6 = null;
	private TextView tv_store_count_7 = null;
	private TextView tv_store_count_8 = null;
	private TextView tv_store_count_9 = null;
	private TextView tv_store_count_10 = null;

	/**
	 * Balance labels written through setText. Tapping either one opens the candy shop popup.
	 */
	private TextView tv_candy_account = null;
	private TextView tv_coin_account = null;

	/**
	 * Lock overlay per slot. lockInteriorItem shows it when an item's level requirement is not met
	 * and hides it for unlocked items and for categories without locks.
	 */
	private FrameLayout interiorItemLock01 = null;
	private FrameLayout interiorItemLock02 = null;
	private FrameLayout interiorItemLock03 = null;
	private FrameLayout interiorItemLock04 = null;
	private FrameLayout interiorItemLock05 = null;
	private FrameLayout interiorItemLock06 = null;
	private FrameLayout interiorItemLock07 = null;
	private FrameLayout interiorItemLock08 = null;
	private FrameLayout interiorItemLock09 = null;
	private FrameLayout interiorItemLock10 = null;
	
	/**
	 * Text on each lock overlay, holding "LEVEL " followed by the required level.
	 */
	private TextView interiorLockLevel01 = null;
	private TextView interiorLockLevel02 = null;
	private TextView interiorLockLevel03 = null;
	private TextView interiorLockLevel04 = null;
	private TextView interiorLockLevel05 = null;
	private TextView interiorLockLevel06 = null;
	private TextView interiorLockLevel07 = null;
	private TextView interiorLockLevel08 = null;
	private TextView interiorLockLevel09 = null;
	private TextView interiorLockLevel10 = null;

	/**
	 * Lock button per slot. Each one opens a kitchen unlock confirm for its own slot at a fixed
	 * price of 20.
	 */
	private Button interiorLockBt01 = null;
	private Button interiorLockBt02 = null;
	private Button interiorLockBt03 = null;
	private Button interiorLockBt04 = null;
	private Button interiorLockBt05 = null;
	private Button interiorLockBt06 = null;
	private Button interiorLockBt07 = null;
	private Button interiorLockBt08 = null;
	private Button interiorLockBt09 = null;
	private Button interiorLockBt10 = null;
	
	/**
	 * Overlay that covers the kitchen tab while it is locked, with its text, level label and
	 * unlock button. unLockKitchenTab decides which of these show.
	 */
	private LinearLayout kitchenUnLock = null;
	private TextView kitchenUnLockText= null;
	private TextView kitchenUnLockLevel= null;
	private Button kitchenUnLockBt = null;
	private boolean isLockKitchenTab = true;
	
	/**
	 * The one slot table that all tabs share. addChildView moves it to a new parent on every tab
	 * change.
	 */
	private TableLayout child_tableLayout = null;
	private TabHost mTabHost = null;

	/**
	 * Selected tab, 0 to 9. It equals one of the INTERIOR_ constants and the matching index in
	 * totalInteriorArray. The tab host shows it at index current_tab * 2, because divider tabs sit
	 * between the real ones.
	 */
	private int current_tab = 0;
	/**
	 * Page being drawn. doInBackground copies the tab's page here, and onProgressUpdate overwrites
	 * it with the page that its update carries.
	 */
	private int currentPage = 0;
	
	/**
	 * interiorInfo holds the item most recently drawn into a slot. lockInteriorItem reads this
	 * field, so the field must be assigned before that call.
	 */
	InteriorInfo interiorInfo = null;
	InteriorInfo interiorInfoAll = null;
	/**
	 * Restaurant type read from the hall at construction. getInteriorInfoTypeArray keeps only rows
	 * whose restaurant_type is 99 or equal to it.
	 */
	private int restaurantType = 0;
	/**
	 * Item category queried by the next getInteriorInfoTypeArray call. getInteriorInfoFromLocalDB
	 * sets it before each call.
	 */
	private int interiorType = 1;
	/**
	 * Item category of the selected tab, sent with a placed item and used for store count lookups.
	 * It starts at 4, the table category. Only the tab-change listener updates it; setTab does
	 * not.
	 */
	private int ItemType = 4;
	/**
	 * Last value passed to setExtendFloorTab.
	 */
	private int mFriendCount = 0;
	/**
	 * Name of the item last tapped, read again by putExtendColumnsRows after the confirm view's
	 * OK.
	 */
	private String ItemName = "";
	/**
	 * Size of the floor extension picked in clickedItem, taken from the item's range_x and range_y
	 * and sent by putExtendColumnsRows.
	 */
	private int mColumns = 0;
	private int mRows = 0;

	private HttpInteriorImage httpInteriorImage = null;
	private Bitmap bitmap = null;

	/**
	 * Parallel lists of the slot views, each holding ten entries indexed by slot.
	 */
	ArrayList<LinearLayout> interioritemArray = null;
	ArrayList<Button> itemNameArray = null;
	ArrayList<Button> iconArray = null;
	ArrayList<ImageView> itemArray = null;
	ArrayList<TextView> storeCountArray = null;

	/**
	 * Items drawn on the current page, in slot order, so slot i maps to element i. It stays null
	 * until the first progress update, which is why slot taps do nothing before then.
	 */
	ArrayList<InteriorInfo> interiorInfoButtonArray = null;
	ArrayList<FrameLayout> interiorItemLockArray = null;
	ArrayList<TextView> interiorLockLevelArray = null;
	ArrayList<Button> interiorLockBtArray = null;
	
	Map<String , Bitmap> interiorImageMap = null;	
	private ArrayList<InteriorInfo> interiorInfoArray = null;
	private InteriorInfo interiorInfoType = null;
	private ArrayList<InteriorInfo> interiorInfoTypeArray = null;
	/**
	 * One filtered item list per tab, in INTERIOR_ constant order, built by
	 * getInteriorInfoFromLocalDB.
	 */
	private ArrayList<ArrayList<InteriorInfo>> totalInteriorArray = null;
	
	/**
	 * Tab indexes. getInteriorInfoFromLocalDB, onTabChanged, addChildView and the paging switches
	 * all rely on this order.
	 */
	public static final int INTERIOR_TABLE			= 0;
	public static final int INTERIOR_CHAIR			= 1;
	public static final int INTERIOR_DOOR			= 2;
	public static final int INTERIOR_MURALDECO		= 3;
	public static final int INTERIOR_DECO			= 4;
	public static final int INTERIOR_WALL			= 5;
	public static final int INTERIOR_FLOOR			= 6;
	public static final int INTERIOR_KITCHEN		= 7;
	public static final int INTERIOR_FOODSERVER		= 8;
	public static final int INTERIOR_EXTENDFLOOR	= 9;
		
	public static final int INTERIOR_NORMAL = 100;
	
	
	private MainActivity mMainActivity = null;

	/**
	 * Page load in flight. Every caller cancels it and creates a new one, because an AsyncTask
	 * instance can be executed only once.
	 */
	private ImageLoadTask imageLoadTask = null;
	private Context context = null;

	private Hall mHall = null;
	/**
	 * Stays 0 until the first progress update has built the tabs. While it is 0, each load reads
	 * the local DB again.
	 */
	private int firstOpenPopup = 0;
	/**
	 * Created with the looper of the thread that builds this layout. setText can therefore be
	 * called from another thread and still update the labels on this one.
	 */
	private final Handler handler = new Handler();

	/**
	 * Current confirm view, kept so the next checkedPurchasePopup can remove it before adding
	 * another.
	 */
	private View view = null;
	
	private AnimationUtil animationUtil = null;
	/**
	 * Fill-parent size used when adding the confirm view, so the view covers the whole popup base.
	 */
	private LinearLayout.LayoutParams add_checkpopup = null;
	private KitchenRestriction mKitchenRestriction = null;
	
	/**
	 * Inflates the popup, collects the slot views into lists, wires every listener and starts the
	 * slide-in animation. It loads no items and builds no tabs; those wait for the first
	 * ImageLoadTask. pHall must not be null, because its activity and restaurant info are read at
	 * once.
	 */
	public InteriorPopupLayout(Context context, Hall pHall) {
		super(context);
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		this.context = context;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		// Attaching to this layout makes the inflated views its children, which the findViewById
		// calls below depend on.
		li.inflate(R.layout.interior_popup, this, true);

		add_checkpopup = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT	);
		
		animationUtil = new AnimationUtil(mMainActivity);
		restaurantType = mHall.getRestaurantInfo().type;
		
		httpInteriorImage = new HttpInteriorImage(context);
		
		mKitchenRestriction = new KitchenRestriction();
		
		popup_base			= (FrameLayout) findViewById(R.id.baseLayout);
		tab_table 			= (FrameLayout) findViewById(R.id.Tab_Table);
		tab_chair 			= (LinearLayout) findViewById(R.id.Tab_Chair);
		tab_door 			= (LinearLayout) findViewById(R.id.Tab_Door);
		tab_muraldeco 		= (LinearLayout) findViewById(R.id.Tab_M_Deco);
		tab_deco 			= (LinearLayout) findViewById(R.id.Tab_Deco);
		tab_wall 			= (LinearLayout) findViewById(R.id.Tab_Wall);
		tab_floor 			= (LinearLayout) findViewById(R.id.Tab_Floor);
		tab_kitchen 		= (FrameLayout) findViewById(R.id.Tab_Kitchen);
		tab_foodserver 		= (LinearLayout) findViewById(R.id.Tab_F_Server);
		tab_extendfloor 	= (LinearLayout) findViewById(R.id.Tab_E_Floor);
		
		child_tableLayout 	= (TableLayout) findViewById(R.id.tableLayout1);
		mTabHost = (TabHost) findViewById(R.id.tabHost);
		// The host is not inside a TabActivity, so setup must run before any tab is added; makeTab
		// adds the tabs later.
		mTabHost.setup();

		interioritem01 = (LinearLayout) findViewById(R.id.interiorItem1);
		interioritem02 = (LinearLayout) findViewById(R.id.interiorItem2);
		interioritem03 = (LinearLayout) findViewById(R.id.interiorItem3);
		interioritem04 = (LinearLayout) findViewById(R.id.interiorItem4);
		interioritem05 = (LinearLayout) findViewById(R.id.interiorItem5);
		interioritem06 = (LinearLayout) findViewById(R.id.interiorItem6);
		interioritem07 = (LinearLayout) findViewById(R.id.interiorItem7);
		interioritem08 = (LinearLayout) findViewById(R.id.interiorItem8);
		interioritem09 = (LinearLayout) findViewById(R.id.interiorItem9);
		interioritem10 = (LinearLayout) findViewById(R.id.interiorItem10);
		
		itemName01 = (Button) findViewById(R.id.itemName01);
		itemName02 = (Button) findViewById(R.id.itemName02);
		itemName03 = (Button) findViewById(R.id.itemName03);
		itemName04 = (Button) findViewById(R.id.itemName04);
		itemName05 = (Button) findViewById(R.id.itemName05);
		itemName06 = (Button) findViewById(R.id.itemName06);
		itemName07 = (Button) findViewById(R.id.itemName07);
		itemName08 = (Button) findViewById(R.id.itemName08);
		itemName09 = (Button) findViewById(R.id.itemName09);
		itemName10 = (Button) findViewById(R.id.itemName10);
		
		icon01 = (Button) findViewById(R.id.icon01);
		icon02 = (Button) findViewById(R.id.icon02);
		icon03 = (Button) findViewById(R.id.icon03);
		icon04 = (Button) findViewById(R.id.icon04);
		icon05 = (Button) findViewById(R.id.icon05);
		icon06 = (Button) findViewById(R.id.icon06);
		icon07 = (Button) findViewById(R.id.icon07);
		icon08 = (Button) findViewById(R.id.icon08);
		icon09 = (Button) findViewById(R.id.icon09);
		icon10 = (Button) findViewById(R.id.icon10);
		
		item1 = (ImageView) findViewById(R.id.item01);
		item2 = (ImageView) findViewById(R.id.item02);
		item3 = (ImageView) findViewById(R.id.item03);
		item4 = (ImageView) findViewById(R.id.item04);
		item5 = (ImageView) findViewById(R.id.item05);
		item6 = (ImageView) findViewById(R.id.item06);
		item7 = (ImageView) findViewById(R.id.item07);
		item8 = (ImageView) findViewById(R.id.item08);
		item9 = (ImageView) findViewById(R.id.item09);
		item10 = (ImageView) findViewById(R.id.item10);
		
		interiorItemLock01 = (FrameLayout) findViewById(R.id.interiorItemLock01);
		interiorItemLock02 = (FrameLayout) findViewById(R.id.interiorItemLock02);
		interiorItemLock03 = (FrameLayout) findViewById(R.id.interiorItemLock03);
		interiorItemLock04 = (FrameLayout) findViewById(R.id.interiorItemLock04);
		interiorItemLock05 = (FrameLayout) findViewById(R.id.interiorItemLock05);
		interiorItemLock06 = (FrameLayout) findViewById(R.id.interiorItemLock06);
		interiorItemLock07 = (FrameLayout) findViewById(R.id.interiorItemLock07);
		interiorItemLock08 = (FrameLayout) findViewById(R.id.interiorItemLock08);
		interiorItemLock09 = (FrameLayout) findViewById(R.id.interiorItemLock09);
		interiorItemLock10 = (FrameLayout) findViewById(R.id.interiorItemLock10);
		
		interiorLockLevel01 = (TextView) findViewById(R.id.interiorLockLevel01);
		interiorLockLevel02 = (TextView) findViewById(R.id.interiorLockLevel02);
		interiorLockLevel03 = (TextView) findViewById(R.id.interiorLockLevel03);
		interiorLockLevel04 = (TextView) findViewById(R.id.interiorLockLevel04);
		interiorLockLevel05 = (TextView) findViewById(R.id.interiorLockLevel05);
		interiorLockLevel06 = (TextView) findViewById(R.id.interiorLockLevel06);
		interiorLockLevel07 = (TextView) findViewById(R.id.interiorLockLevel07);
		interiorLockLevel08 = (TextView) findViewById(R.id.interiorLockLevel08);
		interiorLockLevel09 = (TextView) findViewById(R.id.interiorLockLevel09);
		interiorLockLevel10 = (TextView) findViewById(R.id.interiorLockLevel10);
		
		interiorLockBt01 = (Button) findViewById(R.id.interiorLockBt01);
		interiorLockBt02 = (Button) findViewById(R.id.interiorLockBt02);
		interiorLockBt03 = (Button) findViewById(R.id.interiorLockBt03);
		interiorLockBt04 = (Button) findViewById(R.id.interiorLockBt04);
		interiorLockBt05 = (Button) findViewById(R.id.interiorLockBt05);
		interiorLockBt06 = (Button) findViewById(R.id.interiorLockBt06);
		interiorLockBt07 = (Button) findViewById(R.id.interiorLockBt07);
		interiorLockBt08 = (Button) findViewById(R.id.interiorLockBt08);
		interiorLockBt09 = (Button) findViewById(R.id.interiorLockBt09);
		interiorLockBt10 = (Button) findViewById(R.id.interiorLockBt10);
		
		kitchenUnLock = (LinearLayout) findViewById(R.id.kitchenUnLock);
		kitchenUnLockText = (TextView) findViewById(R.id.kitchenUnLockText);
		kitchenUnLockLevel = (TextView) findViewById(R.id.kitchenUnLockLevel);
		kitchenUnLockBt = (Button) findViewById(R.id.kitchenUnLockBt);
		
		tv_store_count_1 = (TextView) findViewById(R.id.TV_STORE_COUNT_1);
		tv_store_count_2 = (TextView) findViewById(R.id.TV_STORE_COUNT_2);
		tv_store_count_3 = (TextView) findViewById(R.id.TV_STORE_COUNT_3);
		tv_store_count_4 = (TextView) findViewById(R.id.TV_STORE_COUNT_4);
		tv_store_count_5 = (TextView) findViewById(R.id.TV_STORE_COUNT_5);
		tv_store_count_6 = (TextView) findViewById(R.id.TV_STORE_COUNT_6);
		tv_store_count_7 = (TextView) findViewById(R.id.TV_STORE_COUNT_7);
		tv_store_count_8 = (TextView) findViewById(R.id.TV_STORE_COUNT_8);
		tv_store_count_9 = (TextView) findViewById(R.id.TV_STORE_COUNT_9);
		tv_store_count_10 = (TextView) findViewById(R.id.TV_STORE_COUNT_10);
		
		// Each list is filled in slot order 1 to 10, so index 0 is the first slot.
		interioritemArray = new ArrayList<>();
		interioritemArray.add(interioritem01);
		interioritemArray.add(interioritem02);
		interioritemArray.add(interioritem03);
		interioritemArray.add(interioritem04);
		interioritemArray.add(interioritem05);
		interioritemArray.add(interioritem06);
		interioritemArray.add(interioritem07);
		interioritemArray.add(interioritem08);
		interioritemArray.add(interioritem09);
		interioritemArray.add(interioritem10);

		itemNameArray = new ArrayList<>();
		itemNameArray.add(itemName01);
		itemNameArray.add(itemName02);
		itemNameArray.add(itemName03);
		itemNameArray.add(itemName04);
		itemNameArray.add(itemName05);
		itemNameArray.add(itemName06);
		itemNameArray.add(itemName07);
		itemNameArray.add(itemName08);
		itemNameArray.add(itemName09);
		itemNameArray.add(itemName10);
		
		iconArray = new ArrayList<>();
		iconArray.add(icon01);
		iconArray.add(icon02);
		iconArray.add(icon03);
		iconArray.add(icon04);
		iconArray.add(icon05);
		iconArray.add(icon06);
		iconArray.add(icon07);
		iconArray.add(icon08);
		iconArray.add(icon09);
		iconArray.add(icon10);
		
		itemArray = new ArrayList<>();
		itemArray.add(item1);
		itemArray.add(item2);
		itemArray.add(item3);
		itemArray.add(item4);
		itemArray.add(item5);
		itemArray.add(item6);
		itemArray.add(item7);
		itemArray.add(item8);
		itemArray.add(item9);
		itemArray.add(item10);

		interiorItemLockArray = new ArrayList<>();
		interiorItemLockArray.add(interiorItemLock01);
		interiorItemLockArray.add(interiorItemLock02);
		interiorItemLockArray.add(interiorItemLock03);
		interiorItemLockArray.add(interiorItemLock04);
		interiorItemLockArray.add(interiorItemLock05);
		interiorItemLockArray.add(interiorItemLock06);
		interiorItemLockArray.add(interiorItemLock07);
		interiorItemLockArray.add(interiorItemLock08);
		interiorItemLockArray.add(interiorItemLock09);
		interiorItemLockArray.add(interiorItemLock10);
		
		interiorLockLevelArray = new ArrayList<>();
		interiorLockLevelArray.add(interiorLockLevel01);
		interiorLockLevelArray.add(interiorLockLevel02);
		interiorLockLevelArray.add(interiorLockLevel03);
		interiorLockLevelArray.add(interiorLockLevel04);
		interiorLockLevelArray.add(interiorLockLevel05);
		interiorLockLevelArray.add(interiorLockLevel06);
		interiorLockLevelArray.add(interiorLockLevel07);
		interiorLockLevelArray.add(interiorLockLevel08);
		interiorLockLevelArray.add(interiorLockLevel09);
		interiorLockLevelArray.add(interiorLockLevel10);
		
		interiorLockBtArray = new ArrayList<Button>();
		interiorLockBtArray.add(interiorLockBt01);
		interiorLockBtArray.add(interiorLockBt02);
		interiorLockBtArray.add(interiorLockBt03);
		interiorLockBtArray.add(interiorLockBt04);
		interiorLockBtArray.add(interiorLockBt05);
		interiorLockBtArray.add(interiorLockBt06);
		interiorLockBtArray.add(interiorLockBt07);
		interiorLockBtArray.add(interiorLockBt08);
		interiorLockBtArray.add(interiorLockBt09);
		interiorLockBtArray.add(interiorLockBt10);

		storeCountArray = new ArrayList<>();
		storeCountArray.add(tv_store_count_1);
		storeCountArray.add(tv_store_count_2);
		storeCountArray.add(tv_store_count_3);
		storeCountArray.add(tv_store_count_4);
		storeCountArray.add(tv_store_count_5);
		storeCountArray.add(tv_store_count_6);
		storeCountArray.add(tv_store_count_7);
		storeCountArray.add(tv_store_count_8);
		storeCountArray.add(tv_store_count_9);
		storeCountArray.add(tv_store_count_10);

		shopCloseBtn = (ImageButton) findViewById(R.id.shop_Close_Bt);
		shopCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				// Disabled so repeated taps cannot send the close result twice. startOpenAnimation
				// turns it back on.
				shopCloseBtn.setClickable(false);
				Bundle bundle = new Bundle();
				// Tells the activity about the close with request 5, result 0 and an empty bundle,
				// before the slide-out starts.
				mMainActivity.onResult(5, 0, bundle);
				
				close();
			}
		});
		
		interioritem01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check makes a tap before the first page is drawn do nothing, instead of
				// reaching clickedItem with no items.
				if(interiorInfoButtonArray != null) {
					clickedItem(0);
				}
				
			}
		});
		
		interioritem02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(1);
				}
			}
		});
		
		interioritem03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(2);
				}
			}
		});
		
		interioritem04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(3);
				}
			}
		});
		
		interioritem05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(4);
				}
			}
		});
		
		interioritem06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(5);
				}
			}
		});
		
		interioritem07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(6);
				}
			}
		});
		
		interioritem08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(7);
				}
			}
		});
		
		interioritem09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(8);
				}
			}
		});
		
		interioritem10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(interiorInfoButtonArray != null) {
					clickedItem(9);
				}
			}
		});
		
		// Every lock button asks for an unlock at price 20 with itemLock set and passes its own
		// slot index. The OK handler uses that index to hide the overlay and record the item's
		// name.
		interiorLockBt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 0);
			}
		});

		interiorLockBt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 1);
			}
		});

		interiorLockBt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 2);
			}
		});

		interiorLockBt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 3);
			}
		});

		interiorLockBt05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 4);
			}
		});

		interiorLockBt06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 5);
			}
		});

		interiorLockBt07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 6);
			}
		});

		interiorLockBt08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 7);
			}
		});

		interiorLockBt09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 8);
			}
		});

		interiorLockBt10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkedPurchasePopup(0, 20, true, 9);
			}
		});

		// Unlocking the kitchen tab itself costs 25 and passes itemLock false, so OK clears the
		// tab lock instead of a slot overlay.
		kitchenUnLockBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				checkedPurchasePopup(0, 25, false, 0);
			}
		});
		
		shopLBtn = (ImageButton) findViewById(R.id.shop_L_Bt);
		shopLBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Cancels the running load and creates a new task, because one AsyncTask can be
				// executed only once.
				if(imageLoadTask != null) {
					imageLoadTask.cancel(true);
				}
				imageLoadTask = new ImageLoadTask();
				// Moves the selected tab back one page and reloads it. On page 0 the new task is
				// never executed.
				switch (current_tab) {
				case INTERIOR_TABLE:
					if(currentPage_table !=0) {
						currentPage_table--;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_CHAIR:
					if(currentPage_chair !=0) {
						currentPage_chair--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_DOOR:
					if(currentPage_door !=0) {
						currentPage_door--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_MURALDECO:
					if (currentPage_wallitem != 0) {
						currentPage_wallitem--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_DECO:
					if (currentPage_flooritem != 0) {
						currentPage_flooritem--;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_WALL:
					if (currentPage_wall != 0) {
						currentPage_wall--;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_FLOOR:
					if (currentPage_floor != 0) {
						currentPage_floor--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_KITCHEN:
					if (currentPage_kitchen != 0) {
						currentPage_kitchen--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_FOODSERVER:
					if (currentPage_servingtable != 0) {
						currentPage_servingtable--;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_EXTENDFLOOR:
					if (currentPage_extendfloor != 0) {
						currentPage_extendfloor--;
						imageLoadTask.execute(current_tab);
					}
					break;

				default:
					break;

				}
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
			}
		});

		shopRBtn = (ImageButton) findViewById(R.id.shop_R_Bt);
		shopRBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(imageLoadTask != null) {
					imageLoadTask.cancel(true);
				}
				imageLoadTask = new ImageLoadTask();
				switch (current_tab) {
				case INTERIOR_TABLE:
					// Forward paging stops at the last page. For example, with totalPage_table 3,
					// page 2 does not advance.
					if(currentPage_table !=totalPage_table-1) {
						currentPage_table++;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_CHAIR:
					if(currentPage_chair !=totalPage_chair-1) {
						currentPage_chair++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_DOOR:
					if(currentPage_door !=totalPage_door-1) {
						currentPage_door++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_MURALDECO:
					if(currentPage_wallitem !=totalPage_wallitem-1) {
						currentPage_wallitem++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_DECO:
					if(currentPage_flooritem !=totalPage_flooritem-1) {
						currentPage_flooritem++;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_WALL:
					if(currentPage_wall != totalPage_wall-1) {
						currentPage_wall++;
						imageLoadTask.execute(current_tab);
					}
					break;

				case INTERIOR_FLOOR:
					if (currentPage_floor != totalPage_floor-1) {
						currentPage_floor++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_KITCHEN:
					if (currentPage_kitchen != totalPage_kitchen-1) {
						currentPage_kitchen++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_FOODSERVER:
					if (currentPage_servingtable != totalPage_servingtable-1) {
						currentPage_servingtable++;
						imageLoadTask.execute(current_tab);
					}
					break;
					
				case INTERIOR_EXTENDFLOOR:
					// Below, not unequal: with every size reached the tab has no page at all.
					if (currentPage_extendfloor < totalPage_extendloor-1) {
						currentPage_extendfloor++;
						imageLoadTask.execute(current_tab);
					}
					break;

				default:
					break;

				}
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
			}
		});
		
		// Both balance labels open the candy shop popup: the coin label passes 0 and the candy
		// label passes 2.
		tv_coin_account = (TextView) findViewById(R.id.TV_COIN_ACCOUNT);
		tv_coin_account.setClickable(true);
		tv_coin_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
				mMainActivity.openCandyShopPopup(0);
			}
		});

		tv_candy_account = (TextView) findViewById(R.id.TV_CANDY_ACCOUNT);
		tv_candy_account.setClickable(true);
		tv_candy_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
				mMainActivity.openCandyShopPopup(2);
			}
		});
		
		// Slides the popup in as soon as it is built, before any page has been loaded.
		startOpenAnimation();
		
	}
	
	/**
	 * Slides the popup out to the right. What happens when the animation ends is left to
	 * AnimationUtil, which is called with 3 and 2.
	 */
	private void close() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toright);
		animationUtil.setUserAnimation(this, animation, 3, 2);
	}
	
	/**
	 * Slides the popup in from the right and turns the close button back on after its last tap
	 * disabled it.
	 */
	public void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
		animationUtil.setUserAnimation(this, animation, 3, 1);
		shopCloseBtn.setClickable(true);
	}
	
	/**
	 * Only stores the tab index for the next load. It does not switch the tab host or ItemType;
	 * that happens when the load's update selects the tab.
	 */
	public void setTab(int tabIndex) {
		current_tab = tabIndex;
	}

	/**
	 * Empties every tab container, then adds the shared slot table to the container for
	 * current_tab. The clearing is required: a view that has a parent cannot be added elsewhere,
	 * so addView would throw. An unknown index leaves the table detached.
	 */
	protected void addChildView(int current_tab) {
		tab_table.removeAllViews();
		tab_chair.removeAllViews();
		tab_door.removeAllViews();
		tab_muraldeco.removeAllViews();
		tab_deco.removeAllViews();
		tab_wall.removeAllViews();
		tab_floor.removeAllViews();
		tab_kitchen.removeAllViews();
		tab_foodserver.removeAllViews();
		tab_extendfloor.removeAllViews();
		
		switch (current_tab) {
		case INTERIOR_TABLE:
			tab_table.addView(child_tableLayout);
			break;

		case INTERIOR_CHAIR:
			tab_chair.addView(child_tableLayout);
			break;
			
		case INTERIOR_DOOR:
			tab_door.addView(child_tableLayout);
			break;
			
		case INTERIOR_MURALDECO:
			tab_muraldeco.addView(child_tableLayout);
			break;
			
		case INTERIOR_DECO:
			tab_deco.addView(child_tableLayout);
			break;

		case INTERIOR_WALL:
			tab_wall.addView(child_tableLayout);
			break;

		case INTERIOR_FLOOR:
			tab_floor.addView(child_tableLayout);
			break;
			
		case INTERIOR_KITCHEN:
			tab_kitchen.addView(child_tableLayout);
			break;
			
		case INTERIOR_FOODSERVER:
			tab_foodserver.addView(child_tableLayout);
			break;
			
		case INTERIOR_EXTENDFLOOR:
			tab_extendfloor.addView(child_tableLayout);
			break;
			
		default:
			break;
		}
	}
	/**
	 * Shows the first remainItems slots and hides the rest; 0 means a full page of ten and 10
	 * means no slots at all. For example, 3 shows slots 1 to 3 and hides 4 to 10. Hidden slots are
	 * INVISIBLE rather than GONE, so the grid keeps its layout. Any value not in 0 to 10 matches
	 * no case and changes no slot's visibility.
	 */
	private void setButtonVisible(int remainItems) {
		switch (remainItems) {
		case 0:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.VISIBLE);
			interioritem07.setVisibility(View.VISIBLE);
			interioritem08.setVisibility(View.VISIBLE);
			interioritem09.setVisibility(View.VISIBLE);
			interioritem10.setVisibility(View.VISIBLE);
			break;

		case 1:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.INVISIBLE);
			interioritem03.setVisibility(View.INVISIBLE);
			interioritem04.setVisibility(View.INVISIBLE);
			interioritem05.setVisibility(View.INVISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;

		case 2:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.INVISIBLE);
			interioritem04.setVisibility(View.INVISIBLE);
			interioritem05.setVisibility(View.INVISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;

		case 3:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.INVISIBLE);
			interioritem05.setVisibility(View.INVISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;

		case 4:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.INVISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;

		case 5:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
			
		case 6:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.VISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
			
		case 7:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.VISIBLE);
			interioritem07.setVisibility(View.VISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
			
		case 8:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.VISIBLE);
			interioritem07.setVisibility(View.VISIBLE);
			interioritem08.setVisibility(View.VISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
			
		case 9:
			interioritem01.setVisibility(View.VISIBLE);
			interioritem02.setVisibility(View.VISIBLE);
			interioritem03.setVisibility(View.VISIBLE);
			interioritem04.setVisibility(View.VISIBLE);
			interioritem05.setVisibility(View.VISIBLE);
			interioritem06.setVisibility(View.VISIBLE);
			interioritem07.setVisibility(View.VISIBLE);
			interioritem08.setVisibility(View.VISIBLE);
			interioritem09.setVisibility(View.VISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
			
		case 10:
			interioritem01.setVisibility(View.INVISIBLE);
			interioritem02.setVisibility(View.INVISIBLE);
			interioritem03.setVisibility(View.INVISIBLE);
			interioritem04.setVisibility(View.INVISIBLE);
			interioritem05.setVisibility(View.INVISIBLE);
			interioritem06.setVisibility(View.INVISIBLE);
			interioritem07.setVisibility(View.INVISIBLE);
			interioritem08.setVisibility(View.INVISIBLE);
			interioritem09.setVisibility(View.INVISIBLE);
			interioritem10.setVisibility(View.INVISIBLE);
			break;
		}

		// Clears lock overlays from index remainItems upward, so a lock from an earlier page
		// cannot stay on an unused slot. With 0 every overlay is cleared and lockInteriorItem sets
		// them again for the drawn items. With 10 the loop does not run.
		for(int i = remainItems; i<10; i++) {
			if(interiorItemLockArray.get(i).getVisibility() == View.VISIBLE) {
				interiorItemLockArray.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	// TabHost 생성 함수
	private void makeTab() {
		
		// One divider spec is added nine times between the ten real tabs. Real tabs therefore sit
		// at even indexes 0 to 18 and dividers at the odd ones, which is why a tab is selected
		// with index tab * 2.
		TabHost.TabSpec tab_divider = mTabHost.newTabSpec("divider");
		tab_divider.setIndicator(" ");
		tab_divider.setContent(R.id.Tab_Table);

		mTabHost.addTab(mTabHost.newTabSpec("table").setIndicator("")
				.setContent(R.id.Tab_Table));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("chair").setIndicator("")
				.setContent(R.id.Tab_Chair));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("door").setIndicator("")
				.setContent(R.id.Tab_Door));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("muraldeco").setIndicator("")
				.setContent(R.id.Tab_M_Deco));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("deco").setIndicator("")
				.setContent(R.id.Tab_Deco));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("wall").setIndicator("")
				.setContent(R.id.Tab_Wall));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("floor").setIndicator("")
				.setContent(R.id.Tab_Floor));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("kitchen").setIndicator("")
				.setContent(R.id.Tab_Kitchen));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("foodserver").setIndicator("")
				.setContent(R.id.Tab_F_Server));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("extendfloor").setIndicator("")
				.setContent(R.id.Tab_E_Floor));

		// Background art for each real tab, by its even index.
		mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.tab_bg2);
		mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.tab_bg3);
		mTabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.tab_bg4);
		mTabHost.getTabWidget().getChildAt(6).setBackgroundResource(R.drawable.tab_bg5);
		mTabHost.getTabWidget().getChildAt(8).setBackgroundResource(R.drawable.tab_bg6);
		mTabHost.getTabWidget().getChildAt(10).setBackgroundResource(R.drawable.tab_bg7);
		mTabHost.getTabWidget().getChildAt(12).setBackgroundResource(R.drawable.tab_bg8);
		mTabHost.getTabWidget().getChildAt(14).setBackgroundResource(R.drawable.tab_bg9);
		mTabHost.getTabWidget().getChildAt(16).setBackgroundResource(R.drawable.tab_bg10);
		mTabHost.getTabWidget().getChildAt(18).setBackgroundResource(R.drawable.tab_bg11);

		// Sizes every tab indicator in pixels: 49 high, 63 wide for real tabs and 20 wide for
		// dividers. Dividers are also made unclickable, so only real tabs can be chosen. Sound
		// effects are off for all tabs, and the listener plays its own tab sound instead.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 49;
			if (i % 2 == 0) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 63;
			} else {
				mTabHost.getTabWidget().getChildAt(i).setClickable(false);
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 20;
			}
			mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
		}
		// Fires on user taps and when setCurrentTab changes the selected index. It maps the tab id
		// to current_tab and ItemType, plays the tab sound, moves the slot table and loads the
		// tab's remembered page. A divider id matches no branch and leaves both values as they
		// were.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// ItemType matches the DB category loaded for the same tab in
				// getInteriorInfoFromLocalDB: table 4, chair 5, door 3, muraldeco 9, deco 8, wall
				// 1, floor 2, kitchen 7, foodserver 10 and extendfloor 11.
				if (tabId.equals("table")) {
					current_tab = 0;
					ItemType = 4;
				} else if (tabId.equals("chair")) {
					current_tab = 1;
					ItemType = 5;
				} else if (tabId.equals("door")) {
					current_tab = 2;
					ItemType = 3;
				} else if (tabId.equals("muraldeco")) {
					current_tab = 3;
					ItemType = 9;
				} else if (tabId.equals("deco")) {
					current_tab = 4;
					ItemType = 8;
				} else if (tabId.equals("wall")) {
					current_tab = 5;
					ItemType = 1;
				} else if (tabId.equals("floor")) {
					current_tab = 6;
					ItemType = 2;
				} else if (tabId.equals("kitchen")) {
					current_tab = 7;
					ItemType = 7;
				} else if (tabId.equals("foodserver")) {
					current_tab = 8;
					ItemType = 10;
				} else if (tabId.equals("extendfloor")) {
					current_tab = 9;
					ItemType = 11;
				}
				
				mMainActivity.playSound(MainActivity.SoundType.TabSound);

				addChildView(current_tab);
				
				// An empty extend-floor list hides every slot and starts no load. Other tabs
				// always load, and doInBackground handles their empty lists by publishing zero
				// pages.
				if (current_tab == INTERIOR_EXTENDFLOOR) {
					if (totalInteriorArray.get(INTERIOR_EXTENDFLOOR) == null
							|| totalInteriorArray.get(INTERIOR_EXTENDFLOOR).size() == 0) {
						setButtonVisible(10);
					} else {
						if(imageLoadTask != null) {
							imageLoadTask.cancel(true);
						}
						imageLoadTask = new ImageLoadTask();					
						imageLoadTask.execute(current_tab);
					}
				} else {
					if(imageLoadTask != null) {
						imageLoadTask.cancel(true);
					}
					imageLoadTask = new ImageLoadTask();					
					imageLoadTask.execute(current_tab);
				}

			}
		});
	}

	/**
	 * Handles a tap on slot Index, using the item the last drawn page put there. Extend-floor
	 * items open a confirm view and are sent only after OK. Every other item is sent to the
	 * activity at once and the popup closes. In both cases, when the store has none of the item,
	 * the HUD must report enough of its currency; otherwise the shortage popup opens and the
	 * method returns.
	 */
	private void clickedItem(int Index) {
		ItemName = interiorInfoButtonArray.get(Index).name;
		int coin_or_candy = interiorInfoButtonArray.get(Index).cash_or_coin;//coin=1 candy=0
		int price = interiorInfoButtonArray.get(Index).price;
		
		if(ItemType == 11) {
			// Sizes are compared with the hall's floor column count. For example, with 12 columns
			// in both halls, range_x 11 or less is already reached, 13 or more is not available
			// yet, and only 12 goes on to the confirm view.
			if((mHall.getFloorTileColumns() - 1) >= interiorInfoButtonArray.get(Index).range_x) {
				Toast.makeText(mMainActivity, getResources().getString(R.string.interior_popup_toast_msg_already_extend)
						, Toast.LENGTH_SHORT).show();
				mMainActivity.playSound(MainActivity.SoundType.IILSmallSound);
				return;
			} else if (interiorInfoButtonArray.get(Index).range_x > mMainActivity.getMyHall().getFloorTileColumns()) {
				Toast.makeText(mMainActivity, getResources().getString(R.string.interior_popup_toast_msg_not_extend)
						, Toast.LENGTH_SHORT).show();
				mMainActivity.playSound(MainActivity.SoundType.IILSmallSound);
				return;
			} else {
				
				// Balance is checked only when the store holds none of this item. With stock on
				// hand the item is taken without a check.
				if(mMainActivity.getMyHall().getItemCountInStore(ItemName, ItemType) == 0)
				{
					if(!mMainActivity.getHUD().checkSolvency(interiorInfoButtonArray.get(Index).price, coin_or_candy))
					{
						mMainActivity.openLackCoinCashPopup(coin_or_candy);
						return;
					}		
				}
				
				mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
				// Stored for putExtendColumnsRows, which sends them once the confirm view's OK is
				// tapped.
				mColumns = interiorInfoButtonArray.get(Index).range_x;
				mRows = interiorInfoButtonArray.get(Index).range_y;
					
				// On the extend-floor tab this confirm view shows the extend text without a price.
				// The itemLock false and index 0 arguments are not read on that path.
				checkedPurchasePopup(coin_or_candy, price, false, 0);
			}
			
		} else {
			if(mMainActivity.getMyHall().getItemCountInStore(ItemName, ItemType) == 0)
			{
				if(!mMainActivity.getHUD().checkSolvency(interiorInfoButtonArray.get(Index).price, coin_or_candy))
				{
					mMainActivity.openLackCoinCashPopup(coin_or_candy);
					return;
				}
			}
			
			mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
			
			Bundle bundle = new Bundle();
			bundle.putString("InteriorName", ItemName);
			bundle.putInt("InteriorType", ItemType);
			// Index is the slot position, 0 to 9, on the current page, not the item's position in
			// the full list.
			bundle.putInt("Index", Index);
			// Request 5 with result -1 carries the chosen item; the close button sends request 5
			// with result 0.
			mMainActivity.onResult(5, -1, bundle);
			
			this.close();
		}
		
		// Runs after both the extend-floor path and the direct path, but is skipped by every early
		// return.
		if(mMainActivity.getMissionPopup() != null) {
			mMainActivity.getMissionPopup().close();
		}
		if(mMainActivity.getMissionDetailPopup() != null) {
			mMainActivity.getMissionDetailPopup().close();
		}
	}
	
	/**
	 * Shows a confirm view over the popup. On the extend tab it shows the extend text with the
	 * price row hidden. On the kitchen tab it shows the price and currency icon. On other tabs it
	 * fills nothing. Cancel only hides the view.
	 */
	private void checkedPurchasePopup(int coinCandy, int price, boolean itemLock, int index) {
		
		// Only one confirm view exists at a time: the old one is removed before a new one is
		// inflated. The listeners below read the view field when clicked, and by then it holds
		// this new view.
		if(view != null) {
			popup_base.removeView(view);
		}
		
		view = View.inflate(context , R.layout.purchase_confirm_popup, null);
		LinearLayout li = (LinearLayout) view.findViewById(R.id.linearLayout5);
		ImageView icon = (ImageView) view.findViewById(R.id.IV_CONTENT);
		TextView cost = (TextView) view.findViewById(R.id.TV_PURCHASE_COTENT);
		TextView comment = (TextView) view.findViewById(R.id.TV_PURCHASE_COMMENT);
		ImageButton ok_bt = (ImageButton) view.findViewById(R.id.IB_PURCHASE_OK);
		ImageButton cancel_bt = (ImageButton) view.findViewById(R.id.IB_PURCHASE_CANCEL);

		if(current_tab == INTERIOR_EXTENDFLOOR) {
			String str = getResources().getString(R.string.interior_popup_text_extend);
			li.setVisibility(View.GONE);
			comment.setText(str);
			
		} else if(current_tab == INTERIOR_KITCHEN) {
			// str[0] follows a coin price and str[1] a candy price. A coinCandy other than 0 or 1
			// leaves the price row empty.
			String[] str = getResources().getStringArray(R.array.interior_popup_text_consume);
			li.setVisibility(View.VISIBLE);
			if(coinCandy == 1) {
				icon.setBackgroundResource(R.drawable.mission_i_coin);
				cost.setText(""+price);
				comment.setText(price+str[0]);
			} else if (coinCandy == 0) {
				icon.setBackgroundResource(R.drawable.mission_i_candy);
				cost.setText(""+price);
				comment.setText(price+str[1]);
			}
		}
		popup_base.addView(view, add_checkpopup);
		
		ok_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				// On the extend tab OK sends the chosen size and closes the whole popup. On tabs
				// other than extend and kitchen, OK only plays the button sound and the view stays
				// up.
				if(current_tab == INTERIOR_EXTENDFLOOR) {

					putExtendColumnsRows();

					view.setVisibility(View.GONE);
					close();
				} else if(current_tab == INTERIOR_KITCHEN) {
					if(!itemLock) {
						// Cash is deducted whatever coinCandy says. A price above the balance
						// opens the shortage popup and keeps the lock. For example, cash 30 and
						// price 25 leaves 5 and unlocks the tab.
						if((mMainActivity.getHUD().getCash() - price) < 0) {
							mMainActivity.openLackCoinCashPopup(coinCandy);
						} else {
							mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash()-price);
								
							// The tab lock is lifted only while its overlay is visible.
							if(kitchenUnLock.getVisibility() == View.VISIBLE) {
								kitchenUnLock.setVisibility(View.GONE);
								setLockKitchen(false);
							}
						}
					} else {
						if((mMainActivity.getHUD().getCash() - price) < 0) {
							mMainActivity.openLackCoinCashPopup(coinCandy);
						} else {
							mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash()-price);
							
							// The name is recorded only when the overlay is visible, so an already
							// open slot adds nothing to the list. The name comes from the item
							// currently drawn in that slot.
							if(interiorItemLockArray.get(index).getVisibility() == View.VISIBLE) {
								interiorItemLockArray.get(index).setVisibility(View.GONE);
								saveKitchenUnLockList(interiorInfoButtonArray.get(index).name);
							}
						}
					}
					// The kitchen path hides the view after OK whether or not cash was deducted.
					view.setVisibility(View.GONE);
				}
			}
		});
		
		// Cancel only hides the view. It is removed from popup_base when the next confirm view is
		// inflated.
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				view.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	 * Appends name to the comma-separated list of kitchen items unlocked with cash, held by the
	 * application object. For example, "" becomes "A", and "A" then becomes "A,B". It does not
	 * check whether the name is already present.
	 */
	private void saveKitchenUnLockList(String name) {
		String nameList = ((GoldenMenuApplication)context.getApplicationContext()).getKitchenUnlockedItems();
		String tmp = "";
		if(nameList.equals("")) {
			tmp = name;
		} else {
			tmp = ","+name;
		}
		nameList += tmp;
		((GoldenMenuApplication)context.getApplicationContext()).setKitchenUnlockedItems(nameList);
	}
	
	/**
	 * Removes every occurrence of name from the comma-separated unlocked list and stores the rest
	 * in their original order. For example, "A,B,A" without A gives "B", and removing the only
	 * name stores "". When the list is empty, nothing is written.
	 */
	public void deleteKitchenUnLockList(String name) {
		String nameList = ((GoldenMenuApplication)context.getApplicationContext()).getKitchenUnlockedItems();
		String updatedNameList = "";
		String remainingNames = "";
		
		if(!nameList.equals("")) {
			
			// The pattern is a character class holding only the comma, so it splits on commas.
			// split also drops trailing empty strings.
			String[] names = nameList.split("[,]");
			for(int i=0; i<names.length; i++) {
				if(!names[i].equals(name)) {
					if(remainingNames.equals("")) {
						remainingNames = names[i];
					} else {
						remainingNames += ","+names[i];
					}
				}
			}
			updatedNameList += remainingNames;
			((GoldenMenuApplication)context.getApplicationContext()).setKitchenUnlockedItems(updatedNameList);
		}
	}
	
	/**
	 * Sends the extend-floor choice to the activity: the name and category saved by clickedItem
	 * and the column and row counts stored with them. It depends on clickedItem having run first
	 * on this tab.
	 */
	private void putExtendColumnsRows() {
		Bundle bundle = new Bundle();
		bundle.putString("InteriorName", ItemName);
		bundle.putInt("InteriorType", ItemType);
		bundle.putInt("columns", mColumns);
		bundle.putInt("rows", mRows);
		mMainActivity.onResult(5, -1, bundle);
	}

	/**
	 * Reloads the selected tab at its remembered page. It is also one of the calls that can start
	 * the very first load.
	 */
	public void updateInteriorPopup() {
		if(imageLoadTask != null) {
			imageLoadTask.cancel(true);
		}
		imageLoadTask = new ImageLoadTask();					
		imageLoadTask.execute(current_tab);
	}
	
	/**
	 * Sets the lock overlay, level label, lock button and background of slot index for the item in
	 * the interiorInfo field, so it must run after that field is assigned. Type 7 items lock by a
	 * level threshold chosen from the restaurant type and specific_type. Type 11 items lock while
	 * tile_count is above the player's level. Every other type shows no lock.
	 */
	private void lockInteriorItem(int index) {
		if(interiorInfo.type == 7) {
			// Each restaurant type has its own threshold per specific_type, and a specific_type
			// with no branch is unlocked. For example, type 0 with specific_type 3 at level 22
			// shows "LEVEL 25" because 22 < 25; at level 25 the overlay is hidden. A restaurant
			// type with no branch leaves the overlay as it was.
			if(mMainActivity.getRestaurantInfo().type == 0) {
				if(interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 25) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 25");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 15) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 15");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 4){
				if(interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 15) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 15");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 6){
				if(interiorInfo.specific_type == 0 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 15) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 15");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 7){
				if(interiorInfo.specific_type == 0 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 1){
				if(interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 25) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 25");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 15) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 15");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 2){
				if(interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 25) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 25");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 15) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 15");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 3){
				if(interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 4 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} else if (mMainActivity.getRestaurantInfo().type == 5){
				if(interiorInfo.specific_type == 0 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 2 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else if (interiorInfo.specific_type == 3 && mMainActivity.getHUD().getLevel() < 20) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 20");
				} else if (interiorInfo.specific_type == 5 && mMainActivity.getHUD().getLevel() < 5) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 5");
				} else if (interiorInfo.specific_type == 6 && mMainActivity.getHUD().getLevel() < 10) {
					interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
					interiorLockLevelArray.get(index).setText("LEVEL 10");
				} else {
					interiorItemLockArray.get(index).setVisibility(View.GONE);
				}
			} 

			// A name already unlocked with cash overrides the level check and keeps the overlay
			// hidden.
			if(checkingUnLockByCandy(interiorInfo.name)) {
				interiorItemLockArray.get(index).setVisibility(View.GONE);
			}
			// Every type 7 item shows its lock button and the pressed background, locked or not.
			interiorLockBtArray.get(index).setVisibility(View.VISIBLE);
			interioritemArray.get(index).setBackgroundResource(R.drawable.shop_bt_menu_press);
			
		} else if (interiorInfo.type == 11) {

			// tile_count serves as the required level here. For example, tile_count 15 at level 12
			// shows "LEVEL 15".
			if(interiorInfo.tile_count > mMainActivity.getHUD().getLevel()) {
				interiorItemLockArray.get(index).setVisibility(View.VISIBLE);
				interiorLockLevelArray.get(index).setText("LEVEL "+interiorInfo.tile_count);
				interioritemArray.get(index).setBackgroundResource(R.drawable.shop_bt_menu_press);
			} else {
				interiorItemLockArray.get(index).setVisibility(View.GONE);
			}
			
			// The size whose range_x equals the column count gets the pressed background, and
			// other unlocked sizes get the normal one. For example, with 12 columns, range_x 12 is
			// pressed and 13 is normal if unlocked. Locked sizes keep the pressed background set
			// above.
			if(interiorInfo.range_x <= mMainActivity.getMyHall().getFloorTileColumns() && interiorInfo.range_x > (mMainActivity.getMyHall().getFloorTileColumns()-1)) {
				interioritemArray.get(index).setBackgroundResource(R.drawable.shop_bt_menu_press);
			} else if(interiorItemLockArray.get(index).getVisibility() == View.GONE) {
				interioritemArray.get(index).setBackgroundResource(R.drawable.shop_bt_menu1);
			}
			
			// Extend-floor sizes are never unlocked with the lock button, so it is hidden.
			interiorLockBtArray.get(index).setVisibility(View.GONE);
			
		} else {
			// Categories other than 7 and 11 have no level lock.
			interiorItemLockArray.get(index).setVisibility(View.GONE);
			interioritemArray.get(index).setBackgroundResource(R.drawable.shop_bt_menu_press);
		}
		
		interiorItemLockArray.get(index).setClickable(true);
		
	}

	/**
	 * Returns true only when name equals one of the comma-separated names stored on the
	 * application object. An empty list returns false.
	 */
	private boolean checkingUnLockByCandy(String name) {
		String nameList = ((GoldenMenuApplication)context.getApplicationContext()).getKitchenUnlockedItems();
		
		if(!nameList.equals("")) {
			String[] names = nameList.split("[,]");
			for(int i=0; i<names.length; i++) {
				if(names[i].equals(name)) {
					return true;
				}
			}
		} else {
			//nameList is empty
			return false;
		}
		return false;
	}
	
	/**
	 * Kitchen tab lock flag, kept on the application object rather than in this layout.
	 */
	public boolean isLockKitchen() {
		return ((GoldenMenuApplication)context.getApplicationContext()).getKitchenTabLock();
	}

	public void setLockKitchen(boolean isLock) {    
		((GoldenMenuApplication)context.getApplicationContext()).setKitchenTabLock(isLock);
	}

	/**
	 * Shows or hides the kitchen tab overlay, only on the kitchen tab while the lock flag is set.
	 * With 18 or more kitchens the tab stays locked, and the overlay shows without text, level or
	 * button. Otherwise, when getKitchenRestriction for the player's level is at most the kitchen
	 * count, it stays locked and shows the next level. In any other case the lock is lifted. On
	 * other tabs the overlay is hidden.
	 */
	private void unLockKitchenTab(int currentTab) {
		if(currentTab == INTERIOR_KITCHEN) {
			if(isLockKitchen()) {
				int kitchenCount = mHall.getKitchenCount();
				int level = mMainActivity.getHUD().getLevel();
				
				if(kitchenCount >= 18) {
					setLockKitchen(true);
					kitchenUnLock.setVisibility(View.VISIBLE);
					kitchenUnLockText.setVisibility(View.GONE);
					kitchenUnLockLevel.setVisibility(View.GONE);
					kitchenUnLockBt.setVisibility(View.GONE);
				} else if (mKitchenRestriction.getKitchenRestriction(level) <= kitchenCount) {
					setLockKitchen(true);
					kitchenUnLock.setVisibility(View.VISIBLE);
					// getKitchenRestrictionLevel takes the current kitchen count and returns the
					// level shown on the overlay.
					int nextLevel = mKitchenRestriction.getKitchenRestrictionLevel(kitchenCount);
					kitchenUnLockLevel.setText("LEVEL "+nextLevel);
				} else {
					kitchenUnLock.setVisibility(View.GONE);
					setLockKitchen(false);
				}
			}
		} else {
			kitchenUnLock.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores friendCount and reloads the selected tab, only while the activity reports an interior
	 * popup layout. The reload uses current_tab, which is not necessarily the extend-floor tab.
	 */
	public void setExtendFloorTab(int friendCount) {
		if(mMainActivity.getInteriorPopupLayout() != null) {
			mFriendCount = friendCount;
			if(imageLoadTask != null) {
				imageLoadTask.cancel(true);
			}
			imageLoadTask = new ImageLoadTask();					
			imageLoadTask.execute(current_tab);
		}
	}

	/**
	 * Builds a new filtered list for the category in interiorType and leaves it in
	 * interiorInfoTypeArray for the caller to collect. Type 7 rows named "005" are skipped, as are
	 * type 7 rows with specific_type 3 when the restaurant type is 7. Type 11 rows whose range_x
	 * the hall has already reached are dropped: with 12 columns, range_x 11 goes and 12 stays. The
	 * remaining rows are kept when restaurant_type is 99 or equals restaurantType.
	 */
	private void getInteriorInfoTypeArray(){

		// A new list on each call, so every entry of totalInteriorArray is a separate list.
		interiorInfoTypeArray = new ArrayList<>();
		interiorInfoArray = InteriorInfo.getArrayFromLocalDB(context, interiorType);
		int type;		
		for(int j=0; j<interiorInfoArray.size(); j++)
		{		
			type =interiorInfoArray.get(j).restaurant_type;		

			if(interiorInfoArray.get(j).type == 7)
			{
				if(interiorInfoArray.get(j).name.equals("005"))
				{
					continue;
				}
				else if(restaurantType == 7 && interiorInfoArray.get(j).specific_type == 3)
				{
					continue;
				}
			}
			else if (interiorInfoArray.get(j).type == 11)
			{
				if(interiorInfoArray.get(j).range_x <= mMainActivity.getMyHall().getFloorTileColumns() - 1)
				{
					continue;
				}
			}


			if(type == 99 || type == restaurantType)
			{
				interiorInfoType = interiorInfoArray.get(j);
				interiorInfoTypeArray.add(interiorInfoType);

			}
		}

	}

	/**
	 * Rebuilds totalInteriorArray with one list per tab. The case order turns loop counter i into
	 * tab index i - 1, querying categories 4, 5, 3, 9, 8, 1, 2, 7, 10 and 11. This order must
	 * match the INTERIOR_ constants and the ItemType mapping in onTabChanged, or a tab would show
	 * another category's items.
	 */
	private void getInteriorInfoFromLocalDB() {

		
		interiorInfoArray = new ArrayList<>();
		totalInteriorArray = new ArrayList<>();
		
		for (int i = 1 ; i<11 ; i++)
		{
			switch (i) {
			case 1:
				interiorType = 4;
				getInteriorInfoTypeArray();
				break;

			case 2:
				interiorType = 5;
				getInteriorInfoTypeArray();
				break;

			case 3:
				interiorType = 3;
				getInteriorInfoTypeArray();
				break;

			case 4:
				interiorType = 9;
				getInteriorInfoTypeArray();
				break;

			case 5:
				interiorType = 8;
				getInteriorInfoTypeArray();
				break;

			case 6:
				interiorType = 1;
				getInteriorInfoTypeArray();
				break;

			case 7:
				interiorType = 2;
				getInteriorInfoTypeArray();
				break;
				
			case 8:
				interiorType = 7;
				getInteriorInfoTypeArray();
				break;
			
			case 9:
				interiorType = 10;
				getInteriorInfoTypeArray();
				break;

			case 10:
				interiorType = 11;
				getInteriorInfoTypeArray();
				break;
				
			default:
				break;
			}
			
			// Added after every case, so the list always ends with ten entries in tab order.
			totalInteriorArray.add(interiorInfoTypeArray);
		}
	}

	/**
	 * Loads one tab page. Page counts are computed in the background, and views are filled in
	 * onProgressUpdate. Every caller cancels the previous task first; an update it had already
	 * posted is still delivered, so each update carries its own page.
	 */
	private class ImageLoadTask extends AsyncTask<Integer, Integer, Void> {

		/**
		 * Tab this task loads. doInBackground sets it, and onProgressUpdate reads it to fill the
		 * slots and select the tab.
		 */
		private int currentTab = 0;
		
		/**
		 * Reads the local DB on the first load, then recomputes the selected tab's page count and
		 * last-page remainder from its list size. It publishes the page count, the remainder and
		 * the page. For example, 23 items give remainder 3 and 3 pages, and 20 items give
		 * remainder 0 and 2 pages. A tab index outside 0 to 9 publishes zeros, which hides every
		 * slot.
		 */
		@Override
		protected Void doInBackground(Integer... current_tab) {
			int totalPage = 0;
			int remainItem = 0;
			currentTab = current_tab[0];
			
			// firstOpenPopup changes to 1 only in the first progress update, so the DB is read on
			// that first load.
			if(firstOpenPopup == 0) {
				getInteriorInfoFromLocalDB();
			}
			switch (currentTab) {
			case INTERIOR_TABLE:
				remain_item_count_table = totalInteriorArray.get(INTERIOR_TABLE).size()%10;
				if(remain_item_count_table == 0) {
					totalPage_table = totalInteriorArray.get(INTERIOR_TABLE).size()/10;
				} else {
					totalPage_table = totalInteriorArray.get(INTERIOR_TABLE).size()/10+1;
				}
				currentPage = currentPage_table;
				totalPage = totalPage_table;
				remainItem = remain_item_count_table;
				break;

			case INTERIOR_CHAIR:
				remain_item_count_chair = totalInteriorArray.get(INTERIOR_CHAIR).size()%10;
				if(remain_item_count_chair == 0) {
					totalPage_chair = totalInteriorArray.get(INTERIOR_CHAIR).size()/10;
				} else {
					totalPage_chair = totalInteriorArray.get(INTERIOR_CHAIR).size()/10+1;
				}
				currentPage = currentPage_chair;
				totalPage = totalPage_chair;
				remainItem = remain_item_count_chair;
				break;
				
			case INTERIOR_DOOR:
				remain_item_count_door = totalInteriorArray.get(INTERIOR_DOOR).size()%10;
				if(remain_item_count_door == 0) {
					totalPage_door = totalInteriorArray.get(INTERIOR_DOOR).size()/10;
				} else {
					totalPage_door = totalInteriorArray.get(INTERIOR_DOOR).size()/10+1;
				}
				currentPage = currentPage_door;
				totalPage = totalPage_door;
				remainItem = remain_item_count_door;
				break;
				
			case INTERIOR_MURALDECO:
				remain_item_count_wallitem = totalInteriorArray.get(INTERIOR_MURALDECO).size()%10;
				if(remain_item_count_wallitem == 0) {
					totalPage_wallitem = totalInteriorArray.get(INTERIOR_MURALDECO).size()/10;
				} else {
					totalPage_wallitem = totalInteriorArray.get(INTERIOR_MURALDECO).size()/10+1;
				}
				currentPage = currentPage_wallitem;
				totalPage = totalPage_wallitem;
				remainItem = remain_item_count_wallitem;
				break;
				
			case INTERIOR_DECO:
				remain_item_count_flooritem = totalInteriorArray.get(INTERIOR_DECO).size()%10;
				if(remain_item_count_flooritem == 0) {
					totalPage_flooritem = totalInteriorArray.get(INTERIOR_DECO).size()/10;
				} else {
					totalPage_flooritem = totalInteriorArray.get(INTERIOR_DECO).size()/10+1;
				}
				currentPage = currentPage_flooritem;
				totalPage = totalPage_flooritem;
				remainItem = remain_item_count_flooritem;
				break;

			case INTERIOR_WALL:
				remain_item_count_wall = totalInteriorArray.get(INTERIOR_WALL).size()%10;
				if(remain_item_count_wall == 0) {
					totalPage_wall = totalInteriorArray.get(INTERIOR_WALL).size()/10;
				} else {
					totalPage_wall = totalInteriorArray.get(INTERIOR_WALL).size()/10+1;
				}
				currentPage = currentPage_wall;
				totalPage = totalPage_wall;
				remainItem = remain_item_count_wall;
				break;

			case INTERIOR_FLOOR:
				remain_item_count_floor = totalInteriorArray.get(INTERIOR_FLOOR).size()%10;
				if(remain_item_count_floor == 0) {
					totalPage_floor = totalInteriorArray.get(INTERIOR_FLOOR).size()/10;
				} else {
					totalPage_floor = totalInteriorArray.get(INTERIOR_FLOOR).size()/10+1;
				}
				currentPage = currentPage_floor;
				totalPage = totalPage_floor;
				remainItem = remain_item_count_floor;
				break;
				
			case INTERIOR_KITCHEN:
				remain_item_count_kitchen = totalInteriorArray.get(INTERIOR_KITCHEN).size()%10;
				if(remain_item_count_kitchen == 0) {
					totalPage_kitchen = totalInteriorArray.get(INTERIOR_KITCHEN).size()/10;
				} else {
					totalPage_kitchen = totalInteriorArray.get(INTERIOR_KITCHEN).size()/10+1;
				}
				currentPage = currentPage_kitchen;
				totalPage = totalPage_kitchen;
				remainItem = remain_item_count_kitchen;
				break;
				
			case INTERIOR_FOODSERVER:
				remain_item_count_servingtable = totalInteriorArray.get(INTERIOR_FOODSERVER).size()%10;
				if(remain_item_count_servingtable == 0) {
					totalPage_servingtable = totalInteriorArray.get(INTERIOR_FOODSERVER).size()/10;
				} else {
					totalPage_servingtable = totalInteriorArray.get(INTERIOR_FOODSERVER).size()/10+1;
				}
				currentPage = currentPage_servingtable;
				totalPage = totalPage_servingtable;
				remainItem = remain_item_count_servingtable;
				break;
				
			case INTERIOR_EXTENDFLOOR:
				remain_item_count_extendfloor = totalInteriorArray.get(INTERIOR_EXTENDFLOOR).size()%10;
				if(remain_item_count_extendfloor == 0) {
					totalPage_extendloor = totalInteriorArray.get(INTERIOR_EXTENDFLOOR).size()/10;
				} else {
					totalPage_extendloor = totalInteriorArray.get(INTERIOR_EXTENDFLOOR).size()/10+1;
				}
				currentPage = currentPage_extendfloor;
				totalPage = totalPage_extendloor;
				remainItem = remain_item_count_extendfloor;
				break;

			default:
				break;
			}
			
			publishProgress(totalPage, remainItem, currentPage);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		/**
		 * values[0] is the page count, values[1] is the item count on the last page and values[2]
		 * is the page to draw.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {

			int totalPage = values[0];
			int remainItem = values[1];
			currentPage = values[2];
			// The button list is rebuilt here for the page being drawn.
			interiorInfoButtonArray = new ArrayList<InteriorInfo>();
			
			// A local reference to the shared list, not a copy.
			ArrayList<ArrayList<InteriorInfo>> tempInteriorInfoArray = totalInteriorArray;
			
			// The first update builds the tabs, because the host has none before this. Later
			// updates skip this step.
			if(firstOpenPopup == 0) {
				makeTab();
				addChildView(currentTab);
				// For any tab but the first, this switch fires the tab-change listener just
				// attached. That listener moves the table, sets ItemType and starts a fresh load
				// for the tab.
				mTabHost.setCurrentTab(currentTab * 2);
				firstOpenPopup = 1;
			}
			// Keeps the host on the drawn tab on every update. When the host is already there, no
			// change event fires.
			mTabHost.setCurrentTab(currentTab * 2);
			// Runs on every update, so the kitchen overlay follows the tab and the current kitchen
			// count.
			unLockKitchenTab(currentTab);	
			
			// Only a partial last page shows fewer than ten slots. A last page with remainder 0 is
			// full and goes through the ten-slot branch. An empty list, as the extend-floor tab
			// once every size is reached, hides all ten slots.
			if(totalPage == 0) {
				setButtonVisible(10);
			} else if(currentPage == totalPage-1 && remainItem != 0) {
				setButtonVisible(remainItem);
				Log.d(TAG, "this page is last page...");

				// Fills only the slots the last page uses, reading items from index currentPage *
				// 10 upward. For example, page 2 with remainder 3 reads items 20, 21 and 22.
				for(int i=0; i<remainItem; i++) {
					int itemIndex = currentPage*10 + i;
					interiorInfo = tempInteriorInfoArray.get(currentTab).get(itemIndex);
					// getImage is called here, on the UI thread, as part of the update.
					bitmap = httpInteriorImage.getImage(currentTab, interiorInfo, mMainActivity);

					// Shows item_name when the system display language is "ko", and item_name_en
					// otherwise.
					if(mMainActivity.getSystemDisplayLanguage().equals("ko")) {
						itemNameArray.get(i).setText(""+interiorInfo.item_name);

					} else {
						itemNameArray.get(i).setText(""+interiorInfo.item_name_en);
					}

					// cash_or_coin 0 gets the candy icon and any other value gets the coin icon.
					// The price text is the same in both cases.
					if(interiorInfo.cash_or_coin == 0) {
						iconArray.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_candy, 0, 0, 0);
						iconArray.get(i).setText(""+interiorInfo.price);
					} else { //cash_or_coin == 1
						iconArray.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_coin, 0, 0, 0);
						iconArray.get(i).setText(""+interiorInfo.price);
					}
					itemArray.get(i).setImageBitmap(bitmap);
					
					// Store count for this exact name and category. A count of 0 hides the
					// counter.
					int itemCount = mMainActivity.getMyHall().getItemCountInStore(interiorInfo.name, interiorInfo.type);
					storeCountArray.get(i).setText("x"+itemCount);
					if(itemCount == 0) {
						storeCountArray.get(i).setVisibility(View.INVISIBLE);
					} else {
						storeCountArray.get(i).setVisibility(View.VISIBLE);
					}
					// Must come after the interiorInfo assignment above, because lockInteriorItem
					// reads that field.
					lockInteriorItem(i);
					// Adding in slot order keeps element i matched with slot i for clickedItem.
					interiorInfoButtonArray.add(interiorInfo);
				}
			} else {
				// A full page shows all ten slots and reads items currentPage * 10 to currentPage
				// * 10 + 9, for example 10 to 19 on page 1.
				setButtonVisible(0);
				for(int i=0; i<10; i++) {
					int itemIndex = currentPage*10 + i;
					interiorInfo = tempInteriorInfoArray.get(currentTab).get(itemIndex);
					bitmap = httpInteriorImage.getImage(currentTab, interiorInfo, mMainActivity);
					
					if(mMainActivity.getSystemDisplayLanguage().equals("ko")) {
						itemNameArray.get(i).setText(interiorInfo.item_name);

					} else {
						itemNameArray.get(i).setText(""+interiorInfo.item_name_en);
					}

					if(interiorInfo.cash_or_coin == 0) {
						iconArray.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_candy, 0, 0, 0);
						iconArray.get(i).setText(""+interiorInfo.price);
					} else { //cash_or_coin == 1
						iconArray.get(i).setCompoundDrawablesWithIntrinsicBounds(R.drawable.shop_icon_coin, 0, 0, 0);
						iconArray.get(i).setText(""+interiorInfo.price);
					}
					itemArray.get(i).setImageBitmap(bitmap);
					
					int itemCount = mMainActivity.getMyHall().getItemCountInStore(interiorInfo.name, interiorInfo.type);
					storeCountArray.get(i).setText("x"+itemCount);
					if(itemCount == 0) {
						storeCountArray.get(i).setVisibility(View.INVISIBLE);
					} else {
						storeCountArray.get(i).setVisibility(View.VISIBLE);
					}
					lockInteriorItem(i);
					interiorInfoButtonArray.add(interiorInfo);
				}
			}
		}
	}

	/**
	 * Writes the coin and candy balances into the labels. The update is posted through handler, so
	 * the text changes on the handler's thread whichever thread calls this.
	 */
	public void setText(final int coin, final int cash) {
		final Runnable textViewUpdater = new Runnable() {

			@Override
			public void run() {
				tv_coin_account.setText(""+coin);
				tv_candy_account.setText(""+cash);
			}
		};
		handler.post(textViewUpdater);
	}
}
