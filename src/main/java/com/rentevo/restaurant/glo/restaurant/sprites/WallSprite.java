/*
 * Has no fields or behaviour beyond InteriorSprite. Its constructor only forwards every argument
 * to the superclass, which supplies everything a placed wall does.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;

public class WallSprite extends InteriorSprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "WallSprite";

	public WallSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);
	}
}
