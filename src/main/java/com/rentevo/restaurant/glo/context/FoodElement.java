/*
 * Plain data holder that adds a cooking state, a start time kept as text, and a remaining quantity
 * to a hall element.
 */
package com.rentevo.restaurant.glo.context;

public class FoodElement extends HallElement {
	private static final String TAG = "FoodElement"; 
	
	public int food_state;
	public String start_cook_time;
	public int residual_quantity;
	
	public FoodElement() {

	}
}
