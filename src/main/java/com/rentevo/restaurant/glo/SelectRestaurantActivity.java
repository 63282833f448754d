package com.rentevo.restaurant.glo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets a player without a restaurant (or one resetting it) choose one of the eight restaurant
 * kinds, then hands over to RestaurantEdit with everything this screen was started with.
 */
public class SelectRestaurantActivity extends Activity {
	// RestaurantEdit의 이미지 순서: korean, italian, fastfood, cafe, japanese, chinese, snack, bakery
	private static final int[] sChoiceIds = {
			R.id.FrameLayout01, R.id.FrameLayout02, R.id.FrameLayout03, R.id.FrameLayout04,
			R.id.FrameLayout05, R.id.FrameLayout06, R.id.FrameLayout07, R.id.FrameLayout08 };

	// 같은 순서의 식당 타입 (0 korean, 1 chinese, 2 japanese, 3 snack, 4 italian, 5 bakery, 6 fastfood, 7 cafe)
	private static final int[] sRestaurantTypes = { 0, 4, 6, 7, 2, 1, 3, 5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		setContentView(R.layout.main);

		// FullScreen Flag 설정
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		for (int i = 0; i < sChoiceIds.length; i++) {
			final int index = i;
			findViewById(sChoiceIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startRestaurantEdit(index);
				}
			});
		}

		// 튜토리얼 안내를 위에 띄우고, 터치하면 없앤다
		addContentView(View.inflate(this, R.layout.tutorial_restaurant_select, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final View tutorial = findViewById(R.id.Tutoial);
		tutorial.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tutorial.setVisibility(View.GONE);
			}
		});
	}

	private void startRestaurantEdit(int pIndex) {
		Intent intent = new Intent(this, RestaurantEdit.class);
		// "profileBundle", "initialize", "restaurantId" 등 받은 값을 그대로 넘긴다
		intent.putExtras(getIntent());
		intent.putExtra("RESTAURANT_INDEX", pIndex);
		intent.putExtra("RESTAURANT_TYPE", sRestaurantTypes[pIndex]);
		startActivity(intent);
	}
}
