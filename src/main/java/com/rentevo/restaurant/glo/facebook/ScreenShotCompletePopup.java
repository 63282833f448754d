/*
 * Confirmation popup that ScreenShotPopup's upload listener opens after a photo post succeeds. It
 * plays a scale-open animation as soon as it is constructed, and its OK button plays the button
 * sound and runs a scale-close animation through AnimationUtil instead of hiding the view
 * directly.
 */
package com.rentevo.restaurant.glo.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class ScreenShotCompletePopup extends LinearLayout
{
	private ImageButton ok = null;
	
	
	private AnimationUtil animationUtil = null;
	
	private MainActivity mMainActivity;
	
	public ScreenShotCompletePopup(MainActivity pMainActivity)
	{
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		
		// Created before startOpenAnimation, which runs at the end of this constructor.
		animationUtil = new AnimationUtil(mMainActivity);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.facebook_screenshot_compleate_popup, this, true);
		
		ok = (ImageButton)findViewById(R.id.ok_btn);
		
		ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				close();
			}
		});
		
		// Animates in during construction, so the caller does not have to start the animation.
		startOpenAnimation();
	}
	
	private void close()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		// Passes the same first value, 34, as startOpenAnimation, with 2 here where the open call
		// passes 1.
		animationUtil.setUserAnimation(this, animation, 34, 2);
	}
	
	private void startOpenAnimation()
	{
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 34, 1);
	}
}
