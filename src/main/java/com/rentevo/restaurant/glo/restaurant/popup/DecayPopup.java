/*
 * Shows a popup for the food held by a kitchen sprite, letting the player pay to recook it, throw
 * it away, or dismiss the popup. The constructor builds everything only when the sprite has food.
 * It inflates the layout, shows the food name in the device language, wires four click listeners
 * and starts the open animation. Each listener plays a sound, disables its own button, reports an
 * outcome through the activity's onResult with a bundle, then runs the close animation. Recook and
 * trash also change the food's state; plain dismissal leaves it alone.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.restaurant.food.Food;
import com.rentevo.restaurant.glo.restaurant.sprites.KitchenSprite;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.util.HashMap;
import java.util.Map;

public class DecayPopup extends LinearLayout{
    private static final String TAG = "DecayPopup";

    /**
     * Cash cost of one recook, used both for the solvency check and for the amount deducted, so
     * the two always match.
     */
    private static final int CONSUMED_CASH_RECOOK = 5;

    /**
     * Stored under "what_response" in the result bundle so the receiver can tell which action the
     * player chose.
     */
    public static final int RESULT_REFOOD = 1;
    public static final int RESULT_TRASH_FOOD = 2;

    private Context mContext;
    private Hall mHall;
    private MainActivity mMainActivity = null;
    private TextView tv_decayfood = null;
    private ImageButton ib_refood = null;
    private ImageButton ib_trashFood = null;
    private ImageButton ib_close = null;
    private Button bt_outside = null;
    private KitchenSprite mKitchenSprite = null;
    private Food mFood = null;
    private AnimationUtil  animationUtil = null;
    
    
	public DecayPopup(Context context, Hall pHall, KitchenSprite kitchenSprite) {
		super(context);
		mContext = context;
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mKitchenSprite = kitchenSprite;
        // The food is read once here, and the click handlers later act on this same instance.
        mFood = kitchenSprite.getFood();
        
        // With no food the popup stays an empty layout: nothing is inflated, no listeners are set,
        // no animation starts, and the view fields stay null.
        if( mFood != null ) {
        
	        String infService = Context.LAYOUT_INFLATER_SERVICE;
	        LayoutInflater li = ( LayoutInflater )getContext().getSystemService( infService );
	        li.inflate( R.layout.decay_popup, this, true );
	        animationUtil = new AnimationUtil(mMainActivity);
	        String foodname = "";
	        // Only the Korean display language picks the Korean name; every other language gets
	        // the English name.
	        if (mMainActivity.getSystemDisplayLanguage().equals("ko")){
	        	foodname = kitchenSprite.getFood().getFoodInfo().food_name;
	        }else{
	        	foodname = kitchenSprite.getFood().getFoodInfo().food_name_en;
	        }
	        
	        tv_decayfood = (TextView) findViewById( R.id.TV_DECAY_FOOD );
	        ib_refood = (ImageButton) findViewById( R.id.IB_REFOOD );
	        ib_trashFood = (ImageButton) findViewById( R.id.IB_TRASH_FOOD );
	        ib_close = (ImageButton)findViewById(R.id.IB_DECAY_POP_CLOSE);
	        bt_outside = (Button) findViewById(R.id.BT_DECAYPOPUP_OUTSIDE);
	
	        bt_outside.setFocusable(false);
	        
	        Typeface tf = Typeface.createFromAsset( mMainActivity.getAssets(), "font/HYKANB.ttf" );
	        tv_decayfood.setTypeface( tf );
	        tv_decayfood.setText(foodname);
	
	        ib_refood.setOnClickListener(new View.OnClickListener() { 
	            @Override
	            public void onClick(View v) {
	                // On success the cost is charged and the food recooked. On failure the player
	                // is sent to the charge popup, and this dialog stays open with its button
	                // still active.
	                if (mMainActivity.getHUD().checkSolvency(CONSUMED_CASH_RECOOK, 0)) {
	                    // Disabled before any work so that a repeat tap while the close animation
	                    // runs cannot charge a second time.
	                    ib_refood.setClickable(false);
	                    // Cash is read, reduced and written back; for example, 12 becomes 7 with
	                    // the cost of 5.
	                    mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() - CONSUMED_CASH_RECOOK );
	                    mMainActivity.playSound( MainActivity.SoundType.ButtonSound );
	                    Map< String, String > params = new HashMap< String, String >();
	                    // The analytics event always records the Korean name field, whatever the
	                    // display language.
	                    params.put("FOOD", mFood.getFoodInfo().food_name);
	                    FlurryAgent.logEvent("FOOD_RECOVER", params);

	                    Bundle data = new Bundle();
	                    data.putInt("what_response", RESULT_REFOOD);
	                    // The result is reported before reCookDecayFood runs, so the receiver is
	                    // notified ahead of the food's state change.
	                    mMainActivity.onResult(2, -1, data);
	                    
	                    mFood.reCookDecayFood();
	                    close();
	                }
	                else {
	                    mMainActivity.openLackCoinCashPopup( LackCoinCashPopup.CHARGE_CANDY );
	                }    
	            }
	        });
	
	        ib_trashFood.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Trashing costs nothing, so there is no solvency check: it disables the
	                // button, reports RESULT_TRASH_FOOD, then dumps the food.
	                ib_trashFood.setClickable(false);
	                mMainActivity.playSound( MainActivity.SoundType.ButtonSound );
	                Bundle data = new Bundle();
	                data.putInt("what_response", RESULT_TRASH_FOOD);
	                mMainActivity.onResult(2, -1, data);
	                
	                mFood.dumpDecayFood();
	                close();
	            }
	        });
	
	        ib_close.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mMainActivity.playSound( MainActivity.SoundType.PopupsCloseSound );
	                ib_close.setClickable(false);
	                Bundle data = new Bundle();
	                // Dismissal reports 0 as the second argument with an empty bundle, so no
	                // "what_response" key is present and the food is left untouched.
	                mMainActivity.onResult(2, 0, data);
	                close();
	            }
	        });
	
	        bt_outside.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mMainActivity.playSound( MainActivity.SoundType.PopupsCloseSound );
	                bt_outside.setClickable(false);
	                Bundle data = new Bundle();
	                mMainActivity.onResult(2, 0, data);
	                close();
	            }
	        });
	        startOpenAnimation();
        }
	}

	
	/**
	 * Only starts the scale-down animation; nothing in this class hides or removes the view, which
	 * is left to what setUserAnimation does with it.
	 */
	private void close() {
        Animation animtion = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_close );
        animationUtil.setUserAnimation(this,animtion, 16,2);
    }
	
    
    /**
     * Same call as close but with the open animation and 1 as the last argument instead of 2.
     */
    private void startOpenAnimation() {
    	
    	Animation animation = AnimationUtils.loadAnimation( mMainActivity, R.anim.scale_popup_open );
        animationUtil.setUserAnimation(this,animation, 16,1);
    }

}
