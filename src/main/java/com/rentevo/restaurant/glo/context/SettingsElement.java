/*
 * Holds five on/off user preferences, three notification kinds plus background music and sound
 * effects; as Java boolean fields, all start false.
 */
package com.rentevo.restaurant.glo.context;

public class SettingsElement {
	private static final String TAG = "SettingsElement"; 
	
	public boolean message_notification;
	public boolean gift_notification;
	public boolean food_completion;
	
	public boolean background_music;
	public boolean sound_effect;
	
	public SettingsElement() {

	}
}
