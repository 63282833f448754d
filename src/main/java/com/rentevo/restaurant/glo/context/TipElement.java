package com.rentevo.restaurant.glo.context;

/**
 * Hall element with no fields beyond the ones it inherits.
 */
public class TipElement extends HallElement {
	private static final String TAG = "TipElement"; 
	
	public TipElement() {

	}
}
