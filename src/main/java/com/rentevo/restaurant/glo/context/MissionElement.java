/*
 * Hall element that adds a count and a completion value.
 */
package com.rentevo.restaurant.glo.context;

public class MissionElement extends HallElement {
	public int count;
	public int complete;
	
	public MissionElement() {

	}
}
