/*
 * Popup that slides up from the bottom, lists the current missions with their rewards, and opens a
 * detail popup when a row is tapped. updateMissionList clears the list and fetches missions on an
 * AsyncTask while a 20-second Timer waits to show a network error and cancel the task.
 * loadMissionList stops that timer on the UI thread, picks a name array from the tutorial flag or
 * the restaurant type, and builds the rows through LoadMissionListView. Opening the popup also
 * hides the HUD's new-mission icon.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MissionPopup extends LinearLayout {

	private static final String TAG = "MissionPopup";

	private MainActivity mMainActivity = null;

	private GoldenMenuApiRequest mGoldenMenuApiRequest = null;

	private Hall mHall = null;

	private AnimationUtil animationUtil = null;

	private ImageView missionCloseBtn = null;
	private ImageView rewardType = null;
	private LinearLayout missionScrollLayout= null;
	/**
	 * These reward views belong to the row currently being built, not to the popup itself. Each
	 * LoadMissionListView iteration reassigns them before calling setReward, which writes into
	 * them.
	 */
	private FrameLayout rewardLayout_1= null;
	private FrameLayout rewardLayout_2= null;
	private TextView rewardValue = null;
	private TextView rewardExp = null;
	private ProgressBar progressBar = null;
	private TextView network_error = null;
	
	/**
	 * Both are replaced on every updateMissionList call, which first cancels the previous timer;
	 * closing or a timeout cancels the latest task and timer.
	 */
	private UpdateMissionListTask updateMissionListTask = null;
	private Timer cancelUpdateMissionListTimer = null;
	/**
	 * Created on the constructing thread, so Runnables posted by showFailMsg run on that thread's
	 * looper rather than on the Timer thread.
	 */
	private final Handler handler = new Handler();

	public MissionPopup(MainActivity mainActivity) {
		
		super(mainActivity);

		mMainActivity = mainActivity;
		mGoldenMenuApiRequest = new GoldenMenuApiRequest();
		animationUtil = new AnimationUtil(mainActivity);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mission_popup, this, true);
		
		missionScrollLayout = (LinearLayout)findViewById(R.id.LL_MISSION_LIST);
		progressBar = (ProgressBar)findViewById(R.id.mission_progressBar);
		network_error = (TextView)findViewById(R.id.tv_network_error);

		missionCloseBtn = (ImageView)findViewById(R.id.ib_close);
		missionCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				missionCloseBtn.setClickable(false);
				
				// The timer is stopped first so that a later timeout cannot show the error on a
				// popup that is closing; the task is cancelled with interruption allowed.
				if(cancelUpdateMissionListTimer != null) {
					cancelUpdateMissionListTimer.cancel();
				}
				if(updateMissionListTask != null) {
					updateMissionListTask.cancel(true);
				}
				
				close();
			}
		});

		// 미션 팝업이 열리면 신규 미션 아이콘을 사라지게 한다.
		mMainActivity.getHUD().hideNewMissionIcon();

		// The popup starts animating in from the bottom as part of construction.
		startOpenAnimation();
	}

	public void close() {

		Animation popupDownAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_tobottom);
		animationUtil.setUserAnimation(this, popupDownAnimation, 1, 2);
	}

	private void startOpenAnimation() {
		Animation popupUpAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_frombottom);
		animationUtil.setUserAnimation(this, popupUpAnimation, 1, 1);
	}
	
	public void updateMissionList() {

		// Showing the spinner and hiding the error resets the view for a retry, since an earlier
		// timeout may have left the error visible.
		progressBar.setVisibility(View.VISIBLE);
		network_error.setVisibility(View.GONE);

		// Cancelling the previous timer keeps an older timeout from firing against this new
		// request.
		if(cancelUpdateMissionListTimer != null) {
			cancelUpdateMissionListTimer.cancel();
		}
		updateMissionListTask = new UpdateMissionListTask();
		// The integer argument is not read by the task.
		updateMissionListTask.execute(0);
		cancelUpdateMissionListTimer = new Timer();

		// 20초 안에 미션 목록을 받지 못하면 실패 메시지를 보여주고 작업을 취소한다.
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// This runs on the Timer's own thread, which is why showFailMsg posts its view
				// changes through the handler instead of touching the views directly.
				showFailMsg();
				if(updateMissionListTask != null) {
					updateMissionListTask.cancel(true);
				}
			}
		};

		// 20000 ms is the 20-second limit. A java.util.Timer cannot schedule again once cancelled,
		// so each call creates a new one.
		cancelUpdateMissionListTimer.schedule(timerTask, 20000);
	}

	// MissionList 를 받아오는 AsyncTask 수행후 불러오기 위한 함수
	public void loadMissionList() {
		
		// Posting to the UI thread lets this method be called from any thread before it touches
		// views.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// The timeout is cancelled first so that a successful load is not replaced by the
				// error message.
				if(cancelUpdateMissionListTimer != null) {
					cancelUpdateMissionListTimer.cancel();
				}
				progressBar.setVisibility(View.GONE);
				
				ArrayList<MissionInfo> missionInfos = mMainActivity.getmMissionManager().getCurrentMissions();

				// A null list also hides the error, so the popup shows neither rows nor a message.
				if(missionInfos == null) {
					network_error.setVisibility(View.GONE);
				} else {

					RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();

					// If the first mission has type 99, the tutorial names are used whatever the
					// restaurant type. Otherwise restaurant types 0 to 7 are passed straight
					// through as the mission type, and any other type builds no rows.
					if(missionInfos.size() != 0 && missionInfos.get(0).missionType == 99) {
						LoadMissionListView(99, missionInfos);

					} else if(restaurantInfo.type == 0) {
						LoadMissionListView(0, missionInfos);
					} else if(restaurantInfo.type == 4) {
						LoadMissionListView(4, missionInfos);
					} else if(restaurantInfo.type == 7) {
						LoadMissionListView(7, missionInfos);
					} else if(restaurantInfo.type == 6) {
						LoadMissionListView(6, missionInfos);
					} else if(restaurantInfo.type == 1) {
						LoadMissionListView(1, missionInfos);
					} else if(restaurantInfo.type == 2) {
						LoadMissionListView(2, missionInfos);
					} else if(restaurantInfo.type == 5) {
						LoadMissionListView(5, missionInfos);
					} else if(restaurantInfo.type == 3) {
						LoadMissionListView(3, missionInfos);
					}
				}
			}
		});
	}

	/**
	 * Appends one row per run of equal missionId to missionScrollLayout without clearing it first;
	 * clearing happens in the task's onProgressUpdate. It returns early for a null list or for a
	 * missionType with no name array.
	 */
	public void LoadMissionListView(final int missionType, final ArrayList<MissionInfo> missionInfos) {

		if(missionInfos == null) {
			return;
		}

		String[] missionNames = null;

		if(missionType == 99) {
			missionNames = getResources().getStringArray(R.array.tutorial);       
		} else if(missionType == 0) {
			missionNames = getResources().getStringArray(R.array.korean);     
		} else if(missionType == 4) {
			missionNames = getResources().getStringArray(R.array.italian);   
		} else if(missionType == 7) {
			missionNames = getResources().getStringArray(R.array.cafe);    
		} else if(missionType == 6) {
			missionNames = getResources().getStringArray(R.array.fastfood);     
		} else if(missionType == 1) {
			missionNames = getResources().getStringArray(R.array.chinese);      
		} else if(missionType == 2) {
			missionNames = getResources().getStringArray(R.array.japanese);       
		} else if(missionType == 5) {
			missionNames = getResources().getStringArray(R.array.bakery);      
		} else if(missionType == 3) {
			missionNames = getResources().getStringArray(R.array.snack);        
		}

		if(missionNames == null) {
			return;
		}

		LinearLayout.LayoutParams add_missionInfo =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 같은 missionId 의 미션이 연달아 중복으로 들어오지 않도록 
		// MissionInfo arrayList 를 따로한벌 더 만든다. 
		ArrayList<MissionInfo> currentMissionInfo = new ArrayList<MissionInfo>();
		// Because this starts at 0, only consecutive repeats are dropped: ids 1,1,2,1 give rows
		// 1,2,1. A leading entry with missionId 0 would also be skipped.
		int temp_missionId = 0;

		for(int i=0; i<missionInfos.size(); i++) {

			if(temp_missionId != missionInfos.get(i).missionId) {
				temp_missionId = missionInfos.get(i).missionId;
				currentMissionInfo.add(missionInfos.get(i));
			}
		} 

		// List.xml 에 mission Name 을 list 화 해서 한번에 나오게 한다.
		for(int i=0; i<currentMissionInfo.size(); i++) {
			// Each row is inflated without a parent and appended at the end of the loop with
			// wrap-content parameters.
			View missionLevelInfo = View.inflate(mMainActivity, R.layout.mission_list, null); 

			LinearLayout missionLayout = (LinearLayout)missionLevelInfo.findViewById(R.id.missionInfo);
			ImageView missionPhoto = (ImageView)missionLevelInfo.findViewById(R.id.missionPhoto);

			TextView tv_MissionName = (TextView)missionLevelInfo.findViewById(R.id.missionName);

			rewardLayout_1 = (FrameLayout)missionLevelInfo.findViewById(R.id.rewardLayout_1);
			rewardLayout_2 = (FrameLayout)missionLevelInfo.findViewById(R.id.rewardLayout_2);
			rewardValue = (TextView)missionLevelInfo.findViewById(R.id.tv_reward_value);
			rewardExp = (TextView)missionLevelInfo.findViewById(R.id.tv_reward_exp); 
			rewardType = (ImageView)missionLevelInfo.findViewById(R.id.iv_reward_type);

			// 미션 데이터베이스와 string 스트링 리소스파일과 일치 시킨다. 
			final MissionInfo missionInfo = currentMissionInfo.get(i);
			// Mission ids are 1-based indexes into the name array, so missionId 3 reads
			// missionNames[2]. An id of 0, or one above the array length, throws
			// ArrayIndexOutOfBoundsException.
			final String missionName = missionNames[missionInfo.missionId-1];

			tv_MissionName.setText(missionName);
			// This must come after the findViewById calls above, because setReward writes into the
			// fields they just set for this row.
			setReward(missionInfo);

			missionLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  
					mMainActivity.playSound(MainActivity.SoundType.PopupsOpenSound);
					// The click passes the full list, not the deduplicated one, together with this
					// row's id and name.
					mMainActivity.openMissionDetailPopup(missionType, missionName, missionInfo.missionId, missionInfos);
				}
			});

			missionScrollLayout.addView(missionLevelInfo, add_missionInfo);
		}
	}

	/**
	 * Shows the currency reward in rewardLayout_1 and the XP in rewardLayout_2, hiding each one
	 * when its value is 0. "c" and "s" differ only in their icon, and "i" shows the coin icon with
	 * no amount.
	 */
	private void setReward(MissionInfo missionInfo) {
		
		if(missionInfo.rewardType.equals("c")) {
			if(missionInfo.rewardValue != 0) {
				rewardLayout_1.setVisibility(View.VISIBLE);
				rewardType.setBackgroundResource(R.drawable.mission_i_coin);
				rewardValue.setVisibility(View.VISIBLE);
				rewardValue.setText("+" + missionInfo.rewardValue);
			} else {
				rewardLayout_1.setVisibility(View.GONE);
			}
		} else if(missionInfo.rewardType.equals("s")) {
			if(missionInfo.rewardValue != 0) {
				rewardLayout_1.setVisibility(View.VISIBLE);
				rewardType.setBackgroundResource(R.drawable.mission_i_candy);
				rewardValue.setVisibility(View.VISIBLE);
				rewardValue.setText("+" + missionInfo.rewardValue);
			} else {
				rewardLayout_1.setVisibility(View.GONE);
			}
		} else if(missionInfo.rewardType.equals("i")) {
			// 아이템 획득 기능은 아직 미구현
			rewardLayout_1.setVisibility(View.VISIBLE);
			rewardType.setBackgroundResource(R.drawable.mission_i_coin);
			rewardValue.setVisibility(View.GONE);
		} else {
			// Any unrecognised rewardType hides the currency reward.
			rewardLayout_1.setVisibility(View.GONE);
		}

		if(missionInfo.rewardExp != 0) {
			rewardLayout_2.setVisibility(View.VISIBLE);
			rewardExp.setText("+" + missionInfo.rewardExp + "XP");
		} else {
			rewardLayout_2.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the missions off the UI thread. The publishProgress call at the start makes the UI
	 * thread clear the old rows before the fetch runs.
	 */
	private class UpdateMissionListTask extends AsyncTask<Integer, Integer, Void> {
		
		@Override
		protected Void doInBackground(Integer... params) {
			
			publishProgress(0);
			// The task returns nothing; the rows shown come from getCurrentMissions in
			// loadMissionList.
			mMainActivity.getmMissionManager().getMissionList(false, "Update");
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// onProgressUpdate runs on the UI thread, so views can be removed here but not in
			// doInBackground.
			missionScrollLayout.removeAllViews();
		}
	}

	/**
	 * Can be called from the Timer thread, because the view changes are posted to the handler's
	 * thread.
	 */
	public void showFailMsg() {
		
		Runnable missionListUpdater = new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
				network_error.setVisibility(View.VISIBLE);
			}
		};
		
		handler.post(missionListUpdater);
	}
}
