/*
 * Hall element that adds a direction field, zero unless set.
 */
package com.rentevo.restaurant.glo.context;

public class InteriorElement extends HallElement {
	private static final String TAG = "InteriorElement"; 
	
	public int direction = 0;
	
	public InteriorElement() {

	}
}
