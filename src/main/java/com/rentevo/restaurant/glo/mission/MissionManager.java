/*
 * Tracks the player's missions by loading them from the local database, choosing which ones are
 * active, counting player actions against them, and mirroring progress into the shared context's
 * mission map keyed by mission name. A game event enters through updateMissionCount, which turns
 * it into an action code for performMission. performMission posts a scan to the Handler. A match
 * raises the count through setPerformedMissionCount, and once the count reaches actionCount it
 * runs completeMission and then getMissionList(true, Mission_Complete). That call rebuilds
 * currentMissions on the UI thread and lets checkCompleteMission decide whether to show the
 * completion popup. performMission does nothing until loadCurrentMissions has filled
 * currentMissions.
 */
package com.rentevo.restaurant.glo.mission;

import android.os.Handler;
import android.util.Log;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.MissionElement;
import com.rentevo.restaurant.glo.localdb.FoodInfo;
import com.rentevo.restaurant.glo.localdb.InfoBase;
import com.rentevo.restaurant.glo.localdb.MissionInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

public class MissionManager {
	
	private static final String TAG = "MissionManager";
	
    private MainActivity mMainActivity;
    private GmContext mGmContext;
    
    public static boolean			isTutorialOpen = 				true;
    
	/**
	 * updateMissionCount handles only FoodServe, BuyItem, CookMaster and Visit; every other kind
	 * falls through its default branch.
	 */
	public static final int			SetPoint_Normal =				0;
	public static final int			SetPoint_Reward =				1;
	public static final int			SetPoint_Cook =					2;
	public static final int			SetPoint_FoodServe =			3;
	public static final int			SetPoint_BuyItem =				4;
	public static final int			SetPoint_CookMaster = 			5;
	public static final int			SetPoint_Visit =				6;
	public static final int			SetPoint_CookLicense =			7;
	
	/**
	 * Passed as get_call_type to getMissionList: Complete and Skip also run checkCompleteMission,
	 * while any other value only reloads the lists and the UI.
	 */
	public static final String		Mission_Update = "Update";
	public static final String		Mission_Complete = "Complete";
	public static final String		Mission_Skip = "Skip";
	
	/**
	 * Compared with MissionInfo.complete; completeMission writes Mission_Completed, and the
	 * loaders treat any other value as still open.
	 */
	public static int				Mission_Incomplete = 0;
	public static int				Mission_Completed = 1;
	
	
	private	ArrayList<MissionInfo>	tutorialMissions = null;		//전문 식당 공통 or 튜토리얼 미션
	private	ArrayList<MissionInfo>	restaurantMissions = null;		//해당 식당 미션
	
	/**
	 * Rebuilt by loadCurrentMissions. It holds every row of at most three distinct missionIds, so
	 * one mission with several detail rows adds several entries.
	 */
	private ArrayList<MissionInfo>	currentMissions = null;			//실행된 미션들 각각 3개이하
	/**
	 * Replaced by whichever of the two loaders ran last, so it holds either completed tutorial
	 * rows or completed restaurant rows.
	 */
	private ArrayList<MissionInfo>	completeMissions = null;		//완료된 미션들
	/**
	 * Set by the matching branch in performMission or by skipMission, and read by
	 * checkCompleteMission. It is not cleared afterwards.
	 */
	private MissionInfo				mPerformedMission = null;		//방금 완료된 미션
	
	/**
	 * Bound to the looper of the thread that constructs this manager; performMission's scan runs
	 * there.
	 */
	private final Handler		handler = new Handler();
	
	private Timer			missionTimer = null;
	
	/**
	 * Makes missionSynchronize run only on the first getMissionList call for this instance.
	 */
	private boolean			isAleadySynchronized = false;
	
	public MissionManager(MainActivity activity) {
		
		mMainActivity = activity;
		
		// getMyHall() must already return its object here, because the context is captured once
		// and used by every map operation.
		mGmContext = mMainActivity.getMyHall().getGmContext();
	}

	
	public ArrayList<MissionInfo> getTutorialMissions() {
		return tutorialMissions;
	}


	public void setTutorialMissions(ArrayList<MissionInfo> tutorialMissions) {
		this.tutorialMissions = tutorialMissions;
	}


	public ArrayList<MissionInfo> getRestaurantMissions() {
		return restaurantMissions;
	}


	public void setRestaurantMissions(ArrayList<MissionInfo> restaurantMissions) {
		this.restaurantMissions = restaurantMissions;
	}


	public ArrayList<MissionInfo> getCurrentMissions() {
		return currentMissions;
	}


	public void setCurrentMissions(ArrayList<MissionInfo> currentMissions) {
		this.currentMissions = currentMissions;
	}


	public ArrayList<MissionInfo> getCompleteMissions() {
		return completeMissions;
	}


	public void setCompleteMissions(ArrayList<MissionInfo> completeMissions) {
		this.completeMissions = completeMissions;
	}


	public MissionInfo getmPerformedMission() {
		return mPerformedMission;
	}


	public void setmPerformedMission(MissionInfo mPerformedMission) {
		this.mPerformedMission = mPerformedMission;
	}



	/**
	 * Runs on the UI thread. A checking value of true refreshes the HUD mission button and hides
	 * the loading popup; false refreshes the mission popup's list if that popup exists.
	 */
	public void getMissionList(final boolean checking, final String get_call_type) {

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Synchronising before loadCurrentMissions lets the database and the context map
				// agree before the database is read.
				if(isAleadySynchronized == false	) {	//only synchronized on the first call
					missionSynchronize();
					
					isAleadySynchronized = true;
				}
				
				loadCurrentMissions();  	//현제 실행해야 할 resaurant's mission을 가져온다.
				
				// This must follow loadCurrentMissions, because checkCompleteMission compares the
				// performed mission against the freshly rebuilt currentMissions.
				if(get_call_type.equals(Mission_Complete) || get_call_type.equals(Mission_Skip)) {
					mMainActivity.getmMissionManager().checkCompleteMission();
				}
				

				if(checking == true)
				{
					mMainActivity.getHUD().showOrRemoveMissionButtonSprite();
					mMainActivity.invisibleEnterLoadingPopup();
				}
				else
				{
					if(mMainActivity.getMissionPopup() != null)
					{
						mMainActivity.getMissionPopup().loadMissionList();
					}
				}			
			}
		});	
	}
	
	
	
	
	/**
	 * Tutorial missions take priority; restaurant missions are loaded only when no incomplete
	 * tutorial rows remain. Each selected row is then registered in the context map.
	 */
	public void loadCurrentMissions() {
		
		if(currentMissions != null) {
			currentMissions = null;
		}
		currentMissions = new ArrayList<MissionInfo>();
		
		loadTutorialMissionListFromLocalDB();
		
		if(getTutorialMissions().size() != 0) {  //1. 튜토리얼 미션이 있으면 최대 3개를 currentList로 만든다.
			
			// Counts distinct missionIds as they change along the list. For ids 1,1,2,3,4 the
			// counts are 1,1,2,3,4, so the fifth row pushes the count past 3 and the first four
			// rows are kept. The same id appearing again after a different one counts again.
			int	missionCount = 0;
			int missionId = 0;
			
			for(int i=0; i<getTutorialMissions().size(); i++) {
				
				if(missionId != getTutorialMissions().get(i).missionId) {
					missionCount++;
					missionId = getTutorialMissions().get(i).missionId;
				}
				
				if(missionCount > 3) {
					break;
				}
				else {
					currentMissions.add(getTutorialMissions().get(i));
				}
				
			}
			
		}
		else   {   //2. 튜토리얼 미션이 없으면 레스토랑 미션을 currentMissions에 넣는다.
			
			// This also replaces completeMissions with the completed rows of the restaurant's
			// type.
			loadRestaurantMissionListFromLocalDB();   //가지고 있는 전체 미션을 가져온다.
			
			if(getRestaurantMissions().size() != 0) {
				
				int	missionCount = 0;
				int missionId = 0;
				
				for(int i=0; i<getRestaurantMissions().size(); i++) {
					
					if(missionId != getRestaurantMissions().get(i).missionId) {
						missionCount++;
						missionId = getRestaurantMissions().get(i).missionId;
					}
					
					if(missionCount > 3) {
						break;
					}
					else {
						currentMissions.add(getRestaurantMissions().get(i));
					}
					
				}
			}
			
		}
		
		// Only names missing from the map get a zeroed entry, so existing counts survive a reload.
		insertMissionElement(currentMissions);
			
	}
	
	
	/**
	 * The direction depends on mMainActivity.isSynchronized(). When it is true, each map element's
	 * count and complete flag are written to the database by name. When it is false,
	 * performed_count and complete are read from the database into the elements. A null map does
	 * nothing, null elements are skipped, and an element with no database row is left unchanged.
	 */
	private void missionSynchronize() {
		
		HashMap<String, MissionElement> missionElementMap = mGmContext.getMissionMap();
		
		if(missionElementMap != null) {
			
			if(mMainActivity.isSynchronized() == true) { // context -> local DB
				
				Iterator<MissionElement> iterator = missionElementMap.values().iterator();
				while(iterator.hasNext())
				{
					MissionElement missionElement = iterator.next();
					if(missionElement != null)
					{
						MissionInfo.updateMissionStateToLocalDB(mMainActivity, missionElement.name, missionElement.count, missionElement.complete);
					}
				}
			}
			else {				// local DB -> context
				
				Iterator<MissionElement> iterator = missionElementMap.values().iterator();
				while(iterator.hasNext())
				{
					MissionElement missionElement = iterator.next();
					if(missionElement != null)
					{
						MissionInfo missionInfo = MissionInfo.getInfoFromLocalDB(mMainActivity, missionElement.name);	
						
						if(missionInfo != null)
						{
							missionElement.count = missionInfo.performed_count;
							missionElement.complete = missionInfo.complete;
						}
					}
				}
				
			}
		}
	}
	
	
	public void loadTutorialMissionListFromLocalDB() {
		
		if(tutorialMissions != null) {
			tutorialMissions = null;
		}
		
		if(completeMissions != null)  {
			completeMissions = null;
		}
		
		tutorialMissions = new ArrayList<MissionInfo>();
		completeMissions = new ArrayList<MissionInfo>();
		
		// Rows of type 99 are split by their complete flag. When the query returns null or
		// nothing, both lists stay empty rather than keeping old rows.
		ArrayList<MissionInfo>		tempArray = MissionInfo.getArrayFromLocalDBByType(mMainActivity, 99);
		if(tempArray != null && tempArray.size() != 0) {
			
			for(int i=0; i<tempArray.size(); i++) {
				
				MissionInfo info = tempArray.get(i);
				
				if(info.complete == Mission_Completed) {
					completeMissions.add(info);

				}
				else {     //미션이 완료되지 않은상태
					tutorialMissions.add(info);
				}
			}
		}
	}
	
	
	public void loadRestaurantMissionListFromLocalDB() {
		
		if(restaurantMissions != null) {
			restaurantMissions = null;
		}
		
		if(completeMissions != null)  {
			completeMissions = null;
		}
		
		restaurantMissions = new ArrayList<MissionInfo>();
		completeMissions = new ArrayList<MissionInfo>();
		
		// getRestaurantInfo() must not return null here, because its type selects which rows are
		// read.
		RestaurantInfo restaurantInfo = mMainActivity.getRestaurantInfo();
		
		ArrayList<MissionInfo>		tempArray = MissionInfo.getArrayFromLocalDBByType(mMainActivity, restaurantInfo.type);
		if(tempArray != null && tempArray.size() != 0) {
			
			for(int i=0; i<tempArray.size(); i++) {
				
				MissionInfo info = tempArray.get(i);
				
				if(info.complete == Mission_Completed) {
					completeMissions.add(info);

				}
				else {     //미션이 완료되지 않은상태
					restaurantMissions.add(info);
				}
			}
		}
	}
	
	
	/**
	 * With no current missions it returns without posting anything. Otherwise the scan stops at
	 * the first matching mission in list order, so one action advances at most one mission. An
	 * itemName of "000" on a mission acts as a wildcard for the s, b, m, a and r codes.
	 */
	public void performMission(final String actionType, final int interiorType, final String itemName) {

		Log.d(TAG, "performMission   actionType : " + actionType);
		
		if(currentMissions != null && currentMissions.size() != 0) {
			

			Runnable updateState = new Runnable() {
				@Override
				public void run() {
					
					for (int j=0; j<currentMissions.size(); j++) {
						
						MissionInfo missionInfo = currentMissions.get(j);
						// Both conditions together mean the mission's action must equal the
						// incoming code.
						if(actionType.equals("s") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Serve
							// itemName must be numeric or parseInt throws inside the posted
							// Runnable. Padding aligns it with the stored form, so "7" becomes
							// "007" and "1234" stays "1234".
							String foodname = String.format("%03d", Integer.parseInt(itemName));
							
							Log.d(TAG, "MissionActionType_Serve  foodname : " + foodname);
				        	
				        	if(missionInfo.itemName.equals("000") || foodname.equals(missionInfo.itemName)) {
				        		mPerformedMission = missionInfo;
				        		updateMissionState(missionInfo);
				        		break;
				        	}
						}
						else if(actionType.equals("b") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Buy
							Log.d(TAG, "MissionActionType_Buy  interiorType : "+interiorType);
							
							// Matches are tried in order: interior type 11 only with kind 11, then
							// a wildcard item with kind 0 (any purchase), then a wildcard item
							// with the same kind on a type-99 mission, then an exact kind and item
							// name.
							if(interiorType == 11 && missionInfo.kind == 11) {
								mPerformedMission = missionInfo;
								updateMissionState(missionInfo);
								break;
							}
							
							Log.d(TAG, "MissionActionType_Buy  interiorType : "+interiorType + "   missionInfo.getKind() : " + missionInfo.kind);
							if(missionInfo.itemName.equals("000") && missionInfo.kind == 0) {
								mPerformedMission = missionInfo;
								updateMissionState(missionInfo);
								break;
							}
							else if (missionInfo.itemName.equals("000") && missionInfo.kind == interiorType
									&& missionInfo.missionType == 99) {		// tutorial mission of the same kind
								mPerformedMission = missionInfo;
								updateMissionState(missionInfo);
								break;
							}
							
							// The purchased item name is compared unpadded, unlike the serve, cook
							// and accumulate branches.
							if(interiorType == missionInfo.kind &&
				        			itemName.equals(missionInfo.itemName)) {
				        		mPerformedMission = missionInfo;
				        		updateMissionState(missionInfo);
				        		break;
				        	}
							
						}
						else if(actionType.equals("m") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Cook
							String foodname = String.format("%03d", Integer.parseInt(itemName));
							if(missionInfo.itemName.equals("000") || foodname.equals(missionInfo.itemName)) {
								Log.d(TAG, "MissionActionType_Cook  item : "+missionInfo.itemName);
			        			mPerformedMission = missionInfo;
			        			updateMissionState(missionInfo);
			        			break;
			        		}
						}
						else if(actionType.equals("t") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Talk
							mPerformedMission = missionInfo;
		        			updateMissionState(missionInfo);
		        			break;
						}
						else if(actionType.equals("f") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Fever
							mPerformedMission = missionInfo;
		        			updateMissionState(missionInfo);
		        			break;
						}
						else if(actionType.equals("a") && actionType.equals(missionInfo.action) ) {   //MissionActionType_Accumulate
							String foodname = String.format("%03d", Integer.parseInt(itemName));
							
			        		if(missionInfo.itemName.equals("000") ||
				        			foodname.equals(missionInfo.itemName)) {
				        		mPerformedMission = missionInfo;
				        		updateMissionState(missionInfo);
				        		break;
				        	}
						}
						else if(actionType.equals("r") && actionType.equals(missionInfo.action) ) {   //MissionActionType_reward
							// The reward branch also compares the raw itemName without zero
							// padding.
							if(missionInfo.itemName.equals("000") ||
									itemName.equals(missionInfo.itemName)) {
								mPerformedMission = missionInfo;
								updateMissionState(missionInfo);
								break;
							}
						}
						else if(actionType.equals("v") && actionType.equals(missionInfo.action) ) {
							mPerformedMission = missionInfo;
							updateMissionState(missionInfo);
							break;
						}
						
					}
					
				}
			};
			// Because the scan is posted, counts and mPerformedMission change only after
			// performMission has returned.
			handler.post(updateState);
			
		}
	}
	
	
	/**
	 * The popup opens only when no row in currentMissions shares both missionId and missionType
	 * with the performed mission. For example, finishing mission 2's last open detail row drops
	 * all of its rows on reload, so the popup opens; if another mission-2 row is still open, it
	 * does not. currentMissions must already be loaded.
	 */
	public void checkCompleteMission() {
		
		if(getmPerformedMission() != null) {
			
			int missionType = getmPerformedMission().missionType;
			
			boolean isSameMission = false;
			for(int i=0; i< currentMissions.size(); i++) {
				
				if(currentMissions.get(i).missionId == getmPerformedMission().missionId && 
						currentMissions.get(i).missionType == missionType) {
					
					isSameMission = true;
				}
			}

			if(isSameMission == false) {    //갱신된mission과 동일한 미션이 currentmission에 없음.

				mMainActivity.openMissionCompletePopup(getmPerformedMission());
			}
		}
		
	
	}
	
	/**
	 * A null list is ignored. getSameMission accepts a null map, but put does not, so the context
	 * must supply a map.
	 */
	public void insertMissionElement(ArrayList<MissionInfo> missionInfos) {
		
		if(missionInfos != null)
		{
			HashMap<String, MissionElement> missionElementMap = mGmContext.getMissionMap();

			for(int i = 0; i < missionInfos.size(); i++)
			{
				MissionInfo missionInfo = missionInfos.get(i);

				MissionElement s_missionElement = getSameMission(missionElementMap, missionInfo.missionName);
				if(s_missionElement == null)
				{
					MissionElement missionElement = new MissionElement();

					missionElement.name = missionInfo.missionName;
					missionElement.count = 0;
					missionElement.complete = 0;

					missionElementMap.put(missionInfo.missionName,missionElement);
				}
			}
		}
	}
	
	
	public void deleteMissionElement(MissionInfo missionInfo) {

		if(missionInfo != null)
		{
			HashMap<String, MissionElement> missionElementMap = mGmContext.getMissionMap();

			MissionElement missionElement = getSameMission(missionElementMap, missionInfo.missionName);
			if(missionElement != null)
			{
				missionElementMap.remove(missionInfo.missionName);
			}
		}
	}
	
	
	/**
	 * Searches the values by each element's name rather than by key and returns the first match.
	 * It returns null when the map is null or nothing matches, and a null element name would
	 * throw.
	 */
	private MissionElement getSameMission(HashMap<String, MissionElement> missionElementMap, String id)
	{
		if(missionElementMap != null)
		{
			for(MissionElement missionElement : missionElementMap.values())
			{
				if(missionElement != null)
				{
					if(missionElement.name.equals(id))
					{
						return missionElement;
					}
				}
			}
		}

		return null;
	}
	
	
	
	/**
	 * The count is raised in memory, the whole row is written to the database, and then the count
	 * is copied into the map element if one exists. Without an element, only the database changes.
	 */
	public void setPerformedMissionCount(MissionInfo missionInfo) {
		
		if(missionInfo != null) {
			
			Log.d(TAG, "setPerformedMissionCount  mission_name : "+missionInfo.missionName);
			
			missionInfo.performed_count++;
			MissionInfo.updateInfoToLocalDB(mMainActivity, missionInfo);

			HashMap<String, MissionElement> missionElementMap = mGmContext.getMissionMap();
			MissionElement missionElement = getSameMission(missionElementMap, missionInfo.missionName);

			if(missionElement != null) {
				Log.d(TAG, "setPerformedMissionCount  update missionElement : "+missionElement.name);
				missionElement.count = missionInfo.performed_count;
				// The element was already changed in place, so this put stores the same object
				// under the same name again.
				missionElementMap.put(missionInfo.missionName, missionElement);
			}
		}
	}
	
	

	/**
	 * With an actionCount of 3, the third matching action brings performed_count to 3, which marks
	 * the mission complete and reloads the lists.
	 */
	private void updateMissionState(MissionInfo pMissionInfo) {
		
		Log.d(TAG, "updateMissionState  mission name : "+pMissionInfo.missionName);
		
		setPerformedMissionCount(pMissionInfo);
		
		if(pMissionInfo.performed_count >= pMissionInfo.actionCount) {
			completeMission(pMissionInfo);
			getMissionList(true,Mission_Complete);
		}
		
	}
	
	
	/**
	 * Sets the flag, writes it to the database, and mirrors it into the map element. It neither
	 * touches performed_count nor reloads any list.
	 */
	public void completeMission(MissionInfo pMissionInfo) {
		
		if(pMissionInfo != null)
		{
			pMissionInfo.complete = Mission_Completed;

			MissionInfo.updateInfoToLocalDB(mMainActivity, pMissionInfo);

			HashMap<String, MissionElement> missionElementMap = mGmContext.getMissionMap();
			MissionElement missionElement = getSameMission(missionElementMap, pMissionInfo.missionName);
			if(missionElement != null)
			{
				missionElement.complete = pMissionInfo.complete;

				missionElementMap.put(pMissionInfo.missionName, missionElement);
			}
		}
	}
	
	
	/**
	 * Completes the mission without reaching actionCount and subtracts skipPrice from the HUD
	 * cash. Reloading and the completion check come from getMissionList with Mission_Skip, not
	 * from here.
	 */
	public void skipMission(MissionInfo pMissionInfo) {
		
		if(pMissionInfo == null)
			return;
		
		setmPerformedMission(pMissionInfo);

		completeMission(pMissionInfo);

		mMainActivity.getHUD().setCash(mMainActivity.getHUD().getCash() - getmPerformedMission().skipPrice);

		if(mMainActivity.getMissionDetailPopup() != null)
		{
			mMainActivity.getMissionDetailPopup().setCompleteMission(getmPerformedMission());
		}
	}
	
	
	/**
	 * The first type-99 row with missionDetailId 1 and a missionId from 1 to 4 picks the popup,
	 * whose number is that missionId. If no row matches, no popup opens.
	 */
	public void openTutorialPopup(ArrayList<MissionInfo> missionInfoList) {
		
		int popup = 0;
		
		for(int i=0; i<missionInfoList.size(); i++) {
		
			MissionInfo missionInfo = missionInfoList.get(i);
			
			int missionId = missionInfo.missionId;
			int missionDetailId = missionInfo.missionDetailId;
			
			if(missionInfo.missionType == 99)
			{	
				if(missionId == 1 && missionDetailId == 1) 
		        {	
		        	popup = missionId;
		        	break;
		        }
				else if(missionId == 2 && missionDetailId == 1)
				{
		        	popup = missionId;
		        	break;
				}
				else if(missionId == 3 && missionDetailId == 1)
				{
					popup = missionId;
					break;
				}
				else if(missionId == 4 && missionDetailId == 1)
				{
					popup = missionId;
					break;
				}
			}
		}
		
		
		if(popup > 0) {
			mMainActivity.openTutorialPopup(popup);
		}
	}
	
	
	
	/**
	 * Maps an event to an action code: FoodServe sends "s" with info.name, BuyItem sends "b" with
	 * info.type and info.name, CookMaster sends "a", and Visit sends "v".
	 */
	public void updateMissionCount(int kind, InfoBase info) {

		switch (kind) {
	        case SetPoint_FoodServe:
	        {
	        	mMainActivity.getmMissionManager().performMission("s", 0, info.name);	
	        }
	            break;
	            
	        case SetPoint_BuyItem:
	        {
	        	mMainActivity.getmMissionManager().performMission("b", info.type, info.name);
	        }
	            break;
	       
	        case SetPoint_CookMaster:
	        {
				/**
				 * CookMaster의 경우 특정 횟수가 지나면 확인 해서 팝업 노출
				 */
				int cookMasterCount = mMainActivity.getHUD().getCookMasterCount();

				// The licence popup appears only at these cook master counts or at the restaurant
				// type's total cook count. The cast requires info to be a FoodInfo in this case,
				// while the "a" action is sent every time.
				if (cookMasterCount == 10 || cookMasterCount == 20 || cookMasterCount == 35
						|| mMainActivity.getHUD().getCookMasterCount() == mMainActivity.getHUD()
						.getTotalCookCountByRestaurantType()) {

					mMainActivity.getHUD().checkCookLicense();
					FoodInfo foodInfo = (FoodInfo) info;
					mMainActivity.openCookLicenseLevelUpPopup(cookMasterCount, foodInfo);
				}
	          
	        	mMainActivity.getmMissionManager().performMission("a", 0, info.name);
	        	
	        }
	            break;
	        
	        case SetPoint_Visit:
	        {
	        	mMainActivity.getmMissionManager().performMission("v", 0, "");
	        }
	        	break;
	            
	        default:
	            break;
	    }
		
    }
	

}
