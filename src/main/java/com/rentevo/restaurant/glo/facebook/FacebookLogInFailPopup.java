/*
 * Popup built on the shared common layout that tells the user about Facebook login and offers two
 * buttons. OK plays the button sound, opens the settings popup and then hides this view; Cancel
 * plays the sound and only hides it. Hiding sets the view GONE, which keeps it in its parent, and
 * setComment can replace the default text.
 */
package com.rentevo.restaurant.glo.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;

import org.anddev.andengine.audio.sound.Sound;

public class FacebookLogInFailPopup extends LinearLayout
{
	private TextView tv_comment = null;
	private ImageButton ib_ok = null;
	private ImageButton ib_cancel = null;
	
	private Sound mButtonSound;
	
	private MainActivity mMainActivity;
	
	public FacebookLogInFailPopup(MainActivity context)
	{
		super(context);
		
		mMainActivity = context;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// Inflates common_popup into this view itself, so the findViewById calls below find its
		// children.
		li.inflate(R.layout.common_popup, this, true);
		
		tv_comment = (TextView)findViewById(R.id.TV_COMMENT);
		
		ib_ok = (ImageButton)findViewById(R.id.IB_OK);
		ib_cancel = (ImageButton)findViewById(R.id.IB_CANCEL);
		
		// Both buttons are set visible here, whatever the layout declares.
		ib_ok.setVisibility(VISIBLE);
		ib_cancel.setVisibility(VISIBLE);
		
		tv_comment.setText(getResources().getString(R.string.facebook_login_comment));
		
		ib_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				// Opens the settings popup first, then hides this one.
				mMainActivity.openSettingPopup();
				close();
			}
		});
		
		ib_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mMainActivity.playSound(SoundType.ButtonSound);
				
				close();
			}
		});
		
	}
	
	/**
	 * Replaces the default login text that the constructor set.
	 */
	public void setComment(String comment)
	{
		tv_comment.setText(comment);
	}
	
	private void close()
	{
		this.setVisibility(GONE);
	}
}
