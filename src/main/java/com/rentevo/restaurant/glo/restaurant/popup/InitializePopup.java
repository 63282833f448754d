/*
 * Yes/no prompt for resetting a restaurant. It inflates the reset popup layout into itself, hides
 * the reward area, and shows the given text with OK and cancel buttons. OK asks the title activity
 * to open a warning popup for the same restaurant id, then hides this panel. Cancel only hides it.
 * Closing sets visibility to GONE, so the view stays attached to its parent and can be shown again
 * with new text through setComment.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.GameTitleActivity;
import com.rentevo.restaurant.glo.R;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.engine.Engine;

public class InitializePopup extends LinearLayout{
	private LinearLayout li_rewardLayout = null;
	   private TextView tv_comment = null;
	   private ImageButton ib_ok = null;
	   private ImageButton ib_cancel = null;
	   private GameTitleActivity mGameTitleActivity;
	   private Context mContext;
	   private int myRestaurantId;
	   private Engine mEngine;
	   private Sound mButtonSound;
	   public InitializePopup(GameTitleActivity pGameTitleActivity,Context context, int restaurantId, String comment, Engine pEngine) {
		   super(pGameTitleActivity);
		   mGameTitleActivity = pGameTitleActivity;
		   mContext = context;
		   myRestaurantId = restaurantId;
		   mEngine = pEngine;
		   
		   String infService = Context.LAYOUT_INFLATER_SERVICE;
		   LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		   // Passing true attaches the inflated children directly to this LinearLayout, which is
		   // what lets findViewById on this view find them below.
		   li.inflate(R.layout.reset_popup, this, true);
		   
		   li_rewardLayout = (LinearLayout)findViewById(R.id.rewardLayout);
		   tv_comment = (TextView)findViewById(R.id.TV_COMMENT);
		   ib_ok = (ImageButton)findViewById(R.id.IB_OK);
		   ib_cancel = (ImageButton)findViewById(R.id.IB_CANCEL);
		   // Hiding rewardLayout leaves only the comment text and the two buttons visible.
		   li_rewardLayout.setVisibility(View.GONE);
		   ib_ok.setVisibility(View.VISIBLE);
		   ib_cancel.setVisibility(View.VISIBLE);
		   tv_comment.setText(comment);

		   ib_ok.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   
				   // The warning text comes from resources, not from the comment passed to this
				   // popup, so the second step always shows the same warning.
				   String comment = getResources().getString(R.string.initialize_warning_comment);
				   
				   // The title activity is passed as both the activity argument and the context
				   // argument.
				   mGameTitleActivity.openInitializeWarningPopup(mGameTitleActivity, mGameTitleActivity, myRestaurantId, comment);
				   
				   close();
			   }
		   });

		   ib_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			   
		   });
	   }

	   public void setComment(String comment){
		   tv_comment.setText(comment);
	   }

	   /**
	    * The panel is hidden but not removed, so its listeners and fields stay live.
	    */
	   private void close(){
		   setVisibility(View.GONE);
	   }
	   
	   private void playSound() {
	    	mButtonSound.setVolume(1.0f, 1.0f);
	    	mButtonSound.play();
	    }
}
