/*
 * Models one dish as it moves from a kitchen onto a serving table, as a state machine over the
 * FoodState_ codes stored in the shared FoodElement. User actions call progressFoodState,
 * setFastCook, reCookDecayFood or dumpDecayFood. Timed steps are scheduled on mTimer, and their
 * tasks post the next state to the engine update thread, where doWorkFoodState adjusts hall
 * buttons, progress bar and sprites and schedules the following step. Remaining cooking and decay
 * times are recomputed from the start_cook_time string, so a rebuilt food resumes where the clock
 * says it should. Serving hands the food to a FoodServerSprite or merges it into a matching ready
 * food, and orderFood then sells portions until none remain.
 */
package com.rentevo.restaurant.glo.restaurant.food;

import android.os.AsyncTask;
import android.text.format.Time;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.LoginManager;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.FoodElement;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.localdb.CookAchievementInfo;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.MyHall;
import com.rentevo.restaurant.glo.restaurant.sprites.FoodServerSprite;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.util.FoodLevel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class Food implements AnimatedSprite.IAnimationListener{
	
	private static final String TAG = "Food";
	/**
	 * State codes in the order progressFoodState advances through by incrementing. Within this
	 * class, Decay_1 and Decay_2 are set only by timer tasks and Serve only by
	 * checkEmptyFoodServer, apart from whatever state the FoodElement already holds.
	 */
	public static final int FoodState_Prepare_1 = 0;
	public static final int FoodState_Prepare_2 = 1;
	public static final int FoodState_Cook = 2;
	public static final int FoodState_Complete = 3;
	public static final int FoodState_Decay_1 = 4;
	public static final int FoodState_Decay_2 = 5;
	public static final int FoodState_Serve = 6;
	public static final int FoodState_Count = 7;
	

	
	private FoodInfo mFoodInfo;
	private FoodElement mFoodElement;
	
	
	private Hall mHall;
	private FoodManager mFoodManager;
	private MainActivity mMainActivity;
	private FoodLevel mFoodLevel;
	
	private FoodServerSprite mFoodServerSprite;
	private KitchenSprite mKitchenSprite;
	/**
	 * Cooking time in seconds after the kitchen discount; every remaining-time formula subtracts
	 * elapsed seconds from it.
	 */
	private long mCookingDuration;
	/**
	 * Set by stopServiceFood; while true, orderFood refuses to sell.
	 */
	private boolean mReqStopServiceFood;
	
	private float mCookingProgress;
	private boolean mFoodOnFoodServer;
	/**
	 * Once set, doWorkFoodState does nothing, so steps still queued for this food stop moving it.
	 */
	private boolean mFoodDumped;
	public boolean isOnFoodServer() {
		return mFoodOnFoodServer;
	}
	
	/**
	 * Seconds; the shortest wait between the end of cooking and the first decay stage.
	 */
	private static final int Min_Decay_Time = 300;
	/**
	 * Holds this food's pending state change. Serving, fast cook and re-cook cancel and replace
	 * it, and setFoodStateOnUpdateThread compares against the current instance to drop tasks from
	 * a replaced timer.
	 */
	private Timer mTimer = new Timer();
	
	/**
	 * Set when the user finishes cooking early or re-cooks decayed food; getRemainDecayingTime
	 * consumes it to restart the decay clock from now.
	 */
	private boolean mUserHandleFood = false;
	Timer calCookingTimer = null;
	
	private long mStartCookingTime = 0;
	private long mCurrentTime = 0;
	private long mRemainCookingTime = 0;
	private long mEndGameTime = 0;
	private long mRemainDecayingTime = 0;
	/**
	 * Seconds from Decay_1 to Decay_2, written by getRemainDecayingTime.
	 */
	private long mDecayRetainTime = 1;
	
	private boolean mCookNewFood = false;
	/**
	 * Ready food with the same name found when serving; this food's quantity is merged into it
	 * instead of taking a table.
	 */
	private Food mSameFoodOnServingTable = null;
	
	private GoldenMenuApiRequest webServer = null;
	
	int restaurantType = 0;
	
	/**
	 * The food's tile decides its role: a kitchen tile gets this food loaded onto its
	 * KitchenSprite, and any other occupier is taken as the serving table holding it. The
	 * constructor ends with doWorkFoodState, so a food rebuilt in Cook, Complete or Decay_1
	 * immediately schedules its next step from the saved start time.
	 */
	public Food(FoodInfo pFoodInfo, FoodElement pFoodElement, FoodManager pFoodManager, Hall pHall){
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mFoodInfo = pFoodInfo;
		mFoodElement = pFoodElement;
		mFoodManager = pFoodManager;
		
		restaurantType = mHall.getRestaurantInfo().type;
		mFoodLevel = new FoodLevel(restaurantType);		
		
		if(mHall.getOccupierTypeOfFloorTile(mFoodElement.column, mFoodElement.row) == Hall.OccupierType.Kitchen)
		{
			mKitchenSprite = (KitchenSprite)mHall.getOccupierOfFloorTile(mFoodElement.column, mFoodElement.row);
			mKitchenSprite.loadFood(this);
		}
		else{
			mFoodServerSprite = (FoodServerSprite)mHall.getOccupierOfFloorTile(mFoodElement.column, mFoodElement.row);
		}
		webServer = new GoldenMenuApiRequest();
		
		loadResourcesAll();
			
		mCookingDuration = pFoodInfo.cooking_duration;
		mCookingProgress = 0;
		// Some kitchen types shorten the cooking duration
		if(mKitchenSprite != null){
			// The long is multiplied as a double and truncated, e.g. 601 seconds becomes 450 on
			// 023/024 and 300 on 025/026.
			if(mKitchenSprite.getName().equals("023") || mKitchenSprite.getName().equals("024")){
				mCookingDuration *=	0.75;
			}else if(mKitchenSprite.getName().equals("025") ||mKitchenSprite.getName().equals("026")){
				mCookingDuration *=	0.5;
			}
		}
		// This initial value lets setFastCook see time left before getRemainCookingTime has been
		// called.
		mRemainCookingTime = mCookingDuration;
		mFoodElement.food_state = pFoodElement.food_state;
				doWorkFoodState();	
	}
	
	
	
	public FoodInfo getFoodInfo(){
		return mFoodInfo;
	}
	
	public FoodElement getFoodElement(){
		return mFoodElement;
	}
	
	public int getFoodState(){
		return mFoodElement.food_state;
	}
	
	public FoodServerSprite getFoodServerSprite(){
		return mFoodServerSprite;
	}
	
	public void setFoodServerSprite(FoodServerSprite pFoodServerSprite){
		mFoodServerSprite = pFoodServerSprite;
	}
	
	public int getResidualQuantity(){
		return mFoodElement.residual_quantity;
	}


	public void setResidualQuantity(int residualQuantity){
		mFoodElement.residual_quantity = residualQuantity;
	}
	
	@Override
	public void onAnimationEnd(AnimatedSprite pAnimatedSprite) {
		
	}
		
	private void loadResourcesAll(){
		
	}
	
	/**
	 * Releases only the kitchen side, for a food dropped while cooking, then reports the release
	 * to the food manager.
	 */
	public void unloadResourcesCookingFood() {
		if(mKitchenSprite != null){
			mKitchenSprite.unloadFood();
			mKitchenSprite = null;
		}
		unloadResources();
		mFoodManager.onFoodResourcesRelasedAll(this);
	}
	
	/**
	 * Does the same work as unloadFoodResource, but deferred to the engine update thread instead
	 * of running on the calling thread.
	 */
	public void unloadResourcesAll() {
		
		mMainActivity.runOnUpdateThread(new Runnable(){
			@Override
			public void run(){
				
				if(mFoodServerSprite != null){
					
					mFoodServerSprite.dumpFood();
					
					
					mFoodServerSprite = null;
				}
				if(mKitchenSprite != null){
					
					mKitchenSprite.unloadFood();
					
					
					mKitchenSprite = null;
				}
				unloadResources();
				mFoodManager.onFoodResourcesRelasedAll(Food.this);
			}
		});
		
	}
	
	public void unloadFoodResource(){
				if(mFoodServerSprite != null){
					mFoodServerSprite.dumpFood();
					mFoodServerSprite = null;
				}
				if(mKitchenSprite != null){
					mKitchenSprite.unloadFood();
					mKitchenSprite = null;
				}
				unloadResources();
				mFoodManager.onFoodResourcesRelasedAll(Food.this);
		
	}
	private void unloadResourcesOnKitchen() {
	}
	
	private void unloadResources(){
	}
	
	/**
	 * Advances one step on a user action. Leaving Prepare_2 for Cook stamps start_cook_time with
	 * the current time and saves it in the background, since every later remaining-time
	 * computation measures from that stamp. Decay and Serve states are ignored.
	 */
	public void progressFoodState(){
		
		
		switch(mFoodElement.food_state){
		case FoodState_Prepare_1:
		case FoodState_Prepare_2:
		case FoodState_Cook:
			if(mFoodElement.food_state == FoodState_Prepare_2){
				mFoodElement.food_state++;
				loadAnimation();
				
				String currectTime = GmContext.now("yyyy-MM-dd HH:mm:ss");
				mFoodElement.start_cook_time = currectTime;
				
				
				SaveContextTask saveContextTask = new SaveContextTask();
				saveContextTask.execute(0);
			}
			else{
				mFoodElement.food_state++;
				loadAnimation();
			}
			doWorkFoodState();
			break;
		case FoodState_Complete:
			checkEmptyFoodServer();
			// checkEmptyFoodServer leaves the state at Complete when no table or matching food is
			// found, so this check tells whether serving went ahead.
			if(mFoodElement.food_state == FoodState_Serve){
				loadAnimation();
				doWorkFoodState();
			}
			break;
		}
		
	}
	
	/**
	 * Called after a state change. Entering Prepare_2 and entering Cook each grant a third of
	 * experience_acquired, and the remainder comes with the Serve step in
	 * increaseCookAchivementCount unless that step opens the cook master popup. For example, 10
	 * experience is paid as 3, 3 and then 4.
	 */
	public void loadAnimation(){
		MyHall myHall = (MyHall)mHall;
		switch(mFoodElement.food_state){
		case FoodState_Prepare_1:
		case FoodState_Prepare_2:
		case FoodState_Cook:
		case FoodState_Serve:
			myHall.loadCookingAnimation(mKitchenSprite, mFoodElement.food_state, mFoodInfo);
			if(mFoodElement.food_state == FoodState_Prepare_2 || mFoodElement.food_state == FoodState_Cook){
				int exp = mFoodInfo.experience_acquired / 3;
				mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience() + exp, MissionManager.SetPoint_Cook, mFoodInfo);
			}
			if(mFoodElement.food_state == FoodState_Serve){
				increaseCookAchivementCount(mFoodInfo);
			}
			break;
		}
	}
	
	/**
	 * Re-applies the current state. On a kitchen it hides the menu book and the start and serve
	 * buttons, hides the cook button except in Prepare_1, Prepare_2 and Complete, and shows the
	 * progress bar in the active states. It then schedules the timer for the next automatic state.
	 * Calling it twice in Cook, Complete or Decay_1 schedules a second task on mTimer.
	 */
	public void doWorkFoodState(){
		
		if(mFoodDumped){
			return;
		}
		
		if(mKitchenSprite != null){
			MyHall myHall = (MyHall)mHall;
			mKitchenSprite.setMenuBookVisible(false);
			myHall.setStartCookingButtonSpriteVisible(false, null);
			switch(mFoodElement.food_state){
			case FoodState_Prepare_1:
			case FoodState_Prepare_2:
			case FoodState_Complete:
				break;
			default:
				myHall.setCookButtonSpriteVisible(false, null);
				break;
			}
			myHall.setServeFoodButtonSpriteVisible(false, null);
			switch(mFoodElement.food_state){
			case FoodState_Prepare_1:
			case FoodState_Prepare_2:
			case FoodState_Cook:
			case FoodState_Serve:
				myHall.showProgressBar(mKitchenSprite.getColumn(), mKitchenSprite.getRow());
				break;
			}
		}
		
		if(mKitchenSprite != null)
			mKitchenSprite.showHideFoodSprites(mFoodElement.food_state);
		
		switch(mFoodElement.food_state){
		case FoodState_Prepare_1:
			break;
		case FoodState_Prepare_2:
			break;
		case FoodState_Cook:{
			// Timer tasks run on the Timer thread and hand the next state to the update thread,
			// which re-enters this method.
			TimerTask finishCookingTask = new TimerTask(){
				@Override
				public void run() {
					
					setFoodStateOnUpdateThread(FoodState_Complete);
				}				
			};
			// getRemainCookingTime is in seconds measured from start_cook_time, so a food reloaded
			// mid-cook waits only what is left; a result of 0 completes it at once.
			mTimer.schedule(finishCookingTask, getRemainCookingTime() * 1000);
			
			break;
		}
		case FoodState_Complete:
		{
			// Food on kitchens "021" and "022" never decays
			if(!(mKitchenSprite.getName().equals("021") || mKitchenSprite.getName().equals("022"))){
				
				TimerTask startDecaying = new TimerTask(){
					@Override
					public void run() {
						setFoodStateOnUpdateThread(FoodState_Decay_1);
						
					}				
				};
				// getRemainDecayingTime returns the seconds left until Decay_1.
				mTimer.schedule(startDecaying, getRemainDecayingTime() * 1000);
			}
			
    		break;
		}
		case FoodState_Decay_1:
		{
			
			TimerTask decayFood2 = new TimerTask(){
				@Override
				public void run() {
					setFoodStateOnUpdateThread(FoodState_Decay_2);
						
				}				
			};
			// getRemainDecayingTime sets mDecayRetainTime, in seconds, also for a food loaded in Decay_1.
			getRemainDecayingTime();
			mTimer.schedule(decayFood2, mDecayRetainTime * 1000);
			
			break;
		}
		case FoodState_Decay_2:
        {
			

			break;
        }
		case FoodState_Serve:
        {
        	// Serve has no timer; the food leaves the kitchen here.
        	moveToFoodServer();
    		break;
        }
		}
		
		// Re-sorts the scene's children, which AndEngine orders by z-index, after the sprites
		// shown or hidden above.
		mHall.getScene().sortChildren();
	
	}
	
	/**
	 * Timer tasks call this from the timer thread, and the state change and doWorkFoodState run on
	 * the engine update thread. The timer is captured when the task runs, so the comparison
	 * catches a replacement made between firing and the update-thread run; cancelling the old
	 * timer already stops tasks that have not fired.
	 */
	private void setFoodStateOnUpdateThread(final int pFoodState){
		final Timer timer = mTimer;
		mMainActivity.runOnUpdateThread(new Runnable(){
			@Override
			public void run(){
				// A serve, fast cook or re-cook since the task fired replaced mTimer; the task is stale.
				if(timer != mTimer)
					return;
				mFoodElement.food_state = pFoodState;
				doWorkFoodState();
			}
		});
	}
	
	/**
	 * With a same-named ready food, this food only adds its FoodInfo quantity to that food's
	 * residual quantity (residual 2 plus quantity 5 gives 7) and is released. Otherwise the
	 * serving table receives it. Without a match or a table, the food is released and the method
	 * returns before the kitchen is cleared. In the served cases the kitchen gets its menu book
	 * back and drops this food.
	 */
	public void moveToFoodServer(){
		if(mSameFoodOnServingTable == null){
			mSameFoodOnServingTable = findSameFoodOnFoodServer(this);
		}
			
		if(mSameFoodOnServingTable != null){
			mFoodManager.onFoodResourcesRelasedAll(this);
			mSameFoodOnServingTable.setResidualQuantity(mSameFoodOnServingTable.getResidualQuantity() + getFoodInfo().quantity);
		}else{
			if(mFoodServerSprite == null){
				if(mFoodManager != null)
					mFoodManager.onFoodResourcesRelasedAll(this);
				
				return;
			}
			
			mFoodServerSprite.receiveFood(this);
		}
		
		mFoodOnFoodServer = true;		
		
		if(mKitchenSprite != null){
			mKitchenSprite.showHideFoodSprites(mFoodElement.food_state);	
			mKitchenSprite.setMenuBookVisible(true);
			mKitchenSprite.setMenuBookTouchable(true);
			mKitchenSprite.unloadFood();
			mKitchenSprite = null;
		}

	}
	
	/**
	 * Linear search of the manager's ready foods by FoodInfo name; the first match wins, and null
	 * input or no match gives null.
	 */
	private Food findSameFoodOnFoodServer(Food food){
		if(food == null)
			return null;
		
		
		ArrayList<Food> readyFoodList = mFoodManager.getReadyFoods();
		for(int i=0; i<readyFoodList.size(); i++){
			Food readyfood = readyFoodList.get(i);
			if(food.getFoodInfo().name.equals(readyfood.getFoodInfo().name))
				return readyfood;
			
		}
		
		return null;
	}
	
	/**
	 * A matching ready food takes precedence; otherwise a table already assigned is kept, or an
	 * empty one is requested from the manager. With no table, the full-table popup is shown and
	 * nothing changes. On success the state becomes Serve and mTimer is replaced, dropping the
	 * pending decay task.
	 */
	private void checkEmptyFoodServer(){
		mSameFoodOnServingTable = findSameFoodOnFoodServer(this);
		
		if(mSameFoodOnServingTable == null && mFoodServerSprite == null){
			mFoodServerSprite = mFoodManager.getEmptyFoodServer();
			
			if(mFoodServerSprite == null){
				mHall.getFoodManager().showFullFoodServerPopup();
				return;
			}
		}
		
		mMainActivity.playSound(MainActivity.SoundType.MoveServingTableSound);
		
		mFoodElement.food_state = FoodState_Serve;
		mTimer.cancel();
		mTimer = new Timer();

	}
	
	/**
	 * duration goes straight to Timer.schedule, so it is in milliseconds, unlike the second-based
	 * waits in doWorkFoodState. mRemainCookingTime holds the last getRemainCookingTime result or
	 * the full duration, and at 0 the food completes at once. The finishing task sets
	 * mUserHandleFood so the decay clock restarts when Complete is entered.
	 */
	public void setFastCook(long duration){
		if(mRemainCookingTime > 0){
			mMainActivity.playCookingSound(mFoodInfo);
			mTimer.cancel();
			((MyHall)mHall).showProgressBar(mKitchenSprite.getColumn(), mKitchenSprite.getRow());
			
			TimerTask finishCookingTask = new TimerTask(){
				@Override
				public void run() {
					mUserHandleFood = true;
					setFoodStateOnUpdateThread(FoodState_Complete);
				}				
			};
			mTimer = new Timer();
			mTimer.schedule(finishCookingTask, duration);	
		}
		else{
			mFoodElement.food_state = FoodState_Complete;
			doWorkFoodState();
		}
	}
	
	/**
	 * Marking the food dumped before releasing it makes any queued update-thread step a no-op.
	 */
	public void otherFoodCook(){
		mFoodDumped = true;
		mTimer.cancel();
		unloadResourcesCookingFood();
	}
	
	/**
	 * Seconds left: for example, a 600 second duration started 200 seconds ago leaves 400, and
	 * negatives clamp to 0. A missing or unparsable start time counts as epoch 0, so the result is
	 * 0.
	 */
	public long getRemainCookingTime(){
		mCurrentTime = System.currentTimeMillis();
		mStartCookingTime = getMillisTime(mFoodElement.start_cook_time);
		
		
		mRemainCookingTime = mCookingDuration  - (mCurrentTime - mStartCookingTime)/1000;
		
		if(mRemainCookingTime <= 0){						
			mRemainCookingTime = 0;
		}
		
		return mRemainCookingTime;
	}
	
	/**
	 * Returns seconds until Decay_1 and also sets mDecayRetainTime. Decay begins the larger of
	 * Min_Decay_Time and the cooking duration after cooking ends at start plus duration. After a
	 * user fast cook or re-cook, start_cook_time is rewritten to now minus the duration, so this
	 * same formula, used later or after a reload, counts from this moment.
	 */
	public long getRemainDecayingTime(){
		mCurrentTime = System.currentTimeMillis();
		mStartCookingTime = getMillisTime(mFoodElement.start_cook_time);
		
		
		if(mUserHandleFood){			
			
			if(mCookingDuration <= Min_Decay_Time){
				mRemainDecayingTime = Min_Decay_Time;
			}
			else{
				mRemainDecayingTime = mCookingDuration;
			}
			
			mUserHandleFood = false;
			String startCookTime = resetCookTime("yyyy-MM-dd HH:mm:ss");
			mFoodElement.start_cook_time = startCookTime;
			
			SaveContextTask mSaveContextTask = new SaveContextTask();
			mSaveContextTask.execute(0);
		
		}
		else{
			if(mCookingDuration <= Min_Decay_Time){
				mRemainDecayingTime = mCookingDuration + Min_Decay_Time - (mCurrentTime - mStartCookingTime) / 1000;
			}
			else{
				// For example, a 600 second dish started 900 seconds ago decays in 1200 - 900 =
				// 300 seconds.
				mRemainDecayingTime = mCookingDuration*2  - (mCurrentTime - mStartCookingTime) / 1000;
			}
		}
		// Once decay starts, the second decay stage follows within an hour
		if(mRemainDecayingTime <= 0){		
			// Decay_2 comes 3600 seconds after decay was due: 1000 seconds overdue leaves 2600,
			// and an hour or more overdue leaves 1 second, so Decay_2 follows almost at once.
			if(mRemainDecayingTime <= -3600){
				mDecayRetainTime = 1;
			}
			else{
				mDecayRetainTime = 3600 +  mRemainDecayingTime;
			}
			mRemainDecayingTime = 0;
		}
		else{
			mDecayRetainTime = 3600;
		}
		
		return mRemainDecayingTime;
	}
	
	/**
	 * Back-dates the current time by the cooking duration, in the layout getMillisTime parses.
	 */
	private String resetCookTime(String dateFormat){
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = cal.getTime();

		date.setTime(date.getTime() - mCookingDuration*1000);
		
		return sdf.format(date);
	
	}
	
	public void startServiceFood(){
		mReqStopServiceFood = false;
	}
	
	public void stopServiceFood(){
		mReqStopServiceFood = true;
	}
	
	public void dumpFoodOnServingTable(){
		mFoodDumped = true;
		((MyHall)mHall).showProgressBar(mKitchenSprite.getColumn(), mKitchenSprite.getRow());
	}
	
	public void shootFoodOnServingTable(){
	}
	
	/**
	 * After a 500 ms delay on a one-shot timer, which cancels itself to end its thread, this
	 * returns decayed food to Complete on the update thread with mUserHandleFood set.
	 * doWorkFoodState then restarts the decay countdown from now. Replacing mTimer right away
	 * cancels the pending Decay_2 task.
	 */
	public void reCookDecayFood(){
		mMainActivity.playCookingSound(mFoodInfo);
		
		final Timer timer = new Timer();
		TimerTask reCookFoodTask = new TimerTask(){
			@Override
			public void run() {
				timer.cancel();
				mMainActivity.runOnUpdateThread(new Runnable(){
					@Override
					public void run(){
						((MyHall)mHall).showProgressBar(mKitchenSprite.getColumn(), mKitchenSprite.getRow());
						mUserHandleFood = true;
						mKitchenSprite.setDecayFoodInvisible();
						mFoodElement.food_state = FoodState_Complete;
						doWorkFoodState();
					}
				});
			}				
		};
		timer.schedule(reCookFoodTask, 500);
		mTimer.cancel();
		mTimer = new Timer();
	}
	/**
	 * Marks the food dumped and cancels its timer at once, so no decay step can follow. After 500
	 * ms the kitchen is restored and resources are released through unloadResourcesAll, which
	 * posts another update-thread runnable.
	 */
	public void dumpDecayFood(){   
		mMainActivity.playSound(MainActivity.SoundType.DumpDecayFoodSound);
		
		mFoodDumped = true;
		mTimer.cancel();
		
		final Timer timer = new Timer();
		TimerTask dumpFoodTask = new TimerTask(){
			@Override
			public void run() {
				timer.cancel();
				mMainActivity.runOnUpdateThread(new Runnable(){
					@Override
					public void run(){
						((MyHall)mHall).showProgressBar(mKitchenSprite.getColumn(), mKitchenSprite.getRow());
						mKitchenSprite.setMenuBookVisible(true);
						mKitchenSprite.setDecayFoodInvisible();
						unloadResourcesAll();
					}
				});
			}				
		};
		timer.schedule(dumpFoodTask, 500);
	}
	
	/**
	 * Sells one portion at coin_acquired divided by quantity in integer arithmetic; for example,
	 * 100 coins over 3 portions pays 33 each. Selling the last portion releases the food. Returns
	 * false without change when serving is stopped or nothing remains.
	 */
	public boolean orderFood(){
		if(mReqStopServiceFood)
			return false;
		
		if(mFoodElement.residual_quantity > 0){
			mFoodElement.residual_quantity--;
			int coin_acquired = mFoodInfo.coin_acquired;
			int quantity = mFoodInfo.quantity;
			int food_price = coin_acquired / quantity;
			mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + food_price);
			if(mFoodElement.residual_quantity <= 0){
				unloadResourcesAll();
			}
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Only served food is paused and resumed; other states keep their timers running.
	 */
	public void enterDesignMode(){
		if(mFoodElement.food_state == FoodState_Serve)
			stopServiceFood();
	}
	
	public void leaveDesignMode(){
		if(mFoodElement.food_state == FoodState_Serve)
			startServiceFood();
	}
	
	
	/**
	 * Parses the fixed-position layout yyyy-MM-dd HH:mm:ss written by progressFoodState and
	 * resetCookTime, shifting the month to Time's 0-based months. Returns 0 for null or on any
	 * parse error, which the remaining-time methods treat as a long-elapsed start.
	 */
	private long getMillisTime(String strTime){
		long millisTime = 0;
		
		if(strTime != null){
			try{
				int year = Integer.parseInt(strTime.substring(0, 4));
				int month = Integer.parseInt(strTime.substring(5, 7));
				int day = Integer.parseInt(strTime.substring(8, 10));
				int hour = Integer.parseInt(strTime.substring(11, 13));
				int min = Integer.parseInt(strTime.substring(14, 16));
				int sec = Integer.parseInt(strTime.substring(17));
				
				Time time = new Time();
				time.set(sec, min, hour, day, month - 1, year);
				time.normalize(true);
				millisTime = time.toMillis(true);
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return millisTime;
	}
	
	/**
	 * Counts one more completed serve of this dish in the HUD maps, first adding count 0 and level
	 * 1 for any dish of the current restaurant type not yet present. A dish reaches mastery when
	 * its new count equals the sum of FoodLevel.getFoodCompleteCountAtLevel over levels 0 through
	 * its current level, and at level 4 that also raises the cook master count. Mastery opens the
	 * popup instead of granting experience here. The parameter shadows the field of the same name.
	 */
	public void increaseCookAchivementCount(FoodInfo mFoodInfo){
		
		int cookMasterCount = 0;
		
		ArrayList<FoodInfo> foodInfoArray = FoodInfo.getArrayFromLocalDB(mMainActivity);
		ArrayList<FoodInfo> foodInfoArrayByType = new ArrayList<FoodInfo>();
		
		for(int i=0; i<foodInfoArray.size(); i++){			
			
			if(foodInfoArray.get(i).type == mMainActivity.getRestaurantInfo().type){
				
				foodInfoArrayByType.add(foodInfoArray.get(i));
				
				if(mMainActivity.getHUD().getCookAchievementMap().get(foodInfoArray.get(i).name) == null){
					mMainActivity.getHUD().getCookAchievementMap().put(foodInfoArray.get(i).name, 0);
					mMainActivity.getHUD().getCookAchievementLevelMap().put(foodInfoArray.get(i).name, 1);
				}				
			}
		}	
		
		int achievement_count = mMainActivity.getHUD().getCookAchievementMap().get(mFoodInfo.name);
		int level = mMainActivity.getHUD().getCookAchievementLevelMap().get(mFoodInfo.name);
			
		mMainActivity.getHUD().getCookAchievementMap().put(mFoodInfo.name, ++achievement_count);	
		
		boolean isFoodMaster = false;				
		if(level <= 4){
			
			int totalCount = 0;
			
			for(int i=0; i<=level; i++){
				totalCount += FoodLevel.getFoodCompleteCountAtLevel(i);
			}

			if(achievement_count == totalCount){
				if(level == 4){
					cookMasterCount = mMainActivity.getHUD().getCookMasterCount() + 1;
					
					mMainActivity.getHUD().setCookMasterCount(cookMasterCount);
				}	
				
				isFoodMaster = true;
			}
		}
		
		int completeCookExp = mFoodInfo.experience_acquired / 3 +
				mFoodInfo.experience_acquired % 3; 
		
		if(isFoodMaster)
			mMainActivity.openCookMasterPopup(level, mFoodInfo);	
		else
			mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience() + completeCookExp, MissionManager.SetPoint_FoodServe, mFoodInfo);			
		
		String cook_achievement = "";
		
		// Comma-separated "name,count" pairs for every food with a non-zero count
		for(int i=0; i<foodInfoArrayByType.size(); i++){
			
			String name = foodInfoArrayByType.get(i).name;
			int achivement_count = mMainActivity.getHUD().getCookAchievementMap().get(name); 
			
			if(achivement_count != 0){
				if(cook_achievement.equals("")){
					cook_achievement = name + "," +Integer.toString(achivement_count);
				}
				else
				{
					cook_achievement += "," +name + "," +Integer.toString(achivement_count);			
				}	
			}	
			
		}
	
		
		// The pair string is sent only when an achievement record exists.
		if(mMainActivity.getCookAchievementInfo() != null){
			mMainActivity.getCookAchievementInfo().cook_achievement = cook_achievement;				
			
			CookAchivementTask cookAchivementTask = new CookAchivementTask();
			cookAchivementTask.execute(0);
		}	
	}	
	
	/**
	 * Runs off the UI thread: it writes the achievement record to the local database, then sends
	 * the pair string for the restaurant. On a network exception the response stays empty and is
	 * still handed to the response parser. onPostExecute shows a toast for any result other than
	 * OK.
	 */
	private class CookAchivementTask extends AsyncTask<Integer, Integer, String>{		

		@Override
		protected String doInBackground(Integer... params) {		
			CookAchievementInfo.putInfoToLocalDB(mMainActivity, mMainActivity.getCookAchievementInfo());

			String result = "";
			try{			
				HttpRequestBase request = webServer.getRequestForPutCookAchivement(
						mMainActivity.getRestaurantInfo().restaurant_id, 
						0, 
						mMainActivity.getCookAchievementInfo().cook_achievement);

				result = webServer.httpRequest(request);
				
			}catch(ClientProtocolException e){
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
			}

			GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication)mMainActivity.getApplicationContext(), result);
			return xmlParser.reqeustResult();
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("OK")){
				Toast.makeText(mMainActivity, R.string.send_cook_achievement_request_error_net, Toast.LENGTH_LONG).show();
			}
		}
	}



	/**
	 * Calls LoginManager.rsLogout with the current restaurant info and hall off the UI thread.
	 * Callers start it right after changing start_cook_time.
	 */
	private class SaveContextTask extends AsyncTask<Integer, Integer, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			LoginManager loginManager = new LoginManager((GoldenMenuApplication)mMainActivity.getApplicationContext(), mMainActivity);
			loginManager.rsLogout(mMainActivity.getRestaurantInfo(), mMainActivity.getMyHall());
	
			
			return null;
		}
	}
	
}
