package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.food.Food;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A food image drawn on a kitchen. The kitchen owns the touch handling.
 */
public class FoodSprite extends Sprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "FoodSprite";

	public FoodSprite(float pX, float pY, TextureRegion pTextureRegion, MainActivity pMainActivity, Food pFood, KitchenSprite pKitchenSprite) 
	{
		super(pX, pY, pTextureRegion);
	}
}
