/*
 * Holds a counter that can carry an avatar sprite and toggle its visibility. The avatar is stored
 * by reference only, so showing and hiding do nothing until attachPersonalAvatar has been called.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.context.InteriorElement;
import com.rentevo.restaurant.glo.localdb.InteriorInfo;
import com.rentevo.restaurant.glo.restaurant.Hall;

import org.anddev.andengine.entity.sprite.AnimatedSprite;

public class CounterSprite extends InteriorSprite 
{
	private static final String TAG = "CounterSprite";

	public CounterSprite(boolean pDesignable, float pX, float pY, InteriorInfo pInfoFromDb, InteriorElement pElementFromContext, Hall pHall) {
		super(pDesignable, pX, pY, pInfoFromDb, pElementFromContext, pHall);
	}
	
	/**
	 * Replaces any earlier avatar without hiding it. Passing null makes show and hide no-ops
	 * again.
	 */
	public void attachPersonalAvatar(AnimatedSprite pAvatarSprite) { mAvatarSprite = pAvatarSprite; }
	public void showAvatarSprite()  { if (mAvatarSprite != null) mAvatarSprite.setVisible(true);  }
	public void hideAvatarSprite()  { if (mAvatarSprite != null) mAvatarSprite.setVisible(false); }
	
	private AnimatedSprite mAvatarSprite;
}
