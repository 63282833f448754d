/*
 * Tracks every Food placed in the hall and opens the popups tied to kitchen and serving sprites.
 * The popups are added as full-screen content views over the activity. showMenu stores the chosen
 * kitchen sprite, and the later onSelected callback reads it, so showMenu must run first.
 * onMenuSelected builds a FoodElement, saves it unless the player is visiting, creates the Food
 * through addFood, charges coins and logs an analytics event. Foods leave the list through
 * onFoodResourcesRelasedAll. The server lookups and getReadyFoods scan the current hall's serving
 * sprites or this list to find food to order.
 */
package com.rentevo.restaurant.glo.restaurant.food;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.popup.CookingPopup;
import com.rentevo.restaurant.glo.restaurant.popup.DecayPopup;
import com.rentevo.restaurant.glo.restaurant.popup.FullServingTablePopup;
import com.rentevo.restaurant.glo.restaurant.popup.MenuPopup;
import com.rentevo.restaurant.glo.restaurant.popup.PopupScene;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

// Main Scene의 모든 Food를 관리하는 클래스
// Food가 새롭게 추가되거나 제거될 때는 반드시 이 클래스를 거쳐서 주게된다.
public class FoodManager implements PopupScene.IPopupSceneListener {

	private final static String TAG = "FoodManager";

	private MainActivity mMainActivity;
	private Hall mHall;

	/**
	 * Holds each Food created through addFood until onFoodResourcesRelasedAll removes it;
	 * getFoodList hands out this same list object, not a copy.
	 */
	private ArrayList<Food> mFoods = new ArrayList<Food>();

	/**
	 * Set by showMenu and read by onSelected; it stays pointing at the last kitchen shown even
	 * after the menu closes.
	 */
	private KitchenSprite mMenuSelectedKitchenSprite;

	public FoodManager(Hall pHall) {
		this.mHall = pHall;
		this.mMainActivity = mHall.getMainActivity();
	}

	// /////////////////////////////////////////////////
	// MenuPopup
	// /////////////////////////////////////////////////

	@Override
	public void onLoaded(PopupScene pPopupScene, int pPopupSceneType) {
		Log.v(TAG, "onLoaded");

		// onCanceled and onSelected undo these two steps, so each menu open is paired with a music
		// resume.
		mMainActivity.mPopupOpen = true;
		mMainActivity.pauseBackgroundMusic();
	}

	@Override
	public void onCanceled(PopupScene pPopupScene, int pPopupSceneType) {
		Log.v(TAG, "onCanceled");

		mMainActivity.mPopupOpen = false;
		mMainActivity.resumeBackgroundMusic();

		onMenuCanceled();
	}

	@Override
	public void onSelected(int pPopupSceneType, int pSelectionType,
			String pSelectedFoodname) {
		Log.v(TAG, "onSelected");
		mMainActivity.mPopupOpen = false;
		mMainActivity.resumeBackgroundMusic();

		// If onSelected arrives before any showMenu call, the stored sprite is null and
		// onMenuSelected fails on its first dereference.
		onMenuSelected(pSelectedFoodname, mMenuSelectedKitchenSprite);

	}

	public void showMenu(KitchenSprite pKitchenSprite) {
		this.mMenuSelectedKitchenSprite = pKitchenSprite;
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The menu popup is cached per kitchen sprite, so each kitchen keeps its own view once
		// built.
		MenuPopup mMenuPopup = pKitchenSprite.getMenuPopup();
		
		if (mMenuPopup == null) {
			mMenuPopup = new MenuPopup(mMainActivity, mHall, pKitchenSprite);

			pKitchenSprite.setMenuPopup(mMenuPopup);
			mMainActivity.addContentView(mMenuPopup, lp);
		} else {
			// On reuse the view is only made visible again, so coin, cash and the gauge are
			// refreshed here because they may have changed since it was last shown.
			mMenuPopup.setVisibility(View.VISIBLE);
			mMenuPopup.setText(mMainActivity.getHUD().getCoin(), mMainActivity
					.getHUD().getCash());
			mMenuPopup.updateMenuGuage();
		}

		// Runs on both paths, so a new or reused menu opens with the same animation.
		mMenuPopup.startOpenAnimation();
		mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
	}
	
	/**
	 * Every call builds and adds a new CookingPopup; the field keeps only the most recent one.
	 */
	public void showCookingPopup(KitchenSprite pKitchenSprite,
			long pRemainCookingTime) {
		mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(mCookingPopup != null){
			mCookingPopup = null;
		}
		
		if(mCookingPopup == null){
			mCookingPopup = new CookingPopup(mMainActivity, mHall, pKitchenSprite, pRemainCookingTime);
			mMainActivity.addContentView(mCookingPopup, lp);
		}
		
		}
	public void setCookingPopup(CookingPopup cookingPopup){
		mCookingPopup = cookingPopup;
	}
	private CookingPopup mCookingPopup = null;
	
	
	/**
	 * Follows the same pattern as showCookingPopup: a fresh DecayPopup is built and added on every
	 * call.
	 */
	public void showDecayPopup(KitchenSprite mKitchenSprite) {
		mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(mDecayPopup!= null)
			mDecayPopup = null;
		
		if(mDecayPopup == null){
			mDecayPopup = new DecayPopup(mMainActivity, mHall, mKitchenSprite);
			
			mMainActivity.addContentView(mDecayPopup, lp);
		}
		
	}
	public void setDecayPopup(DecayPopup decayPopup){
		mDecayPopup = decayPopup;
	}
	private DecayPopup mDecayPopup = null;
	
	/**
	 * A fresh FullServingTablePopup is built and added on every call, with no kitchen sprite
	 * involved.
	 */
	public void showFullFoodServerPopup() {
		mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(mFullServingTablePopup!= null)
			mFullServingTablePopup = null;
		
		if(mFullServingTablePopup == null){
			mFullServingTablePopup = new FullServingTablePopup(mMainActivity, mHall);

			mMainActivity.addContentView(mFullServingTablePopup, lp);
		}
	}
	
	public void setFullServingTablePopup(FullServingTablePopup fullServingTablePopup){
		mFullServingTablePopup = fullServingTablePopup;
	}
	
	private FullServingTablePopup mFullServingTablePopup = null;
	
	
	
	// Wrap-up Menu selection
	private void onMenuSelected(String pFoodName, KitchenSprite pKitchenSprite) {
		Log.d("FoodTest", "onMenuSelected");

		// 하나의 Kitchen객체에서는 동시에 하나의 요리음식만이 가능하도록 한다.
		if (pKitchenSprite.getFood() != null) {
			// The Food already on this kitchen is told before the new one is created.
			pKitchenSprite.getFood().otherFoodCook();
		}

		// Info
		FoodInfo f = FoodInfo.getInfoFromLocalDB(mMainActivity, pFoodName);
		mMainActivity.playCookingReadySound(f);

		// Element
		FoodElement e = new FoodElement();
		e.kind = 2;
		e.column = pKitchenSprite.getColumn();
		e.row = pKitchenSprite.getRow();
		e.food_state = Food.FoodState_Prepare_1;
		// The new element starts in the first preparation state with the full quantity from
		// FoodInfo.
		e.residual_quantity = f.quantity;

		Hall hall = mMainActivity.getCurrentHall();
		// 방문시의 요리된 음식정보 저장방지
		if (!hall.isVisiting()) {
			((MyHall) hall).insertFoodElement(pFoodName, e);
		}

		// Food
		Food mFood = addFood(f, e);
		mFood.loadAnimation();
		
		// Make SpriteVisible true 
		((MyHall) hall).setCookButtonSpriteVisible(true, pKitchenSprite);

		// 음식에 해당하기 소비 코인양만큼 코인을 차감시킨다.
		mMainActivity.getHUD().setCoin(
				mMainActivity.getHUD().getCoin() - f.coin_consumed);

		// Flurry Event Log
		Map<String, String> params = new HashMap<String, String>();
		params.put("LEVEL", String.valueOf(mMainActivity.getRestaurantInfo().level));
		
		// food_type 0 to 4 selects the event prefix, so a food of type 2 logs "Food_Dinner_" plus
		// its food_name; any other type logs nothing.
		if (f.food_type == 0)
			FlurryAgent.logEvent("Food_Breakfast_" + f.food_name, params);
		else if (f.food_type == 1)
			FlurryAgent.logEvent("Food_Lunch_" + f.food_name, params);
		else if (f.food_type == 2)
			FlurryAgent.logEvent("Food_Dinner_" + f.food_name, params);
		else if (f.food_type == 3)
			FlurryAgent.logEvent("Food_Dessert_" + f.food_name, params);
		else if (f.food_type == 4)
			FlurryAgent.logEvent("Food_Special_" + f.food_name, params);
	}

	// Wrap-up Menu cancel
	public void onMenuCanceled() {
		mMainActivity.mPopupOpen = false;
		mMainActivity.resumeBackgroundMusic();
	}

	// 새로운 Food를 Hall에 추가한다.
	public Food addFood(FoodInfo pFoodInfo, FoodElement pFoodElement) {
		// The Food receives this manager; onFoodResourcesRelasedAll is where it is taken out of
		// mFoods again.
		Food mFood = new Food(pFoodInfo, pFoodElement, this, mHall);
		mFoods.add(mFood);
		return mFood;
	}

	// 요령을 다 썼따면 메모리 클린업
	public void onFoodResourcesRelasedAll(Food pFood) {
		// Uses the activity's current hall rather than mHall; the saved element is deleted only
		// when both the hall and the food are non-null.
		Hall hall = mMainActivity.getCurrentHall();
		if (hall != null && pFood != null)
			hall.deleteFoodElement(pFood.getFoodInfo().name,
					pFood.getFoodElement());
		// Runs even when the hall is null; ArrayList.remove just returns false for a food that is
		// not in the list.
		mFoods.remove(pFood);
	}

	// /////////////////////////////////////////////////
	// Drag
	// /////////////////////////////////////////////////
	
	
	// 빈 FoodServingSprite 를 얻어온다.
	public FoodServerSprite getEmptyFoodServer() {
		FoodServerSprite mServer = null;
		// HashMap iteration order is unspecified, so which empty server comes back is not tied to
		// any slot order; null means every server is occupied or the map is empty.
		HashMap<String, FoodServerSprite> map = mMainActivity.getCurrentHall()
				.getFoodServerSpriteMap();
		Iterator<FoodServerSprite> it = map.values().iterator();
		while (it.hasNext()) {
			FoodServerSprite object = it.next();
			if(object == null)
				continue;
			FoodServerSprite sprite = object;
			if (sprite.getAttachedFood() == null) {
				mServer = sprite;
				break;
			}
		}
		return mServer;
	}
	
	//동일한 음식이 놓여진 FoodServerSprite를 얻어온다.
	public FoodServerSprite getFoodServerLyingSameFood(FoodInfo fInfo) {
		if (fInfo != null) {
			HashMap<String, FoodServerSprite> map = mMainActivity.getCurrentHall()
					.getFoodServerSpriteMap();
			Iterator<FoodServerSprite> it = map.values().iterator();
			while (it.hasNext()) {
				FoodServerSprite object = it.next();
				if(object == null)
					continue;
				FoodServerSprite sprite = object;
				if (sprite.getAttachedFood() != null) {
					// Matches on FoodInfo.name, so a server holding a food with the same name
					// counts; a null fInfo returns null at once.
					if (fInfo.name.equals(sprite.getAttachedFood().getFoodInfo().name)) {
						return sprite;
					}
				}
			}
		}
		return null;
	}

	public Food orderFood() {
		Food mFood = null;
		ArrayList<Food> readyFood = getReadyFoods();
		if(readyFood.size() > 0){
			Random rnd = new Random();
			// Picks evenly among the ready foods: with 3 ready, nextInt(3) yields 0, 1 or 2; with
			// none, null is returned and no Food is told it was ordered.
			int r = rnd.nextInt(readyFood.size());
			mFood = readyFood.get(r);
			mFood.orderFood();
		}
		return mFood;
	}
	
	
	// 서빙할 수 있는 음식들
	public ArrayList<Food> getReadyFoods() {
		// A fresh list is built on each call, holding only foods that report being on a food
		// server.
		ArrayList<Food> mServesReadyFood = new ArrayList<Food>();
		for (int i = 0; i < mFoods.size(); i++) {
			// 주문할 수 있는 FOOD 수집
			Food mFood = mFoods.get(i);

			if (mFood.isOnFoodServer()) {
				mServesReadyFood.add(mFood);
			}
		}
		return mServesReadyFood;
	}

	public void enterDesignMode() {
	}

	public void leaveDesignMode() {
	}

	public ArrayList<Food> getFoodList() {
		return this.mFoods;
	}

}
