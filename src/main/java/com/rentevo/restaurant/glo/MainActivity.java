/*
 * Runs the restaurant screen on the game engine. onCreate reads the launch extras and the
 * restaurant's local rows before the engine loads, then onLoadResources and onLoadScene build the
 * HUD, the sounds and the player's hall. onLoadComplete credits money earned while away, counts
 * attendance, and starts either business or the prologue. Touches that no hall sprite takes reach
 * one catch-all touch area, which turns drags into camera scrolls, two fingers into pinch zoom and
 * a held interior into a long touch for MyHall. Visiting puts a friend's hall in place as the
 * current hall and back again, and pausing, design mode and exit save the game on background
 * threads.
 */
package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.facebook.FacebookAPIs;
import com.rentevo.restaurant.glo.facebook.FacebookLogInFailPopup;
import com.rentevo.restaurant.glo.facebook.FriendListPopup;
import com.rentevo.restaurant.glo.facebook.RewardForPostWallPopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotCompletePopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotFramePopup;
import com.rentevo.restaurant.glo.facebook.ScreenShotPopup;
import com.rentevo.restaurant.glo.facebook.Utility;
import com.rentevo.restaurant.glo.localdb.CookAchievementInfo;
import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.push.C2dmReceiver;
import com.rentevo.restaurant.glo.restaurant.GuestManager;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.popup.CandyShopPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ComebackPopup;
import com.rentevo.restaurant.glo.restaurant.popup.CommonPopup;
import com.rentevo.restaurant.glo.restaurant.popup.CookLicenseLevelUpPopup;
import com.rentevo.restaurant.glo.restaurant.popup.CookMasterPopup;
import com.rentevo.restaurant.glo.restaurant.popup.DailyRewardPopup;
import com.rentevo.restaurant.glo.restaurant.popup.EnterLoadingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ExitGamePopup;
import com.rentevo.restaurant.glo.restaurant.popup.FriendPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.GameInfoPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.GiftPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.InteriorPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.IntroStoryPopup;
import com.rentevo.restaurant.glo.restaurant.popup.LackCoinCashPopup;
import com.rentevo.restaurant.glo.restaurant.popup.LevelUpPopup;
import com.rentevo.restaurant.glo.restaurant.popup.LoadingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.MessagePopup;
import com.rentevo.restaurant.glo.restaurant.popup.MissionCompletePopup;
import com.rentevo.restaurant.glo.restaurant.popup.MissionDetailPopup;
import com.rentevo.restaurant.glo.restaurant.popup.MissionPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ProfilePopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.PurchaseDlg;
import com.rentevo.restaurant.glo.restaurant.popup.RestaurantGradeUpPopup;
import com.rentevo.restaurant.glo.restaurant.popup.ReviewSelectPopup;
import com.rentevo.restaurant.glo.restaurant.popup.RoullettePopup;
import com.rentevo.restaurant.glo.restaurant.popup.SettingPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.TipExplainPopup;
import com.rentevo.restaurant.glo.restaurant.popup.TutorialPopup;
import com.rentevo.restaurant.glo.restaurant.popup.VisitGreetingPopupLayout;
import com.rentevo.restaurant.glo.restaurant.popup.VisitLoadingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.VisitRewardPopupLayout;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.util.RestaurantGrade;
import com.rentevo.restaurant.glo.util.Popularity;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;

/**
 * The restaurant screen: the player's hall (or a visited friend's) on a zoom camera under the
 * MainHUD, with the game's popups added over the render view.
 */
public class MainActivity extends LayoutGameActivity {

	/**
	 * Tag for every log line this activity writes.
	 */
	private static final String TAG = "MainActivity";

	/**
	 * Camera size in scene units. Touch points are mapped onto this 800 by 480 surface so that
	 * drags are measured the same way at every zoom.
	 */
	private static final int CAMERA_WIDTH = 800;
	private static final int CAMERA_HEIGHT = 480;
	/**
	 * Zoom range that setCamera clamps to: 0.75 shows more of the hall, 1.5 shows less.
	 */
	private static final float ZOOM_MIN = 0.75f;
	private static final float ZOOM_MAX = 1.5f;
	// The walls stand above the floor's top corner; the camera may look this far above it.
	private static final float HALL_WALL_HEIGHT = 250f;
	/**
	 * A drag becomes a scroll once the finger has moved more than this many surface units, counted
	 * as |dx| + |dy| from the down point.
	 */
	private static final int TOUCH_SLOP = 10;
	/**
	 * How long a finger must stay on a designable interior before mLongTouchRunnable reports a
	 * long touch.
	 */
	private static final long LONG_TOUCH_MILLISECONDS = 1000;
	/**
	 * The one stamp format shared by parseMillis, the attendance stamp and the cook-complete time
	 * sent to the server.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Coins and experience offered once a day by the visit reward popup when the player comes
	 * home.
	 */
	private static final int VISIT_REWARD_COIN = 100;
	private static final int VISIT_REWARD_EXP = 10;
	/**
	 * Action of the broadcasts that mPurchaseReceiver is registered for in onCreate.
	 */
	public static final String ACTION_PURCHASE = "com.sogen.goldenmenu.Action_Purchase";

	/**
	 * Every constant gets its own Sound in onLoadResources, so playSound finds a map entry for
	 * each one.
	 */
	public enum SoundType {
		ButtonSound, PopupsOpenSound, PopupsCloseSound, TabSound, IILSmallSound, FoodChoiceSound, MainUISound,
		DesignModeButtonSound, TippingSound, InteriorItemBuySound, InteriorItemStoreSound, InteriorItemSellSound,
		DumpDecayFoodSound, ScreenShotSound, RoulletteRotateSound, RoulletteOpenSound, RoulletteGoodItemSound,
		MoveServingTableSound, EnterDesignModeSound, DailyAttendSound
	}

	/**
	 * Static, and so reachable without this activity; it is replaced each time onCreate runs.
	 */
	public static FacebookAPIs mFacebookApi;

	public boolean mPopupOpen = false;
	/**
	 * Created in onLoadResources. The life-cycle methods pause and play it, and they check the
	 * setting before playing.
	 */
	public Music mBackgroundMusic;

	/**
	 * These regions share mTableSpriteTextureAtlas. createTextureRegionOfTableSprite fills them,
	 * and the tip region being null means they must be made again.
	 */
	public TextureRegion mTipTextureRegion;
	public TextureRegion mReceiveTipStarterTextureRegion;
	public TextureRegion mGiveTipStarterTextureRegion;
	public TextureRegion mGiveTipAnimatedTextureRegion;
	public TextureRegion mPopulartyAnimatedTextureRegion;
	private BitmapTextureAtlas mTableSpriteTextureAtlas;

	/**
	 * The application object. It holds settings, the attendance count, the saved camera and the
	 * restaurant id between activities.
	 */
	private GoldenMenuApplication mApp;
	private String mGmContextBody;
	/**
	 * Start of the time during which the own hall runs unseen. It is set from the launch extra, or
	 * to the present time, and reset whenever a visit begins.
	 */
	private long mEndGameMillisTime;
	/**
	 * Stamp of the last counted attendance. If it is null or from an earlier day, checkAttendance
	 * counts today.
	 */
	private String mAttendTimestamp;
	/**
	 * Launch flag, only passed on to callers through isSynchronized.
	 */
	private boolean mIsSynchronized;
	/**
	 * The player's own restaurant row. Its id is used for saves, pushes and tip queries even while
	 * a friend is visited.
	 */
	private RestaurantInfo mRestaurantInfo;
	/**
	 * Read by the HUD at scene load. A restaurant with no stored row gets a zero count.
	 */
	private CookAchievementInfo mCookAchievementInfo;

	/**
	 * The one camera. setCamera is the only place here that moves it, so its zoom and centre stay
	 * inside the hall's bounds.
	 */
	private ZoomCamera mZoomCamera;
	/**
	 * Last clamped zoom factor. Pinches scale from it, and saveCamera stores it.
	 */
	private float mZoomFactor = 1;
	private Scene mMainScene;
	private MainHUD mHUD;
	private GuestManager mGuestManager;
	private MyHall mMyHall;
	/**
	 * Non-null exactly while a friend is visited, and getCurrentHall prefers it to mMyHall.
	 */
	private MyHall mVisitedHall;
	private MissionManager mMissionManager;

	/**
	 * Filled once in onLoadResources and only read afterwards.
	 */
	private final EnumMap<SoundType, Sound> mSounds = new EnumMap<SoundType, Sound>(SoundType.class);
	/**
	 * Cooking sounds keyed by utensil type, made on first use in playCookingSound.
	 */
	private final HashMap<Integer, Sound> mCookingSounds = new HashMap<Integer, Sound>();
	private Sound mCookingReadySound;
	private boolean mSoundEffect;
	private boolean mBackgroundMusicOn;

	/**
	 * Set and cleared only by setVisitSetting and leaveVisiting, together with mVisitedHall.
	 */
	private boolean mVisiting = false;
	private int mVisitedRestaurantId = 0;
	private boolean mDesignMode = false;
	/**
	 * Remembers across a pause whether business was running, so onResume restarts it only in that
	 * case.
	 */
	private boolean mBusinessPaused = false;
	/**
	 * Set by onPause once the game is loaded. onResume acts only while it is true, so the first
	 * resume after creation does nothing.
	 */
	private boolean mPaused = false;
	/**
	 * Coins the own hall earned while unseen. The hall reports them through the setter, and
	 * creditEarnedMoney pays and zeroes them.
	 */
	private int mEarnedMoneyWhenOut = 0;
	private int mMyFriendSize = 0;
	/**
	 * Count of items in the player's store. The two text methods change it and refresh the
	 * interior shop.
	 */
	private int mItemCountInStore = 0;
	/**
	 * While true, a first touch on an interior does not start the long-touch timer.
	 */
	private boolean mTipProgressBarProcessing = false;

	// touch: scroll, pinch and long touch
	private final HashMap<Integer, float[]> mPointers = new HashMap<Integer, float[]>();
	/**
	 * Switched off from outside to keep drags from scrolling. The next first touch switches it
	 * back on.
	 */
	private boolean mScrollDetectorEnabled = true;
	private boolean mOnScroll = false;
	private boolean mOnZooming = false;
	/**
	 * Positions in surface units: the down point measures the slop, and the last point gives each
	 * scroll step. mPointers keeps the latest surface point of each finger by pointer id.
	 */
	private float mDownX, mDownY, mLastX, mLastY;
	/**
	 * Finger distance and zoom factor at the moment the second finger came down. Each move scales
	 * the zoom by the ratio of distances.
	 */
	private float mPinchStartDistance, mPinchStartZoom;
	private InteriorSprite mCurrentTouchedSprite;
	/**
	 * The frontmost interior reported during the touch event being handled. onHallTouched takes it
	 * and clears it on every event.
	 */
	private InteriorSprite mLongTouchCandidate;
	/**
	 * The sprite the pending long-touch runnable will act on. It is null when no timer is pending.
	 */
	private InteriorSprite mLongTouchSprite;
	/**
	 * Set when a long touch has fired and kept until every finger is lifted, so other code can
	 * tell a long touch from a tap.
	 */
	private boolean mLongTouchChecked = false;
	/**
	 * Each flag, when set, keeps one guide button visible through the next first touch only;
	 * onFirstDown clears all three.
	 */
	private boolean mForbidHidingStartCookingButton, mForbidHidingCookButton, mForbidHidingServeFoodButton;
	/**
	 * Bound to the main looper, so the long-touch runnable runs on the UI thread after its delay.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	// popups
	private EnterLoadingPopup mEnterLoadingPopup;
	private LoadingPopup mLoadingPopup;
	private VisitLoadingPopup mVisitLoadingPopup;
	private InteriorPopupLayout mInteriorPopupLayout;
	private MissionPopup mMissionPopup;
	private MissionDetailPopup mMissionDetailPopup;
	private LackCoinCashPopup mLackCoinCashPopup;
	private ReviewSelectPopup mReviewSelectPopup;
	private CommonPopup mCommonPopup;
	private TipExplainPopup mTipExplainPopup;
	private ScreenShotFramePopup mScreenShotFramePopup;
	private RewardForPostWallPopup mRewardForPostWallPopup;
	private FacebookLogInFailPopup mFacebookLogInFailPopup;
	private GiftPopupLayout mGiftPopup;
	private ExitGamePopup mExitGamePopup;
	private ProgressDialog mSpinner;

	/**
	 * Fires LONG_TOUCH_MILLISECONDS after a touch on a designable interior, unless the timer was
	 * reset because of a scroll, a pinch, a lift or a mode change.
	 */
	private final Runnable mLongTouchRunnable = new Runnable() {
		@Override
		public void run() {
			// The sprite is taken and cleared first, so one timer gives at most one long touch.
			final InteriorSprite sprite = mLongTouchSprite;
			mLongTouchSprite = null;
			// A pinch, a scroll, a visit or design mode that began while the finger was held
			// cancels the long touch here, even though the timer has already run.
			if (sprite == null || mOnZooming || mOnScroll || mVisiting || mDesignMode) {
				return;
			}
			// Recorded before MyHall is told, so that isLongTouchChecked is already true during
			// the report.
			mLongTouchChecked = true;
			mCurrentTouchedSprite = sprite;
			// As in insertion: the direction count is the tile count, at most 4 for chairs.
			int directionCount = sprite.getTextureRegion().getTileCount();
			// Example: a chair (type 5) whose region has 8 tiles is reported with 4 directions,
			// and a table with 2 tiles is reported with 2.
			if (sprite.getType() == 5 && directionCount > 4) {
				directionCount = 4;
			}
			mMyHall.onInteriorSpriteAreaLongTouched(sprite, directionCount);
		}
	};

	// Lies under the hall scene: it gets what no sprite of the hall took.
	private final Scene.ITouchArea mHallTouchArea = new Scene.ITouchArea() {
		// Contains every point, so any touch that no hall sprite consumed ends up here.
		@Override
		public boolean contains(float pX, float pY) {
			// Always true: the catch-all area has no bounds.
			return true;
		}

		@Override
		public float[] convertSceneToLocalCoordinates(float pX, float pY) {
			// Returns scene coordinates unchanged. onHallTouched does its own conversion to
			// surface units.
			return new float[] { pX, pY };
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// The result is always true, so the main scene treats every such touch as handled.
			return onHallTouched(pSceneTouchEvent);
		}
	};

	/**
	 * Handles purchase results broadcast from PurchaseDlg. The intent carries the state, the
	 * amount bought and its price, each defaulting to failure or 0 when absent.
	 */
	private final BroadcastReceiver mPurchaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			// A missing state reads as a failure, so the final branch shows the failure toast.
			final int state = pIntent.getIntExtra("state", PurchaseDlg.Purchase_Fail);
			final int amount = pIntent.getIntExtra("data", 0);
			final int price = pIntent.getIntExtra("price", 0);
			// A coin purchase that the HUD's solvency check refuses for this price opens the candy
			// top-up popup and changes nothing.
			if (state == PurchaseDlg.Purchase_Complete && !mHUD.checkSolvency(price, 0)) {
				openLackCoinCashPopup(LackCoinCashPopup.CHARGE_CANDY);
			} else if (state == PurchaseDlg.Purchase_Complete) {
				// coin bought with candy
				mHUD.setCash(mHUD.getCash() - price);
				// Example: 120 candy, 500 coins, price 100, amount 1000 gives 20 candy and 1500
				// coins, then a save.
				mHUD.setCoin(mHUD.getCoin() + amount);
				showToast(getString(R.string.mainactivity_purchase_success));
				saveGame();
			} else if (state == PurchaseDlg.Purchase_Query_Complete) {
				// A completed store query credits the candy bought, with no price taken.
				mHUD.setCash(mHUD.getCash() + amount);
				showToast(getString(R.string.mainactivity_toast_msg_purchase_complete));
				saveGame();
			} else {
				showToast(getString(R.string.mainactivity_purchase_fail));
			}
			// The shop labels are refreshed whatever the outcome, provided the shop has ever been
			// opened.
			if (mInteriorPopupLayout != null) {
				mInteriorPopupLayout.setText(mHUD.getCoin(), mHUD.getCash());
			}
		}
	};

	// =============================================================
	// Life cycle
	// =============================================================

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		// Verbose log only; the creation work follows.
		Log.v(TAG, "onCreate");
		// The engine loads everything inside super.onCreate, so the extras are read first.
		mApp = (GoldenMenuApplication) getApplicationContext();
		// The title screen passes the saved context body, the last end-of-game stamp, the
		// attendance stamp and the sync flag as extras.
		final Intent intent = getIntent();
		mGmContextBody = intent.getStringExtra("gmContextBody");
		// parseMillis returns -1 for a missing or unreadable stamp, which the next check replaces
		// with the present time.
		mEndGameMillisTime = parseMillis(intent.getStringExtra("timestamp"));
		if (mEndGameMillisTime < 0) {
			mEndGameMillisTime = System.currentTimeMillis();
		}
		mAttendTimestamp = intent.getStringExtra("attendTimestamp");
		mIsSynchronized = intent.getBooleanExtra("isSynchronized", false);

		// These rows are read before the engine starts as well, because onLoadScene builds MyHall
		// from mRestaurantInfo and the HUD reads the achievement count.
		final int restaurantId = mApp.getMyRestaurantId();
		mRestaurantInfo = RestaurantInfo.getInfoFromLocalDBById(this, restaurantId);
		mApp.setRestaurantAvatarName(mRestaurantInfo.avatar_name);
		mCookAchievementInfo = CookAchievementInfo.getInfoFromLocalDB(this, restaurantId);
		// A restaurant without a stored achievement row starts from a count of 0 and an empty
		// record.
		if (mCookAchievementInfo == null) {
			mCookAchievementInfo = new CookAchievementInfo(restaurantId, 0, "");
		}
		// Settings are copied into fields here, and setSoundEffect and setBackgroundMusic change
		// them later.
		mSoundEffect = mApp.getSettingElementSoundEffect();
		mBackgroundMusicOn = mApp.getSettingElementBackgroundMusic();

		// The engine callbacks onLoadEngine, onLoadResources, onLoadScene and onLoadComplete run
		// from here on, using the fields set above.
		super.onCreate(pSavedInstanceState);

		mFacebookApi = new FacebookAPIs(this);

		// On API 33 and above, the not-exported flag limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mPurchaseReceiver, new IntentFilter(ACTION_PURCHASE), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mPurchaseReceiver, new IntentFilter(ACTION_PURCHASE));
		}
		// The push registration id reaches the server for this restaurant (C2dmReceiver).
		C2dmReceiver.register(this);

		// The view controller and the news banners attach to the activity's root layout, which
		// exists only after super.onCreate has set the content view.
		GvViewController.shared().initialize(this);
		GvViewController.shared().addToTargetViewGroup((ViewGroup) findViewById(R.id.restaurant_activity));
		GvNews.addNewsBannerAddressId(this, GameTitleActivity.RenteVo_News_AddressID_Global_Full_2, 1, -1);
	}

	@Override
	public Engine onLoadEngine() {
		// The camera starts at the origin at zoom 1. restoreCamera moves it once the hall's bounds
		// are known.
		mZoomCamera = new ZoomCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		mZoomCamera.setZoomFactor(mZoomFactor);
		// Full screen and landscape. The fill policy stretches the 800 by 480 camera over the
		// whole screen.
		final Engine engine = new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.LANDSCAPE,
				new FillResolutionPolicy(), mZoomCamera));
		// MultiTouch.isSupported can throw MultiTouchException on devices that lack the feature,
		// and in that case the default single-touch controller stays.
		try {
			// Without multitouch only pinch zoom is lost.
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
			}
		} catch (final MultiTouchException e) {
			Log.d(TAG, "no multitouch");
		}
		return engine;
	}

	/**
	 * Runs before onLoadScene, so the HUD and every sound exist before the hall or any popup asks
	 * for them.
	 */
	@Override
	public void onLoadResources() {
		// The HUD is created here so that onPause and onDestroy can use a null HUD as the sign
		// that nothing was loaded.
		mHUD = new MainHUD(this);
		mHUD.onLoadResources();

		// One Sound is put into the map for every SoundType, so playSound never finds a missing
		// key.
		for (SoundType soundType : SoundType.values()) {
			mSounds.put(soundType, new Sound());
		}
		// The cooking-ready sound and the music are single objects, while cooking sounds are
		// created per utensil later.
		mCookingReadySound = new Sound();
		mBackgroundMusic = new Music();
	}

	/**
	 * Builds the scene graph. The catch-all touch area sits on the main scene and the hall's scene
	 * is its child.
	 */
	@Override
	public Scene onLoadScene() {
		mMainScene = new Scene();
		// Registered on the main scene, so it receives only what the hall's child scene passes on.
		mMainScene.registerTouchArea(mHallTouchArea);

		// The HUD goes first: the hall puts its buttons and texts on it.
		mHUD.onLoadScene();
		// The guest manager exists before the hall, which is created with a reference to this
		// activity.
		mGuestManager = new GuestManager(this);
		// The own hall is built as not visited (false) from the restaurant row read in onCreate.
		mMyHall = new MyHall(this, newHallScene(), false, mRestaurantInfo);
		mMissionManager = new MissionManager(this);
		loadHall(mMyHall);

		// Loaded into the HUD after the hall, whose buttons and texts sit on it.
		mHUD.getCookAchievementCount(mCookAchievementInfo.cook_achievement);
		mHUD.checkCookLicense();
		// Passing false raises a stored grade that is too low without a popup or reward.
		checkRestaurantGrade(false);
		// Needs the hall's floor bounds, so it runs after loadHall.
		restoreCamera();
		return mMainScene;
	}

	/**
	 * Called once the scene is on screen. Each popup added here lands above the ones added before
	 * it.
	 */
	@Override
	public void onLoadComplete() {
		// The entry loading popup stays until something hides it; loadMission hides it on failure.
		mEnterLoadingPopup = new EnterLoadingPopup(this);
		addPopup(mEnterLoadingPopup);

		// Runs before attendance, so the comeback popup lies under the daily reward popup.
		creditEarnedMoney();
		// When no stamp came with the intent, the one saved in the hall's context is used.
		if (mAttendTimestamp == null) {
			mAttendTimestamp = mMyHall.getGmContext().getAttendTimestamp();
		}
		checkAttendance();

		// The music starts only if the setting allows it.
		if (mBackgroundMusicOn) {
			mBackgroundMusic.play();
		}
		// The prologue starts business and loads the missions when it ends.
		if (mApp.getPrologue()) {
			addPopup(new IntroStoryPopup(this));
		} else {
			// Without the prologue, business starts at once and the missions are fetched.
			mMyHall.startBusiness();
			loadMission();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.restaurant_activity;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.restaurant_rendersurfaceview;
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, GvProfileData.getFlurryApiKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Saves the game and pauses business when the screen goes away; onResume undoes this.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Without the HUD nothing was loaded, so there is nothing to pause or save.
		if (mHUD == null) {
			return;
		}
		mPaused = true;
		mGuestManager.onPauseGame();
		// Read before stopping, so onResume knows whether to start business again.
		mBusinessPaused = mGuestManager.isInBusiness();
		if (mBusinessPaused) {
			getCurrentHall().stopBusiness();
		}
		mBackgroundMusic.pause();
		// While visiting, the own camera was already saved when the visit began, so the friend's
		// view is not stored over it.
		if (!mVisiting) {
			saveCamera();
		}
		// exitGame saves on its own before finish(), so a pause during finishing does not start a
		// second save.
		if (!isFinishing()) {
			saveGame();
		}
		// Asks the server to push when the first dish is done while the player is away.
		sendFoodComplete(true);
	}

	/**
	 * Undoes onPause only if onPause reached its pause work.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mPaused) {
			mPaused = false;
			// Cancels the cook-complete push that onPause requested.
			sendFoodComplete(false);
			mGuestManager.onResumeGame();
			// Restarts business in whichever hall is current, own or visited.
			if (mBusinessPaused) {
				getCurrentHall().startBusiness();
			}
			resumeBackgroundMusic();
		}
	}

	/**
	 * The receiver is unregistered first, because onCreate always registered it.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mPurchaseReceiver);
		dismissSpinner();
		// The hall and the HUD exist only if loading got as far as onLoadResources.
		if (mHUD != null) {
			stopHallBusiness();
			mHUD.unloadResources();
		}
		super.onDestroy();
	}

	/**
	 * Back never finishes the activity directly. It opens the exit popup, whose OK leads to
	 * exitGame.
	 */
	@Override
	public void onBackPressed() {
		// A second back press while the exit popup shows does nothing.
		if (!isShown(mExitGamePopup)) {
			mExitGamePopup = new ExitGamePopup(this);
			addPopup(mExitGamePopup);
		}
	}

	/**
	 * Passes the result of the login activity started by the Facebook SDK back to its session.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook object is null until a login has been started.
		if (Utility.mFacebook != null) {
			Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	// =============================================================
	// Wired objects
	// =============================================================

	public MainHUD getHUD() {
		return mHUD;
	}

	public RestaurantInfo getRestaurantInfo() {
		return mRestaurantInfo;
	}

	/**
	 * The visited hall while a visit lasts, otherwise the own hall. Camera bounds, business and
	 * popups all follow this.
	 */
	public Hall getCurrentHall() {
		return mVisitedHall != null ? mVisitedHall : mMyHall;
	}

	public MyHall getMyHall() {
		return mMyHall;
	}

	public GuestManager getGuestManager() {
		return mGuestManager;
	}

	public MissionManager getmMissionManager() {
		return mMissionManager;
	}

	public CookAchievementInfo getCookAchievementInfo() {
		return mCookAchievementInfo;
	}

	public ZoomCamera getZoomCamera() {
		return mZoomCamera;
	}

	public Scene getMainScene() {
		return mMainScene;
	}

	public int getCameraWidth() {
		return CAMERA_WIDTH;
	}

	public String getGmContextBody() {
		return mGmContextBody;
	}

	public boolean isSynchronized() {
		return mIsSynchronized;
	}

	public long getEndGameMillisTime() {
		return mEndGameMillisTime;
	}

	public int getEarnedMoneyWhenOut() {
		return mEarnedMoneyWhenOut;
	}

	public void setEarnedMoneyWhenOut(int pEarnedMoney) {
		mEarnedMoneyWhenOut = pEarnedMoney;
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" stamp; a missing or unreadable one gives the present time.
	 */
	public Time getTime(String pTimestamp) {
		// Unlike parseMillis, this never fails: an unusable stamp gives the present time.
		final Time time = new Time();
		final long millis = parseMillis(pTimestamp);
		// Example: "2020-01-02 03:04:05" is read as that wall time in the device's default time
		// zone.
		time.set(millis < 0 ? System.currentTimeMillis() : millis);
		return time;
	}

	/**
	 * Gives epoch milliseconds, or -1 when the stamp is null or does not parse. A stamp before
	 * 1970 is also negative and reads as missing to the callers.
	 */
	private static long parseMillis(String pTimestamp) {
		if (pTimestamp == null) {
			return -1;
		}
		try {
			// Locale.US keeps the digits and separators readable on any device locale. A fresh
			// formatter on each call avoids sharing one SimpleDateFormat, which is not
			// thread-safe.
			return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(pTimestamp).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	public String getSystemDisplayLanguage() {
		return getResources().getConfiguration().locale.getLanguage();
	}

	public int getMyFriendSize() {
		return mMyFriendSize;
	}

	public void setMyFriendSize(int pFriendSize) {
		mMyFriendSize = pFriendSize;
	}

	public int getItemCountInStore() {
		return mItemCountInStore;
	}

	public void setItemCountInStore(int pCount) {
		mItemCountInStore = pCount;
	}

	/**
	 * The push registration id of a restaurant's device, or null. Blocks on the server.
	 */
	public String getDeviceId(int pRestaurantId) {
		// Network call on the calling thread, so it must not run on the UI thread.
		try {
			final GoldenMenuApiRequest request = new GoldenMenuApiRequest();
			final GoldenMenuApiResponse response = new GoldenMenuApiResponse(mApp,
					request.httpRequest(request.getRequestForGetDeviceID(pRestaurantId)));
			// Any result other than "OK", or any exception, gives null.
			if (response.reqeustResult().equals("OK")) {
				return response.getDeviceIdFromServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The tips a giver already left today at a friend's restaurant, or null. Blocks on the server.
	 */
	public String getFriendReceivedTipCount(int pFriendRestaurantId, int pGiverId) {
		// Same pattern as getDeviceId: a blocking request, with null on a non-"OK" result or an
		// error.
		try {
			final GoldenMenuApiRequest request = new GoldenMenuApiRequest();
			final GoldenMenuApiResponse response = new GoldenMenuApiResponse(mApp,
					request.httpRequest(request.getRequestForGetTipCount(pFriendRestaurantId, pGiverId)));
			if (response.reqeustResult().equals("OK")) {
				return response.getTipCountFromServer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// =============================================================
	// Hall loading
	// =============================================================

	private Scene newHallScene() {
		// A new scene for each hall, so visiting builds a fresh graph and leaves the own hall's
		// scene to be attached again later.
		final Scene scene = new Scene();
		// The area added last, which is drawn in front, is asked first.
		scene.setOnAreaTouchTraversalFrontToBack();
		// With binding, an area that took the down event keeps receiving the moves and the up,
		// even when the finger leaves it.
		scene.setTouchAreaBindingEnabled(true);
		return scene;
	}

	/**
	 * The hall's scene hangs under the main scene, which updates it once per tick and hands it
	 * every touch first.
	 */
	private void loadHall(MyHall pHall) {
		// Both calls are needed: attachChild draws the hall scene, and setChildScene routes
		// updates and touches to it.
		mMainScene.attachChild(pHall.getScene());
		mMainScene.setChildScene(pHall.getScene(), false, true, false);
		// Resources load for the hall's own restaurant id, which for a visited hall is the
		// friend's.
		pHall.loadResources(pHall.getRestaurantInfo().restaurant_id);
	}

	/**
	 * Stops only the current hall, and only when business is running, so it is safe to call more
	 * than once.
	 */
	private void stopHallBusiness() {
		if (mGuestManager.isInBusiness()) {
			getCurrentHall().stopBusiness();
		}
	}

	/**
	 * Credits what the own hall sold while the player was away, and tells it.
	 */
	private void creditEarnedMoney() {
		// Zeroed before crediting, so the same earnings are never paid twice.
		final int earned = mEarnedMoneyWhenOut;
		mEarnedMoneyWhenOut = 0;
		// Example: 250 coins earned away with 1000 held gives 1250 coins and a comeback popup
		// showing 250; 0 gives nothing.
		if (earned > 0) {
			mHUD.setCoin(mHUD.getCoin() + earned);
			addPopup(new ComebackPopup(this, earned));
		}
	}

	/**
	 * A first entry on a new day counts one more attendance day (1 to 7, then again from 1).
	 */
	private void checkAttendance() {
		// The stamp is compared by its date prefix. A null stamp, or one from another day, counts
		// as a new day.
		if (mAttendTimestamp != null && mAttendTimestamp.startsWith(GmContext.now("yyyy-MM-dd"))) {
			return;
		}
		// Example: a stored count of 3 becomes 4, and 7 wraps to 1; a count of 0 also gives 1.
		final int attendCount = mApp.getAttendCount() % 7 + 1;
		mApp.setAttendCount(attendCount);
		mAttendTimestamp = GmContext.now(TIME_FORMAT);
		mMyHall.getGmContext().setAttendTimestamp(mAttendTimestamp);
		mApp.setAttendTimeStamp(mAttendTimestamp);
		addPopup(new DailyRewardPopup(this, attendCount));
	}

	/**
	 * Fetches the mission list. A failure hides the entry loading popup and reports it with a
	 * toast.
	 */
	public void loadMission() {
		try {
			// The flags are passed unchanged to MissionManager, which handles the request.
			mMissionManager.getMissionList(true, MissionManager.Mission_Update);
		} catch (Exception e) {
			e.printStackTrace();
			invisibleEnterLoadingPopup();
			showToast(getString(R.string.mainactivity_toast_msg_load_mission_fail));
		}
	}

	/**
	 * A day of popularity decay: one level-up step is lost, not below 0.
	 */
	public void setDecreasePopularity() {
		// Example: popularity 30 with a step of 10 gives 20, and 5 gives 0. The level is then
		// recomputed from the new value.
		mHUD.setPopularity(Math.max(0, mHUD.getPopularity() - Popularity.POPULARITY_LEVEL_UP_STEP));
		mHUD.setPopularityLevel();
	}

	// =============================================================
	// Table sprite textures (shared by every table of the hall on screen)
	// =============================================================

	public void createTextureAtlasOfTableSprite() {
		// Must run before createTextureRegionOfTableSprite, which places its regions on this
		// atlas. A second call keeps the atlas already there.
		if (mTableSpriteTextureAtlas == null) {
			// A 512 by 256 atlas holds all five table images at the offsets used below.
			mTableSpriteTextureAtlas = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		}
	}

	/**
	 * Only the first table of a hall loads the images. The others find the tip region already set
	 * and share the same regions.
	 */
	public void createTextureRegionOfTableSprite() {
		if (mTipTextureRegion != null) {
			return;
		}
		// The asset base path is a static of the factory, so it is set again here before each
		// load.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		// Offsets place the images side by side: x 0, 64 and 192 on the top row, and x 0 and 256
		// from y 128.
		mTipTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTableSpriteTextureAtlas, this, "tip01.png", 0, 0);
		mReceiveTipStarterTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTableSpriteTextureAtlas, this, "tip_receive.png", 64, 0);
		mGiveTipStarterTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTableSpriteTextureAtlas, this, "tip_give.png", 192, 0);
		mGiveTipAnimatedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTableSpriteTextureAtlas, this, "tip_give_effect.png", 0, 128);
		mPopulartyAnimatedTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mTableSpriteTextureAtlas, this, "popularity_effect.png", 256, 128);
		// Nothing reaches the GPU until the atlas is loaded here, after every region has been
		// placed on it.
		getTextureManager().loadTexture(mTableSpriteTextureAtlas);
	}

	/**
	 * Every table of a hall calls this when the hall unloads; the first call releases them.
	 */
	public void unLoadResourcesOfTableSprite() {
		// Later calls find the atlas null and do nothing.
		if (mTableSpriteTextureAtlas != null) {
			getTextureManager().unloadTexture(mTableSpriteTextureAtlas);
			// Nulling the atlas and the tip region makes the next hall's tables create and load
			// them again.
			mTableSpriteTextureAtlas = null;
			mTipTextureRegion = null;
		}
	}

	// =============================================================
	// Camera and touch: drag scrolls, pinch zooms, a long touch on an interior reports to MyHall
	// =============================================================

	public boolean isOnZooming() {
		return mOnZooming;
	}

	public boolean isOnSroll() {
		return mOnScroll;
	}

	public void setOnScroll(boolean pOnScroll) {
		mOnScroll = pOnScroll;
	}

	public void setScrollDetector(boolean pEnabled) {
		mScrollDetectorEnabled = pEnabled;
	}

	public InteriorSprite getCurrentTouchedSprite() {
		return mCurrentTouchedSprite;
	}

	/**
	 * Every interior under a touch reports itself; the one drawn in front may be long-touched.
	 * While visiting, a touched table is selected: its release then gives a tip.
	 */
	public void setTouchedInteriorSprite(InteriorSprite pSprite) {
		// Called by interior sprites during a touch event, before that event reaches the catch-all
		// area that reads the candidate.
		mCurrentTouchedSprite = pSprite;
		// Type 4 is a table, as in the tip-giving flow this method describes.
		if (mVisiting && pSprite.getType() == 4) {
			getCurrentHall().replaceCurrentSelectedInteriorSprite(pSprite);
		}
		// When two sprites overlap, the higher z-index wins; on equal z-index the first reported
		// one is kept.
		if (mLongTouchCandidate == null || pSprite.getZIndex() > mLongTouchCandidate.getZIndex()) {
			mLongTouchCandidate = pSprite;
		}
	}

	/**
	 * Cancels a pending long touch. Any scroll, pinch, lift, mode change or visit calls this.
	 */
	public void resetLongTouchCheckTimer() {
		// Both the posted runnable and its target are cleared, so nothing can fire late.
		mHandler.removeCallbacks(mLongTouchRunnable);
		mLongTouchSprite = null;
	}

	public boolean isLongTouchChecked() {
		return mLongTouchChecked;
	}

	public void setForbidHidingStartCookingButton(boolean pForbid) {
		mForbidHidingStartCookingButton = pForbid;
	}

	public void setForbidHidingCookButton(boolean pForbid) {
		mForbidHidingCookButton = pForbid;
	}

	public void setForbidHidingServeFoodButton(boolean pForbid) {
		mForbidHidingServeFoodButton = pForbid;
	}

	public void setTipProgressBarProcessing(boolean pProcessing) {
		mTipProgressBarProcessing = pProcessing;
	}

	/**
	 * Handles a touch in surface units. Downs count fingers, moves scroll or zoom, and ups end the
	 * gesture once no finger is left.
	 */
	private boolean onHallTouched(TouchEvent pEvent) {
		// Boxed, since it is the key of the pointer map.
		final Integer pointerID = pEvent.getPointerID();
		// Surface coordinates, so a drag is measured on the screen and not on the moving scene.
		final float x = (pEvent.getX() - mZoomCamera.getMinX()) * CAMERA_WIDTH / (mZoomCamera.getMaxX() - mZoomCamera.getMinX());
		// Example: at zoom 2 the camera spans 400 units, from 100 to 500. A scene x of 300 maps to
		// (300 - 100) * 800 / 400 = 400 surface units.
		final float y = (pEvent.getY() - mZoomCamera.getMinY()) * CAMERA_HEIGHT / (mZoomCamera.getMaxY() - mZoomCamera.getMinY());
		// Taken and cleared on every event, so a candidate never outlives the event whose sprites
		// reported it.
		final InteriorSprite candidate = mLongTouchCandidate;
		mLongTouchCandidate = null;

		// Any other action, including up and cancel, falls through to the last branch and removes
		// the finger.
		if (pEvent.isActionDown()) {
			// A first finger starts a new gesture: a finger whose release a sprite took is dropped.
			if (pointerID == 0) {
				mPointers.clear();
			}
			// A repeated down of a known id only replaces its point.
			mPointers.put(pointerID, new float[] { x, y });
			// One finger starts the tap, scroll and long-touch checks; a second one turns the
			// gesture into a pinch. A third finger changes nothing.
			if (mPointers.size() == 1) {
				onFirstDown(pEvent, candidate);
				mDownX = mLastX = x;
				mDownY = mLastY = y;
			} else if (mPointers.size() == 2) {
				// A pinch cancels any pending long touch.
				resetLongTouchCheckTimer();
				mOnZooming = true;
				// Called only with exactly two fingers in the map, so both points exist.
				mPinchStartDistance = getPointerDistance();
				mPinchStartZoom = mZoomFactor;
			}
		} else if (pEvent.isActionMove()) {
			// Moves of a finger whose down was never seen here are not handled.
			final float[] pointer = mPointers.get(pointerID);
			if (pointer == null) {
				return false;
			}
			pointer[0] = x;
			pointer[1] = y;
			// Once zooming, the gesture never scrolls, even after one of the fingers lifts, until
			// every finger is up.
			if (mOnZooming) {
				// A zero start distance would divide by zero, so it is skipped.
				if (mPointers.size() == 2 && mPinchStartDistance > 0) {
					// Example: fingers 200 apart at zoom 1 that move to 300 apart give 1.5; at 400
					// apart the result of 2 is clamped to 1.5.
					setCamera(getCameraCenterX(), getCameraCenterY(), mPinchStartZoom * getPointerDistance() / mPinchStartDistance);
				}
			} else if (mScrollDetectorEnabled) {
				// Example: moving 6 right and 5 down gives 11, more than the slop of 10, so
				// scrolling begins.
				if (!mOnScroll && Math.abs(x - mDownX) + Math.abs(y - mDownY) > TOUCH_SLOP) {
					mOnScroll = true;
					resetLongTouchCheckTimer();
					// At home, a scroll hides the cooking guide buttons.
					if (!mVisiting) {
						mMyHall.hideCookingGuideButtonSprites();
					}
				}
				if (mOnScroll) {
					// Scene units per surface unit. At zoom 2 the camera spans 400 of the 800
					// surface units, so the scale is 0.5.
					final float scale = (mZoomCamera.getMaxX() - mZoomCamera.getMinX()) / CAMERA_WIDTH;
					// The camera moves against the finger. A 40 unit drag to the left at scale 0.5
					// moves the centre 20 scene units to the right.
					setCamera(getCameraCenterX() + (mLastX - x) * scale, getCameraCenterY() + (mLastY - y) * scale, mZoomFactor);
				}
			}
			// Updated on every move, even when not scrolling, so that the first scroll step starts
			// from the latest point.
			mLastX = x;
			mLastY = y;
		} else {
			// The gesture state is reset only when the last finger is lifted, so lifting one of
			// two fingers keeps zoom mode on.
			mPointers.remove(pointerID);
			if (mPointers.isEmpty()) {
				resetLongTouchCheckTimer();
				mLongTouchChecked = false;
				mOnZooming = false;
				mOnScroll = false;
			}
		}
		return true;
	}

	/**
	 * A new touch on the hall: guide buttons the touched kitchen did not ask to keep are hidden,
	 * and a touched interior starts the long-touch timer.
	 */
	private void onFirstDown(TouchEvent pEvent, InteriorSprite pCandidate) {
		// Every new gesture starts with scrolling allowed and no scroll, zoom or long touch
		// recorded.
		mScrollDetectorEnabled = true;
		mOnScroll = false;
		mOnZooming = false;
		mLongTouchChecked = false;
		resetLongTouchCheckTimer();
		// Guide buttons and long touches are handled only at home outside design mode. While
		// visiting, only the selection is reset.
		if (!mVisiting && !mDesignMode) {
			// A kitchen touched in this same event may have set a forbid flag, which keeps its
			// button showing.
			if (!mForbidHidingStartCookingButton) {
				mMyHall.setStartCookingButtonSpriteVisible(false, null);
			}
			if (!mForbidHidingCookButton) {
				mMyHall.setCookButtonSpriteVisible(false, null);
			}
			if (!mForbidHidingServeFoodButton) {
				mMyHall.setServeFoodButtonSpriteVisible(false, null);
			}
			// Gets scene coordinates, not the surface ones used for scrolling.
			mMyHall.resetCurrentSelectedInteriorSprite(pEvent.getX(), pEvent.getY());
			// The timer starts only for a designable interior that really contains the down point
			// and only while no tip progress bar runs.
			if (pCandidate != null && pCandidate.getDesignable() && !mTipProgressBarProcessing
					&& pCandidate.contains(pEvent.getX(), pEvent.getY())) {
				// The runnable checks the scroll, zoom and mode state again when it fires.
				mLongTouchSprite = pCandidate;
				mHandler.postDelayed(mLongTouchRunnable, LONG_TOUCH_MILLISECONDS);
			}
		} else if (mVisiting) {
			getCurrentHall().resetCurrentSelectedInteriorSprite(pEvent.getX(), pEvent.getY());
		}
		// Cleared after use, so a forbid flag covers one touch only.
		mForbidHidingStartCookingButton = false;
		mForbidHidingCookButton = false;
		mForbidHidingServeFoodButton = false;
	}

	private float getPointerDistance() {
		// The map holds exactly two entries whenever this is called, so entries 0 and 1 are the
		// two fingers.
		final ArrayList<float[]> pointers = new ArrayList<float[]>(mPointers.values());
		final float dX = pointers.get(0)[0] - pointers.get(1)[0];
		final float dY = pointers.get(0)[1] - pointers.get(1)[1];
		return (float) Math.sqrt(dX * dX + dY * dY);
	}

	private float getCameraCenterX() {
		return (mZoomCamera.getMinX() + mZoomCamera.getMaxX()) / 2;
	}

	private float getCameraCenterY() {
		return (mZoomCamera.getMinY() + mZoomCamera.getMaxY()) / 2;
	}

	/**
	 * Moves and zooms the camera, keeping the zoom in its range and the centre over the hall on
	 * screen (its floor and the walls above it).
	 */
	private void setCamera(float pCenterX, float pCenterY, float pZoomFactor) {
		// The bounds come from the current hall, so a visited hall with a different floor size
		// gets its own limits.
		final Hall hall = getCurrentHall();
		final int columns = hall.getFloorTileColumns();
		final int rows = hall.getFloorTileRows();
		// x is bounded by the centres of the corner tiles at (columns, 0) and (0, rows).
		final float minX = hall.getFloorTileCenterX(columns, 0);
		final float maxX = hall.getFloorTileCenterX(0, rows);
		// y may go HALL_WALL_HEIGHT above the first tile's centre so the walls can be shown, and
		// down to the far corner tile.
		final float minY = hall.getFloorTileCenterY(0, 0) - HALL_WALL_HEIGHT;
		final float maxY = hall.getFloorTileCenterY(columns, rows);
		// The zoom is clamped before the centre is set, so the camera's zoom never leaves 0.75 to
		// 1.5.
		mZoomFactor = Math.max(ZOOM_MIN, Math.min(ZOOM_MAX, pZoomFactor));
		mZoomCamera.setZoomFactor(mZoomFactor);
		// Example: with x bounds 100 and 900, a requested centre of 950 is set to 900.
		mZoomCamera.setCenter(Math.max(minX, Math.min(maxX, pCenterX)), Math.max(minY, Math.min(maxY, pCenterY)));
	}

	/**
	 * The camera comes back where the player left it, or over the middle of the hall.
	 */
	private void restoreCamera() {
		// Values stored by saveCamera survive in the application object across visits and activity
		// restarts.
		final float zoomFactor = mApp.getLastZoomFactor();
		// A zoom of 0 or less counts as no saved camera.
		if (zoomFactor > 0) {
			setCamera(mApp.getCenterX(), mApp.getCenterY(), zoomFactor);
		} else {
			centerCamera();
		}
	}

	/**
	 * Centres the camera on the middle of the same bounds that setCamera clamps to, at zoom 1.
	 */
	private void centerCamera() {
		final Hall hall = getCurrentHall();
		final int columns = hall.getFloorTileColumns();
		final int rows = hall.getFloorTileRows();
		// Example: x bounds 100 and 900 with y bounds -50 and 550 give a centre of (500, 250).
		setCamera((hall.getFloorTileCenterX(columns, 0) + hall.getFloorTileCenterX(0, rows)) / 2,
				(hall.getFloorTileCenterY(0, 0) - HALL_WALL_HEIGHT + hall.getFloorTileCenterY(columns, rows)) / 2, 1);
	}

	/**
	 * Only the own hall's view is stored: onPause skips it while visiting, and setVisitSetting
	 * calls it before leaving home.
	 */
	private void saveCamera() {
		mApp.setLastZoomFactor(mZoomFactor);
		mApp.setCenterXY(getCameraCenterX(), getCameraCenterY());
	}

	// =============================================================
	// Sound and music
	// =============================================================

	public void playSound(SoundType pSoundType) {
		// Silent when sound effects are off in the settings.
		if (mSoundEffect && mSounds.get(pSoundType) != null) {
			mSounds.get(pSoundType).play();
		}
	}

	/**
	 * Each kind of utensil has its own cooking sound.
	 */
	public void playCookingSound(FoodInfo pFoodInfo) {
		// A null food plays nothing.
		if (mSoundEffect && pFoodInfo != null) {
			// Sounds are keyed by utensil type, not by food, so every food cooked in one kind of
			// utensil shares the same sound.
			Sound sound = mCookingSounds.get(pFoodInfo.utensil_type);
			if (sound == null) {
				sound = new Sound();
				mCookingSounds.put(pFoodInfo.utensil_type, sound);
			}
			sound.play();
		}
	}

	public void playCookingReadySound(FoodInfo pFoodInfo) {
		if (mSoundEffect && mCookingReadySound != null) {
			mCookingReadySound.play();
		}
	}

	public void setSoundEffect(boolean pOn) {
		mSoundEffect = pOn;
	}

	public void setBackgroundMusic(boolean pOn) {
		mBackgroundMusicOn = pOn;
	}

	public boolean getBackgroundMusic() {
		return mBackgroundMusicOn;
	}

	public void pauseBackgroundMusic() {
		if (mBackgroundMusic != null) {
			mBackgroundMusic.pause();
		}
	}

	public void resumeBackgroundMusic() {
		if (mBackgroundMusicOn && mBackgroundMusic != null) {
			mBackgroundMusic.play();
		}
	}

	// =============================================================
	// Popups: each is added over the render view on the UI thread
	// =============================================================

	private static boolean isShown(View pPopup) {
		// A popup counts as shown only when attached and visible. Hidden (GONE) or removed popups
		// do not count.
		return pPopup != null && pPopup.getParent() != null && pPopup.getVisibility() == View.VISIBLE;
	}

	/**
	 * Adds the popup, or shows it again on top if it is still in the layout.
	 */
	private void addPopup(View pPopup) {
		// New popups are appended to the content, and so drawn above every earlier one. Must be
		// called on the UI thread.
		if (pPopup.getParent() == null) {
			addContentView(pPopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// A popup hidden with GONE stays attached, so it is made visible and raised instead of
			// being added twice.
			pPopup.setVisibility(View.VISIBLE);
			pPopup.bringToFront();
		}
	}

	/**
	 * Detaches the popup if it is attached, so that a replacement can be added cleanly.
	 */
	private void removePopup(View pPopup) {
		if (pPopup != null && pPopup.getParent() != null) {
			((ViewGroup) pPopup.getParent()).removeView(pPopup);
		}
	}

	/**
	 * Results that popups report back. Request code 5 is the interior shop and 9 is the menu; the
	 * others need nothing here.
	 */
	public void onResult(int pRequestCode, int pResultCode, Bundle pData) {
		Log.d(TAG, "onResult " + pRequestCode + " " + pResultCode);
		// The request codes are shared with the popups that call this method.
		switch (pRequestCode) {
		case 5: // interior shop: an item to place, or the floor extension (type 11)
			// An interior type of 11 is the floor extension. The HUD charges for it now, and then
			// insert mode opens for the new item.
			if (pResultCode == Activity.RESULT_OK && pData != null) {
				// The extension has no cursor OK to pay at: it is paid once confirmed.
				if (pData.getInt("InteriorType") == 11) {
					mHUD.caculation(11, pData.getString("InteriorName"));
				}
				mMyHall.getHallDesignManager().enterInsertItemMode(pData.getInt("InteriorType"),
						pData.getString("InteriorName"), mMyHall.getFloorTileColumns(), mMyHall.getFloorTileRows());
			} else if (mDesignMode) {
				// closed after a cancelled or unpaid insertion, which reopened it
				leaveDesignMode(null);
			}
			break;
		case 9: // menu
			// Cast to MyHall because the menu is opened only from a kitchen of the own hall.
			final MyHall hall = (MyHall) getCurrentHall();
			if (pResultCode == Activity.RESULT_OK) {
				hall.getFoodManager().onSelected(9, 0, pData.getString("Foodname"));
				// A dish put on to cook counts for the cook ("m") missions.
				mMissionManager.performMission("m", 0, pData.getString("Foodname"));
			} else {
				hall.getFoodManager().onMenuCanceled();
			}
			// The kitchen left the touch areas when its menu opened.
			final KitchenSprite kitchen = hall.getCurrentSelectedKitchenSprite();
			if (kitchen != null) {
				hall.getScene().unregisterTouchArea(kitchen);
				hall.getScene().registerTouchArea(kitchen);
			}
			break;
		default:
			// 1 cooking, 2 decay, 3 full serving tables, 4 serving table: the popup has done the
			// work; 7 the friend popup only reports.
			break;
		}
	}

	public void openCandyShopPopup(final int pTab) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new shop on every call. setTab runs after addPopup, once the popup is
				// attached.
				final CandyShopPopup popup = new CandyShopPopup(MainActivity.this);
				addPopup(popup);
				popup.setTab(pTab);
			}
		});
	}

	public void openPurchaseDlg(int pCoinOrCandy, String pCount, int pPurchaseItem, String pItemPrice) {
		final Intent intent = new Intent(this, PurchaseDlg.class);
		intent.putExtra("coinOrCandy", pCoinOrCandy);
		intent.putExtra("content", pCount);
		intent.putExtra("purchaseItem", pPurchaseItem);
		intent.putExtra("itemPrice", pItemPrice);
		startActivity(intent);
	}

	public void openLackCoinCashPopup(final int pCoinOrCandy) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single lack-of-funds popup is reused, and drawView redraws it for coins or
				// candy each time.
				if (mLackCoinCashPopup == null) {
					mLackCoinCashPopup = new LackCoinCashPopup(MainActivity.this);
				}
				mLackCoinCashPopup.drawView(pCoinOrCandy);
				addPopup(mLackCoinCashPopup);
			}
		});
	}

	/**
	 * The shop is kept once made: the hall design reads its kitchen lock after it has closed.
	 */
	public void openInteriorPopup(final int pTab) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first opening builds the shop. Later ones only replay the open animation
				// when it is not already showing.
				if (mInteriorPopupLayout == null) {
					mInteriorPopupLayout = new InteriorPopupLayout(MainActivity.this, mMyHall);
				} else if (!isShown(mInteriorPopupLayout)) {
					// If the shop is still showing, it is only refreshed, and the animation is not
					// replayed.
					mInteriorPopupLayout.startOpenAnimation();
				}
				// The normal tab leaves whichever tab was last chosen.
				if (pTab != InteriorPopupLayout.INTERIOR_NORMAL) {
					mInteriorPopupLayout.setTab(pTab);
				}
				mInteriorPopupLayout.setText(mHUD.getCoin(), mHUD.getCash());
				addPopup(mInteriorPopupLayout);
				// Called after addPopup, since it depends on the friend count, which may have
				// changed since the last opening.
				mInteriorPopupLayout.setExtendFloorTab(mMyFriendSize);
			}
		});
	}

	public InteriorPopupLayout getInteriorPopupLayout() {
		return mInteriorPopupLayout;
	}

	public void openMissionPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A mission popup still showing is reused and its list refreshed, so repeated
				// calls never stack two.
				if (!isShown(mMissionPopup)) {
					mMissionPopup = new MissionPopup(MainActivity.this);
				}
				addPopup(mMissionPopup);
				mMissionPopup.updateMissionList();
			}
		});
	}

	public MissionPopup getMissionPopup() {
		// Null unless the popup is on screen, so callers update only a visible list.
		return isShown(mMissionPopup) ? mMissionPopup : null;
	}

	public void openMissionDetailPopup(final int pMissionType, final String pMissionName, final int pMissionId,
			final ArrayList<MissionInfo> pMissionInfos) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The old detail popup is removed before a new one is built, so only one detail is
				// ever attached.
				removePopup(mMissionDetailPopup);
				mMissionDetailPopup = new MissionDetailPopup(MainActivity.this, pMissionType, pMissionName, pMissionId, pMissionInfos);
				addPopup(mMissionDetailPopup);
			}
		});
	}

	public MissionDetailPopup getMissionDetailPopup() {
		return isShown(mMissionDetailPopup) ? mMissionDetailPopup : null;
	}

	public void openMissionCompletePopup(final MissionInfo pMissionInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MissionCompletePopup popup = new MissionCompletePopup(MainActivity.this, pMissionInfo);
				addPopup(popup);
				popup.startOpenAnimation();
			}
		});
	}

	public void openTutorialPopup(final int pMissionId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The tutorial plays the music again when it closes.
				pauseBackgroundMusic();
				addPopup(new TutorialPopup(MainActivity.this, pMissionId));
			}
		});
	}

	public void openLevelUpPopup(final int pLevel) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final LevelUpPopup popup = new LevelUpPopup(MainActivity.this);
				popup.drawView(pLevel);
				addPopup(popup);
			}
		});
	}

	public void openCookLicenseLevelUpPopup(final int pCookMasterCount, final FoodInfo pFoodInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final CookLicenseLevelUpPopup popup = new CookLicenseLevelUpPopup(MainActivity.this, pFoodInfo);
				popup.drawView(pCookMasterCount);
				addPopup(popup);
			}
		});
	}

	public void openCookMasterPopup(final int pLevel, final FoodInfo pFoodInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new CookMasterPopup(MainActivity.this, mMyHall, pLevel, pFoodInfo));
			}
		});
	}

	public void openRoullettePopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new RoullettePopup(MainActivity.this));
			}
		});
	}

	public void openReviewSelectPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mReviewSelectPopup == null) {
					mReviewSelectPopup = new ReviewSelectPopup(MainActivity.this);
				}
				addPopup(mReviewSelectPopup);
			}
		});
	}

	public void openCommonPopup(final String pComment, final boolean pCancelButtonEnabled) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each message replaces the previous common popup instead of stacking.
				removePopup(mCommonPopup);
				mCommonPopup = new CommonPopup(MainActivity.this, pComment, pCancelButtonEnabled);
				addPopup(mCommonPopup);
			}
		});
	}

	public void openFriendPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new FriendPopupLayout(MainActivity.this, mMyHall));
			}
		});
	}

	public void openMessagePopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new MessagePopup(MainActivity.this, getCurrentHall()));
			}
		});
	}

	public void openProfilePopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new ProfilePopupLayout(mMyHall));
			}
		});
	}

	public void openSettingPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new SettingPopupLayout(MainActivity.this, mMyHall));
			}
		});
	}

	/**
	 * The left bar's info button: the game information popup.
	 */
	public void openSponsorPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new GameInfoPopupLayout(MainActivity.this, mMyHall));
			}
		});
	}

	public void openGiftPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A gift popup that is still showing is reused so setGiftPopupTab reaches the
				// visible one.
				if (!isShown(mGiftPopup)) {
					mGiftPopup = new GiftPopupLayout(MainActivity.this, mMyHall);
				}
				addPopup(mGiftPopup);
			}
		});
	}

	public void setGiftPopupTab(final int pTab) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGiftPopup != null) {
					mGiftPopup.setTab(pTab);
				}
			}
		});
	}

	public void openScreenShotFramePopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mScreenShotFramePopup == null) {
					mScreenShotFramePopup = new ScreenShotFramePopup(MainActivity.this);
				}
				addPopup(mScreenShotFramePopup);
			}
		});
	}

	/**
	 * Saves the render view's picture where the screenshot popup reads it. With no renderer on
	 * the host the picture is blank, at the view's size.
	 */
	public void ScreenCapture() {
		// A fixed path in external storage that the screenshot popup reads back. Each capture
		// overwrites it.
		final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screen.png";
		try {
			final View view = findViewById(R.id.restaurant_rendersurfaceview);
			// An unmeasured view (width 0) falls back to the camera's 800 by 480.
			final int width = view != null && view.getWidth() > 0 ? view.getWidth() : CAMERA_WIDTH;
			final int height = view != null && view.getHeight() > 0 ? view.getHeight() : CAMERA_HEIGHT;
			final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			final FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// The popup is added on the UI thread, because this method may run on another thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissSpinner();
					addPopup(new ScreenShotPopup(MainActivity.this, path));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, the spinner goes, a toast reports it, and the HUD sprites that were
			// disabled for the capture are enabled again.
			dismissSpinner();
			showToast(getString(R.string.mainactivity_toast_msg_capture_fail));
			mHUD.enableSprite();
		}
	}

	public void openScreenShotCompletePopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new ScreenShotCompletePopup(MainActivity.this));
			}
		});
	}

	public void showSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is made and reused. It cannot be cancelled by the user, so
				// dismissSpinner must close it.
				if (mSpinner == null) {
					mSpinner = new ProgressDialog(MainActivity.this);
					mSpinner.setMessage("Loading...");
					mSpinner.setIndeterminate(true);
					mSpinner.setCancelable(false);
				}
				mSpinner.show();
			}
		});
	}

	public void dismissSpinner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSpinner != null) {
					mSpinner.dismiss();
				}
			}
		});
	}

	public void openFacebookFriendPopup(final String pResponse, final String pMethod) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPopup(new FriendListPopup(MainActivity.this, pResponse, pMethod));
			}
		});
	}

	public void openFacebookRewardPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardForPostWallPopup == null) {
					mRewardForPostWallPopup = new RewardForPostWallPopup(MainActivity.this);
				}
				addPopup(mRewardForPostWallPopup);
			}
		});
	}

	public void openFacebookLogInFailPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mFacebookLogInFailPopup == null) {
					mFacebookLogInFailPopup = new FacebookLogInFailPopup(MainActivity.this);
				}
				addPopup(mFacebookLogInFailPopup);
			}
		});
	}

	/**
	 * The tip explanation has no button: a touch on it hides it.
	 */
	public void showTipExplain() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The listener is set once when the popup is first built. Hiding with GONE keeps
				// the popup attached, so addPopup shows it again.
				if (mTipExplainPopup == null) {
					mTipExplainPopup = new TipExplainPopup(MainActivity.this);
					mTipExplainPopup.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playSound(SoundType.PopupsCloseSound);
							v.setVisibility(View.GONE);
						}
					});
				}
				addPopup(mTipExplainPopup);
			}
		});
	}

	public void loadingPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingPopup == null) {
					mLoadingPopup = new LoadingPopup(MainActivity.this);
				}
				addPopup(mLoadingPopup);
			}
		});
	}

	public void invisibleLoadingPopup() {
		hidePopup(mLoadingPopup);
	}

	public void showVisitloadingPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mVisitLoadingPopup == null) {
					mVisitLoadingPopup = new VisitLoadingPopup(MainActivity.this);
				}
				addPopup(mVisitLoadingPopup);
			}
		});
	}

	public void hideVisitLoadingPopup() {
		hidePopup(mVisitLoadingPopup);
	}

	public void invisibleEnterLoadingPopup() {
		hidePopup(mEnterLoadingPopup);
	}

	/**
	 * GONE keeps the popup attached for reuse by addPopup. A popup that was never made (null) is
	 * ignored.
	 */
	private void hidePopup(final View pPopup) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pPopup != null) {
					// Runs on the UI thread even when hidePopup is called from elsewhere.
					pPopup.setVisibility(View.GONE);
				}
			}
		});
	}

	public void showRentevoNewsBanners(final int pAddressId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GvNews.showNewsBanner(pAddressId);
			}
		});
	}

	public void showToast(final String pMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	// =============================================================
	// Design mode
	// =============================================================

	public boolean isDesignMode() {
		return mDesignMode;
	}

	public void enterDesignMode(InteriorSprite pSprite, boolean pInsertion) {
		// Business stops and any long touch is cancelled before the hall changes mode.
		resetLongTouchCheckTimer();
		stopHallBusiness();
		// Set before the hall and the HUD switch, so that touches during the switch already see
		// design mode.
		mDesignMode = true;
		mMyHall.enterDesignMode(pSprite);
		mHUD.enterDesignMode(pInsertion);
	}

	public void enterDesignMode(boolean pInsertion) {
		enterDesignMode(null, pInsertion);
	}

	/**
	 * The hall starts business again itself; the new arrangement is saved.
	 */
	public void leaveDesignMode(InteriorSprite pSprite) {
		// The long-touch flag is cleared here, since the long touch that opened design mode may
		// still be marked.
		mDesignMode = false;
		mLongTouchChecked = false;
		mMyHall.leaveDesignMode(pSprite);
		mHUD.leaveDesignMode();
		saveGame();
	}

	public void increaseItemCountText(int pCount) {
		mItemCountInStore += pCount;
		updateInteriorPopup();
	}

	public void decreaseItemCountText() {
		// The count never goes below 0.
		if (mItemCountInStore > 0) {
			mItemCountInStore--;
		}
		updateInteriorPopup();
	}

	private void updateInteriorPopup() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShown(mInteriorPopupLayout)) {
					mInteriorPopupLayout.updateInteriorPopup();
				}
			}
		});
	}

	/**
	 * Adds (or takes back) an item's price to the arranged interior total of its currency; a total
	 * that reaches a higher grade raises the grade with its reward.
	 */
	public void updateArrangedInteriorPrice(boolean pAdd, int pItemType, String pItemNameRoot) {
		// An item with no local row changes nothing.
		final InteriorInfo info = InteriorInfo.getInfoFromLocalDB(this, pItemType, pItemNameRoot);
		if (info == null) {
			return;
		}
		// Example: removing an item costing 300 subtracts 300 from the total of its currency.
		final int price = pAdd ? info.price : -info.price;
		// cash_or_coin 0 means the price is in candy, and any other value means coins.
		if (info.cash_or_coin == 0) {
			mHUD.setPossessedInteriorTotalCandy(mHUD.getPossessedInteriorTotalCandy() + price);
		} else {
			mHUD.setPossessedInteriorTotalCoin(mHUD.getPossessedInteriorTotalCoin() + price);
		}
		// The grade is checked against the new total with a reward popup. It only ever rises, so
		// removing items never lowers it.
		checkRestaurantGrade(true);
	}

	private void checkRestaurantGrade(boolean pReward) {
		// The grade comes from the sum of both totals, so coin and candy prices count alike.
		final int grade = new RestaurantGrade().getRestaurantGradeByPolicy(
				mHUD.getPossessedInteriorTotalCoin() + mHUD.getPossessedInteriorTotalCandy());
		// Only a higher grade is stored. An equal or lower one leaves the HUD unchanged.
		if (grade > mHUD.getRestaurantGrade()) {
			mHUD.setRestaurantGrade(grade);
			// At scene load the grade is raised silently. Only changes made during play show the
			// grade-up popup.
			if (pReward) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final RestaurantGradeUpPopup popup = new RestaurantGradeUpPopup(MainActivity.this);
						popup.drawView();
						addPopup(popup);
					}
				});
			}
		}
	}

	// =============================================================
	// Save, visit, exit
	// =============================================================

	/**
	 * While the player is away the server pushes "food" when the first dish now cooking is done
	 * (cook-complete setting on); coming back takes that back.
	 */
	private void sendFoodComplete(boolean pPut) {
		// null means the request that cancels the push.
		String time = null;
		if (pPut) {
			// Long.MAX_VALUE stays as the value when no dish is cooking, which skips the request.
			long remain = Long.MAX_VALUE;
			for (Food food : new ArrayList<Food>(mMyHall.getFoodManager().getFoodList())) {
				if (food.getFoodState() == Food.FoodState_Cook) {
					remain = Math.min(remain, food.getRemainCookingTime());
				}
			}
			// No cooking dish, or the cook-complete setting switched off, sends nothing at all.
			if (remain == Long.MAX_VALUE || !mApp.getSettingElementFoodCompletion()) {
				return;
			}
			// The remaining time is in seconds. Example: 90 seconds from now is sent as now +
			// 90000 ms in TIME_FORMAT.
			time = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() + remain * 1000));
		}
		final String completeTime = time;
		// The id is the own restaurant's, even during a visit, since the push is for the player's
		// dishes.
		final int id = mRestaurantInfo.restaurant_id;
		// The network call runs on its own thread so that the pause and resume callbacks do not
		// wait for it. Errors are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GoldenMenuApiRequest request = new GoldenMenuApiRequest();
					request.httpRequest(completeTime == null ? request.getRequestForRemoveFoodComplete(id)
							: request.getRequestForPutFoodComplete("" + id, completeTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "FoodComplete").start();
	}

	/**
	 * Writes the restaurant and its context to the local database and then to the server, off the
	 * UI thread.
	 */
	public void saveGame() {
		// Each call starts a thread, and save is synchronized, so concurrent saves run one after
		// another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				save();
			}
		}, "SaveGame").start();
	}

	/**
	 * Local context first, then the server upload. An exception stops the upload and is only
	 * logged.
	 */
	private synchronized void save() {
		try {
			mMyHall.saveGmContext();
			new LoginManager(mApp, this).rsLogout(mRestaurantInfo, mMyHall);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isVisiting() {
		return mVisiting;
	}

	public int getVisitedRestaurantId() {
		return mVisitedRestaurantId;
	}

	/**
	 * Leaves the hall on screen for the friend's, whose context Hall.getFriendGmContext has just
	 * fetched.
	 */
	public void setVisitSetting(RestaurantInfo pInfo, String pName, int pLevel, int pFriendPopularityLevel,
			int pMyPopularityLevel, int pRestaurantId, String pAvatarName) {
		// The long touch and business of the hall being left are stopped before it unloads.
		resetLongTouchCheckTimer();
		stopHallBusiness();
		// A visit that leads straight into another keeps mEndGameMillisTime and the saved camera
		// from the first departure.
		if (mVisitedHall != null) {
			// From one friend straight to another: the tips left here go first, as at home.
			mHUD.saveTip();
		} else {
			saveCamera();
			// What the own hall sells from now on is counted when the player comes back.
			mEndGameMillisTime = System.currentTimeMillis();
		}
		// Either the own hall or the previous friend's hall is unloaded.
		getCurrentHall().unloadResources();

		// Visiting state is set before the new hall loads, so its loading already sees a visit.
		mVisiting = true;
		mVisitedRestaurantId = pRestaurantId;
		// Built as visited (true) on a fresh scene, which loadHall attaches in place of the old
		// one.
		mVisitedHall = new MyHall(this, newHallScene(), true, pInfo);
		loadHall(mVisitedHall);
		// Zeroed after the visited hall loads, so nothing reported during that load is later
		// credited as the own hall's earnings.
		mEarnedMoneyWhenOut = 0;
		mVisitedHall.enterVisitingMode();
		// Asks with the friend's id and the player's id, as in getFriendReceivedTipCount.
		mMyHall.getPreviousTipCountFromServer(pRestaurantId, mRestaurantInfo.restaurant_id);

		mHUD.enterVisitingMode();
		mHUD.setFriendTitle(pName);
		mHUD.setFriendLevel(pLevel);
		mHUD.setFriendPopularty(pFriendPopularityLevel, pMyPopularityLevel);
		mHUD.setFriendRestaurantGrade(pInfo);
		mHUD.setFriendVisitorCount(pInfo);
		mHUD.setFriendAvatar(pAvatarName);
		mHUD.setFriendPopularityProgressBarWidth();
		// A friend's hall always opens centred at zoom 1; the player's own camera stays saved in
		// the application object.
		centerCamera();
		mVisitedHall.startBusiness();

		addPopup(new VisitGreetingPopupLayout(this, pName));
	}

	/**
	 * Back home: the visited hall goes and the own hall comes back with what it sold meanwhile.
	 */
	public void leaveVisiting() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second call, or a call when no visit is running, does nothing.
				if (mVisitedHall == null) {
					return;
				}
				resetLongTouchCheckTimer();
				stopHallBusiness();
				mVisitedHall.unloadResources();
				mVisitedHall = null;
				mVisiting = false;
				mVisitedRestaurantId = 0;
				mHUD.leaveVisitingMode();

				// Zeroed before the own hall reloads, so only what the reload reports for the time
				// away is credited just below.
				mEarnedMoneyWhenOut = 0;
				// The own hall's resources were unloaded when the visit began, so they are loaded
				// again here.
				loadHall(mMyHall);
				restoreCamera();
				// Runs after the camera is restored, so the comeback popup shows over the player's
				// own view.
				creditEarnedMoney();
				mMyHall.startBusiness();
				// One visit reward a day, given at home: the HUD takes no coins while visiting.
				// Its OK stamps the visit.
				final String visitTimestamp = mMyHall.getGmContext().getVisitTimestamp();
				if (visitTimestamp == null || !visitTimestamp.startsWith(GmContext.now("yyyy-MM-dd"))) {
					addPopup(new VisitRewardPopupLayout(MainActivity.this, VISIT_REWARD_COIN, VISIT_REWARD_EXP));
				}
			}
		});
	}

	/**
	 * Back, then OK: the game is saved, the title learns that the game ended, and both close.
	 */
	public void exitGame() {
		// Business stops at once on the UI thread, while the save runs on its own thread.
		stopHallBusiness();
		new Thread(new Runnable() {
			@Override
			public void run() {
				save();
				// The database closes only after the save has finished, on the same thread.
				DatabaseOpenHelper.getInstance(MainActivity.this).close();
			}
		}, "ExitGame").start();
		// RESULT_OK tells the title activity that the game ended, before this activity finishes.
		setResult(RESULT_OK);
		finish();
	}
}
