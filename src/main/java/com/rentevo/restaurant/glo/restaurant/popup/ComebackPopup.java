/*
 * Shows the coin total earned while the player was away and closes with an animation when OK is
 * tapped. The same OK tap can also open the current tutorial once.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.text.DecimalFormat;

public class ComebackPopup extends LinearLayout{

	private MainActivity mMainActivity;
	
	private TextView tv_earn_coin= null;
	private ImageButton bt_ok =null;
	private AnimationUtil animationUtil =null;
		
	public ComebackPopup(MainActivity pMainActivity, int earnedCoin) {
		super(pMainActivity);
		this.mMainActivity = pMainActivity;
		// Inflate Layout
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.comeback_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);
		tv_earn_coin = (TextView)this.findViewById(R.id.TV_EARN_COIN);
		bt_ok = (ImageButton)this.findViewById(R.id.IB_COMEBACK_OK);
		
		// Groups thousands, so 12345 shows as "12,345" and 0 shows as "0".
		DecimalFormat df = new DecimalFormat("#,##0");		
	    tv_earn_coin.setText(df.format(earnedCoin));

		bt_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				
				//튜토리얼 팝업을 띄워준다.
				if(mMainActivity.getmMissionManager().getTutorialMissions().size() !=0){
					if(MissionManager.isTutorialOpen){
						//현재 진행중인 튜토리얼을 본다.
						mMainActivity.getmMissionManager().openTutorialPopup(mMainActivity.getmMissionManager().getCurrentMissions());
						MissionManager.isTutorialOpen = false;
					}
				}
				close();
			}
		});
		
		startOpenAnimation();
		
	}
	
	private void close() {
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		// close and startOpenAnimation pass the same first number and differ only in the last
		// argument: 2 here, 1 for opening.
		animationUtil.setUserAnimation(this, anim, 14, 2);
	}
	
	private void startOpenAnimation() {
		Animation anim = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, anim, 14, 1);
	}

}
