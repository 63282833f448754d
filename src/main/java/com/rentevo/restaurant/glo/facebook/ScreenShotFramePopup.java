/*
 * Framing popup shown before a capture. Snap plays the screenshot sound, shows the activity
 * spinner, asks the activity to capture the screen and hides itself; Cancel plays the button
 * sound, re-enables the HUD sprites and hides. Snap leaves the HUD sprites as they are; the
 * buttons of ScreenShotPopup re-enable them later.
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
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class ScreenShotFramePopup extends LinearLayout
{
	private ImageButton snap = null;
	
	private ImageButton cancel = null;
	
	private AnimationUtil animationUtil = null;
	
	private MainActivity mMainActivity;
	
	public ScreenShotFramePopup(MainActivity pMainActivity)
	{
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.facebook_screenshot_adjust_popup, this, true);
		
		snap = (ImageButton)findViewById(R.id.snap);
		cancel = (ImageButton)findViewById(R.id.snap_cancel);
		
		snap.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ScreenShotSound);
				
				// Shows the spinner before ScreenCapture so that it is up during the capture;
				// nothing in this class dismisses it.
				mMainActivity.showSpinner();
				
				mMainActivity.ScreenCapture();
				
				close();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener()
		{
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				mMainActivity.getHUD().enableSprite();
				
				close();
			}
		});
	}
	
	/**
	 * Hides at once with no animation, unlike the other screenshot popups, which animate closed.
	 */
	private void close()
	{
		this.setVisibility(View.GONE);
	}
}
