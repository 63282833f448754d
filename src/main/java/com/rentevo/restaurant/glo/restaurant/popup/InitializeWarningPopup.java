/*
 * Second step of the restaurant reset. It inflates the same reset layout, hides its comment
 * section, and fills four buttons with amounts read once from the application object held by
 * GoldenMenuApiResponse. The buttons show the restaurant's coin and cash and half of its interior
 * coin and cash. OK hides the panel and starts SelectRestaurantActivity, passing the profile
 * bundle from the title activity's intent, an initialize flag and the restaurant id. Cancel only
 * hides the panel. Because the amounts are read in the constructor, later changes appear only in a
 * newly built popup.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.GameTitleActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.SelectRestaurantActivity;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;

public class InitializeWarningPopup extends LinearLayout{
	private LinearLayout li_commentLayout = null;
	   private TextView tv_comment = null;
	   private ImageButton ib_ok = null;
	   private ImageButton ib_cancel = null;
	   private Button coin = null;
	   private Button cash = null;
	   private Button interior_coin = null;
	   private Button interior_cash = null;
	   private GameTitleActivity mGameTitleActivity;
	   private Context mContext;
	   private int myRestaurantId;
	   
	   public InitializeWarningPopup(GameTitleActivity pGameTitleActivity, Context context, int restaurantId, String comment) {
		   super(pGameTitleActivity);
		   mGameTitleActivity = pGameTitleActivity;
		   mContext = context;
		   myRestaurantId = restaurantId;
		   
		   String infService = Context.LAYOUT_INFLATER_SERVICE;
		   LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		   // This is the same layout InitializePopup uses, but here commentLayout is hidden and
		   // the text goes to TV_COMMENT1 instead of TV_COMMENT.
		   li.inflate(R.layout.reset_popup, this, true);
		   
		   li_commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
		   tv_comment = (TextView)findViewById(R.id.TV_COMMENT1);
		   ib_ok = (ImageButton)findViewById(R.id.IB_OK);
		   ib_cancel = (ImageButton)findViewById(R.id.IB_CANCEL);
		   coin = (Button)findViewById(R.id.BT_COIN);
		   cash = (Button)findViewById(R.id.BT_CASH);
		   interior_coin = (Button)findViewById(R.id.BT_COIN2);
		   interior_cash = (Button)findViewById(R.id.BT_CASH2);
		   li_commentLayout.setVisibility(View.GONE);
		   ib_ok.setVisibility(View.VISIBLE);
		   ib_cancel.setVisibility(View.VISIBLE);
		   tv_comment.setText(comment);
		   
		   int coin_t = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantCoin();
		   int cash_t = GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantCash();
		   // Integer division halves the interior amounts and rounds down, for example 7 shows as
		   // 3 and 1 shows as 0.
		   int interiaCash_t = (GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantInteriaCash()/2);
		   int interiaCoin_t = (GoldenMenuApiResponse.mGoldenMenuApplication.getRestaurantInteriaCoin()/2);
		   
		   coin.setText(Integer.toString(coin_t));
		   cash.setText(Integer.toString(cash_t));
		   interior_cash.setText(Integer.toString(interiaCash_t));
		   interior_coin.setText(Integer.toString(interiaCoin_t));

		   ib_ok.setOnClickListener(new OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // The panel is hidden before the new activity starts, so it is already gone if
				   // the user comes back to this screen.
				   close();
				   
				   Intent intent = new Intent(mContext,SelectRestaurantActivity.class);
				   // FLAG_ACTIVITY_NO_HISTORY keeps the started activity out of the back stack
				   // once the user leaves it.
				   intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				    // The bundle is copied from the title activity's own launching intent and
				    // forwarded unchanged. If that intent has no such extra, null is put.
				    Bundle extras = mGameTitleActivity.getIntent().getBundleExtra("profileBundle");
					intent.putExtra("profileBundle", extras);
					intent.putExtra("initialize", true);
					// Together with the initialize flag, this id tells the next activity which
					// restaurant the confirmed reset applies to.
					intent.putExtra("restaurantId", myRestaurantId);
					mContext.startActivity(intent);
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

	   private void close(){
		   setVisibility(View.GONE);
	   }
}
