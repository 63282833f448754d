/*
 * Plain JUnit checks of Level and RestaurantGrade at the edges of their tables. Experience 0 to 10
 * is level 1, 11 is level 2 and 7014600 is still level 104. Grades change at 285000 and 8000000,
 * with 1250000 at grade 3 and 7999999 at grade 4.
 */
package com.rentevo.restaurant.glo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level and restaurant-grade rules at their thresholds. */
public class RulesTest
{
	@Test
	public void levelIsTheFirstThresholdReached()
	{
		Level level = new Level();
		assertEquals(1, level.expToLevel(0));
		assertEquals(1, level.expToLevel(10));
		assertEquals(2, level.expToLevel(11));
		assertEquals(104, level.expToLevel(7014600));
		assertEquals(105, level.expToLevel(7014601));
		assertEquals(50, level.getLevelExperience(3));
	}

	@Test
	public void gradeFollowsInteriorTotal()
	{
		RestaurantGrade grade = new RestaurantGrade();
		assertEquals(1, grade.getRestaurantGradeByPolicy(284999));
		assertEquals(2, grade.getRestaurantGradeByPolicy(285000));
		assertEquals(3, grade.getRestaurantGradeByPolicy(1250000));
		assertEquals(4, grade.getRestaurantGradeByPolicy(7999999));
		assertEquals(5, grade.getRestaurantGradeByPolicy(8000000));
	}
}
