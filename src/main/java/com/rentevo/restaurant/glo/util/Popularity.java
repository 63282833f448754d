/*
 * Provides five popularity thresholds, 0, 5, 25, 125 and 625, looked up by level index 0 to 4;
 * each one after the first is the one before times POPULARITY_LEVEL_STEP.
 */
package com.rentevo.restaurant.glo.util;

import java.util.ArrayList;

public class Popularity {
	public static int POPULARITY_LEVEL_STEP = 5;
	public static int POPULARITY_LEVEL_UP_STEP = POPULARITY_LEVEL_STEP-1;	// 위에서 정의한 POPULARITY_LEVEL에서 1을 뺀 값이 단계 상승시의  가감폭이 된다.
	
	private static int LEVEL_0_POPULARITY = 0;
	private static int LEVEL_1_POPULARITY = 5;
	/**
	 * Static fields are set in declaration order, so POPULARITY_LEVEL_STEP must stay declared
	 * above these products.
	 */
	private static int LEVEL_2_POPULARITY = LEVEL_1_POPULARITY *  POPULARITY_LEVEL_STEP;
	private static int LEVEL_3_POPULARITY = LEVEL_2_POPULARITY *  POPULARITY_LEVEL_STEP;
	private static int LEVEL_4_POPULARITY = LEVEL_3_POPULARITY *  POPULARITY_LEVEL_STEP;
	
	private ArrayList<Integer> mPopularityLevelList = null;
	
	public Popularity() {
		mPopularityLevelList = new ArrayList<Integer>();
		
		mPopularityLevelList.add(LEVEL_0_POPULARITY);
		mPopularityLevelList.add(LEVEL_1_POPULARITY);
		mPopularityLevelList.add(LEVEL_2_POPULARITY);
		mPopularityLevelList.add(LEVEL_3_POPULARITY);
		mPopularityLevelList.add(LEVEL_4_POPULARITY);
	}
	
	public int getPopularityAtLevel(int level) {
		return mPopularityLevelList.get(level);
	}
}
