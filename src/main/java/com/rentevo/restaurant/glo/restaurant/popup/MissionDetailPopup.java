/*
 * Builds a slide-in panel that lists the sub-missions of one mission and lets the player skip or
 * shop for each. The constructor inflates the layout, fills a reward header from the first
 * matching MissionInfo, and then builds one row per sub-mission. Row titles come from a
 * string-array resource chosen by restaurant type and mission id. Active and completed infos are
 * merged and sorted, and each row gets an image, a progress count and buttons. A skip tap
 * remembers that row's layouts in shared fields, so that setCompleteMission can later switch the
 * row to its completed look.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.MainActivity.SoundType;
import com.rentevo.restaurant.glo.R;
import com.rentevo.restaurant.glo.http.images.HttpFoodImage;
import com.rentevo.restaurant.glo.http.images.HttpInteriorImage;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.mission.MissionManager;
import com.rentevo.restaurant.glo.util.AnimationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Popup view for one mission. It is built and shown entirely from its constructor, and it is
 * hidden by close(), which only runs the slide-out animation.
 */
public class MissionDetailPopup extends LinearLayout {
	private static final String TAG = "MissionDetailPopup";
	private MainActivity mMainActivity = null;
	private AnimationUtil animationUtil = null;

	private TextView mission_name = null;
	private TextView tv_reward_value = null;
	private TextView tv_reward_exp = null;

	private ImageButton closeBtn = null;
	private ImageButton backBtn = null;

	private LinearLayout ll_reward = null;
	private LinearLayout ll_reward_exp = null;
	private LinearLayout missionLayout = null;
	/**
	 * Set only by a successful skip tap in setDetailView and read by setCompleteMission. Both
	 * fields point at the most recently skipped row and are replaced on every later skip.
	 */
	private LinearLayout purchaseLayoutForSkip = null;
	private LinearLayout completeLayoutForSkip = null;
	private ImageView iv_reward_image = null;

	/**
	 * Loaders used by getBitmapImage for food-based and interior-based row images, created once
	 * per popup.
	 */
	private HttpFoodImage mHttpFoodImage = null;
	private HttpInteriorImage mHttpInteriorImage = null;

	/**
	 * Lookup tables for row titles, one per restaurant type. Tutorial has 4 entries and every
	 * other type has 30, and mission id N uses entry N-1. Each entry is a string-array resource
	 * whose element missionDetailId-1 is the title of that sub-mission row.
	 */
	private Integer[] TutorialMissionName = new Integer[] { R.array.tutorial1, R.array.tutorial2, R.array.tutorial3, R.array.tutorial4 };
	
	// ### korean
	private Integer[] KoreanMissionName = new Integer[] { R.array.korean1, R.array.korean2, R.array.korean3, R.array.korean4, R.array.korean5, R.array.korean6, R.array.korean7, R.array.korean8,
														  R.array.korean9, R.array.korean10, R.array.korean11, R.array.korean12, R.array.korean13, R.array.korean14, R.array.korean15, R.array.korean16,
														  R.array.korean17, R.array.korean18, R.array.korean19, R.array.korean20, R.array.korean21, R.array.korean22, R.array.korean23, R.array.korean24,
														  R.array.korean25, R.array.korean26, R.array.korean27, R.array.korean28, R.array.korean29, R.array.korean30 
																};
	
	// ### italian
	private Integer[] ItalianMissionName = new Integer[] { R.array.italian1, R.array.italian2, R.array.italian3, R.array.italian4, R.array.italian5, R.array.italian6, R.array.italian7, R.array.italian8, 
														   R.array.italian9, R.array.italian10, R.array.italian11, R.array.italian12, R.array.italian13, R.array.italian14, R.array.italian15, R.array.italian16, 
														   R.array.italian17, R.array.italian18, R.array.italian19, R.array.italian20, R.array.italian21, R.array.italian22, R.array.italian23, R.array.italian24, 
														   R.array.italian25, R.array.italian26, R.array.italian27, R.array.italian28, R.array.italian29, R.array.italian30 
																};

	// ### cafe
	private Integer[] CafeMissionName = new Integer[] { R.array.cafe1, R.array.cafe2, R.array.cafe3, R.array.cafe4, R.array.cafe5, R.array.cafe6, R.array.cafe7, R.array.cafe8,
														R.array.cafe9, R.array.cafe10, R.array.cafe11, R.array.cafe12, R.array.cafe13, R.array.cafe14, R.array.cafe15, R.array.cafe16, 
														R.array.cafe17, R.array.cafe18, R.array.cafe19, R.array.cafe20, R.array.cafe21, R.array.cafe22, R.array.cafe23, R.array.cafe24, 
														R.array.cafe25, R.array.cafe26, R.array.cafe27, R.array.cafe28, R.array.cafe29, R.array.cafe30, 
																};

	// ### fastfood
	private Integer[] FastfoodMissionName = new Integer[] { R.array.fastfood1, R.array.fastfood2, R.array.fastfood3, R.array.fastfood4, R.array.fastfood5, R.array.fastfood6, R.array.fastfood7, R.array.fastfood8,
															R.array.fastfood9, R.array.fastfood10, R.array.fastfood11, R.array.fastfood12, R.array.fastfood13, R.array.fastfood14, R.array.fastfood15, R.array.fastfood16, 
															R.array.fastfood17, R.array.fastfood18, R.array.fastfood19, R.array.fastfood20, R.array.fastfood21, R.array.fastfood22, R.array.fastfood23, R.array.fastfood24, 
															R.array.fastfood25, R.array.fastfood26, R.array.fastfood27, R.array.fastfood28, R.array.fastfood29, R.array.fastfood30
																};
	
	// ### chinese
	private Integer[] ChineseMissionName = new Integer[] { R.array.chinese1, R.array.chinese2, R.array.chinese3, R.array.chinese4, R.array.chinese5, R.array.chinese6, R.array.chinese7, R.array.chinese8,
														   R.array.chinese9, R.array.chinese10, R.array.chinese11, R.array.chinese12, R.array.chinese13, R.array.chinese14, R.array.chinese15, R.array.chinese16, 
														   R.array.chinese17, R.array.chinese18, R.array.chinese19, R.array.chinese20, R.array.chinese21, R.array.chinese22, R.array.chinese23, R.array.chinese24, 
														   R.array.chinese25, R.array.chinese26, R.array.chinese27, R.array.chinese28, R.array.chinese29, R.array.chinese30
																};

	// ### japanese
	private Integer[] JapaneseMissionName = new Integer[] { R.array.japanese1, R.array.japanese2, R.array.japanese3, R.array.japanese4, R.array.japanese5, R.array.japanese6, R.array.japanese7, R.array.japanese8, 
															R.array.japanese9, R.array.japanese10, R.array.japanese11, R.array.japanese12, R.array.japanese13, R.array.japanese14, R.array.japanese15, R.array.japanese16, 
															R.array.japanese17, R.array.japanese18, R.array.japanese19, R.array.japanese20, R.array.japanese21, R.array.japanese22, R.array.japanese23, R.array.japanese24, 
															R.array.japanese25, R.array.japanese26, R.array.japanese27, R.array.japanese28, R.array.japanese29, R.array.japanese30
																};

	// ### bakery
	private Integer[] BakeryMissionName = new Integer[] { R.array.bakery1, R.array.bakery2, R.array.bakery3, R.array.bakery4, R.array.bakery5, R.array.bakery6, R.array.bakery7, R.array.bakery8,
														  R.array.bakery9, R.array.bakery10, R.array.bakery11, R.array.bakery12, R.array.bakery13, R.array.bakery14, R.array.bakery15, R.array.bakery16, 
														  R.array.bakery17, R.array.bakery18, R.array.bakery19, R.array.bakery20, R.array.bakery21, R.array.bakery22, R.array.bakery23, R.array.bakery24, 
														  R.array.bakery25, R.array.bakery26, R.array.bakery27, R.array.bakery28, R.array.bakery29, R.array.bakery30
																};

	// ### snack
	private Integer[] SnackMissionName = new Integer[] { R.array.snack1, R.array.snack2, R.array.snack3, R.array.snack4, R.array.snack5, R.array.snack6, R.array.snack7, R.array.snack8, 
														  R.array.snack9, R.array.snack10, R.array.snack11, R.array.snack12, R.array.snack13, R.array.snack14, R.array.snack15, R.array.snack16, 
														  R.array.snack17, R.array.snack18, R.array.snack19, R.array.snack20, R.array.snack21, R.array.snack22, R.array.snack23, R.array.snack24, 
														  R.array.snack25, R.array.snack26, R.array.snack27, R.array.snack28, R.array.snack29, R.array.snack30
																};


	/**
	 * type selects the title table (99 for tutorial, otherwise a restaurant type code) and id
	 * selects the mission inside it. name becomes the header title. If missionInfos is null, both
	 * the reward header and the list keep their inflated defaults.
	 */
	public MissionDetailPopup(MainActivity mainActivity, int type, String name, int id, ArrayList<MissionInfo> missionInfos) {
		super(mainActivity);
		mMainActivity = mainActivity;
		// The helpers must exist before the animation call and before the row images are built
		// below.
		animationUtil = new AnimationUtil(mMainActivity);
		mHttpFoodImage = new HttpFoodImage(mMainActivity);
		mHttpInteriorImage = new HttpInteriorImage(mMainActivity);

		// start moving animation
		Animation slideIn = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_in_frombottom);
		// Starts the slide-in on this view; close() uses the same helper with the slide-out
		// animation.
		animationUtil.setUserAnimation(this, slideIn, 2, 1);

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this view is what lets the findViewById calls below resolve
		// against it, so those lookups must come after inflation.
		li.inflate(R.layout.mission_detail_popup, this, true);

		missionLayout = (LinearLayout) findViewById(R.id.missionScroll);
		mission_name = (TextView) findViewById(R.id.missionTitle);
		tv_reward_value = (TextView) findViewById(R.id.tv_reward_value);
		tv_reward_exp = (TextView) findViewById(R.id.tv_reward_exp);

		closeBtn = (ImageButton) findViewById(R.id.ib_close);
		backBtn = (ImageButton) findViewById(R.id.ib_back);

		ll_reward = (LinearLayout) findViewById(R.id.ll_reward);
		ll_reward_exp = (LinearLayout) findViewById(R.id.ll_reward_exp);

		iv_reward_image = (ImageView) findViewById(R.id.iv_reward_image);

		// This list is filtered by missionId only, and setRewardView reads just its first element
		// to fill the header.
		ArrayList<MissionInfo> currentMissionInfo = getCurrentMissionInfos(id, missionInfos);

		setRewardView(currentMissionInfo);

		// Gets the full, unfiltered list because it filters by both id and type itself. It runs
		// after the view lookups because it writes to mission_name and missionLayout.
		LoadMissionDetailListView(type, name, id, missionInfos);

		// Close also closes the parent mission popup, whereas back only refreshes it. Making the
		// button unclickable stops a second tap during the slide-out from repeating the sound and
		// the close calls.
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				mMainActivity.getMissionPopup().close();
				closeBtn.setClickable(false);
				close();
			}
		});

		// Returns to the mission list: the parent list is refreshed and only this panel slides
		// away.
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.PopupsCloseSound);
				mMainActivity.getMissionPopup().updateMissionList();
				backBtn.setClickable(false);
				close();
			}
		});
	}

	/**
	 * Only starts the slide-out animation; nothing in this method detaches the view or clears its
	 * rows.
	 */
	public void close() {
		// end moving animation
		Animation slideOut = AnimationUtils.loadAnimation(mMainActivity, R.anim.translate_out_tobottom);
		animationUtil.setUserAnimation(this, slideOut, 2, 2);
	}

	@SuppressWarnings("static-access")
	private void LoadMissionDetailListView(int type, String name, int id, ArrayList<MissionInfo> missionInfos) {

		// Both early returns happen before the title is set, so a null list or a null completed
		// list leaves the header title and rows empty.
		if (missionInfos == null)
			return;
		ArrayList<MissionInfo> completedMissionInfos = mMainActivity.getmMissionManager().getCompleteMissions();
		if (completedMissionInfos == null)
			return;
		if (name != null)
			mission_name.setText(name);

		String[] arrayFromResource = null;
		
		// Each branch checks only the upper bound: id 30 reads entry 29, while id 31 leaves the
		// array null. A type code not listed here also leaves it null, and the method then returns
		// at the null check.
		if (type == 99) {
			if (TutorialMissionName.length >= id)
				arrayFromResource = getResources().getStringArray(TutorialMissionName[id - 1]);
			
		} else if (type == 0) { // korean
														
			if (KoreanMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(KoreanMissionName[id - 1]);
			
		} else if (type == 4) { // italian			
			
			if (ItalianMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(ItalianMissionName[id - 1]);
			
		} else if (type == 7) { // cafe
			
			if (CafeMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(CafeMissionName[id - 1]);
			
		} else if (type == 6) { // fastfood
			
			if (FastfoodMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(FastfoodMissionName[id - 1]);
			
		} else if (type == 1) { // chinese			
			
			if (ChineseMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(ChineseMissionName[id - 1]);
								
		} else if (type == 2) { // japanese
			
			if (JapaneseMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(JapaneseMissionName[id - 1]);
					
		} else if (type == 5) { // bakery
			
			if (BakeryMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(BakeryMissionName[id - 1]);
						
		} else if (type == 3) { // snack
			
			if (SnackMissionName.length >= id)
			arrayFromResource = getResources().getStringArray(SnackMissionName[id - 1]);
						
		}
		
		if (arrayFromResource == null) 
		return;
		 
		// One WRAP_CONTENT params object is shared by every row added at the end.
		LayoutParams add_missionInfo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// Unlike getCurrentMissionInfos, this filter requires both missionId and missionType to
		// match.
		ArrayList<MissionInfo> currentMissionInfo = new ArrayList<MissionInfo>();
		for (int i = 0; i < missionInfos.size(); i++) {
			MissionInfo info = missionInfos.get(i);
			if (info.missionId == id && info.missionType == type) {
				currentMissionInfo.add(info);
			}
		}
		
		// Completed sub-missions are merged in only when the active count differs from the number
		// of titles. For example, 5 titles and 3 active infos pull in every completed info with
		// the same id and type. With 5 active infos, the completed list is not read at all.
		if (currentMissionInfo.size() != arrayFromResource.length) {
			
			for (int i = 0; i < completedMissionInfos.size(); i++) {
				MissionInfo info = completedMissionInfos.get(i);
				if (info.missionId == id && info.missionType == type) {
					currentMissionInfo.add(info);			
				}
			}		
		}

		// Orders rows by missionDetailId converted to decimal text and compared with the
		// default-locale Collator, so the comparison is between strings, not ints.
		Comparator<MissionInfo> c = new Comparator<MissionInfo>() {
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(MissionInfo object1, MissionInfo object2) {
				return collator.compare("" + object1.missionDetailId, "" + object2.missionDetailId);
			}
		};
		Collections.sort(currentMissionInfo, c);

		// Rows are appended in sorted order beneath any views already in missionLayout.
		for (int i = 0; i < currentMissionInfo.size(); i++) {
			MissionInfo mainInfo = currentMissionInfo.get(i);
			View dateView = setDetailView(type, id, mainInfo, arrayFromResource);
			missionLayout.addView(dateView, add_missionInfo);
		}
	}

	/**
	 * Returns null for a null list, otherwise a new list of the infos whose missionId equals
	 * index, ignoring type. The list can be empty.
	 */
	private ArrayList<MissionInfo> getCurrentMissionInfos(int index, ArrayList<MissionInfo> missionInfos) {
		ArrayList<MissionInfo> currentMissionInfo = null;

		if (missionInfos == null)
			return currentMissionInfo;
		currentMissionInfo = new ArrayList<MissionInfo>();
		for (int i = 0; i < missionInfos.size(); i++) {
			MissionInfo info = missionInfos.get(i);
			if (info.missionId == index)
				currentMissionInfo.add(info);
		}
		return currentMissionInfo;
	}
	// mission detail view

	private void setRewardView(ArrayList<MissionInfo> currentMissionInfo) {
		// Only the first info drives the header. A null or empty list returns before any
		// visibility is changed, so the reward views keep their inflated state.
		if (currentMissionInfo == null)
			return;
		if (currentMissionInfo.size() == 0)
			return;

		MissionInfo info = currentMissionInfo.get(0);

		// "c" shows the coin icon with the amount, for example rewardValue 50 shows "+50". "s"
		// does the same with the candy icon. "i" shows the coin icon with no amount. A zero value
		// or any other reward type hides the reward block.
		if (info.rewardType.equals("c")) {
			if (info.rewardValue != 0) {
				ll_reward.setVisibility(View.VISIBLE);
				iv_reward_image.setBackgroundResource(R.drawable.mission_i_coin);
				tv_reward_value.setVisibility(View.VISIBLE);
				tv_reward_value.setText("+" + info.rewardValue);
			} else
				ll_reward.setVisibility(View.GONE);

		} else if (info.rewardType.equals("s")) {
			if (info.rewardValue != 0) {
				ll_reward.setVisibility(View.VISIBLE);
				iv_reward_image.setBackgroundResource(R.drawable.mission_i_candy);
				tv_reward_value.setVisibility(View.VISIBLE);
				tv_reward_value.setText("+" + info.rewardValue);
			} else
				ll_reward.setVisibility(View.GONE);
		} else if (info.rewardType.equals("i")) {
			ll_reward.setVisibility(View.VISIBLE);
			iv_reward_image.setBackgroundResource(R.drawable.mission_i_coin);
			tv_reward_value.setVisibility(View.GONE);
		} else
			ll_reward.setVisibility(View.GONE);

		// Experience is shown independently of the reward type, for example rewardExp 20 shows
		// "+20XP". Zero hides the block.
		if (info.rewardExp != 0) {
			ll_reward_exp.setVisibility(View.VISIBLE);
			tv_reward_exp.setText("+" + info.rewardExp + "XP");
		} else
			ll_reward_exp.setVisibility(View.GONE);
	}

	/**
	 * Inflates one detached row for a sub-mission and wires its skip, purchase and ask buttons.
	 * name is the title array from LoadMissionDetailListView. The row's layouts are captured as
	 * finals so the skip handler can hand them to the shared fields.
	 */
	private View setDetailView(int type, int id, final MissionInfo missionInfo, String[] name) {
		View view = View.inflate(mMainActivity, R.layout.mission_detail_list, null);
		TextView missionDetailName = (TextView) view.findViewById(R.id.missionName);
		TextView achivedCount = (TextView) view.findViewById(R.id.achivedCount);
		ImageView missionPhoto = (ImageView) view.findViewById(R.id.missionPhoto);

		final LinearLayout purchaseLayout = (LinearLayout) view.findViewById(R.id.purchaseLayout);
		final LinearLayout completeLayout = (LinearLayout) view.findViewById(R.id.completeLayout);
		Button purchaseButton = (Button) view.findViewById(R.id.purchaseBtn);
		Button askButton = (Button) view.findViewById(R.id.askBtn);
		Button skipButton = (Button) view.findViewById(R.id.skipBtn);

		String missionName = "";
		// Titles are 1-based: missionDetailId 2 reads name[1]. An out-of-range id prints the
		// exception and leaves the title as the empty string.
		try {
			missionName = name[missionInfo.missionDetailId - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null bitmap from getBitmapImage is passed straight to the ImageView, which clears the
		// photo.
		missionPhoto.setImageBitmap(getBitmapImage(missionInfo));
		missionDetailName.setText(missionName);

		// Progress text, for example performed_count 3 and actionCount 5 give "3 / 5".
		achivedCount.setText(missionInfo.performed_count + " / " + missionInfo.actionCount);
		// Checks funds with checkSolvency(skipPrice, 0) and opens the lack-of-funds popup when it
		// returns false. Otherwise the row's layouts are stored before the MissionManager calls,
		// so that setCompleteMission, if reached during or after the refresh, switches this row.
		skipButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// have not coin
				if (mMainActivity.getHUD().checkSolvency(missionInfo.skipPrice, 0) == false) {
					mMainActivity.playSound(SoundType.ButtonSound);
					mMainActivity.openLackCoinCashPopup(0);
					return;
				} else {
					mMainActivity.playSound(SoundType.InteriorItemBuySound);
					purchaseLayoutForSkip = purchaseLayout;
					completeLayoutForSkip = completeLayout;

					mMainActivity.getmMissionManager().skipMission(missionInfo);
					mMainActivity.getmMissionManager().getMissionList(true, "Skip");
				}

			}
		});

		// Maps missionInfo.kind to an interior popup argument, for example kind 9 opens
		// openInteriorPopup(3). Kinds without a case, such as 0 or 6, only play the sound.
		purchaseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mMainActivity.playSound(SoundType.PopupsOpenSound);
				switch (missionInfo.kind) {

				case 9:
					mMainActivity.openInteriorPopup(3);
					break;
				case 8:
					mMainActivity.openInteriorPopup(4);
					break;
				case 5:
					mMainActivity.openInteriorPopup(1);
					break;
				case 7:
					mMainActivity.openInteriorPopup(7);
					break;
				case 10:
					mMainActivity.openInteriorPopup(8);
					break;
				case 11:
					mMainActivity.openInteriorPopup(9);
					break;
				case 2:
					mMainActivity.openInteriorPopup(6);
					break;
				case 3:
					mMainActivity.openInteriorPopup(2);
					break;
				case 4:
					mMainActivity.openInteriorPopup(0);
					break;
				case 1:
					mMainActivity.openInteriorPopup(5);
					break;
				}
			}
		});

		// Only plays the button sound.
		askButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.playSound(SoundType.ButtonSound);
			}
		});

		// check value of missionInfo
		if (missionInfo.action.equals("s")) {
			// For every recognised action, an incomplete mission shows the purchase area and a
			// completed one shows the complete area instead. "s" hides the purchase button with
			// GONE, while "m", "t", "f", "a", "r" and "v" use INVISIBLE, which keeps its space. An
			// unrecognised action leaves both layouts as inflated.
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.GONE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("b")) {
			// "b" is the only action whose purchase button is visible, which makes the
			// kind-to-popup mapping above reachable from this row.
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.VISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("m")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("t")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("f")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("a")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("r")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		} else if (missionInfo.action.equals("v")) {
			if (missionInfo.complete == MissionManager.Mission_Incomplete) {
				purchaseLayout.setVisibility(View.VISIBLE);
				completeLayout.setVisibility(View.GONE);
				purchaseButton.setVisibility(View.INVISIBLE);
			} else {
				purchaseLayout.setVisibility(View.GONE);
				completeLayout.setVisibility(View.VISIBLE);
			}
		}

		// A skipPrice of 0 hides the skip button, otherwise the button shows the price, for
		// example 30 shows "30".
		if (missionInfo.skipPrice == 0) {
			skipButton.setVisibility(View.GONE);

		} else {
			skipButton.setVisibility(View.VISIBLE);
			skipButton.setText("" + missionInfo.skipPrice);
		}

		return view;
	}

	/**
	 * Chooses the row image by action. Food-based actions load a food image, interior-based ones
	 * an interior image, and "t", "f" and "v" decode fixed assets. A null info, a missing database
	 * entry or an unlisted action returns null.
	 */
	private Bitmap getBitmapImage(MissionInfo missionInfo) {
		Bitmap _bm = null;
		if (missionInfo == null)
			return _bm;

		AssetManager assets = mMainActivity.getAssets();
		InputStream istr = null;

		// "s", "m" and "a" are food-based. itemName holds a numeric food id, or "000" for a
		// default id.
		if (missionInfo.action.equals("s") || missionInfo.action.equals("m") || missionInfo.action.equals("a")) {
			int _index = 1;
			// For "000", the default food id is picked from the current restaurant's type, not
			// from the mission's type argument. An unlisted restaurant type keeps the starting
			// value 1.
			if (missionInfo.itemName.equals("000")) {
				if (mMainActivity.getRestaurantInfo().type == 0)
					_index = 1;
				else if (mMainActivity.getRestaurantInfo().type == 4)
					_index = 120;
				else if (mMainActivity.getRestaurantInfo().type == 7)
					_index = 183;
				else if (mMainActivity.getRestaurantInfo().type == 6)
					_index = 156;
				else if (mMainActivity.getRestaurantInfo().type == 1)
					_index = 31;
				else if (mMainActivity.getRestaurantInfo().type == 2)
					_index = 61;
				else if (mMainActivity.getRestaurantInfo().type == 5)
					_index = 211;
				else if (mMainActivity.getRestaurantInfo().type == 3)
					_index = 91;
			} else
				_index = Integer.parseInt(missionInfo.itemName);

			// The food id is looked up as a string. An itemName that is not numeric and is not
			// "000" makes parseInt throw out of this method.
			FoodInfo foodInfo = FoodInfo.getInfoFromLocalDB(mMainActivity, "" + _index);
			if (foodInfo == null)
				return _bm;
			Log.d(TAG, "item name : " + _index);
			// The image is fetched for the current restaurant's type together with the found food
			// entry.
			_bm = mHttpFoodImage.getImage(mMainActivity.getRestaurantInfo().type, foodInfo, mMainActivity);
		} else if (missionInfo.action.equals("b") || missionInfo.action.equals("r")) {
			// "b" and "r" are interior-based. A kind of 0 falls back to interior category 4, and
			// any other kind is used directly with itemName for the lookup.
			int interiorIndex = 4; // default index

			if (missionInfo.kind != 0)
				interiorIndex = missionInfo.kind;

			InteriorInfo interiorInfo = InteriorInfo.getInfoFromLocalDB(mMainActivity, interiorIndex, missionInfo.itemName);
			if (interiorInfo == null)
				return _bm;

			_bm = mHttpInteriorImage.getImage(mMainActivity.getRestaurantInfo().type, interiorInfo, mMainActivity);
		} else if (missionInfo.action.equals("t")) {
			try {
				// A failed open or decode is printed and returns null. The finally block closes
				// the stream whenever it was opened, even if decoding failed.
				istr = assets.open("gfx/ui/tip02.png");
				_bm = BitmapFactory.decodeStream(istr);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (istr != null) {
					try {
						istr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (missionInfo.action.equals("f") || missionInfo.action.equals("v")) {
			try {
				// "f" and "v" share one asset, read and closed the same way as the "t" image
				// above.
				istr = assets.open("gfx/ui/profile_photo2.png");
				_bm = BitmapFactory.decodeStream(istr);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (istr != null) {
					try {
						istr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached with null when no branch produced a bitmap, which clears the row's photo.
		return _bm;
	}

	/**
	 * Switches the row remembered by the last successful skip tap to its completed look. Before
	 * any skip it does nothing, because both remembered layouts are still null.
	 */
	public void setCompleteMission(MissionInfo mInfo) {
		if (purchaseLayoutForSkip == null || completeLayoutForSkip == null)
			return;
		purchaseLayoutForSkip.setVisibility(View.GONE);
		completeLayoutForSkip.setVisibility(View.VISIBLE);
	}
}
