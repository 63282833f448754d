/*
 * Inflates the tip_explain_popup layout into this LinearLayout, keeping the given MainActivity as
 * both its context and a stored reference; it sets up no listeners or other state.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class TipExplainPopup  extends LinearLayout{

	private MainActivity mMainActivity=null;
	
	public TipExplainPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		this.mMainActivity = pMainActivity;
		final String infService = Context.LAYOUT_INFLATER_SERVICE;  
        final LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		
        li.inflate(R.layout.tip_explain_popup, this, true);

	}
}
