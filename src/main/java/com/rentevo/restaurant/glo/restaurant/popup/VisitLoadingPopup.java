/*
 * Inflates the visit loading layout into itself and does nothing more. The stored activity is used
 * by no method here, and there are no listeners or animations.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class VisitLoadingPopup extends LinearLayout
{
	private MainActivity mMainActivity;

	public VisitLoadingPopup(MainActivity pMainActivity)
	{
		super(pMainActivity);
		mMainActivity = pMainActivity;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.visit_loading_popup, this, true);
	}
}
