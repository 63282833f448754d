/*
 * Shows the daily attendance popup for a streak day from 1 to 7 and pays that day's reward when OK
 * is tapped. The constructor plays the attendance sound and may lower popularity. It then inflates
 * the layout, collects the day markers into two lists and hides markers according to attend_count
 * before the open animation runs. An OK tap adds coins or cash through the HUD, or opens the
 * roulette popup on day 7, and then closes.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainHUD;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.ArrayList;

public class DailyRewardPopup extends LinearLayout
{
	private MainActivity mMainActivity							= null;
	private MainHUD mHud										= null;
	
	private ImageButton bt_ok									= null;
	
	private ImageView daily_reward_passed01 					= null;
	private ImageView daily_reward_passed02 					= null;
	private ImageView daily_reward_passed03 					= null;
	private ImageView daily_reward_passed04 					= null;
	private ImageView daily_reward_passed05 					= null;
	private ImageView daily_reward_passed06 					= null;
	
	private ImageView daily_reward_unknown01 					= null;
	private ImageView daily_reward_unknown02					= null;
	private ImageView daily_reward_unknown03 					= null;
	private ImageView daily_reward_unknown04 					= null;
	private ImageView daily_reward_unknown05 					= null;
	private ImageView daily_reward_unknown06 					= null;
	private ImageView daily_reward_unknown07 					= null;
	
	/**
	 * Index i in both lists stands for day i + 1. passedList has six views and unknownList has
	 * seven, so day 7 has no passed marker.
	 */
	private ArrayList<ImageView> passedList						= null;
	private ArrayList<ImageView> unknownList					= null;
	
	/**
	 * The streak day, from 1 to 7, that picks the hidden markers and the reward.
	 */
	private int attend_count 									= 0;
	
	private AnimationUtil animationUtil							= null;
	
	/**
	 * attendCount must be between 1 and 7. A value of 0 makes passedList.get(-1) throw, and a
	 * value above 7 makes the hiding loop run past the seven-entry unknownList.
	 */
	public DailyRewardPopup(MainActivity pMainActivity, int attendCount)
	{
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		mHud = mMainActivity.getHUD();
		
		mMainActivity.playSound(MainActivity.SoundType.DailyAttendSound);
		
		// setDecreasePopularity runs only when the application's give-tip time is non-zero.
		if(((GoldenMenuApplication)mMainActivity.getApplicationContext()).getGiveTipTime() != 0)
		{
			mMainActivity.setDecreasePopularity();
		}

		String infService = Context.LAYOUT_INFLATER_SERVICE;

		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.daily_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);
				
		attend_count = attendCount;
		
		bt_ok = (ImageButton)findViewById(R.id.bt_ok);
		
		daily_reward_passed01 = (ImageView)findViewById(R.id.daily_reward_passed1);
		daily_reward_passed02 = (ImageView)findViewById(R.id.daily_reward_passed2);
		daily_reward_passed03 = (ImageView)findViewById(R.id.daily_reward_passed3);
		daily_reward_passed04 = (ImageView)findViewById(R.id.daily_reward_passed4);
		daily_reward_passed05 = (ImageView)findViewById(R.id.daily_reward_passed5);
		daily_reward_passed06 = (ImageView)findViewById(R.id.daily_reward_passed6);
		passedList = new ArrayList<ImageView>();

		passedList.add(daily_reward_passed01);
		passedList.add(daily_reward_passed02);
		passedList.add(daily_reward_passed03);
		passedList.add(daily_reward_passed04);
		passedList.add(daily_reward_passed05);
		passedList.add(daily_reward_passed06);
		
		daily_reward_unknown01 = (ImageView)findViewById(R.id.daily_reward_unknown1);
		daily_reward_unknown02 = (ImageView)findViewById(R.id.daily_reward_unknown2);
		daily_reward_unknown03 = (ImageView)findViewById(R.id.daily_reward_unknown3);
		daily_reward_unknown04 = (ImageView)findViewById(R.id.daily_reward_unknown4);
		daily_reward_unknown05 = (ImageView)findViewById(R.id.daily_reward_unknown5);
		daily_reward_unknown06 = (ImageView)findViewById(R.id.daily_reward_unknown6);
		daily_reward_unknown07 = (ImageView)findViewById(R.id.daily_reward_unknown7);
		unknownList = new ArrayList<ImageView>();
		
		unknownList.add(daily_reward_unknown01);
		unknownList.add(daily_reward_unknown02);
		unknownList.add(daily_reward_unknown03);
		unknownList.add(daily_reward_unknown04);
		unknownList.add(daily_reward_unknown05);
		unknownList.add(daily_reward_unknown06);
		unknownList.add(daily_reward_unknown07);
		
		// Example with attend_count 3: the unknown markers for days 1 to 3 are hidden, and the
		// next step hides passedList index 2, the passed marker for day 3.
		for(int i = 0 ; i < attend_count ; i++)
		{
			unknownList.get(i).setVisibility(View.INVISIBLE);	
		}
		
		// Day 7 is skipped here because passedList has no seventh entry to hide.
		if(attend_count<7) {
			passedList.get(attend_count-1).setVisibility(View.INVISIBLE);
		}
		
		bt_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Disabling the button before paying keeps a second tap during the close animation
				// from granting the reward again.
				bt_ok.setEnabled(false);
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				
				// Days 1 to 5 add 100, 200, 300, 500 and 1000 coins, each with its own analytics
				// event. Any value outside 1 to 7 pays nothing but still closes.
				switch(attend_count)
				 {
				 	case 1:
				 		mHud.setCoin(mHud.getCoin()+100);
				 		FlurryAgent.logEvent("DAILY_REWARD_01");
				 		break;
				 	case 2:
				 		mHud.setCoin(mHud.getCoin()+200);
				 		FlurryAgent.logEvent("DAILY_REWARD_02");
				 		break;
				 	case 3:
				 		mHud.setCoin(mHud.getCoin()+300);
				 		FlurryAgent.logEvent("DAILY_REWARD_03");
				 		break;
				 	case 4:
				 		mHud.setCoin(mHud.getCoin()+500);
				 		FlurryAgent.logEvent("DAILY_REWARD_04");
				 		break;
				 	case 5:
				 		mHud.setCoin(mHud.getCoin()+1000);
				 		FlurryAgent.logEvent("DAILY_REWARD_05");
				 		break;
				 	case 6:
				 		// Day 6 adds one unit of cash and logs no analytics event.
				 		mHud.setCash(mHud.getCash()+1);
				 		break;
				 	case 7:
				 		// Day 7 adds nothing directly and opens the roulette popup instead.
				 		mMainActivity.openRoullettePopup();
				 		break;
				 }
				
				close();
			}
		});
		
		startOpenAnimation();
	}

	private void close()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(DailyRewardPopup.this, animation, 21, 2);
	}	

	private void startOpenAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(DailyRewardPopup.this, animation, 21, 1);
	}
}
