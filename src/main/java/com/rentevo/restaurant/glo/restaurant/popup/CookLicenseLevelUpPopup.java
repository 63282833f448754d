/*
 * Announces a cook-license level-up and pays a reward of candy, added to cash, and coins. drawView
 * sets the text, the background and the reward amounts for a level. OK then adds the reward to the
 * HUD once and closes with an animation. drawView must be called before OK is tapped, or both
 * rewards are still 0.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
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
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class CookLicenseLevelUpPopup extends LinearLayout {

	private MainActivity mMainActivity;
	private FoodInfo mFoodInfo;
	private Button bt_reward_coin = null;
	private Button bt_reward_candy = null;

	private ImageButton ib_ok = null;
	private LinearLayout hat_image_layout = null;

	private TextView license_comment = null;
	private AnimationUtil animationUtil = null;

	private int reward_coin = 0;
	private int reward_candy = 0;
	/**
	 * Guards against paying the reward twice if OK is tapped again during the close animation.
	 */
	private boolean rewardGranted = false;

	public CookLicenseLevelUpPopup(MainActivity pMainActivity, FoodInfo pFoodinfo) {
		super(pMainActivity);
		this.mMainActivity = pMainActivity;
		this.mFoodInfo = pFoodinfo;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cook_license, this, true);

		animationUtil = new AnimationUtil(mMainActivity);
		license_comment = (TextView) this.findViewById(R.id.TV_LEVEL_UP_COMMENT);
		hat_image_layout = (LinearLayout) this.findViewById(R.id.LicenseHatImageLayout);
		bt_reward_candy = (Button) this.findViewById(R.id.BT_REWARD_CANDY);
		bt_reward_coin = (Button) this.findViewById(R.id.BT_REWARD_COIN);

		ib_ok = (ImageButton) this.findViewById(R.id.IB_LEVEL_UP_OK);
		ib_ok.setVisibility(VISIBLE);

		ib_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rewardGranted) {
					return;
				}
				rewardGranted = true;
				// 아이템 및 COntext에 해당 아이템 수량 반영~~
				int totalCash = mMainActivity.getHUD().getCash() + reward_candy;
				int totalCoin = mMainActivity.getHUD().getCoin() + reward_coin;
				
				mMainActivity.getHUD().setCash(totalCash);
				mMainActivity.getHUD().setCoin(totalCoin);

				// Refreshes the interior popup's coin and cash display when it exists, so it
				// matches the HUD.
				if (mMainActivity.getInteriorPopupLayout() != null){
					
					mMainActivity.getInteriorPopupLayout().setText(mMainActivity.getHUD().getCoin(),
							mMainActivity.getHUD().getCash());
				}
				
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				close();
			}
		});
		startOpenAnimation();
	}

	public void drawView(int level) {

		String[] str = getResources().getStringArray(R.array.cooklicenselevelup_popup_text);
		String licenseName = mMainActivity.getHUD().getCookLicense()
				.getCookLicenseAtLevel(level);
		// Expects the string array to hold at least two parts, which are placed around the license
		// name.
		license_comment.setText(str[0] + licenseName + str[1]);

		// Only levels 10, 20 and 35 get the smaller rewards; every other level, for example 50 or
		// 5, falls to the else branch with 5 candy and 5000 coins.
		if (level == 10) {
			reward_candy = 1;
			reward_coin = 1000;
			hat_image_layout.setBackgroundResource(R.drawable.licence_cloud_2);
		} else if (level == 20) {
			reward_candy = 2;
			reward_coin = 2000;
			hat_image_layout.setBackgroundResource(R.drawable.licence_cloud_3);
		} else if (level == 35) {
			reward_candy = 3;
			reward_coin = 3000;
			hat_image_layout.setBackgroundResource(R.drawable.licence_cloud_4);
		} else {
			reward_candy = 5;
			reward_coin = 5000;
			hat_image_layout.setBackgroundResource(R.drawable.licence_cloud_5);
		}

		// The buttons show the amounts with a plus sign, for example "+2" and "+2000" for level
		// 20.
		bt_reward_candy.setText("+" + Integer.toString(reward_candy));
		bt_reward_coin.setText("+" + Integer.toString(reward_coin));
	}

	private void close() {
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, anim, 28, 2);
	}

	private void startOpenAnimation() {
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, anim, 28, 1);
	}

}
