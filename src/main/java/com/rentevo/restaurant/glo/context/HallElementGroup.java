/*
 * Base record of kind, name and type that the element groups extend.
 */
package com.rentevo.restaurant.glo.context;

public class HallElementGroup {
	private static final String TAG = "HallElementGroup"; 
	
	public int kind;
	public String name;
	public int type;
	
	public HallElementGroup() {

	}
}
