/*
 * Hall element that adds only a count field.
 */
package com.rentevo.restaurant.glo.context;

public class StoreElement extends HallElement {
	public int count;
	
	public StoreElement() {

	}
}
