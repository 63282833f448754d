/*
 * A food sprite that responds to touch only inside a fixed box in its own local coordinates, not
 * across its whole texture.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.food.Food;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FoodContainerSprite extends FoodSprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "FoodContainerSprite";

	public FoodContainerSprite(float pX, float pY, TextureRegion pTextureRegion, MainActivity pMainActivity, Food pFood, KitchenSprite pKitchenSprite) 
	{
		super(pX, pY, pTextureRegion, pMainActivity, pFood, pKitchenSprite);
		
	}
	
	/**
	 * Accepts the converted point only strictly inside x 30 to 95 and y 50 to 115. Local (30, 60)
	 * is rejected because the bounds are exclusive.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		float converted[] = this.convertSceneToLocalCoordinates(pX, pY);
		float marginL = 30, marginT = 50, marginR = marginL + 65, marginB = marginT + 65;

		return converted[0] > marginL && converted[0] < marginR && converted[1] > marginT && converted[1] < marginB;
	}
}
