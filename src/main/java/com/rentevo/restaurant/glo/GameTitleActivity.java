/*
 * Runs the title screen of an AndEngine game and takes the player either into the game or to
 * restaurant selection. The first onCreate in a process sets up the news, gift and live SDKs. The
 * engine callbacks then build an 800x480 landscape scene with a background, a spinner, a blinking
 * "touch" prompt and a reset button. A tap on the background checks the expansion file and
 * connectivity, then runs LoginTask on a worker thread under a 30-second timer. LoginTask checks
 * the server notice and version, resolves the user and restaurant ids, and calls
 * startNextActivity, which opens SelectRestaurantActivity or fills the application state and
 * launches MainActivity. The reset button runs InitializeTask, which resolves the restaurant id
 * and opens a result popup.
 */
package com.rentevo.restaurant.glo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.rentevo.lib.news.GvNews;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.GvViewController;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;
import com.rentevo.nexus2.live.RentevoLiveButton;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.localdb.DatabaseOpenHelper;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.popup.ExitTitlePopup;
import com.rentevo.restaurant.glo.restaurant.popup.InitializeFailPopup;
import com.rentevo.restaurant.glo.restaurant.popup.InitializePopup;
import com.rentevo.restaurant.glo.restaurant.popup.InitializeWarningPopup;
import com.rentevo.restaurant.glo.restaurant.popup.NetworkWarningPopup;
import com.rentevo.restaurant.glo.util.SystemUtil;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Extends AndEngine's LayoutGameActivity, which calls onLoadEngine, onLoadResources, onLoadScene
 * and onLoadComplete in that order and mounts the render surface given by getRenderSurfaceViewID
 * inside the layout given by getLayoutID.
 */
public class GameTitleActivity extends LayoutGameActivity {

	public static boolean registrationFlags = true;

	/**
	 * Logical scene size. The hard-coded positions in onLoadScene (centre 400/240, bottom row 480
	 * - 20, right edge 800 - 50) assume these 800x480 values.
	 */
	private int CAMERA_WIDTH = 800;
	private int CAMERA_HEIGHT = 480;

	private static final String TAG = "GameTitleActivity";

	private int count = 0;

	/**
	 * Static, so it outlives recreation of this activity within the process. While it is false,
	 * onCreate runs the SDK setup and onStart starts the gift session.
	 */
	private static boolean isRentevoLogicStart = false;

	/**
	 * Set to true in startNextActivity just before MainActivity is launched, and nothing in this
	 * class sets it back. While it is true, onCreate skips all setup, onPause leaves the sprites
	 * alone and the Back key does nothing.
	 */
	private static boolean isMainActivityStart = false;

	/**
	 * Copied from the application by getSleepTime. The last and attend stamps go to MainActivity
	 * as extras; the visit stamp is only stored here.
	 */
	private String last_time_stamp = null;
	private String attend_time_stamp = null;

	private String visit_time_stamp = null;
	/**
	 * Created lazily by showProgressDlg and reused on later calls. hideProgressDlg and the
	 * 60-second safety timer dismiss the same instance.
	 */
	private ProgressDialog dialog;
	private NetworkStateChangeReceiver mNetworkStateChangeReceiver;

	public static final int RenteVo_News_AddressID_KT_TOPDOWN = 1274;
	public static final int RenteVo_News_AddressID_SKT_TOPDOWN = 1271;
	public static final int RenteVo_News_AddressID_LGT_TOPDOWN = 1277;

	// kt마켓, 티스토어 및 gglobal
	public static final String RenteVo_News_AppID_KT = "YOUR_GVNEWS_APP_ID_KT";
	public static final String RenteVo_News_AppID_SKT = "YOUR_GVNEWS_APP_ID_SKT";
	public static final String RenteVo_News_AppID_LGT = "YOUR_GVNEWS_APP_ID_LGT";

	public static final int RenteVo_News_AddressID_KT_Full_1 = 1272;
	public static final int RenteVo_News_AddressID_SKT_Full_1 = 1269;
	public static final int RenteVo_News_AddressID_LGT_Full_1 = 1275;

	public static final int RenteVo_News_AddressID_KT_Full_2 = 1273;
	public static final int RenteVo_News_AddressID_SKT_Full_2 = 1270;
	public static final int RenteVo_News_AddressID_LGT_Full_2 = 1276;

	public static final String RenteVo_News_AppID_Global = "YOUR_GVNEWS_APP_ID_GLOBAL";
	/**
	 * Full_1 is shown when loading completes and TOPDOWN is shown 2500 ms later.
	 * hideRentevoNewsBanners hides the two of them together.
	 */
	public static final int RenteVo_News_AddressID_Global_Full_1 = 1393;
	public static final int RenteVo_News_AddressID_Global_Full_2 = 1394;
	public static final int RenteVo_News_AddressID_Global_TOPDOWN = 1395;

	/**
	 * Loops a full turn of the spinner. Registered on mLoadingProgressSprite at the end of
	 * onLoadScene.
	 */
	private LoopEntityModifier rotationEntityModifier;

	/**
	 * Loops a fade of the touch prompt from opaque to transparent, which makes it blink.
	 */
	private LoopEntityModifier alphaEntityModifier;

	private FrameLayout frameLayout;

	// Background Sprite, Texture
	private Sprite mBackgroundSprite;
	private BitmapTextureAtlas mBackgroundTexture;
	private TextureRegion mBackgroundTextureRegion;

	/**
	 * Visible only while a login is in progress. It is a child of the background sprite, so its
	 * position is relative to that sprite.
	 */
	private Sprite mLoadingProgressSprite;
	private BitmapTextureAtlas mLoadingProgressTexture;
	private TextureRegion mLoadingProgressTextureRegion;

	// touch
	private Sprite mTouchTextSprite;
	private BitmapTextureAtlas mTouchTextTexture;
	private TextureRegion mTouchTextTextureRegion;

	// initialize
	private AnimatedSprite mInitializeButtonSprite;
	private BitmapTextureAtlas mInitializeButtonTextureAtlas;
	/**
	 * Holds two tiles side by side: tile 0 for the normal state and tile 1 for the pressed state.
	 */
	private TiledTextureRegion mInitializeButtonTextureRegion;

	// Rentevo Company Name Font
	private ChangeableText mCompanyText;
	private Font mCompanyFont;
	private BitmapTextureAtlas mCompanyFontTexture;

	// Version Text
	private ChangeableText mVersionText;
	private Font mVersionFont;
	private BitmapTextureAtlas mVersionFontTexture;

	private Scene mMainScene;

	/**
	 * Gates taps on the background. It becomes false once the expansion data is known to be
	 * unpacked. The no-network branch, the login timeout, loginFail and a successful MainActivity
	 * launch set it back to true.
	 */
	private boolean isClickable = true;
	/**
	 * The matching timeout timer cancels this task 30 seconds after the tap. A new task is created
	 * on each tap because an AsyncTask instance can be executed only once.
	 */
	private LoginTask loginTask = null;
	private InitializeTask initializeTask = null;

	/**
	 * Fill-parent params for the overlay popups added through addContentView. Assigned only in the
	 * first-launch branch of onCreate.
	 */
	private ViewGroup.LayoutParams layoutParams = null;

	private ZoomCamera mZoomCamera;

	/**
	 * Non-null while an exit popup has been added. exitTitlePopup creates one only when this is
	 * null, and setExitTitlePopup lets other code replace or clear it.
	 */
	private ExitTitlePopup mExitTitlePopup = null;

	/**
	 * Dismisses the progress dialog after 60 seconds. hideProgressDlg and onDestroy cancel it
	 * first.
	 */
	private Timer mProgressTimer = null;
	/**
	 * Fires 30 seconds after a login starts unless LoginTask, loginFail or exitGame cancels it
	 * first.
	 */
	private Timer loginTimeoutTimer = null;
	private Timer initializeTimeoutTimer = null;
	/**
	 * Delays the top banner by 2500 ms. Cancelled by hideRentevoNewsBanners or onDestroy.
	 */
	private Timer mShowNewsBannerTimer = null;

	// 초기화 버튼 Popup 관련 변수
	private InitializeFailPopup mInitializeFailPopup = null;
	private InitializePopup mInitializePopup = null;
	private InitializeWarningPopup mInitializeWarningPopup = null;

	/**
	 * Describes one expected expansion file: main or patch, the version code it was uploaded
	 * against, and its exact size, which the delivery check compares against.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Lists a single main file, so expansionFilesDelivered checks only that file's name and size.
	 */
	private static final XAPKFile[] xAPKS = {
			new XAPKFile(true, // true signifies a main file
					200, // the version of the APK that the file was uploaded
							// against
					84955580L // the length of the file in bytes
			) };

	private void setRentevoLogicStart(boolean isStart) {
		isRentevoLogicStart = isStart;
	}

	private boolean getRentevoLogicStart() {
		return isRentevoLogicStart;
	}

	private void setMainActivityStart(boolean isStart) {
		isMainActivityStart = isStart;
	}

	/**
	 * Public and static, so code outside this activity can read whether the game proper has been
	 * entered.
	 */
	public static boolean getMainActivityStart() {
		return isMainActivityStart;
	}

	public void setExitTitlePopup(ExitTitlePopup exitTitlePopup) {
		mExitTitlePopup = exitTitlePopup;
	}

	/**
	 * Created lazily on first show and reused after that. hideUnZipProgressDlg dismisses both
	 * dialogs.
	 */
	private ProgressDialog download_Dialog, unzip_Dialog;

	/**
	 * The package versionName, read in the first onCreate. LoginTask reads the package info itself
	 * when this is still null.
	 */
	public String appVersion = null;
	private android.app.Activity myActivity = this;

	/**
	 * Builds "width x height" from the display metrics; a 1280 by 720 screen gives "1280x720". The
	 * result is passed to the news connect call.
	 */
	private String getResolution() {
		return getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		Log.v(TAG, "onCreate");
		super.onCreate(pSavedInstanceState);

		// Once MainActivity has been launched, a recreated title screen skips the transition, the
		// notification cleanup and every SDK call below.
		if (!getMainActivityStart()) {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			// 모든 Notification을 cancel한다.
			NotificationManager notiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// These notification ids are drawable resource ids, so they must match the ids used
			// when the notifications were posted.
			notiMgr.cancel(R.drawable.bakery);
			notiMgr.cancel(R.drawable.bg_full);
			notiMgr.cancel(R.drawable.bg_greeting);
			notiMgr.cancel(R.drawable.bg_pop_big);

			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			// isRentevoLogicStart is set in onStart, after this first onCreate, so the SDK setup
			// runs once per process. appVersion is set only here.
			if (!getRentevoLogicStart()) {
				try {
					appVersion = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e) {
					appVersion = "1.0.0";
				}
				// The controller must be initialized before it is attached to the title layout's
				// root view group.
				GvViewController.shared().initialize(myActivity);
				GvViewController
						.shared()
						.addToTargetViewGroup(
								(ViewGroup) findViewById(R.id.game_title_activity));

				// Registers both banner address ids before connect. onLoadComplete and
				// hideRentevoNewsBanners later show and hide the same two ids.
				GvNews.addNewsBannerAddressId(myActivity,
						GameTitleActivity.RenteVo_News_AddressID_Global_TOPDOWN,
						2, 0);

				GvNews.addNewsBannerAddressId(myActivity,
						GameTitleActivity.RenteVo_News_AddressID_Global_Full_1,
						1, -1);

				GvNews.connect(GameTitleActivity.this, RenteVo_News_AppID_Global,
						appVersion, "1", getResolution());

				// Rentevo Gift
				RentevoGift.connect(this, "YOUR_RENTEVO_GIFT_APP_ID",
						GvProfileData.getGid(), GvProfileData.getSale_cd(),
						GvProfileData.getCompany());
				// The gid shown in this log is the same value passed to the gift and live SDKs.
				Log.d(TAG,
						"GvProfileData.getGid() : "
								+ GvProfileData.getGid());

				// Rentevo Live
				RentevoLive.shared().initialize(this,
						GvProfileData.getGid(), GvProfileData.getSale_cd(),
						GvProfileData.getCompany());

				// Passes the phone number, device and Android ids, model, OS version, language and
				// carrier name to the live SDK.
				RentevoLive.shared().setVerificationInfo(
						GvUtils.getPhoneNumber(this),
						GvUtils.getDeviceID(this),
						GvUtils.getAndroidID(this),
						GvUtils.getPhoneModel(), GvUtils.getOsVersion(),
						GvUtils.getLanguage(this),
						GvUtils.getCarrierName(this));

				// The button handles its own clicks. It is then given to the live SDK, which
				// checks the saved login before showing it.
				RentevoLiveButton liveButton = (RentevoLiveButton) findViewById(R.id.buttonLive);
				liveButton.setOnClickListener(liveButton);

				RentevoLive.shared().setLiveButton(liveButton);
				RentevoLive.shared().checkLogin();
				RentevoLive.shared().showLiveButton();
			}
		}
	}

	@Override
	public Engine onLoadEngine() {
		Log.v(TAG, "onLoadEngine");
		// touch to zoom setting
		this.mZoomCamera = new ZoomCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		this.mZoomCamera.setZoomFactor(1);
		// The first argument requests full screen. FillResolutionPolicy stretches the scene to
		// fill the surface without keeping the aspect ratio.
		final EngineOptions theEngineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.LANDSCAPE,
				new FillResolutionPolicy(), this.mZoomCamera);

		final Engine engine = new Engine(theEngineOptions);

		try {
			// MultiTouchController's constructor throws MultiTouchException on platforms without
			// multi-touch APIs. In either failure case the engine keeps its default touch
			// controller and only a toast is shown.
			if (MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
			}
			else {
				Toast.makeText(
						this,
						"Sorry your device does NOT support MultiTouch!\n\n(No PinchZoom is possible!)",
						Toast.LENGTH_LONG).show();
			}
		}
		catch (final MultiTouchException e) {
			Toast.makeText(
					this,
					"Sorry your Android Version does NOT support MultiTouch!\n\n(No PinchZoom is possible!)",
					Toast.LENGTH_LONG).show();
		}

		return engine;
	}

	@Override
	public void onLoadResources() {
		Log.v(TAG, "onLoadResources");

		/** Texture Load */
		// 1. create texture used
		this.mBackgroundTexture = new BitmapTextureAtlas(1024, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mLoadingProgressTexture = new BitmapTextureAtlas(64, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mTouchTextTexture = new BitmapTextureAtlas(256, 32,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mInitializeButtonTextureAtlas = new BitmapTextureAtlas(512, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// 2. assign bitmap image
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		this.mBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mBackgroundTexture, this,
						"game_title.png", 0, 0);
		this.mLoadingProgressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mLoadingProgressTexture, this,
						"loading.png", 0, 0);

		// localized assets: Korean in gfx/ui/, others in gfx/ui/en/
		if (getResources().getConfiguration().locale.getLanguage()
				.equals("ko")) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		}
		else {
			BitmapTextureAtlasTextureRegionFactory
					.setAssetBasePath("gfx/ui/en/");
		}

		this.mTouchTextTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(this.mTouchTextTexture, this, "touch.png", 0, 0);

		// Splits reset_bt.png into 2 columns and 1 row; AnimatedSprite selects between the two
		// tiles.
		this.mInitializeButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mInitializeButtonTextureAtlas, this,
						"reset_bt.png", 0, 0, 2, 1);

		// Both fonts use size 18, antialiasing and white at alpha 192.
		FontFactory.setAssetBasePath("font/");
		this.mCompanyFontTexture = new BitmapTextureAtlas(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mCompanyFont = FontFactory.createFromAsset(mCompanyFontTexture,
				this, "HYKANB.ttf", 18, true, Color.argb(192, 255, 255, 255));

		this.mVersionFontTexture = new BitmapTextureAtlas(128, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mVersionFont = FontFactory.createFromAsset(mVersionFontTexture,
				this, "HYKANB.ttf", 18, true, Color.argb(192, 255, 255, 255));

		// Each atlas must be handed to the texture manager before its regions can be drawn.
		this.mEngine.getTextureManager().loadTexture(this.mBackgroundTexture);
		this.mEngine.getTextureManager().loadTexture(
				this.mLoadingProgressTexture);
		this.mEngine.getTextureManager().loadTexture(this.mTouchTextTexture);
		this.mEngine.getTextureManager().loadTexture(this.mCompanyFontTexture);
		this.mEngine.getTextureManager().loadTexture(this.mVersionFontTexture);
		this.mEngine.getTextureManager().loadTexture(
				this.mInitializeButtonTextureAtlas);

		// The fonts are also registered with the font manager, which draws their glyphs into the
		// font atlases loaded above.
		this.getFontManager().loadFont(this.mCompanyFont);
		this.getFontManager().loadFont(this.mVersionFont);

	}

	@Override
	public void onUnloadResources() {
		Log.d(TAG, "onUnloadResources");
		super.onUnloadResources();
	}

	@Override
	public Scene onLoadScene() {
		Log.v(TAG, "onLoadScene");

		this.mEngine.registerUpdateHandler(new FPSLogger());

		this.mMainScene = new Scene();
		this.mMainScene.setBackground(new ColorBackground(0.09804f, 0.6274f,
				0.8784f));
		// With front-to-back traversal, the reset button registered later is asked before the
		// background. Because both handlers return true, a touch stops at the first area hit.
		// Binding keeps later move and up events on the area that got the down event.
		this.mMainScene.setOnAreaTouchTraversalFrontToBack();
		this.mMainScene.setTouchAreaBindingEnabled(true);

		this.mBackgroundSprite = new Sprite(0, 0, this.mBackgroundTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Only a down event acts, and only while isClickable is true. Every other event is
				// still consumed by the return true below.
				if (pSceneTouchEvent.isActionDown() && isClickable) {
					final boolean expansionFilesDelivered = expansionFilesDelivered();

					Log.d(TAG, "expansionFilesDelivered : "
							+ expansionFilesDelivered);

					if (expansionFilesDelivered) {
						// When the expansion file exists but the application has not yet recorded
						// an unpack, DownloaderActivity is opened. isClickable stays true in that
						// case, so the player can tap again afterwards.
						if (((GoldenMenuApplication) getApplicationContext())
								.getUnzipCheck()) {
							isClickable = false;
						}
						else {
							Intent intent = new Intent(GameTitleActivity.this,
									DownloaderActivity.class);
							startActivity(intent);
							return true;
						}
					}
					else {// 다운로드 없이 처음부터 게임 실행한 경우
						Intent intent = new Intent(GameTitleActivity.this,
								DownloaderActivity.class);
						startActivity(intent);
						return true;
					}

					// Without an active connection, the warning popup opens and taps are
					// re-enabled. isClickable was set to false only a few lines earlier.
					if (!isNetAvailable()) {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
						isClickable = true;
					}
					else {
						mLoadingProgressSprite.setVisible(true);
						mTouchTextSprite.setVisible(false);

						loginTask = new LoginTask();
						loginTask.execute(0);

						// If LoginTask has not cancelled this timer within 30 s (30 * 1000 = 30000
						// ms), the timer cancels the task, restores the idle sprites and shows the
						// server-failure toast.
						loginTimeoutTimer = new Timer();
						final TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								if (loginTask != null) {
									loginTask.cancel(true);
									mLoadingProgressSprite.setVisible(false);
									mTouchTextSprite.setVisible(true);
									isClickable = true;
									showToast(getResources()
											.getString(
													R.string.gametitle_toast_msg_server_fail));
								}
							}
						};
						loginTimeoutTimer.schedule(timerTask, 30 * 1000);
					}
				}
				return true;
			}
		};

		this.mMainScene.attachChild(this.mBackgroundSprite);
		this.mMainScene.registerTouchArea(this.mBackgroundSprite);

		// The 32-character placeholder only fixes the text's capacity; the string set afterwards
		// must fit within it.
		this.mCompanyText = new ChangeableText(0, 0, this.mCompanyFont, "",
				HorizontalAlign.CENTER, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX"
						.length());
		this.mMainScene.attachChild(this.mCompanyText);
		this.mCompanyText.setText("\u24d22012 EXAMPLE STUDIO INC.");
		// Centres the text on x = 400 with a 4-pixel shift left and places it 20 px above the
		// bottom. A 200-px-wide text lands at x = 296, y = 460.
		this.mCompanyText.setPosition(400 - this.mCompanyText.getWidth() / 2
				- 4, 480 - 20);

		this.mVersionText = new ChangeableText(800 - 50, 480 - 20,
				this.mVersionFont, "", HorizontalAlign.CENTER,
				"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX".length());
		this.mMainScene.attachChild(this.mVersionText);

		// Used when the package lookup fails, so the label always has text.
		String version = "1.0.0";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e1) {
		}
		this.mVersionText.setText(version);

		// Centres the spinner on (400, 240). With a 64x64 region it is placed at (368, 208).
		this.mLoadingProgressSprite = new Sprite(400
				- this.mLoadingProgressTextureRegion.getWidth() / 2, 240
				- this.mLoadingProgressTextureRegion.getHeight() / 2,
				this.mLoadingProgressTextureRegion);
		this.mLoadingProgressSprite.setVisible(false);
		this.mBackgroundSprite.attachChild(this.mLoadingProgressSprite);

		this.mTouchTextSprite = new Sprite(400 - mTouchTextTextureRegion.getWidth() / 2,
				440, mTouchTextTextureRegion);
		this.mBackgroundSprite.attachChild(this.mTouchTextSprite);

		// Sits on the left edge, one and a half tile heights above the bottom. With a 64-px tile,
		// y = 480 - 96 = 384.
		this.mInitializeButtonSprite = new AnimatedSprite(0, CAMERA_HEIGHT
				- 1.5f * this.mInitializeButtonTextureRegion.getHeight(),
				this.mInitializeButtonTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Shows the pressed tile on down. Up restores the normal tile and starts the work;
				// touch binding delivers the up even if the finger has slid off the button.
				if (pSceneTouchEvent.isActionDown()) {
					setCurrentTileIndex(1);

				}
				else if (pSceneTouchEvent.isActionUp()) {
					setCurrentTileIndex(0);

					if (!isNetAvailable()) {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
					}
					else {
						// The progress dialog has its own 60-second timer, while this task gets
						// the shorter 30-second timeout below. Either timer can close the dialog
						// first.
						showProgressDlg();
						initializeTask = new InitializeTask();
						initializeTask.execute(0);

						initializeTimeoutTimer = new Timer();
						final TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								if (initializeTask != null) {
									initializeTask.cancel(true);
									hideProgressDlg();
									showToast(getResources()
											.getString(
													R.string.gametitle_toast_msg_server_fail));
								}
							}
						};
						initializeTimeoutTimer.schedule(timerTask, 30 * 1000);
					}

				}
				return true;
			}
		};

		this.mInitializeButtonSprite.setVisible(true);

		this.mBackgroundSprite.attachChild(this.mInitializeButtonSprite);

		this.mMainScene.registerTouchArea(this.mInitializeButtonSprite);

		// One full turn takes 1.3 seconds, around the centre of the spinner's region.
		this.rotationEntityModifier = new LoopEntityModifier(
				new RotationAtModifier(
						1.3f,
						0,
						360,
						this.mLoadingProgressTextureRegion.getWidth() / 2,
						this.mLoadingProgressTextureRegion.getHeight() / 2));

		// Fades from alpha 1 to 0 over one second, then restarts.
		this.alphaEntityModifier = new LoopEntityModifier(new AlphaModifier(1,
				1, 0));
		this.mLoadingProgressSprite.registerEntityModifier(rotationEntityModifier);
		this.mTouchTextSprite.registerEntityModifier(alphaEntityModifier);

		return this.mMainScene;
	}

	@Override
	public void onLoadComplete() {
		Log.v(TAG, "onLoadComplete");
		// GvNews Banner Show
		showRentevoNewsBanners(RenteVo_News_AddressID_Global_Full_1);

		// The full banner shows on load and the top banner 2500 ms later. hideRentevoNewsBanners
		// or onDestroy cancels this timer if login leaves the screen first.
		mShowNewsBannerTimer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				showRentevoNewsBanners(RenteVo_News_AddressID_Global_TOPDOWN);
			}
		};
		mShowNewsBannerTimer.schedule(timerTask, 2500);
	}

	/**
	 * Runs on a worker thread. getRestaurantIdByUserId returns -2 for a network or unknown
	 * failure, -1 or 0 when there is no restaurant, and a positive id otherwise. Each outcome
	 * opens its popup through runOnUiThread, because popups add views.
	 */
	private class InitializeTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		public Void doInBackground(Integer... params) {

			// With no cached user id, the Android id becomes the user id and is stored in the
			// application before the lookup.
			if (((GoldenMenuApplication) getApplicationContext())
					.getMyUserId() == null) {
				String userId = SystemUtil.getAndroidID(GameTitleActivity.this);
				if (userId != null) {
					((GoldenMenuApplication) getApplicationContext())
							.setMyUsesrId(userId);
					final int restaurantId = getRestaurantIdByUserId(userId);
					if (restaurantId == -2) {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
					}
					else {
						if (restaurantId == -1 || restaurantId == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String comment = getResources().getString(
											R.string.initialize_fail_comment);
									openInitializeFailPopup(comment);
								}
							});

						}
						else {
							((GoldenMenuApplication) getApplicationContext())
									.setMyRestaurantId(restaurantId);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String comment = getResources().getString(
											R.string.initialize_comment);
									openInitializePopup(restaurantId, comment);
								}
							});

						}
					}
				}
				else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String comment = getResources().getString(
									R.string.initialize_fail_comment);
							openInitializeFailPopup(comment);
						}
					});
				}

			}
			else {
				final int myRestaurantId = getRestaurantIdByUserId(((GoldenMenuApplication) getApplicationContext())
						.getMyUserId());
				if (myRestaurantId == -2) {
					Intent intent = new Intent(GameTitleActivity.this,
							NetworkWarningPopup.class);
					startActivity(intent);
				}
				else if (myRestaurantId == -1 || myRestaurantId == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String comment = getResources().getString(
									R.string.initialize_fail_comment);
							openInitializeFailPopup(comment);
						}
					});

				}
				else {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String comment = getResources().getString(
									R.string.initialize_comment);
							openInitializePopup(myRestaurantId, comment);
						}
					});
				}
			}
			// Runs after the popups are queued, whatever the outcome, so the timeout cannot also
			// toast. The dialog is hidden here too.
			if (initializeTimeoutTimer != null) {
				initializeTimeoutTimer.cancel();
			}

			hideProgressDlg();
			return null;
		}
	}

	/**
	 * Runs on a worker thread after a background tap. Every exit path either starts the next
	 * screen or calls loginFail, which restores the tappable idle state.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		public Void doInBackground(Integer... params) {

			// When the notice request itself fails, the version check is skipped entirely and
			// login continues.
			boolean isGetNotice = RequestForNotice();
			if (isGetNotice) {
				String lastestVersion = noticeInfoMap.get("version");
				String currentVersion = appVersion;
				if (currentVersion == null) {
					try {
						currentVersion = getPackageManager().getPackageInfo(
								getPackageName(), 0).versionName;
					}
					catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}

				if (lastestVersion != null && currentVersion != null) {
					try {
						// Versions are compared segment by segment as integers, missing segments
						// counting as 0. A parse failure is logged and login continues.
						int versionOrder = compareVersions(lastestVersion, currentVersion);

						// For example, latest "1.2" against current "1.1.9" compares 1 = 1, then 2
						// > 1. The result is 1, so the notice dialog opens and login stops.
						if (versionOrder > 0) {
							showDialog();
							loginFail();
							return null;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					// A notice without a version, or an unreadable current version, is treated as
					// a network problem and stops the login.
					try {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
						loginFail();
						return null;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (((GoldenMenuApplication) getApplicationContext())
					.getMyUserId() == null) {
				String userId = SystemUtil.getAndroidID(GameTitleActivity.this);
				Log.d(TAG, "userId : " + userId);

				if (userId != null) {
					((GoldenMenuApplication) getApplicationContext())
							.setMyUsesrId(userId);

					// A result of -1 or 0 is still stored, and startNextActivity then routes any
					// id of 0 or below to restaurant selection.
					final int restaurantId = getRestaurantIdByUserId(userId);

					if (restaurantId == -2) {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
						loginFail();
					}
					else {
						((GoldenMenuApplication) getApplicationContext())
								.setMyRestaurantId(restaurantId);
						startNextActivity(restaurantId);
					}
				}
				else {
					loginFail();
				}
			}
			else {
				// A positive restaurant id cached in the application skips the server lookup.
				int myRestaurantId = ((GoldenMenuApplication) getApplicationContext())
						.getMyRestaurantId();

				if (myRestaurantId <= 0) {
					final int restaurantId = getRestaurantIdByUserId(((GoldenMenuApplication) getApplicationContext())
							.getMyUserId());
					if (restaurantId == -2) {
						Intent intent = new Intent(GameTitleActivity.this,
								NetworkWarningPopup.class);
						startActivity(intent);
						loginFail();
					}
					else {
						((GoldenMenuApplication) getApplicationContext())
								.setMyRestaurantId(restaurantId);
						startNextActivity(restaurantId);
					}
				}
				else {
					startNextActivity(myRestaurantId);
				}
			}

			// Cancels the timeout after the normal paths. The early returns above rely on
			// loginFail to cancel it instead.
			if (loginTimeoutTimer != null) {
				loginTimeoutTimer.cancel();
			}

			return null;
		}
	}

	/**
	 * Compares dotted numeric versions and returns -1, 0 or 1. Missing segments count as 0, so "2"
	 * equals "2.0", and "1.10" is greater than "1.9" because 10 > 9. A non-numeric segment throws
	 * NumberFormatException.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Returns -1 for a null user id, for a "Fail" result, or for "OK" without restaurant info. It
	 * returns -2 for a "timeout" response or any other result code, and the server's restaurant id
	 * otherwise. On success it also stores coin, cash and interior totals in the application.
	 */
	private int getRestaurantIdByUserId(String userId) {
		int restaurantId = -1;

		if (userId == null) {
			return restaurantId;
		}
		else {
			GoldenMenuApiRequest webServer = new GoldenMenuApiRequest();

			String response = "";
			try {
				HttpRequestBase request = webServer
						.getRequestForFindGdIdByUserId(userId);

				response = webServer.httpRequest(request);

				if (response.equals("timeout")) {
					restaurantId = -2;
					return restaurantId;
				}

			}
			catch (ClientProtocolException e1) {
				// After a transport exception, the response stays "" and is still handed to the
				// parser. The parser's result code then decides the returned value.
				e1.printStackTrace();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
			final GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse(
					((GoldenMenuApplication) getApplicationContext()), response);
			String resultValue = goldenMenuApiResponse.reqeustResult();

			if (resultValue.equals("OK")) {
				RestaurantInfo restaurantInfo = goldenMenuApiResponse
						.getMyRestaurandInfoFromServer();

				if (restaurantInfo != null) {
					GoldenMenuApiResponse.mGoldenMenuApplication
							.setRestaurantCoin(restaurantInfo.coin);
					GoldenMenuApiResponse.mGoldenMenuApplication
							.setRestaurantCash(restaurantInfo.cash);
					GoldenMenuApiResponse.mGoldenMenuApplication
							.setRestaurantInteriaCoin(restaurantInfo.possessed_interior_total_coin);
					GoldenMenuApiResponse.mGoldenMenuApplication
							.setRestaurantInteriaCash(restaurantInfo.possessed_interior_total_candy);
					restaurantId = restaurantInfo.restaurant_id;
				}
			}
			else if (resultValue.equals("Fail")) {
				restaurantId = -1;
			}
			else {
				restaurantId = -2;
			}
		}
		return restaurantId;
	}

	/**
	 * Called on LoginTask's worker thread. An id of 0 or below opens restaurant selection. A
	 * positive id fetches the save index, logs in with it, loads the locally stored context,
	 * copies its timestamps and settings into the application, and launches MainActivity.
	 */
	public void startNextActivity(int pRestaurantId) {
		// Restaurant Id Check
		if (pRestaurantId == -2) { // 네트워크연결 오류
			return;
		}
		if (pRestaurantId <= 0) {
			// 식당을 가지고 있지 않을 시 SelectRestaurantActivity로 진입
			Intent intent = new Intent(GameTitleActivity.this,
					SelectRestaurantActivity.class);
			// NO_HISTORY keeps the selection screen off the back stack once the player leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("profileBundle",
					getIntent().getBundleExtra("profileBundle"));
			startActivity(intent);
			hideRentevoNewsBanners();
			loginFail();
		}
		else {
			// RestaurantId를 가지고 있을 시 MainActivity로 진입
			int restaurantId = ((GoldenMenuApplication) getApplicationContext())
					.getMyRestaurantId();

			// A null index covers a timeout, a transport error or a non-OK result. All of these
			// are shown as a network warning.
			String saveIndex = requestForSaveIndex(restaurantId);
			if (saveIndex == null) {
				Intent intent = new Intent(GameTitleActivity.this,
						NetworkWarningPopup.class);
				startActivity(intent);
				loginFail();
			}
			else {
				int index = 0;
				try {
					index = Integer.parseInt(saveIndex);
				}
				catch (Exception e) {
					e.printStackTrace();
					showToast(getResources().getString(
							R.string.gametitle_toast_msg_login_fail));
					loginFail();
					return;
				}

				LoginManager loginManager = new LoginManager(
						(GoldenMenuApplication) getApplicationContext(), this);
				// Logs in with the restaurant id and the parsed save index. A false result ends
				// the login with a toast.
				boolean result = loginManager.rsLogin(restaurantId, index);

				if (result == false) {
					showToast(getResources().getString(
							R.string.gametitle_toast_msg_login_fail));
					loginFail();
				}
				else {
					// 1. Local Database read
					GmContextInfo gmContextInfo = GmContextInfo
							.getInfoFromLocalDB(this, restaurantId);

					if (gmContextInfo != null) {
						String gmContextBody = gmContextInfo.context_body;

						if (gmContextBody == null) {
							showToast(getResources().getString(
									R.string.gametitle_toast_msg_login_fail));
							loginFail();
						}
						else {
							GmContext gmContext = new GmContext(gmContextBody,
									false);

							GoldenMenuApiResponse.mGoldenMenuApplication
									.setLastTimeStamp(gmContext.getTimestamp());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setVisitTimeStamp(gmContext
											.getVisitTimestamp());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setAttendTimeStamp(gmContext
											.getAttendTimestamp());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setSettingElementFoodCompletion(gmContext
											.getFoodCompletion());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setSettingElementGiftNotification(gmContext
											.getGiftNotification());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setSettingElementMsgNotification(gmContext
											.getMsgNotification());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setSettingElementBackgroundMusic(gmContext
											.getBackgroundMusic());
							GoldenMenuApiResponse.mGoldenMenuApplication
									.setSettingElementSoundEffect(gmContext
											.getSoundEffect());

							// getSleepTime reads the application's timestamps, so it has to run
							// after the setters above.
							getSleepTime(pRestaurantId);

							// Set before launching, so onCreate, onStart, onPause and Back behave
							// as "in game" from here on.
							setMainActivityStart(true);

							Intent intent = new Intent(GameTitleActivity.this,
									MainActivity.class);
							intent.putExtra("timestamp", last_time_stamp);
							intent.putExtra("attendTimestamp",
									attend_time_stamp);
							intent.putExtra("profileBundle",
									getIntent().getBundleExtra("profileBundle"));
							intent.putExtra("gmContextBody", gmContextBody);

							intent.putExtra("isSynchronized",
									loginManager.isSynchronized());

							// Request code 0. onActivityResult finishes this title screen when the
							// game returns RESULT_OK.
							startActivityForResult(intent, 0);
							mLoadingProgressSprite.setVisible(false);
							hideRentevoNewsBanners();
							isClickable = true;
						}

					}
					else {
						showToast(getResources().getString(
								R.string.gametitle_toast_msg_login_fail));
						loginFail();
					}
				}
			}
		}
	}

	/**
	 * Copies the last, attend and visit timestamps from the application into the activity fields
	 * that the MainActivity extras read.
	 */
	private void getSleepTime(int pRestaurantId) {
		last_time_stamp = ((GoldenMenuApplication) getApplicationContext())
				.getMyLastTimeStamp();

		attend_time_stamp = ((GoldenMenuApplication) getApplicationContext())
				.getAttendTimeStamp();

		visit_time_stamp = ((GoldenMenuApplication) getApplicationContext())
				.getVisitTimeStamp();
	}

	/**
	 * Returns false only when the response is "timeout". After a transport exception the empty
	 * response is still parsed and the method returns true.
	 */
	public boolean RequestForGetTip(int myRestaurantId) {
		GoldenMenuApiRequest mGoldenMenuApiRequest = new GoldenMenuApiRequest();
		String response = "";
		try {
			HttpRequestBase request = mGoldenMenuApiRequest
					.getRequestForGetTip(myRestaurantId);
			response = mGoldenMenuApiRequest.httpRequest(request);
			if (response.equals("timeout")) {
				return false;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse(
				(GoldenMenuApplication) getApplicationContext(), response);
		xmlParser.registerForTipInfo(myRestaurantId);

		return true;
	}

	/**
	 * Returns the save index string only when the result is "OK". A timeout, a transport error or
	 * any other result gives null.
	 */
	public String requestForSaveIndex(int restaurant_id) {
		GoldenMenuApiRequest mGoldenMenuApiRequest = new GoldenMenuApiRequest();

		String response = "";
		String rentevoUUid = null;
		try {
			HttpRequestBase request = mGoldenMenuApiRequest
					.getRequestForGetIndex(restaurant_id);
			response = mGoldenMenuApiRequest.httpRequest(request);
			if (response.equals("timeout")) {
				return rentevoUUid;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			return rentevoUUid;
		}
		catch (IOException e) {
			e.printStackTrace();
			return rentevoUUid;
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse(
				(GoldenMenuApplication) getApplicationContext(), response);
		String resultValue = xmlParser.reqeustResult();

		if (resultValue.equals("OK")) {
			rentevoUUid = xmlParser.getSaveIndex();
		}
		else if (resultValue.equals("Fail")) {
			Log.d(TAG, "request fail");
		}
		else {
			Log.d(TAG, "request send fail");
		}
		return rentevoUUid;
	}

	/**
	 * Filled by RequestForNotice on an "OK" result and read by LoginTask and showDialog. A failed
	 * request leaves any earlier map in place.
	 */
	private Map<String, String> noticeInfoMap = null;

	/**
	 * Returns true only for an "OK" result, which also replaces noticeInfoMap. A timeout, a
	 * transport exception, "Fail" or any other code returns false.
	 */
	public boolean RequestForNotice() {
		GoldenMenuApiRequest mGoldenMenuApiRequest = new GoldenMenuApiRequest();

		String response = "";
		try {
			HttpRequestBase request = mGoldenMenuApiRequest
					.getRequestForNotice();
			response = mGoldenMenuApiRequest.httpRequest(request);
			if (response.equals("timeout")) {
				return false;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse(
				(GoldenMenuApplication) getApplicationContext(), response);
		String resultValue = xmlParser.reqeustResult();
		boolean result = false;
		if (resultValue.equals("OK")) {
			noticeInfoMap = xmlParser.getNoticeInfoFromServer();
			result = true;
		}
		else if (resultValue.equals("Fail")) {
			Log.d(TAG, "request fail");
			result = false;
		}
		else {
			Log.d(TAG, "request send fail");
			result = false;
		}
		return result;
	}

	/**
	 * Adds the exit popup over the title screen only when none is held. Repeated Back presses
	 * therefore do not stack popups.
	 */
	private void exitTitlePopup() {

		if (mExitTitlePopup == null) {
			if (mExitTitlePopup == null) {
				mExitTitlePopup = new ExitTitlePopup(this);
				addContentView(mExitTitlePopup, layoutParams);
			}
		}
	}

	/**
	 * Cancels the login timeout and closes the shared database helper before finishing and ending
	 * the process.
	 */
	public void exitGame() {
		if (loginTimeoutTimer != null) {
			loginTimeoutTimer.cancel();
		}

		DatabaseOpenHelper mDatabaseOpenHelper = DatabaseOpenHelper
				.getInstance(GameTitleActivity.this);

		mDatabaseOpenHelper.close();

		finish();
		applicationClose();
	}

	/**
	 * Below API level 8, the package is restarted at once. From level 8 on, a thread polls the
	 * running processes and calls restartPackage once this process's importance has dropped to
	 * background or lower, which happens after finish has taken effect.
	 */
	private void applicationClose() {
		finish();

		// 어플리케이션 죽이는 코드..
		if (Integer.parseInt(Build.VERSION.SDK) < 8) {
			ActivityManager actMng = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			actMng.restartPackage(getPackageName());
		}
		else {
			new Thread(new Runnable() {
				public void run() {
					ActivityManager actMng = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					String strProcessName = getApplicationInfo().processName;
					while (true) {
						List<ActivityManager.RunningAppProcessInfo> list = actMng
								.getRunningAppProcesses();
						for (ActivityManager.RunningAppProcessInfo rap : list) {
							if (rap.processName.equals(strProcessName)) {
								if (rap.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
									actMng.restartPackage(getPackageName());
								Thread.yield();
								break;

							}
						}
					}
				}
			}, "Process Killer").start();
		}
	}

	/**
	 * Like the other two popup openers, it creates the popup only once. Later calls show the same
	 * view again, ignoring the new arguments.
	 */
	public void openInitializeWarningPopup(GameTitleActivity pGametiActivity,
			Context context, int restaurantId, String comment) {
		if (mInitializeWarningPopup == null) {
			mInitializeWarningPopup = new InitializeWarningPopup(
					pGametiActivity, context, restaurantId, comment);
			addContentView(mInitializeWarningPopup, layoutParams);
		}
		else {
			mInitializeWarningPopup.setVisibility(View.VISIBLE);
			mInitializeWarningPopup.bringToFront();
		}
	}

	public void openInitializePopup(int restaurantId, String comment) {
		if (mInitializePopup == null) {
			mInitializePopup = new InitializePopup(GameTitleActivity.this,
					GameTitleActivity.this, restaurantId, comment, mEngine);
			addContentView(mInitializePopup, layoutParams);
		}
		else {
			mInitializePopup.setVisibility(View.VISIBLE);
			mInitializePopup.bringToFront();
		}
	}

	public void openInitializeFailPopup(String comment) {
		if (mInitializeFailPopup == null) {
			mInitializeFailPopup = new InitializeFailPopup(
					GameTitleActivity.this, GameTitleActivity.this, comment,
					mEngine);
			addContentView(mInitializeFailPopup, layoutParams);
		}
		else {
			mInitializeFailPopup.setVisibility(View.VISIBLE);
			// The reused fail popup is the only one whose text is refreshed on reopen.
			mInitializeFailPopup.setComment(comment);
			mInitializeFailPopup.bringToFront();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.game_title_activity;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		// The view id of the render surface inside game_title_activity, where the engine draws.
		return R.id.gametitle_rendersurfaceview;
	}

	/**
	 * Cancels the top-banner timer and the progress safety timer so neither fires after the
	 * activity is gone.
	 */
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");

		// Ends the news session before the timers are cleared.
		GvNews.endSession();
		if (mShowNewsBannerTimer != null) {
			mShowNewsBannerTimer.cancel();
			mShowNewsBannerTimer.purge();
			mShowNewsBannerTimer = null;
		}
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressTimer.purge();
			mProgressTimer = null;
		}
		super.onDestroy();
	}

	protected void onStart() {
		Log.v(TAG, "onStart");

		super.onStart();

		// Starts the gift session only once per process, and only before the game has been
		// entered. The flag set here also stops later onCreate calls from repeating the SDK setup.
		if (!getMainActivityStart() && !getRentevoLogicStart()) {
			setRentevoLogicStart(true);

			RentevoGift.startSession();

		}
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		if (!getMainActivityStart()) {
			// The sprites are null if a pause comes before onLoadScene has built the scene. When
			// they exist, the idle prompt is restored so a returning player can tap again.
			if (mLoadingProgressSprite != null && mTouchTextSprite != null) {
				this.mLoadingProgressSprite.setVisible(false);
				this.mTouchTextSprite.setVisible(true);
			}
		}
	}

	@Override
	protected void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed");
		// Back never finishes the activity directly; it only shows the exit popup, and after the
		// game has started it does nothing.
		if (!getMainActivityStart()) {
			Log.v(TAG, "GameTitleActivity_Temp.this.finish()");
			exitTitlePopup();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "resultCode == RESULT_OK");
		// Any request code counts. RESULT_OK from the launched activity closes the title screen as
		// well.
		if (resultCode == RESULT_OK) {
			finish();
		}

	}

	/**
	 * Reports only whether an active network is connected; it does not check that the server can
	 * be reached.
	 */
	public boolean isNetAvailable() {

		boolean _reachable = false;

		// network 연결상태 조회
		ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_info = conn_manager.getActiveNetworkInfo();

		if (network_info != null && network_info.isConnected()) {
			_reachable = true;
		}
		return _reachable;
	}

	public void showProgressDlg() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("Please wait while checking...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
		}
		dialog.show();

		// Each call starts a new timer that dismisses the dialog after 60 seconds, even if
		// hideProgressDlg is never called.
		mProgressTimer = new Timer();

		final TimerTask timertask = new TimerTask() {
			@Override
			public void run() {
				if (dialog != null)
					dialog.dismiss();
			}
		};

		mProgressTimer.schedule(timertask, 60 * 1000);

	}

	public void hideProgressDlg() {
		if (dialog != null) {
			if (mProgressTimer != null) {
				mProgressTimer.cancel();
				mProgressTimer.purge();
				mProgressTimer = null;
			}
			dialog.dismiss();
		}
	}

	/**
	 * Logs the mobile and Wi-Fi connection states when connectivity changes; it changes no state
	 * in the activity.
	 */
	public class NetworkStateChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				final ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo activeNetworkInfo = connectivityManager
						.getActiveNetworkInfo();
				final NetworkInfo mobNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				final NetworkInfo wifiNetworkInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// 3G enable
				if (mobNetworkInfo != null && mobNetworkInfo.isConnected()) {
					Log.d(TAG, activeNetworkInfo.getTypeName());
					Log.d(TAG, "mobileNetworkInfo : "
							+ mobNetworkInfo.getTypeName());
				}
				// WiFi enable
				if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
					Log.d(TAG, activeNetworkInfo.getTypeName());
					Log.d(TAG, "wifiNetworkInfo : "
							+ wifiNetworkInfo.getTypeName());
				}

			}
		}
	}

	/**
	 * Posts to the UI thread, so the worker tasks and timer threads in this class can call it.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameTitleActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Posted to the UI thread because it is called from onLoadComplete and from the banner timer's
	 * thread.
	 */
	public void showRentevoNewsBanners(final int news_addressId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GvNews.showNewsBanner(news_addressId);
			}
		});
	}

	/**
	 * Hides both banners and cancels the pending top-banner timer, so the banner does not appear
	 * after login has left the screen.
	 */
	private void hideRentevoNewsBanners() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				GvNews.hideNewsBanner(RenteVo_News_AddressID_Global_Full_1);
				GvNews.hideNewsBanner(RenteVo_News_AddressID_Global_TOPDOWN);

				if (mShowNewsBannerTimer != null) {
					mShowNewsBannerTimer.cancel();
					mShowNewsBannerTimer.purge();
					mShowNewsBannerTimer = null;
				}
			}
		});
	}

	/**
	 * Cancels the login timeout, then restores the idle prompt and re-enables taps on the UI
	 * thread.
	 */
	private void loginFail() {
		if (loginTimeoutTimer != null) {
			loginTimeoutTimer.cancel();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isClickable = true;
				mLoadingProgressSprite.setVisible(false);
				mTouchTextSprite.setVisible(true);
			}
		});
	}

	/**
	 * Builds the notice dialog on the UI thread. A missing or unparsable field leaves its default:
	 * an empty message or type 0. Types 0 and 1 build the same non-cancelable dialog, another type
	 * shows nothing, and both buttons end in exitGame.
	 */
	private void showDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog alert = null;
				String alarm_message = "";
				int force = 0;
				int type = 0;
				try {

					alarm_message = noticeInfoMap.get("message_body");
					force = Integer.parseInt(noticeInfoMap
							.get("force"));

					type = Integer.parseInt(noticeInfoMap.get("type"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				switch (type) {
				case 0:
					// 업데이트 메세지
					alert = new AlertDialog.Builder(GameTitleActivity.this)
							.setTitle("알림")
							.setMessage(alarm_message)
							.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("http://crossevent.publisher.example/event/r/rs/s.php"));
											startActivity(intent);
											exitGame();
										}
									})
							.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											exitGame();
										}
									}).create();
					alert.setCancelable(false);
					alert.show();
					break;
				case 1:
					// 일반 메세지
					alert = new AlertDialog.Builder(GameTitleActivity.this)
							.setTitle("알림")
							.setMessage(alarm_message)
							.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse("http://crossevent.publisher.example/event/r/rs/s.php"));
											startActivity(intent);
											exitGame();
										}
									})
							.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											exitGame();
										}
									}).create();
					alert.setCancelable(false);
					alert.show();
					break;
				}
			}
		});
	}

	public byte[] getRentevoLiveID() {
		String rtn = RentevoLive.shared().getLoginId();
		// A missing id, or one shorter than 3 characters, becomes "none". The bytes use the
		// platform default charset.
		if (rtn == null || rtn.length() < 3)
			rtn = "none";
		return rtn.getBytes();
	}

	public byte[] getRentevoLivePW() {
		String rtn = RentevoLive.shared().getLoginPw();
		// Unlike the id, only a null password is replaced with "none"; there is no length check.
		if (rtn == null)
			rtn = "none";
		return rtn.getBytes();
	}

	public int isRentevoLiveLogined() {
		String _str = RentevoLive.shared().getLoginString();
		// Returns 1 when the live login string has at least 3 characters, and 0 otherwise.
		if (_str == null || _str.length() < 3)
			return 0;
		return 1;
	}

	public void reqestRentevoLiveLogin() {
		System.out.println("+-------------------------------");
		System.out.println("|\trequesRentevoLiveLogin \t");
		System.out.println("+-------------------------------");
		RentevoLive.shared().requestLogin(new RentevoLive.RentevoLiveEventListener() {
			@Override
			public void onEvent(int _eventParam) {

				String _message = " ";
				// Maps the live login event codes to toast text. Any other code shows a single
				// space.
				switch (_eventParam) {
				case -2:
					_message = "LIVE_EVENT_LOGIN_CANCEL";
					break;
				case -1:
					_message = "LIVE_EVENT_LOGIN_FAIL";
					break;

				case 0:
					_message = "LIVE_EVENT_LOGIN_START";
					break;

				case 1:
					_message = "LIVE_EVENT_LOGIN_SUCCESS";
					break;

				case 32:
					_message = "LIVE_PHONEBOOK_PROCESS_END";
					break;
				}

				showToast(_message);

			}
		});
	}

	private void showDownloadProgressDlg() {

		if (download_Dialog == null) {
			download_Dialog = new ProgressDialog(this);
			download_Dialog.setTitle("Downloading");
			download_Dialog.setMessage("Please wait while downloading...");
			download_Dialog.setIndeterminate(true);
			download_Dialog.setCancelable(false);
		}
		download_Dialog.show();
	}

	private void showUnZipProgressDlg() {

		if (unzip_Dialog == null) {
			unzip_Dialog = new ProgressDialog(this);
			unzip_Dialog.setTitle("Unpacking");
			unzip_Dialog.setMessage("Please wait while unpacking...");
			unzip_Dialog.setIndeterminate(true);
			unzip_Dialog.setCancelable(false);
		}
		unzip_Dialog.show();
	}

	public void hideUnZipProgressDlg() {
		// Dismisses both the download dialog and the unzip dialog, whichever have been created.
		if (download_Dialog != null) {
			download_Dialog.dismiss();
		}

		if (unzip_Dialog != null) {
			unzip_Dialog.dismiss();
		}
	}

	/**
	 * Returns false at the first listed file that is missing or whose size differs from the
	 * expected byte count. The final false argument keeps a file with the wrong size on disk.
	 */
	boolean expansionFilesDelivered() {

		boolean result = false;
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(this,
					xf.mIsMain, xf.mFileVersion);

			result = Helpers.doesFileExist(this, fileName, xf.mFileSize, false);

			if (!result) {
				return false;
			}
		}
		return true;
	}
}
