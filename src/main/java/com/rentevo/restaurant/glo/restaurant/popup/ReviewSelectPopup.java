/*
 * Inflates a prompt view with a message and two buttons, and each button plays the button sound
 * and then hides the view. OK first tries to open the app's store listing through an ACTION_VIEW
 * intent on a market URI, while cancel only hides the view. setComment can replace the default
 * review text that the constructor sets.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class ReviewSelectPopup extends LinearLayout {
	private TextView tv_comment = null;
	private ImageButton ib_ok = null;
	private ImageButton ib_cancel = null;

	private MainActivity mMainActivity = null;

	public ReviewSelectPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		this.mMainActivity = pMainActivity;

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(infService);
		mInflater.inflate(R.layout.review_select, this, true);

		tv_comment = (TextView) findViewById(R.id.TV_COMMENT);
		ib_ok = (ImageButton) findViewById(R.id.IB_OK);
		ib_cancel = (ImageButton) findViewById(R.id.IB_CANCEL);

		// Both buttons are made visible here, whatever visibility the layout gives them.
		ib_ok.setVisibility(View.VISIBLE);
		ib_cancel.setVisibility(View.VISIBLE);

		tv_comment.setText(R.string.review_text);

		ib_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.rentevo.restaurant.glo"));
				try {
					mMainActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app on the device can handle the store link.
				}
				// Runs whether or not the store opened, so the prompt also hides when no app can
				// handle the link.
				close();
			}
		});

		ib_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				close();
			}
		});
	}

	public void setComment(String comment) {
		tv_comment.setText(comment);
	}


	/**
	 * Sets the view to GONE but leaves it attached to its parent.
	 */
	private void close() {
		this.setVisibility(View.GONE);
	}
}
