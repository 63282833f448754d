/*
 * Popup shown when the player lacks candy or coin. drawView swaps the title image, icon, shop
 * button art, message text and click listeners according to the requested kind. In both modes OK
 * plays the button sound and hides the popup. The shop button plays the sound, opens the candy
 * shop popup with a different argument per mode, and hides the popup. The constructor only
 * inflates the layout and finds views, so drawView must run before the popup is shown or the
 * buttons have no listeners.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

public class LackCoinCashPopup extends LinearLayout{
	/**
	 * drawView compares only against CHARGE_CANDY, so CHARGE_COIN and any other value take the
	 * coin branch.
	 */
	public static final int CHARGE_CANDY = 0;
	public static final int CHARGE_COIN = 1;

	private ImageView lackComment = null;
	private ImageView coincandy = null;
	private ImageButton ok_bt = null;
	private ImageButton shop_bt = null;
	private TextView comment = null;
	private TextView comment1 = null;

	private MainActivity mMainActivity;

	public LackCoinCashPopup(MainActivity pMainActivity) {
		super(pMainActivity);
		mMainActivity = pMainActivity;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
		li.inflate(R.layout.lack_money_popup, this, true);

		lackComment = (ImageView)findViewById(R.id.IV_LACK_MONEY_TITLE);
		coincandy = (ImageView)findViewById(R.id.IV_LACK_MONEY_CANDY);
		ok_bt = (ImageButton)findViewById(R.id.IB_LACK_MONEY_OK);
		shop_bt = (ImageButton)findViewById(R.id.IB_CANDYSHOP);
		comment = (TextView)findViewById(R.id.TV_LACK_MONEY_COMMENT);
		comment1 = (TextView)findViewById(R.id.TV_LACK_MONEY_COMMENT1);
	}

	public void drawView(int CoinOrCandy){
		// The candy message is a single string, so the second text line is hidden.
		if(CoinOrCandy == CHARGE_CANDY){
			String str = getResources().getString(R.string.lackcoincash_popup_text_lack_candy);
			lackComment.setBackgroundResource(R.drawable.poptitle_need_candy);
			coincandy.setImageResource(R.drawable.need_candy);
			shop_bt.setBackgroundResource(R.drawable.bt_candyshop_select);
			comment.setText(str);
			comment1.setVisibility(View.GONE);

			// Listeners are replaced on every drawView call, so the most recent mode decides what
			// the buttons do.
			ok_bt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {						
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					setVisibility(View.GONE);
				}
				
			});
			shop_bt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {						
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					mMainActivity.openCandyShopPopup(2);
					setVisibility(View.GONE);
				}
				
			});
		}else{
			// The coin message array is read at indexes 0 and 1, so the resource needs at least
			// two entries.
			String str[] = getResources().getStringArray(R.array.lackcoincash_popup_text_lack_coin);
			lackComment.setBackgroundResource(R.drawable.poptitle_need_coin);
			coincandy.setImageResource(R.drawable.need_coin);
			shop_bt.setBackgroundResource(R.drawable.bt_coinshop_select);
			comment.setText(str[0]);
			// The second line is made visible again because an earlier candy call may have hidden
			// it.
			comment1.setVisibility(View.VISIBLE);
			comment1.setText(str[1]);
			ok_bt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {						
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					setVisibility(View.GONE);
				}
				
			});
			shop_bt.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {						
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					mMainActivity.openCandyShopPopup(0);
					setVisibility(View.GONE);
				}
				
			});
		}
	}
}
