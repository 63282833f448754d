package com.rentevo.restaurant.glo.restaurant.sprites;

import com.rentevo.restaurant.glo.MainActivity;
import com.rentevo.restaurant.glo.restaurant.food.Food;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * A food image drawn on a kitchen. The kitchen owns the touch handling; this only keeps what the
 * sprite was made for.
 */
public class FoodSprite extends Sprite 
{
	@SuppressWarnings("unused")
	private static final String TAG = "FoodSprite";

	private MainActivity mMainActivity;
	private Food mFood;
	private KitchenSprite mKitchenSprite;

	public FoodSprite(float pX, float pY, TextureRegion pTextureRegion, MainActivity pMainActivity, Food pFood, KitchenSprite pKitchenSprite) 
	{
		super(pX, pY, pTextureRegion);
		mMainActivity = pMainActivity;
		mFood = pFood;
		mKitchenSprite = pKitchenSprite;
	}
}
