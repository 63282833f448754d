/*
 * Shows a one-button notice inflated from the full serving table layout. The OK button and the
 * second button behave the same way: each reports to the activity's onResult with 3 and 0 and an
 * empty bundle, then starts the scale-down close animation. The popup opens with the matching
 * scale-up animation through the same AnimationUtil call, differing only in the last argument.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class FullServingTablePopup extends LinearLayout {

    public static final int RESULT_FULL_OK = 1;
    
    private Hall mHall;
    private MainActivity mMainActivity = null;
    private ImageButton ib_ok = null;
    private Button bt_outside = null;
    private AnimationUtil  animationUtil = null;
    
    public FullServingTablePopup(Context context, Hall pHall) {
        super(context);
        mHall = pHall;
        mMainActivity = mHall.getMainActivity();

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
        li.inflate( R.layout.full_servingtable_popup, this, true );
        
        animationUtil = new AnimationUtil(mMainActivity);
        ib_ok = (ImageButton) findViewById( R.id.IB_FULL_FOOD_OK );
        bt_outside = (Button) findViewById( R.id.BT_FULLFOODPOPUP);

        // Unlike the other popups, this handler plays no sound and does not disable the button.
        ib_ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Bundle data = new Bundle();
                mMainActivity.onResult( 3, 0, data );
                
                close();
            }
        } );

        bt_outside.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Bundle data = new Bundle();
                mMainActivity.onResult( 3, 0, data );
                
                close();
            }
        } );

        startOpenAnimation();
    }

    /**
     * Only starts the close animation; whatever hides or removes the view happens inside
     * setUserAnimation.
     */
    private void close() {
        Animation animation = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_close );
        animationUtil.setUserAnimation( this, animation,17, 2 );
    }

    /**
     * Mirrors close with the open animation and 1 in place of 2 as the last argument.
     */
    private void startOpenAnimation() {
        Animation animation = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_open );
        animationUtil.setUserAnimation( this, animation,17, 1 );
    }
}
