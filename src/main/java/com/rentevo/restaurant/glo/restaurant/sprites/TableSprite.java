/*
 * Draws one restaurant table and runs its meal and tip visuals. It shows a full or empty dish
 * while a guest eats, a tip icon on the table, and floating coin and popularity animations. It
 * also places "give tip" and "receive tip" buttons on the HUD in screen coordinates. loadFood must
 * set the dish images and food before startEating, and startEating must run before onEatingEnded,
 * because the guest it stores is paid there. In the player's own hall, tapping a tip icon receives
 * the tip; while visiting another hall, tapping the table gives one. The static
 * mCurrentTouchedSprite is shared by all tables, so only one starter button stays shown at a time.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import android.graphics.Color;
import android.os.SystemClock;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.TipElement;
import com.rentevo.restaurant.glo.context.TipElementGroup;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.restaurant.Guest;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * TableSprite 스프라이트 클래스
 */
public class TableSprite extends InteriorSprite {

	private static final String TAG = "TableSprite";

	/**
	 * Public so other game classes can reach the activity and hall; both are set once in the
	 * constructor.
	 */
	public MainActivity mMainActivity;
	public Hall mHall;

	/**
	 * Set by loadFood and read both by the eating timer in startEating and by endEatAnimation, so
	 * a food must be loaded before a meal starts.
	 */
	private Food mFood;
	/**
	 * Holds the tip data passed to loadTip; this class only hands it back through getTipElement.
	 */
	private TipElement mTipElement = null;

	/**
	 * Each dish image has its own atlas, so loadFood can clear and refill one atlas without
	 * touching the other.
	 */
	private BitmapTextureAtlas mFullDishesTextureAtlas;
	private BitmapTextureAtlas mEmptyDishesTextureAtlas;

	private TextureRegion mFullDishTextureRegion;
	private TextureRegion mEmptyDishTextureRegion;

	/**
	 * Children of the table, drawn above its top edge; they stay hidden except during and just
	 * after a meal.
	 */
	private Sprite mFullDishSprite;
	private Sprite mEmptyDishSprite;

	/**
	 * Child of the table that shows a pending tip; its own touch handler receives the tip in the
	 * player's hall.
	 */
	private Sprite mTipSprite;

	/**
	 * Both starter buttons are HUD children, so their positions are screen coordinates computed
	 * from the camera, not table-local ones.
	 */
	private Sprite mReceiveTipStarterSprite;
	private Sprite mGiveTipStarterSprite;

	/**
	 * Float-up effects played when a tip is given; both are children of the table.
	 */
	private Sprite mGiveTipAnimatedSprite;
	private Sprite mPopulartyAnimatedSprite;

	private ChairSprite mAssociatedChair;

	private ChangeableText mIncreaseCoinText;
	private ChangeableText mDecreaseCoinText;
	private ChangeableText mPopulartyIncreaseText;
	/**
	 * The only coin text whose value changes; endEatAnimation rewrites it on every meal.
	 */
	private ChangeableText mEatIncreaseCoinText;

	private Font mAnimationAttachCoinFont;
	private BitmapTextureAtlas mAnimationAttachFontTexture;

	private Sprite mEatingEndCoinSprite;

	public TextureRegion mEatingEndCoinTextureRegion;
	private BitmapTextureAtlas mEatingEndCoinTextureAtlas;

	/**
	 * Plain flags; reserve, release, occupy and unoccupy set them without checking the current
	 * value or each other.
	 */
	private boolean mReserved;
	private boolean mOccupied;

	/**
	 * Stored by startEating and used by its timer and by onEatingEnded; calling onEatingEnded
	 * first would call pay on null.
	 */
	private Guest mGuest;

	private boolean mActionMove = false;

	/**
	 * Static, so it is shared by every TableSprite: showing a starter on one table hides the
	 * starter that another table left open.
	 */
	private static Sprite mCurrentTouchedSprite = null;

	ArrayList<String> positionList;

	/**
	 * [Constructor]
	 * 
	 * @param boolean pDesignable
	 * @param float pX
	 * @param float pY
	 * @param InteriorInfo pInfoFromDb
	 * @param InteriorElement pElementFromContext
	 * @param Hall pHall
	 */
	public TableSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);

		mHall = pHall;
		mScene = pHall.getScene();
		// mMainActivity must be assigned before loadResources runs, because that method reads the
		// engine, HUD and shared texture regions from it.
		mMainActivity = mHall.getMainActivity();

		loadResources();
	}

	/**
	 * 현재 예약 상태 반환
	 * 
	 * @return boolean
	 */
	public boolean isReserved() {
		return mReserved;
	}

	/**
	 * 현재 점유 상태 반환
	 * 
	 * @return boolean
	 */
	public boolean isOccupied() {
		return mOccupied;
	}

	/**
	 * 현재 자신이 가진 의자 레퍼런스 반환
	 * 
	 * @return ChairSprite
	 */
	public ChairSprite getAssociatedChair() {
		return mAssociatedChair;
	}

	/**
	 * 자신의 chairSprite 설정
	 * 
	 * @param ChairSprite pAssociatedChair
	 */
	public void setAssociatedChair(ChairSprite pAssociatedChair) {
		mAssociatedChair = pAssociatedChair;
	}

	/**
	 * 현재 Table 예약상태 : true
	 */
	public void reserve() {
		mReserved = true;
	}

	/**
	 * 현재 Table 예약상태 : false
	 */
	public void release() {
		mReserved = false;
	}

	/**
	 * 현재 Table 오큐파이 상태 : true
	 */
	public void occupy() {
		mOccupied = true;
	}

	/**
	 * 현재 Table 오큐파이 상태 : false
	 */
	public void unoccupy() {
		mOccupied = false;
	}

	/**
	 * TableSpirte 로딩
	 */
	@Override
	public void loadResources() {
		// Two 128x128 atlases, each holding a single image at (0,0), which loadFood later
		// replaces.
		mFullDishesTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mEmptyDishesTextureAtlas = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		mMainActivity.getEngine().getTextureManager().loadTexture(mFullDishesTextureAtlas);
		mMainActivity.getEngine().getTextureManager().loadTexture(mEmptyDishesTextureAtlas);

		// Default food.
		ExternalStorageFileBitmapTextureAtlasSource fullTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, "/food/Korean/1_D0000.png");
		// Starts both dish regions from default images in external storage, so the dish sprites
		// have a region to draw before any food is loaded.
		mFullDishTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(mFullDishesTextureAtlas, fullTextureAtlasSource, 0, 0);

		ExternalStorageFileBitmapTextureAtlasSource emptyTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, "/food/Korean/1_D0001.png");
		mEmptyDishTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(mEmptyDishesTextureAtlas, emptyTextureAtlasSource, 0, 0);

		// Centers the dish over the table: with a table 100 wide and a region 64 wide, x = (100 -
		// 64) / 2 = 18; y = -40 raises it above the table's top edge.
		mFullDishSprite = new Sprite((getWidth() - mFullDishTextureRegion.getWidth()) / 2, -40, mFullDishTextureRegion);
		mEmptyDishSprite = new Sprite((getWidth() - mEmptyDishTextureRegion.getWidth()) / 2, -40, mEmptyDishTextureRegion);

		// Dishes stay hidden until startEating shows the full one.
		mFullDishSprite.setVisible(false);
		mEmptyDishSprite.setVisible(false);

		attachChild(mFullDishSprite);
		attachChild(mEmptyDishSprite);

		// Sets the global asset base path used by later createFromAsset calls; loadFood changes it
		// again for food that ships inside the app.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");

		mEatingEndCoinTextureAtlas = new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mEatingEndCoinTextureAtlas);

		// Coin icon for the end-of-meal animation, loaded from the gfx/ui/ path set just above.
		mEatingEndCoinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mEatingEndCoinTextureAtlas, mMainActivity, "pop_i_coin.png", 0, 0);

		// Centered horizontally and moved down by a quarter of its own height, so the tip sits on
		// the table.
		mTipSprite = new Sprite(((getWidth() - mMainActivity.mTipTextureRegion.getWidth()) / 2), (mMainActivity.mTipTextureRegion.getHeight() / 4), mMainActivity.mTipTextureRegion) {

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				// Returning false passes the touch on to whatever lies below; only visiting-mode
				// down and move events are released this way.
				boolean result = true;

				// 방문자모드인경우, 방문하기 위한 동작에 대한 처리.
				if (mMainActivity.getCurrentHall().isVisiting()) {

					// While visiting, down and move are declined so the table's own handler can
					// turn the tap into a give-tip action; up still returns true.
					if (pSceneTouchEvent.isActionDown()) {
						result = false;
					} else if (pSceneTouchEvent.isActionMove()) {
						result = false;
					} else if (pSceneTouchEvent.isActionUp()) {
					}
				} else {

					// 단순 클릭 : 선물을 당장 받을 수 있다면, 바로 받도록 처리. 아니면, 버튼을 표시.
					if (pSceneTouchEvent.isActionDown()) {
					} else if (pSceneTouchEvent.isActionMove()) {
					} else if (pSceneTouchEvent.isActionUp()) {

						// 팁 버튼 : 자신의 홀에만 표시하는 버튼.
						if (mTipSprite.isVisible()) {

							// The hall flag turns true once the player has pressed a receive
							// button, so after that a tap on any tip icon collects the tip at once
							// instead of showing the button.
							if (mHall.getReceiveTipStarterOnClick()) {

								receiveTipFromOther();
								receiveTipAnimation();

							} else {
								showReceiveTipStarter();
							}
						}
					}
				}

				return result;
			}
		};

		mTipSprite.setVisible(false);
		attachChild(mTipSprite);

		// HUD button for receiving a tip; it handles touches only in the player's own hall and
		// always consumes them.
		mReceiveTipStarterSprite = new Sprite(0, 0, mMainActivity.mReceiveTipStarterTextureRegion) {

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				// 자신의 홀에서 팁 받기 버튼을 누르면 팁을 받는다.
				if (!mMainActivity.getCurrentHall().isVisiting()) {

					if (pSceneTouchEvent.isActionDown()) {
					} else if (pSceneTouchEvent.isActionMove()) {
					} else if (pSceneTouchEvent.isActionUp()) {
						// Sets the hall-wide flag that skips the button next time, then hides and
						// unregisters the button so it stops catching HUD touches.
						mHall.setReceiveTipStarterOnClick(true);
						mReceiveTipStarterSprite.setVisible(false);
						mMainActivity.getHUD().unregisterTouchArea(mReceiveTipStarterSprite);

						receiveTipFromOther();
						receiveTipAnimation();

					}
				}

				return true;
			}
		};

		// Hidden and at 0.7 scale until showReceiveTipStarter places it; it is attached now but
		// only registered for touch when shown.
		mReceiveTipStarterSprite.setVisible(false);
		mReceiveTipStarterSprite.setScale((float) 0.7);
		mMainActivity.getHUD().attachChild(mReceiveTipStarterSprite);

		// HUD button for giving a tip; it reacts only while visiting another hall.
		mGiveTipStarterSprite = new Sprite(0, 0, mMainActivity.mGiveTipStarterTextureRegion) {

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				// 방문중인 홀에서 팁 주기 버튼을 누르면 팁을 준다.
				if (mMainActivity.getCurrentHall().isVisiting()) {

					if (pSceneTouchEvent.isActionDown()) {
						// Makes this button the current selection on touch down, so a later
						// starter on any table will hide it through resetCurrentSelectedSprite.
						replaceCurrentSelectedSprite(mGiveTipStarterSprite);
					} else if (pSceneTouchEvent.isActionMove()) {
						// Move is declined so a drag that starts on the button can still scroll
						// the view.
						return false;
					} else if (pSceneTouchEvent.isActionUp()) {

						// 줌 상태가 아닐때에만 동작하도록.
						if (!mMainActivity.isOnZooming()) {

							// The button is hidden and the skip-button flag is set even when the
							// daily limit then blocks the tip.
							mHall.setGiveTipStarterOnClick(true);
							mGiveTipStarterSprite.setVisible(false);
							mMainActivity.getHUD().unregisterTouchArea(mGiveTipStarterSprite);

							// 해당 사용자의 하루 팁 카운팅이 6 미만일때만, 팁을 전달할 수 있음.
							if (mMainActivity.getMyHall().getDailyTipCount() < 6) {

								// Daily limit check: a count of 5 still passes and becomes 6
								// inside giveTipToOther; at 6 nothing is given.
								giveTipToOther();
								giveTipAnimation();
							}
						} else {

							// An up event during a zoom only clears the scroll flag, so the next
							// tap is treated as a tap.
							mMainActivity.setOnScroll(false);
						}

					}
				}

				return true;
			}
		};

		mGiveTipStarterSprite.setVisible(false);
		mGiveTipStarterSprite.setScale((float) 0.7);

		mMainActivity.getHUD().attachChild(mGiveTipStarterSprite);

		// x is computed from twice the shared tip region's width; y = 0 is the table's top, and
		// giveTipAnimation moves it from there.
		mGiveTipAnimatedSprite = new Sprite(((getWidth() - (mMainActivity.mTipTextureRegion.getWidth() * 2)) / 2), 0, mMainActivity.mGiveTipAnimatedTextureRegion);

		mGiveTipAnimatedSprite.setVisible(false);
		attachChild(mGiveTipAnimatedSprite);

		// Attached to the HUD, so endEatAnimation positions it in screen coordinates through the
		// camera.
		mEatingEndCoinSprite = new Sprite(0, 0, mEatingEndCoinTextureRegion);
		mEatingEndCoinSprite.setVisible(false);
		mMainActivity.getHUD().attachChild(mEatingEndCoinSprite);

		mPopulartyAnimatedSprite = new Sprite(((getWidth() - (mMainActivity.mTipTextureRegion.getWidth() * 2)) / 2), 0, mMainActivity.mPopulartyAnimatedTextureRegion);
		mPopulartyAnimatedSprite.setVisible(false);
		attachChild(mPopulartyAnimatedSprite);

		// coin 표시를 위해 폰트 로딩.
		mAnimationAttachFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 32-pixel, anti-aliased white font in its own atlas, used for the small number labels
		// on the animated sprites.
		mAnimationAttachCoinFont = FontFactory.createFromAsset(mAnimationAttachFontTexture, mMainActivity, "ERASMD.ttf", 32, true, Color.argb(255, 255, 255, 255));

		mMainActivity.getEngine().getTextureManager().loadTexture(mAnimationAttachFontTexture);
		mMainActivity.getFontManager().loadFont(mAnimationAttachCoinFont);

		// Each label can hold up to "XXXXXXXXXX".length() = 10 characters; the popularity and
		// give-tip labels are fixed at "+1" and "-10".
		mPopulartyIncreaseText = new ChangeableText(40, 2, mAnimationAttachCoinFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());
		mPopulartyAnimatedSprite.attachChild(mPopulartyIncreaseText);
		mPopulartyIncreaseText.setText("+1");

		mDecreaseCoinText = new ChangeableText(40, 2, mAnimationAttachCoinFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());
		mGiveTipAnimatedSprite.attachChild(mDecreaseCoinText);
		mDecreaseCoinText.setText("-10");

		// Text left empty here; endEatAnimation fills in the coin amount for each meal.
		mEatIncreaseCoinText = new ChangeableText(35, -2, mAnimationAttachCoinFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());
		mEatingEndCoinSprite.attachChild(mEatIncreaseCoinText);

	}

	/**
	 * TableSprite Unload
	 */
	@Override
	public void unloadResources() {

		// Frees the table's own vertex buffer, then the shared table resources owned by the
		// activity, then each texture this instance loaded.
		BufferObjectManager.getActiveInstance().unloadBufferObject(getVertexBuffer());

		mMainActivity.unLoadResourcesOfTableSprite();

		BufferObjectManager.getActiveInstance().unloadBufferObject(mEatingEndCoinTextureRegion.getTextureBuffer());
		mMainActivity.getEngine().getTextureManager().unloadTexture(mEatingEndCoinTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mFullDishesTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mEmptyDishesTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mAnimationAttachFontTexture);

		// Detaching is posted to the update thread so entity child lists are not changed while the
		// engine walks them.
		mMainActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

				mScene.detachChild(mGiveTipAnimatedSprite);
				mScene.detachChild(mPopulartyAnimatedSprite);
				mMainActivity.getHUD().detachChild(mEatingEndCoinSprite);
				mMainActivity.getHUD().detachChild(mReceiveTipStarterSprite);
				mMainActivity.getHUD().detachChild(mGiveTipStarterSprite);
			}
		});
	}

	/**
	 * 음식 로딩하고 내보내기.
	 * 
	 * @param Food pFood
	 */
	public void loadFood(Food pFood) {

		mFood = pFood;

		// Clears the old image sources so the new food image is the only one drawn at (0,0).
		mFullDishesTextureAtlas.clearTextureAtlasSources();
		mEmptyDishesTextureAtlas.clearTextureAtlasSources();

		FoodInfo foodInfo = mFood.getFoodInfo();

		// Food with external == 0 ships inside the app, so the asset base path becomes "gfx" plus
		// the path stored for this kind and type.
		if (foodInfo.external == 0) {

			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + Hall.mFilePaths[foodInfo.kind][foodInfo.type] + "/");
		}

		if (foodInfo.external == 0) {

			String filename;
			// With type 2, the full dish file is name + "_D0200.png" and the empty dish file is
			// name + "_D0201.png".
			filename = foodInfo.name + String.format("_D%02d00.png", foodInfo.type);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(mFullDishesTextureAtlas, mMainActivity, filename, 0, 0);

			filename = foodInfo.name + String.format("_D%02d01.png", foodInfo.type);
			BitmapTextureAtlasTextureRegionFactory.createFromAsset(mEmptyDishesTextureAtlas, mMainActivity, filename, 0, 0);

		} else {

			String filename;
			filename = foodInfo.name + String.format("_D%02d00.png", foodInfo.type);
			// External food is read from external storage at the stored path with no "gfx" prefix.
			// The regions these calls return are discarded; the sprites keep the regions made in
			// loadResources, which point at (0,0) of the same atlases.
			ExternalStorageFileBitmapTextureAtlasSource fullTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, Hall.mFilePaths[foodInfo.kind][foodInfo.type] + "/" + filename);
			BitmapTextureAtlasTextureRegionFactory.createFromSource(mFullDishesTextureAtlas, fullTextureAtlasSource, 0, 0);

			filename = foodInfo.name + String.format("_D%02d01.png", foodInfo.type);
			ExternalStorageFileBitmapTextureAtlasSource emptyTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, Hall.mFilePaths[foodInfo.kind][foodInfo.type] + "/" + filename);
			BitmapTextureAtlasTextureRegionFactory.createFromSource(mEmptyDishesTextureAtlas, emptyTextureAtlasSource, 0, 0);
		}
	}

	/**
	 * 고객 값 저장
	 * 
	 * @param Guest pGuest
	 */
	public void startEating(Guest pGuest) {

		// Keeps the guest for onEatingEnded, which calls pay on it.
		mGuest = pGuest;

		// A new Timer is created for each meal, and its task runs on the timer's thread, not the
		// engine update thread.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				setFullDishVisible(true);
				mGuest.eat(mFood, getEatingDuration(mMainActivity.getRestaurantInfo().restaurant_grade));
			}
		};

		// After 500 ms the full dish appears and the guest starts eating, with a duration chosen
		// by the restaurant grade.
		timer.schedule(task, 500);
	}

	/**
	 * 먹기가 끝났을때, 접시 교체 및 coin 에니메이션 실행.
	 */
	public void onEatingEnded() {

		// Swaps to the empty dish, charges the guest, then starts the coin animation.
		setFullDishVisible(false);
		setEmptyDishVisible(true);

		// 결재관련
		mGuest.pay();

		// coin 에니메이션 실행.
		endEatAnimation();

		// 음식을 다먹었을때 동작하는 타이머.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				setEmptyDishVisible(false);
			}
		};

		// The empty dish is hidden 2000 ms later on a new timer thread.
		timer.schedule(task, 2000);
	}

	/**
	 * mFullDishSprite 보이기 설정
	 * 
	 * @param pVisible
	 */
	public void setFullDishVisible(boolean pVisible) {

		if (mFullDishSprite != null) {

			// In design mode the dish is forced hidden whatever pVisible says; setEmptyDishVisible
			// follows the same rule.
			if (mMainActivity.isDesignMode()) {
				mFullDishSprite.setVisible(false);
			} else {
				mFullDishSprite.setVisible(pVisible);
			}
		}
	}

	/**
	 * mEmptyDishSprite 보이기 설정
	 * 
	 * @param pVisible
	 */
	public void setEmptyDishVisible(boolean pVisible) {

		if (mEmptyDishSprite != null) {

			if (mMainActivity.isDesignMode()) {
				mEmptyDishSprite.setVisible(false);
			} else {
				mEmptyDishSprite.setVisible(pVisible);
			}
		}
	}

	/**
	 * TipElement 반환
	 * 
	 * @return TipElement
	 */
	public TipElement getTipElement() {
		return mTipElement;
	}

	/**
	 * Table에 Tip 적용
	 * 
	 * @param TipElement
	 */
	public void loadTip(TipElement tipElement) {

		// Only stores the element and shows the icon; this method does not register any touch
		// area.
		mTipElement = tipElement;
		setTipVisible(true);
	}

	/**
	 * 해당 Table의 TipSprite 반환
	 * 
	 * @return Sprite
	 */
	public Sprite getTipSprite() {
		return mTipSprite;
	}

	/**
	 * 팁 설정
	 * 
	 * @param pVisible
	 */
	private void setTipVisible(boolean pVisible) {

		if (mTipSprite != null) {
			mTipSprite.setVisible(pVisible);
		}
	}

	/**
	 * 터치 Sprite 변경
	 * 
	 * @param Sprite pTouchedSprite
	 */
	public void replaceCurrentSelectedSprite(Sprite pTouchedSprite) {

		// Only records the sprite; unlike resetCurrentSelectedSprite, it neither hides nor
		// unregisters the previous one.
		if (mCurrentTouchedSprite != pTouchedSprite) {
			mCurrentTouchedSprite = pTouchedSprite;
		}
	}

	/**
	 * 관련 Sprite 초기화
	 */
	public void resetCurrentSelectedSprite() {

		// Hides and unregisters whichever starter was last selected on any table; does nothing
		// when none is set.
		if (mCurrentTouchedSprite != null) {
			mCurrentTouchedSprite.setVisible(false);
			mMainActivity.getHUD().unregisterTouchArea(mCurrentTouchedSprite);
			mCurrentTouchedSprite = null;
		}
	}

	/**
	 * ChildSprite Disalbe
	 */
	public void disableChildSprite() {

		setFullDishVisible(false);
		setEmptyDishVisible(false);
	}

	/**
	 * onAreaTouched 오버라이드
	 * 
	 * @param TouchEvent pSceneTouchEvent
	 * @param float pTouchAreaLocalX
	 * @param float pTouchAreaLocalY
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

		// In visiting mode the parent handler still runs but its result is ignored. Down and move
		// return false, and up returns true.
		boolean result = false;

		// 방문자 모드일 경우, 팁 주기 처리
		if (mMainActivity.getCurrentHall().isVisiting()) {

			// The parent handler runs only for its side effects here.
			super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

			if (pSceneTouchEvent.isActionDown()) {

			} else if (pSceneTouchEvent.isActionMove()) {

			} else {

				if (pSceneTouchEvent.isActionUp()) {

					// 스크롤 또는, 줌 설정상태가 아닐때에만 동작하도록 한다.
					if (!mMainActivity.isOnSroll() && !(mMainActivity.isOnZooming())) {

						// 현재 티핑할 수 있는 상태인지 확인. 즉 팁 타이핑이 올라와있는 상태면, 동작을 하지 않는다.(팁 받기가 필요함.)
						// 팁이 현재 주어질 수 있는지도 확인.
						if (mTipSprite.isVisible() || !isBorder()) {
							// No tip is offered when a tip icon is already showing on this table
							// or when isBorder() returns false.
							return false;
						}

						// 버튼이 아니라 클릭으로 팁을 주는 부분...
						if (mHall.getGiveTipStarterOnClick()) {

							// 해당 사용자의 하루 팁 카운팅이 6 미만일때만, 팁을 전달할 수 있음.
							if (mMainActivity.getMyHall().getDailyTipCount() < 6) {
								// Once the give button has been pressed, tapping a table gives the
								// tip directly, within the same daily limit of fewer than 6.
								giveTipToOther();
								giveTipAnimation();
							}

						} else {

							// 팁 주기 버튼을 표시.
							showGiveTipStarter();
						}
					} else {
						// A tap that ends a scroll or zoom gesture only clears the scroll flag and
						// gives nothing.
						mMainActivity.setOnScroll(false);
					}
				}

				// Any up event, whether or not it acted, reaches here and consumes the touch.
				result = true;
			}

		} else {

			result = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}

		return result;
	}

	/**
	 * designMode 돌입시 FullDish, EmptyDish,Tip 처리
	 */
	@Override
	public void enterDesignMode() {

		// Hides both dishes and the tip icon.
		setFullDishVisible(false);
		setEmptyDishVisible(false);
		setTipVisible(false);

		// Unregistering is posted to the update thread so the tip sprite stops receiving touches
		// without changing the touch list mid-update.
		mMainActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {

				mScene.unregisterTouchArea(mTipSprite);
			}
		});
	}

	/**
	 * designMode 종료시 팁 설정.
	 */
	@Override
	public void leaveDesignMode() {

		// The hall rebuilds the tip display when design mode ends.
		mHall.setupTip();
	}

	/**
	 * 타인에게 팁 제공
	 */
	private void giveTipToOther() {

		int column = getColumn();
		int row = getRow();

		// For column 3, row 5 this builds <tip x="3" y="5" /> and hands it to the hall.
		String position = "<tip x=" + "\"" + column + "\"" + " y=" + "\"" + row + "\"" + " />";

		mHall.addTipPosition(position);

		// 수행시 팁줍는 진행바를 막기위해, 플래그 설정.
		mMainActivity.setTipProgressBarProcessing(true);

		// 팁 주는 사운드 플레이.
		mMainActivity.playSound(MainActivity.SoundType.TippingSound);

		setTipVisible(true);

		// Raises popularity by 1, then recomputes level, friend progress bar and the player's own
		// popularity from the new value.
		int currentPouplarity = mMainActivity.getHUD().getPopularity();
		mMainActivity.getHUD().setPopularity((currentPouplarity + 1));
		mMainActivity.getHUD().setPopularityLevel();
		mMainActivity.getHUD().setFriendPopularityProgressBarWidth();
		mMainActivity.getHUD().setMyPopularty(mMainActivity.getHUD().getMyPopularityLevel());
		// Counts this tip against the daily limit checked by both give paths.
		mMainActivity.getMyHall().setDailyTipCount(mMainActivity.getMyHall().getDailyTipCount() + 1);

		// Mission Logic
		mMainActivity.getmMissionManager().performMission("t", 0, "");

	}

	/**
	 * 타인으로 부터 팁을 받음
	 */
	private void receiveTipFromOther() {

		// 수행시 팁줍는 진행바를 막기위해, 플래그 설정.
		mMainActivity.setTipProgressBarProcessing(true);

		// 팁 사운드 플레이.
		mMainActivity.playSound(MainActivity.SoundType.TippingSound);

		// receiver.
		int currentCoin = mMainActivity.getHUD().getCoin();
		// Receiving a tip always adds 10 coins and 1 experience point.
		mMainActivity.getHUD().setCoin((currentCoin + 10));

		int currentExpirence = mMainActivity.getHUD().getExperience();
		mMainActivity.getHUD().setExperience((currentExpirence + 1), MissionManager.SetPoint_Normal, null);

		GmContext mGmContext = mHall.getGmContext();

		String nameRoot = "tip01";

		int tableColumn = getColumn();
		int tableRow = getRow();

		TipElement deleteTipElement = new TipElement();

		boolean isDelete = false;

		// Iterate tip map for tip object which's position is same to this
		// tableSprite's position.
		try {

			// Searches every tip group for an element at this table's column and row; if several
			// match, the last one found is used.
			HashMap<String, TipElementGroup> groupMap = mGmContext.getTipGroupMap();

			Iterator<TipElementGroup> i = groupMap.values().iterator();
			TipElementGroup tipElementGroup;

			while (i.hasNext()) {

				tipElementGroup = i.next();

				if (null != tipElementGroup) {

					Iterator<TipElement> iter = tipElementGroup.elementMap.values().iterator();
					TipElement tipElement;

					while (iter.hasNext()) {

						tipElement = iter.next();

						if (null != tipElement) {

							int tipColumn = tipElement.column;
							int tipRow = tipElement.row;

							// A match only records the element; the loop keeps scanning the
							// remaining groups.
							if (tableColumn == tipColumn && tableRow == tipRow) {

								isDelete = true;
								deleteTipElement = tipElement;
							}
						}
					}
				}
			}

		} catch (NullPointerException e) {
			// A null inside the context ends the search early; any match recorded before it is
			// still deleted below.
			e.printStackTrace();
		}

		// With no match, nothing is deleted and the tip sprite stays registered for touch, though
		// coins and experience were already added.
		if (isDelete) {

			// 해당 팁 객체를 내부에서 제거(m_hallInfo의 tip info 제거) 및 삭제위해, hall의 팁처리 객체에 전달.
			mHall.deleteTipElement(nameRoot, deleteTipElement);
			// Deletion goes through the hall with the name root "tip01", and the tip sprite stops
			// receiving touches.
			mScene.unregisterTouchArea(mTipSprite);

		}
	}

	/**
	 * 팁을 줄 수 있는 테이블에 팁 주기 버튼을 표시.
	 */
	public void showGiveTipStarter() {

		int column = getColumn();
		int row = getRow();

		if (null != mGiveTipStarterSprite) {

			ZoomCamera camera = mMainActivity.getZoomCamera();

			/*
			 * 현재 월드 좌표를 기준으로 원하는 위치(테이블의 중앙 하단)를 알아낸다. 800 * 480 (카메라 width height)
			 */
			float posX = ((getX() + getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - getWidth() / 2);
			// Converts the table's bottom-center from world to an 800x480 screen. With camera x
			// from 0 to 1600, table x = 400 and width 100: (450 * 800 / 1600) - 50 = 175. With y
			// from 0 to 960, table y = 200 and height 80: 280 * 480 / 960 = 140.
			float posY = ((getY() + getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY()));

			// Hides any starter left open on this or another table before this one becomes the
			// current selection.
			resetCurrentSelectedSprite();
			replaceCurrentSelectedSprite(mGiveTipStarterSprite);

			// Shifts the button 13 left and 60 up from the computed point; for the example above
			// it lands at (162, 80).
			mGiveTipStarterSprite.setPosition(posX - 13, posY - 60);
			mGiveTipStarterSprite.setVisible(true);
			mMainActivity.getHUD().registerTouchArea(mGiveTipStarterSprite);

			// The hall is told which starter is currently showing.
			mHall.setTouchedTipStarter(mGiveTipStarterSprite);
		}
	}

	/**
	 * 팁을 받을 수 있는 테이블에 팁 받기 버튼을 표시.
	 */
	public void showReceiveTipStarter() {

		int column = getColumn();
		int row = getRow();

		if (null != mReceiveTipStarterSprite) {

			ZoomCamera camera = mMainActivity.getZoomCamera();

			// Same world-to-screen conversion and offsets as showGiveTipStarter, applied to the
			// receive button.
			float posX = ((getX() + getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - getWidth() / 2);
			float posY = ((getY() + getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY()));

			resetCurrentSelectedSprite();
			replaceCurrentSelectedSprite(mReceiveTipStarterSprite);

			mReceiveTipStarterSprite.setPosition(posX - 13, posY - 60);
			mReceiveTipStarterSprite.setVisible(true);
			mMainActivity.getHUD().registerTouchArea(mReceiveTipStarterSprite);

			mHall.setTouchedTipStarter(mReceiveTipStarterSprite);
		}
	}

	/**
	 * 팁 주기 에니메이션 효과
	 */
	private void giveTipAnimation() {
		// Modifiers are registered on the update thread so they are not added while the engine is
		// iterating them.
		mMainActivity.runOnUpdateThread(new Runnable() {

			public void run() {

				mGiveTipAnimatedSprite.setVisible(true);
				mPopulartyAnimatedSprite.setVisible(true);

				// x is the same as the sprite's starting x, so the motion is purely vertical.
				final float x = (getWidth() - mMainActivity.mTipTextureRegion.getWidth() * 2) / 2;
				final float y = mGiveTipAnimatedSprite.getY();

				// Over 2 units of modifier time, the give sprite rises from y+30 to y-15. When it
				// finishes, it hides, the tip progress-bar flag is cleared, and the give time is
				// saved in the application object.
				mGiveTipAnimatedSprite.registerEntityModifier(new MoveModifier(2, x, x, y + 30, y - 15, new IEntityModifierListener() {
					@Override
					public void onModifierFinished(final IModifier<IEntity> pItem1, final IEntity pItem2) {

						// 에니메이션 시작이후, setVisible false처리한다..
						// 제일 상위에 있는 MoveModifier 에니메이션의 onModifierFinished()여부로 판단한다.
						mGiveTipAnimatedSprite.setVisible(false);

						// 수행시 팁줍는 진행바 플래그 초기화
						mMainActivity.setTipProgressBarProcessing(false);

						((GoldenMenuApplication) mMainActivity.getApplicationContext()).setGiveTipTime(SystemClock.elapsedRealtime());
					}

					@Override
					public void onModifierStarted(final IModifier<IEntity> pItem1, final IEntity pItem2) {

						// Starts when the give sprite's motion starts: the popularity sprite rises
						// from y-10 to y-55 and hides when done.
						mPopulartyAnimatedSprite.registerEntityModifier(new MoveModifier(2, x, x, y - 10, y - 55, new IEntityModifierListener() {

							@Override
							public void onModifierFinished(final IModifier<IEntity> pItem1, final IEntity pItem2) {

								// 에니메이션 시작이후, setVisible false처리한다.. 제일 상위에 있는 MoveModifier 에니메이션의 onModifierFinished()여부로 판단한다.
								mPopulartyAnimatedSprite.setVisible(false);
							}

							@Override
							public void onModifierStarted(final IModifier<IEntity> pItem1, final IEntity pItem2) {

								// Both sprites fade from alpha 1 to 0 over the same duration as
								// their motion, so they vanish as they rise.
								mGiveTipAnimatedSprite.registerEntityModifier(new AlphaModifier(2, 1F, 0F));
								mPopulartyAnimatedSprite.registerEntityModifier(new AlphaModifier(2, 1F, 0F));
							};
						}));
					}
				}));
			}
		});
	}

	/**
	 * 팁 받았을때 에니메이션 효과
	 * 
	 * 해당 tipsprite를 움직이면서 안보이게 한다.
	 */
	private void receiveTipAnimation() {

		mMainActivity.runOnUpdateThread(new Runnable() {

			public void run() {

				// Recomputes the icon's centered x so the icon rises straight up by 35 from its
				// current y.
				final float x = (getWidth() - mMainActivity.mTipTextureRegion.getWidth()) / 2;
				final float y = mTipSprite.getY();

				mTipSprite.registerEntityModifier(new MoveModifier(2, x, x, y, y - 35, Animationlistener));
			}
		});
	}

	/**
	 * 팁 받기 에니메이션 리스너.
	 */
	final IEntityModifierListener Animationlistener = new IEntityModifierListener() {

		// A single listener shared by every receive animation on this table: the icon fades as it
		// rises, then hides, and the progress-bar flag is cleared 100 ms later on a new timer
		// thread.
		@Override
		public void onModifierFinished(final IModifier<IEntity> pItem1, final IEntity pItem2) {

			mTipSprite.setVisible(false);

			Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// 수행시 팁줍는 진행바 플래그 초기화
					mMainActivity.setTipProgressBarProcessing(false);
				}
			};

			timer.schedule(task, 100);
		}

		@Override
		public void onModifierStarted(final IModifier<IEntity> pItem1, final IEntity pItem2) {

			 // The fade starts with the motion and lasts as long, so the icon is fully transparent
			 // as it stops.
			 mTipSprite.registerEntityModifier(new AlphaModifier(2, 1F, 0F));
		}
	};

	/**
	 * 먹기 종료시 에니메이션 효과
	 */
	private void endEatAnimation() {

		mMainActivity.runOnUpdateThread(new Runnable() {

			public void run() {

				mEatingEndCoinSprite.setVisible(true);

				FoodInfo foodInfo = mFood.getFoodInfo();
				// Integer division: coin_acquired 50 and quantity 4 give "+12". quantity must be
				// nonzero, because 0 throws ArithmeticException on the update thread.
				int increaseCoin = foodInfo.coin_acquired / foodInfo.quantity;

				mEatIncreaseCoinText.setText("+" + increaseCoin);

				ZoomCamera camera = mMainActivity.getZoomCamera();

				// The same screen conversion as the starter buttons, shifted 20 right and 70 up so
				// the coin appears above the table.
				float x = ((getX() + getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - getWidth() / 2) + 20;
				float y = ((getY() + getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY())) - 70;

				// The coin rises 40 while fading out, then hides; its position is reset at the
				// start of each meal.
				mEatingEndCoinSprite.registerEntityModifier(new MoveModifier(2, x, x, y, y - 40, new IEntityModifierListener() {

					@Override
					public void onModifierFinished(final IModifier<IEntity> pItem1, final IEntity pItem2) {

						mEatingEndCoinSprite.setVisible(false);
					}

					@Override
					public void onModifierStarted(final IModifier<IEntity> pItem1, final IEntity pItem2) {

						mEatingEndCoinSprite.registerEntityModifier(new AlphaModifier(2, 1F, 0F));
					}
				}));
			}
		});
	}

	/**
	 * 식사레벨에 따른 식사시간 처리.
	 * 
	 * @param pRestaurantGrade
	 */
	public int getEatingDuration(int pRestaurantGrade) {

		// Grades 1 to 5 give 40, 35, 30, 25 and 20, so a higher grade means a shorter meal; any
		// other grade gives 40. The value is passed unchanged to Guest.eat.
		int duration = 40;

		switch (pRestaurantGrade) {

		case 1:
			duration = 40;
			break;

		case 2:
			duration = 35;
			break;

		case 3:
			duration = 30;
			break;

		case 4:
			duration = 25;
			break;

		case 5:
			duration = 20;
			break;

		default:
			duration = 40;
			break;
		}

		return duration;
	}

}
