/*
 * Represents a decoration in the hall. It passes every constructor argument to InteriorSprite
 * unchanged and adds no state or behaviour, so only its type sets it apart.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;

public class DecoSprite extends InteriorSprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "DecoSprite";

	public DecoSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);
	}
}
