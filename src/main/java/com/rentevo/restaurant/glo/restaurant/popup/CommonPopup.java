/*
 * Shows a message with an OK button and, when requested, a Cancel button. Both buttons play a
 * sound and hide the popup.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class CommonPopup extends LinearLayout {

	private MainActivity mMainActivity;

	private TextView tv_comment = null;
	private ImageButton ib_ok = null;
	private ImageButton ib_cancel = null;

	public CommonPopup(MainActivity pMainActivity, String comment, boolean cancelBtEnable) {
		super(pMainActivity);

		this.mMainActivity = pMainActivity;

		// Inflate Layout
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.common_popup, this, true);

		tv_comment = (TextView) this.findViewById(R.id.TV_COMMENT);
		ib_ok = (ImageButton) this.findViewById(R.id.IB_OK);
		ib_cancel = (ImageButton) this.findViewById(R.id.IB_CANCEL);

		// cancel버튼 보여주기 여부
		if (cancelBtEnable) {
			// OK is visible in both branches; only Cancel depends on cancelBtEnable.
			ib_ok.setVisibility(VISIBLE);
			ib_cancel.setVisibility(VISIBLE);
		} else {
			ib_ok.setVisibility(VISIBLE);
			ib_cancel.setVisibility(GONE);
		}
		tv_comment.setText(comment);

		ib_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				 close();
			}
		});
		
		ib_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				 close();
			}
		});

	}

	/**
	 * Lets a caller reuse the same popup for a new message after it was hidden.
	 */
	public void setComment(String comment) {
		tv_comment.setText(comment);
	}

	private void close() {
		// Hides the view with GONE but leaves it in its parent, so it can be shown again.
		this.setVisibility(GONE);
	}
}
