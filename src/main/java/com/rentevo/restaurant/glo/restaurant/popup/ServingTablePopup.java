/*
 * Popup for the food on a serving table that shows the food's name, in Korean or English depending
 * on the display language, and its remaining quantity. Trash sends RESULT_TRASH_FOOD with
 * RESULT_OK to MainActivity.onResult under request code 4 and then unloads the food's resources.
 * The close button and bt_outside both send RESULT_CANCELED with an empty Bundle. Every action
 * plays a sound, disables the pressed button and starts the closing animation.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class ServingTablePopup extends LinearLayout {

	private static final String TAG = "ServingTablePopup";

	/**
	 * Value put under the "what_response" key of the Bundle sent when the food is trashed.
	 */
	public static final int RESULT_TRASH_FOOD = 1;

	private TextView tv_foodOnservingtable = null;
	private TextView tv_food_quantity = null;
	private ImageButton ib_trashFood = null;
	private ImageButton ib_close = null;
	private Button bt_outside = null;

	private MainActivity mMainActivity = null;
	private Hall mHall = null;
	private FoodServerSprite mFoodServerSprite = null;

	private Food mFood = null;

	private AnimationUtil animationUtil = null;

	public ServingTablePopup(Context context, Hall pHall, FoodServerSprite foodServerSprite) {
		super(context);
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mFoodServerSprite = foodServerSprite;
		// The food is read only once here, so the popup shows and trashes this Food even if the
		// sprite's attached food changes later.
		mFood = foodServerSprite.getAttachedFood();

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(infService);
		mInflater.inflate(R.layout.servingtable_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);

		String name;
		// Only the exact value "ko" selects food_name, and any other value falls back to
		// food_name_en.
		if(mMainActivity.getSystemDisplayLanguage().equals("ko"))
			name = mFood.getFoodInfo().food_name;
		else
			name = mFood.getFoodInfo().food_name_en;
		
		// residual_quantity is shown as the number followed directly by the
		// servingtable_popup_text string.
		int quantity = mFood.getFoodElement().residual_quantity;

		tv_foodOnservingtable = (TextView) findViewById(R.id.TV_PUT_FOOD);
		tv_food_quantity = (TextView) findViewById(R.id.TV_REMAIN_FOOD_COUNT);
		ib_trashFood = (ImageButton) findViewById(R.id.IB_ST_TRASH_FOOD);
		ib_close = (ImageButton) findViewById(R.id.IB_SERVING_POP_CLOSE);
		bt_outside = (Button) findViewById(R.id.BT_OUTSIDE);

		// The font is loaded from assets separately for each label.
		tv_foodOnservingtable.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "font/HYKANB.ttf"));
		tv_food_quantity.setTypeface(Typeface.createFromAsset(mMainActivity.getAssets(), "font/HYKANB.ttf"));
		tv_foodOnservingtable.setText(name);

		String str = getResources().getString(R.string.servingtable_popup_text);
		tv_food_quantity.setText(quantity + str);

		startOpenAnimation();

		ib_trashFood.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.DumpDecayFoodSound);

				// Blocks repeat taps during the close animation so the food is trashed only once.
				ib_trashFood.setClickable(false);
				// Closing starts before the result is sent and the food is unloaded, so the
				// animation runs while MainActivity handles the trash result.
				close();

				Bundle data = new Bundle();
				data.putInt("what_response", RESULT_TRASH_FOOD);
				mMainActivity.onResult(4, Activity.RESULT_OK, data);
				
				// Resources are unloaded only after onResult returns, so the result handler can
				// still use the food.
				mFood.unloadResourcesAll();
			}

		});
		ib_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);

				ib_close.setClickable(false);

				Bundle data = new Bundle();
				mMainActivity.onResult(4, Activity.RESULT_CANCELED, data);

				close();

			}

		});

		// Sends the same response as the close button: RESULT_CANCELED with an empty Bundle under
		// request code 4.
		bt_outside.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);

				bt_outside.setClickable(false);

				Bundle data = new Bundle();
				mMainActivity.onResult(4, Activity.RESULT_CANCELED, data);

				close();

			}

		});
	}


	/**
	 * Loads the closing scale animation and hands this view to AnimationUtil to play it.
	 */
	private void close() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, animation, 14, 2);
	}

	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 14, 1);
	}

}
