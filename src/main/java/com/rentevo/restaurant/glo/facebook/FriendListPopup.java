/*
 * Shows a two-tab popup of Facebook friends, built from a Graph response whose "data" entries are
 * split by whether they carry an "installed" key. Each tab loads its friends on a background
 * AsyncTask that downloads every photo, then inflates one row per friend on the UI thread. The
 * search box filters only the second tab, using the searchableFriend* lists that FriendView fills.
 * The share button and each row's button start WallDialogLoadTask, which fetches a picture and
 * opens a "feed" dialog. PostDialogListener then clears mShareBtnClicked or checks through
 * comparePostTime whether a daily reward popup should open.
 */
package com.rentevo.restaurant.glo.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.util.AnimationUtil;
import com.rentevo.restaurant.glo.util.HangulUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListPopup extends LinearLayout{

	private static final String TAG = "FriendListPopup";
	
	/**
	 * Filled once in the constructor: entries with an "installed" key go to jsonAppFriendArray and
	 * all others to jsonFriendArray. The two load tasks read them from background threads.
	 */
	protected JSONArray jsonAppFriendArray = new JSONArray();
	protected JSONArray jsonFriendArray = new JSONArray();
	protected JSONArray jsonArray;
	
	/**
	 * Set to "graph" in the constructor, so the "pic_square" and "uid" branches in the load tasks
	 * run only if this value changes.
	 */
	protected String graph_or_fql;
	
	protected ListView friendsList;

	private ImageView closeBtn = null;
	
	private ProgressBar appFriendProgress = null;
	private ProgressBar friendProgress = null;
	private EditText friendName = null;
	private ImageButton shareBtn = null;

	private LinearLayout randomScrollLayout = null;
	private LinearLayout visitScrollLayout = null;
	
	/**
	 * Parallel lists of the friends shown in the first tab: AppFriendView appends to them, and
	 * addChildView case 0 clears them before a reload.
	 */
	private ArrayList<Bitmap> friendPhotoList = new ArrayList<Bitmap>();
	private ArrayList<String> friendNameList = new ArrayList<String>();
	private ArrayList<Long> friendIdList = new ArrayList<Long>();
	
	private ArrayList<Bitmap> searchableFriendPhotos = new ArrayList<Bitmap>();
	private ArrayList<String> searchableFriendNames = new ArrayList<String>();
	private ArrayList<Long> searchableFriendIds = new ArrayList<Long>();

	private MainActivity mMainActivity;
	private AnimationUtil animationUtil = null;

	private TabHost mTabHost = null;
	/**
	 * 0 means the "random" tab and 1 means the "visit" tab. This is not the tab widget index,
	 * where "visit" is child 2 because the divider sits at 1.
	 */
	private int current_tab = 0;

	private ProgressDialog mSpinner;
	/**
	 * Each field keeps the latest task of its kind, so a new request can cancel the one still
	 * running.
	 */
	private FriendListLoadTask friendListLoadTask;
	private MyFriendListLoadTask myfriendListLoadTask;
	private WallDialogLoadTask mWallDialogLoadTask;
	
	private String searchKeyword;
	/**
	 * Set only by the share button. PostDialogListener reads it so that posts to the user's own
	 * wall skip the reward check that friend posts go through.
	 */
	private boolean mShareBtnClicked = false;
	private boolean isTabClick = false;
	
	//facebook
	private String caption = "";
	
	/**
	 * Sent as the "link" field of every feed dialog built in WallDialogLoadTask.
	 */
	private String link_URL = "http://www.facebook.com/pages/SampleGame/100000000000000#";

	@SuppressWarnings({ "unused", "deprecation", "serial" })
	public FriendListPopup(MainActivity context, String response,
			String method) {
		super(context);
		
		mMainActivity = context;

		// One dialog is shared by every post trigger. It is shown on click and hidden in
		// WallDialogLoadTask.onPostExecute on both outcomes.
		mSpinner = new ProgressDialog(mMainActivity);				
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(infService);
		// attachToRoot is true, so the layout's views become children of this LinearLayout, and
		// the findViewById calls below can be made on this view.
		li.inflate(R.layout.facebook_friends_list_popup, this, true);
		
		this.animationUtil = new AnimationUtil(mMainActivity);
						
		String myName = ((GoldenMenuApplication)mMainActivity.getApplicationContext()).getFacebookMyName();
		// The user's name appears twice in the caption. The caption is used only when posting to a
		// friend, that is when friendId is not 0.
		caption = myName + getResources().getString(R.string.facebook_post_friendwall_comment1) + myName + getResources().getString(R.string.facebook_post_friendwall_comment2);
		
		mTabHost = (TabHost)findViewById(R.id.tabHost);
		// The TabHost is found by id rather than hosted by a TabActivity, so setup() must run
		// before makeTab adds any tab.
		mTabHost.setup();
		makeTab();

		randomScrollLayout = (LinearLayout) findViewById(R.id.myFriendScroll);
		visitScrollLayout = (LinearLayout) findViewById(R.id.friendScroll);
		friendName = (EditText) findViewById(R.id.searchFriendName);
		appFriendProgress = (ProgressBar) findViewById(R.id.progressBar1);
		friendProgress = (ProgressBar) findViewById(R.id.progressBar2);
		shareBtn = (ImageButton) findViewById(R.id.shareBtn);
		
		closeBtn = (ImageView) findViewById(R.id.facebook_friend_Close_Btn);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(MainActivity.SoundType.TabSound);
				mShareBtnClicked = true;				
				mSpinner.show();
				if(mWallDialogLoadTask != null)
					mWallDialogLoadTask.cancel(true);
				mWallDialogLoadTask = new WallDialogLoadTask();
				// Passing 0 as the friend id makes WallDialogLoadTask leave out "to" and use the
				// my-wall caption.
				mWallDialogLoadTask.execute(0L);
			}
		});
		
		
		friendName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Set by addChildView just before it clears the box, so that single
					// programmatic change is consumed here without filtering.
					if(isTabClick){
						isTabClick = false;
					} else {
						searchKeyword = s.toString();
						displayList();
					}
				} catch (Exception e) {
					// Any failure while filtering is logged, and the list stays as it was.
					Log.e("", e.getMessage(), e);
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		graph_or_fql = "graph";

		try {
			if (graph_or_fql.equals("graph")) {
				// A Graph response is an object whose friends sit in its "data" array. The else
				// branch expects a bare array.
				jsonArray = new JSONObject(response).getJSONArray("data");
			} else {
				jsonArray = new JSONArray(response);
			}
		} catch (JSONException e) {
			showToast("Error: " + e.getMessage());
			// On a parse error the constructor stops here. The listeners are already attached, but
			// no tab loads and the open animation never runs.
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Only the presence of the key counts, not its value. An entry that fails to read
				// is logged and left out of both arrays.
				if (jsonArray.getJSONObject(i).has("installed")) {
					jsonAppFriendArray.put(jsonArray.getJSONObject(i));
				} else {
					jsonFriendArray.put(jsonArray.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// current_tab is still 0 here, so only the first tab loads now. The visit tab loads when
		// it is first selected.
		addChildView(current_tab);
		
		startOpenAnimation();
	}

	/**
	 * Called on each user edit of the search box. It filters the searchable lists into fresh
	 * parallel lists and hands them to SearchFriendView, which rebuilds the visit tab.
	 */
	private void displayList(){

		friendProgress.setVisibility(View.VISIBLE);
		boolean isAdd = false;
		
		ArrayList<String> searchNameList = new ArrayList<String>();
		ArrayList<Bitmap> searchPhotoList = new ArrayList<Bitmap>();
		ArrayList<Long> searchIdList = new ArrayList<Long>();
		
		// The three searchableFriend* lists are parallel: index i in each refers to the same
		// friend. They are filled only by FriendView, so before the "visit" tab has loaded, this
		// shows nothing.
		for (int i = 0; i < searchableFriendNames.size(); i++) {

			isAdd = false;

			// A null, empty or all-whitespace keyword keeps every friend, so clearing the box
			// shows the full list again.
			if (searchKeyword == null || "".equals(searchKeyword.trim())) {
				isAdd = true;
			} else {
				// The keyword must appear as a substring of the string that HangulUtils returns
				// for this name and keyword. An exact-case substring of a name can match only if
				// that string keeps the name's text.
				String iniName = HangulUtils.getHangulInitialSound(searchableFriendNames.get(i), searchKeyword);
				if (iniName.indexOf(searchKeyword) >= 0) {
					isAdd = true;
				}
			}
			if(isAdd){
				searchNameList.add(searchableFriendNames.get(i));
				searchPhotoList.add(searchableFriendPhotos.get(i));
				searchIdList.add(searchableFriendIds.get(i));
			}
		}
		SearchFriendView(searchPhotoList, searchNameList, searchIdList);
		// The rows built from these lists keep no reference to them, because each click listener
		// captured its own friendId, so clearing them does not affect what is shown.
		searchNameList.clear();
		searchPhotoList.clear();
		searchIdList.clear();
	}
	
	/**
	 * Builds three tabs in widget order 0 "random", 1 "divider" and 2 "visit". The divider reuses
	 * the first tab's content and exists only as a spacer.
	 */
	private void makeTab(){

		TabHost.TabSpec tab_divider = mTabHost.newTabSpec("divider");
		tab_divider.setIndicator(" ");
		tab_divider.setContent(R.id.Tab_My_Friend);
		mTabHost.addTab(mTabHost.newTabSpec("random").setIndicator("").setContent(R.id.Tab_My_Friend)); 
		mTabHost.addTab(tab_divider); 
		mTabHost.addTab(mTabHost.newTabSpec("visit").setIndicator("").setContent(R.id.Tab_Friend));
		
		mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.social_facebook_myfiend);
		mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.social_facebook_friend);
		
		// Even indices (0 and 2) are the real tabs, 100 wide. Index 1 is the divider, 20 wide,
		// unclickable and given the divider image. All three are 77 high, in layout-param pixels.
		for(int i=0; i<mTabHost.getTabWidget().getChildCount(); i++) 
		{
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 77;
			
			if(i%2==0){
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 100;
			} else {
				mTabHost.getTabWidget().getChildAt(i).setClickable(false);
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = 20;
			}
			mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				
				// Selecting "random" only records the tab and does not reload. Each selection of
				// "visit" reloads that tab, downloading every photo again. The divider matches
				// neither branch.
				if (tabId.equals("random")) {
					current_tab = 0;
				} else if (tabId.equals("visit")) {
					current_tab = 1;
					addChildView(current_tab);
				}			
				mMainActivity.playSound(MainActivity.SoundType.TabSound);
			}
		});
	}

	/**
	 * The visit list is emptied for either tab. In the shown code, case 0 is reached only from the
	 * constructor and case 1 only from the tab listener.
	 */
	protected void addChildView(int current_tab) {
		
		visitScrollLayout.removeAllViews();
		
		switch(current_tab){
		case 0:
			appFriendProgress.setVisibility(View.VISIBLE);
			
			friendPhotoList.clear();
			friendIdList.clear();
			friendNameList.clear();
			// The old task's loop never checks isCancelled, so it keeps downloading. Because it is
			// cancelled, AsyncTask does not deliver its result to onPostExecute.
			if(myfriendListLoadTask != null)
				myfriendListLoadTask.cancel(true);
			myfriendListLoadTask = new MyFriendListLoadTask();
			myfriendListLoadTask.execute(0);
			break;
		case 1:
			// The flag makes the TextWatcher skip the change caused by the next line. Clearing the
			// box then does not run displayList against the searchableFriend* lists, which are
			// cleared just below and refilled only when FriendListLoadTask finishes.
			isTabClick = true;
			friendName.setText("");
			friendProgress.setVisibility(View.VISIBLE);	
			// The search box stays disabled until FriendListLoadTask.onPostExecute runs, so no
			// filtering happens against half-filled lists.
			friendName.setEnabled(false);
			
			searchableFriendPhotos.clear();
			searchableFriendIds.clear();
			searchableFriendNames.clear();
			if(friendListLoadTask != null)
				friendListLoadTask.cancel(true);
			friendListLoadTask = new FriendListLoadTask();
			friendListLoadTask.execute(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the toast to the UI thread, so this method can be called from any thread.
	 */
	public void showToast(final String msg) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Appends one row per friend to the first tab without clearing it first. Each row shows the
	 * visit button, which opens a post dialog for that friend. The photo and name lists are read
	 * at the same index as the id list, so they must be at least as long.
	 */
	private void AppFriendView(ArrayList<Bitmap> installFriendPhotoList, ArrayList<String> installFriendNameList, ArrayList<Long> installFriendIdList) {

		appFriendProgress.setVisibility(View.GONE);

		View view = null;
		ImageView randomFriendGender = null;
		TextView randomFriendId = null;
		ImageButton randomFriendVisit = null;		
		ImageButton facebookSend = null;
		LinearLayout.LayoutParams add_friendInfo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < installFriendIdList.size(); i++) {
			view = View.inflate(mMainActivity,
					R.layout.facebook_friend_list, null);
			randomFriendGender = (ImageView) view.findViewById(R.id.inviteFriendPhoto);
			randomFriendId = (TextView) view.findViewById(R.id.inviteFriendID);
			randomFriendVisit = (ImageButton) view.findViewById(R.id.inviteFriendVisitBtn);						
			facebookSend = (ImageButton) view.findViewById(R.id.facebookSend);

			randomFriendVisit.setVisibility(View.VISIBLE);
			facebookSend.setVisibility(View.GONE);

			randomFriendGender.setImageBitmap(installFriendPhotoList.get(i));
			randomFriendId.setText(installFriendNameList.get(i));
			randomScrollLayout.addView(view, add_friendInfo);

			// Copied into a final local so each row's listener posts to its own friend, not to the
			// last one in the loop.
			final long friendId = installFriendIdList.get(i);
			randomFriendVisit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					mSpinner.show();
					if(mWallDialogLoadTask != null)
						mWallDialogLoadTask.cancel(true);
					
					mWallDialogLoadTask = new WallDialogLoadTask();
					mWallDialogLoadTask.execute(friendId);
					
				}
			});
			
			friendIdList.add(installFriendIdList.get(i));
			friendNameList.add(installFriendNameList.get(i));
			friendPhotoList.add(installFriendPhotoList.get(i));
		}
	}

	/**
	 * Each call rebuilds the visit list from the filtered lists only. The searchableFriend* lists
	 * are left unchanged.
	 */
	private void SearchFriendView(ArrayList<Bitmap> searchPhotoList, ArrayList<String> searchNameList, ArrayList<Long> searchIdList) {

		friendProgress.setVisibility(View.GONE);
		visitScrollLayout.removeAllViews();

		View view = null;
		ImageView randomFriendGender = null;
		TextView randomFriendId = null;
		ImageButton randomFriendVisit = null;		
		ImageButton facebookSend = null;
		
		LinearLayout.LayoutParams add_friendInfo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < searchNameList.size(); i++) {
			view = View.inflate(mMainActivity, R.layout.facebook_friend_list, null);
			randomFriendGender = (ImageView) view.findViewById(R.id.inviteFriendPhoto);
			randomFriendId = (TextView) view.findViewById(R.id.inviteFriendID);
			randomFriendVisit = (ImageButton) view.findViewById(R.id.inviteFriendVisitBtn);	
			facebookSend = (ImageButton) view.findViewById(R.id.facebookSend);

			// Search results use the send button, as FriendView rows do. Only first-tab rows show
			// the visit button.
			randomFriendVisit.setVisibility(View.GONE);		
			facebookSend.setVisibility(View.VISIBLE);
						
			randomFriendGender.setImageBitmap(searchPhotoList.get(i));
			randomFriendId.setText(searchNameList.get(i));
			visitScrollLayout.addView(view, add_friendInfo);

			final long friendId = searchIdList.get(i);
			
			facebookSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					mSpinner.show();					
					if(mWallDialogLoadTask != null)
						mWallDialogLoadTask.cancel(true);
					
					mWallDialogLoadTask = new WallDialogLoadTask();
					mWallDialogLoadTask.execute(friendId);
					
				}
			});
		}
	}
	
	/**
	 * Unlike SearchFriendView, this also records each shown friend in the searchableFriend* lists
	 * that displayList filters.
	 */
	private void FriendView(ArrayList<Bitmap> uninstallFriendPhotoList, ArrayList<String> uninstallFriendNameList, ArrayList<Long> uninstallFriendIdList) {

		friendProgress.setVisibility(View.GONE);

		View view = null;
		ImageView randomFriendGender = null;
		TextView randomFriendId = null;
		ImageButton randomFriendVisit = null;		
		ImageButton facebookSend = null;
		
		LinearLayout.LayoutParams add_friendInfo = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < uninstallFriendIdList.size(); i++) {

			// for invite facebook friends...
			view = View.inflate(mMainActivity, R.layout.facebook_friend_list, null);
			randomFriendGender = (ImageView) view.findViewById(R.id.inviteFriendPhoto);
			randomFriendId = (TextView) view.findViewById(R.id.inviteFriendID);
			randomFriendVisit = (ImageButton) view.findViewById(R.id.inviteFriendVisitBtn);	
			facebookSend = (ImageButton) view.findViewById(R.id.facebookSend);

			randomFriendVisit.setVisibility(View.GONE);
			facebookSend.setVisibility(View.VISIBLE);
			
			randomFriendGender.setImageBitmap(uninstallFriendPhotoList.get(i));
			randomFriendId.setText(uninstallFriendNameList.get(i));
			visitScrollLayout.addView(view, add_friendInfo);

			final long friendId = uninstallFriendIdList.get(i);
			facebookSend.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					mMainActivity.playSound(MainActivity.SoundType.ButtonSound);
					mSpinner.show();
					if(mWallDialogLoadTask != null)
						mWallDialogLoadTask.cancel(true);
					
					mWallDialogLoadTask = new WallDialogLoadTask();
					mWallDialogLoadTask.execute(friendId);
					
				}
			});
			// Added after the row is built, in the same order, so index i of each searchable list
			// matches the i-th row of the unfiltered list.
			searchableFriendPhotos.add(uninstallFriendPhotoList.get(i));
			searchableFriendNames.add(uninstallFriendNameList.get(i));
			searchableFriendIds.add(uninstallFriendIdList.get(i));
		}
	}

	/**
	 * Returns the last entry whose "name" equals friendName exactly, because the loop never
	 * breaks. With two entries named "Kim" it returns the second, and with no match it returns a
	 * new empty JSONObject. A null friendName throws NullPointerException.
	 */
	private JSONObject searchFriend(JSONArray pJsonArray, String friendName) { 

		JSONObject friendObject = new JSONObject();

		for (int i = 0; i < pJsonArray.length(); i++) {
			try {
				if(friendName.equals(pJsonArray.getJSONObject(i).getString("name")))
					friendObject = pJsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return friendObject;
	}
	
	/**
	 * This downloads the app image and re-encodes it as PNG, so the quality argument has no
	 * effect. It returns null when the URL fails, the download fails or decoding gives no bitmap.
	 * A null picture is caught as a NullPointerException.
	 */
	private byte[] getFbPictureImage(){
		byte[] data = null;
		Bitmap picture = null;
		try {
			// The "facebook.picture" system property, if set, replaces the built-in address.
			URL img_value = new URL(System.getProperty("facebook.picture", "https://fbcdn-photos-a.akamaihd.net/photos-ak-snc7/v85005/206/YOUR_APP_ID/app_1_YOUR_APP_ID_1065573354.gif"));
			InputStream in = img_value.openConnection().getInputStream();
			try {
				picture = BitmapFactory.decodeStream(in);
			} finally {
				// The finally block closes the stream even when decoding throws.
				in.close();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, baos);
			data = baos.toByteArray();
			baos.close();
		}catch(IOException e){
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Runs on a background thread and builds photo, name and id lists for the non-installed
	 * friends. onPostExecute passes them to FriendView.
	 */
	private class FriendListLoadTask extends AsyncTask<Integer, Integer, Integer> {

		ArrayList<Bitmap> uninstallFriendPhotoList = null;
		ArrayList<String> uninstallFriendNameList = null;
		ArrayList<Long> uninstallFriendIdList = null;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			if (jsonFriendArray.length() != 0) {

				uninstallFriendPhotoList = new ArrayList<Bitmap>();
				uninstallFriendNameList = new ArrayList<String>();
				uninstallFriendIdList = new ArrayList<Long>();
				
				for (int i = 0; i < jsonFriendArray.length(); i++) {
					try {
						Bitmap bm = null;
						if(graph_or_fql.equals("graph")){
							String url = jsonFriendArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
							bm = Utility.getBitmap(url);
						}else{
							bm = Utility.getBitmap(jsonFriendArray.getJSONObject(i).getString("pic_square"));
						}						
						String name = jsonFriendArray.getJSONObject(i).getString("name");
						long friendId = 0;
						if(graph_or_fql.equals("graph")){
							friendId = jsonFriendArray.getJSONObject(i).getLong("id");
						}else{
							friendId = jsonFriendArray.getJSONObject(i).getLong("uid");
						}
						// All three values are read before any list is changed, so an entry that
						// throws JSONException adds nothing and the lists stay parallel. A failed
						// download may still add a null bitmap.
						uninstallFriendPhotoList.add(bm);
						uninstallFriendNameList.add(name);
						uninstallFriendIdList.add(friendId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// When jsonFriendArray is empty, the lists stay null and 0 is returned.
				// onPostExecute uses the lists only when the result is above 0.
				return uninstallFriendIdList.size();
			} else {
				return 0;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The box is re-enabled on every path, including no friends, so search is never left
			// disabled.
			friendName.setEnabled(true);
			if (isCancelled()) {
				friendProgress.setVisibility(View.GONE);
			} else {
				if (result != null && result > 0) {
					FriendView(uninstallFriendPhotoList, uninstallFriendNameList, uninstallFriendIdList);
				} else {
					friendProgress.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Same as FriendListLoadTask but for entries with "installed". Its lists are always created,
	 * so an empty array returns 0 and only hides the progress bar.
	 */
	private class MyFriendListLoadTask extends AsyncTask<Integer, Integer, Integer> {
		ArrayList<Bitmap> installFriendPhotoList = null;
		ArrayList<String> installFriendNameList = null;
		ArrayList<Long> installFriendIdList = null;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			installFriendPhotoList = new ArrayList<Bitmap>();
			installFriendNameList = new ArrayList<String>();
			installFriendIdList = new ArrayList<Long>();
			for (int i = 0; i < jsonAppFriendArray.length(); i++) {
				try {
					Bitmap bm = null;
					if(graph_or_fql.equals("graph")){
						String url = jsonAppFriendArray.getJSONObject(i).getJSONObject("picture").getJSONObject("data").getString("url");
						bm = Utility.getBitmap(url);
					}else{
						bm = Utility.getBitmap(jsonAppFriendArray.getJSONObject(i).getString("pic_square"));
					}	
					String name = jsonAppFriendArray.getJSONObject(i).getString("name");
					
					long friendId = 0;
										
					if(graph_or_fql.equals("graph")){
						friendId = jsonAppFriendArray.getJSONObject(i).getLong("id");
					}else{
						friendId = jsonAppFriendArray.getJSONObject(i).getLong("uid");
					}
					installFriendPhotoList.add(bm);
					installFriendNameList.add(name);
					installFriendIdList.add(friendId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}			
			return installFriendIdList.size();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != null && result > 0) {
				AppFriendView(installFriendPhotoList, installFriendNameList, installFriendIdList);
			} else {
				appFriendProgress.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Takes one id: 0 posts to the user's own wall and any other value posts to that friend. The
	 * picture bytes and the id are kept in fields because onPostExecute needs both.
	 */
	private class WallDialogLoadTask extends AsyncTask<Long, Integer, Integer> {
		byte[] data = null;
		long friendId = 0;
		
		@Override
		protected Integer doInBackground(Long... params) {
			// Only the first argument is read. Callers pass 0L from the share button or a friend
			// id from a row.
			friendId = params[0];
			data = getFbPictureImage();
			// The result is only a flag: null means no picture could be built, and 0 means the
			// dialog may open. A friend id is carried separately in friendId.
			return (data == null) ? null : 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {			
			if(result == null){
				mSpinner.hide();
				// When no picture bytes could be built, no dialog opens. A fixed network message
				// is shown through openCommonPopup instead.
				mMainActivity.openCommonPopup("네트워크를 확인 후\n이용해 주세요.", false);
			}else{
				mSpinner.hide();
				Bundle param = new Bundle();
				
				// A nonzero id adds "to" and the friend caption built in the constructor. Zero
				// leaves out "to", so the feed dialog targets the user's own wall with the my-wall
				// caption.
				if(friendId != 0){
					param.putString("to", String.valueOf(friendId));
					param.putString("caption", caption);
				}else{
					param.putString("caption", getResources().getString(R.string.facebook_post_mywall_comment));
				}
				param.putString("description", "");
				// The PNG bytes from getFbPictureImage go in as "picture". The other fields are
				// fixed text and link_URL.
				param.putByteArray("picture", data);
				param.putString("name", getResources().getString(R.string.facebook_post_friendwall_title));
				param.putString("link", link_URL);
				Utility.mFacebook.dialog(mMainActivity, "feed", param, new PostDialogListener());
			}
		}
	}
	
	/**
	 * A "post_id" in the result means a post was made. Own-wall posts only reset the share flag.
	 * Friend posts go through comparePostTime before the completion toast. Without a post id, the
	 * flag is reset and nothing is shown.
	 */
	public class PostDialogListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");						
			if (postId != null) {
				if(mShareBtnClicked){
					mShareBtnClicked = false;
				}else{
					comparePostTime();
				}
				showToast(getResources().getString(R.string.facebook_post_complete));
			} else {
				mShareBtnClicked = false;
			}
		}
	}
	
	/**
	 * close and startOpenAnimation differ only in the animation resource and the last argument
	 * passed to setUserAnimation.
	 */
	private void close() {

		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toleft);
		animationUtil.setUserAnimation(this, animation, 32, 2);
	}
	
	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromleft);
		animationUtil.setUserAnimation(this, animation, 32, 1);		
	}

	/**
	 * Opens the reward popup at most once per calendar day. With no stored timestamp, it stores
	 * the current time and rewards. Otherwise it rewards only if the stored date falls on an
	 * earlier day than today, and stores the new time only when it rewards.
	 */
	private void comparePostTime(){
		if(((GoldenMenuApplication)mMainActivity.getApplicationContext()).getFacebookPostTimeStamp() == null){
			((GoldenMenuApplication)mMainActivity.getApplicationContext()).setFacebookPostTimeStamp(GmContext.now("yyyy-MM-dd HH:mm:ss"));
			mMainActivity.openFacebookRewardPopup();
		}else{
			Time postTimeStamp = mMainActivity.getTime(((GoldenMenuApplication)mMainActivity.getApplicationContext()).getFacebookPostTimeStamp());
			Time now = new Time();
			now.setToNow();
			// reward once per calendar day
			boolean earlierDay = postTimeStamp.year < now.year
					|| (postTimeStamp.year == now.year && postTimeStamp.month < now.month)
					|| (postTimeStamp.year == now.year && postTimeStamp.month == now.month && postTimeStamp.monthDay < now.monthDay);
			if (earlierDay) {
				((GoldenMenuApplication)mMainActivity.getApplicationContext()).setFacebookPostTimeStamp(GmContext.now("yyyy-MM-dd HH:mm:ss"));
				mMainActivity.openFacebookRewardPopup();
			}
		}
	}
	
	// Facebook_App_Request UI event received.
	public class AppRequestsListener extends BaseDialogListener{

		@Override
		public void onComplete(Bundle values) {}

		@Override
		public void onFacebookError(FacebookError e) {}

		@Override
		public void onCancel() {}
	}
}
