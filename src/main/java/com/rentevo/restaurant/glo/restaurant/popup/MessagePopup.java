/*
 * A sliding panel with two tabs: a message board of comments left on a restaurant, and a news list
 * of visits to the player's own restaurant. The constructor inflates the layout, wires the close
 * and write buttons, builds the tabs, loads the first tab and starts the slide-in animation. Every
 * load goes through a single MessageLoadTask kept in one field: a new load cancels the one before
 * it. The task fetches from the API in the background, and its result is turned into rows by
 * messageTabView or newsTabView. Row buttons either delete a comment on a worker thread, or fetch
 * the other restaurant into mFriendRestaurantInfo and hand it to visitFriend. Whether the current
 * hall is visiting decides which board is shown, where a new comment is posted and whether the
 * news tab can be reached.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.push.GoldenMenuPushSender;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Extends LinearLayout so the inflated layout hangs directly under this popup and findViewById
 * works on it.
 */
public class MessagePopup extends LinearLayout{
	private static final String TAG = "MessagePopup";

/**
 * Member variables
 */
	private MainActivity mMainActivity;
	private Hall mHall;
	/**
	 * Written only by getFriendRestaurantInfo on an "OK" result and read by the visit-button
	 * handlers right after that call returns true, so it holds the last restaurant that was
	 * fetched successfully.
	 */
	private RestaurantInfo 	mFriendRestaurantInfo;
	
	private Context context = null;
	private ImageView visitorCloseBtn = null;
	private EditText messageText = null;
	private ImageView messageWriteBtn = null;
	private LinearLayout messageScrollLayout = null;
	private LinearLayout newsScrollLayout = null;
	private LinearLayout tab_message = null;
	private LinearLayout tab_news = null;
	private FrameLayout visitorFrameLayout = null;
	/**
	 * The one load task shared by both tabs; addChildView and the post-comment reload cancel it
	 * before replacing it.
	 */
	private MessageLoadTask messageLoadTask =null;
	/**
	 * progressBar1 belongs to the message tab and progressBar2 to the news tab;
	 * MessageLoadTask.onProgressUpdate hides whichever one matches the tab it loaded.
	 */
	private ProgressBar progressBar1 = null;
	private ProgressBar progressBar2 = null;
	private TextView messageError = null;
	private TextView newsError = null;
	
	private TabHost mTabHost = null;
	/**
	 * 0 means the message tab and 1 the news tab, the only values the tab listener stores and
	 * addChildView handles.
	 */
	private int current_tab = 0;
	private GoldenMenuApiRequest mGoldenMenuApiRequest = null;
	private AnimationUtil animationUtil = null;
	
	/**
	 * Constructor
	 */
	public MessagePopup(Context context,Hall pHall) {
		super(context);
		mHall = pHall;
		// The activity is taken from the hall, so pHall must not be null.
		mMainActivity = mHall.getMainActivity();
		this.context = context;
		this.mGoldenMenuApiRequest = new GoldenMenuApiRequest();
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		// attachToRoot is true, so the layout's views become children of this popup; every
		// findViewById below depends on this running first.
		li.inflate(R.layout.message_popup, this, true);
		this.animationUtil = new AnimationUtil(mMainActivity);
		this.tab_message = (LinearLayout)findViewById(R.id.Tab_Visitor_Message);
		this.tab_news = (LinearLayout)findViewById(R.id.Tab_Visitor_News);
		this.visitorFrameLayout = (FrameLayout)findViewById(R.id.VisitorLayout);
		this.messageScrollLayout = (LinearLayout) findViewById(R.id.messageScroll); 
		this.newsScrollLayout = (LinearLayout) findViewById(R.id.newsScroll); 
		this.messageText = (EditText)findViewById(R.id.messageEdit);
		this.messageWriteBtn = (ImageView)findViewById(R.id.visitor_Message_Btn);
		this.progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		this.progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
		this.messageError = (TextView)findViewById(R.id.messageNetworkError);
		this.newsError = (TextView)findViewById(R.id.newsNetworkError);
		
		// A visitor sees the board on a different background than the owner does.
		if(mMainActivity.getCurrentHall().isVisiting()){
			visitorFrameLayout.setBackgroundResource(R.drawable.memo_bg);
		}
		
		messageText.setText("");
		
		visitorCloseBtn = (ImageView) findViewById(R.id.visitor_Close_Btn);
		visitorCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageText.setText("");
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				// The button is disabled before close() so a second tap during the slide-out
				// cannot start the animation again.
				visitorCloseBtn.setClickable(false);
				close();
			}
		});	
		
		messageWriteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mMainActivity.playSound(SoundType.ButtonSound);
				final String message = messageText.getText().toString();
				// Only a completely empty field is rejected with a toast; text made only of spaces
				// is still posted.
				if (message.equals("")) {
					Toast.makeText(mMainActivity, getResources().getString(R.string.message_popup_text_enter_msg), Toast.LENGTH_SHORT).show();
				} else {
					// The own restaurant id and the visiting flag are read here on the UI thread
					// and captured as finals for the worker thread.
					final int my_restaurant_id = mMainActivity.getRestaurantInfo().restaurant_id;
					final boolean visiting = mMainActivity.getCurrentHall().isVisiting();
					// The post and the push run on a worker thread, and the list is reloaded on the
					// UI thread once the post is done.
					new Thread(new Runnable() {
						public void run() {
							// While visiting, the comment goes on the visited restaurant's board
							// with the player as commenter, and a push is sent to that
							// restaurant's device when a device id is known; a failed push is only
							// logged. At home, the comment goes on the player's own board with the
							// same id in both roles.
							if (visiting) {
								int friend_restaurant_id = mMainActivity.getVisitedRestaurantId();
								putCommentInfo(friend_restaurant_id, my_restaurant_id, message);
								String deviceId = mMainActivity.getDeviceId(friend_restaurant_id);
								if (deviceId != null) {
									try {
										GoldenMenuPushSender.sendPush(deviceId, "msg", "", friend_restaurant_id + "",
												context);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}else{
								putCommentInfo(my_restaurant_id, my_restaurant_id, message);
							}
							// The reload always requests tab 0 and writes into the message list,
							// whatever tab is showing; the old task is cancelled first so its
							// result is not drawn over the new one.
							mMainActivity.runOnUiThread(new Runnable() {
								public void run() {
									messageScrollLayout.removeAllViews();
									progressBar1.setVisibility(View.VISIBLE);
									messageError.setVisibility(View.INVISIBLE);
									
									if(messageLoadTask != null)
									{
										messageLoadTask.cancel(true);
									}
									
									messageLoadTask = new MessageLoadTask();
									messageLoadTask.execute(0);
								}
							});
						}
					}).start();
					// The field is cleared at once on the UI thread; the text to send was already
					// captured, so the post is not affected.
					messageText.setText("");
				}
			};
		});

		this.mTabHost = (TabHost)findViewById(R.id.tabHost);
		// TabHost.setup() has to run before any addTab on a TabHost found through findViewById;
		// makeTab depends on it.
		this.mTabHost.setup();
        this.makeTab();
		this.addChildView(current_tab);
		this.startOpenAnimation();
	}

	/**
	 * Builds three tabs in a fixed order, message at index 0, a divider at index 1 and news at
	 * index 2. The divider reuses the message content only because a tab needs some content. Both
	 * branches use the same order so the getChildAt indexes line up.
	 */
	private void makeTab() {

		// At home, every tab is 68 high. Even indexes (0 and 2) are real tabs 106 wide, and odd
		// index 1 is a non-clickable 20-wide divider with its own background. All sizes are raw
		// layout-param values, so they are in pixels.
		if (!mMainActivity.getCurrentHall().isVisiting()) {
			TabSpec tab_divider = this.mTabHost.newTabSpec("divider");
			tab_divider.setIndicator(" ");
			tab_divider.setContent(R.id.Tab_Visitor_Message);

			mTabHost.addTab(this.mTabHost.newTabSpec("message").setIndicator("")
					.setContent(R.id.Tab_Visitor_Message));

			mTabHost.addTab(tab_divider);

			mTabHost.addTab(this.mTabHost.newTabSpec("news").setIndicator("")
					.setContent(R.id.Tab_Visitor_News));

			this.mTabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.visitor_message_tab_select);
			this.mTabHost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.visitor_news_tab_select);
			for (int i = 0; i < this.mTabHost.getTabWidget().getChildCount(); i++) {
				this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height =68;
				if ((i % 2) == 0) {
					this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 106;
				}else{
					this.mTabHost.getTabWidget().getChildAt(i).setClickable(false);
					this.mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
					mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 20;
				}
				this.mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
			}

			// Maps the tab id to current_tab and reloads. The "divider" id matches neither branch,
			// so current_tab stays the same, though the tab sound still plays.
			this.mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
				public void onTabChanged(String tabId) {

					if (tabId.equals("message")) {
						current_tab = 0;
						addChildView(current_tab);

					} else if (tabId.equals("news")) {
						current_tab = 1;
						addChildView(current_tab);
					}
					mMainActivity.playSound(SoundType.TabSound);
				}
			});
		} else {
			// While visiting, the same three tabs are built but indexes 1 and 2 are set to GONE.
			// No change listener is set, so only the message tab is reachable and current_tab
			// stays 0.
			TabSpec tab_divider = this.mTabHost.newTabSpec("divider");
			tab_divider.setIndicator(" ");
			tab_divider.setContent(R.id.Tab_Visitor_Message);

			mTabHost.addTab(this.mTabHost.newTabSpec("message").setIndicator("")
					.setContent(R.id.Tab_Visitor_Message));

			mTabHost.addTab(tab_divider);

			mTabHost.addTab(this.mTabHost.newTabSpec("news").setIndicator("")
					.setContent(R.id.Tab_Visitor_News));

			this.mTabHost.getTabWidget().getChildAt(0)
					.setBackgroundResource(R.drawable.visitor_message_tab_select);
			this.mTabHost.getTabWidget().getChildAt(2)
					.setBackgroundResource(R.drawable.visitor_news_tab_select);
			for (int i = 0; i < this.mTabHost.getTabWidget().getChildCount(); i++) {
				if(i == 0){
					this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height =68;
					this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 106;
				}else{
					this.mTabHost.getTabWidget().getChildAt(i).setClickable(false);
					this.mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
					mTabHost.getTabWidget().getChildAt(i).setVisibility(View.GONE);
				}
				this.mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
		}
	}
}
	/**
	 * close and startOpenAnimation pass the same view and first number to
	 * AnimationUtil.setUserAnimation and differ only in the animation resource and the last
	 * argument, 2 here and 1 there.
	 */
	private void close() {
			Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toright);
			animationUtil.setUserAnimation(this, animation ,9, 2);
	}
	
	private void startOpenAnimation() {
			Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromright);
			animationUtil.setUserAnimation(this, animation ,9, 1);
	}

	/**
	 * Clears both lists, the input field and both error labels, then starts a load for the chosen
	 * tab. Cancelling the old task matters because AsyncTask calls onCancelled instead of
	 * onPostExecute for a cancelled task, so a slow earlier load cannot add rows to the new list.
	 * Any value other than 0 or 1 leaves both lists empty.
	 */
	protected void addChildView(int current_tab) {
		messageScrollLayout.removeAllViews();
		newsScrollLayout.removeAllViews();
		messageText.setText("");
		messageError.setVisibility(View.INVISIBLE);
		newsError.setVisibility(View.INVISIBLE);
		
		switch (current_tab) {
		case 0: //Message

			progressBar1.setVisibility(View.VISIBLE);
	
			if(messageLoadTask != null)
			{
				messageLoadTask.cancel(true);
			}
			
			messageLoadTask = new MessageLoadTask();
			messageLoadTask.execute(0);
			break;
		case 1: //News
			progressBar2.setVisibility(View.VISIBLE);
			if(messageLoadTask != null)
			{
				messageLoadTask.cancel(true);
			}
			
			messageLoadTask = new MessageLoadTask();
			messageLoadTask.execute(1);
			break;
	  }
 }
	
/*************************************************************************************************************************************************
 *                                                           Async Task View
 **************************************************************************************************************************************************/
	
	private class MessageLoadTask extends AsyncTask<Integer, Integer, ArrayList<Map>>
	{
		/**
		 * Set in doInBackground and read in onPostExecute, so the result is drawn for the tab that
		 * was requested.
		 */
		int currentTab = 0;
		ArrayList<Map> arrayList = null;

		@Override
		protected ArrayList<Map> doInBackground(Integer... params) {
			// execute is always called with exactly one value, so params[0] is present.
			currentTab = params[0];
			switch (currentTab) {
			case 0:
				// The message tab shows the visited restaurant's board while visiting and the
				// player's own board at home; the news tab always shows the player's own
				// restaurant.
				if(!mMainActivity.getCurrentHall().isVisiting()){
					arrayList = getCommentInfo(mMainActivity.getRestaurantInfo().restaurant_id);
				}else{
					arrayList = getCommentInfo(mMainActivity.getVisitedRestaurantId());
				}
				break;
			case 1:
				arrayList = getTraceInfo(mMainActivity.getRestaurantInfo().restaurant_id);
				break;
			}
			// onProgressUpdate runs on the UI thread and hides the matching spinner before
			// onPostExecute draws the rows. A tab value other than 0 or 1 leaves arrayList null
			// and draws nothing.
			publishProgress(currentTab);
			return arrayList;
		}

		@Override
		protected void onProgressUpdate(Integer... params)
		{
			switch(params[0])
			{
			case 0:
				progressBar1.setVisibility(View.GONE);
				break;
			case 1:
				progressBar2.setVisibility(View.GONE);
				break;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Map> listMap)
		{
			// A null listMap, which the fetch methods return on a "timeout" response, makes the
			// view methods show their error label instead of rows.
			switch(currentTab)
			{
			case 0:
				messageTabView(listMap);
				break;
			case 1:
				newsTabView(listMap);
				break;
			}
		}
	}

/*************************************************************************************************************************************************
 *                                                           message Tab View layout
 **************************************************************************************************************************************************/
	private void messageTabView(ArrayList<Map> commentList) {
		// Null shows the network error. An empty list hides the error and adds no rows.
		if(commentList == null){
			messageError.setVisibility(View.VISIBLE);
			return;
		}
		messageError.setVisibility(View.INVISIBLE);
		String restaurant_name = null;
		String comment = null;
		String comment_time = null;
		String write_time = null;
		String avatar_name_root = null;
		
		final LinearLayout.LayoutParams add_messageInfo = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < commentList.size(); i++){
			 final View view = android.view.View.inflate(mMainActivity, R.layout.message_list, null);
			 LinearLayout messageLayout = (LinearLayout)view.findViewById(R.id.messageLayout);
			 LinearLayout newsLayout = (LinearLayout)view.findViewById(R.id.newsLayout);
			 ImageView visitorPhoto = (ImageView)view.findViewById(R.id.visitorPhoto);
			 TextView visitorName = (TextView)view.findViewById(R.id.visitorName);
			 TextView visitorMessage = (TextView)view.findViewById(R.id.visitorMessage);
			 TextView visitorDate = (TextView)view.findViewById(R.id.visitDate);
			 TextView newsDate = (TextView)view.findViewById(R.id.newsDate);
			 ImageButton visitorVisitBtn = (ImageButton)view.findViewById(R.id.visitorVisitBtn);
			 ImageButton visitorDeleteBtn = (ImageButton)view.findViewById(R.id.visitorDeleteBtn);
			 ImageButton newsVisitBtn = (ImageButton)view.findViewById(R.id.newsVisitBtn);
			
			 // Each map must hold restaurant_name, commenter_id, comment, comment_time and id; a
			 // missing key makes toString throw a NullPointerException here, which nothing in this
			 // method catches.
			 restaurant_name = commentList.get(i).get("restaurant_name").toString();
			 final String commenter_id = commentList.get(i).get("commenter_id").toString();
			 comment = commentList.get(i).get("comment").toString();
			 comment_time = commentList.get(i).get("comment_time").toString().substring(0,10);
			 // The date is rebuilt from characters 0–3, 5–6 and 8–9 joined by dashes, so a
			 // "YYYY?MM?DD..." value becomes "YYYY-MM-DD" whatever sits at positions 4 and 7.
			 // comment_time must be at least 10 characters long or substring throws.
			 write_time = comment_time.substring(0,4) + "-" + comment_time.substring(5,7) + "-" + comment_time.substring(8,10);
			 final String id = commentList.get(i).get("id").toString();
			 
				try{
					avatar_name_root = commentList.get(i).get("avatar_name_root").toString();
					// The avatar value is parsed and zero-padded to four digits: "2" becomes
					// "0002" and "12" becomes "0012", which falls to the default photo below. A
					// missing or non-numeric value falls back to "0000".
					avatar_name_root = String.format("%04d", Integer.parseInt(avatar_name_root));
		    	} catch(Exception e)
				{
		    		avatar_name_root = "0000";
		    		e.printStackTrace();
				}

			// No visit button for own comments
			if (mMainActivity.getRestaurantInfo().restaurant_id == Integer.valueOf(commenter_id)) {
				visitorVisitBtn.setVisibility(View.INVISIBLE);
				newsVisitBtn.setVisibility(View.INVISIBLE);
			}
			  
			 if(avatar_name_root.equals("0000")){
			  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male);;
			 }else if(avatar_name_root.equals("0001")){
			  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_female);
			 }else if(avatar_name_root.equals("0002")){
			  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male2);
			 }else if(avatar_name_root.equals("0003")){
			  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_female2);
			 }else{
			  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male);;
			 }
			  
			 visitorName.setText(restaurant_name);
			 visitorMessage.setText(comment);
			  
			 // At home the row's messageLayout part is shown with visitorDate; while visiting the
			 // newsLayout part is shown with newsDate instead.
			 if(!mMainActivity.getCurrentHall().isVisiting()){
			  messageLayout.setVisibility(View.VISIBLE);
			  newsLayout.setVisibility(View.INVISIBLE);
			  visitorDate.setText(write_time);
			 }else{
			  messageLayout.setVisibility(View.INVISIBLE);
			  newsLayout.setVisibility(View.VISIBLE);
			  newsDate.setText(write_time);
			 }
			 
			// Read once per row and passed to visitFriend, which compares it with the target's
			// name to tell a visit home from a visit elsewhere.
			final String myRestaurantName = mHall.getMainActivity().getRestaurantInfo().name;
			newsVisitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.playSound(SoundType.ButtonSound);

					// getFriendRestaurantInfo shows its own toast and returns false on any
					// failure. On true, mFriendRestaurantInfo holds the restaurant with this
					// commenter's id.
					if (!getFriendRestaurantInfo(Integer.parseInt(commenter_id))) {
						return;
					}

					// The raw popularity is turned into a level by the HUD before it is passed on.
					int friend_popularty = mFriendRestaurantInfo.popularity;
					int friend_popularity_level = mMainActivity.getHUD().getFriendPopularityLevel(
							friend_popularty);
					
					visitFriend(myRestaurantName, mFriendRestaurantInfo,
							friend_popularity_level);
				}
			});
			  
			 visitorVisitBtn.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  mMainActivity.playSound(SoundType.ButtonSound);

				  // Same steps as the newsVisitBtn handler above; the two buttons sit in the two
				  // row variants chosen by the visiting flag.
				  if (!getFriendRestaurantInfo(Integer.parseInt(commenter_id))) {
					  return;
				  }
				  int friend_popularty = mFriendRestaurantInfo.popularity;
				  int friend_popularity_level = mMainActivity.getHUD().getFriendPopularityLevel(friend_popularty);
				  visitFriend(myRestaurantName, mFriendRestaurantInfo,friend_popularity_level);
			  }
			 });
			  
			 visitorDeleteBtn.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			   // The server-side removal runs on a worker thread and finishes before the row is
			   // dropped on the UI thread. A failed request is only logged, so the row disappears
			   // either way.
			   new Thread(new Runnable() {
				   public void run() {
					   removeCommentInfo(Integer.parseInt(id));
					   mMainActivity.runOnUiThread(new Runnable() {
						   public void run() {
							   // view is the final captured for this row, so only that row is
							   // removed and the list is not reloaded.
							   messageScrollLayout.removeView(view);
						   }
					   });
				   }
			   }).start();
			   mMainActivity.playSound(SoundType.ButtonSound);
			  }
			 });
			 messageScrollLayout.addView(view, add_messageInfo);  
		  }   
	}
/*************************************************************************************************************************************************
 *                                                           news Tab View layout
 **************************************************************************************************************************************************/
		private void newsTabView(ArrayList<Map> traceList) {
			// Same handling as messageTabView: null shows the news error, and an empty list only
			// hides it.
			if(traceList == null){
				newsError.setVisibility(View.VISIBLE);
				return;
			}
			newsError.setVisibility(View.INVISIBLE);
			 String restaurant_name = null;
			 String trace_type = null;
			 String visitor_time = null;
			 String write_time = null;
			 String avatar_name_root = null;
			 // Index 0 is used for trace_type "1" and index 1 for any other type, so the array
			 // needs at least two entries.
			 String[] str_vistor_msg = getResources().getStringArray(R.array.message_popup_text_vistor_msg);  
			 final LinearLayout.LayoutParams add_newsInfo = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			 for (int i = 0; i < traceList.size(); i++){
				 View view = android.view.View.inflate(mMainActivity, R.layout.message_list, null);
				 LinearLayout messageLayout = (LinearLayout)view.findViewById(R.id.messageLayout);
				 LinearLayout newsLayout = (LinearLayout)view.findViewById(R.id.newsLayout);
				 ImageView visitorPhoto = (ImageView)view.findViewById(R.id.visitorPhoto);
				 TextView visitorName = (TextView)view.findViewById(R.id.visitorName);
				 TextView visitorMessage = (TextView)view.findViewById(R.id.visitorMessage);
				 TextView newsDate = (TextView)view.findViewById(R.id.newsDate);
				 ImageButton newsVisitBtn = (ImageButton)view.findViewById(R.id.newsVisitBtn);

				 try{
				 // A row whose restaurant_name key is missing throws a NullPointerException here,
				 // which is caught so the row is skipped. The view already inflated for it is
				 // simply never added.
				 if(traceList.get(i).get("restaurant_name").toString() == null)
				  continue;
			 	 }catch(NullPointerException  e){
			 		e.printStackTrace();
			 		continue;
			 	   }
				 
				 restaurant_name = traceList.get(i).get("restaurant_name").toString();
			  	 // visitor_id, trace_type and visit_time must be present or toString throws.
			  	 // visit_time gets the same 10-character date rebuilding as comment_time.
			  	 final String visitor_id = traceList.get(i).get("visitor_id").toString();
			  	 trace_type = traceList.get(i).get("trace_type").toString();
			 	 visitor_time = traceList.get(i).get("visit_time").toString().substring(0,10);
				 write_time = visitor_time.substring(0,4) + "-" + visitor_time.substring(5,7) + "-" + visitor_time.substring(8,10);
				 
				 try{
						avatar_name_root = traceList.get(i).get("avatar_name_root").toString();
						avatar_name_root = String.format("%04d", Integer.parseInt(avatar_name_root));
			    	} catch(Exception e)
					{
			    		avatar_name_root = "0000";
			    		e.printStackTrace();
					}
				 
				 if(avatar_name_root.equals("0000")){
					  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male);;
				 }else if(avatar_name_root.equals("0001")){
					  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_female);
				 }else if(avatar_name_root.equals("0002")){
					  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male2);
				 }else if(avatar_name_root.equals("0003")){
					  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_female2);
				 }else{
					  visitorPhoto.setBackgroundResource(R.drawable.visitor_photo_male);;
				 }
				 
				 visitorName.setText(restaurant_name);

				 if(trace_type.equals("1")){
				  visitorMessage.setText(restaurant_name + " " + str_vistor_msg[0]);
				 }else{
				  visitorMessage.setText(restaurant_name +  " " + str_vistor_msg[1]);
				 }
				// News rows always use the newsLayout part, whether or not the player is visiting.
				messageLayout.setVisibility(View.INVISIBLE);
				newsLayout.setVisibility(View.VISIBLE);
				newsDate.setText(write_time);
			 
				final String myRestaurantName = mHall.getMainActivity().getRestaurantInfo().name;
				// Unlike message rows, news rows never hide the visit button.
				newsVisitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMainActivity.playSound(SoundType.ButtonSound);
						if (!getFriendRestaurantInfo(Integer.parseInt(visitor_id))) {
							return;
						}
						int friend_popularty = mFriendRestaurantInfo.popularity;
						int friend_popularity_level = mMainActivity.getHUD().getFriendPopularityLevel(friend_popularty);
						visitFriend(myRestaurantName, mFriendRestaurantInfo,friend_popularity_level);
					}
				});
			  newsScrollLayout.addView(view, add_newsInfo);  
		  }
	}
		
	/**
	 * Saves the game and shows the loading popup first. Then a Runnable on the update thread sends
	 * an empty Message to a Handler built here with no Looper argument. The Handler is therefore
	 * bound to the calling thread, the UI thread for these click handlers, so handleMessage runs
	 * back on the UI thread after that Runnable has run.
	 */
	private void visitFriend(final String myRestaurantName,final RestaurantInfo visitRestaurantInfo,final int friend_popularity_level) {

		mMainActivity.saveGame();
		mMainActivity.showVisitloadingPopup();
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				close();
				// Targets are compared by name, not id. While visiting, picking the player's own
				// restaurant calls leaveVisiting. Picking another restaurant loads its context and
				// changes the visit settings only when its id differs from the restaurant already
				// being visited. At home, picking the player's own restaurant does nothing but
				// close the popup.
				if(mMainActivity.getCurrentHall().isVisiting()){
					if(!myRestaurantName.equals(visitRestaurantInfo.name)){
						boolean result = mHall.getFriendGmContext(visitRestaurantInfo);
					    if(result){
						int currentRestarantId = mMainActivity.getVisitedRestaurantId();
						if(currentRestarantId != visitRestaurantInfo.restaurant_id){
							mMainActivity.setVisitSetting(visitRestaurantInfo,visitRestaurantInfo.name, visitRestaurantInfo.level, friend_popularity_level,
								mMainActivity.getHUD().getMyPopularityLevel(),visitRestaurantInfo.restaurant_id,visitRestaurantInfo.avatar_name);
						}
					  }
					}else{
						mMainActivity.leaveVisiting();
					}
				}else{
					if(!myRestaurantName.equals(visitRestaurantInfo.name)){
						boolean result = mHall.getFriendGmContext(visitRestaurantInfo);
						if(result){
							mMainActivity.setVisitSetting(visitRestaurantInfo,visitRestaurantInfo.name, visitRestaurantInfo.level, friend_popularity_level,
								mMainActivity.getHUD().getMyPopularityLevel(),visitRestaurantInfo.restaurant_id,visitRestaurantInfo.avatar_name);
						}
					}
				}
				// The loading popup is hidden on every path, including when getFriendGmContext
				// returns false.
				mMainActivity.hideVisitLoadingPopup();
			}
		};

		mMainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * The server response is ignored and network errors are only logged, so a failed post shows up
	 * only as a missing comment after the reload.
	 */
	private void putCommentInfo(int mRestaurant, int mCommenter, String mComment) {       
        try {
        	HttpRequestBase request = mGoldenMenuApiRequest.getRequestForPutComment(
        			mRestaurant,  mCommenter, mComment);
        	mGoldenMenuApiRequest.httpRequest(request) ;
         } catch (ClientProtocolException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }  
     }
	
	private ArrayList<Map> getTraceInfo(int mRestaurant_id) {    	
		// Stays "" if the request throws, and that empty string still goes to the parser; only the
		// exact response "timeout" returns null.
		String response ="";
        try {
        	HttpRequestBase request = mGoldenMenuApiRequest.getRequestForGetTrace(mRestaurant_id);
        	response = mGoldenMenuApiRequest.httpRequest(request) ;
        	if (response.equals("timeout"))
				return null;
    		} catch (ClientProtocolException e) {
           e.printStackTrace();
         } catch (IOException e) {
           e.printStackTrace();
         }    
         GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response);
         return xmlParser.getTraceInfo();
     }
	
	/**
	 * Same flow as getTraceInfo, using the comment request and getCommentInfo on the parser.
	 */
	private ArrayList<Map> getCommentInfo(int m_restaurantId) {    	
		String response ="";
        try {
        	HttpRequestBase request = mGoldenMenuApiRequest.getRequestForGetComment(m_restaurantId);
        	response = mGoldenMenuApiRequest.httpRequest(request) ;
        	if (response.equals("timeout")) 
				return null;
         } catch (ClientProtocolException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }    
         GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response); 
         return xmlParser.getCommentInfo();
		
     }
	
	/**
	 * Called from the delete button's worker thread. Errors are only logged, and the row is
	 * removed either way.
	 */
	private void removeCommentInfo(int comment_id) {       
        try {	
        	HttpRequestBase request_receive_list =mGoldenMenuApiRequest.getRequestForRemoveComment(
        			 comment_id);
        	mGoldenMenuApiRequest.httpRequest(request_receive_list);

         } catch (ClientProtocolException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }  
     }
	/**
	 * Performs the request on the calling thread and reads the result field of the reply. "OK"
	 * stores the parsed restaurant in mFriendRestaurantInfo and returns true. "Fail" shows a
	 * "restaurant not found" toast, and any other value a network-failure toast; both return
	 * false. If the request throws, the empty response is parsed and lands in one of these
	 * branches.
	 */
	private boolean getFriendRestaurantInfo( int restaurant_db_id) {
		String  response="";
        try {
        	HttpRequestBase request = mGoldenMenuApiRequest.getRequestForGetRestaurantInfo(restaurant_db_id);
            response = mGoldenMenuApiRequest.httpRequest(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        GoldenMenuApiResponse goldenMenuApiResponse = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response);
		
		String resultValue = goldenMenuApiResponse.reqeustResult();
		boolean retValue = false;
		if(resultValue.equals("OK")){
			mFriendRestaurantInfo = goldenMenuApiResponse.getRestaurantInfoToLocalDB();
			retValue = true;
		}else if(resultValue.equals("Fail")){
			Toast.makeText((GoldenMenuApplication) getContext().getApplicationContext(), getResources().getString(R.string.message_popup_text_restaurant_not_exist), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText((GoldenMenuApplication) getContext().getApplicationContext(), getResources().getString(R.string.message_popup_text_network_fail), Toast.LENGTH_SHORT).show();
		}
		return retValue;
	}	
}
