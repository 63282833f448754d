/*
 * Popup with a single OK button that grants a fixed coin reward to the HUD, plays the button sound
 * and then hides itself.
 */
package com.rentevo.restaurant.glo.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;

public class RewardForPostWallPopup extends LinearLayout
{
	private static final String TAG = "RewardForPostWallPopup";
	
	private ImageButton ok = null;
	
	private MainActivity mMainActivity;
	
	public RewardForPostWallPopup(MainActivity context)
	{
		super(context);
		
		mMainActivity = context;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.facebook_post_reward_popup, this, true);
		
		ok = (ImageButton)findViewById(R.id.reward_ok);
		
		ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				// Reads the HUD's coin total and writes it back plus 250, so 1000 becomes 1250;
				// each click adds the reward again.
				mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + 250);
				
				close();
			}
		});
	}
	
	/**
	 * GONE hides the view and frees its layout space while keeping it in its parent.
	 */
	private void close()
	{
		this.setVisibility(GONE);
	}
}
