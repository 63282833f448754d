/*
 * Shows a prize wheel popup that spins the wheel image to a random angle when the start button is
 * tapped. When the spin ends, the angle is mapped to a coin, candy or secret interior item prize.
 * One second later a Timer posts to mHandler, which shows the prize panel. The panel's OK button
 * credits coins or candy to the HUD, opens the review popup and plays the close animation. Secret
 * items are drawn by weight from string-array resources and stored in the hall's store as soon as
 * they are drawn.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.http.images.HttpInteriorImage;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RoullettePopup extends LinearLayout {

	private MainActivity mMainActivity = null;


	private ImageButton bt_roullette_start = null;

	private ImageView roullette = null;

	private LinearLayout receive_pop = null;
	private TextView price = null;
	private ImageView secret_item = null;
	private ImageButton ok_bt = null;
	private AnimationUtil animationUtil = null;

	private static final String TAG = "RoullettePopup";
	/**
	 * Prize kind codes compared in setPrizeDegrees, receivePop and the OK button handler.
	 */
	private static int TYPE_COIN = 0;
	private static int TYPE_CANDY = 1;
	private static int TYPE_SECRET = 2;

	public RoullettePopup(MainActivity pMainActivity) {
		super(pMainActivity);
		mMainActivity = pMainActivity;
		mMainActivity.playSound(MainActivity.SoundType.RoulletteOpenSound);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(infService);
		mInflater.inflate(R.layout.roullette_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);
		bt_roullette_start = (ImageButton) findViewById(R.id.roulletteStopBt);
		roullette = (ImageView) findViewById(R.id.roullette);

		receive_pop = (LinearLayout) findViewById(R.id.receivePop);

		price = (TextView) findViewById(R.id.priceText);
		secret_item = (ImageView) findViewById(R.id.secretItem);
		ok_bt = (ImageButton) findViewById(R.id.ok_bt);

		bt_roullette_start.setClickable(true);

		
		bt_roullette_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.RoulletteRotateSound);
				// Disabled before the spin and never re-enabled, so further taps cannot start a
				// second spin or a second prize.
				bt_roullette_start.setClickable(false);
				setAngle();
			}
		});

		startOpenAnimation();

	}

	/**
	 * Loads the closing scale animation and hands this view to AnimationUtil to play it.
	 */
	private void close() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, animation, 22, 2);
	}



	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 22, 1);
	}


	RotateAnimation rotateAnimation;

	/**
	 * The stop angle, 0 to 359, is drawn before the animation starts, so the prize is fixed by
	 * this draw and the interpolator only shapes the motion. fillAfter keeps the wheel on its
	 * final angle after the 8-second spin, and the listener passes the same degrees to
	 * setPrizeDegrees.
	 */
	private void setAngle() {

		Random probability = new Random();
		
		final int degrees = probability.nextInt(360);

		// 15 full turns plus the random stop angle
		 rotateAnimation = new RotateAnimation(0.0f, degrees + 5400,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// The anticipate-overshoot interpolator pulls back first and swings past the end before
		// settling, but the animation still ends at degrees + 5400.
		rotateAnimation.setInterpolator(AnimationUtils.loadInterpolator(mMainActivity,android.R.anim.anticipate_overshoot_interpolator));

		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(8000);

		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setPrizeDegrees(degrees);

			}
		});

		roullette.startAnimation(rotateAnimation);
	}

	
	/**
	 * Converts the stop angle into a prize angle: 270 - degrees below 270, otherwise 630 -
	 * degrees, so the results run from 1 to 360. For example, degrees 100 gives 170, which falls
	 * in the 121-176 band for 100 coins; degrees 300 gives 330, also 100 coins; degrees 80 gives
	 * 190, the secret band.
	 */
	private void setPrizeDegrees(int degrees) {

		int type = 0;
		int pPrice = 0;
		int prizeDegrees = 0;
 
		if (degrees < 270) {
			prizeDegrees = 270 - degrees;
		} else {
			prizeDegrees = 360 - (degrees - 270);
		}
 
		
	// Band widths set each prize's odds; for example, the 241-281 band for 1000 coins covers 39 of
	// the 360 angles, and the secret band 176-196 covers 19.
	if (0 < prizeDegrees  && prizeDegrees < 46) {
			type = TYPE_COIN;
			pPrice = 100;
		}
		else if (46 < prizeDegrees && prizeDegrees  < 66) {
			type = TYPE_CANDY;
			pPrice = 1;
		}
		else if (66  < prizeDegrees  && prizeDegrees  < 96) {
			type = TYPE_COIN;
			pPrice = 500;
		}
		else if (96  < prizeDegrees  && prizeDegrees  < 121) {
			type = TYPE_CANDY;
			pPrice = 1;
		}
		else if (121  < prizeDegrees  && prizeDegrees  < 176) {
			type = TYPE_COIN;
			pPrice = 100;
		}

		else if (176 < prizeDegrees  && prizeDegrees  < 196) {
			type = TYPE_SECRET;
		}
		else if (196 < prizeDegrees  && prizeDegrees  < 226) {
			type = TYPE_COIN;
			pPrice = 100;
		}
		else if (226 < prizeDegrees  && prizeDegrees  < 241) {
			type = TYPE_CANDY;
			pPrice = 5;
		}
		else if (241 < prizeDegrees && prizeDegrees  < 281) {
			type = TYPE_COIN;
			pPrice = 1000;
		}
		else if (281 <prizeDegrees && prizeDegrees < 301) {
			type = TYPE_CANDY;
			pPrice = 1;
		}
		else if (301 < prizeDegrees && prizeDegrees  < 356) {
			type = TYPE_COIN;
			pPrice = 100;
		}
		else if (356 < prizeDegrees  && prizeDegrees  < 359) {
			type = TYPE_CANDY;
			pPrice = 20;
		}
		
		
		// Coin and candy pass their amount through, while a secret prize passes 0 because
		// choiceSecretItem sets its amount.
		if (type == TYPE_COIN) {
			receivePop(type, pPrice);
		} else if (type == TYPE_CANDY) {
			receivePop(type, pPrice);
		} else if (type == TYPE_SECRET) {
			receivePop(type, 0);
		}

	}

	/**
	 * Fills the prize panel for the given kind but leaves it hidden until the one-second timer
	 * shows it through mHandler. For a secret item, choiceSecretItem sets the amount text and
	 * image, and the item is already stored before the panel appears.
	 */
	private void receivePop(final int type, final int pPrice) {
		if (type == TYPE_COIN) {
			price.setVisibility(View.VISIBLE);
			secret_item.setVisibility(View.GONE);
			price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_i_coin, 0, 0, 0);
			price.setText(pPrice + "");
		} else if (type == TYPE_CANDY) {
			price.setVisibility(View.VISIBLE);
			secret_item.setVisibility(View.GONE);
			price.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mission_i_candy, 0, 0, 0);
			price.setText(pPrice + "");
		} else if (type == TYPE_SECRET) {
			price.setVisibility(View.VISIBLE);
			secret_item.setVisibility(View.VISIBLE);
			choiceSecretItem();
		}
		// The TimerTask runs on the Timer's own thread, so it only sends a message and leaves the
		// view changes to mHandler. Cancelling after the single run ends that thread.
		final Timer time = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
				time.cancel();
			}
		};
		time.schedule(timerTask, 1000);
		// Candy is credited through setCash. Secret items add nothing here because
		// choiceSecretItem already stored them.
		ok_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ok_bt.setClickable(false);
				if (type == TYPE_COIN) {
					mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + pPrice);
				} else if (type == TYPE_CANDY) {
					mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() + pPrice);
				}
				receive_pop.setVisibility(View.GONE);
				mMainActivity.openReviewSelectPopup();
				close();
			}
		});

	}

	/**
	 * Created during construction with no Looper argument, so it binds to the constructing
	 * thread's Looper, which must be the UI thread for these view changes.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mMainActivity.playSound(MainActivity.SoundType.RoulletteGoodItemSound);
			receive_pop.setVisibility(View.VISIBLE);
		}
	};


	/**
	 * Builds a list in which each name from secret_item_name appears as many times as the matching
	 * entry of secret_item_probability, then draws one entry uniformly. For example, weights 3 and
	 * 1 make a list of 4, and the first item wins 3 times in 4. The two arrays are read by the
	 * same index, so the name array must be at least as long, every weight must parse as an
	 * integer, and the weights must sum to more than zero, or nextInt throws.
	 */
	private void choiceSecretItem() {

		// each item name is added as many times as its probability weight
		ArrayList<String> items_array = new ArrayList<String>();

		String[] probability_array = this.getResources().getStringArray(R.array.secret_item_probability);

		String[] item_name_array = this.getResources().getStringArray(R.array.secret_item_name);

		int length;
		String item_name;
		for (int i = 0; i < probability_array.length; i++) {
			length = Integer.parseInt(probability_array[i]);
			item_name = item_name_array[i];
			for (int j = 0; j < length; j++) {
				items_array.add(item_name);
			}
		}

		Random probability = new Random();

		int prize_item = probability.nextInt(items_array.size());

		String prize_item_name = items_array.get(prize_item);

		int[] amount_item = amountItems(prize_item_name);

		int amount = amount_item[0];
		int type = amount_item[1];
		int name = amount_item[2];

		// Interior names are zero-padded to three digits, so 5 becomes "005" and 63 becomes "063",
		// and the same string is used for the store entry.
		String nameStr = String.format("%03d", name);

		InteriorInfo info = InteriorInfo.getInfoFromLocalDB(mMainActivity, type, nameStr);

		HttpInteriorImage httpInteriorImage = new HttpInteriorImage(mMainActivity);

		Bitmap bitmap = httpInteriorImage.getImage(0, info, mMainActivity);

		price.setText(amount + " X");
		secret_item.setImageBitmap(bitmap);

		// The prize is stored and the item count raised here, when the item is drawn, not when OK
		// is pressed.
		mMainActivity.getMyHall().insertStoreElement(nameStr, type, amount);
		mMainActivity.increaseItemCountText(amount);

	}

	// returns { amount, interior type, interior name number }
	private int[] amountItems(String itemName) {

		// A name matched by no branch leaves all three entries at 0. For example, "billiard_table"
		// gives amount 1, type 8 and name 63, which is stored as "063".
		int[] item = new int[3];

		if (itemName.equals("grain_chair")) {
			item[0] = 5;
			item[1] = 5;
			item[2] = 5;
		} else if (itemName.equals("grain_table")) {
			item[0] = 5;
			item[1] = 4;
			item[2] = 5;
		} else if (itemName.equals("wood_flowerpot")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 0;
		} else if (itemName.equals("orchid_flowerpot")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 1;
		} else if (itemName.equals("billiard_table")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 63;
		} else if (itemName.equals("brown_wall")) {

			item[0] = 10;
			item[1] = 1;
			item[2] = 4;
		} else if (itemName.equals("black_chair")) {

			item[0] = 1;
			item[1] = 5;
			item[2] = 1;
		} else if (itemName.equals("black_floor")) {

			item[0] = 10;
			item[1] = 2;
			item[2] = 37;
		} else if (itemName.equals("black_table")) {

			item[0] = 1;
			item[1] = 4;
			item[2] = 1;
		} else if (itemName.equals("red_postbox")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 8;
		} else if (itemName.equals("orange_wall")) {

			item[0] = 7;
			item[1] = 1;
			item[2] = 3;
		} else if (itemName.equals("wood_chair")) {

			item[0] = 3;
			item[1] = 5;
			item[2] = 4;
		} else if (itemName.equals("wood_table")) {

			item[0] = 3;
			item[1] = 4;
			item[2] = 4;
		} else if (itemName.equals("pinkrose_basket")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 54;
		} else if (itemName.equals("white_chair")) {

			item[0] = 1;
			item[1] = 5;
			item[2] = 0;
		} else if (itemName.equals("white_wall")) {

			item[0] = 5;
			item[1] = 1;
			item[2] = 0;
		} else if (itemName.equals("white_muralDeco")) {
			item[0] = 1;
			item[1] = 9;
			item[2] = 16;
		} else if (itemName.equals("white_floor")) {

			item[0] = 5;
			item[1] = 2;
			item[2] = 38;
		} else if (itemName.equals("white_table")) {

			item[0] = 1;
			item[1] = 4;
			item[2] = 0;
		} else if (itemName.equals("gold_harp")) {
			item[0] = 1;
			item[1] = 8;
			item[2] = 65;
		}

		return item;

	}

}
