/*
 * Contract for popup scenes that can be opened and closed.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

public interface IPopupScene {

	public void open();
	public void close();

}
