/*
 * Plain public-field record of an id, a restaurant name, two counts and a level, with no
 * behaviour.
 */
package com.rentevo.restaurant.glo.context;

public class FriendGiftElement {
	private static final String TAG = "FriendGiftElement"; 
	
	public int id;
	public String restaurant_name;
	public int total_count;
	public int count;
	public int level;
	
	public FriendGiftElement() {
		
	}
}
