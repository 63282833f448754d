/*
 * Adds the owner's interactive features to the base hall: cooking guide buttons and floating
 * reward popups on the shared HUD, a progress bar in the scene, design mode for placing and
 * removing interior items, and redrawing of the floor and wall tiles. loadResources builds the
 * textures, sprites and texts these features use, and unloadResources releases them, so the button
 * and popup methods assume resources are loaded. The guide buttons share one selected kitchen
 * sprite with the base class; showing a button stores that kitchen and places the button using the
 * camera bounds. Design-mode insertion and deletion keep the group, element, texture-region and
 * info maps in step with the occupier that is added or removed.
 */
package com.rentevo.restaurant.glo.restaurant;

import android.graphics.Color;
import android.os.Message;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.context.InteriorElementGroup;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.halldesign.DesignCursor;
import com.rentevo.restaurant.glo.restaurant.halldesign.HallDesignManager;
import com.rentevo.restaurant.glo.restaurant.sprites.InteriorSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.TableSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.WallSprite;
import com.rentevo.restaurant.glo.util.ProgressBar;

import java.util.HashMap;
import java.util.Iterator;

import org.anddev.andengine.engine.camera.ZoomCamera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Receives long touches from interior sprites through IInteriorSpriteLongTouchListener and passes
 * them to its HallDesignManager.
 */
public class MyHall extends Hall implements InteriorSprite.IInteriorSpriteLongTouchListener{
	private static final String TAG = "MyHall";
	
	/**
	 * Created in the constructor with this hall. Long touches and the placement of new items go
	 * through its design cursor.
	 */
	private HallDesignManager mHallDesignManager;
	/**
	 * The item last inserted or long-touched for editing. insertEditedInteriorItem replaces it
	 * with the sprite it adds.
	 */
	private InteriorSprite mEditedItemSprite;
	/**
	 * A scratch position computed from a tile and then applied to a wall or mural sprite. It is
	 * read only right after being set.
	 */
	private float mAdjPosX, mAdjPosY;
	/**
	 * Set when design mode starts on a type 2 sprite and the other sprites are made half
	 * transparent. leaveDesignMode restores alpha only while this is true, then clears it.
	 */
	private boolean spriteTransparentState = false;
	/**
	 * Stored and returned through setOriginalDirection and getOriginalDirection. No other method
	 * here reads it.
	 */
	private int mOriginalDirection = 0;
	/**
	 * True when insertEditedInteriorItem had to create the element group for the item, and false
	 * when it reused an existing group.
	 */
	private boolean mNeedToRemoveInteriorElementGroup;
	
	/**
	 * The bar's sprite, taken from mProgressBar. It is attached to the scene rather than the HUD,
	 * so it moves with the hall.
	 */
	private Sprite mProgressBarSprite;
	private ProgressBar mProgressBar;
	
	/**
	 * Each of the three guide buttons keeps its own atlas, region and HUD sprite. unloadResources
	 * unloads each atlas and detaches each sprite.
	 */
	private BitmapTextureAtlas mStartCookingButtonTextureAtlas;
	private TextureRegion mStartCookingButtonTextureRegion;
	private Sprite mStartCookingButtonSprite;
	
	private BitmapTextureAtlas mCookButtonTextureAtlas;
	private TextureRegion mCookButtonTextureRegion;
	private Sprite mCookButtonSprite;
	
	private BitmapTextureAtlas mServeFoodButtonTextureAtlas;
	private TextureRegion mServeFoodButtonTextureRegion;
	private Sprite mServeFoodButtonSprite;
	
	/**
	 * Popup icons for coin, cook, experience and storage rewards. Each stays hidden until an
	 * animation shows it, and its listener hides it again when the fade ends.
	 */
	private BitmapTextureAtlas mCoinTextureAtlas;
	private TextureRegion mCoinTextureRegion;
	private Sprite mCoinSprite;
	
	private BitmapTextureAtlas mCookTextureAtlas;
	private TextureRegion mCookTextureRegion;
	private Sprite mCookSprite;
	
	private BitmapTextureAtlas mExpTextureAtlas;
	private TextureRegion mExpTextureRegion;
	private Sprite mExpSprite;
	
	private BitmapTextureAtlas mStorageTextureAtlas;
	private TextureRegion mStorageTextureRegion;
	private Sprite mStorageSprite;
	
	/**
	 * One font shared by the four popup texts. Each text is attached as a child of its icon
	 * sprite.
	 */
	private BitmapTextureAtlas mAttachedFontTexture;
	private Font mAttachedFont;
	private ChangeableText mAttachedCoinText;
	private ChangeableText mAttachedCookText;
	private ChangeableText mAttachedExpText;
	private ChangeableText mAttachedStorageText;
	
	private BitmapTextureAtlas mDecreaseFontTexture;
	private Font mDecreaseFont;
	private ChangeableText mDecreaseText2;
	private ChangeableText mDecreaseText3;

	private ChangeableText mIncreaseItemSellCoinText;
	

	/**
	 * Creates the design manager with this hall. No resources are loaded here, so loadResources
	 * must run before any button or popup method is called.
	 */
	public MyHall(MainActivity pMainActivity, Scene pScene, boolean pVisiting, RestaurantInfo pRestaurantInfo) {
		super(pMainActivity, pScene, pVisiting, pRestaurantInfo);
		mHallDesignManager = new HallDesignManager(this);
	}
	
	public HallDesignManager getHallDesignManager() {
		return mHallDesignManager;
	}
	
	public KitchenSprite getCurrentSelectedKitchenSprite() {
		return mCurrentSelectedKitchenSprite;
	}
	
	public void setCurrentSelectedKitchenSprite(KitchenSprite pKitchenSprite) {
		mCurrentSelectedKitchenSprite = pKitchenSprite;
	}
	
	public void setOriginalDirection(int pDirection) {
		mOriginalDirection = pDirection;
	}
	
	public int getOriginalDirection() {
		return mOriginalDirection;
	}
	
	/**
	 * Records the touched sprite as the edited item before the design manager handles the touch,
	 * so later editing calls see it.
	 */
	public void onInteriorSpriteAreaLongTouched(InteriorSprite pInteriorSprite, int pDirectionCount) {
		setEditedInteriorItem(pInteriorSprite);
		getHallDesignManager().onAreaLongTouched(pInteriorSprite, pDirectionCount);
	}

	/*
	 * Loading resources
	 */
	@Override
	public void loadResources(int pRestaurantId) {
		// The base resources load before the additions below.
		super.loadResources(pRestaurantId);

		// The progress bar supplies its own sprite. It starts hidden, and showProgressBar
		// positions and reveals it.
		mProgressBar = new ProgressBar(this);
		mProgressBarSprite = mProgressBar.getProgressBarSprite();
		mProgressBarSprite.setVisible(false);

		mStartCookingButtonTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The asset base path is a static setting of the region factory, so it must be set before
		// createFromAsset. Display language "ko" picks one folder, and any other language picks
		// the other. The cook and serve buttons below load from the same folder because the path
		// stays set.
		if(mMainActivity.getSystemDisplayLanguage().equals("ko")) {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/cook_progress/");
		} else {
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/cook_progress_en/");
		}
		mStartCookingButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mStartCookingButtonTextureAtlas, mMainActivity, "c_cook.png", 0, 0);
		mMainActivity.getEngine().getTextureManager().loadTexture(mStartCookingButtonTextureAtlas);
		
		// Touch handling shared by the three guide buttons. Input is ignored while zooming. A down
		// event stops scrolling and is consumed. An up event resets the long-touch timer and acts
		// only if no long touch was detected; a long touch is consumed with no action.
		mStartCookingButtonSprite = new Sprite(0, 0, mStartCookingButtonTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				boolean handled = false;
				if (mMainActivity.isOnZooming())
					return handled;
				if (pSceneTouchEvent.isActionDown()) {
					mMainActivity.setScrollDetector(false);
					handled = true;
				} else if (pSceneTouchEvent.isActionUp()) {
					mMainActivity.resetLongTouchCheckTimer();
					if (mMainActivity.isLongTouchChecked()) {
						handled = true;
					} else {
						// Re-selects the current kitchen sprite before opening the menu popup for
						// it.
						replaceCurrentSelectedInteriorSprite(mCurrentSelectedKitchenSprite);
						showMenuPopup(mCurrentSelectedKitchenSprite);
						handled = true;
					}
				}
				return handled;
			}
		};

		// Scaled to 0.7 and hidden. setStartCookingButtonSpriteVisible places it and registers its
		// touch area.
		mStartCookingButtonSprite.setScale(0.7f);
		mStartCookingButtonSprite.setVisible(false);
		
		mCookButtonTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mCookButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCookButtonTextureAtlas, mMainActivity, "c_prepare.png", 0, 0);
		mMainActivity.getEngine().getTextureManager().loadTexture(mCookButtonTextureAtlas);
		
		mCookButtonSprite = new Sprite(0, 0, mCookButtonTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				boolean handled = false;
				if (mMainActivity.isOnZooming())
					return handled;
				if (pSceneTouchEvent.isActionDown()) {
					mMainActivity.setScrollDetector(false);
					handled = true;
				} else if (pSceneTouchEvent.isActionUp()) {
					mMainActivity.resetLongTouchCheckTimer();
					if (mMainActivity.isLongTouchChecked()) {
						handled = true;
					} else {
						replaceCurrentSelectedInteriorSprite(mCurrentSelectedKitchenSprite);
						// Nothing happens when no kitchen or no food is selected. The sound plays
						// for the food before its state advances.
						if(mCurrentSelectedKitchenSprite != null && mCurrentSelectedKitchenSprite.getFood() != null) {
							mMainActivity.playCookingSound(mCurrentSelectedKitchenSprite.getFood().getFoodInfo());
							mCurrentSelectedKitchenSprite.getFood().progressFoodState();
						}
						handled = true;
					}
				}
				return handled;
			}
		};

		mCookButtonSprite.setScale(0.7f);
		mCookButtonSprite.setVisible(false);
		
		mServeFoodButtonTextureAtlas = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mServeFoodButtonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mServeFoodButtonTextureAtlas, mMainActivity, "c_serve.png", 0, 0);
		mMainActivity.getEngine().getTextureManager().loadTexture(mServeFoodButtonTextureAtlas);
		
		mServeFoodButtonSprite = new Sprite(0, 0, mServeFoodButtonTextureRegion) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				boolean handled = false;
				if (mMainActivity.isOnZooming())
					return handled;
				if (pSceneTouchEvent.isActionDown()) {
					mMainActivity.setScrollDetector(false);
					handled = true;
				} else if (pSceneTouchEvent.isActionUp()) {
					mMainActivity.resetLongTouchCheckTimer();
					if (mMainActivity.isLongTouchChecked()) {
						handled = true;
					} else {
						replaceCurrentSelectedInteriorSprite(mCurrentSelectedKitchenSprite);
						// Serving advances the food state the same way cooking does, but plays no
						// sound.
						if(mCurrentSelectedKitchenSprite != null && mCurrentSelectedKitchenSprite.getFood() != null) {
							mCurrentSelectedKitchenSprite.getFood().progressFoodState();
						}
						handled = true;
					}
				}
				return handled;
			}
		};

		mServeFoodButtonSprite.setScale(0.7f);
		mServeFoodButtonSprite.setVisible(false);
		
		// The progress bar goes in the scene, so it scrolls and zooms with the hall. The buttons
		// sit on the HUD and are placed in screen coordinates by the setters.
		mScene.attachChild(mProgressBarSprite);
		mMainActivity.getHUD().attachChild(mStartCookingButtonSprite);
		mMainActivity.getHUD().attachChild(mCookButtonSprite);
		mMainActivity.getHUD().attachChild(mServeFoodButtonSprite);
		
		// Add attached effect to sprite
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
		
		// The base path was switched back to gfx/ui/ just before this, so the popup icons load
		// from the general UI folder and not the language folder.
		mCoinTextureAtlas =  new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mCoinTextureAtlas);		
		mCoinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCoinTextureAtlas, mMainActivity, "pop_i_coin.png", 0, 0);					
		
		mCookTextureAtlas =  new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mCookTextureAtlas);
		mCookTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mCookTextureAtlas, mMainActivity, "pop_i_cook.png", 0, 0);					
		
		mExpTextureAtlas =  new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mExpTextureAtlas);		
		mExpTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mExpTextureAtlas, mMainActivity, "pop_i_badge.png", 0, 0);
		
		mStorageTextureAtlas =  new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mMainActivity.getEngine().getTextureManager().loadTexture(mStorageTextureAtlas);		
		mStorageTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mStorageTextureAtlas, mMainActivity, "pop_i_storage.png", 0, 0);
				
		// Icons start hidden at the origin. The animation methods move them to the item's screen
		// position.
		mCoinSprite = new Sprite(0,0, mCoinTextureRegion);					
		mCoinSprite.setVisible(false);		
		mMainActivity.getHUD().attachChild(mCoinSprite);
		
		mCookSprite = new Sprite(0,0, mCookTextureRegion);
		mCookSprite.setVisible(false);
		mMainActivity.getHUD().attachChild(mCookSprite);
		
		mExpSprite = new Sprite(0,0, mExpTextureRegion);			
		mExpSprite.setVisible(false);		
		mMainActivity.getHUD().attachChild(mExpSprite);
		
		mStorageSprite = new Sprite(0,0, mStorageTextureRegion);			
		mStorageSprite.setVisible(false);
		mMainActivity.getHUD().attachChild(mStorageSprite);
	
		mAttachedFontTexture = new BitmapTextureAtlas(128, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 32-point white font. It is loaded both as a texture and as a font before any text uses
		// it.
		mAttachedFont = FontFactory.createFromAsset( mAttachedFontTexture, mMainActivity, "ERASMD.ttf", 32, true,  Color.argb(255, 255, 255, 255)); 					
		mMainActivity.getEngine().getTextureManager().loadTexture(mAttachedFontTexture);	
		mMainActivity.getFontManager().loadFont(mAttachedFont);

		// Each text holds at most 10 characters, the length of the sample string. It is created at
		// (40, 2) and then moved to its icon's position plus 45 in x. With the icon at (0, 0),
		// that puts it at (45, 0), beside the icon.
		mAttachedCoinText = new ChangeableText(40f, 2f, mAttachedFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());					
		mCoinSprite.attachChild(mAttachedCoinText);
		mAttachedCoinText.setPosition(mCoinSprite.getX()+45, mCoinSprite.getY());

		mAttachedStorageText = new ChangeableText(40f, 2f, mAttachedFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());					
		mStorageSprite.attachChild(mAttachedStorageText);
		mAttachedStorageText.setPosition(mStorageSprite.getX()+45, mStorageSprite.getY());
		
		mAttachedCookText = new ChangeableText(40f, 2f, mAttachedFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());					
		mCookSprite.attachChild(mAttachedCookText);
		mAttachedCookText.setPosition(mCookSprite.getX()+45, mCookSprite.getY());
		
		mAttachedExpText = new ChangeableText(40f, 2f, mAttachedFont, "", HorizontalAlign.LEFT, "XXXXXXXXXX".length());					
		mExpSprite.attachChild(mAttachedExpText);
		mAttachedExpText.setPosition(mExpSprite.getX()+45, mExpSprite.getY());

	}

	/*
	 * Unloading resources
	 */
	@Override
	public void unloadResources() {
		super.unloadResources();
		// loadResources loads these textures and attaches these sprites to the shared HUD on every
		// load. A visited hall is dropped after this, so its design cursor's buttons go as well.
		mMainActivity.getEngine().getTextureManager().unloadTexture(mStartCookingButtonTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mCookButtonTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mServeFoodButtonTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mCoinTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mCookTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mExpTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mStorageTextureAtlas);
		mMainActivity.getEngine().getTextureManager().unloadTexture(mAttachedFontTexture);
		// Detaching is queued on the update thread, as in TableSprite.
		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mMainActivity.getHUD().detachChild(mStartCookingButtonSprite);
				mMainActivity.getHUD().detachChild(mCookButtonSprite);
				mMainActivity.getHUD().detachChild(mServeFoodButtonSprite);
				mMainActivity.getHUD().detachChild(mCoinSprite);
				mMainActivity.getHUD().detachChild(mCookSprite);
				mMainActivity.getHUD().detachChild(mExpSprite);
				mMainActivity.getHUD().detachChild(mStorageSprite);
				if (isVisiting()) {
					mHallDesignManager.getDesignCursor().detachButtons();
				}
			}
		});
	}

	/**
	 * Started with the experience MoveModifier. It fades both the experience and cook icons from 1
	 * to 0 over 2 seconds, matching the 2-second move, and hides both when the move ends. The cook
	 * move in loadCookingAnimation has no listener, so its fading and hiding depend on this one.
	 */
	final IEntityModifier.IEntityModifierListener expAnimationlistener = new IEntityModifier.IEntityModifierListener() {

		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mExpSprite.registerEntityModifier(new AlphaModifier(2, 1.0f, 0.0f));
			mCookSprite.registerEntityModifier(new AlphaModifier(2, 1.0f, 0.0f));
		}

		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mExpSprite.setVisible(false);
			mCookSprite.setVisible(false);
		}
	};

	/**
	 * Fades the coin icon over the same 2 seconds as its move, then hides it. It is used by both
	 * the cooking and the sell animations.
	 */
	final IEntityModifier.IEntityModifierListener coinAnimationlistener = new IEntityModifier.IEntityModifierListener() {

		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mCoinSprite.registerEntityModifier(new AlphaModifier(2, 1.0f, 0.0f));
		}

		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mCoinSprite.setVisible(false);
		}
	};
	
	/**
	 * Fades the storage icon over its 2-second move, then hides it when the move finishes.
	 */
	final IEntityModifier.IEntityModifierListener storageAnimationlistener = new IEntityModifier.IEntityModifierListener() {

		public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mStorageSprite.registerEntityModifier(new AlphaModifier(2, 1.0f, 0.0f));
		}

		public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			mStorageSprite.setVisible(false);
		}
	};
	/**
	 * MyHall.showProgressBar : show progress bar sprite and begin its progress on hall surface
	 * @param pColumn
	 * @param pRow
	 */
	public synchronized void showProgressBar(int pColumn, int pRow) {
		// Does nothing before loadResources has created the bar sprite. The bar is centred
		// horizontally on the tile, placed 80 above the tile's centre, and given a z-index 12
		// above the tile's standard index; sortChildren applies that z-index. Progress starts on
		// the update thread with the argument 1000.
		if(mProgressBarSprite != null) {
			float pX = getFloorTileCenterX(pColumn, pRow) - mProgressBarSprite.getWidth() / 2;
			float pY = getFloorTileCenterY(pColumn, pRow) - 80;
			mProgressBarSprite.setPosition(pX, pY);
			mProgressBarSprite.setVisible(true);
			mProgressBarSprite.setZIndex(getStandardZIndex(pColumn, pRow) + 12);
			mScene.sortChildren();
			mMainActivity.runOnUpdateThread(new Runnable() {
				public void run() {
					mProgressBar.startProgress(1000);
				}
			});
		}
	}

	public void showMenuPopup(KitchenSprite pKitchenSprite) {

		// The selection is updated before the message is posted, so it is already in place when
		// the handler runs.
		mCurrentSelectedKitchenSprite = pKitchenSprite;
		
		// Shows the popup by posting MSG_WHAT_SHOW_MENU_BOOK to mHandler, so it is handled on
		// that handler's thread rather than on the caller's.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_WHAT_SHOW_MENU_BOOK;
		mHandler.sendMessage(msg);
	}
	
	public boolean isStartCookingButtonSpriteVisible(KitchenSprite pKitchenSprite) {
		// Returns true only for the kitchen that is currently selected. For any other kitchen,
		// including null, it returns false even while the button is showing.
		if(pKitchenSprite != null && pKitchenSprite == mCurrentSelectedKitchenSprite) {
			return mStartCookingButtonSprite.isVisible();
		}
		return false;
	}

	
	public void setStartCookingButtonSpriteVisible(boolean pVisible, KitchenSprite pKitchenSprite) {
		// Acts only when the visibility changes, so showing an already visible button does not
		// move it to another kitchen; the button must be hidden first. Passing null when hiding
		// works because the kitchen is read only when showing.
		if(mStartCookingButtonSprite != null && pVisible != mStartCookingButtonSprite.isVisible()) {
			mStartCookingButtonSprite.setVisible(pVisible);
			if(pVisible) {
				mCurrentSelectedKitchenSprite = pKitchenSprite;
				ZoomCamera camera = mMainActivity.getZoomCamera();
				// Converts the kitchen's bottom-centre from scene to HUD coordinates by scaling
				// the camera span onto 0..800 across and 0..480 down. Example: with camera x
				// 100..900, kitchen x 300 and width 100, (300 + 50 - 100) * 800 / 800 - 50 = 200,
				// so the button lands at x 187. With camera y 0..480, kitchen y 200 and height
				// 100, posY is 300 and the button's y is 240.
				float posX = (mCurrentSelectedKitchenSprite.getX() + mCurrentSelectedKitchenSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - mCurrentSelectedKitchenSprite.getWidth() / 2;
				float posY = (mCurrentSelectedKitchenSprite.getY() + mCurrentSelectedKitchenSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());
				mStartCookingButtonSprite.setPosition(posX - 13, posY - 60);
				// Gets a z-index 11 above the kitchen tile, applied by sorting the HUD. The touch
				// area is registered only while the button is visible.
				mStartCookingButtonSprite.setZIndex(getStandardZIndex(pKitchenSprite.getColumn(), pKitchenSprite.getRow()) + 11);
				mMainActivity.getHUD().sortChildren();
				mMainActivity.getHUD().registerTouchArea(mStartCookingButtonSprite);
			} else {
				mMainActivity.getHUD().unregisterTouchArea(mStartCookingButtonSprite);
			}
		}
	}
	
	public boolean isCookButtonSpriteVisible(KitchenSprite pKitchenSprite) {
		if(pKitchenSprite != null && pKitchenSprite == mCurrentSelectedKitchenSprite) {
			return mCookButtonSprite.isVisible();
		}
		return false;
	}
	
	public void setCookButtonSpriteVisible(boolean pVisible, KitchenSprite pKitchenSprite) {
		if(mCookButtonSprite != null && pVisible != mCookButtonSprite.isVisible()) {
			mCookButtonSprite.setVisible(pVisible);
			if(pVisible) {
				mCurrentSelectedKitchenSprite = pKitchenSprite;
				ZoomCamera camera = mMainActivity.getZoomCamera();
				float posX = (mCurrentSelectedKitchenSprite.getX() + mCurrentSelectedKitchenSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - mCurrentSelectedKitchenSprite.getWidth() / 2;
				float posY = (mCurrentSelectedKitchenSprite.getY() + mCurrentSelectedKitchenSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());
				mCookButtonSprite.setPosition(posX - 13, posY - 60);
				// Placed like the start-cooking button, but with a z-index 22 above the tile.
				mCookButtonSprite.setZIndex(getStandardZIndex(pKitchenSprite.getColumn(), pKitchenSprite.getRow()) + 22);
				mMainActivity.getHUD().sortChildren();
				mMainActivity.getHUD().registerTouchArea(mCookButtonSprite);
			} else {
				mMainActivity.getHUD().unregisterTouchArea(mCookButtonSprite);
			}
		}
	}
	
	public boolean isServeFoodButtonSpriteVisible(KitchenSprite pKitchenSprite) {
		if(pKitchenSprite != null && pKitchenSprite == mCurrentSelectedKitchenSprite) {
			return mServeFoodButtonSprite.isVisible();
		}
		return false;
	}
	
	public void setServeFoodButtonSpriteVisible(boolean pVisible, KitchenSprite pKitchenSprite) {
		if(mServeFoodButtonSprite != null && pVisible != mServeFoodButtonSprite.isVisible()) {
			mServeFoodButtonSprite.setVisible(pVisible);
			if(pVisible) {
				mCurrentSelectedKitchenSprite = pKitchenSprite;
				ZoomCamera camera = mMainActivity.getZoomCamera();
				float posX = (mCurrentSelectedKitchenSprite.getX() + mCurrentSelectedKitchenSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - mCurrentSelectedKitchenSprite.getWidth() / 2;
				float posY = (mCurrentSelectedKitchenSprite.getY() + mCurrentSelectedKitchenSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());
				mServeFoodButtonSprite.setPosition(posX - 13, posY - 60);
				// Same placement and z-index offset as the cook button. The two are switched
				// separately, depending on the food state.
				mServeFoodButtonSprite.setZIndex(getStandardZIndex(pKitchenSprite.getColumn(), pKitchenSprite.getRow()) + 22);
				mMainActivity.getHUD().sortChildren();
				mMainActivity.getHUD().registerTouchArea(mServeFoodButtonSprite);
			} else {
				mMainActivity.getHUD().unregisterTouchArea(mServeFoodButtonSprite);
			}
		}
	}
	
	public void hideCookingGuideButtonSprites() {
		// Null is accepted because the kitchen argument is read only when a button is being shown.
		setStartCookingButtonSpriteVisible(false, null);
		setCookButtonSpriteVisible(false, null);
		setServeFoodButtonSpriteVisible(false, null);
		
	}
	
	public void enterDesignMode(InteriorSprite designedSprite) {
		// Closes the door and switches seats, avatars and food to design mode before each interior
		// sprite enters design mode.
		setOpenDoor(false);
		getSeatManager().enterDesignMode();
		hidePersonalAvatars();
		getFoodManager().enterDesignMode();
		for(Object object:mInteriorSpriteMap.values()) {
			if(object != null) {
				InteriorSprite sprite = (InteriorSprite)object;
				sprite.enterDesignMode();
			}
		}
		if(designedSprite != null) {
			// Only when the designed sprite is type 2 are each other non-null sprite and the door
			// made half transparent, with the blend function changed to suit that alpha. The flag
			// lets leaveDesignMode undo exactly this.
			if(designedSprite.getType() == 2) {
				spriteTransparentState = true;
				Iterator<InteriorSprite> iterator = mInteriorSpriteMap.values().iterator();
				while(iterator.hasNext()) {
					Object object = iterator.next();
					if(object != null) {
						InteriorSprite sprite = (InteriorSprite) object;

						if(sprite != designedSprite) {
							sprite.setAlpha(0.5f);
							sprite.setBlendFunction(770, 771);							
						}
					}
				}
				mDoorSprite.setAlpha(0.5f);
				mDoorSprite.setBlendFunction(770, 771);
			}
			// The progress bar and guide buttons are hidden directly, without the setters, so a
			// later setter call sees them hidden and shows them again. This step runs only when a
			// designed sprite is given.
			if(mProgressBarSprite != null) {
				mProgressBarSprite.setVisible(false);
			}
			mStartCookingButtonSprite.setVisible(false);
			mCookButtonSprite.setVisible(false);
			mServeFoodButtonSprite.setVisible(false);
			mMainActivity.getHUD().unregisterTouchArea(mStartCookingButtonSprite);
			mMainActivity.getHUD().unregisterTouchArea(mCookButtonSprite);
			mMainActivity.getHUD().unregisterTouchArea(mServeFoodButtonSprite);
		}
	}
	
	public void leaveDesignMode(InteriorSprite designedSprite) {
		getSeatManager().leaveDesignMode();
		showPersonalAvatars();
		getFoodManager().leaveDesignMode();
		// Restores full alpha and the other blend pair only if enterDesignMode made the sprites
		// transparent.
		if(spriteTransparentState == true) {
			spriteTransparentState = false;
			Iterator<InteriorSprite> iterator = mInteriorSpriteMap.values().iterator();
			while(iterator.hasNext()) {
				Object object = iterator.next();
				if(object != null) {
					InteriorSprite sprite = (InteriorSprite) object;
					sprite.setAlpha(1.0f);
					sprite.setBlendFunction(1, 771);
				}
			}
			mDoorSprite.setAlpha(1.0f);
			mDoorSprite.setBlendFunction(1, 771);
		}
		// Sprites leave design mode after their alpha is restored, and business restarts only
		// after every sprite has left.
		for(Object object:mInteriorSpriteMap.values()) {
			if(object != null) {
				InteriorSprite sprite = (InteriorSprite)object;
				sprite.leaveDesignMode();
			}
		}
		startBusiness();	
	}
	
	private void setEditedInteriorItem(InteriorSprite itemSprite) {
		mEditedItemSprite = itemSprite;
	}
	
	public InteriorSprite insertEditedInteriorItem(int itemType, String itemNameRoot) {
		InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, itemType, itemNameRoot);
		InteriorSprite interiorSprite;
		// Types 1, 3 and 9 start from the last column on row 1 with direction 0. Other types start
		// from the centre of the floor. The last sprite attached to the design cursor, if there is
		// one, replaces these starting values.
		int lastSpriteCol = mFloorTileColumns / 2;
		int lastSpriteRow = mFloorTileRows / 2;
		int[] emptyFloorTile;
		interiorSprite = getHallDesignManager().getDesignCursor().getLastAttachedItemSprite();
		int lastWallSpriteCol = mFloorTileColumns;
		int lastWallSpriteRow = 1;
		int lastWallDirection = 0;		
		
		if(interiorSprite != null) {
			// wall, mural deco and door items keep track of the last wall position
			if ( info.type != 1 && info.type != 9 && info.type != 3 ) {
				// A NullPointerException here is printed, and any start values not yet read keep
				// their defaults.
				try {
					lastSpriteCol = interiorSprite.getColumn();
					lastSpriteRow = interiorSprite.getRow();
					
				} catch(NullPointerException e) {
					e.printStackTrace();
				}	
			}else {
					
				try {
					// The last wall-type sprite's tile index is used as the direction.
					lastWallDirection = interiorSprite.getCurrentTileIndex();
					lastWallSpriteCol = interiorSprite.getColumn();
					lastWallSpriteRow = interiorSprite.getRow();
					
					// A last position with both column and row above 1 is not on row 1 or column
					// 1, so the search restarts from the last column on row 1. Example: a last
					// sprite at (5, 3) becomes (mFloorTileColumns, 1), while one at (1, 4) is
					// kept.
					if(lastWallSpriteCol >1 && lastWallSpriteRow >1 ) {
						lastWallSpriteCol = mFloorTileColumns;
						lastWallSpriteRow = 1;
					}
					
				} catch(NullPointerException e) {
					e.printStackTrace();
				}	
			}
		}
		
		// Each of types 1, 3, 9 and 2 has its own empty-position search. Other types search around
		// the last interior within the item's range. A null result means no room, and the method
		// returns null without changing any map.
		if(info.type == 1) {

			 emptyFloorTile = getEmptyWallPosition(lastWallDirection, lastWallSpriteCol, lastWallSpriteRow);
			
		} else if (info.type == 3) {

			emptyFloorTile = getEmptyDoorPosition(info, lastWallSpriteCol, lastWallSpriteRow);
			
		} else if (info.type == 9) {
			
			emptyFloorTile = getEmptyMuralDecoPosition(info, lastWallSpriteCol, lastWallSpriteRow);
		
		} else if (info.type == 2) {
			
			emptyFloorTile = getEmptyFloorPosition(lastSpriteCol, lastSpriteRow);
		
		} else {
			emptyFloorTile = getEmptyFloorTileAroundLastInterior(info, lastSpriteCol, lastSpriteRow, getOccupierTypeByKindAndType(1, itemType), 0, info.range_x, info.range_y);
		}
		
		if(emptyFloorTile != null) {
			
			
			// If this hall has no group for the name yet, one is created and marked as not a fill
			// group, and its info and texture atlas are registered. The flag records whether the
			// group is new.
			HashMap<String, InteriorElementGroup> groupMap = getInteriorGroupListByType(itemType);
			InteriorElementGroup hallElementGroup = groupMap.get(itemNameRoot);
			if(hallElementGroup == null) {
				mNeedToRemoveInteriorElementGroup = true;
				hallElementGroup = new InteriorElementGroup();
				hallElementGroup.kind = 1;
				hallElementGroup.type = itemType;
				hallElementGroup.name = itemNameRoot;
				hallElementGroup.fill = false;
				groupMap.put(itemNameRoot, hallElementGroup);
				mInfoBaseMap.put(makeKey(info.kind, info.type, info.name), info);
				createTextureAtlasOfInterior(info);
			} else {
				mNeedToRemoveInteriorElementGroup = false;
			}

			// look for the first free element index in the group
			int index = -1;
			boolean checkIndexEnd = false;
			// For each candidate index from 0 to size - 1, the inner scan breaks on an element
			// with that index; reaching the last element without a match makes the candidate the
			// free index. Example: indices {0, 2} give 1, while {0, 1} have no gap, leave -1, and
			// the new index becomes the size, 2. An empty group skips the loop and gets 0.
			for(int elementIndex = 0; elementIndex < hallElementGroup.elementMap.size(); elementIndex++) {
				Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
				while(iter.hasNext()) {
					InteriorElement hallElement = iter.next();
					if (hallElement == null) continue;
					if(elementIndex == hallElement.index) {
						break;
					} else {
						if(!iter.hasNext()) {
							index = elementIndex;
							checkIndexEnd = true;
							break;
						}
					}
				}
				if(checkIndexEnd) {
					break;
				}
			}
			InteriorElement hallElement = new InteriorElement();
			if(index == -1) {
				hallElement.index = hallElementGroup.elementMap.size();
			} else {
				hallElement.index = index;
			}
			// The element is stored under its index as a string, the same key form the delete
			// methods use to remove it.
			hallElementGroup.elementMap.put(Integer.toString(hallElement.index), hallElement);

			// Direction starts at 0. Wall and mural sprites get their tile index set further down.
			hallElement.column = emptyFloorTile[0];
			hallElement.row = emptyFloorTile[1];
			hallElement.direction = 0;
			
			TiledTextureRegion textureRegion = createTiledTextureRegionOfInterior(info);
			// Each element gets its own texture region, keyed by kind, type, name and index, so
			// elements of one group can show different tiles.
			mTextureRegionMap.put(makeKey(info.kind, info.type, info.name, hallElement.index), textureRegion);
			
			// Types 4 to 8 and type 10 also get a border region under the same key.
			switch(info.type) {
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 10:
				TiledTextureRegion borderTextureRegion = createTiledTextureRegionOfInteriorBorder(info);
				mBorderTextureRegionMap.put(makeKey(info.kind, info.type, info.name, hallElement.index), borderTextureRegion);
				break;
			}

			// Type 5 items with 6 tiles get a second region under the same key in the chair back
			// panel map.
			if(info.type == 5 && info.tile_count == 6) {
				
				textureRegion = createTiledTextureRegionOfInterior(info);
				mChairBackPanelTextureRegionMap.put(makeKey(info.kind, info.type, info.name, hallElement.index), textureRegion);
			}
			
			// The occupier is added as interactive only when the hall is not being visited. The
			// returned sprite becomes the edited item.
			mEditedItemSprite = (InteriorSprite) addInteriorOccupier(getOccupierTypeByKindAndType(info.kind, info.type), !mVisiting, info, hallElement, true);
			if ( info.type == 1 || info.type == 9 ){
				
				if (info.type == 1) {
					// Tile index for type 1: a last position of (1, 1) gives 2. A target on row 1
					// gives 1 at column mFloorTileColumns - 1, 4 beside the door, and 0 elsewhere.
					// A target on row mFloorTileRows - 1 gives 3, and any other target gives 2.
					// The door check uses the door column for a one-column door and the column
					// before it for a wider door.
					if ( lastWallSpriteCol == 1 && lastWallSpriteRow == 1) {
						mEditedItemSprite.setCurrentTileIndex(2);
					}else if( emptyFloorTile[1] == 1) {
						if ( getDoorInfo().range_x == 1) {
							
							if ( emptyFloorTile[0] == mFloorTileColumns -1 ) {
								 mEditedItemSprite.setCurrentTileIndex(1);
							}else if (emptyFloorTile[0] == getDoorColumn() ) {
								 mEditedItemSprite.setCurrentTileIndex(4);
							} else {
								mEditedItemSprite.setCurrentTileIndex(0);
							}
						}else {
							if ( emptyFloorTile[0] == mFloorTileColumns -1 ) {
								 mEditedItemSprite.setCurrentTileIndex(1);
							}else if (emptyFloorTile[0] == getDoorColumn() -1 ) {
								 mEditedItemSprite.setCurrentTileIndex(4);
							} else {
								mEditedItemSprite.setCurrentTileIndex(0);
							}
						}
					}else if(emptyFloorTile[1] == mFloorTileRows-1) {
						mEditedItemSprite.setCurrentTileIndex(3);
					} else {
						mEditedItemSprite.setCurrentTileIndex(2);
					}
				}else {
					
					// Type 9 uses tile index 0 on row 1 and 1 everywhere else.
					if(emptyFloorTile[1] == 1 ) {
						mEditedItemSprite.setCurrentTileIndex(0);
					}else {
						mEditedItemSprite.setCurrentTileIndex(1);
					}
				}
				
				// The sprite is placed at its tile's position, 5 lower in y.
				mAdjPosX = mEditedItemSprite.getXofTile( emptyFloorTile[0],  emptyFloorTile[1]);
				mAdjPosY = mEditedItemSprite.getYofTile( emptyFloorTile[0],  emptyFloorTile[1]);
				
				
				// One named item facing tile index 1 is shifted 28 to the left.
				if ( mEditedItemSprite.getType() == 9 && mEditedItemSprite.getInfoFromDb().item_name.equals("화이트선반") && mEditedItemSprite.getCurrentTileIndex() ==1 ) {
					
					mAdjPosX -=28;
				}
				mEditedItemSprite.setPosition(mAdjPosX  , mAdjPosY + 5 );
				
			}
			
			return mEditedItemSprite;
		} else {
			return null;
		}
	}
	
	public void deleteEditedInteriorItem(DesignCursor pDesignCursor) {
		// This local shadows the field, so the field mEditedItemSprite is left unchanged here.
		InteriorSprite mEditedItemSprite = pDesignCursor.getLastAttachedSprite();
		
		// Info is read first because the empty-group cleanup below removes it from mInfoBaseMap,
		// while removeOccupier still needs its type and ranges.
		InteriorInfo info = (InteriorInfo) mInfoBaseMap.get(makeKey(1, mEditedItemSprite.getType(), mEditedItemSprite.getName()));
		
		mTextureRegionMap.remove(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
		TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
		if(textureRegion != null) {
			BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
		}
		
		switch(info.type) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
			mBorderTextureRegionMap.remove(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
			TiledTextureRegion borderTextureRegion = mBorderTextureRegionMap.get(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
			if(borderTextureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(borderTextureRegion.getTextureBuffer());
			}
			break;
		}
		
		if(info.type == 5 && info.tile_count == 6) {
			
			mChairBackPanelTextureRegionMap.remove(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
			TiledTextureRegion chairBackTextureRegion = mChairBackPanelTextureRegionMap.get(makeKey(info.kind, info.type, info.name, mEditedItemSprite.getIndex()));
			if(chairBackTextureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(chairBackTextureRegion.getTextureBuffer());
			}
		}
		
		// The element is fetched before removal, so a type 2 element can also be dropped from
		// mFloorElementMap.
		HashMap<String, InteriorElementGroup> groupMap = getInteriorGroupListByType(info.type);
		InteriorElementGroup hallElementGroup = groupMap.get(info.name);
		InteriorElement hallElement = hallElementGroup.elementMap.get(Integer.toString(mEditedItemSprite.getIndex()));
		hallElementGroup.elementMap.remove(Integer.toString(mEditedItemSprite.getIndex()));
		
		if(info.type == 2) {
			mFloorElementMap.remove(hallElement);
		}

		// When the last element goes and the group is not a fill group, its main and border
		// atlases are unloaded and the group and info entries are removed. A fill group is kept
		// even when empty.
		if(hallElementGroup.elementMap.isEmpty()) {
			if(!hallElementGroup.fill) {
				BitmapTextureAtlas textureAtlas = mTextureAtlasMap.get(makeKey(info.kind, info.type, info.name));
				mMainActivity.getEngine().getTextureManager().unloadTexture(textureAtlas);
				mTextureAtlasMap.remove(makeKey(info.kind, info.type, info.name));
				BitmapTextureAtlas borderTextureAtlas = mBorderTextureAtlasMap.get(makeKey(info.kind, info.type, info.name));
				mMainActivity.getEngine().getTextureManager().unloadTexture(borderTextureAtlas);
				mBorderTextureAtlasMap.remove(makeKey(info.kind, info.type, info.name));
				groupMap.remove(info.name);
				mInfoBaseMap.remove(makeKey(info.kind, info.type, info.name));
			}
		}
		
		// The occupier is removed last, using the sprite's index and tile together with the info's
		// ranges.
		removeOccupier(info.type, mEditedItemSprite.getName(), mEditedItemSprite.getIndex(), mEditedItemSprite.getColumn(), mEditedItemSprite.getRow(), 
											getOccupierTypeByKindAndType(info.kind, info.type), mEditedItemSprite, info.range_x, info.range_y);
	}

	public void deleteEditedInteriorItem(InteriorSprite sprite) {
		// Expects info for kind 1 under the sprite's type and name; for types 1 to 3 it is used
		// below without a check. Other types leave every map untouched.
		InteriorInfo info = (InteriorInfo) mInfoBaseMap.get(makeKey(1, sprite.getType(), sprite.getName()));

		// only wall, floor and door sprites are handled here
		if( sprite.getType() != 1
		   		&& sprite.getType() != 2	
		       && sprite.getType() != 3 ) {
		}else {
			
			// Types 1 and 3 are removed from their own sprite map and from mInteriorSpriteMap.
			// Type 2 sprites are not removed from any sprite map here, and no occupier is removed.
			if ( sprite.getType() != 2 ){
				
				if( sprite.getType() == 1 ){
					mWallSpriteMap.remove(makeKey(1, 1, sprite.getName(), sprite.getIndex()));
					mInteriorSpriteMap.remove(makeKey(1, 1, sprite.getName(), sprite.getIndex() ) );
					
				}else {
									
					mDoorSpriteMap.remove(makeKey(1, 3, sprite.getName(), sprite.getIndex()));
					mInteriorSpriteMap.remove(makeKey(1, 3, sprite.getName(), sprite.getIndex()));
				}
			}
			
			mTextureRegionMap.remove(makeKey(info.kind, info.type, info.name, sprite.getIndex()));
			TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name, sprite.getIndex()));
			if(textureRegion != null) {
				BufferObjectManager.getActiveInstance().unloadBufferObject(textureRegion.getTextureBuffer());
			}
			
			HashMap<String, InteriorElementGroup> groupMap = getInteriorGroupListByType(info.type);
			InteriorElementGroup hallElementGroup = groupMap.get(info.name);
			
			hallElementGroup.elementMap.remove(Integer.toString(sprite.getIndex()));
		
			// Same group cleanup as the overload above, except that only the main atlas is
			// unloaded.
			if(hallElementGroup.elementMap.isEmpty()) {
				if(!hallElementGroup.fill) {
					BitmapTextureAtlas textureAtlas = mTextureAtlasMap.get(makeKey(info.kind, info.type, info.name));
					mMainActivity.getEngine().getTextureManager().unloadTexture(textureAtlas);
					mTextureAtlasMap.remove(makeKey(info.kind, info.type, info.name));
					groupMap.remove(info.name);
					mInfoBaseMap.remove(makeKey(info.kind, info.type, info.name));
				}
			}
		}
	}
	
	public void deleteEditedInteriorItem(InteriorElement hallElement, InteriorSprite sprite) {
		// Floor-only variant: the info key uses type 2 and the element's name, and no texture or
		// occupier is touched.
		InteriorInfo info = (InteriorInfo) mInfoBaseMap.get(makeKey(1, 2, hallElement.name));
		
		HashMap<String, InteriorElementGroup> groupMap = getInteriorGroupListByType(2);
		InteriorElementGroup hallElementGroup = groupMap.get(hallElement.name);
		hallElementGroup.elementMap.remove(Integer.toString(hallElement.index));


		if(hallElementGroup.elementMap.isEmpty()) {
			if(!hallElementGroup.fill) {
				groupMap.remove(hallElement.name);
				mInfoBaseMap.remove(makeKey(info.kind, info.type, info.name));
			}
		}
		
		// The element is removed from mFloorElementMap whether or not its group stays.
		mFloorElementMap.remove(hallElement);
	}

	public void InflateHall(int columns, int rows) {
		
		// Columns are capped at 30 and rows at 27. For example, 35 columns become 30, while 20
		// stay 20.
		mGmContext.setColumns( (columns - 30 > 0 ) ? 30 : columns );
		mGmContext.setRows( (rows - 27 > 0 ) ? 27 : rows );
		mFloorTileColumns = mGmContext.getColumns();
		mFloorTileRows = mGmContext.getRows();
		
		InteriorElementGroup hallElementGroup = null;
		// Floor and wall drawing each need a group marked fill, and the first one found is used.
		// Walls are drawn only when a fill floor group exists.
		Iterator<InteriorElementGroup> floorIterator = mGmContext.getFloorGroupMap().values().iterator();
		
		while(floorIterator.hasNext()) {
			InteriorElementGroup group = floorIterator.next();
			if(group != null && group.fill) {
				hallElementGroup = group;
				break;
			}
		}
		if(hallElementGroup != null) {
			InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, 2, hallElementGroup.name);

			// The fill region is keyed without an element index, unlike the per-item regions.
			TiledTextureRegion textureRegion = mTextureRegionMap.get(makeKey(info.kind, info.type, info.name));
			float width = textureRegion.getWidth();
			float height = textureRegion.getHeight();
			float startX = 0.0f;
			float startY = 0.0f;
			// Draws (rows - 1) x (columns - 1) tiles. Each column steps left by
			// mFloorTileIncrementX and down by mFloorTileIncrementY, and each row shifts the start
			// right and down by the same steps. Example: row 1, column 2 lands at (incX - 2 incX,
			// incY + 2 incY) = (-incX, 3 incY).
			for(int row = 0; row < mFloorTileRows - 1; row++) {
				for(int column = 0; column < mFloorTileColumns - 1; column++) {
					mFloorSpriteBatch.draw(textureRegion,
																	startX - (column * mFloorTileIncrementX),
																	startY + (column * mFloorTileIncrementY),
																	width, height, 1, 1);
				}
				startX += mFloorTileIncrementX;
				startY += mFloorTileIncrementY;
			}
			mFloorSpriteBatch.submit();
			

			hallElementGroup = null;
			Iterator<InteriorElementGroup> wallGroupIterator = mGmContext.getWallGroupMap().values().iterator();
			while(wallGroupIterator.hasNext()) {
				InteriorElementGroup group = wallGroupIterator.next();
				if(group != null && group.fill) {
					hallElementGroup = group;
					break;
				}
			}
			if(hallElementGroup != null) {
				InteriorInfo wallInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 1, hallElementGroup.name);

				TiledTextureRegion wallTextureRegion = mTextureRegionMap.get(makeKey(wallInfo.kind, wallInfo.type, wallInfo.name));
				// Wall drawing uses the size of one tile, not of the whole region, because the
				// wall region holds several tiles.
				width = wallTextureRegion.getTileWidth();
				height = wallTextureRegion.getTileHeight();
				startX = 0.0f;
				startY = 0.0f;
				// Top wall: tile 4 marks the door, at the door column minus 2 for a door wider
				// than one column and minus 1 otherwise, and its y step adds 0.1 per column. The
				// last column drawn, columns - 2, uses tile 1, and the others use tile 0. Setting
				// the tile index on the shared region before each draw selects the tile.
				for(int column = 0; column < mFloorTileColumns - 1; column++) {
					if( getDoorInfo().range_x > 1 ) {
						
						if( column == getDoorColumn() -2) {
							wallTextureRegion.setCurrentTileIndex(4);
							mUpWallSpriteBatch.draw(wallTextureRegion, 
									startX - (column * mFloorTileIncrementX),
									startY + (column * (mFloorTileIncrementY+0.1f)),
									width, height, 1, 1);
						}else {
							if ( column < mFloorTileColumns -2 ) {
								wallTextureRegion.setCurrentTileIndex(0);
								mUpWallSpriteBatch.draw(wallTextureRegion,
																				startX - (column * mFloorTileIncrementX),
																				startY + (column * mFloorTileIncrementY),
																				width, height, 1, 1);
							
							} else {
								wallTextureRegion.setCurrentTileIndex(1);
								mUpWallSpriteBatch.draw(wallTextureRegion,
																				startX - (column * mFloorTileIncrementX),
																				startY + (column * mFloorTileIncrementY),
																				width, height, 1, 1);
							}
						}
					} else {
						
						if( column == getDoorColumn() -1) {
							wallTextureRegion.setCurrentTileIndex(4);
							mUpWallSpriteBatch.draw(wallTextureRegion, 
									startX - (column * mFloorTileIncrementX),
									startY + (column * (mFloorTileIncrementY+0.1f)),
									width, height, 1, 1);
						}else {
							if ( column < mFloorTileColumns -2 ) {
								wallTextureRegion.setCurrentTileIndex(0);
								mUpWallSpriteBatch.draw(wallTextureRegion, 
											startX - (column * mFloorTileIncrementX),
											startY + (column * mFloorTileIncrementY),
											width, height, 1, 1);
							} else {
								wallTextureRegion.setCurrentTileIndex(1);
								mUpWallSpriteBatch.draw(wallTextureRegion, 
											startX - (column * mFloorTileIncrementX),
											startY + (column * mFloorTileIncrementY),
											width, height, 1, 1);
							}
						}
					}
				}
				mUpWallSpriteBatch.submit();

				// Right wall: rows 0 to rows - 3 use tile 2, and the last row, rows - 2, uses tile
				// 3. Each tile sits one x step further right than its row index and 3 lower.
				for(int row = 0; row < mFloorTileRows - 1; row++) {
					if(row < (mFloorTileRows - 2)) {
						wallTextureRegion.setCurrentTileIndex(2);
						mRightWallSpriteBatch.draw(wallTextureRegion, (startX + (row + 1) * mFloorTileIncrementX), startY + (row * mFloorTileIncrementY) + 3.0f, width, height, 1, 1);
					} else {
						wallTextureRegion.setCurrentTileIndex(3);
						mRightWallSpriteBatch.draw(wallTextureRegion, (startX + (row + 1) * mFloorTileIncrementX), startY + (row * mFloorTileIncrementY) + 3.0f, width, height, 1, 1);
					}
				}
				mRightWallSpriteBatch.submit();
				
				// Wall sprites on column mFloorTileColumns - 2 or row mFloorTileRows - 2 are
				// re-tiled to 0 on row 1 and 2 elsewhere, and re-placed with the same 5 offset.
				// Their element's direction is updated to match, so a saved direction follows the
				// redraw.
				Iterator<WallSprite> wallSpriteIterator = mWallSpriteMap.values().iterator();
				while(wallSpriteIterator.hasNext()) {
					
					Object object = wallSpriteIterator.next();
					if(object != null) {
						InteriorSprite sprite = (InteriorSprite)object;

						if(sprite.getColumn() == mFloorTileColumns - 2 ||
							 	sprite.getRow() == mFloorTileRows - 2) {			

							if(sprite.getRow() == 1) {
								
								sprite.setCurrentTileIndex(0);
							}else {
								
								sprite.setCurrentTileIndex(2);
							}
							mAdjPosX = sprite.getXofTile(sprite.getColumn(), sprite.getRow());
							mAdjPosY = sprite.getYofTile(sprite.getColumn(), sprite.getRow());
							sprite.setPosition(mAdjPosX  , mAdjPosY + 5 );
							
							sprite.getInteriorElement().direction = sprite.getCurrentTileIndex();
							
						}
					}
				}
			}
		}
	}
	
	public void refreshWall(InteriorSprite pDoorSprite){ 
		
		// Redraws the top and right walls the same way as InflateHall, but takes the door's width
		// from the given door sprite's DB info instead of getDoorInfo(), and leaves wall sprites
		// as they are. Nothing is drawn without a fill wall group.
		InteriorElementGroup hallElementGroup = null;
		Iterator<InteriorElementGroup> groupIterator = mGmContext.getWallGroupMap().values().iterator();
		while(groupIterator.hasNext()) {
			InteriorElementGroup group = groupIterator.next();
			if(group != null && group.fill) {
				hallElementGroup = group;
				break;
			}
		}
		if(hallElementGroup != null) {
			InteriorInfo wallInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 1, hallElementGroup.name);

			TiledTextureRegion wallTextureRegion = mTextureRegionMap.get(makeKey(wallInfo.kind, wallInfo.type, wallInfo.name));
			float width = wallTextureRegion.getTileWidth();
			float height = wallTextureRegion.getTileHeight();
			float startX = 0.0f;
			float startY = 0.0f;

			InteriorInfo doorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, 3, pDoorSprite.getName());
			
			for(int column = 0; column < mFloorTileColumns - 1; column++) {
				if( doorInfo.range_x > 1 ) {
					
					if( column == getDoorColumn() -2) {
						wallTextureRegion.setCurrentTileIndex(4);
						mUpWallSpriteBatch.draw(wallTextureRegion, 
								startX - (column * mFloorTileIncrementX),
								startY + (column * (mFloorTileIncrementY+0.1f)),
								width, height, 1, 1);
					}else {
						if ( column < mFloorTileColumns -2 ) {
							wallTextureRegion.setCurrentTileIndex(0);
							mUpWallSpriteBatch.draw(wallTextureRegion,
																			startX - (column * mFloorTileIncrementX),
																			startY + (column * mFloorTileIncrementY),
																			width, height, 1, 1);
						
						} else {
							wallTextureRegion.setCurrentTileIndex(1);
							mUpWallSpriteBatch.draw(wallTextureRegion,
																			startX - (column * mFloorTileIncrementX),
																			startY + (column * mFloorTileIncrementY),
																			width, height, 1, 1);
						}
					}
				} else {
					
					if( column == getDoorColumn() -1) {
						wallTextureRegion.setCurrentTileIndex(4);
						mUpWallSpriteBatch.draw(wallTextureRegion, 
								startX - (column * mFloorTileIncrementX),
								startY + (column * (mFloorTileIncrementY+0.1f)),
								width, height, 1, 1);
					}else {
						if ( column < mFloorTileColumns -2 ) {
							wallTextureRegion.setCurrentTileIndex(0);
							mUpWallSpriteBatch.draw(wallTextureRegion, 
										startX - (column * mFloorTileIncrementX),
										startY + (column * mFloorTileIncrementY),
										width, height, 1, 1);
						} else {
							wallTextureRegion.setCurrentTileIndex(1);
							mUpWallSpriteBatch.draw(wallTextureRegion, 
										startX - (column * mFloorTileIncrementX),
										startY + (column * mFloorTileIncrementY),
										width, height, 1, 1);
						}
					}
				}
			}
			mUpWallSpriteBatch.submit();

			for(int row = 0; row < mFloorTileRows - 1; row++) {
				if(row < (mFloorTileRows - 2)) {
					wallTextureRegion.setCurrentTileIndex(2);
					mRightWallSpriteBatch.draw(wallTextureRegion, (startX + (row + 1) * mFloorTileIncrementX), startY + (row * mFloorTileIncrementY) + 3.0f, width, height, 1, 1);
				} else {
					wallTextureRegion.setCurrentTileIndex(3);
					mRightWallSpriteBatch.draw(wallTextureRegion, (startX + (row + 1) * mFloorTileIncrementX), startY + (row * mFloorTileIncrementY) + 3.0f, width, height, 1, 1);
				}
			}
			mRightWallSpriteBatch.submit();
		}
	}

	public void storeEditedItem() {
	}
	
	public void sellEditedItem() {
	}
	
	public void enterVisitingMode() {
		// Calls disableChildSprite on each non-null table in mTableSpriteMap.
		Iterator<TableSprite> iterator = mTableSpriteMap.values().iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			if(object != null) {
				TableSprite sprite = (TableSprite) object;
				sprite.disableChildSprite();
			}
		}
	}
	
	public void loadCookingAnimation(final KitchenSprite pKitchenSprite, final int food_state, final FoodInfo foodInfo) {
		// All work, including the change of the selected kitchen, happens when the runnable runs
		// on the update thread, not at the time of this call.
		mMainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				mCurrentSelectedKitchenSprite = pKitchenSprite;
				ZoomCamera camera = mMainActivity.getZoomCamera();
				// Same scene-to-HUD conversion as the guide buttons use.
				float posX = (mCurrentSelectedKitchenSprite.getX() + mCurrentSelectedKitchenSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - mCurrentSelectedKitchenSprite.getWidth() / 2;
				float posY = (mCurrentSelectedKitchenSprite.getY() + mCurrentSelectedKitchenSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());		

				// The first preparation step shows the coin cost. The second preparation step and
				// the cook step each show experience / 3, and serving shows the rest. Example: 10
				// experience gives +3, +3, then 3 + 1 = +4, for a total of 10.
				switch (food_state) {					
				case Food.FoodState_Prepare_1:
					int coin_consumed = foodInfo.coin_consumed;

					mAttachedCoinText.setText("-"+coin_consumed);				

					mCoinSprite.setVisible(true);
					// Rises from 140 to 180 above posY over 2 seconds, 105 to the right of posX.
					// The listener fades the icon and then hides it.
					mCoinSprite.registerEntityModifier(new MoveModifier(2, 105.0f+posX, 105.0f+posX, posY - 140, posY - 180, coinAnimationlistener));					

					break;
				case Food.FoodState_Prepare_2:
				case Food.FoodState_Cook:
					int exp1 = foodInfo.experience_acquired/3;										
					// A popup still running from the previous step is hidden and its modifiers
					// cleared, so the new move starts fresh.
					if(mExpSprite.isVisible()) {
						mExpSprite.setVisible(false);
						mExpSprite.clearEntityModifiers();
					}

					mAttachedExpText.setText("+"+exp1);						

					mExpSprite.setVisible(true);
					mExpSprite.registerEntityModifier(new MoveModifier(2, 100.0f+posX, 100.0f+posX, posY - 140, posY - 180, expAnimationlistener));

					break;
				case Food.FoodState_Serve:
					int exp2 = foodInfo.experience_acquired/3;
					int exp3 = foodInfo.experience_acquired%3;

					mAttachedExpText.setText("+"+(exp2+exp3));
					mAttachedCookText.setText("+1");

					mExpSprite.setVisible(true);
					mCookSprite.setVisible(true);					

					mExpSprite.registerEntityModifier(new MoveModifier(2, 100.0f+posX, 100.0f+posX, posY - 140, posY - 180, expAnimationlistener));
					// This move has no listener: the cook icon fades and hides through
					// expAnimationlistener on the experience move, and it runs 40 below the
					// experience icon.
					mCookSprite.registerEntityModifier(new MoveModifier(2, 100.0f+posX, 100.0f+posX, posY - 100, posY - 140));	
					break;	
				}
			}
		});
	}		

	public void loadItemSellAnimation(InteriorSprite lastItemSprite, final int coin) {

		// The sprite is held in a final local so the update-thread runnable can use it. The coin
		// popup rises from 50 to 90 above the item's bottom over 2 seconds.
		final InteriorSprite itemSprite = lastItemSprite;
		mMainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				ZoomCamera camera = mMainActivity.getZoomCamera();
				float posX = (itemSprite.getX() + itemSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - itemSprite.getWidth() / 2;
				float posY = (itemSprite.getY() + itemSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());	

				mAttachedCoinText.setText("+"+coin);				

				mCoinSprite.setVisible(true);

				mCoinSprite.registerEntityModifier(new MoveModifier(2, posX, posX, posY-50, posY-90, coinAnimationlistener));
			}
		});						
	}

	public void loadItemStorageAnimation(InteriorSprite lastItemSprite) {

		// Same as the sell animation, but it uses the storage icon and always shows +1.
		final InteriorSprite itemSprite = lastItemSprite;
		mMainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				ZoomCamera camera = mMainActivity.getZoomCamera();
				float posX = (itemSprite.getX() + itemSprite.getWidth() / 2 - camera.getMinX()) * 800 / (camera.getMaxX() - camera.getMinX()) - itemSprite.getWidth() / 2;
				float posY = (itemSprite.getY() + itemSprite.getHeight() - camera.getMinY()) * 480 / (camera.getMaxY() - camera.getMinY());	

				mAttachedStorageText.setText("+1");

				mStorageSprite.setVisible(true);

				mStorageSprite.registerEntityModifier(new MoveModifier(2, posX, posX, posY-50 , posY-90, storageAnimationlistener));
			}
		});

	}
}
