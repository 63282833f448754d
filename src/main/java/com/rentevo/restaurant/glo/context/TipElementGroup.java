/*
 * Tip group whose elements sit in a string-keyed HashMap that each new instance starts empty.
 */
package com.rentevo.restaurant.glo.context;

import java.util.HashMap;

public class TipElementGroup extends HallElementGroup {
	private static final String TAG = "TipElementGroup"; 
	
	public HashMap<String, TipElement> elementMap = new HashMap<String, TipElement>();
	
	public TipElementGroup() {

	}
}
