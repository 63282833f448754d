/*
 * Holds a table from level index to a kitchen limit, plus the reverse step: the smallest index at
 * which the limit goes above a given value. The constructor fills a static list shared by all
 * instances, so it must run before getKitchenRestriction. getKitchenRestrictionLevel does not read
 * the list, but its numbers are tied to it.
 */
package com.rentevo.restaurant.glo.util;

import java.util.ArrayList;

public class KitchenRestriction
{
	String TAG="KitchenRestriction";
	
	/**
	 * Holds 106 entries, indexes 0 to 105. Index 0 gives 0; the limit then climbs from 2 to 18 in
	 * runs of three to six indexes and stays at 18 from index 70 to 105.
	 */
	public static ArrayList<Integer> kitchenRestriction = null;

	public KitchenRestriction()
	{
		// 106 is only the starting capacity; the real size and order come from the add calls
		// below.
		kitchenRestriction = new ArrayList<Integer>(106);
		
		kitchenRestriction.add(0);
		kitchenRestriction.add(2);
		kitchenRestriction.add(2);
		kitchenRestriction.add(2);
		kitchenRestriction.add(3);
		kitchenRestriction.add(3);
		kitchenRestriction.add(3);
		kitchenRestriction.add(4);
		kitchenRestriction.add(4);
		kitchenRestriction.add(4);
		kitchenRestriction.add(5);
		kitchenRestriction.add(5);
		kitchenRestriction.add(5);
		kitchenRestriction.add(5);
		kitchenRestriction.add(6);
		kitchenRestriction.add(6);
		kitchenRestriction.add(6);
		kitchenRestriction.add(6);
		kitchenRestriction.add(7);
		kitchenRestriction.add(7);
		kitchenRestriction.add(7);
		kitchenRestriction.add(7);
		kitchenRestriction.add(8);
		kitchenRestriction.add(8);
		kitchenRestriction.add(8);
		kitchenRestriction.add(8);
		kitchenRestriction.add(8);
		kitchenRestriction.add(9);
		kitchenRestriction.add(9);
		kitchenRestriction.add(9);
		kitchenRestriction.add(9);
		kitchenRestriction.add(9);
		kitchenRestriction.add(10);
		kitchenRestriction.add(10);
		kitchenRestriction.add(10);
		kitchenRestriction.add(10);
		kitchenRestriction.add(10);
		kitchenRestriction.add(11);
		kitchenRestriction.add(11);
		kitchenRestriction.add(11);
		kitchenRestriction.add(11);
		kitchenRestriction.add(11);
		kitchenRestriction.add(11);
		kitchenRestriction.add(12);
		kitchenRestriction.add(12);
		kitchenRestriction.add(12);
		kitchenRestriction.add(12);
		kitchenRestriction.add(12);
		kitchenRestriction.add(12);
		kitchenRestriction.add(13);
		kitchenRestriction.add(13);
		kitchenRestriction.add(13);
		kitchenRestriction.add(13);
		kitchenRestriction.add(13);
		kitchenRestriction.add(14);
		kitchenRestriction.add(14);
		kitchenRestriction.add(14);
		kitchenRestriction.add(14);
		kitchenRestriction.add(14);
		kitchenRestriction.add(15);
		kitchenRestriction.add(15);
		kitchenRestriction.add(15);
		kitchenRestriction.add(15);
		kitchenRestriction.add(16);
		kitchenRestriction.add(16);
		kitchenRestriction.add(16);
		kitchenRestriction.add(16);
		kitchenRestriction.add(17);
		kitchenRestriction.add(17);
		kitchenRestriction.add(17);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
		kitchenRestriction.add(18);
	}
	
	/**
	 * Reads the table directly, so level must be 0 to 105; for example, index 10 gives 5 and index
	 * 22 gives 8.
	 */
	public int getKitchenRestriction(int level)
	{
		return kitchenRestriction.get(level).intValue();
	}
	
	/**
	 * For limits 2 to 17, returns the first index whose table value is larger, which is one past
	 * the last index holding that limit. Limit 2 gives 4 because indexes 1 to 3 hold 2 and index 4
	 * holds 3; limit 17 gives 70. Any other value, including 1 and 18, gives 0. Editing the table
	 * means editing these numbers too.
	 */
	public int getKitchenRestrictionLevel(int level)
	{
		int extraKitchen = 0;
		
		if (level == 2) {
			extraKitchen = 4;
		} else if (level == 3) {
			extraKitchen = 7;
		} else if (level == 4) {
			extraKitchen = 10;
		} else if (level == 5) {
			extraKitchen = 14;
		} else if (level == 6) {
			extraKitchen = 18;
		} else if (level == 7) {
			extraKitchen = 22;
		} else if (level == 8) {
			extraKitchen = 27;
		} else if (level == 9) {
			extraKitchen = 32;
		} else if (level == 10) {
			extraKitchen = 37;
		} else if (level == 11) {
			extraKitchen = 43;
		} else if (level == 12) {
			extraKitchen = 49;
		} else if (level == 13) {
			extraKitchen = 54;
		} else if (level == 14) {
			extraKitchen = 59;
		} else if (level == 15) {
			extraKitchen = 63;
		} else if (level == 16) {
			extraKitchen = 67;
		} else if (level == 17) {
			extraKitchen = 70;
		} 
		
		return extraKitchen;
	}
}
