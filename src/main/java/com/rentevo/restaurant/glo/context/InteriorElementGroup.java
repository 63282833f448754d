/*
 * Interior group with a fill flag that starts false and a string-keyed map of interior elements
 * that each new instance starts empty.
 */
package com.rentevo.restaurant.glo.context;

import java.util.HashMap;

public class InteriorElementGroup extends HallElementGroup {
	private static final String TAG = "InteriorElementGroup"; 
	
	public boolean fill = false;
	public HashMap<String, InteriorElement> elementMap = new HashMap<String, InteriorElement>();

	public InteriorElementGroup() {

	}
}
