package com.rentevo.restaurant.glo.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.rentevo.restaurant.glo.MainActivity;

/**
 * Plays a popup's open or close animation. A closed popup is taken out of its parent once the
 * animation ends, except popup id View.INVISIBLE (the menu), which stays hidden to be shown again.
 */
public class AnimationUtil {

	private MainActivity mMainActivity;

	public AnimationUtil(MainActivity pMainActivity) {
		mMainActivity = pMainActivity;
	}

	public void setUserAnimation(final View pPopup, Animation pAnimation, final int pPopupId, int pMode) {
		if (pMode == 1) { // open; 2 closes
			mMainActivity.mPopupOpen = true;
			pPopup.setVisibility(View.VISIBLE);
			pPopup.startAnimation(pAnimation);
			return;
		}

		pAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted: a view must not leave its parent while the parent is drawing it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (pPopupId == View.INVISIBLE) {
							pPopup.setVisibility(View.INVISIBLE);
						} else if (pPopup.getParent() != null) {
							((ViewGroup) pPopup.getParent()).removeView(pPopup);
						}
						mMainActivity.mPopupOpen = false;
					}
				});
			}
		});
		pPopup.startAnimation(pAnimation);
	}
}
