/*
 * Keeps five food-complete counts, 0, 15, 30, 45 and 70, indexed by level in a static list that
 * the constructor builds; the static getter must not run before some instance exists, or it reads
 * a null list.
 */
package com.rentevo.restaurant.glo.util;

import java.util.ArrayList;

public class FoodLevel {
	
	private static ArrayList<Integer> mFoodLevelList = null;
	
	private static int FOOD_LEVEL_0 = 0;
	private static int FOOD_LEVEL_1 = 15;
	private static int FOOD_LEVEL_2 = 30;
	private static int FOOD_LEVEL_3 = 45;
	private static int FOOD_LEVEL_4 = 70;

	
	public FoodLevel(int restaurantType) {
		mFoodLevelList = new ArrayList<Integer>();
		
		mFoodLevelList.add(FOOD_LEVEL_0);
		mFoodLevelList.add(FOOD_LEVEL_1);
		mFoodLevelList.add(FOOD_LEVEL_2);
		mFoodLevelList.add(FOOD_LEVEL_3);
		mFoodLevelList.add(FOOD_LEVEL_4);
		
	}
	
	/**
	 * Level must be 0 to 4; each new instance replaces the shared list with the same values.
	 */
	public static int getFoodCompleteCountAtLevel(int level) {
		return mFoodLevelList.get(level);
	}
}
