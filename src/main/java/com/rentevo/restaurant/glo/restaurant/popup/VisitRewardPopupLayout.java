/*
 * Shows the coins and experience gained from a visit and applies them when OK is tapped. It
 * records the visit time in the hall's game context, adds the coins and experience to the HUD and
 * plays the close animation. The constructor labels both buttons and starts the open animation;
 * for example, 50 coins and 10 experience show +50 and +10XP.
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

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class VisitRewardPopupLayout extends LinearLayout
{
	private Button bt_reward_coin = null;
	private Button bt_reward_exp = null;
	private ImageButton ib_ok = null;
	private MainActivity mMainActivity;

	// tools
	private AnimationUtil animationUtil = null;

	public VisitRewardPopupLayout(MainActivity pMainActivity, final int reward_coin, final int reward_exp)
	{
		super(pMainActivity);
		mMainActivity = pMainActivity;
		final LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.visit_reward_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);
		bt_reward_coin = (Button) findViewById(R.id.BT_REWARD_COIN);
		bt_reward_exp = (Button) findViewById(R.id.BT_REWARD_EXP);
		ib_ok = (ImageButton) findViewById(R.id.IB_VISIT_OK);
		// These are labels only. The amounts themselves stay in the final parameters that the OK
		// listener captures.
		bt_reward_coin.setText("+" + reward_coin);
		bt_reward_exp.setText("+" + reward_exp + "XP");

		ib_ok.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				// handle only the first tap
				ib_ok.setOnClickListener(null);

				// record the visit time
				mMainActivity.getMyHall().getGmContext().setVisitTimestamp(GmContext.now("yyyy-MM-dd HH:mm:ss"));

				// Adds to the HUD's current totals. The listener is cleared above, so the reward is
				// added once per popup.
				mMainActivity.getHUD().setCoin(mMainActivity.getHUD().getCoin() + reward_coin);
				// Experience goes through setExperience with MissionManager.SetPoint_Visit and a
				// null last argument, while coins are set directly.
				mMainActivity.getHUD().setExperience(mMainActivity.getHUD().getExperience() + reward_exp, MissionManager.SetPoint_Visit, null);
				close();
			}

		});

		startOpenAnimation();
	}

	//===================================================================
	// animation
	//===================================================================
	private void close()
	{
		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_close);
		// Passes the same 24 as the open animation, with 2 for closing instead of 1.
		animationUtil.setUserAnimation(this, animation, 24, 2);
	}

	private void startOpenAnimation()
	{
		final Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.scale_popup_open);
		animationUtil.setUserAnimation(this, animation, 24, 1);
	}
}
