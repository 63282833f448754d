/*
 * A food sprite that responds to touch only inside a fixed box in its own local coordinates, not
 * across its whole texture.
 */
package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.food.Food;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FoodIngredientSprite extends FoodSprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "FoodIngredientSprite";

	public FoodIngredientSprite(float pX, float pY, TextureRegion pTextureRegion, MainActivity pMainActivity, Food pFood, KitchenSprite pKitchenSprite) 
	{
		super(pX, pY, pTextureRegion, pMainActivity, pFood, pKitchenSprite);
		
	}
	
	/**
	 * Accepts the converted point only strictly inside x 35 to 90 and y 75 to 125. Local (60, 100)
	 * is inside, while (60, 125) lies on the edge and is rejected.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		float converted[] = this.convertSceneToLocalCoordinates(pX, pY);
		float marginL = 35, marginT = 75, marginR = marginL + 55, marginB = marginT + 50;

		return converted[0] > marginL && converted[0] < marginR && converted[1] > marginT && converted[1] < marginB;
	}
}
