/*
 * Shows the cook-master reward popup for one food: stars, reward amounts, the food's image and
 * name, then grants the reward when OK is tapped. The constructor inflates the layout, looks up
 * the views and fills them through setCookMasterUI, then plays the open animation. An OK tap
 * disables the button, runs rewardForCookMaster and starts the close animation. The amounts shown
 * come from the cookLevel argument. The amounts granted come from the level stored for
 * mFoodInfo.name in the HUD's cook achievement map, and that level is then advanced.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.rentevo.restaurant.glo.http.images.HttpFoodImage;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class CookMasterPopup extends LinearLayout
{
	private MainActivity mMainActivity		= null;
	private Hall mHall						= null;

	private Button bt_reward_coin			= null;
	private Button bt_reward_exp			= null;	

	private ImageView image_star1			= null;
	private ImageView image_star2			= null;
	private ImageView image_star3			= null;
	private ImageView image_star4			= null;
	private ImageView image_food			= null;

	private TextView text_foodName			= null;	

	private ImageButton ib_ok				= null;
	
	private FoodInfo mFoodInfo				= null;
	
	/**
	 * Display amounts set by setCookMasterUI. At level 2 and at levels outside 1 to 3, reward_coin
	 * is 1 and the coin button shows the candy drawable, in line with the single unit of cash that
	 * rewardForCookMaster grants there.
	 */
	private int reward_coin					= 0;
	private int reward_exp				    = 0;
	private int mCookMaster_Best			= 0;
	
	private Bitmap bitmap					= null;
	
	private HttpFoodImage httpFoodImage		= null;
	
	private AnimationUtil animationUtil		= null;
	
	/**
	 * pHall must be non-null because its MainActivity is read before anything else. cookLevel
	 * picks the stars and amounts shown, while foodInfo supplies the image, the name and the key
	 * into the level map.
	 */
	public CookMasterPopup(Context context, Hall pHall, int cookLevel, FoodInfo foodInfo){
		super(context);
		
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mFoodInfo = foodInfo;

		String infService = Context.LAYOUT_INFLATER_SERVICE;		
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.cook_master_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);

		bt_reward_coin = (Button)findViewById(R.id.BT_REWARD_COIN);
		bt_reward_exp = (Button)findViewById(R.id.BT_REWARD_EXP);
		image_star1 = (ImageView)findViewById(R.id.cook_master_star1);
		image_star2 = (ImageView)findViewById(R.id.cook_master_star2);
		image_star3 = (ImageView)findViewById(R.id.cook_master_star3);
		image_star4 = (ImageView)findViewById(R.id.cook_master_star4);
		image_food = (ImageView)findViewById(R.id.food_image);
		text_foodName = (TextView)findViewById(R.id.food_name);
		ib_ok = (ImageButton)findViewById(R.id.IB_VISIT_OK);
		
		httpFoodImage = new HttpFoodImage(context);

		setCookMasterUI(cookLevel, mFoodInfo);

		mCookMaster_Best = mMainActivity.getHUD().getTotalCookCountByRestaurantType();

		ib_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){ 
				// Disabling the button first means a second tap during the close animation cannot
				// call rewardForCookMaster again and grant the reward twice.
				v.setEnabled(false);
				rewardForCookMaster();
				close();
			}
		});	
		
		startOpenAnimation();
	}
	
	private void close()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(CookMasterPopup.this, animation, 20, 2);
	}	
	private void startOpenAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(CookMasterPopup.this, animation, 20, 1);
	}
	
	/**
	 * Levels 1, 2 and 3 show that many stars. Any other value, including 0 or a negative number,
	 * falls into the last branch and shows four stars with +1 and +200XP. For example, cookLevel 3
	 * shows three stars, "+1000" and "+50XP".
	 */
	public void setCookMasterUI(int cookLevel, FoodInfo foodInfo) { // 요리 레벨 & 음식 이미지를 보여주기 위해
		bitmap = httpFoodImage.getImage(mHall.getRestaurantInfo().type, foodInfo, mMainActivity);
		if(cookLevel == 1) {
			reward_coin= 500;
			reward_exp = 20;
			bt_reward_coin.setBackgroundResource(R.drawable.reward_coin);
			image_star1.setVisibility(View.VISIBLE);
			image_star2.setVisibility(View.INVISIBLE);
			image_star3.setVisibility(View.INVISIBLE);
			image_star4.setVisibility(View.INVISIBLE);
		} else if(cookLevel == 2) {
			reward_coin= 1;
			reward_exp = 50;
			bt_reward_coin.setBackgroundResource(R.drawable.reward_candy);
			image_star1.setVisibility(View.VISIBLE);
			image_star2.setVisibility(View.VISIBLE);
			image_star3.setVisibility(View.INVISIBLE);
			image_star4.setVisibility(View.INVISIBLE);			
		} else if(cookLevel == 3) {
			reward_coin= 1000;
			reward_exp = 50;
			bt_reward_coin.setBackgroundResource(R.drawable.reward_coin);
			image_star1.setVisibility(View.VISIBLE);
			image_star2.setVisibility(View.VISIBLE);
			image_star3.setVisibility(View.VISIBLE);
			image_star4.setVisibility(View.INVISIBLE);			
		} else {
			reward_coin= 1;
			reward_exp = 200;
			bt_reward_coin.setBackgroundResource(R.drawable.reward_candy);
			image_star1.setVisibility(View.VISIBLE);
			image_star2.setVisibility(View.VISIBLE);
			image_star3.setVisibility(View.VISIBLE);
			image_star4.setVisibility(View.VISIBLE);			
		}
		bt_reward_coin.setText("+"+reward_coin);
		bt_reward_exp.setText("+"+reward_exp+"XP");
		image_food.setImageBitmap(bitmap);

		// The name shown is food_name when the system display language is "ko" and food_name_en
		// for any other language.
		if(mMainActivity.getSystemDisplayLanguage().equals("ko")) {
			text_foodName.setText(foodInfo.food_name);
		} else {
			text_foodName.setText(foodInfo.food_name_en);
		}
	}

	public void rewardForCookMaster() {
		// The map must hold an entry for mFoodInfo.name, because unboxing a missing value into int
		// throws NullPointerException.
		int level = mMainActivity.getHUD().getCookAchievementLevelMap().get(mFoodInfo.name);
		// Experience for the cook itself is a third of experience_acquired plus the remainder. For
		// example, 10 gives 10/3 + 10%3 = 3 + 1 = 4, and 9 gives 3 + 0 = 3.
		int completeCookExp = mFoodInfo.experience_acquired/3+mFoodInfo.experience_acquired%3; // 1개 조리 시마다 조리 성공 지급 exp
		int levelUpRewardExp = 0;

		// Level 1 grants 500 coins, level 2 grants 1 cash, level 3 grants 1000 coins, and any
		// other level grants 1 cash. The experience bonus is 20, 50, 50 and 200 in the same order.
		if (level == 1) {
			mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + 500);
			levelUpRewardExp = 20;
		} else if (level == 2) {
			mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() + 1);
			levelUpRewardExp = 50;
		} else if (level == 3) { // 레벨 3
			mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + 1000);
			levelUpRewardExp = 50;
		} else { // 레벨 4:완성
			mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() + 1);
			levelUpRewardExp = 200;
		}
		
		// The interior popup's coin and cash readout is refreshed only when that popup exists, so
		// its totals include the coins or cash just added.
		if(mMainActivity.getInteriorPopupLayout() != null) {
			mMainActivity.getInteriorPopupLayout().setText(mMainActivity.getHUD().getCoin(), mMainActivity.getHUD().getCash());
		}
		
		// Both branches add the same experience. Only the second argument differs:
		// SetPoint_FoodServe below level 4 and SetPoint_CookMaster otherwise.
		if(level<4) {
			// For example, with experience_acquired 10 at level 2, the experience rises by 4 + 50
			// = 54.
			mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience()+completeCookExp+levelUpRewardExp, MissionManager.SetPoint_FoodServe, mFoodInfo); // 조리 성공 시, 조리 후 레벨에 따른 EXP 보상
		} else {
			mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience()+completeCookExp+levelUpRewardExp, MissionManager.SetPoint_CookMaster, mFoodInfo); // 조리 성공 시, 조리 후 레벨에 따른 EXP 보상
		}

		//증가			
		if(level!=4) {
			mMainActivity.getHUD().getCookAchievementLevelMap().remove(mFoodInfo.name);
			mMainActivity.getHUD().getCookAchievementLevelMap().put(mFoodInfo.name, level+1); // 레벨 map 추가, 기존것 삭제 후, 레벨업
		}
	}
}
