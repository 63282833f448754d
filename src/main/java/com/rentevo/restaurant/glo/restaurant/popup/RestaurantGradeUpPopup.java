/*
 * Shows a reward popup when the restaurant's grade rises, as a view inside MainActivity. The
 * constructor inflates the layout, picks the mentor image from the restaurant type and starts the
 * open animation. drawView then reads the grade from the HUD, sets the reward amounts and fills
 * the labels. Tapping OK adds those amounts to the HUD's cash, coin and experience and plays the
 * close animation, so drawView must run before the tap or every reward is zero.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class RestaurantGradeUpPopup extends LinearLayout{
	private Button bt_reward_coin = null;
	private Button bt_reward_candy = null;
	private Button bt_reward_exp = null;
	
	private ImageButton ib_ok = null;
	
	private TextView tv_comment = null;
	private TextView tv_grade = null;
	
	private ImageView iv_mento = null;
	
	private AnimationUtil animationUtil = null;
	
	/**
	 * Set only by drawView; until then they are 0, so OK grants nothing.
	 */
	private int reward_coin = 0;
	private int reward_candy = 0;
	private int reward_exp = 0;
	private MainActivity mMainActivity;
	
	public RestaurantGradeUpPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		mMainActivity = pMainActivity;
		LayoutInflater in = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		in.inflate(R.layout.restaurant_grade_reward_popup, this, true);
		
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		tv_comment = (TextView)findViewById(R.id.TV_LEVEL_UP_COMMENT);
		tv_grade = (TextView)findViewById(R.id.TV_GRADE);
		
		bt_reward_candy = (Button)findViewById(R.id.BT_REWARD_CANDY);
		bt_reward_coin = (Button)findViewById(R.id.BT_REWARD_COIN);
		bt_reward_exp = (Button)findViewById(R.id.BT_REWARD_EXP);
		
		ib_ok = (ImageButton)findViewById(R.id.IB_LEVEL_UP_OK);
		iv_mento = (ImageView)findViewById(R.id.IV_MENTO);
		ib_ok.setVisibility(View.VISIBLE);
		
		ib_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabling the button first stops a second tap from granting the reward twice
				// while the close animation plays.
				v.setEnabled(false);
				// The candy reward is added to the HUD's cash value; for example, grade 3 gives
				// cash + 1, coin + 0 and experience + 100.
				int totalCash = mMainActivity.getHUD().getCash() + reward_candy;
				int totalCoin = mMainActivity.getHUD().getCoin() + reward_coin;
				int totalExp = mMainActivity.getHUD().getExperience() + reward_exp;
				mMainActivity.getHUD().setCash(totalCash);
				mMainActivity.getHUD().setCoin(totalCoin);
				mMainActivity.getHUD().setExperience(totalExp, 0, null);
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				close();
			}			
		});	
		drawMento();
		startOpenAnimation();
	}
	
	/**
	 * Grades 2 to 5 each have a fixed reward: 2 gives 1000 coin and 50 exp, 3 gives 1 candy and
	 * 100 exp, 4 gives 2000 coin and 200 exp, and 5 gives 2 candy and 3000 exp. Any other grade
	 * gives nothing and reuses the first message.
	 */
	public void drawView(){
		String str = "";
		int restaurant_grade = mMainActivity.getHUD().getRestaurantGrade();
		if(restaurant_grade == 2) {
			reward_coin = 1000;
			reward_candy = 0;
			reward_exp = 50;
			str = getResources().getString(R.string.restaurant_gradeup_ment1);
		} else if(restaurant_grade == 3) {
			reward_coin = 0;
			reward_candy =1;
			reward_exp = 100;
			str = getResources().getString(R.string.restaurant_gradeup_ment2);
		} else if(restaurant_grade == 4) {
			reward_coin = 2000;
			reward_candy = 0;
			reward_exp = 200;
			str = getResources().getString(R.string.restaurant_gradeup_ment3);
		} else if(restaurant_grade == 5) {
			reward_coin = 0;
			reward_candy = 2;
			reward_exp = 3000;
			str = getResources().getString(R.string.restaurant_gradeup_ment4);
		} else {
			reward_coin = 0;
			reward_candy = 0;
			reward_exp = 0;
			str = getResources().getString(R.string.restaurant_gradeup_ment1);
		}
		
		// A zero coin or candy reward hides its button entirely, while the experience button is
		// always shown, even as "+0".
		if(reward_coin != 0){
			bt_reward_coin.setVisibility(View.VISIBLE);
			bt_reward_coin.setText("+" + Integer.toString(reward_coin));
		}else{
			bt_reward_coin.setVisibility(View.GONE);
		}
		
		if(reward_candy != 0){
			bt_reward_candy.setVisibility(View.VISIBLE);
			bt_reward_candy.setText("+" + Integer.toString(reward_candy));
		}else{
			bt_reward_candy.setVisibility(View.GONE);
		}
		
		bt_reward_exp.setText("+" + Integer.toString(reward_exp));
		tv_comment.setText(str);
		tv_grade.setText(""+ restaurant_grade);
	}
	
	/**
	 * Types 0 to 7 each select one mentor drawable; any other value falls back to the type 0
	 * image.
	 */
	private void drawMento(){
		int restaurant_type = mMainActivity.getRestaurantInfo().type;
		switch(restaurant_type){
		case	0:
			iv_mento.setBackgroundResource(R.drawable.tutorial_korean);
			break;
		case	1:
			iv_mento.setBackgroundResource(R.drawable.tutorial_chiness);
			break;
		case	2:
			iv_mento.setBackgroundResource(R.drawable.tutorial_japaness);
			break;
		case	3:
			iv_mento.setBackgroundResource(R.drawable.tutorial_snack);
			break;
		case	4:
			iv_mento.setBackgroundResource(R.drawable.tutorial_italian);
			break;
		case	5:
			iv_mento.setBackgroundResource(R.drawable.tutorial_bakery);
			break; 
		case	6:
			iv_mento.setBackgroundResource(R.drawable.tutorial_fastfood);
			break;
		case	7:
			iv_mento.setBackgroundResource(R.drawable.tutorial_cafe);
			break; 
		default:
			iv_mento.setBackgroundResource(R.drawable.tutorial_korean);
			break;
		}
	}
	/**
	 * Uses the close animation resource and passes 2 as the last argument, where
	 * startOpenAnimation uses the open resource and passes 1.
	 */
	private void close(){
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, anim, 36, 2);
	}
	
	private void startOpenAnimation() {
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, anim, 36, 1);
	}
}
