/*
 * Food group whose elements sit in a string-keyed HashMap that each new instance starts empty.
 */
package com.rentevo.restaurant.glo.context;

import java.util.HashMap;

public class FoodElementGroup extends HallElementGroup {
	private static final String TAG = "FoodElementGroup"; 
	
	public HashMap<String, FoodElement> elementMap = new HashMap<String, FoodElement>();
	
	public FoodElementGroup() {

	}
}
