/*
 * Collects the table names, column names, content URIs and integer flag values shared by the
 * local-database classes, so SQL built in different classes refers to the same identifiers.
 * Because this is an interface, every field is implicitly public static final, and an implementing
 * class can use the names unqualified. Extending BaseColumns also brings in the standard _ID and
 * _COUNT column names.
 */
package com.rentevo.restaurant.glo.localdb;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DBConstants extends  BaseColumns {
	/**
	 * This is the authority part of every content URI below; a content provider serving these URIs
	 * has to declare the same string.
	 */
	public static final String AUTHORITY = "com.sogen.goldenmenu.localdb";
	
	/**
	 * SQLite has no boolean type, so flags are stored as these integers.
	 */
	public static final int VALUE_FALSE = 0;
	public static final int VALUE_TRUE = 1;

	/**
	 * These values must stay equal to the table names hard-coded in the classes that create the
	 * tables, such as CharacterInfo and CookAchievementInfo, which write the same strings in their
	 * own TableName constants.
	 */
	public static final String TABLE_NAME_CHARACTER = "CharacterInfo";
	public static final String TABLE_NAME_INTERIOR = "InteriorInfo";
	public static final String TABLE_NAME_FOOD = "FoodInfo";
	public static final String TABLE_NAME_RESTAURANT = "Restaurant";
	public static final String TABLE_NAME_GM_CONTEXT = "GmContext";
	public static final String TABLE_NAME_MISSION = "MissionInfo";
	public static final String TABLE_NAME_COOKACHIEVEMENT = "CookAchievement";
	
	public static final Uri CONTENT_URI_CHARACTER = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_CHARACTER);
	public static final Uri CONTENT_URI_INTERIOR = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_INTERIOR);
	public static final Uri CONTENT_URI_FOOD = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_FOOD);
	public static final Uri CONTENT_URI_RESTAURANT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_RESTAURANT);
	public static final Uri CONTENT_URI_GM_CONTEXT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_GM_CONTEXT);

	// IDs for SQLite DB
	public static final String COLUMN_INTERIOR_ID = "id";
	public static final String COLUMN_FOOD_TYPE = "food_type";
	/**
	 * COLUMN_RESTAURANT_ID has the same value as CookAchievementInfo's key column, so either name
	 * addresses that column.
	 */
	public static final String COLUMN_RESTAURANT_ID = "restaurant_id";
	public static final String COLUMN_AVATAR_NAME = "avatar_name";

	/**
	 * COLUMN_NAME has the same value as CharacterInfo's own key column. COLUMN_TYPE,
	 * COLUMN_EXTERNAL, COLUMN_IMAGE_X and COLUMN_IMAGE_Y are the other columns of that table.
	 */
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_EXTERNAL = "external";
	public static final String COLUMN_IMAGE_X = "image_x";
	public static final String COLUMN_IMAGE_Y = "image_y";
	public static final String COLUMN_SPECIFIC_TYPE = "specific_type";
	public static final String COLUMN_INTERIOR_TYPE = "interior_type";
	public static final String COLUMN_RANGE_X = "range_x";
	public static final String COLUMN_RANGE_Y = "range_y";
	public static final String COLUMN_LEVEL = "level";
	public static final String COLUMN_SAVE_INDEX = "save_index";
	
	public static final String COLUMN_TOUCH_LEFT = "touch_left";
	public static final String COLUMN_TOUCH_RIGHT = "touch_right";
	public static final String COLUMN_TOUCH_TOP = "touch_top";
	public static final String COLUMN_TOUCH_BOTTOM = "touch_bottom";

	public static final String COLUMN_FOOD_NAME = "food_name";
	public static final String COLUMN_FOOD_NAME_EN = "food_name_en";
	public static final String COLUMN_CASH_OR_COIN = "cash_or_coin";
	public static final String COLUMN_PRICE = "price";
	/**
	 * COLUMN_FOOD_LEVEL and COLUMN_LEVEL share the value level, so on any one table they name the
	 * same column.
	 */
	public static final String COLUMN_FOOD_LEVEL = "level";
	public static final String COLUMN_FOOD_UNLOCK_LEVEL = "unlock_level";

	public static final String COLUMN_COMPLETE = "complete";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_CASH = "cash";
	public static final String COLUMN_COIN = "coin";
	public static final String COLUMN_EXPERIENCE = "experience";
	public static final String COLUMN_POPULARITY ="popularity";
	public static final String COLUMN_SATISFACTION = "satisfaction";
	
	public static final String COLUMN_PERFORMED_COUNT = "performed_count";
	public static final String COLUMN_VISITOR_COUNT = "visitor_count";

	public static final String COLUMN_POSSESSED_INTERIOR_TOTAL_COIN = "possessed_interior_total_coin";
	public static final String COLUMN_POSSESSED_INTERIOR_TOTAL_CANDY = "possessed_interior_total_candy";
	public static final String COLUMN_VISITOR_TOTAL_COUNT = "visitor_total_count";
	public static final String COLUMN_EXPERIENCE_INTERIOR = "experience_interior";
	public static final String COLUMN_RESTAURANT_TYPE = "restaurant_type";
	public static final String COLUMN_RESTAURANT_GRADE = "restaurant_grade";

	public static final String COLUMN_ITEM_NAME = "item_name";
	public static final String COLUMN_ITEM_NAME_EN = "item_name_en";
	public static final String COLUMN_UTENSIL_TYPE = "utensil_type";
	public static final String COLUMN_TILE_COUNT = "tile_count";
	
	public static final String COLUMN_INGREDIENT_COUNT = "ingredient_count";
	public static final String COLUMN_COOKING_DURATION = "cooking_duration";
	public static final String COLUMN_CONTEXT_BODY = "context_body";
	public static final String COLUMN_RELEASE_TIME = "release_time";

	public static final String COLUMN_QUANTITY = "quantity";
	public static final String COLUMN_SKIP_PRICE = "skip_price";
	public static final String COLUMN_EXPERIENCE_ACQUIRED = "experience_acquired";
	public static final String COLUMN_COIN_ACQUIRED = "coin_acquired";
	public static final String COLUMN_COIN_CONSUMED = "coin_consumed";
	
	public static final String COLUMN_MISSION_ID = "mission_id";
	public static final String COLUMN_MISSION_DETAIL_ID = "mission_detail_id";
	public static final String COLUMN_ITEM_KIND = "item_kind";
	public static final String COLUMN_REQUIRED_ACTION_COUNT = "required_action_count";
	public static final String COLUMN_REWARD_TYPE = "reward_type";
	public static final String COLUMN_REWARD_VALUE = "reward_value";
	public static final String COLUMN_REWARD_EXP = "reward_exp";

	
	/**
	 * CookAchievementInfo decrypts cook_achievement only when this column reads 1, the same value
	 * as VALUE_TRUE.
	 */
	public static final String COLUMN_ENCRYPTED = "encrypted";
	public static final String COLUMN_COOK_ACHIEVEMENT = "cook_achievement";
	
}
