/*
 * Maps the total price of owned interior items to a restaurant grade from 1 to 5 using four fixed
 * price thresholds.
 */
package com.rentevo.restaurant.glo.util;

public class RestaurantGrade {
	private static final int Needed_Price_For_Grade_2 = 285000;
	private static final int Needed_Price_For_Grade_3 = 1250000;
	private static final int Needed_Price_For_Grade_4 = 3500000;
	private static final int Needed_Price_For_Grade_5 = 8000000;
	
	/**
	 * Each threshold is inclusive: 1249999 gives 2 and 1250000 gives 3; anything below 285000,
	 * negatives included, gives 1.
	 */
	public int getRestaurantGradeByPolicy(int possessed_interior_total_price){
		int grade = 1;
		
		if(possessed_interior_total_price < Needed_Price_For_Grade_2)
			grade = 1;
		else if(possessed_interior_total_price >= Needed_Price_For_Grade_2 && possessed_interior_total_price < Needed_Price_For_Grade_3)
			grade = 2;
		else if(possessed_interior_total_price >= Needed_Price_For_Grade_3 && possessed_interior_total_price < Needed_Price_For_Grade_4)
			grade = 3;
		else if(possessed_interior_total_price >= Needed_Price_For_Grade_4 && possessed_interior_total_price < Needed_Price_For_Grade_5)
			grade = 4;
		else if(possessed_interior_total_price >= Needed_Price_For_Grade_5)
			grade = 5;
		
		return grade;
	}
}
