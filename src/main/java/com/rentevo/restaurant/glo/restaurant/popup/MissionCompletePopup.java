/*
 * Shows the reward for a finished mission and pays it out when the player confirms. The
 * constructor fills the coin, candy and XP buttons from the MissionInfo. The OK click then adds
 * the same amounts to the HUD and refreshes the interior popup's totals if one is present. For a
 * mission of type 99 it also opens either the review popup or the next tutorial popup, and then
 * plays the close animation. The constructor does not start the open animation; the owner calls
 * startOpenAnimation.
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
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class MissionCompletePopup extends LinearLayout {

	private MainActivity mMainActivity = null;
	
	private TextView tv_mission_title = null;
	
	private Button bt_reward_coin = null;
	private Button bt_reward_candy = null;
	private Button bt_reward_exp = null;
	
	private ImageButton ib_ok = null;
	
	private AnimationUtil animationUtil = null;
	
	public MissionCompletePopup(final MainActivity pMainActivity, final MissionInfo missionInfo) {

		super(pMainActivity);
	
		mMainActivity = pMainActivity;
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mission_complete_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		tv_mission_title = (TextView)findViewById(R.id.TV_MISSION_COMPENSATION_COMMENT);

		bt_reward_coin = (Button)findViewById(R.id.BT_REWARD_COIN);
		bt_reward_candy = (Button)findViewById(R.id.BT_REWARD_CANDY);
		bt_reward_exp = (Button)findViewById(R.id.BT_REWARD_EXP);
		
		ib_ok = (ImageButton)findViewById(R.id.IB_MISSION_COMPLETE_OK);
		// The title text is cleared on every popup, so no mission name is shown here.
		tv_mission_title.setText("");
		
		// Only one currency button stays visible for the known types: "c" hides the candy button
		// and "s" hides the coin button. Any other type leaves both buttons with their layout
		// text. For example, rewardType "c" with rewardValue 50 shows "+50" on the coin button.
		if(missionInfo.rewardType.equals("c")) {
			bt_reward_coin.setText("+" + missionInfo.rewardValue);
			bt_reward_candy.setVisibility(View.GONE);
		} else if(missionInfo.rewardType.equals("s")) {
			bt_reward_candy.setText("+" + missionInfo.rewardValue);
			bt_reward_coin.setVisibility(View.GONE);
		} else if(missionInfo.rewardType.equals("i")) {
			// 아이템 획득 기능은 아직 미구현
		}
		
		if(missionInfo.rewardExp == 0) {
			bt_reward_exp.setVisibility(View.GONE);
		} else {
			bt_reward_exp.setVisibility(View.VISIBLE);
			bt_reward_exp.setText("+" + missionInfo.rewardExp + "XP");
		}
		
		ib_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so that a second tap during the close animation cannot pay the
				// reward twice.
				ib_ok.setClickable(false);
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				
				if(missionInfo.rewardType.equals("c")) {
					// This must match what the constructor displayed, so both places test
					// rewardType the same way; an "s" reward is added to the HUD's cash counter.
					mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + missionInfo.rewardValue);
				} else if(missionInfo.rewardType.equals("s")) {
					mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() + missionInfo.rewardValue);
				} else if(missionInfo.rewardType.equals("i")) {
					// 아이템 획득 기능은 아직 미구현
				}
				
				// The interior popup may be absent. When present, it is given the new coin and
				// cash totals so its display matches the HUD.
				if(mMainActivity.getInteriorPopupLayout() != null) {
					mMainActivity.getInteriorPopupLayout().setText(mMainActivity.getHUD().getCoin(), mMainActivity.getHUD().getCash());
				}
				
				// XP is added on every confirmation, including when rewardExp is 0 and the XP
				// button was hidden.
				mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience() + missionInfo.rewardExp, 0, null);
				mMainActivity.getHUD().showNewMissionIcon();
				
				if(missionInfo.missionType == 99) {
					
					// 튜토리얼 미션이 끝났는데 더이상 진행할 튜토리얼 미션이 없을 경우 리뷰팝업을 띄운다.
					if(mMainActivity.getmMissionManager().getTutorialMissions().size() == 0) {
						mMainActivity.openReviewSelectPopup();
					} else {
						mMainActivity.getmMissionManager().openTutorialPopup(mMainActivity.getmMissionManager().getCurrentMissions());
					}
				}
				
				// Closing runs last, after the rewards and any follow-up popup have been
				// triggered.
				close();
			}
		});
	}
	
	private void close() {
		Animation popupDownAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		animationUtil.setUserAnimation(this, popupDownAnimation, 26, 2);
	}
	public void startOpenAnimation() {
		Animation popupUpAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, popupUpAnimation, 26, 1);
	}
}
