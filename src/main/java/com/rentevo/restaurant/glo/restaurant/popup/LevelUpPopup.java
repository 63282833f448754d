/*
 * Level-up reward popup. The constructor plays a scale-open animation. drawView shows the level
 * and computes the coin and candy rewards. OK adds those rewards to the HUD's coin and cash,
 * refreshes the interior popup's counters if that popup exists, plays a sound and runs the
 * scale-close animation. The rewards are kept in fields between drawView and the click, so a tap
 * before drawView adds zero.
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
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class LevelUpPopup extends LinearLayout{
	private TextView tv_content = null;
	private Button bt_reward_coin = null;
	private Button bt_reward_candy = null;
	private ImageButton ib_ok = null;

	/**
	 * These values are set by drawView and read by the OK handler.
	 */
	private int reward_coin = 0;
	private int reward_candy = 0;

	private AnimationUtil animationUtil = null;

	private MainActivity mMainActivity;
	
	public LevelUpPopup(MainActivity pMainActivity) {
		super(pMainActivity);

		mMainActivity = pMainActivity;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(infService);
		layoutInflater.inflate(R.layout.level_up_popup, this, true);	

		animationUtil = new AnimationUtil(mMainActivity);
		tv_content = (TextView)findViewById(R.id.TV_LEVEL_UP_COTENT);
		bt_reward_coin = (Button)findViewById(R.id.BT_REWARD_COIN);
		bt_reward_candy = (Button)findViewById(R.id.BT_REWARD_CANDY);
		
		
		ib_ok = (ImageButton)findViewById(R.id.IB_LEVEL_UP_OK);
		ib_ok.setVisibility(View.VISIBLE);
		ib_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled on the first tap so the rewards are added only once while
				// the close animation plays.
				ib_ok.setClickable(false);
				//보상
				int totalCash = mMainActivity.getHUD().getCash() + reward_candy;
				int totalCoin = mMainActivity.getHUD().getCoin() + reward_coin;

				mMainActivity.getHUD().setCash(totalCash);
				mMainActivity.getHUD().setCoin(totalCoin);
				
				// The interior popup may not exist yet, and its displayed counters are synced only
				// when it does.
				if(mMainActivity.getInteriorPopupLayout() != null)
					mMainActivity.getInteriorPopupLayout().setText(mMainActivity.getHUD().getCoin(), mMainActivity.getHUD().getCash());
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				close();
			}
		});
		startOpenAnimation();
	}

	public void drawView(int content){		
		tv_content.setText(""+content);
		// Coins rise by 500 per ten levels up to 60, then by 1000 per ten, and reach 7000 above
		// 90. For example, level 35 gives 2000 and level 65 gives 4000. Zero or negative levels
		// fall into the first tier and give 500.
		if(content <= 10){
			reward_coin = 500;
		}else if(content <= 20){
			reward_coin = 1000;
		}else if(content <= 30){
			reward_coin = 1500;
		}else if(content <= 40){			
			reward_coin = 2000;
		}else if(content <= 50){
			reward_coin = 2500;
		}else if(content <= 60){
			reward_coin = 3000;
		}else if(content <= 70){
			reward_coin = 4000;
		}else if(content <= 80){
			reward_coin = 5000;
		}else if(content <= 90){
			reward_coin = 6000;
		}else{
			reward_coin = 7000;
		}		
		bt_reward_coin.setText("+" + Integer.toString(reward_coin) );
		// Levels 3 and below give no candy and hide its button, and every higher level gives
		// exactly one.
		if(content <= 3){
			reward_candy = 0;
			bt_reward_candy.setVisibility(View.GONE);
		}else{
			bt_reward_candy.setVisibility(View.VISIBLE);
			reward_candy = 1;
			bt_reward_candy.setText("+"+ Integer.toString(reward_candy) );
		}
	}

	private void close(){		
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, animation, 19, 2);

	}

	private void startOpenAnimation(){
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 19, 1);
	}
}
