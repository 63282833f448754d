/*
 * A popup view that lets the player pick a food to cook at one kitchen utensil, showing the foods
 * three per page under six category tabs. The constructor inflates the layout, wires the buttons
 * and starts an ImageLoadTask. That task's background step loads the local food table and the HUD
 * coin and cash, then splits the foods that match the hall's restaurant type and this utensil into
 * per-tab lists. Its UI-thread step builds the tabs on the first run and fills the three food
 * slots for the current page. Page arrows, tab changes and updateMenuGuage each cancel the running
 * task and start a new one for current_tab, so current_tab and the per-tab page counters are the
 * state every path shares. Picking an affordable, unlocked food, pressing close or pressing Back
 * each report to MainActivity.onResult and then play the slide-out animation.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.http.images.HttpFoodImage;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.util.AnimationUtil;
import com.rentevo.restaurant.glo.util.FoodLevel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Built from a Hall and a KitchenSprite. The sprite supplies only its database specific_type; the
 * hall supplies MainActivity, the restaurant type used for filtering and the restaurant level used
 * for unlocking.
 */
public class MenuPopup extends LinearLayout {
    
    private static final String TAG = "MenuPopup_Activity";
    
    /**
     * Tab identifiers. They are the values current_tab takes and the indices into
     * foodInfoArrayOfFoodType, whose lists divideFoodByFoodtype adds in this same order. They are
     * not TabWidget child indices, because a divider tab sits between each pair of tabs: all is
     * child 0, breakfast is child 2, and special is child 10.
     */
    private static final int MENU_ALL = 0;
    private static final int MENU_BREAKFAST = 1;
    private static final int MENU_LUNCH = 2;
    private static final int MENU_DINNER = 3;
    private static final int MENU_DESSERT = 4;
    private static final int MENU_SPECIAL = 5;
    
    /**
     * Raw pixel sizes that makeTab writes straight into the TabWidget children's layout params.
     * Even children (tabs) get TABWIDGET_WIDTH, odd children (dividers) get
     * TABWIDGET_DIVIDER_WIDTH, and every child gets TABWIDGET_HEIGHT.
     */
    private static final int TABWIDGET_WIDTH = 75;
    private static final int TABWIDGET_DIVIDER_WIDTH = 16;
    private static final int TABWIDGET_HEIGHT = 52;
    
    // *Food Info
    private String[] cookAchievement;
    /**
     * Paging state kept separately for each tab. currentPage is a 0-based page index, changed only
     * by the arrow buttons and kept when the user switches tabs. totalPage and remain_food_count
     * are recomputed by ImageLoadTask from the tab's list size; for example, 7 foods give remain 1
     * and 3 pages.
     */
    private int all_totalPage = 0;
    private int all_currentPage = 0;
    private int all_remain_food_count = 0;
    private int breakfast_totalPage = 0;
    private int breakfast_currentPage = 0;
    private int breakfast_remain_food_count = 0;
    private int lunch_totalPage = 0;
    private int lunch_currentPage = 0;
    private int lunch_remain_food_count = 0;
    private int dinner_totalPage = 0;
    private int dinner_currentPage = 0;
    private int dinner_remain_food_count = 0;
    private int dessert_totalPage = 0;
    private int dessert_currentPage = 0;
    private int dessert_remain_food_count = 0;
    private int special_totalPage = 0;
    private int special_currentPage = 0;
    private int special_remain_food_count = 0;
    /**
     * Selected tab as a MENU_ value, set by the tab listener and read by both arrow handlers and
     * every new ImageLoadTask.
     */
    private int current_tab = 0;

    private TextView tv_coin = null; // top图 坚果数
    private TextView tv_cash = null; // top图 现金数
    private ImageButton ib_close = null; // top图 关闭按钮
    private TabHost th_menu = null;
    private ImageButton ib_left_arrow = null; // 左
    private ImageButton ib_right_arrow = null; // 右

    private LinearLayout tab_all_menu = null; // 全部tab
    private LinearLayout tab_breakfast_menu = null; // breakfast
    private LinearLayout tab_lunch_menu = null; // lunch
    private LinearLayout tab_dinner_menu = null; // dinner
    private LinearLayout tab_dessert_menu = null; // dessert
    private LinearLayout tab_special_menu = null; // special
    /**
     * The three food slots of a page. On page p, slot n shows list entry p*3 + n - 1, so page 1
     * shows entries 3, 4 and 5. The slots are hidden with INVISIBLE rather than GONE, so the row
     * keeps its layout.
     */
    private FrameLayout ll_all_menu_1 = null; // 食物layoutbutton
    private FrameLayout ll_all_menu_2 = null; // 食物layoutbutton
    private FrameLayout ll_all_menu_3 = null; // 食物layoutbutton
    /**
     * Lock overlays that unlockFood shows over a slot, together with its tv_unlock_level text,
     * when that slot's food has an unlock_level above the restaurant level.
     */
    private LinearLayout ll_lock_1 = null; // button的锁定layout
    private LinearLayout ll_lock_2 = null;
    private LinearLayout ll_lock_3 = null;
    private TextView tv_all_foodname_1 = null; // 食物名
    private TextView tv_all_foodname_2 = null;
    private TextView tv_all_foodname_3 = null;
    private TextView tv_all_food_price_1 = null; // 食物的gold价格
    private TextView tv_all_food_price_2 = null;
    private TextView tv_all_food_price_3 = null;
    private ImageView iv_all_food_1 = null; // 食物的image
    private ImageView iv_all_food_2 = null;
    private ImageView iv_all_food_3 = null;
    private TextView tv_all_food_count_1 = null; // 可置份数
    private TextView tv_all_food_count_2 = null;
    private TextView tv_all_food_count_3 = null;
    private TextView tv_all_food_cooking_time_1 = null; // 制作时间
    private TextView tv_all_food_cooking_time_2 = null;
    private TextView tv_all_food_cooking_time_3 = null;
    private TextView tv_all_experience_1 = null; // 获得经验
    private TextView tv_all_experience_2 = null;
    private TextView tv_all_experience_3 = null;
    private TextView tv_all_acquire_coin_1 = null; // 得到金币
    private TextView tv_all_acquire_coin_2 = null;
    private TextView tv_all_acquire_coin_3 = null;
    /**
     * Gauge images whose layout width setGauge sets, on a 140-pixel scale, to show progress within
     * the food's current level.
     */
    private ImageView iv_all_gauge_dot_1 = null; // 晋升条active layout
    private ImageView iv_all_gauge_dot_2 = null;
    private ImageView iv_all_gauge_dot_3 = null;
    /**
     * Level numbers that setMenuGauge writes from the HUD achievement level map.
     */
    private TextView tv_all_gauge_count_1 = null; // 食物等级
    private TextView tv_all_gauge_count_2 = null;
    private TextView tv_all_gauge_count_3 = null;
    private TextView tv_unlock_level_1 = null; // 所需等级
    private TextView tv_unlock_level_2 = null;
    private TextView tv_unlock_level_3 = null;

    /**
     * Tab specs created in makeTab. Their tags ("all_menu", "breakfast" and so on) are the ids the
     * tab change listener compares against.
     */
    private TabHost.TabSpec allmenu_spec = null;
    private TabHost.TabSpec breakfast_spec = null; 
    private TabHost.TabSpec lunch_spec = null; 
    private TabHost.TabSpec dinner_spec = null; 
    private TabHost.TabSpec dessert_spec = null; 
    private TabHost.TabSpec special_spec = null;

    /**
     * The one table holding the three slots. addChildView moves it under whichever tab container
     * is current.
     */
    private TableLayout child_tableLayout = null;
    private LinearLayout ll_page_mark = null; // 页码表示
    int requestCode = 0;
    int restaurantType = 0;
    /**
     * Coin and cash read from the HUD during the first background run and written to the top bar
     * in the first progress update. setText can overwrite the displayed values later.
     */
    private int coin = 0; // top图 坚果数
    private int cash = 0; // top图 现金数
    private HttpFoodImage httpFoodImage = null;
    /**
     * Image most recently placed into a slot, returned by httpFoodImage.getImage.
     */
    private Bitmap bitmap = null;
    Map<String, Bitmap> foodImageMap = null;
    /**
     * Every row of the local food table, loaded in the first background run; divideFoodByFoodtype
     * filters it.
     */
    ArrayList<FoodInfo> foodInfoArray = null; // 给Fooding的数据库
    /**
     * Six lists in MENU_ order, produced by divideFoodByFoodtype.
     */
    ArrayList<ArrayList<FoodInfo>> foodInfoArrayOfFoodType = null; // 食物 data，保存tab别数据
    /**
     * List for the current tab, assigned only on the UI thread in onProgressUpdate. doInBackground
     * works on a local variable of the same name instead.
     */
    ArrayList<FoodInfo> foodInfoArrayByType = null; // 为当前tab保存数据
    /**
     * Foods currently shown in the three slots. Each stays null until a page first fills that
     * slot, so a click on an unfilled slot does nothing. The click handlers send the name of the
     * food held here.
     */
    private FoodInfo foodInfoOfFirstButton = null; // 第一个button的食物数据
    private FoodInfo foodInfoOfSecondButton = null; // 第二个button的食物数据
    private FoodInfo foodInfoOfThirdButton = null; // 第三个button的食物数据
    /**
     * Kitchen utensil type from the sprite. The constructor's guard and the utensil filter in
     * divideFoodByFoodtype both use it.
     */
    private int mUtensilType = 0;
    private MainActivity mMainActivity = null;
    private Context context = null;
    /**
     * Latest load task. An AsyncTask instance can execute only once, so every refresh cancels this
     * one and creates a new instance.
     */
    private ImageLoadTask imageLoadTask = null;
    /**
     * 0 until the first onProgressUpdate has built the tabs and top bar; set to 1 after that.
     * doInBackground reloads the food data while it is still 0.
     */
    private int firstOpenPopup = 0;
    /**
     * Handler bound to the Looper of the thread that constructs this popup. setText posts through
     * it.
     */
    private final Handler handler = new Handler();
    
    private Hall mHall;
    private FoodLevel mFoodLevel;
    
    private GoldenMenuApiRequest webServer = null;
    
    private AnimationUtil animationUtil = null;

    /**
     * ActionType_MenuSelected evaluates to 201, one above the base.
     */
    public static final int ActionType_Base           = 200;
    public static final int ActionType_MenuSelected   = ActionType_Base + 1;

    /**
     * If the utensil's specific_type is above 6, only a toast is shown: the layout is not inflated
     * and every view field stays null. Otherwise the view is built, the listeners are attached and
     * a first ImageLoadTask starts for current_tab, which is still MENU_ALL here. The tabs are
     * created later, when that task first reports progress.
     */
    public MenuPopup(Context context, Hall pHall, KitchenSprite kitchenSprite) {
        super(context);
        mHall = pHall;
        mMainActivity = mHall.getMainActivity();
        this.context = context;
        mUtensilType = kitchenSprite.getInfoFromDb().specific_type;
        webServer = new GoldenMenuApiRequest();
        animationUtil = new AnimationUtil(mMainActivity);
        if (mUtensilType > 6){
            Toast.makeText(context, getResources().getString(R.string.menu_popup_text_not_cooking), Toast.LENGTH_SHORT).show();
        } else {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true makes the layout's views children of this
            // LinearLayout. That is what lets the findViewById calls below resolve.
            li.inflate(R.layout.menu_popup, this, true);
            restaurantType = mHall.getRestaurantInfo().type;
            mFoodLevel = new FoodLevel(restaurantType);
            httpFoodImage = new HttpFoodImage(context);

            // 设置id
            this.tv_coin = (TextView) findViewById(R.id.TV_MENU_COIN);
            this.tv_cash = (TextView) findViewById(R.id.TV_MENU_CASH);
            this.ib_close = (ImageButton) findViewById(R.id.IB_MENU_CLOSE);
            this.th_menu = (TabHost) findViewById(R.id.TH_MENU);
            this.ib_left_arrow = (ImageButton) findViewById(R.id.IB_LEFT_ARROW);
            this.ib_right_arrow = (ImageButton) findViewById(R.id.IB_RIGHT_ARROW);
            this.tab_all_menu = (LinearLayout) findViewById(R.id.TAB_ALL_MENU);
            this.tab_breakfast_menu = (LinearLayout) findViewById(R.id.TAB_BREAKFAST);
            this.tab_lunch_menu = (LinearLayout) findViewById(R.id.TAB_LUNCH);
            this.tab_dinner_menu = (LinearLayout) findViewById(R.id.TAB_DINNER);
            this.tab_dessert_menu = (LinearLayout) findViewById(R.id.TAB_DESSERT);
            this.tab_special_menu = (LinearLayout) findViewById(R.id.TAB_SPECIAL);
            this.ll_all_menu_1 = (FrameLayout) findViewById(R.id.LL_ALL_MENU_1);
            this.ll_all_menu_2 = (FrameLayout) findViewById(R.id.LL_ALL_MENU_2);
            this.ll_all_menu_3 = (FrameLayout) findViewById(R.id.LL_ALL_MENU_3);
            this.ll_lock_1 = (LinearLayout) findViewById(R.id.LL_LOCK_1);
            this.ll_lock_2 = (LinearLayout) findViewById(R.id.LL_LOCK_2);
            this.ll_lock_3 = (LinearLayout) findViewById(R.id.LL_LOCK_3);
            this.tv_all_foodname_1 = (TextView) findViewById(R.id.TV_ALL_FOODNAME_1);
            this.tv_all_foodname_2 = (TextView) findViewById(R.id.TV_ALL_FOODNAME_2);
            this.tv_all_foodname_3 = (TextView) findViewById(R.id.TV_ALL_FOODNAME_3);
            this.tv_all_food_price_1 = (TextView) findViewById(R.id.TV_ALL_PRICE_1);
            this.tv_all_food_price_2 = (TextView) findViewById(R.id.TV_ALL_PRICE_2);
            this.tv_all_food_price_3 = (TextView) findViewById(R.id.TV_ALL_PRICE_3);
            this.iv_all_food_1 = (ImageView) findViewById(R.id.IV_ALL_FOOD_1);
            this.iv_all_food_2 = (ImageView) findViewById(R.id.IV_ALL_FOOD_2);
            this.iv_all_food_3 = (ImageView) findViewById(R.id.IV_ALL_FOOD_3);
            this.tv_all_food_count_1 = (TextView) findViewById(R.id.TV_ALL_FOOD_COUNT_1);
            this.tv_all_food_count_2 = (TextView) findViewById(R.id.TV_ALL_FOOD_COUNT_2);
            this.tv_all_food_count_3 = (TextView) findViewById(R.id.TV_ALL_FOOD_COUNT_3);
            this.tv_all_food_cooking_time_1 = (TextView) findViewById(R.id.TV_ALL_COOKING_TIME_1);
            this.tv_all_food_cooking_time_2 = (TextView) findViewById(R.id.TV_ALL_COOKING_TIME_2);
            this.tv_all_food_cooking_time_3 = (TextView) findViewById(R.id.TV_ALL_COOKING_TIME_3);
            this.tv_all_experience_1 = (TextView) findViewById(R.id.TV_ALL_EXPERIENCE_1);
            this.tv_all_experience_2 = (TextView) findViewById(R.id.TV_ALL_EXPERIENCE_2);
            this.tv_all_experience_3 = (TextView) findViewById(R.id.TV_ALL_EXPERIENCE_3);
            this.tv_all_acquire_coin_1 = (TextView) findViewById(R.id.TV_ALL_ACQUIRE_COIN_1);
            this.tv_all_acquire_coin_2 = (TextView) findViewById(R.id.TV_ALL_ACQUIRE_COIN_2);
            this.tv_all_acquire_coin_3 = (TextView) findViewById(R.id.TV_ALL_ACQUIRE_COIN_3);
            this.iv_all_gauge_dot_1 = (ImageView) findViewById(R.id.IV_ALL_GAUGE_DOT_1);
            this.iv_all_gauge_dot_2 = (ImageView) findViewById(R.id.IV_ALL_GAUGE_DOT_2);
            this.iv_all_gauge_dot_3 = (ImageView) findViewById(R.id.IV_ALL_GAUGE_DOT_3);
            this.tv_all_gauge_count_1 = (TextView) findViewById(R.id.TV_ALL_GAUGE_COUNT_1);
            this.tv_all_gauge_count_2 = (TextView) findViewById(R.id.TV_ALL_GAUGE_COUNT_2);
            this.tv_all_gauge_count_3 = (TextView) findViewById(R.id.TV_ALL_GAUGE_COUNT_3);
            this.tv_unlock_level_1 = (TextView) findViewById(R.id.TV_NEEDED_LEVEL_1);
            this.tv_unlock_level_2 = (TextView) findViewById(R.id.TV_NEEDED_LEVEL_2);
            this.tv_unlock_level_3 = (TextView) findViewById(R.id.TV_NEEDED_LEVEL_3);
            this.child_tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
            this.ll_page_mark = (LinearLayout) findViewById(R.id.LL_PAGE_MARK);

            // A TabHost obtained with findViewById needs setup() before any tab is added. makeTab
            // adds the tabs later, on the UI thread.
            th_menu.setup(); // tab创建
            tv_coin.setClickable(true);
            tv_cash.setClickable(true);
            // The slots start clickable. unlockFood later turns clickability off for any slot
            // whose food is still locked.
            ll_all_menu_1.setClickable(true);
            ll_all_menu_2.setClickable(true);
            ll_all_menu_3.setClickable(true);
            
            // Tapping the coin counter plays the popup sound and opens the candy shop popup with
            // argument 0; the cash counter below passes 2 instead.
            tv_coin.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
                	mMainActivity.openCandyShopPopup(0);
                }
            });
            
            tv_cash.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
                	mMainActivity.openCandyShopPopup(2);
                }
            });
            

            // Slot 1 click. The choice sound plays first. If no food has been assigned yet,
            // nothing else happens. If the HUD's checkSolvency rejects the food's coin_consumed,
            // the lack-of-coin popup opens and this menu stays open. Otherwise the food's name
            // goes to MainActivity.onResult with RESULT_OK under request code 9, and the popup
            // slides out.
            ll_all_menu_1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
                    if(foodInfoOfFirstButton != null){
                    	if (!mMainActivity.getHUD().checkSolvency(foodInfoOfFirstButton.coin_consumed, 1)){
                            mMainActivity.openLackCoinCashPopup(LackCoinCashPopup.CHARGE_COIN);
                    	}else{
                            // The bundle carries the food name under "Foodname" and repeats the
                            // result code that is also passed as onResult's second argument.
                            Bundle resultData = new Bundle();
                            resultData.putString("Foodname", foodInfoOfFirstButton.name);
                            resultData.putInt("resultCode", Activity.RESULT_OK);
                            mMainActivity.onResult(9, Activity.RESULT_OK, resultData);
                            close();
                    	}
                    }
                }

            });
            // Same flow as slot 1, using the food currently assigned to slot 2.
            ll_all_menu_2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
                    if(foodInfoOfSecondButton != null){
                    	if (!mMainActivity.getHUD().checkSolvency(foodInfoOfSecondButton.coin_consumed, 1)){
                            mMainActivity.openLackCoinCashPopup(LackCoinCashPopup.CHARGE_COIN);
                    	}else{
                            Bundle resultData = new Bundle();
                            resultData.putString("Foodname", foodInfoOfSecondButton.name);
                            resultData.putInt("resultCode", Activity.RESULT_OK);
                            mMainActivity.onResult(9, Activity.RESULT_OK, resultData);
                            close();
                    	}
                    }
                }

            });
            // Same flow as slot 1, using the food currently assigned to slot 3.
            ll_all_menu_3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
                    if(foodInfoOfThirdButton != null){
                    	if (!mMainActivity.getHUD().checkSolvency(foodInfoOfThirdButton.coin_consumed, 1)){
                            mMainActivity.openLackCoinCashPopup(LackCoinCashPopup.CHARGE_COIN);
                    	}else{
                            Bundle resultData = new Bundle();
                            resultData.putString("Foodname", foodInfoOfThirdButton.name);
                            resultData.putInt("resultCode", Activity.RESULT_OK);
                            mMainActivity.onResult(9, Activity.RESULT_OK, resultData);
                            close();
                    	}
                    }
                }

            });

            // Left arrow. Any running task is cancelled and a fresh one is created even when the
            // page cannot move. On page 0 the break leaves the fresh task unexecuted, so no
            // refresh happens. Otherwise the current tab's page index drops by one, the task
            // refills the slots and the dots are redrawn. For example, moving from page index 2 to
            // 1 makes the task show entries 3, 4 and 5.
            ib_left_arrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
                    if(imageLoadTask != null)
                        imageLoadTask.cancel(true);
                    imageLoadTask = new ImageLoadTask();
                    // Each case reads and changes only its own tab's counters, so pages on the
                    // other tabs are untouched.
                    switch (current_tab) {
                    case MENU_ALL:
                        if (all_currentPage == 0)
                            break;
                        all_currentPage--;
                        imageLoadTask.execute(current_tab);
                        // The dots are redrawn here right away for the new page. The task redraws
                        // them again when it publishes.
                        makePageMark(all_totalPage, all_currentPage);
                        break;

                    case MENU_BREAKFAST:
                        if (breakfast_currentPage == 0)
                            break;
                        breakfast_currentPage--;
                        imageLoadTask.execute(current_tab);
                        makePageMark(breakfast_totalPage, breakfast_currentPage);
                        break;

                    case MENU_LUNCH:
                        if (lunch_currentPage == 0)
                            break;
                        lunch_currentPage--;
                        imageLoadTask.execute(current_tab);
                        makePageMark(lunch_totalPage, lunch_currentPage);
                        break;

                    case MENU_DINNER:
                        if (dinner_currentPage == 0)
                            break;
                        dinner_currentPage--;
                        imageLoadTask.execute(current_tab);
                        makePageMark(dinner_totalPage, dinner_currentPage);
                        break;

                    case MENU_DESSERT:
                        if (dessert_currentPage == 0)
                            break;
                        dessert_currentPage--;
                        imageLoadTask.execute(current_tab);
                        makePageMark(dessert_totalPage, dessert_currentPage);
                        break;

                    case MENU_SPECIAL:
                        if (special_currentPage == 0)
                            break;
                        special_currentPage--;
                        imageLoadTask.execute(current_tab);
                        makePageMark(special_totalPage, special_currentPage);
                        break;

                    default:
                        break;
                    }
                }

            });

            // Right arrow. It stops at the last index, totalPage - 1. With 3 pages, index 1 moves
            // to 2 and index 2 stays. Cancelling and recreating the task follows the same pattern
            // as the left arrow.
            ib_right_arrow.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
                    if(imageLoadTask != null)
                        imageLoadTask.cancel(true);
                    imageLoadTask = new ImageLoadTask();
                    switch (current_tab) {
                    case MENU_ALL:
                        if (all_currentPage == all_totalPage - 1)
                            break;
                        all_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(all_totalPage, all_currentPage);
                        break;

                    case MENU_BREAKFAST:
                        if (breakfast_currentPage == breakfast_totalPage - 1)
                            break;
                        breakfast_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(breakfast_totalPage, breakfast_currentPage);
                        break;

                    case MENU_LUNCH:
                        if (lunch_currentPage == lunch_totalPage - 1)
                            break;
                        lunch_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(lunch_totalPage, lunch_currentPage);
                        break;

                    case MENU_DINNER:
                        if (dinner_currentPage == dinner_totalPage - 1)
                            break;
                        dinner_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(dinner_totalPage, dinner_currentPage);
                        break;

                    case MENU_DESSERT:
                        if (dessert_currentPage == dessert_totalPage - 1)
                            break;
                        dessert_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(dessert_totalPage, dessert_currentPage);
                        break;

                    case MENU_SPECIAL:
                        if (special_currentPage == special_totalPage - 1)
                            break;
                        special_currentPage++;
                        imageLoadTask.execute(current_tab);
                        makePageMark(special_totalPage, special_currentPage);
                        break;
                    default:
                        break;
                    }
                }

            });

            // Close button. It disables itself first, so repeated taps during the slide-out cannot
            // send a second cancel result. startOpenAnimation makes it clickable again.
            ib_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
                    ib_close.setClickable(false);
                    Bundle resultData = new Bundle();
                    resultData.putInt("resultCode", Activity.RESULT_CANCELED);
                    // Cancellation uses the same request code 9 as a food choice, with
                    // RESULT_CANCELED both in the bundle and as the argument.
                    mMainActivity.onResult(9, Activity.RESULT_CANCELED, resultData);
                    close();
                }

            });

            // imageLoadTask is still null at this point in the constructor, so only the new task's
            // start matters. That first run loads the data and builds the tabs.
            if(imageLoadTask != null)
                imageLoadTask.cancel(true);
            imageLoadTask = new ImageLoadTask();
            imageLoadTask.execute(current_tab);
        }
        
    }
    
    /**
     * Back key release sends the same RESULT_CANCELED result as the close button and slides out,
     * returning true to consume the key. Every other key returns false so it propagates.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Bundle resultData = new Bundle();
            resultData.putInt("resultCode", Activity.RESULT_CANCELED);
            mMainActivity.onResult(9, Activity.RESULT_CANCELED, resultData);
            close();
            return true;
        }
        return false;
    }
    
    /**
     * Hides the popup at once with no animation and removes it from layout, unlike close.
     */
    public void gone(){
        setVisibility(View.GONE);
    }
    
    /**
     * Loads the slide-out-to-top animation and hands it to AnimationUtil.setUserAnimation together
     * with View.INVISIBLE and 2. Every result path calls this method after reporting.
     */
    public void close(){
        Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_totop);
        animationUtil.setUserAnimation(this, animation, View.INVISIBLE, 2);
    }
    
    /**
     * Slides the popup in from the top and re-enables the close button, which the close handler
     * disabled.
     */
    public void startOpenAnimation(){
        Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromtop);
        animationUtil.setUserAnimation(this, animation, View.INVISIBLE, 1);
        ib_close.setClickable(true);
    }

    /** 
     * 根据TAB类型调用界面 
     */
    private void addChildView(int current_tab) {
        // A view can have only one parent, so the shared table is detached by clearing all six
        // containers before it is added to one. Without this, addView would throw when the table
        // still sits under the previous tab. For a value outside MENU_ALL..MENU_SPECIAL, the table
        // ends up under no tab.
        tab_all_menu.removeAllViews();
        tab_breakfast_menu.removeAllViews();
        tab_lunch_menu.removeAllViews();
        tab_dinner_menu.removeAllViews();
        tab_dessert_menu.removeAllViews();
        tab_special_menu.removeAllViews();
        switch (current_tab) {
        case MENU_ALL:
            tab_all_menu.addView(child_tableLayout);
            break;
        case MENU_BREAKFAST:
            tab_breakfast_menu.addView(child_tableLayout);
            break;
        case MENU_LUNCH:
            tab_lunch_menu.addView(child_tableLayout);
            break;
        case MENU_DINNER:
            tab_dinner_menu.addView(child_tableLayout);
            break;
        case MENU_DESSERT:
            tab_dessert_menu.addView(child_tableLayout);
            break;
        case MENU_SPECIAL:
            tab_special_menu.addView(child_tableLayout);
            break;
        default:
            break;
        }
    }

    /** 
     * 厨房制作时间的表示 
     */
    private String formatCookingduration(int cooking_duration) {
        // Shows only the largest non-zero unit, truncated, never a combination. For example, 5400
        // seconds gives hour 1 and the text "1" plus unit 1; 90000 gives day 1; 59 gives "59" plus
        // unit 3; 0 gives an empty string. The unit strings are read in the order day, hour,
        // minute, second.
        String cookingduration = "";
        int day = cooking_duration/86400;
        int hour = cooking_duration/3600;
        int min = cooking_duration/60;
        int sec = cooking_duration;
        String durationUnits[] = getResources().getStringArray(
                R.array.menu_popup_text_cookingduration); //d, h, m, s
        if(day != 0)
            cookingduration = day + durationUnits[0];
        else if(hour != 0)
            cookingduration = hour + durationUnits[1];
        else if(min != 0)
            cookingduration = min + durationUnits[2];
        else if(sec != 0)
            cookingduration = sec + durationUnits[3];
        return cookingduration;
    }
    
    /** 
     * 设定提升条的width 
     */
    private void setGauge(ImageView gauge, int level, int achievementCount) {

        // Sets the gauge width from the food's progress within its level. totalCount sums the
        // completions required by levels 0 through level-1, and that level's own requirement spans
        // 140 pixels. For example, if levels 0, 1 and 2 required 0, 5 and 10 and level were 2 with
        // 8 completions, then totalCount is 5, oneBarWidth is 14.0 and the width is (8 - 5) * 14 =
        // 42.
        int totalCount = 0;
        int achieveCountForLevel = 0;
        double oneBarWidth = 0;

        // 获取到等级为止需要总计的checkpoint
        for (int i = 0; i < level; i++) {
            totalCount += FoodLevel.getFoodCompleteCountAtLevel(i);
        }
        // 获取每个等级需要的checkpoint
        achieveCountForLevel = FoodLevel.getFoodCompleteCountAtLevel(level);
        // 1个条的width
        oneBarWidth = 140.0 / achieveCountForLevel;

        // At level 4, once the count reaches totalCount plus that level's requirement, the gauge
        // is drawn full at 140, however far the count goes beyond that.
        if (level == 4 && achievementCount >= totalCount + achieveCountForLevel) { // 最终等级达成时晋升条为满
            gauge.getLayoutParams().width = 140;
        } else {
            // Other cases scale the completions past totalCount by oneBarWidth and cast the result
            // to int. The width changes only through the existing layout params object.
            gauge.getLayoutParams().width = (int) ((achievementCount - totalCount) * oneBarWidth);
        }
    }

    /** 
     * 根据食物的分类来保存数据 
     */
    private void divideFoodByFoodtype() {
        // 各tab的数组（全部，早餐，午餐，晚餐，甜点，special）
        foodInfoArrayOfFoodType = new ArrayList<ArrayList<FoodInfo>>();

        // Rebuilds the six tab lists from foodInfoArray, which must already be loaded. A row is
        // kept only if its type equals the hall's restaurantType and its utensil_type equals this
        // kitchen's mUtensilType. Each kept row goes into the all list, and rows with food_type 0
        // to 4 also go into breakfast, lunch, dinner, dessert or special. A food_type outside 0 to
        // 4 appears only under all.
        ArrayList<FoodInfo> foodInfoArrayForAllTab = new ArrayList<FoodInfo>(); // 全部数组
        ArrayList<FoodInfo> foodInfoArrayForBreakfastTab = new ArrayList<FoodInfo>(); // 早餐tab食物的所有数据
        ArrayList<FoodInfo> foodInfoArrayForLunchTab = new ArrayList<FoodInfo>(); // 午餐tab食物的所有数据
        ArrayList<FoodInfo> foodInfoArrayForDinnerTab = new ArrayList<FoodInfo>(); // 晚餐tab食物的所有数据
        ArrayList<FoodInfo> foodInfoArrayForDessertTab = new ArrayList<FoodInfo>(); // 甜点tab食物的所有数据
        ArrayList<FoodInfo> foodInfoArrayForSpecialTab = new ArrayList<FoodInfo>(); // special
                                                                                    // 数组

        // 按类型放入数据
        for (int i = 0; i < foodInfoArray.size(); i++) {
            int type = foodInfoArray.get(i).type;
            if (type != restaurantType) { // 只提供当前Restaurant类型的食物
                continue;
            }
            int utensil_type = foodInfoArray.get(i).utensil_type;
            if (utensil_type != mUtensilType) { // 只提供当前厨房的食物
                continue;
            }
            // The all tab receives every kept row in foodInfoArray's order; the category lists
            // keep that order too.
            foodInfoArrayForAllTab.add(foodInfoArray.get(i)); // 全部tab里放入所有的数据
            int food_type = foodInfoArray.get(i).food_type;
            
            // 根据类型放入各arraylist
            switch (food_type) {
            case 0:
                foodInfoArrayForBreakfastTab.add(foodInfoArray.get(i));
                break;

            case 1:
                foodInfoArrayForLunchTab.add(foodInfoArray.get(i));
                break;
                
            case 2:
                foodInfoArrayForDinnerTab.add(foodInfoArray.get(i));
                break;
                
            case 3:
                foodInfoArrayForDessertTab.add(foodInfoArray.get(i));
                break;
            case 4:
                foodInfoArrayForSpecialTab.add(foodInfoArray.get(i));
                break;
            default:
                break;
            }
        }
        // Added in MENU_ order, so foodInfoArrayOfFoodType.get(MENU_LUNCH) is the lunch list, and
        // setTabs can map list i to TabWidget child 2i.
        foodInfoArrayOfFoodType.add(foodInfoArrayForAllTab);
        foodInfoArrayOfFoodType.add(foodInfoArrayForBreakfastTab);
        foodInfoArrayOfFoodType.add(foodInfoArrayForLunchTab);
        foodInfoArrayOfFoodType.add(foodInfoArrayForDinnerTab);
        foodInfoArrayOfFoodType.add(foodInfoArrayForDessertTab);
        foodInfoArrayOfFoodType.add(foodInfoArrayForSpecialTab);
    }

    /**
     * Runs once, from the first onProgressUpdate on the UI thread. It builds six tabs separated by
     * dividers. The divider is one spec object added five times, always with tag "divider" and the
     * all-menu content. The listener below matches that tag to no tab, and dividers are made
     * unclickable anyway.
     */
    private void makeTab() {

        TabHost.TabSpec tab_divider = th_menu.newTabSpec("divider"); // 各tab间的分界
        tab_divider.setIndicator(" ");
        tab_divider.setContent(R.id.TAB_ALL_MENU);

        this.allmenu_spec = th_menu.newTabSpec("all_menu");
        allmenu_spec.setContent(R.id.TAB_ALL_MENU);
        allmenu_spec.setIndicator("");

        this.breakfast_spec = th_menu.newTabSpec("breakfast");
        breakfast_spec.setContent(R.id.TAB_BREAKFAST);
        breakfast_spec.setIndicator("");

        this.lunch_spec = th_menu.newTabSpec("lunch");
        lunch_spec.setContent(R.id.TAB_LUNCH);
        lunch_spec.setIndicator("");

        this.dinner_spec = th_menu.newTabSpec("dinner");
        dinner_spec.setContent(R.id.TAB_DINNER);
        dinner_spec.setIndicator("");

        this.dessert_spec = th_menu.newTabSpec("dessert");
        dessert_spec.setContent(R.id.TAB_DESSERT);
        dessert_spec.setIndicator("");

        this.special_spec = th_menu.newTabSpec("special");
        special_spec.setContent(R.id.TAB_SPECIAL);
        special_spec.setIndicator("");

        // tab与分界交替加入
        th_menu.addTab(allmenu_spec);
        // Adding tabs and dividers alternately gives the children 0 all, 1 divider, 2 breakfast, 3
        // divider, and so on up to 10 special. The background indices below and the index math in
        // setTabs rely on this order.
        th_menu.addTab(tab_divider);
        th_menu.addTab(breakfast_spec);
        th_menu.addTab(tab_divider);
        th_menu.addTab(lunch_spec);
        th_menu.addTab(tab_divider);
        th_menu.addTab(dinner_spec);
        th_menu.addTab(tab_divider);
        th_menu.addTab(dessert_spec);
        th_menu.addTab(tab_divider);
        th_menu.addTab(special_spec);

        th_menu.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.menu_tab_all);
        th_menu.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.menu_tab_breakfast);
        th_menu.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.menu_tab_lunch);
        th_menu.getTabWidget().getChildAt(6).setBackgroundResource(R.drawable.menu_tab_dinner);
        th_menu.getTabWidget().getChildAt(8).setBackgroundResource(R.drawable.menu_tab_dessert);
        th_menu.getTabWidget().getChildAt(10).setBackgroundResource(R.drawable.menu_tab_special);

        // 调整各tab的间隔
        for (int i = 0; i < th_menu.getTabWidget().getChildCount(); i++) {
            // Every child gets the same height. Even children are tabs of width 75; odd children
            // are dividers of width 16 that cannot be clicked.
            th_menu.getTabWidget().getChildAt(i).getLayoutParams().height = TABWIDGET_HEIGHT; // 设置segment和各tab的高
            if (i % 2 == 0) { // 设置各个tab的width
                th_menu.getTabWidget().getChildAt(i).getLayoutParams().width = TABWIDGET_WIDTH;
            } else {
                th_menu.getTabWidget().getChildAt(i).setClickable(false); // 让segment不能点击
                th_menu.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider); // 设定segment
                th_menu.getTabWidget().getChildAt(i).getLayoutParams().width = TABWIDGET_DIVIDER_WIDTH; // 设定segment的width
            }

            // Click sounds are turned off on every child because the listener plays its own
            // TabSound.
            th_menu.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
        }

        // Attached only after all tabs are added, so the automatic selection of the first tab
        // during addTab does not trigger a sound or a reload. The listener turns the tab tag into
        // a MENU_ value, moves the table, and reloads the page that tab last showed.
        th_menu.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) { // 根据tabID更改当前tab并重新读取数据
                mMainActivity.playSound(MainActivity.SoundType.TabSound);
                if (tabId.equals("all_menu")) {
                    current_tab = MENU_ALL;
                } else if (tabId.equals("breakfast")) {
                    current_tab = MENU_BREAKFAST;
                } else if (tabId.equals("lunch")) {
                    current_tab = MENU_LUNCH;
                } else if (tabId.equals("dinner")) {
                    current_tab = MENU_DINNER;
                } else if (tabId.equals("dessert")) {
                    current_tab = MENU_DESSERT;
                } else if (tabId.equals("special")) {
                    current_tab = MENU_SPECIAL;
                }
                
                // The table is moved under the new tab before the task refills the slots. The tab
                // keeps its own page index from earlier visits.
                addChildView(current_tab); // 把tableLayout移到当前tab下
                if(imageLoadTask != null)
                    imageLoadTask.cancel(true);
                imageLoadTask = new ImageLoadTask();
                imageLoadTask.execute(current_tab);
            }
        });

    }

    /**
     * Hides the tab of each empty list along with the divider just before it. List i is TabWidget
     * child 2i, so an empty lunch list (i = 2) hides child 4 and divider 3. It must run after
     * makeTab and divideFoodByFoodtype.
     */
    private void setTabs() {
        // 隐藏没有食物的tab和它前面的分界
        for (int i = 0; i < foodInfoArrayOfFoodType.size(); i++) {
            if (foodInfoArrayOfFoodType.get(i).size() == 0) {
                th_menu.getTabWidget().getChildAt(i * 2).setVisibility(View.GONE);
                th_menu.getTabWidget().getChildAt(i * 2 - 1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the top bar's coin and cash by posting to the handler. The text changes therefore
     * run on the Looper of the thread that built this popup, whatever thread calls this. The final
     * copies are what the anonymous Runnable captures. If several posts are queued, the last one
     * leaves its values on screen.
     */
    public void setText(int coin, int cash) {
        final int nFcoin = coin;
        final int nFcash = cash;
        Runnable textViewUpdater = new Runnable(){

            @Override
            public void run() {
                tv_coin.setText("" + nFcoin);
                tv_cash.setText("" + nFcash);
            }
        };
        
        handler.post(textViewUpdater);
    }
    
    /**
     * 页码表示
     */
    private void makePageMark(int totalPage, int pageNum) {
        // Rebuilds the page dots: one per page, with the current page drawn as menu_page2 and the
        // others as menu_page1. For example, 3 pages at index 1 show three dots with the middle
        // one highlighted. A totalPage of 0 leaves no dots.
        ll_page_mark.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < totalPage; i++) {
            imageView = new ImageView(context);
            if (i == pageNum)
                imageView.setBackgroundResource(R.drawable.menu_page2);
            else
                imageView.setBackgroundResource(R.drawable.menu_page1);

            ll_page_mark.addView(imageView);

            // The dot is added first because addView assigns it default layout params; before
            // that, getLayoutParams would return null. Those params are then copied into margin
            // params with 3-pixel left, top and right margins.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(lp);
            mlp.setMargins(3, 3, 3, 0);
            // LayoutParams here resolves to LinearLayout.LayoutParams, inherited by this class,
            // which matches the LinearLayout ll_page_mark.
            imageView.setLayoutParams(new LayoutParams(mlp));
        }
    }

    // 根据等级锁定/解锁各button的食物
    public void unlockFood(int level) {
        // Locks or unlocks each filled slot against the restaurant level. A food with unlock_level
        // at or below the level hides its lock and becomes clickable. Above that level, the lock
        // shows, clicks are disabled and the needed level is printed; for example, unlock_level 5
        // at level 3 shows "LEVEL 5". A slot whose food is still null is left as it is.
        if (null != foodInfoOfFirstButton) {
            if (foodInfoOfFirstButton.unlock_level <= level) {
                ll_lock_1.setVisibility(View.GONE);
                ll_all_menu_1.setClickable(true);
            } else {
                ll_lock_1.setVisibility(View.VISIBLE);
                ll_all_menu_1.setClickable(false);
                tv_unlock_level_1.setText("LEVEL " + foodInfoOfFirstButton.unlock_level);
            }
        }
        if (null != foodInfoOfSecondButton) {
            if (foodInfoOfSecondButton.unlock_level <= level) {
                ll_lock_2.setVisibility(View.GONE);
                ll_all_menu_2.setClickable(true);
            } else {
                ll_lock_2.setVisibility(View.VISIBLE);
                ll_all_menu_2.setClickable(false);
                tv_unlock_level_2.setText("LEVEL " + foodInfoOfSecondButton.unlock_level);
            }
        }
        if (null != foodInfoOfThirdButton) {
            if (foodInfoOfThirdButton.unlock_level <= level) {
                ll_lock_3.setVisibility(View.GONE);
                ll_all_menu_3.setClickable(true);
            } else {
                ll_lock_3.setVisibility(View.VISIBLE);
                ll_all_menu_3.setClickable(false);
                tv_unlock_level_3.setText("LEVEL " + foodInfoOfThirdButton.unlock_level);
            }
        }
    }

    /**
     * 重新读取当前tab的数据
     */
    public void updateMenuGuage(){
        // Reloads the current tab's page, including gauges and locks, through a new task after
        // cancelling the running one. cancel(true) also keeps a superseded task from publishing if
        // it has not done so yet.
        if(imageLoadTask != null)
            imageLoadTask.cancel(true);
        imageLoadTask = new ImageLoadTask();
        imageLoadTask.execute(current_tab);
    }
    
    /**
     * Set the food level and its gauge width on the popup.
     */
    public void setMenuGauge(ImageView guageImage, FoodInfo mFoodInfo, TextView gauge_count) {
        
        // Reads the food's completion count and level from the HUD maps, keyed by food name. A
        // missing key means the food has never been made; the count then stays 0 and the level
        // stays 1. The level text is written here, and setGauge then sizes the gauge from the same
        // level and count.
        int achievement_count = 0;
        int level = 1;
        if (mMainActivity.getHUD().getCookAchievementMap().get(mFoodInfo.name) != null) { // 如果一次也没有制作，Map中没有该键值
            achievement_count = mMainActivity.getHUD().getCookAchievementMap().get(mFoodInfo.name);
            level = mMainActivity.getHUD().getCookAchievementLevelMap().get(mFoodInfo.name);
        }
        
        gauge_count.setText("" + level); // 显示等级

        setGauge(guageImage, level, achievement_count);
        
    }

    // 计算当前tab的页码并显示当前页的食物
    private class ImageLoadTask extends AsyncTask<Integer, Integer, Void> {
        /**
         * currentTab and tabFoods carry the background step's result to onProgressUpdate. They are
         * written in doInBackground before publishProgress and read on the UI thread afterwards.
         */
        int currentTab = 0;
        ArrayList<FoodInfo> tabFoods = null;

        /**
         * Background step, given one MENU_ value. On a first open it loads the food table, the HUD
         * coin and cash, and the per-tab lists. It then computes the chosen tab's page count and
         * remainder and publishes them together with that tab's stored page index. No view is
         * touched here.
         */
        @Override
        protected Void doInBackground(Integer... params) { // 传入各tab的位置
            currentTab = params[0];
            int currentPage = 0;
            int totalPage = 0;
            int remainFoodCount = 0;
            // firstOpenPopup becomes 1 only in onProgressUpdate, so every run started before the
            // first progress update reloads this data.
            if (firstOpenPopup == 0) { // 首次打开时读取数据
                foodInfoArray = FoodInfo.getArrayFromLocalDB(context); // 给Fooding的数据库
                coin = mMainActivity.getHUD().getCoin();
                cash = mMainActivity.getHUD().getCash();
                divideFoodByFoodtype();
            }
            ArrayList<FoodInfo> foodInfoArrayByType = new ArrayList<FoodInfo>();
            switch (currentTab) {
            case MENU_ALL:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_ALL);
                // Pages hold three foods: remain is size % 3 and totalPage rounds size / 3 up. For
                // example, 7 foods give remain 1 and 7/3 + 1 = 3 pages; 6 foods give remain 0 and
                // 2 pages; 0 foods give 0 pages.
                all_remain_food_count = foodInfoArrayByType.size() % 3;
                if (all_remain_food_count == 0) {
                    all_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    all_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = all_currentPage;
                totalPage = all_totalPage;
                remainFoodCount = all_remain_food_count;
                break;
            case MENU_BREAKFAST:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_BREAKFAST);
                breakfast_remain_food_count = foodInfoArrayByType.size() % 3;
                if (breakfast_remain_food_count == 0) {
                    breakfast_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    breakfast_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = breakfast_currentPage;
                totalPage = breakfast_totalPage;
                remainFoodCount = breakfast_remain_food_count;
                break;
            case MENU_LUNCH:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_LUNCH);
                lunch_remain_food_count = foodInfoArrayByType.size() % 3;
                if (lunch_remain_food_count == 0) {
                    lunch_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    lunch_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = lunch_currentPage;
                totalPage = lunch_totalPage;
                remainFoodCount = lunch_remain_food_count;
                break;
            case MENU_DINNER:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_DINNER);
                dinner_remain_food_count = foodInfoArrayByType.size() % 3;
                if (dinner_remain_food_count == 0) {
                    dinner_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    dinner_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = dinner_currentPage;
                totalPage = dinner_totalPage;
                remainFoodCount = dinner_remain_food_count;
                break;
            case MENU_DESSERT:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_DESSERT);
                dessert_remain_food_count = foodInfoArrayByType.size() % 3;
                if (dessert_remain_food_count == 0) {
                    dessert_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    dessert_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = dessert_currentPage;
                totalPage = dessert_totalPage;
                remainFoodCount = dessert_remain_food_count;
                break;
            case MENU_SPECIAL:
                foodInfoArrayByType = foodInfoArrayOfFoodType.get(MENU_SPECIAL);
                special_remain_food_count = foodInfoArrayByType.size() % 3;
                if (special_remain_food_count == 0) {
                    special_totalPage = foodInfoArrayByType.size() / 3;
                } else {
                    special_totalPage = foodInfoArrayByType.size() / 3 + 1;
                }
                currentPage = special_currentPage;
                totalPage = special_totalPage;
                remainFoodCount = special_remain_food_count;
                break;
            default:
                break;
            }
            // The list is handed over through the task field. publishProgress boxes the three
            // numbers for onProgressUpdate on the UI thread. The method returns null because
            // onPostExecute does nothing.
            tabFoods = foodInfoArrayByType;
            publishProgress(currentPage, totalPage, remainFoodCount);
            return null;
        }

        /**
         * UI-thread step. On the first run it fills the top bar and builds the tabs. It then
         * decides how many slots the page uses, fills them from the tab list starting at
         * currentPage * 3, and finally applies locks and page dots.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int currentPage = values[0];
            int totalPage = values[1];
            int remainFoodCount = values[2];
            foodInfoArrayByType = tabFoods;
            // First-run order matters: makeTab must create the TabWidget children before setTabs
            // hides any, and the table is placed under the selected tab before the flag is set.
            // currentTab is MENU_ALL on this first run, and 0 is also the all tab's widget index.
            if (firstOpenPopup == 0) {
                tv_coin.setText("" + coin);
                tv_cash.setText("" + cash);
                makeTab();
                setTabs();
                th_menu.setCurrentTab(currentTab);
                addChildView(currentTab);
                firstOpenPopup = 1;
            }
            // The last page shows one food when the list size leaves remainder 1. For example,
            // with 7 foods and page index 2, only slot 1 is visible and it shows entry 6.
            if (currentPage == totalPage - 1 && remainFoodCount == 1) {// 最后页且只有一个食物时
                ll_all_menu_1.setVisibility(View.VISIBLE);
                ll_all_menu_2.setVisibility(View.INVISIBLE);
                ll_all_menu_3.setVisibility(View.INVISIBLE);
                
                // The slot's food is stored here too, so the click handler and unlockFood use the
                // same food that is displayed.
                foodInfoOfFirstButton = foodInfoArrayByType.get(currentPage * 3);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfFirstButton, mMainActivity);
                iv_all_food_1.setImageBitmap(bitmap);
                
                // Korean display language shows food_name; any other language shows food_name_en.
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name);
                else
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name_en);
                
                // Shown as plain numbers with prefixes: quantity 4 becomes "X4", experience 12
                // becomes "+12XP" and a coin gain of 30 becomes "+30".
                tv_all_food_price_1.setText(""+foodInfoOfFirstButton.coin_consumed);
                tv_all_food_count_1.setText("X"+foodInfoOfFirstButton.quantity);
                tv_all_food_cooking_time_1.setText(formatCookingduration(foodInfoOfFirstButton.cooking_duration));
                tv_all_experience_1.setText("+"+foodInfoOfFirstButton.experience_acquired+"XP");
                tv_all_acquire_coin_1.setText("+"+foodInfoOfFirstButton.coin_acquired);
                // setMenuGauge on the next line replaces this text with the level from the HUD
                // map, or 1 if the food has no entry there.
                tv_all_gauge_count_1.setText(""+foodInfoOfFirstButton.level);
                setMenuGauge(iv_all_gauge_dot_1, foodInfoOfFirstButton, tv_all_gauge_count_1);
            } else if (currentPage == totalPage - 1 && remainFoodCount == 2) {// 最后页且只有两个食物时
                ll_all_menu_1.setVisibility(View.VISIBLE);
                ll_all_menu_2.setVisibility(View.VISIBLE);
                ll_all_menu_3.setVisibility(View.INVISIBLE);
                
                foodInfoOfFirstButton = foodInfoArrayByType.get(currentPage * 3);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfFirstButton, mMainActivity);
                iv_all_food_1.setImageBitmap(bitmap);
                
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name);
                else
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name_en);
                
                tv_all_food_price_1.setText(""+foodInfoOfFirstButton.coin_consumed);
                tv_all_food_count_1.setText("X"+foodInfoOfFirstButton.quantity);
                tv_all_food_cooking_time_1.setText(formatCookingduration(foodInfoOfFirstButton.cooking_duration));
                tv_all_experience_1.setText("+"+foodInfoOfFirstButton.experience_acquired+"XP");
                tv_all_acquire_coin_1.setText("+"+foodInfoOfFirstButton.coin_acquired);
                tv_all_gauge_count_1.setText(""+foodInfoOfFirstButton.level);
                setMenuGauge(iv_all_gauge_dot_1, foodInfoOfFirstButton, tv_all_gauge_count_1);
                
                foodInfoOfSecondButton = foodInfoArrayByType.get(currentPage * 3+1);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfSecondButton, mMainActivity);
                iv_all_food_2.setImageBitmap(bitmap);
                
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_2.setText(foodInfoOfSecondButton.food_name);
                else
                    tv_all_foodname_2.setText(foodInfoOfSecondButton.food_name_en);
                
                tv_all_food_price_2.setText(""+foodInfoOfSecondButton.coin_consumed);
                tv_all_food_count_2.setText("X"+foodInfoOfSecondButton.quantity);
                tv_all_food_cooking_time_2.setText(formatCookingduration(foodInfoOfSecondButton.cooking_duration));
                tv_all_experience_2.setText("+"+foodInfoOfSecondButton.experience_acquired+"XP");
                tv_all_acquire_coin_2.setText("+"+foodInfoOfSecondButton.coin_acquired);
                tv_all_gauge_count_2.setText(""+foodInfoOfSecondButton.level);
                setMenuGauge(iv_all_gauge_dot_2, foodInfoOfSecondButton, tv_all_gauge_count_2);
            } else {
                ll_all_menu_1.setVisibility(View.VISIBLE);
                ll_all_menu_2.setVisibility(View.VISIBLE);
                ll_all_menu_3.setVisibility(View.VISIBLE);
                
                foodInfoOfFirstButton = foodInfoArrayByType.get(currentPage * 3);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfFirstButton, mMainActivity);
                iv_all_food_1.setImageBitmap(bitmap);
                
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name);
                else
                    tv_all_foodname_1.setText(foodInfoOfFirstButton.food_name_en);
                
                tv_all_food_price_1.setText(""+foodInfoOfFirstButton.coin_consumed);
                tv_all_food_count_1.setText("X"+foodInfoOfFirstButton.quantity);
                tv_all_food_cooking_time_1.setText(formatCookingduration(foodInfoOfFirstButton.cooking_duration));
                tv_all_experience_1.setText("+"+foodInfoOfFirstButton.experience_acquired+"XP");
                tv_all_acquire_coin_1.setText("+"+foodInfoOfFirstButton.coin_acquired);
                tv_all_gauge_count_1.setText(""+foodInfoOfFirstButton.level);
                setMenuGauge(iv_all_gauge_dot_1, foodInfoOfFirstButton, tv_all_gauge_count_1);
                
                foodInfoOfSecondButton = foodInfoArrayByType.get(currentPage * 3+1);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfSecondButton, mMainActivity);
                iv_all_food_2.setImageBitmap(bitmap);
                
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_2.setText(foodInfoOfSecondButton.food_name);
                else
                    tv_all_foodname_2.setText(foodInfoOfSecondButton.food_name_en);
                
                tv_all_food_price_2.setText(""+foodInfoOfSecondButton.coin_consumed);
                tv_all_food_count_2.setText("X"+foodInfoOfSecondButton.quantity);
                tv_all_food_cooking_time_2.setText(formatCookingduration(foodInfoOfSecondButton.cooking_duration));
                tv_all_experience_2.setText("+"+foodInfoOfSecondButton.experience_acquired+"XP");
                tv_all_acquire_coin_2.setText("+"+foodInfoOfSecondButton.coin_acquired);
                tv_all_gauge_count_2.setText(""+foodInfoOfSecondButton.level);
                setMenuGauge(iv_all_gauge_dot_2, foodInfoOfSecondButton, tv_all_gauge_count_2);
                
                foodInfoOfThirdButton = foodInfoArrayByType.get(currentPage * 3+2);
                bitmap = httpFoodImage.getImage(restaurantType, foodInfoOfThirdButton, mMainActivity);
                iv_all_food_3.setImageBitmap(bitmap);
                
                if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
                    tv_all_foodname_3.setText(foodInfoOfThirdButton.food_name);
                else
                    tv_all_foodname_3.setText(foodInfoOfThirdButton.food_name_en);
                
                tv_all_food_price_3.setText(""+foodInfoOfThirdButton.coin_consumed);
                tv_all_food_count_3.setText("X"+foodInfoOfThirdButton.quantity);
                tv_all_food_cooking_time_3.setText(formatCookingduration(foodInfoOfThirdButton.cooking_duration));
                tv_all_experience_3.setText("+"+foodInfoOfThirdButton.experience_acquired+"XP");
                tv_all_acquire_coin_3.setText("+"+foodInfoOfThirdButton.coin_acquired);
                tv_all_gauge_count_3.setText(""+foodInfoOfThirdButton.level);
                setMenuGauge(iv_all_gauge_dot_3, foodInfoOfThirdButton, tv_all_gauge_count_3);
            }
            
            // Runs after the slot foods are assigned, so locks are judged against the foods on
            // this page, using the hall's current restaurant level.
            unlockFood(mHall.getRestaurantInfo().level);
            // Dots are redrawn from the totals this task computed, which may differ from those the
            // arrow handler used before the run.
            makePageMark(totalPage, currentPage);
        }

        /**
         * Nothing runs after the background step. All view work happens in onProgressUpdate.
         */
        @Override
        protected void onPostExecute(Void unused) {
            
        }
    }
    
}
