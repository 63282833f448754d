package com.rentevo.restaurant.glo;

public class Constants {

	/**
	 * Name of the chef character (CharacterInfo type 1) of each restaurant type: 0 Korean, 1 Chinese,
	 * 2 Japanese, 3 Snack, 4 Italian, 5 Bakery, 6 Fastfood, 7 Cafe.
	 */
	public static final String[] ChefNames = { "0100", "0101", "0102", "0103", "0104", "0105", "0106", "0107" };
}
