/*
 * Shows the food being cooked at one kitchen tile and turns taps on it into cooking actions. At
 * load time eight sprites are made, each with its own texture atlas, and attached as children of
 * this sprite. Two maps pick which of them are shown for each food state. loadFood later swaps new
 * images into those same atlases, and showHideFoodSprites shows only the pair that matches the
 * food's state. A menu-book sprite, made only when designable, sits on the scene itself and opens
 * the menu popup on a second tap; design mode hides or restores these sprites.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.popup.MenuPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.buffer.BufferObjectManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.ExternalStorageFileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class KitchenSprite extends InteriorSprite {

	private static final String TAG = "KitchenSprite";

	/**
	 * Indexes into mFoodSpriteList and into the two file-name arrays; the order matters because
	 * loadFoodResources builds sprites in this order and makes indexes 0 to 2 ingredient sprites
	 * and all later ones container sprites.
	 */
	private static final int FoodSprite_Ingredient_1 = 0;
	private static final int FoodSprite_Ingredient_2 = 1;
	private static final int FoodSprite_Ingredient_3 = 2;
	private static final int FoodSprite_Container_1 = 3;
	private static final int FoodSprite_Container_2 = 4;
	private static final int FoodSprite_Container_3 = 5;
	private static final int FoodSprite_Decay_1 = 6;
	private static final int FoodSprite_Decay_2 = 7;

	/**
	 * Parallel to sFoodFileNamePostfix: index i of both arrays gives the name parts for the sprite
	 * at index i, so both arrays must keep the same length and order as the FoodSprite_ constants.
	 */
	private static String[] sFoodFileNameRoot = { "A", "A", "A", "B", "B", "B", "E", "E" };  
	private static String[] sFoodFileNamePostfix = { "0", "1", "2", "0", "1", "2", "0", "1" };

	private BitmapTextureAtlas mMenuBookTextureAtlas;
	private TextureRegion mMenuBookTextureRegion;
	/**
	 * Attached to the scene rather than to this sprite, so its position is worked out in scene
	 * coordinates from getX and getY.
	 */
	private Sprite mMenuBookSprite;
	/**
	 * Stored and read by other classes through the getter and setter; this class never creates it.
	 */
	private MenuPopup mMenuPopup = null;

	private ArrayList<BitmapTextureAtlas> mFoodTextureAtlasList = new ArrayList<BitmapTextureAtlas>();
	private ArrayList<TextureRegion> mFoodTextureRegionList = new ArrayList<TextureRegion>();

	private ArrayList<Sprite> mFoodIngredientSpriteList = new ArrayList<Sprite>();
	private ArrayList<Sprite> mFoodContainerSpriteList = new ArrayList<Sprite>();
	/**
	 * Holds all eight food sprites in index order; the ingredient and container maps point into
	 * this list.
	 */
	private ArrayList<Sprite> mFoodSpriteList = new ArrayList<Sprite>();

	/**
	 * Keyed by the food state as a decimal string, for example "0"; a state with no entry shows no
	 * sprite of that kind.
	 */
	private HashMap<String, Sprite> mIngredientSpriteMap = new HashMap<String, Sprite>();
	private HashMap<String, Sprite> mContainerSpriteMap = new HashMap<String, Sprite>();

	private Food mFood;

	public KitchenSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);

		// Resources are loaded before the design check because mMenuBookSprite exists only after
		// loadResources has run with mDesignable set.
		loadResources();
		if (mDesignable) {
			mMenuBookSprite.setVisible(true);
			pHall.getScene().registerTouchArea(mMenuBookSprite);
		}
	}

	public Food getFood() {
		return mFood;
	}

	public MenuPopup getMenuPopup() {
		return mMenuPopup;
	}

	public void setMenuPopup(MenuPopup pMenuPopup) {
		mMenuPopup = pMenuPopup;
	}

	@Override
	public void enterDesignMode() {
		// The menu book is hidden and made untouchable so it cannot open the menu popup while the
		// kitchen is being moved.
		mMenuBookSprite.setVisible(false);
		mHall.getScene().unregisterTouchArea(mMenuBookSprite);

		if (mFood != null) {
			mFood.enterDesignMode();

			if (mIngredientSpriteMap != null) {
				// Only the sprites for the current state are hidden; the others are already hidden
				// by showHideFoodSprites.
				Sprite sprite = mIngredientSpriteMap.get(Integer.toString(mFood.getFoodState()));
				if (sprite != null) {
					sprite.setVisible(false);
					mHall.getScene().unregisterTouchArea(sprite);
				}

				sprite = mContainerSpriteMap.get(Integer.toString(mFood.getFoodState()));
				if (sprite != null) {
					sprite.setVisible(false);
					mHall.getScene().unregisterTouchArea(sprite);
				}
			}
		}
	}

	@Override
	public void leaveDesignMode() {
		if (mFood != null) {
			mFood.leaveDesignMode();

			if (mIngredientSpriteMap != null) {
				Sprite sprite = mIngredientSpriteMap.get(Integer.toString(mFood.getFoodState()));
				if (sprite != null) {
					sprite.setVisible(true);
					mHall.getScene().registerTouchArea(sprite);
				}

				sprite = mContainerSpriteMap.get(Integer.toString(mFood.getFoodState()));
				if (sprite != null) {
					sprite.setVisible(true);
					mHall.getScene().registerTouchArea(sprite);
				}
			}
		} else {
			// With no food loaded the menu book comes back so a dish can be picked; its z-index is
			// reset to one above the standard index for the kitchen's current cell, since the cell
			// may have changed during design mode.
			setMenuBookVisible(true);
			mMenuBookSprite.setZIndex(mHall.getStandardZIndex(getColumn(), getRow()) + 1);
		}
	}

	@Override
	public void loadResources() {

		loadFoodResources();

		if (mDesignable)
		{
			mMenuBookTextureAtlas = new BitmapTextureAtlas(64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/ui/");
			// Loads the menu-book image from the assets under gfx/ui/ into its own 64 by 64 atlas.
			mMenuBookTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mMenuBookTextureAtlas, mMainActivity, "01.png", 0, 0);
			mMainActivity.getEngine().getTextureManager().loadTexture(mMenuBookTextureAtlas);

			// Centres the book over the kitchen in scene coordinates; for example, with getX 100
			// and width 120 this gives 100 + 60 - 26 = 134, and with getY 50 and height 200, pY is
			// 50 + 110 - 23 = 137.
			float pX = getX() + getWidth() / 2 - 26;
			float pY = getY() + (getHeight() - 90) - 23;
			mMenuBookSprite = new Sprite(pX, pY, mMenuBookTextureRegion) {
				private boolean mIsTouched = false;
				private float mActionDownTouchAreaX;
				private float mActionDownTouchAreaY;

				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					boolean consumed = false;

					if (mMainActivity.isOnZooming() == false) {
						if (pSceneTouchEvent.isActionDown()) {
							mIsTouched = true;
							mActionDownTouchAreaX = pSceneTouchEvent.getX();
							mActionDownTouchAreaY = pSceneTouchEvent.getY();
							// Keeps the start-cooking button from being hidden while this touch is
							// still in progress.
							mMainActivity.setForbidHidingStartCookingButton(true);
						} else if (pSceneTouchEvent.isActionMove()) {
							if (mIsTouched) {
								float curTouchAreaX = pSceneTouchEvent.getX();
								float curTouchAreaY = pSceneTouchEvent.getY();
								// A drag of more than 10 pixels, measured as the sum of x and y
								// distances, cancels the tap; for example, going from (100,100) to
								// (106,105) gives 6 + 5 = 11, which cancels it.
								if (Math.abs(curTouchAreaX - mActionDownTouchAreaX) + Math.abs(curTouchAreaY - mActionDownTouchAreaY) > 10) {
									mIsTouched = false;
									mMainActivity.resetLongTouchCheckTimer();
								}
							}
						} else if (pSceneTouchEvent.isActionUp()) {
							if (mIsTouched) {
								// When a long touch has been detected, the release does nothing
								// and leaves the event unconsumed.
								if (mMainActivity.isLongTouchChecked() == true) {
								} else {
									mMainActivity.resetLongTouchCheckTimer();

									MyHall currentHall = (MyHall) mMainActivity.getCurrentHall();
									// The first tap shows the start-cooking button for this
									// kitchen and selects it; a second tap while that button is
									// still showing for this kitchen opens the menu popup.
									if (currentHall.isStartCookingButtonSpriteVisible(KitchenSprite.this) == false) {

										currentHall.hideCookingGuideButtonSprites();

										currentHall.setStartCookingButtonSpriteVisible(true, KitchenSprite.this);
										currentHall.replaceCurrentSelectedInteriorSprite(KitchenSprite.this);
									} else {
										// The kitchen sprite stops taking touches while the popup
										// is open.
										mHall.getScene().unregisterTouchArea(KitchenSprite.this);

										currentHall.setStartCookingButtonSpriteVisible(false, null);
										currentHall.showMenuPopup(KitchenSprite.this);
									}

									consumed = true;
								}
							}
						}
					}

					return consumed;
				}
			};
			mMenuBookSprite.setScale(0.9f);

			// Created hidden; the constructor or setMenuBookVisible makes it visible and registers
			// it for touches.
			mMenuBookSprite.setVisible(false);
			mMenuBookSprite.setZIndex(mHall.getStandardZIndex(getColumn(), getRow()) + 1);
			mHall.getScene().attachChild(mMenuBookSprite);
		}
	}

	@Override
	public void unloadResources() {
		unloadFoodResources();

		if (mDesignable && mMenuBookTextureAtlas != null) {
			mMainActivity.getEngine().getTextureManager().unloadTexture(mMenuBookTextureAtlas);
		}
	}

	private void loadFoodResources() {

		final int TEXTURE_SIZE = 128;

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/food/Korean/");

		// Makes one atlas, one region and one sprite for each name slot; for i = 0 the file read
		// from external storage is 1_A0000.png.
		for (int i = 0; i < sFoodFileNameRoot.length; ++i) {
			String filename = "1" + "_" + sFoodFileNameRoot[i] + "000" + sFoodFileNamePostfix[i] + ".png";
			ExternalStorageFileBitmapTextureAtlasSource aTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, "/food/Korean/" + filename);
			BitmapTextureAtlas aTextureAtlas = new BitmapTextureAtlas(TEXTURE_SIZE, TEXTURE_SIZE, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

			// The atlas is handed to the texture manager before any source is added; loadFood
			// later clears and refills each atlas and relies on this order.
			mMainActivity.getEngine().getTextureManager().loadTexture(aTextureAtlas);
			mFoodTextureAtlasList.add(aTextureAtlas);

			TextureRegion aTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(aTextureAtlas, aTextureAtlasSource, 0, 0);
			mFoodTextureRegionList.add(aTextureRegion);

			// Indexes 0 to 2 become ingredient sprites and 3 to 7 become container sprites,
			// including the two decay slots.
			if (i < 3) {
				FoodIngredientSprite aSprite = new FoodIngredientSprite(0, 0, aTextureRegion, mMainActivity, mFood, KitchenSprite.this) {

					private boolean mIsTouched = false;
					private float mActionDownTouchAreaX;
					private float mActionDownTouchAreaY;

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						boolean consumed = false;

						// Taps are ignored while zooming or while the current hall is being
						// visited.
						if (KitchenSprite.this.mMainActivity.isOnZooming() == false && KitchenSprite.this.mMainActivity.getCurrentHall().isVisiting() == false) {
							if (pSceneTouchEvent.isActionDown()) {
								mIsTouched = true;
								mActionDownTouchAreaX = pSceneTouchEvent.getX();
								mActionDownTouchAreaY = pSceneTouchEvent.getY();

								if (KitchenSprite.this.mFood != null) {
									// On the down event the guide button for the current state is
									// kept from being hidden: the cook button for states 0 and 1,
									// the serve button for state 3.
									switch (KitchenSprite.this.mFood.getFoodState()) {
										case 0:
										case 1:
											KitchenSprite.this.mMainActivity.setForbidHidingCookButton(true);
											break;

										case 3:
											KitchenSprite.this.mMainActivity.setForbidHidingServeFoodButton(true);
											break;
									}
								}
							} else if (pSceneTouchEvent.isActionMove()) {
								if (mIsTouched) {
									float curTouchAreaX = pSceneTouchEvent.getX();
									float curTouchAreaY = pSceneTouchEvent.getY();
									if (Math.abs(curTouchAreaX - mActionDownTouchAreaX) + Math.abs(curTouchAreaY - mActionDownTouchAreaY) > 10) {
										mIsTouched = false;
										KitchenSprite.this.mMainActivity.resetLongTouchCheckTimer();
									}
								}
							} else if (pSceneTouchEvent.isActionUp()) {
								if (mIsTouched) {
									if (KitchenSprite.this.mMainActivity.isLongTouchChecked() == true) {
									} else {

										KitchenSprite.this.mMainActivity.resetLongTouchCheckTimer();

										MyHall currentHall = (MyHall) KitchenSprite.this.mMainActivity.getCurrentHall();

										// Every completed tap first makes this kitchen the
										// selected interior, before any state-specific action
										// runs.
										KitchenSprite.this.mMainActivity.getCurrentHall().replaceCurrentSelectedInteriorSprite(KitchenSprite.this);

										if (KitchenSprite.this.mFood != null) {
											switch (KitchenSprite.this.mFood.getFoodState()) {
												case 0:
												case 1:
													// States 0 and 1 need two taps: the first shows the
													// cook button, and a second tap while it is still
													// showing plays the cooking sound and advances the
													// food state.
													if (currentHall.isCookButtonSpriteVisible(KitchenSprite.this) == false) {
														currentHall.hideCookingGuideButtonSprites();

														currentHall.setCookButtonSpriteVisible(true, KitchenSprite.this);
													}
													else
													{
														KitchenSprite.this.mMainActivity.playCookingSound(KitchenSprite.this.mFood.getFoodInfo());
														KitchenSprite.this.mFood.progressFoodState();
													}
													break;

												case 2:
													currentHall.hideCookingGuideButtonSprites();
													// State 2 has no step to take here; the tap opens a
													// popup with the remaining cooking time.
													currentHall.getFoodManager().showCookingPopup(KitchenSprite.this, KitchenSprite.this.mFood.getRemainCookingTime());
													break;

												case 3:
													// State 3 works like states 0 and 1: the first tap
													// shows the serve button and a second tap advances
													// the state.
													if (currentHall.isServeFoodButtonSpriteVisible(KitchenSprite.this) == false) {
														currentHall.hideCookingGuideButtonSprites();

														currentHall.setServeFoodButtonSpriteVisible(true, KitchenSprite.this);
													}
													else
													{
														KitchenSprite.this.mFood.progressFoodState();
													}
													break;

												case 4:
												case 5:
													currentHall.hideCookingGuideButtonSprites();
													// States 4 and 5 open the decay popup instead of
													// advancing the state.
													currentHall.getFoodManager().showDecayPopup(KitchenSprite.this);
													break;
											}
										}

										consumed = true;
									}
								}
							} else {
								mIsTouched = true;
							}
						}

						return consumed;
					}
				};

				// Every food sprite starts hidden; showHideFoodSprites decides which ones appear.
				aSprite.setVisible(false);
				mFoodSpriteList.add(aSprite);
			} else {
				// Container and decay sprites handle taps the same way as the ingredient sprites,
				// except that nothing is locked on the down event.
				FoodContainerSprite aSprite = new FoodContainerSprite(0, 0, aTextureRegion, mMainActivity, mFood, KitchenSprite.this) {

					private boolean mIsTouched = false;
					private float mActionDownTouchAreaX;
					private float mActionDownTouchAreaY;

					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						boolean consumed = false;

						if (KitchenSprite.this.mMainActivity.isOnZooming() == false && KitchenSprite.this.mMainActivity.getCurrentHall().isVisiting() == false) {
							if (pSceneTouchEvent.isActionDown()) {
								mIsTouched = true;
								mActionDownTouchAreaX = pSceneTouchEvent.getX();
								mActionDownTouchAreaY = pSceneTouchEvent.getY();
							} else if (pSceneTouchEvent.isActionMove()) {
								if (mIsTouched) {
									float curTouchAreaX = pSceneTouchEvent.getX();
									float curTouchAreaY = pSceneTouchEvent.getY();
									if (Math.abs(curTouchAreaX - mActionDownTouchAreaX) + Math.abs(curTouchAreaY - mActionDownTouchAreaY) > 10) {
										mIsTouched = false;
										KitchenSprite.this.mMainActivity.resetLongTouchCheckTimer();
									}
								}
							} else if (pSceneTouchEvent.isActionUp()) {
								if (mIsTouched) {
									if (KitchenSprite.this.mMainActivity.isLongTouchChecked() == true) {
									} else {

										MyHall currentHall = (MyHall) KitchenSprite.this.mMainActivity.getCurrentHall();

										KitchenSprite.this.mMainActivity.resetLongTouchCheckTimer();

										KitchenSprite.this.mMainActivity.getCurrentHall().replaceCurrentSelectedInteriorSprite(KitchenSprite.this);

										if (KitchenSprite.this.mFood != null) {
											switch (KitchenSprite.this.mFood.getFoodState()) {
												case 0:
												case 1:
													if (currentHall.isCookButtonSpriteVisible(KitchenSprite.this) == false) {
														currentHall.hideCookingGuideButtonSprites();

														currentHall.setCookButtonSpriteVisible(true, KitchenSprite.this);
													}
													else
													{
														KitchenSprite.this.mMainActivity.playCookingSound(KitchenSprite.this.mFood.getFoodInfo());
														KitchenSprite.this.mFood.progressFoodState();
													}
													break;

												case 2:
													currentHall.hideCookingGuideButtonSprites();
													currentHall.getFoodManager().showCookingPopup(KitchenSprite.this, KitchenSprite.this.mFood.getRemainCookingTime());
													break;

												case 3:
													if (currentHall.isServeFoodButtonSpriteVisible(KitchenSprite.this) == false) {
														currentHall.hideCookingGuideButtonSprites();

														currentHall.setServeFoodButtonSpriteVisible(true, KitchenSprite.this);
													}
													else
													{
														KitchenSprite.this.mFood.progressFoodState();
													}
													break;

												case 4:
												case 5:
													currentHall.hideCookingGuideButtonSprites();
													currentHall.getFoodManager().showDecayPopup(KitchenSprite.this);
													break;
											}
										}

										consumed = true;
									}
								}
							} else {
								mIsTouched = true;
							}
						}

						return consumed;
					}
				};

				aSprite.setVisible(false);
				mFoodSpriteList.add(aSprite);
			}
		}

		// Map each food state to the ingredient and container sprites shown for it
		for (int i = 0; i < 7; ++i) {
			switch (i) {
				case 0: {
					mIngredientSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Ingredient_1));
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Container_1));
				}
					break;

				case 1: {
					mIngredientSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Ingredient_2));
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Container_1));
				}
					break;

				case 2: {
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Container_2));
				}
					break;

				case 3: {
					mIngredientSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Ingredient_3));
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Container_3));
				}
					break;

				case 4: {
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Decay_1));
				}
					break;

				case 5: {
					mContainerSpriteMap.put(Integer.toString(i), mFoodSpriteList.get(FoodSprite_Decay_2));
				}
					break;

				default: {

				}
					break;
			}
		}

		// Attaching happens after the maps are filled because attachFoodSprites walks the maps,
		// not the list.
		attachFoodSprites();
	}

	private void unloadFoodResources() {
		// Frees the vertex buffers of the regions first, then the atlases' textures.
		for (int i = 0; i < mFoodTextureRegionList.size(); ++i) {
			TextureRegion aTextureRegion = mFoodTextureRegionList.get(i);

			// 메모리 해제
			BufferObjectManager.getActiveInstance().unloadBufferObject(aTextureRegion.getTextureBuffer());
		}

		for (int i = 0; i < mFoodTextureAtlasList.size(); ++i) {
			BitmapTextureAtlas aTextureAtlas = mFoodTextureAtlasList.get(i);

			mMainActivity.getEngine().getTextureManager().unloadTexture(aTextureAtlas);
		}

		// Clearing the maps leaves showHideFoodSprites and the design-mode methods with nothing to
		// show until the resources are loaded again.
		mIngredientSpriteMap.clear();
		mContainerSpriteMap.clear();

		// Detaching runs on the update thread so the child list does not change while the engine
		// is walking it in the middle of a frame.
		mMainActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < mFoodSpriteList.size(); ++i) {
					Sprite aSprite = mFoodSpriteList.get(i);
					detachChild(aSprite);
				}
			}
		});
	}

	private void attachFoodSprites() {
		for (int i = 0; i < 7; ++i) {
			Sprite aSprite = mIngredientSpriteMap.get(Integer.toString(i));
			// The hasParent check stops a sprite that is shared by two states, such as Container_1
			// for states 0 and 1, from being attached twice.
			if (aSprite != null && aSprite.hasParent() == false) {
				// Coordinates here are local to this sprite: the ingredient is centred
				// horizontally and its bottom sits 83 pixels above the touch bottom.
				float pX = (getWidth() - aSprite.getWidth()) / 2;
				float pY = getTouchBottom() - 83 - aSprite.getHeight();

				aSprite.setPosition(pX, pY);
				// Ingredient sprites get a z-index one above containers so they draw on top once
				// sortChildren runs.
				aSprite.setZIndex(getZIndex() + 9);
				attachChild(aSprite);
			}

			aSprite = mContainerSpriteMap.get(Integer.toString(i));
			if (aSprite != null && aSprite.hasParent() == false) {
				float pX = (getWidth() - aSprite.getWidth()) / 2;
				float pY = 0;

				// For example, a touch top of 80 puts the container at -35 - 3 = -38; with a
				// height of 200 and a touch top of 120 it goes to 200 - 120 - 43 - 3 = 34.
				if (getTouchTop() <= 100) {
					pY = -35f;
				} else {
					pY = getHeight() - getTouchTop() - 43f;
				}

				aSprite.setPosition(pX, pY - 3.f);
				aSprite.setZIndex(getZIndex() + 8);
				attachChild(aSprite);
			}
		}
		// Applies the z-indexes set above; without it, children draw in the order they were
		// attached.
		sortChildren();
	}

	public void loadFood(Food pFood) {
		mFood = pFood;

		// Needs a non-null food; the info's name, type, kind and external flag decide which files
		// fill the atlases.
		FoodInfo aFoodInfo = mFood.getFoodInfo();

		for (int i = 0; i < mFoodTextureAtlasList.size(); ++i) {
			BitmapTextureAtlas aTextureAtlas = mFoodTextureAtlasList.get(i);

			aTextureAtlas.clearTextureAtlasSources();

			// Builds the name from the same index slots as at load time; for example, name X, type
			// 7 and index 4 give X_B0701.png.
			String filename = aFoodInfo.name + "_" + sFoodFileNameRoot[i] + String.format("%02d", aFoodInfo.type) + "0" + sFoodFileNamePostfix[i] + ".png";

			// An external value of 0 reads from the assets under gfx plus the hall's path for this
			// kind and type; any other value reads that path from external storage.
			if (aFoodInfo.external == 0) {
				BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx" + Hall.mFilePaths[aFoodInfo.kind][aFoodInfo.type] + "/");

				// The returned region is not kept; the sprites go on using the regions made at
				// load, which point into the same atlas at 0,0, so the new image shows in place.
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(aTextureAtlas, mMainActivity, filename, 0, 0);
			} else {
				ExternalStorageFileBitmapTextureAtlasSource aTextureAtlasSource = new ExternalStorageFileBitmapTextureAtlasSource(mMainActivity, Hall.mFilePaths[aFoodInfo.kind][aFoodInfo.type] + "/" + filename);

				BitmapTextureAtlasTextureRegionFactory.createFromSource(aTextureAtlas, aTextureAtlasSource, 0, 0);
			}
		}
	}

	public void unloadFood() {
		// Only drops the reference; the sprites keep their visibility and images until
		// showHideFoodSprites or loadFood changes them.
		mFood = null;
	}

	public void showHideFoodSprites(int pFoodState) {
		Iterator<Sprite> i;
		Sprite aSprite;

		// A null current sprite, for example the ingredient for state 2, leaves every ingredient
		// sprite hidden.
		Sprite curSprite = mIngredientSpriteMap.get(Integer.toString(pFoodState));
		i = mIngredientSpriteMap.values().iterator();

		while (i.hasNext()) {
			aSprite = i.next();
			if (aSprite != null) {
				// Compared by identity so a sprite shared by two state keys stays shown; for state
				// 1, Container_1 is found under both keys 0 and 1 and is shown both times.
				if (aSprite == curSprite) {
					// In design mode the current sprite is not shown, but all the others are still
					// hidden.
					if (curSprite != null && mMainActivity.isDesignMode() == false) {
						curSprite.setVisible(true);
						mHall.getScene().registerTouchArea(curSprite);
					}
				} else {
					aSprite.setVisible(false);
					mHall.getScene().unregisterTouchArea(aSprite);
				}
			}
		}

		curSprite = mContainerSpriteMap.get(Integer.toString(pFoodState));
		i = mContainerSpriteMap.values().iterator();

		while (i.hasNext()) {
			aSprite = i.next();
			if (aSprite != null) {
				if (aSprite == curSprite) {
					if (curSprite != null && mMainActivity.isDesignMode() == false) {
						curSprite.setVisible(true);
						mHall.getScene().registerTouchArea(curSprite);
					}
				} else {
					aSprite.setVisible(false);
					mHall.getScene().unregisterTouchArea(aSprite);
				}
			}
		}
	}

	public void setDecayFoodInvisible() {
		// Hides both decay sprites by list index, whatever the food's current state is.
		Sprite aSprite = mFoodSpriteList.get(FoodSprite_Decay_1);
		if (aSprite != null) {
			aSprite.setVisible(false);
			mHall.getScene().unregisterTouchArea(aSprite);
		}

		aSprite = mFoodSpriteList.get(FoodSprite_Decay_2);
		if (aSprite != null) {
			aSprite.setVisible(false);
			mHall.getScene().unregisterTouchArea(aSprite);
		}
	}

	public void setMenuBookVisible(boolean pVisible) {
		// Acts only when visibility really changes, so repeated calls do not register the same
		// touch area twice.
		if (mDesignable && pVisible != mMenuBookSprite.isVisible()) {
			mMenuBookSprite.setVisible(pVisible);
			if (pVisible) {
				// The position is worked out again because the kitchen may have moved since the
				// book was last shown.
				float pX = getX() + getWidth() / 2 - 26;
				float pY = getY() + (getHeight() - 90) - 23;
				mMenuBookSprite.setPosition(pX, pY);
				mHall.getScene().registerTouchArea(mMenuBookSprite);
			} else {
				mHall.getScene().unregisterTouchArea(mMenuBookSprite);
			}
		}
	}

	/**
	 * Changes only whether touches reach the menu book; its visibility stays as it is.
	 */
	public void setMenuBookTouchable(boolean Touchable) {
		if (mDesignable) {
			if (Touchable)
				mHall.getScene().registerTouchArea(mMenuBookSprite);
			else
				mHall.getScene().unregisterTouchArea(mMenuBookSprite);
		}
	}
}
