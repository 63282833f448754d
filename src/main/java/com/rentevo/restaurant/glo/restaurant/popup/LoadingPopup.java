/*
 * A view that only inflates the loading layout into itself and keeps the owning activity. Its
 * Handler is created with the looper of the constructing thread, so the view must be built on a
 * thread that has one, normally the UI thread.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class LoadingPopup extends LinearLayout{
	final Handler mHandler = new Handler();
	private boolean stopLoading = false;
	private MainActivity mMainActivity;
	
	public LoadingPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		
		mMainActivity = pMainActivity;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.loading_popup, this, true);
	}
}
