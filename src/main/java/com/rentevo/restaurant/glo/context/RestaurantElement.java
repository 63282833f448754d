/*
 * Plain record of one restaurant's id together with its cash, coin and experience totals.
 */
package com.rentevo.restaurant.glo.context;

public class RestaurantElement {
	private static final String TAG = "RestaurantElement"; 
	
	public int id;
	public int cash;
	public int coin;
	public int experience;
	
	public RestaurantElement() {

	}
}
