/*
 * Base public-field record that the element subclasses extend, placed by row and column.
 */
package com.rentevo.restaurant.glo.context;

public class HallElement {
	private static final String TAG = "HallElement"; 
	
	public int kind;
	public int index;
	public String name;
	public int type;
	public int row;
	public int column;
	
	
	public HallElement() {

	}
}
