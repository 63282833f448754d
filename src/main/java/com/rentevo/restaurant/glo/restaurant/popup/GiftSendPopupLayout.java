/*
 * Shows a popup for sending a food item as a gift, either to every eligible friend or only to the
 * friends checked in the list. friendView starts SendFriendLoadTask, which fetches one page of
 * friends in the background and then, on the UI thread, appends rows to two columns through
 * drawFriendList. Touching the list while it is scrolled to the bottom asks for the next page. The
 * send buttons start SendGiftLoadTask, which calls the gift API once per receiver and pushes a
 * notification where a device id exists. It then logs a Flurry event, shows a toast and slides the
 * popup out.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.context.FriendGiftElement;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.push.GoldenMenuPushSender;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

public class GiftSendPopupLayout extends LinearLayout{
	
	private static final String TAG = "GiftSendPopupLayout";
	private MainActivity mMainActivity = null;
	private Hall mHall;
	private Bitmap mBitmap = null;
	private String giftName = null;
	private String rootName = null;
	private Context context = null;
	private RestaurantInfo mRestaurantInfo = null;
	private int mMyRestaurantId = 0;
	
	private ImageView giftItemImg = null;
	private TextView giftItemName = null;
	private ImageButton sendGiftAll = null;
	private ImageButton sendGiftSelect = null;
	private ScrollView leftFriendScrollView = null;
	private LinearLayout leftFriendScrollLayout = null;
	private LinearLayout rightFriendScrollLayout = null;
	private ImageView sendGiftCloseBtn = null;
	private TextView friendRegistration = null;
	
	/**
	 * Created by the first successful page load and then kept across later pages. The close button
	 * and SendGiftLoadTask set it back to null.
	 */
	private ArrayList<FriendGiftElement> selectedFriend = null;
	private GoldenMenuApiRequest webServer = null;
	/**
	 * Collects the eligible friends from every page drawn so far. The send-to-all path sends to
	 * this list, not to myFriendList.
	 */
	ArrayList<FriendGiftElement> myAllFriendList = null;
	/**
	 * Holds only the most recently fetched page. SendGiftLoadTask sends nothing while it is null.
	 */
	ArrayList<FriendGiftElement> myFriendList = null;
	
	private TextView sendNetworkError=null;
	private int giftType;
	private int giftKind;
	private AnimationUtil animationUtil = null;
	private SendFriendLoadTask sendFriendLoadTask = null;
	private SendGiftLoadTask sendGiftLoadTask = null;
	
	/**
	 * current_page is the page the next SendFriendLoadTask will request. loadedPage is set once a
	 * page's result reaches the UI thread, so after page 1 is drawn the scroll handler asks for
	 * page 2.
	 */
	private int current_page = 1;
	private int loadedPage = 0;
	/**
	 * Set by the send-to-all button and read by SendGiftLoadTask to choose which list to send to.
	 */
	private boolean isSendForAll = false;
	private ProgressBar progressBar1;
	public GiftSendPopupLayout(Context context,Hall pHall, Bitmap bitmap,FoodInfo foodInfo) {
		super(context);
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		mBitmap = bitmap;
		rootName =foodInfo.name;
		giftType = foodInfo.type;
		// gift kind: food
		giftKind =  2;
		this.context = context;
		// The display language "ko" picks the Korean food name, and any other language picks the
		// English one.
		if(mMainActivity.getSystemDisplayLanguage().equals("ko")){
			this.giftName = foodInfo.food_name;
		}else{
			this.giftName = foodInfo.food_name_en;
		}
		
		this.mRestaurantInfo  = mHall.getMainActivity().getRestaurantInfo();
		this.mMyRestaurantId = mRestaurantInfo.restaurant_id;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
	    // Attaching to this layout makes the inflated views its children, which the findViewById
	    // calls below rely on.
	    li.inflate(R.layout.gift_send_popup, this, true);
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		myAllFriendList = new ArrayList<FriendGiftElement>();
		sendNetworkError = (TextView)findViewById(R.id.sendNetworkError);
		giftItemName = (TextView)findViewById(R.id.Send_Item_Name);
		giftItemImg = (ImageView)findViewById(R.id.Send_Item_Img);
		sendGiftAll = (ImageButton)findViewById(R.id.All_Send_Btn);
		sendGiftSelect = (ImageButton)findViewById(R.id.Select_Send_Btn);
		leftFriendScrollLayout = (LinearLayout)findViewById(R.id.sendScrollItem);
		leftFriendScrollView = (ScrollView)findViewById(R.id.Send_Scroll);
		rightFriendScrollLayout = (LinearLayout)findViewById(R.id.sendScrollItem2);
		friendRegistration =(TextView)findViewById(R.id.Friend_Registration);
		sendGiftCloseBtn = (ImageView)findViewById(R.id.Send_Close_Btn);
		sendGiftCloseBtn.setImageResource(R.drawable.bt_back_select);
		leftFriendScrollView.setVerticalScrollBarEnabled(false);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible until SendFriendLoadTask finishes or drawNetworkErrorView hides it.
		progressBar1.setVisibility(View.VISIBLE);
		
		this.giftItemName.setText(giftName);
		this.giftItemImg.setImageBitmap(mBitmap);
		leftFriendScrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                       // load the next page once the list is scrolled to the bottom
                       int paddingHeight = leftFriendScrollLayout.getHeight() - leftFriendScrollView.getHeight();
                       int LocationY = leftFriendScrollView.getScrollY();
                       // paddingHeight is how far the list can scroll. With 1200 px of content in
                       // a 400 px view it is 800, and only a touch at scrollY exactly 800 loads
                       // page loadedPage + 1. The LocationY > 0 test keeps a list that fits
                       // without scrolling (scrollY 0) from requesting pages.
                       if(LocationY > 0){
                           if(LocationY == paddingHeight){
                        	   current_page = loadedPage + 1;
                        	   progressBar1.setVisibility(View.VISIBLE);
                        	   friendView();
                           }
                       }
                       break;
				}
				// Returning false leaves the touch to the ScrollView, so scrolling still works.
				return false;
			}
		});
		sendGiftAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isSendForAll = true;
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				
				mMainActivity.loadingPopup();
				// Cancelling the earlier task keeps its onPostExecute from running, so only the
				// newest send hides the loading popup and closes the view.
				if(sendGiftLoadTask != null) sendGiftLoadTask.cancel(true);
				
				sendGiftLoadTask = new SendGiftLoadTask();
				sendGiftLoadTask.execute(0);
			}
		});
		sendGiftSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
				
				mMainActivity.loadingPopup();
				if(sendGiftLoadTask != null) sendGiftLoadTask.cancel(true);
				
				sendGiftLoadTask = new SendGiftLoadTask();
				sendGiftLoadTask.execute(0);
			}
		});
		sendGiftCloseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedFriend = null;
				mMainActivity.playSound(MainActivity.SoundType.PopupsCloseSound);
				// Disabling the button stops a second tap from starting the close animation again.
				sendGiftCloseBtn.setClickable(false);
				close();
			}
		});
		this.webServer = new GoldenMenuApiRequest();
		startOpenAnimation();
	}
	private void close(){
		Animation animation = AnimationUtils.loadAnimation(mMainActivity,R.anim.translate_out_toright);
		animationUtil.setUserAnimation(this,animation,11,2);
	}
	private void startOpenAnimation(){
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
		animationUtil.setUserAnimation(this,animation,11,1);
	}

	/**
	 * Cancels a load still in flight, because AsyncTask delivers no progress updates after cancel,
	 * so a superseded page is never drawn.
	 */
	public void friendView(){
		if(sendFriendLoadTask != null) sendFriendLoadTask.cancel(true);
		sendFriendLoadTask = new SendFriendLoadTask();
		sendFriendLoadTask.execute(0);
	}
	private void drawFriendList(){
		// Clears the empty-list and error messages before rows are added.
		friendRegistration.setVisibility(View.INVISIBLE);
		sendNetworkError.setVisibility(View.INVISIBLE);
		if(myFriendList != null){
			LinearLayout.LayoutParams add_friendInfo = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
			// Rows are appended rather than replaced, so each loaded page extends both columns.
			for(int i=0;i<myFriendList.size();i++){
				View view = View.inflate(mMainActivity, R.layout.gift_send_list, null);
				final TextView friendId = (TextView)view.findViewById(R.id.sendFriendID);
				final TextView friendLevel = (TextView)view.findViewById(R.id.sendFriendLevel);
				final ImageButton frienSelection = (ImageButton)view.findViewById(R.id.sendGiftBtn);
				final ImageView frienSendDone = (ImageView)view.findViewById(R.id.sendGiftDone);
				frienSelection.setImageResource(R.drawable.send_bt_check1);
				frienSelection.setSelected(false);
				final	FriendGiftElement friendGiftElement = myFriendList.get(i);
				friendId.setText(friendGiftElement.restaurant_name);
				friendLevel.setText(""+ friendGiftElement.level);
				// A friend is eligible only when count is 0 and total_count is below 30. For
				// example, count 0 with total_count 29 is eligible, while total_count 30 or count
				// 1 shows the done marker and is left out of myAllFriendList.
				if(friendGiftElement.count == 0 && friendGiftElement.total_count<30){
					frienSendDone.setVisibility(View.GONE);
					myAllFriendList.add(myFriendList.get(i));
				}else{
					frienSendDone.setVisibility(View.VISIBLE);
				}
				// The index restarts at 0 on every page: rows 0 and 2 go to the left column, rows
				// 1 and 3 to the right.
				if(i%2 == 0)
					leftFriendScrollLayout.addView(view,add_friendInfo);
				else
					rightFriendScrollLayout.addView(view,add_friendInfo);
				
				frienSelection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 0 is View.VISIBLE, so rows showing the done marker ignore taps.
						if(frienSendDone.getVisibility() != 0 ){
							mMainActivity.playSound(MainActivity.SoundType.FoodChoiceSound);
							if(!frienSelection.isSelected() ){
								frienSelection.setSelected(true);
								frienSelection.setImageResource(R.drawable.send_bt_check2);
								// selectedFriend is created by the first page load (see
								// SendFriendLoadTask) and kept across later pages, so checks made
								// on earlier pages stay in it.
								selectedFriend.add(friendGiftElement);
							}else{
								frienSelection.setSelected(false);
								// Removes the same element object that the check above added.
								selectedFriend.remove(friendGiftElement);
								frienSelection.setImageResource(R.drawable.send_bt_check1);
							}
						}
						
					}
				});
			}
		}
	}
	public void drawNetworkErrorView(){
		progressBar1.setVisibility(View.GONE);
		friendRegistration.setVisibility(View.INVISIBLE);
		sendNetworkError.setVisibility(View.VISIBLE);
	}
	/**
	 * Returns the parsed friend page when the API answers "OK". It returns null for any other
	 * result, for "timeout" and after an IO exception, and the caller then draws nothing.
	 */
	private ArrayList<FriendGiftElement> getResraurantInfoList(String myRestaurantId,String page){
		ArrayList<FriendGiftElement> friendList = new ArrayList<FriendGiftElement>();
		try {
			HttpRequestBase request = webServer.getRequestForFriendGiftInfo(myRestaurantId,page);
			String responseBody = webServer.httpRequest(request);
			if(!responseBody.equals("timeout")) {
				GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse ((GoldenMenuApplication) getContext().getApplicationContext(), responseBody); 
				String result = xmlParser.reqeustResult();
				if(result.equals("OK")) friendList = xmlParser.getFriendGiftInfoListFromServer();
				else                    friendList = null;
				return friendList;
			}else{
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns null when the API answers "timeout"; otherwise it returns the result string read by
	 * the response parser, where "OK" means the gift was sent.
	 */
	private String getSendGift(String restaurantId,String receiverId,String kind,String type,String nameRoot){
		String responseBody="";
		try {
			HttpRequestBase request_send_gift = this.webServer.getRequestForSendGift(restaurantId,receiverId,kind,type,nameRoot);
			responseBody = this.webServer.httpRequest(request_send_gift);
			if(responseBody.equals("timeout")) return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse ((GoldenMenuApplication) mMainActivity.getApplicationContext(), responseBody); 
		return xmlParser.reqeustResult();
	}
	
	private class SendFriendLoadTask extends AsyncTask<Integer,Integer,String>{
		ArrayList<FriendGiftElement> friendList =  null;
		/**
		 * Captured when friendView creates the task on the UI thread, so a later change to
		 * current_page does not alter the page this task requests.
		 */
		private final int page = current_page;
		@Override
		protected String doInBackground(Integer... params) {
			friendList = getResraurantInfoList(""+mMyRestaurantId,""+page);
			if(friendList != null){
				if(friendList != null){
					myFriendList = friendList;
					if(selectedFriend == null) selectedFriend = new ArrayList<FriendGiftElement>();
				}
				// Progress is published only for a non-null list. On failure nothing is drawn,
				// loadedPage keeps its old value, and onPostExecute only hides the spinner.
				publishProgress(0);
			}
			return "";
		}
		@Override
		protected void onProgressUpdate(Integer... params){
			// loadedPage advances even when the page comes back empty.
			loadedPage = page;
			if(friendList != null && friendList.size() != 0)
				drawFriendList();
			else
				friendRegistration.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(String result) {
			progressBar1.setVisibility(View.GONE);
			friendList =  null;
		}
	}
	/**
	 * Runs the sends off the UI thread, then reports one outcome through a toast and closes the
	 * popup.
	 */
	private class SendGiftLoadTask extends AsyncTask<Integer,Integer,String>{
		/**
		 * "False" means no request was made, and onPostExecute then shows no toast.
		 */
		String resultValue = "False";
		@Override
		protected String doInBackground(Integer... params) {
			if(myFriendList != null){
				if(isSendForAll)resultValue = sendGiftForAll();
				else			resultValue = sendGiftForSelection();
			}
			// Both lists are cleared whatever the result, so a fresh load is needed before another
			// send.
			selectedFriend = null;
			myFriendList= null;
			publishProgress(0);
			return "";
		}
		@Override
		protected void onProgressUpdate(Integer... params){
		}
		@Override
		protected void onPostExecute(String result) {
			mMainActivity.invisibleLoadingPopup();
			// null (a timeout) and any result other than "OK" or "False" both show the same error
			// toast.
			if(resultValue == null){
				Toast.makeText(mMainActivity, R.string.rank_errorMsg2, Toast.LENGTH_SHORT).show();
			}else if(resultValue.equals("OK")){
				Toast.makeText(mMainActivity, R.string.gift_send_ok, Toast.LENGTH_SHORT).show();
			}else if(!resultValue.equals("False")){
				Toast.makeText(mMainActivity, R.string.rank_errorMsg2, Toast.LENGTH_SHORT).show();
			}
			close();
		}
	}
	/**
	 * Sends one request per entry in myAllFriendList, and each result overwrites resultValue, so
	 * only the last receiver's answer is returned. For results OK then an error, the error text
	 * comes back and an error toast shows even though the first gift went through. An empty list
	 * returns "False".
	 */
	private String sendGiftForAll(){
		String resultValue = "False";
		if(myAllFriendList != null){
			Map<String,String> param = new HashMap<String,String>();
			for(int i=0;i<myAllFriendList.size();i++){
				FriendGiftElement friendGiftElement = myAllFriendList.get(i);
				int restaurantId = friendGiftElement.id;
				resultValue = getSendGift(""+mMyRestaurantId,""+restaurantId,""+giftKind,""+giftType,this.rootName);
				if("OK".equals(resultValue)){
					String regId= mMainActivity.getDeviceId(restaurantId);
					if(regId != null){
						try {
							// An exception from the push is caught, so the loop goes on to the
							// next receiver.
							GoldenMenuPushSender.sendPush(regId, "gift",rootName ,""+restaurantId,context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// LANGUAGE is added only after at least one "OK". The event is logged even
					// when the map stays empty.
					param.put("LANGUAGE",mMainActivity.getSystemDisplayLanguage());
				}
			}
			FlurryAgent.logEvent("GIFT", param);
		}
		return resultValue;
	}
	/**
	 * Works like sendGiftForAll but walks selectedFriend, the rows the user checked, and also
	 * returns only the last receiver's result.
	 */
	private String sendGiftForSelection(){
		String resultValue = "False";
		if(selectedFriend != null){
			Map<String,String> param = new HashMap<String,String>();
			for(int i=0;i<selectedFriend.size();i++){
				FriendGiftElement friendGiftElement = selectedFriend.get(i);
				int restaurantId = friendGiftElement.id;
				resultValue = getSendGift(""+mMyRestaurantId,""+restaurantId,""+giftKind,""+giftType,this.rootName);
				if("OK".equals(resultValue)){
					String regId= mMainActivity.getDeviceId(restaurantId);
					if(regId != null){
						try {
							GoldenMenuPushSender.sendPush(regId, "gift",rootName ,""+restaurantId,context);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					param.put("LANGUAGE",mMainActivity.getSystemDisplayLanguage());
				}
			}
			FlurryAgent.logEvent("GIFT", param);
		}
		return resultValue;
	}
}
