/*
 * Shows the remaining cooking time of the food on one kitchen sprite and offers to finish it with
 * cash, cook another food, or close. A java.util.Timer counts mRemainCookingTime down once a
 * second on its own thread. setTime formats that count into days, hours, minutes and seconds and
 * posts the text to the Handler, which belongs to the thread that built the popup. When the count
 * reaches zero, setTime also posts close(). Each button reports its choice to
 * MainActivity.onResult through a Bundle whose "what_response" key holds RESULT_FAST_COOK or
 * RESULT_OTHER_COOK, or reports RESULT_CANCELED with an empty Bundle.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CookingPopup extends LinearLayout{
	private static final String TAG = "CookingPopup";
	
	public static final int RESULT_FAST_COOK		= 1;
	public static final int RESULT_OTHER_COOK		= 2;
	
	/**
	 * The cash deducted when the fast-cook button passes the solvency check.
	 */
	private static final int CONSUMED_CASH_FAST_COOK = 5;
	
	private MainActivity mMainActivity		= null;
	private Context mContext				= null;

	private TextView tv_foodname			= null;
	private TextView tv_remainTime			= null;
	
	private ImageButton ib_fastcook			= null;
	private ImageButton ib_otherfoodcook	= null;
	private ImageButton ib_close			= null;
	private Button bt_outside				= null;
	
	private Hall mHall						= null;
	private Food mFood						= null;
	
	private KitchenSprite mKitchenSprite    = null;
	
	private Timer cookingTimer				= null;
	private TimerTask timerTask				= null;
	
	private FoodInfo mFoodInfo				= null;
	
	/**
	 * Seconds left, since setTime splits the value by 86400, 3600 and 60. The timer task
	 * decrements it once per tick, and the fast-cook button reads it.
	 */
	private long mRemainCookingTime			= 0;
	
	/**
	 * Written on the timer thread inside setTime, then read by the runnable that setTime posts to
	 * the handler.
	 */
	private String remainTimeText			= "";
	
	private AnimationUtil animationUtil		= null;
	
	/**
	 * Created on the thread that runs the constructor. It carries text updates and close() off the
	 * timer thread, because the views may only be changed on the UI thread.
	 */
	private final Handler handler			= new Handler();

	/**
	 * kitchenSprite must hold a food, because its FoodInfo is read to fill the name label and is
	 * used again by the fast-cook button.
	 */
	public CookingPopup(Context context, Hall pHall, KitchenSprite kitchenSprite, long pRemainCookingTime)
	{
		super(context);

		mContext = context;

		mHall = pHall;
		mMainActivity = mHall.getMainActivity();

		mKitchenSprite = kitchenSprite;

		mFood = kitchenSprite.getFood();
		mRemainCookingTime = pRemainCookingTime;

		String infService = Context.LAYOUT_INFLATER_SERVICE;		
		LayoutInflater li;
		li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.cooking_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);

		mFoodInfo = mFood.getFoodInfo();

		String foodName = null;
		if(mMainActivity.getSystemDisplayLanguage().equals("ko")) {
			foodName = mFoodInfo.food_name;
		} else {
			foodName = mFoodInfo.food_name_en;
		}

		tv_foodname = (TextView)findViewById(R.id.TV_FOOD_NAME);
		tv_remainTime = (TextView)findViewById(R.id.TV_REMAIN_TIME);
		ib_fastcook = (ImageButton)findViewById(R.id.IB_FAST_COOK);
		ib_otherfoodcook = (ImageButton)findViewById(R.id.IB_OTHER_FOOD_COOK);
		ib_close = (ImageButton)findViewById(R.id.IB_COOK_POP_CLOSE);
		bt_outside = (Button)findViewById(R.id.BT_COOKINGPOPUP_OUTSIDE);

		Typeface font = Typeface.createFromAsset(mMainActivity.getAssets(), "font/HYKANB.ttf");

		tv_foodname.setTypeface(font);
		tv_remainTime.setTypeface(font);

		tv_foodname.setText(foodName);

		calRemainTime(); // 조리 중인 음식의 남은시간 갱신

		ib_fastcook.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				// When checkSolvency fails, only the lack-of-coin/cash popup opens. This popup
				// stays open and no cash is taken.
				if(!mMainActivity.getHUD().checkSolvency(CONSUMED_CASH_FAST_COOK, 0))
				{
					mMainActivity.openLackCoinCashPopup(0);		
				}
				else
				{					
					// The button is made unclickable before the cash is deducted, so a repeated
					// tap cannot charge CONSUMED_CASH_FAST_COOK twice. The deduction and close
					// happen even when no time is left.
					ib_fastcook.setClickable(false);
					mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash()-CONSUMED_CASH_FAST_COOK);
					mMainActivity.playSound(MainActivity.SoundType.MainUISound);
					close();

					// The analytics event, the RESULT_FAST_COOK result and setFastCook run only
					// while seconds remain.
					if(mRemainCookingTime > 0) 
					{
						Map<String, String> params = new HashMap<String, String>();
						params.put("FOOD", mFoodInfo.food_name);
						FlurryAgent.logEvent("SPEEDUP", params); // 남은 조리시간이 있는 음식의 속기를 요청한 경우에만 로그 기록

						Bundle data = new Bundle();
						data.putInt("what_response", RESULT_FAST_COOK);

						mMainActivity.onResult(Activity.RESULT_FIRST_USER, Activity.RESULT_OK, data); // 주방장들에게 속기 명령

						mFood.setFastCook(700);
					}
				}
			}
		});		

		ib_otherfoodcook.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){ 
				// This runs onResult before showMenuPopup on the same kitchen sprite. The current
				// hall must be a MyHall, or the cast throws ClassCastException.
				ib_otherfoodcook.setClickable(false);
				close();

				Bundle data = new Bundle();
				data.putInt("what_response", RESULT_OTHER_COOK);

				mMainActivity.onResult(Activity.RESULT_FIRST_USER, Activity.RESULT_OK, data);

				((MyHall)mMainActivity.getCurrentHall()).showMenuPopup(mKitchenSprite);
			}
		});	

		// The close button and the full-area outside button below do the same thing: play the
		// close sound, report RESULT_CANCELED with an empty Bundle, and close.
		ib_close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v){ 
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				ib_close.setClickable(false);

				Bundle data = new Bundle();

				mMainActivity.onResult(Activity.RESULT_FIRST_USER, Activity.RESULT_CANCELED, data);

				close();
			}
		});

		bt_outside.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				bt_outside.setClickable(false);

				Bundle data = new Bundle();

				mMainActivity.onResult(Activity.RESULT_FIRST_USER, Activity.RESULT_CANCELED, data);

				close();
			}
		});

		startOpenAnimation();
	}

	private void close()
	{
		// Stopping the timer here keeps a tick from posting more text updates, or a second
		// close(), after the close animation has started.
		if(cookingTimer != null) cookingTimer.cancel();
		if(timerTask != null) timerTask.cancel();
		
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(CookingPopup.this, animation, 15, 2);
		
	}

	private void startOpenAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(CookingPopup.this, animation, 15, 1);
		
	}

	private void calRemainTime()
	{
		// Any previous timer and task are cancelled first, so a repeated call cannot leave two
		// timers decrementing the same counter.
		if(cookingTimer != null){
			cookingTimer.cancel();
		}

		if(timerTask != null) timerTask.cancel();
		
		cookingTimer = new Timer();

		timerTask = new TimerTask() {    
			@Override
			public void run() {
				// Trace starting from 2: the first tick shows 1 second, the second tick reaches 0
				// and takes setTime's final branch. Starting from 0, the timer is cancelled here,
				// yet the count still drops to -1 and setTime(-1) also reaches the final branch.
				if(mRemainCookingTime<=0) cookingTimer.cancel();
				mRemainCookingTime--;
				setTime(mRemainCookingTime);
			}
		};

		// The first tick comes after 100 ms and later ticks come every 1000 ms, all on the Timer's
		// own thread.
		cookingTimer.schedule(timerTask, 100, 1000);

	}

	/**
	 * Example: 90061 seconds gives day 1, hour 1, min 1 and sec 1, so the text is 1 str[0], 1
	 * str[1], 1 str[2], 1 str[3]. Units of zero at the front are dropped, but inner zeros are
	 * kept, so 3600 shows hour 1, min 0, sec 0.
	 */
	private void setTime(long time)
	{
		long day = time / 86400;
		long hour = (time - (86400 * day)) / 3600;
		long min = (time-(86400*day)-(3600*hour))/60;
		long sec = time-(86400*day)-(3600*hour)-(60*min);

		String[] str = getResources().getStringArray(R.array.cookingpopup_text);

		if(day>0)
		{
			remainTimeText = String.valueOf(day)+str[0]+" "+hour+str[1]+" "+min+str[2]+" "+sec+str[3];
		}
		else if(hour>0)
		{	
			remainTimeText = String.valueOf(hour)+str[1]+" "+min+str[2]+" "+sec+str[3];	
		}
		else if(min>0)
		{		
			remainTimeText = String.valueOf(min)+str[2]+" "+sec+str[3];	
		}
		else if(sec>0)
		{	
			remainTimeText = String.valueOf(sec)+str[3];	
		}
		else
		{
			// When nothing is left, including negative counts whose sec is below zero, str[4] is
			// shown, the timer stops and close() is posted to the handler.
			remainTimeText = str[4];
			cookingTimer.cancel();

			Runnable closeUpdater = new Runnable() 
			{
				@Override
				public void run()
				{
					close();
				}
			};
			handler.post(closeUpdater);
		}

		Runnable textViewUpdater = new Runnable() 
		{
			@Override
			public void run()
			{
				tv_remainTime.setText(remainTimeText);
			}
		};
		handler.post(textViewUpdater);
	}
}
