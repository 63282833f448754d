/*
 * Turns a count of mastered cooks into a license title taken from a string-array resource chosen
 * by restaurant type. The constructor copies the array for types 0 to 7 into a list.
 * getCookLicenseAtLevel sorts the count into one of five buckets and reads that list at the bucket
 * index. For any other type the list stays empty, so every lookup fails with
 * IndexOutOfBoundsException.
 */
package com.rentevo.restaurant.glo.util;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.R;

import java.util.ArrayList;

public class CookMasterLicenseLevel {
	private MainActivity mMainActivity = null;
	
	/**
	 * Filled once by the constructor; the getter reads indexes 0 to 4, so the chosen resource
	 * array needs at least five entries.
	 */
	private ArrayList<String> mCookLicenseLevelList = null;
	
	public CookMasterLicenseLevel(MainActivity mainActivity, int restaurantType) {
		mMainActivity = mainActivity;
		mCookLicenseLevelList = new ArrayList<String>();
		
		String[] cookLicenseTypeList = null;
		// Each case loads a different resource array but copies it the same way, keeping the array
		// order as the level order.
		switch(restaurantType) {
		case 0:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_korean);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 1:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_chinese);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 2:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_japanese);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 3:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_snack);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 4:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_italian);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 5:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_bakery);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 6:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_fastfood);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
			
		case 7:
			cookLicenseTypeList = mMainActivity.getResources().getStringArray(R.array.cooklicense_cafe);
			for(int i=0; i < cookLicenseTypeList.length; i++) {
				mCookLicenseLevelList.add(cookLicenseTypeList[i]);
			}
			break;
		}
	}
	
	public String getCookLicenseAtLevel(int cook_master_count) {
		int level = 0;
		
		// Buckets: below 10 gives 0, 10 to 19 gives 1, 20 to 34 gives 2, 35 up to one below the
		// HUD total gives 3, and the rest give 4. With a total of 40, a count of 36 gives 3 and 40
		// gives 4; if the total is 35 or less, every count from 35 up gives 4.
		if(cook_master_count < 10) {
			level = 0;
		} else if(cook_master_count >= 10 && cook_master_count < 20) {
			level = 1;
		} else if(cook_master_count >= 20 && cook_master_count < 35) {
			level = 2;
		} else if(cook_master_count >= 35 && 
				cook_master_count < mMainActivity.getHUD().getTotalCookCountByRestaurantType()) {
			level = 3;
		} else {
			level = 4;
		}
		
		return mCookLicenseLevelList.get(level);
	}
}
