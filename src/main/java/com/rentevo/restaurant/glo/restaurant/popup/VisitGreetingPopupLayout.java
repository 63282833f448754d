/*
 * Shows a scaling popup that names a visited friend beside a fixed greeting from resources. Its OK
 * button reports the visit to the mission manager and plays the close animation. The constructor
 * fills both text views and starts the open animation, and setFriendName can replace the name
 * afterward.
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
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class VisitGreetingPopupLayout extends LinearLayout
{
	private TextView tv_content = null;
	private TextView tv_comment = null;
	private ImageButton ib_ok = null;
	private MainActivity mMainActivity;

	// tools
	private AnimationUtil animationUtil = null;

	public VisitGreetingPopupLayout(MainActivity mainActivity, String friend_name)
	{
		super(mainActivity);
		this.mMainActivity = mainActivity;
		final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.visit_greeting_popup, this, true);
		String str = getResources().getString(R.string.visitgreeting_popup_text);

		animationUtil = new AnimationUtil(mMainActivity);
		tv_content = (TextView) findViewById(R.id.TV_VISIT_COTENT);
		tv_comment = (TextView) findViewById(R.id.TV_VISIT_COMMENT);
		ib_ok = (ImageButton) findViewById(R.id.IB_VISIT_OK);
		tv_content.setText(friend_name);
		tv_comment.setText(str);

		ib_ok.setVisibility(VISIBLE);

		ib_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// Reports a mission event with the arguments "v", 0 and an empty string before
				// closing. The listener is kept, so every tap reports again.
				mMainActivity.getmMissionManager().performMission("v", 0, "");
				close();
			}

		});

		startOpenAnimation();
	}
	/**
	 * Replaces only the name; the greeting set in the constructor stays.
	 */
	public void setFriendName(String friend_name)
	{
		tv_content.setText(friend_name);
	}

	//===================================================================
	// animation
	//===================================================================
	private void close()
	{

		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		// Passes the same 23 as the open animation, with 2 for closing where opening uses 1.
		animationUtil.setUserAnimation(this, animation, 23, 2);
	}

	private void startOpenAnimation()
	{
		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 23, 1);
	}
}
