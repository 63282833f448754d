/*
 * News popup that inflates the news layout into itself and slides in from the right as soon as it
 * is constructed. Tapping its close button plays a sound and slides it back out to the right. The
 * activity used for the sound and the animations is taken from the Hall, so the Hall must already
 * hold it.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class NewsPopupLayout extends LinearLayout {

	private static final String TAG = "NewsPopupLayout";

	private Hall mHall = null;
	private MainActivity mMainActivity = null;

	private AnimationUtil animationUtil = null;
	private ImageView bt = null;
	private TabHost mTabHost = null;
	private int current_tab = 0;

	private Context context = null;
	private RestaurantInfo mRestaurantInfo = null;
	private int mRestaurantId = 0;
	LayoutInflater inflater;

	public NewsPopupLayout(Context context, Hall pHall) {

		super(context);

		mHall = pHall;
		// The activity comes from the Hall, not from the context argument, and AnimationUtil and
		// the sound calls below depend on it.
		mMainActivity = mHall.getMainActivity();
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.news_popup, this, true);

		animationUtil = new AnimationUtil(mMainActivity);

		bt = (ImageView)findViewById(R.id.news_Close_Btn);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				// Disabled before closing so that repeated taps cannot start the close animation
				// again.
				bt.setClickable(false);
				close();
			}
		});

		// The open animation starts inside the constructor itself.
		startOpenAnimation();
	}

	private void close() {

		Animation popupDownAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toright);
		animationUtil.setUserAnimation(this, popupDownAnimation, 30, 2);
	}

	private void startOpenAnimation() {

		Animation popupUpAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
		animationUtil.setUserAnimation(this, popupUpAnimation, 30, 1);
	}

}
