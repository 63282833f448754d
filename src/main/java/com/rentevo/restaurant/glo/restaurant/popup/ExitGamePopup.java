/*
 * Shows a confirmation dialog for quitting the game, built on the shared common popup layout with
 * both OK and Cancel shown. OK plays a button sound and asks the main activity to exit. Cancel
 * plays the same sound and runs the scale-down close animation. The dialog opens with the matching
 * scale-up animation, and both animations go through one AnimationUtil with the same numeric
 * argument, differing only in the last one.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.util.AnimationUtil;

public class ExitGamePopup extends LinearLayout {
    
    private MainActivity mMainActivity;

    private TextView tv_comment = null;
    private ImageButton ib_ok = null;
    private ImageButton ib_cancel = null;
    private AnimationUtil  animationUtil = null;
    
    public ExitGamePopup(MainActivity pMainActivity) {
        super(pMainActivity);
        mMainActivity = pMainActivity;
         
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
        li.inflate( R.layout.common_popup, this, true );
        animationUtil = new AnimationUtil(mMainActivity);
        tv_comment = (TextView) findViewById(R.id.TV_COMMENT);
        ib_ok = (ImageButton) findViewById(R.id.IB_OK);
        ib_cancel = (ImageButton) findViewById(R.id.IB_CANCEL);
        // Both buttons are made visible explicitly rather than relying on the shared layout's
        // defaults.
        ib_ok.setVisibility(View.VISIBLE);
        ib_cancel.setVisibility(View.VISIBLE);
        
        // The text comes from a string resource, so it follows the device locale.
        String comment = getResources().getString(R.string.exitgame_popup_text);
        tv_comment.setText( comment );
        
        ib_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.playSound( MainActivity.SoundType.ButtonSound );
                exitGame();
            }
        });
        
        ib_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.playSound( MainActivity.SoundType.ButtonSound );
                close();
            }
        });
        
        startOpenAnimation();
    }
    
    /**
     * Hands control straight to the activity's exitGame without first running the close animation.
     */
    private void exitGame() {
        mMainActivity.exitGame();
    }

    /**
     * Only starts the scale-down animation; no result is reported to the activity, unlike the hall
     * popups.
     */
    private void close() {
        Animation animtion = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_close );
        animationUtil.setUserAnimation(this,animtion, 25,2);
    }
    private void startOpenAnimation() {
        Animation animtion = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_open );
        animationUtil.setUserAnimation(this,animtion, 25,1);
    }
}
