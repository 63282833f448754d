/*
 * Shows a three-tab friends popup: random players, the player's own friends in pages of 20, and
 * pending invitations. Each tab load runs in an AsyncTask that makes HTTP calls through webServer,
 * parses the XML reply with GoldenMenuApiResponse, stores the list in a field, and then rebuilds
 * the rows on the UI thread in onPostExecute. Row buttons for invite, remove, accept and reject
 * pass through ApplyActionWithRestaurantId and mHandler. mHandler sets one of the m...BtnClick
 * flags and starts the matching load task, which makes the change before it reloads. Closing
 * cancels the tab tasks and plays the slide-out animation.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.api.GoldenMenuApiRequest;
import com.rentevo.restaurant.glo.api.GoldenMenuApiResponse;
import com.rentevo.restaurant.glo.facebook.Utility;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Inflates friend_popup into itself and builds every view and listener on the constructing thread.
 * The constructor reads mHall.getMainActivity().getRestaurantInfo(), so that info must already be
 * set when the popup is created.
 */
public class FriendPopupLayout extends LinearLayout {
	private static final String TAG = "FriendPopupLayout";

	private ImageView friendCloseBtn = null;
	private FrameLayout friendLayout = null;
	private LinearLayout randomScrollLayout = null;
	private LinearLayout inviteAcceptScrollLayout = null;
	private LinearLayout visitScrollLayout = null;
	private LinearLayout inviteRequestScrollLayout = null;
	private ScrollView visitScrollView = null;
	private ImageButton visitEditBtn = null;
	private ImageButton visitEditDoneBtn = null;
	private EditText inviteInsertID = null;
	private ImageButton inviteInsertBtn = null;
	private ImageButton facebookLogInBtn = null;
	private ImageButton ib_Left = null;
	private ImageButton ib_Right = null;
	private ProgressBar progressBar1 = null;
	private ProgressBar progressBar2 = null;
	private ProgressBar progressBar3 = null;
	private TextView randomNetworkError = null;
	private TextView visitNetworkError = null;
	private TextView inviteNetworkError = null;
	
	LayoutInflater inflater;
	private TabHost mTabHost = null;
	/**
	 * Logical tab index: 0 random, 1 visit, 2 invite. These differ from the TabWidget child
	 * indexes 0, 2 and 4, because divider tabs sit between the real tabs.
	 */
	private int current_tab = 0;
	
	/**
	 * 1-based page number sent to the friend list request. total_page is recomputed in
	 * visitTabView from the friend count stored by the last successful getFriendList.
	 */
	public int current_page = 1;
	public int total_page = 0;
	/**
	 * When true, visit rows show a delete button in place of the gift and visit buttons. It is not
	 * reset by reloads, so paging keeps the current mode.
	 */
	private boolean editMode;

	private Hall mHall;
	private Context context = null;
	private MainActivity mMainActivity;
	private RestaurantInfo mRestaurantInfo = null;
	/**
	 * The player's own restaurant id, passed as the first id in every friend request below.
	 */
	private int mRestaurantId = 0;
	private GoldenMenuApiRequest webServer = null;
	private AnimationUtil animationUtil = null;
	
	/**
	 * The latest task of each tab is kept so close() and addChildView can cancel it before a
	 * replacement is started.
	 */
	private RandomTabLoadTask ramdomLoadTask = null;
	private InviteTabLoadTask inviteTabLoadTask = null;
	private VisitTabLoadTask visitTabLoadTask = null;
	
	/**
	 * Written from doInBackground on a worker thread and read by the row builders on the UI thread
	 * after the task finishes.
	 */
	private ArrayList<RestaurantInfo> mRandomFriendList = null;
	private ArrayList<RestaurantInfo> acceptedFriendList;
	private ArrayList<RestaurantInfo> requestedFriendList;
	private ArrayList<RestaurantInfo> mVisitFriendList = null;
	
	/**
	 * Used as Message.what codes by ApplyActionWithRestaurantId and dispatched on by mHandler, so
	 * both sides must keep the same values.
	 */
	private final int REQUEST_TYPE_INVITE = 0;
	private final int REQUEST_TYPE_REMOVE = 1;
	private final int REQUEST_TYPE_ACCEPT = 2;
	private final int REQUEST_TYPE_REJECT = 3;
	
	/**
	 * Name of the last random player whose invite button was tapped. The confirmation popup's OK
	 * button sends this name, not the restaurant id.
	 */
	private String mRdFriendName = "";
	/**
	 * Set on the UI thread before a task is executed, so doInBackground can see them and decide
	 * whether to change a friendship before reloading. onPostExecute clears the accept, reject and
	 * remove flags. InviteBtnLoadTask clears mInviteBtnClick on its worker thread after a
	 * successful invite.
	 */
	private boolean mAcceptBtnClick = false;
	private boolean mRejectBtnClick = false;
	private boolean mRemoveBtnClick = false;
	private boolean mInviteBtnClick = false;
	
	/**
	 * A Handler built without a Looper is bound to the thread that constructs the popup. Its only
	 * messages come from ApplyActionWithRestaurantId, which puts the target id in the Bundle under
	 * "restaurantId".
	 */
	final Handler mHandler = new Handler() {
		
		/**
		 * メッセージを受け取る
		 */
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int restaurantId = data.getInt("restaurantId");
			
			switch (msg.what) {
			// An invite does not reach the server here; a confirmation overlay is shown first, and
			// its OK button starts the request.
			case REQUEST_TYPE_INVITE:
				inviteCheckPopup(restaurantId);
				break;
				
			case REQUEST_TYPE_REMOVE:
				requestRemoveFriend(restaurantId);
				break;
				
			case REQUEST_TYPE_ACCEPT:
				requestAcceptFriend(restaurantId);
				break;
				
			case REQUEST_TYPE_REJECT:
				requestRejectFriend(restaurantId);

			default:
				break;
			}
		}
		
	};
	
	public FriendPopupLayout(final Context context, Hall pHall) {
		super(context);
		
		mHall = pHall;
		mMainActivity = mHall.getMainActivity();
		this.context = context;
		mRestaurantInfo = mHall.getMainActivity().getRestaurantInfo();
		mRestaurantId = mRestaurantInfo.restaurant_id;
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		
		// Inflating with attachToRoot set to true adds the layout's views under this LinearLayout,
		// which is what lets the findViewById calls below find them.
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.friend_popup, this, true);
		
		webServer = new GoldenMenuApiRequest();
		
		animationUtil = new AnimationUtil(mMainActivity);
		
		mTabHost = (TabHost) findViewById(R.id.tabHost);
		// TabHost.setup() must run before addTab when the TabHost is not hosted by a TabActivity,
		// so it has to come before makeTab().
		mTabHost.setup();
		makeTab();
		friendLayout = (FrameLayout) findViewById(R.id.FrameLayout1);
		randomScrollLayout = (LinearLayout) findViewById(R.id.randomScroll);
		inviteAcceptScrollLayout = (LinearLayout) findViewById(R.id.inviteScroll);
		visitScrollLayout = (LinearLayout) findViewById(R.id.visitScroll);
		inviteRequestScrollLayout = (LinearLayout) findViewById(R.id.inviteRequestScroll);
		visitScrollView = (ScrollView) findViewById(R.id.SV_Visit_Friend);
		ib_Left = (ImageButton) findViewById(R.id.IB_LEFT);
		ib_Right = (ImageButton) findViewById(R.id.IB_RIGHT);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.progressBar3);
		randomNetworkError = (TextView) findViewById(R.id.randomNetworkError);
		visitNetworkError  = (TextView) findViewById(R.id.visitNetworkError);
		inviteNetworkError  = (TextView)findViewById(R.id.inviteNetworkError);
		
		// This runs only after every view lookup above, because addChildView touches the progress
		// bars, error labels and scroll layouts. With current_tab at 0 it starts the random list
		// load.
		addChildView(current_tab);
		
		friendCloseBtn = (ImageView) findViewById(R.id.friend_Close_Btn);
		friendCloseBtn.setImageResource(R.drawable.bt_close_select);
		friendCloseBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				// Disabling the button stops a second tap from running close() again while the
				// exit animation plays.
				friendCloseBtn.setClickable(false);
				close();
			}
		});
		
		startOpenAnimation();
	}
	
	/**
	 * Cancelling with interruption means the three tab tasks get onCancelled instead of
	 * onPostExecute, so they do not rebuild rows in a closing popup. InviteBtnLoadTask and
	 * ApplyActionWithRestaurantId instances are not held in fields and are not cancelled here.
	 */
	private void close() {
		if (ramdomLoadTask != null) {
			ramdomLoadTask.cancel(true);
		}

		if (inviteTabLoadTask != null) {
			inviteTabLoadTask.cancel(true);
		}

		if (visitTabLoadTask != null) {
			visitTabLoadTask.cancel(true);
		}
		
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_toleft);
		animationUtil.setUserAnimation(this, animation, 7, 2);
	}
	
	private void startOpenAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_fromleft);
		animationUtil.setUserAnimation(this, animation, 7, 1);
	}
	
	/**
	 * Clears the visit and both invitation layouts before reloading the chosen tab.
	 * randomScrollLayout is not cleared, so the random rows built by the constructor's load stay
	 * in place.
	 */
	protected void addChildView(int current_tab) {
		inviteAcceptScrollLayout.removeAllViews();
		visitScrollLayout.removeAllViews();
		inviteRequestScrollLayout.removeAllViews();

		switch (current_tab) {
		case 0:
			randomNetworkError.setVisibility(View.GONE);
			progressBar1.setVisibility(View.VISIBLE);
			
			if (ramdomLoadTask != null) {
				// The previous random task is cancelled so its onPostExecute cannot append a
				// second set of rows to randomScrollLayout.
				ramdomLoadTask.cancel(true);
			}
			
			ramdomLoadTask = new RandomTabLoadTask();
			ramdomLoadTask.execute(0);
			break;

		case 1:
			visitNetworkError.setVisibility(View.GONE);
			progressBar2.setVisibility(View.VISIBLE);
			visitTabLoadTask = new VisitTabLoadTask();
			// A first argument of 0 means no friend is deleted. mRemoveBtnClick is false on this
			// path, so VisitTabLoadTask only fetches current_page.
			visitTabLoadTask.execute(0, current_page);
			break;

		case 2:
			inviteNetworkError.setVisibility(View.GONE);
			progressBar3.setVisibility(View.VISIBLE);
			inviteTabView();
			break;
		}
	}
	
	private void makeTab() {
		TabHost.TabSpec tab_divider = mTabHost.newTabSpec("divider");
		tab_divider.setIndicator(" ");
		tab_divider.setContent(R.id.Tab_Random);
		
		// Set Layout of Tab.
		mTabHost.addTab(mTabHost.newTabSpec("random").setIndicator("").setContent(R.id.Tab_Random));
		// The same divider spec, whose content is Tab_Random, is added twice. The widget children
		// end up as random 0, divider 1, visit 2, divider 3, insert 4, which the background
		// indexes below rely on.
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("visit").setIndicator("").setContent(R.id.Tab_Visit));
		mTabHost.addTab(tab_divider);
		mTabHost.addTab(mTabHost.newTabSpec("insert").setIndicator("").setContent(R.id.Tab_Invite));
		
		// Back Ground
		mTabHost.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.social_tab_random);
		mTabHost.getTabWidget().getChildAt(2).setBackgroundResource(R.drawable.social_tab_neighbor);
		mTabHost.getTabWidget().getChildAt(4).setBackgroundResource(R.drawable.social_tab_invite);
		
		final int tabButtonWidth = 100;
		final int tabDividerWidth = 20;
		final int tabButtonHeight = 77;
		// Even children are real tabs and odd ones are dividers. For example, i = 3 makes the
		// second divider 20 wide and not clickable, and i = 4 makes the invite tab 100 wide. Every
		// child gets height 77.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabButtonHeight;
			if( i % 2 == 0 ) {
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabButtonWidth;
			} else {
				mTabHost.getTabWidget().getChildAt(i).setClickable(false);
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_divider);
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width = tabDividerWidth;
			}
			mTabHost.getTabWidget().getChildAt(i).setSoundEffectsEnabled(false);
		}
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Selecting the random tab only hides the paging arrows; it does not reload,
				// because the random list is fetched once from the constructor.
				if (tabId.equals("random")) {
					current_tab = 0;
					
					ib_Left.setVisibility(View.GONE);
					ib_Right.setVisibility(View.GONE);
				} else if (tabId.equals("visit")) {
					current_tab = 1;
					
					addChildView(current_tab);
				}else if (tabId.equals("insert")) {
					current_tab = 2;
					
					addChildView(current_tab);
				}
				
				mMainActivity.playSound(SoundType.TabSound);
			}
		});
	}
	
	/**
	 * Set Random Tab View
	 * 
	 */

	private void randomTabView() {
		// Called from RandomTabLoadTask.onPostExecute with a non-null list. An empty list just
		// hides the spinner and error label and adds no rows.
		progressBar1.setVisibility(View.GONE);
		randomNetworkError.setVisibility(View.GONE);
		
		LayoutParams add_friendInfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		if (mRandomFriendList == null || mRandomFriendList.size() == 0) {
			return;
		}
		
		for (int i = 0; i < mRandomFriendList.size(); i++) {
			View view = View.inflate(mMainActivity, R.layout.friend_random_list, null);
			
			ImageView randomFriendGender = (ImageView) view.findViewById(R.id.randomFriendPhoto);
			TextView randomFriendId = (TextView) view.findViewById(R.id.randomFriendID);
			TextView randomFriendLevel = (TextView) view.findViewById(R.id.randomFriendLevel);
			TextView randomFriendPopularty = (TextView) view.findViewById(R.id.randomFriendPopularty);
			ImageButton randomFriendVisit = (ImageButton) view.findViewById(R.id.randomFriendVisit);
			ImageButton randomFriendInvite = (ImageButton) view.findViewById(R.id.randomFriendInvite);
			ArrayList<ImageView> randomFriendGrades = new ArrayList<ImageView>();
			randomFriendGrades.add((ImageView) view.findViewById(R.id.randomFriendGrade01));
			randomFriendGrades.add((ImageView) view.findViewById(R.id.randomFriendGrade02));
			randomFriendGrades.add((ImageView) view.findViewById(R.id.randomFriendGrade03));
			randomFriendGrades.add((ImageView) view.findViewById(R.id.randomFriendGrade04));
			randomFriendGrades.add((ImageView) view.findViewById(R.id.randomFriendGrade05));
			
			// A missing view or a null entry ends the whole method, and rows added for earlier
			// entries stay in the layout.
			if (randomFriendId == null) {
				Log.d(TAG, "friendId is null");
				return;
			}

			final RestaurantInfo restaurantInfo = mRandomFriendList.get(i);
			if (restaurantInfo == null) {
				Log.d(TAG, "restaurantInfo is null");
				return;
			}
			
			// Four avatar codes choose a photo drawable; any other code falls back to
			// social_photo_male. The same mapping is repeated for the visit, requested and accept
			// rows.
			if (restaurantInfo.avatar_name.equals("0000")) {
				randomFriendGender.setImageResource(R.drawable.social_photo_male);
			} else if (restaurantInfo.avatar_name.equals("0001")) {
				randomFriendGender.setImageResource(R.drawable.social_photo_female);
			} else if (restaurantInfo.avatar_name.equals("0002")) {
				randomFriendGender.setImageResource(R.drawable.social_photo_male2);
			} else if (restaurantInfo.avatar_name.equals("0003")) {
				randomFriendGender.setImageResource(R.drawable.social_photo_female2);
			}else {
				randomFriendGender.setImageResource(R.drawable.social_photo_male);
			}
			randomFriendId.setText(restaurantInfo.name);
			randomFriendLevel.setText("" +restaurantInfo.level);
			final int popularty = restaurantInfo.popularity;
			// The raw popularity is turned into a level by the HUD, and that level is shown and
			// also passed on to visitFriend for the visit setup.
			final int friendPopularityLevel = mMainActivity.getHUD().getFriendPopularityLevel(popularty);

			randomFriendPopularty.setText(""+ friendPopularityLevel);
			setRestaurantGrade(randomFriendGrades, restaurantInfo.restaurant_grade);
			randomScrollLayout.addView(view, add_friendInfo);

			randomFriendInvite.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mMainActivity.playSound(SoundType.ButtonSound);
					int rdFriendId = restaurantInfo.restaurant_id;
					mRdFriendName = restaurantInfo.name;

					// The invite goes through ApplyActionWithRestaurantId, then mHandler, then
					// inviteCheckPopup, which asks for confirmation before InviteBtnLoadTask sends
					// mRdFriendName.
					ApplyActionWithRestaurantId applyActionWithRestaurantId = new ApplyActionWithRestaurantId();
					applyActionWithRestaurantId.execute(rdFriendId, REQUEST_TYPE_INVITE);
				}
			});

			randomFriendVisit.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mMainActivity.playSound(SoundType.ButtonSound);
					visitFriend(restaurantInfo, friendPopularityLevel);
				}

			});
		}
	}
	
	/**
	 * Called from VisitTabLoadTask.onPostExecute after mVisitFriendList has been replaced. It
	 * re-attaches the paging and edit listeners on every call, replacing the earlier ones, and
	 * then rebuilds the rows of the current page.
	 */
	private void visitTabView() {
		visitEditBtn = (ImageButton) findViewById(R.id.editFriend);
		visitEditDoneBtn = (ImageButton) findViewById(R.id.doneFriend);
		
		ib_Left.setVisibility(View.VISIBLE);
		ib_Right.setVisibility(View.VISIBLE);
		progressBar2.setVisibility(View.GONE);
		visitNetworkError.setVisibility(View.GONE);
		
		mMainActivity.onResult(7, -1, null);
		
		if (editMode) {
			visitEditBtn.setVisibility(View.GONE);
			visitEditDoneBtn.setVisibility(View.VISIBLE);
		} else {
			visitEditBtn.setVisibility(View.VISIBLE);
			visitEditDoneBtn.setVisibility(View.GONE);
		}
		
		LayoutParams add_friendInfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// 20 friends per page
		int totalFriendSize = mMainActivity.getMyFriendSize();
		// Ceiling division by 20. For example, 45 friends give 45 % 20 = 5 > 0, so 2 + 1 = 3
		// pages; 40 give exactly 2; 0 gives 0.
		if (totalFriendSize % 20 > 0) {
			total_page = (totalFriendSize / 20) + 1;
		} else {
			total_page = (totalFriendSize / 20);
		}

		ib_Left.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Page 1 is the lower bound; a tap there only plays the error sound and starts no
				// request.
				if (current_page > 1) {
					progressBar2.setVisibility(View.VISIBLE);
					current_page--;
					visitTabLoadTask = new VisitTabLoadTask();
					visitTabLoadTask.execute(0, current_page);
				}else {
					mMainActivity.playSound(SoundType.IILSmallSound);
				}
			}
		});

		ib_Right.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Moving forward needs a non-empty current page and current_page below total_page.
				// With 3 pages, a tap on page 3 only plays the error sound.
				if (mVisitFriendList != null
						&& mVisitFriendList.size() != 0) {
					if (current_page < total_page) {
						progressBar2.setVisibility(View.VISIBLE);
						current_page++;
						visitTabLoadTask = new VisitTabLoadTask();
						visitTabLoadTask.execute(0, current_page);
					}else{
						mMainActivity.playSound(SoundType.IILSmallSound);
					}
				}
			}
		});

		// Switching mode clears the rows and reloads the same page, so every row is rebuilt with
		// the other set of buttons.
		visitEditBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				progressBar2.setVisibility(View.VISIBLE);
				editMode = true;
				visitScrollLayout.removeAllViews();
				visitTabLoadTask = new VisitTabLoadTask();
				visitTabLoadTask.execute(0, current_page);
			}
		});

		visitEditDoneBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				progressBar2.setVisibility(View.VISIBLE);
				editMode = false;
				visitScrollLayout.removeAllViews();
				visitTabLoadTask = new VisitTabLoadTask();
				visitTabLoadTask.execute(0, current_page);
			}
		});
		
		// With an empty page the listeners are still attached, but no rows are built; the layout
		// is left as addChildView or the delete path already cleared it.
		if (mVisitFriendList == null || mVisitFriendList.size() == 0) {
			return;
		}
		
		visitScrollLayout.removeAllViews();
			
		for (int i = 0; i < mVisitFriendList.size(); i++) {
			View view = View.inflate(mMainActivity, R.layout.friend_visit_list, null);
			ImageView visitFriendGender = (ImageView) view.findViewById(R.id.visitFriendPhoto);
			TextView visitFriendId = (TextView) view.findViewById(R.id.visitFriendID);
			TextView visitFriendLevel = (TextView) view.findViewById(R.id.visitFriendLevel);
			TextView visitFriendPopular2 = (TextView) view.findViewById(R.id.visitFriendPopular2);
			ImageButton visitFriendGiftBt = (ImageButton) view.findViewById(R.id.visitFriendGift);
			ImageButton visitFriendVisitBt = (ImageButton) view.findViewById(R.id.visitFriendVisit);
			ImageButton visitFriendDeleteBt = (ImageButton) view.findViewById(R.id.visitFriendDelete);
			ArrayList<ImageView> visitFriendGrades = new ArrayList<ImageView>();
			visitFriendGrades.add((ImageView) view.findViewById(R.id.visitFriendGrade01));
			visitFriendGrades.add((ImageView) view.findViewById(R.id.visitFriendGrade02));
			visitFriendGrades.add((ImageView) view.findViewById(R.id.visitFriendGrade03));
			visitFriendGrades.add((ImageView) view.findViewById(R.id.visitFriendGrade04));
			visitFriendGrades.add((ImageView) view.findViewById(R.id.visitFriendGrade05));
			
			
			final RestaurantInfo restaurantInfo = mVisitFriendList.get(i);

			visitFriendId.setText(restaurantInfo.name);
			visitFriendLevel.setText("" + restaurantInfo.level);
			
			int popularty = restaurantInfo.popularity;
			final int friendPopularityLevel = mMainActivity.getHUD().getFriendPopularityLevel(popularty);
			
			visitFriendPopular2.setText(""+ friendPopularityLevel);
			setRestaurantGrade(visitFriendGrades, restaurantInfo.restaurant_grade);
			if (restaurantInfo.avatar_name.equals("0000")) {
				visitFriendGender.setImageResource(R.drawable.social_photo_male);
			} else if (restaurantInfo.avatar_name.equals("0001")) {
				visitFriendGender.setImageResource(R.drawable.social_photo_female);
			} else if (restaurantInfo.avatar_name.equals("0002")) {
				visitFriendGender.setImageResource(R.drawable.social_photo_male2);
			} else if (restaurantInfo.avatar_name.equals("0003")) {
				visitFriendGender.setImageResource(R.drawable.social_photo_female2);
			} else {
				visitFriendGender.setImageResource(R.drawable.social_photo_male);
			}
			
			if (editMode) {
				visitFriendGiftBt.setVisibility(View.GONE);
				visitFriendVisitBt.setVisibility(View.GONE);
				visitFriendDeleteBt.setVisibility(View.VISIBLE);
			} else {
				visitFriendGiftBt.setVisibility(View.VISIBLE);
				visitFriendVisitBt.setVisibility(View.VISIBLE);
				visitFriendDeleteBt.setVisibility(View.GONE);
			}

			visitScrollLayout.addView(view, add_friendInfo);

			visitFriendGiftBt.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mMainActivity.playSound(SoundType.PopupsOpenSound);
					// The friends popup slides out before the gift popup opens on its tab 2.
					close();
					mMainActivity.openGiftPopup();
					mMainActivity.setGiftPopupTab(2);
				}
			});

			visitFriendVisitBt.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mMainActivity.playSound(SoundType.ButtonSound);
					visitFriend(restaurantInfo, friendPopularityLevel);
				}
			});

			visitFriendDeleteBt.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					mMainActivity.playSound(SoundType.ButtonSound);
					// The loading popup is hidden again by VisitTabLoadTask.onPostExecute through
					// invisibleLoadingPopup, whether the delete succeeds or not.
					mMainActivity.loadingPopup();

					ApplyActionWithRestaurantId applyActionWithRestaurantId = new ApplyActionWithRestaurantId();
					// Routed through mHandler to requestRemoveFriend, which sets mRemoveBtnClick
					// and reloads current_page after the delete.
					applyActionWithRestaurantId.execute(restaurantInfo.restaurant_id, REQUEST_TYPE_REMOVE);
				}
			});
		}
		
		progressBar2.setVisibility(View.GONE);
		
		// The scroll is posted so it runs after the newly added rows have been laid out; scrolling
		// straight away would act on the old content height.
		visitScrollView.post(new Runnable() {
			
			@Override
			public void run() {
				visitScrollView.smoothScrollTo(0, 0);
			}
		});
	}
		
	/**
	 * Runs each time the invite tab is chosen, through addChildView(2). With no accept or reject
	 * flag set, the InviteTabLoadTask started here only fetches the requested and accepted lists.
	 */
	public void inviteTabView() {
		ib_Left.setVisibility(View.GONE);
		ib_Right.setVisibility(View.GONE);
		
		inviteInsertID = (EditText) findViewById(R.id.inviteInsertID);
		inviteInsertBtn = (ImageButton) findViewById(R.id.inviteInsertBtn);
		facebookLogInBtn = (ImageButton) findViewById(R.id.facebookLoginBtn);
		
		facebookLogInBtn.setBackgroundResource(R.drawable.login_button);
		
		inviteTabLoadTask = new InviteTabLoadTask();
		inviteTabLoadTask.execute(0);
		
		inviteInsertBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
				
				String id = inviteInsertID.getText().toString();
				// An empty id only shows the hint toast and sends no request.
				if (id.equals("")) {
					Toast.makeText(
							mMainActivity,
							getResources().getString(
									R.string.invite_friend_hint), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The flag makes InviteBtnLoadTask refetch both invitation lists after an "OK"
					// reply. The input field is cleared at once, not after the reply.
					mInviteBtnClick = true;
					InviteBtnLoadTask inviteTabLoadTask = new InviteBtnLoadTask();
					inviteTabLoadTask.execute(id);
					inviteInsertID.setText("");
				}

			}
		});

		facebookLogInBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
				
				// Without a valid Facebook session, the HUD sprite is re-enabled and the
				// login-failure popup opens; otherwise a friend fetch starts. The friends popup
				// closes in both cases.
				if (!Utility.mFacebook.isSessionValid()) {
					mMainActivity.getHUD().enableSprite();
					mMainActivity.openFacebookLogInFailPopup();
				}else{
					MainActivity.mFacebookApi.fbGetFriend();
				}
				
				close();
			}
		});
	}
	
	/**
	 * Rebuilds both invitation sections from requestedFriendList and acceptedFriendList. Each
	 * section's header label is shown only when its list is non-empty.
	 */
	public void showInvitedFriendList() {
		progressBar3.setVisibility(View.GONE);
		mMainActivity.onResult(7, -1, null);
		
		inviteRequestScrollLayout.removeAllViews();
		inviteAcceptScrollLayout.removeAllViews();
		LayoutParams add_friendInfo = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView inviteRequestText = (TextView) findViewById(R.id.inviteRequestText);
		if (requestedFriendList != null && requestedFriendList.size() != 0) {
			inviteRequestText.setVisibility(View.VISIBLE);
			for (int i = 0; i < requestedFriendList.size(); i++) {
				View view = View.inflate(mMainActivity, R.layout.friend_invite_list, null);
				ImageView inviteFriendGender = (ImageView) view.findViewById(R.id.inviteFriendPhoto);
				TextView inviteFriendID = (TextView) view.findViewById(R.id.inviteFriendID);
				TextView inviteFriendPopular2 = (TextView) view.findViewById(R.id.inviteFriendPopular2);
				ImageButton inviteFriendVisitBtn = (ImageButton) view.findViewById(R.id.inviteFriendVisitBtn);
				
				// A missing id view returns from the whole method, so the accepted section below
				// is not rebuilt on that call.
				if (inviteFriendID == null) {
					return;
				}
				
				final RestaurantInfo restaurantInfo = requestedFriendList.get(i);
				
				int popularty = restaurantInfo.popularity;
				final int friendPopularityLevel = mMainActivity.getHUD().getFriendPopularityLevel(popularty);
				
				if (restaurantInfo.avatar_name.equals("0000")) {
					inviteFriendGender.setImageResource(R.drawable.social_photo_male);
				} else if (restaurantInfo.avatar_name.equals("0001")) {
					inviteFriendGender.setImageResource(R.drawable.social_photo_female);
				} else if (restaurantInfo.avatar_name.equals("0002")) {
					inviteFriendGender.setImageResource(R.drawable.social_photo_male2);
				} else if (restaurantInfo.avatar_name.equals("0003")) {
					inviteFriendGender.setImageResource(R.drawable.social_photo_female2);
				} else {
					inviteFriendGender.setImageResource(R.drawable.social_photo_male);
				}
				inviteFriendID.setText(restaurantInfo.name);
				inviteFriendPopular2.setText(friendPopularityLevel + "");
				
				inviteRequestScrollLayout.addView(view, add_friendInfo);
				
				inviteFriendVisitBtn.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						mMainActivity.playSound(SoundType.ButtonSound);
						visitFriend(restaurantInfo, friendPopularityLevel);
					}
				});
			}
		} else {
			inviteRequestText.setVisibility(View.GONE);
		}
		
		TextView friendAcceptText = (TextView) findViewById(R.id.friendAcceptText);
		if (acceptedFriendList != null && acceptedFriendList.size() != 0) {
			friendAcceptText.setVisibility(View.VISIBLE);
			for (int i = 0; i < acceptedFriendList.size(); i++) {
				View view = View.inflate(mMainActivity, R.layout.friend_accept_list, null);
				ImageView accceptFriendGender = (ImageView) view.findViewById(R.id.acceptFriendPhoto);
				TextView acceptFriendId = (TextView) view.findViewById(R.id.acceptFriendID);
				TextView acceptFriendPopular2 = (TextView) view.findViewById(R.id.acceptFriendPopular2);
				ImageButton acceptFriendBt = (ImageButton) view.findViewById(R.id.acceptFriendGift);
				// The view found under acceptFriendGift is wired as the accept button, and the one
				// under acceptFriendVisit as the reject button.
				ImageButton rejectFriendBt = (ImageButton) view.findViewById(R.id.acceptFriendVisit);
				
				final RestaurantInfo restaurantInfo = acceptedFriendList.get(i);
				acceptFriendId.setText(restaurantInfo.name);
				
				int popularty = restaurantInfo.popularity;
				int friendPopularityLevel = mMainActivity.getHUD().getFriendPopularityLevel(popularty);
				acceptFriendPopular2.setText(""+ friendPopularityLevel);
				
				if (restaurantInfo.avatar_name.equals("0000")) {
					accceptFriendGender.setImageResource(R.drawable.social_photo_male);
				} else if (restaurantInfo.avatar_name.equals("0001")) {
					accceptFriendGender.setImageResource(R.drawable.social_photo_female);
				} else if (restaurantInfo.avatar_name.equals("0002")) {
					accceptFriendGender.setImageResource(R.drawable.social_photo_male2);
				} else if (restaurantInfo.avatar_name.equals("0003")) {
					accceptFriendGender.setImageResource(R.drawable.social_photo_female2);
				}else{
					accceptFriendGender.setImageResource(R.drawable.social_photo_male);	
				}
				
				inviteAcceptScrollLayout.addView(view, add_friendInfo);
			
				// The id is copied into a final local so each row's two listeners capture the id
				// of their own row.
				final int acceptedFriendRestaurantId = acceptedFriendList.get(i).restaurant_id;
				acceptFriendBt.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						mMainActivity.loadingPopup();
						mMainActivity.playSound(SoundType.ButtonSound);
						ApplyActionWithRestaurantId applyActionWithRestaurantId = new ApplyActionWithRestaurantId();
						// The chain is mHandler, then requestAcceptFriend, then InviteTabLoadTask,
						// whose onPostExecute hides the loading popup shown just above.
						applyActionWithRestaurantId.execute(acceptedFriendRestaurantId, REQUEST_TYPE_ACCEPT);
					}
				});
				
				rejectFriendBt.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						mMainActivity.loadingPopup();
						mMainActivity.playSound(SoundType.ButtonSound);
						ApplyActionWithRestaurantId applyActionWithRestaurantId = new ApplyActionWithRestaurantId();
						applyActionWithRestaurantId.execute(acceptedFriendRestaurantId, REQUEST_TYPE_REJECT);
					}
				});
			}
		} else {
			friendAcceptText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Saves the game and shows the visit loading popup before any switch happens.
	 */
	private void visitFriend(final RestaurantInfo restaurantInfo, final int friendPopularityLevel) {
		mMainActivity.saveGame();
		mMainActivity.showVisitloadingPopup();
		
		// This Handler is bound to the calling thread, which is the UI thread for every click that
		// reaches here. The runnable given to runOnUpdateThread only sends a message, so
		// getFriendGmContext and setVisitSetting run back on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				close();
				boolean result = mHall.getFriendGmContext(restaurantInfo);
				if (result) {
					int currentRestarantId = mMainActivity.getVisitedRestaurantId();

					// The visit setup is skipped when the target restaurant is already the one
					// being visited.
					if (currentRestarantId != restaurantInfo.restaurant_id) {
						mMainActivity.setVisitSetting(
								restaurantInfo, 
								restaurantInfo.name,
								restaurantInfo.level,
								friendPopularityLevel,
								mMainActivity.getHUD().getMyPopularityLevel(),
								restaurantInfo.restaurant_id,
								restaurantInfo.avatar_name
								);
					}
				}
				// The loading popup is hidden whatever getFriendGmContext returned.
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
	 * Adds a full-size confirmation overlay on top of friendLayout. Both of its buttons remove the
	 * overlay again, and only OK sends the invite.
	 */
	private void inviteCheckPopup(final int restaurantId) {
		final View view = View.inflate(context, R.layout.common_popup, null);
		LayoutParams add_friendInfo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		final Button bg_bt = (Button) view.findViewById(R.id.full_bg);
		TextView tv_comment = (TextView) view.findViewById(R.id.TV_COMMENT);
		ImageButton ib_ok = (ImageButton) view.findViewById(R.id.IB_OK);
		ImageButton ib_cancel = (ImageButton) view.findViewById(R.id.IB_CANCEL);
		
		bg_bt.setBackgroundColor(getResources().getColor(R.color.ALPHA_100));
		tv_comment.setText(R.string.invite_friend_text);
		
		friendLayout.addView(view, add_friendInfo);
		ib_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
				
				InviteBtnLoadTask inviteTabLoadTask = new InviteBtnLoadTask();
				// The invite uses mRdFriendName. mInviteBtnClick is not set on this path, so
				// InviteBtnLoadTask shows its toast and re-renders the invitation lists it already
				// holds without fetching them again.
				inviteTabLoadTask.execute(mRdFriendName);
				
				view.setVisibility(View.GONE);
				friendLayout.removeView(view);
			}
		});

		ib_cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
				view.setVisibility(View.GONE);
				friendLayout.removeView(view);
			}
		});
	}
	
	/**
	 * The result is also stored in mRandomFriendList, which randomTabView reads. A null result,
	 * caused by a timeout reply, shows the random error label instead of rows.
	 */
	private class RandomTabLoadTask extends AsyncTask<Integer, Integer, ArrayList<RestaurantInfo>> {

		@Override
		protected ArrayList<RestaurantInfo> doInBackground(Integer... params) {
			mRandomFriendList = getRandomFriendList(mRestaurantId);
			return mRandomFriendList;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar1.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantInfo> result) {
			if (result == null) {
				progressBar1.setVisibility(View.GONE);
				randomNetworkError.setVisibility(View.VISIBLE);
			} else {
				randomTabView();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * For example, requestAcceptFriend(42) sets mAcceptBtnClick and runs acceptFriend(own id,
	 * "42"). A reply other than "OK" returns false before any refetch, which shows the
	 * accept-failure toast; "OK" refetches both lists and shows the success toast.
	 */
	private class InviteTabLoadTask extends AsyncTask<Integer, Integer, Boolean> {
		private String result = "";
		private int restaurantId;

		@Override
		protected Boolean doInBackground(Integer... params) {
			restaurantId = params[0];
			
			if (mAcceptBtnClick) {
				result = acceptFriend("" + mRestaurantId, ""+ restaurantId);
				if (!result.equals("OK")) {
					return false;
				}
			}
			
			if (mRejectBtnClick) {
				result = rejectFriend("" + mRestaurantId, ""+ restaurantId);
				if (!result.equals("OK")) {
					return false;
				}
			}
			if (requestedFriendList != null) {
				requestedFriendList = null;
			}
			if (acceptedFriendList != null) {
				acceptedFriendList = null;
			}
			// Both lists are replaced on the worker thread; showInvitedFriendList reads them only
			// after onPostExecute runs.
			requestedFriendList = getRequestedFriendList("" + mRestaurantId);
			acceptedFriendList = getAcceptedFriendList("" + mRestaurantId);
			
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Hides the loading popup shown by an accept or reject tap. A plain tab load runs it
			// too.
			mMainActivity.invisibleLoadingPopup();
			if (result == null) {
				progressBar3.setVisibility(View.GONE);
			} else {
				if (result) {
					if (mAcceptBtnClick) {
						mMainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(
										mMainActivity,
										getResources().getString(
												R.string.friend_toast_msg_accept),
										Toast.LENGTH_SHORT).show();
							}
						});
						mAcceptBtnClick = false;
					}
					if (mRejectBtnClick) {
						mMainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(
										mMainActivity,
										getResources().getString(
												R.string.friend_toast_msg_reject),
										Toast.LENGTH_SHORT).show();
							}
						});
						mRejectBtnClick = false;
					}
					showInvitedFriendList();
				} else {
					progressBar3.setVisibility(View.GONE);
					if (mAcceptBtnClick) {
						mMainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(
										mMainActivity,
										getResources().getString(
												R.string.friend_toast_msg_accept_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
						mAcceptBtnClick = false;
					}
					if (mRejectBtnClick) {
						mMainActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(
										mMainActivity,
										getResources().getString(
												R.string.friend_toast_msg_reject_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
						mRejectBtnClick = false;
					}
				}
			}
		}
	}
	
	/**
	 * Loads one page of friends and can delete one friend first. mVisitFriendList is replaced only
	 * on a non-null result, so after a failure the previous page stays in use for the paging
	 * checks.
	 */
	private class VisitTabLoadTask extends AsyncTask<Integer, Integer, ArrayList<RestaurantInfo>> {
		private String result = "";
		private int restaurantId;
		private int page;

		@Override
		protected ArrayList<RestaurantInfo> doInBackground(Integer... params) {
			// params[0] is the friend to delete when mRemoveBtnClick is set (0 otherwise) and
			// params[1] is the 1-based page. Null is returned when the delete is not "OK" or the
			// page fetch fails. getFriendList returns null on a network error, which onPostExecute
			// shows as the visit error label.
			restaurantId = params[0];
			page = params[1];
						
			if (mRemoveBtnClick) {
				result = deleteFriend("" + mRestaurantId, "" + restaurantId);
				if (!result.equals("OK")) {
					return null;
				} 
			} 
			
			return getFriendList(""
						+ mRestaurantId, page + "");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantInfo> result) {
			mMainActivity.invisibleLoadingPopup();
			
			if (result == null) {
				progressBar2.setVisibility(View.GONE);
				// When the delete itself failed, this.result is not "OK", so the error label stays
				// hidden and only the failure toast shows. When the delete succeeded but the
				// reload returned null, both the label and the success toast appear.
				if (!mRemoveBtnClick || "OK".equals(this.result)) {
					visitNetworkError.setVisibility(View.VISIBLE);
				}
				if (mRemoveBtnClick) {
					// The delete itself may have succeeded and only the page reload failed.
					final int toastText = "OK".equals(this.result) ? R.string.friend_toast_msg_delete
							: R.string.friend_toast_msg_delete_fail;
					mMainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(
									mMainActivity,
									getResources().getString(
											toastText),
									Toast.LENGTH_SHORT).show();
						}
					});
					mRemoveBtnClick = false;
				}
				
			}else{
				if (mRemoveBtnClick) {
					// runOnUiThread called from onPostExecute runs the action at once, so the old
					// rows are removed before visitTabView rebuilds. If the reloaded page is
					// empty, the layout stays empty.
					mMainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							visitScrollLayout.removeAllViews();
							Toast.makeText(
								mMainActivity,
								getResources().getString(
										R.string.friend_toast_msg_delete),
										Toast.LENGTH_SHORT).show();
						}
					});
					mRemoveBtnClick = false;
				}
				mVisitFriendList = result;
				visitTabView();
			}
		}
	}
	
	/**
	 * The flag must be set before execute, because doInBackground reads it on the worker thread to
	 * decide whether to call acceptFriend. The reject and remove methods below follow the same
	 * order.
	 */
	public void requestAcceptFriend(int pRestaurantId) {
		mAcceptBtnClick = true;
		inviteTabLoadTask= new InviteTabLoadTask();
		inviteTabLoadTask.execute(pRestaurantId);
	}
	
	public void requestRejectFriend(int pRestaurantId) {
		mRejectBtnClick = true;
		inviteTabLoadTask= new InviteTabLoadTask();
		inviteTabLoadTask.execute(pRestaurantId);
	}

	public void requestRemoveFriend(int pRestaurantId) {
		mRemoveBtnClick = true;
		visitTabLoadTask= new VisitTabLoadTask();
		visitTabLoadTask.execute(pRestaurantId, current_page);
	}
	
	/**
	 * Makes the first pValue grade views visible and hides none. The callers pass five views, so
	 * pValue must lie between 0 and 5; a grade of 3, for example, shows views 01 to 03.
	 */
	private void setRestaurantGrade(ArrayList<ImageView> pImageViews, int pValue) {
		for (int i = 0; i < pValue; i++) {
			pImageViews.get(i).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A "timeout" reply returns null, which the random tab shows as its error label. After a
	 * caught exception the response keeps its initial value and is still given to the parser,
	 * whose list is returned.
	 */
	private ArrayList<RestaurantInfo> getRandomFriendList(int excludedId) {
		new ArrayList<RestaurantInfo>();
		String response_random_friend_list = "";
		
		try {
			HttpRequestBase request_random_friend_list
			  = webServer.getRequestForRandomFriendList(excludedId);
			
			response_random_friend_list
			  = webServer.httpRequest(request_random_friend_list);
			
			if (response_random_friend_list.equals("timeout")) {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_random_friend_list);
		return xmlParser.getRandomFriendList();
	}
	
	/**
	 * Friend Total Count를 가져온다
	 */
	private int getFriendTotalCount(String restaurantId) {
		int friendTotalCount = 0;
		String response_friend_total_count = "";
		
		try {
			HttpRequestBase request_friend_total_count
			  = webServer.getRequestForFriendTotalCount(restaurantId);
			
			response_friend_total_count
			  = webServer.httpRequest(request_friend_total_count);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_friend_total_count);
				if (xmlParser.reqeustResult().equals("OK")) {
					friendTotalCount = xmlParser.getFriendTotalCount();
				}
		return friendTotalCount;
	}
	
	/**
	 * Friend List를 가져온다
	 */
	private ArrayList<RestaurantInfo> getFriendList(String pRestaurantId, String pageIndex) {
		ArrayList<RestaurantInfo> friendList = new ArrayList<RestaurantInfo>();
		String response_friend_list = "";
		
		try {
			HttpRequestBase request_friend_list
			  = webServer.getRequestForGetFriendList(pRestaurantId, pageIndex);
			
			response_friend_list
			  = webServer.httpRequest(request_friend_list);
			
			// A network error comes back as "timeout", which is shown as the visit error label.
			if (response_friend_list.equals("timeout")) {
				return null;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_friend_list);
		if (xmlParser.reqeustResult().equals("OK")) {
			friendList = xmlParser.getRandomFriendList();
			mMainActivity.setMyFriendSize(xmlParser.getFriendTotalCount());
		}
		
		return friendList;
	}
	
	/**
	 * The reply is parsed with the same list parser as the random list, and there is no timeout
	 * check, so whatever the parser returns is passed straight to the caller.
	 */
	private ArrayList<RestaurantInfo> getRequestedFriendList(String requester_id) {
		new ArrayList<RestaurantInfo>();
		String response_requesetedFriend_list = "";
		
		try {
			HttpRequestBase request_requestedFriend_list
			  = webServer.getRequestForGetRequestedFriendList(requester_id);
			
			response_requesetedFriend_list
			  = webServer.httpRequest(request_requestedFriend_list);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_requesetedFriend_list);
		return xmlParser.getRandomFriendList();
	}
	
	/**
	 * Same flow as getRequestedFriendList, using the accepted-list request.
	 */
	private ArrayList<RestaurantInfo> getAcceptedFriendList(String accepter_id) {
		new ArrayList<RestaurantInfo>();
		String response_acceptedFriend_list = "";
		
		try {
			HttpRequestBase request_acceptedFriend_list
			  = webServer.getRequestForGetAcceptedFriendList(accepter_id);
			
			response_acceptedFriend_list
			  = webServer.httpRequest(request_acceptedFriend_list);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_acceptedFriend_list);
		return xmlParser.getRandomFriendList();
	}
	
	/**
	 * InviteFriend Api 결과를 가져온다
	 */
	private String inviteFriend(String restaurantId, String accepter_name) {
		String response_invite_friend = "";
		
		try {
			HttpRequestBase request_invite_friend
			  = webServer.getRequestForInviteFriend(restaurantId, accepter_name);
			
			response_invite_friend
			  = webServer.httpRequest(request_invite_friend);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_invite_friend);
		return xmlParser.reqeustResult();
	}
	
	private String acceptFriend(String requester_id, String accepter_id) {
		String response_accept_friend = "";
		
		try {
			HttpRequestBase request_accept_friend
			  = webServer.getRequestForAcceptFriend(requester_id, accepter_id);
			
			response_accept_friend
			  = webServer.httpRequest(request_accept_friend);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_accept_friend);
		return xmlParser.reqeustResult();
	}
	
	private String rejectFriend(String requester_id, String accepter_id) {
		String response_reject_friend = "";
		
		try {
			HttpRequestBase request_reject_friend
			  = webServer.getRequestForRejectFriend(requester_id, accepter_id);
			
			response_reject_friend
			  = webServer.httpRequest(request_reject_friend);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_reject_friend);
		return xmlParser.reqeustResult();
	}
	
	private String deleteFriend(String requester_id, String deleter_id) {
		String response_delete_friend = "";
		
		try {
			HttpRequestBase request_delete_friend
			  = webServer.getRequestForDeleteFriend(requester_id, deleter_id);
			
			response_delete_friend
			  = webServer.httpRequest(request_delete_friend);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GoldenMenuApiResponse xmlParser = new GoldenMenuApiResponse((GoldenMenuApplication) getContext().getApplicationContext(), response_delete_friend);
		return xmlParser.reqeustResult();
	}
	
	/**
	 * doInBackground only records the id and the request type. onPostExecute, back on the UI
	 * thread, turns them into a message for mHandler, so the matching handler method runs on a
	 * later pass of the message loop.
	 */
	private class ApplyActionWithRestaurantId extends AsyncTask<Integer, Integer, Integer> {
		private int requestType;
		private int restaurantId;

		@Override
		protected Integer doInBackground(Integer... params) {
			restaurantId = params[0];
			requestType = params[1];
			
			return restaurantId;
		}
		
		@Override
		protected void onPostExecute(Integer restaurantId) {
			if (restaurantId != null) {
				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				// The key must match the one mHandler reads with data.getInt.
				b.putInt("restaurantId", restaurantId);
				msg.setData(b);
				
				switch (requestType) {
				case REQUEST_TYPE_INVITE:
					msg.what = REQUEST_TYPE_INVITE;
					mHandler.sendMessage(msg);
					break;
					
				case REQUEST_TYPE_REMOVE:
					msg.what = REQUEST_TYPE_REMOVE;
					mHandler.sendMessage(msg);
					break;
					
				case REQUEST_TYPE_ACCEPT:
					msg.what = REQUEST_TYPE_ACCEPT;
					mHandler.sendMessage(msg);
					break;
					
				case REQUEST_TYPE_REJECT:
					msg.what = REQUEST_TYPE_REJECT;
					mHandler.sendMessage(msg);
					break;
				}
			}
		}
  }

	
	/**
	 * Sends an invite by restaurant name. It is started both from the invite tab's id field and
	 * from the random tab's confirmation popup.
	 */
	private class InviteBtnLoadTask extends AsyncTask<String, Integer, Boolean> {
		private String restaurantName;
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			restaurantName = params[0];
			String result = inviteFriend("" + mRestaurantId, restaurantName);
            
			// A reply other than "OK" returns false without fetching. On "OK" the lists are
			// refetched only when mInviteBtnClick was set by the invite tab's button.
			if (!result.equals("OK")) {
				return false;
			} else {
				if (mInviteBtnClick) {
					if (requestedFriendList != null) {
						requestedFriendList = null;
					}
					if (acceptedFriendList != null) {
						acceptedFriendList = null;
					}
					requestedFriendList = getRequestedFriendList(""
							+ mRestaurantId);
					acceptedFriendList = getAcceptedFriendList(""
							+ mRestaurantId);
					mInviteBtnClick = false;
				}
				return true;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null) {
				progressBar3.setVisibility(View.GONE);
			} else {
				if (result) {
					mMainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(
									mMainActivity,
									getResources().getString(
											R.string.friend_toast_msg_invite),
											Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					mMainActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(
									mMainActivity,
									getResources().getString(
											R.string.friend_toast_msg_invite_fail),
											Toast.LENGTH_SHORT).show();
						}
					});
				}
				// The invitation rows are rebuilt after both the success and the failure toast.
				showInvitedFriendList();
			}
		}
	}
	
}
