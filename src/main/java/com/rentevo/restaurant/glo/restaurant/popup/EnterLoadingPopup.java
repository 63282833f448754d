/*
 * Inflates the enter-loading layout into itself and does nothing else: no listeners, no animation
 * and no way to close itself, so the code that adds it must also take it away.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class EnterLoadingPopup extends LinearLayout   {

    private MainActivity mMainActivity;
    
    public EnterLoadingPopup(MainActivity pMainActivity) {
        super(pMainActivity);
        
        mMainActivity = pMainActivity;
        
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
        li.inflate(R.layout.enter_loading_popup, this, true );      
    }


}
