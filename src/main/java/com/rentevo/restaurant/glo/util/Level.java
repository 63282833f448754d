/*
 * Converts between an experience total and a level using an ascending table of 105 thresholds,
 * indexes 0 to 104. The constructor fills a static list shared by all instances, so it must run
 * before either method. getLevelExperience reads a threshold by index, and expToLevel scans for
 * the first threshold the experience does not exceed.
 */
package com.rentevo.restaurant.glo.util;

import java.util.ArrayList;

public class Level
{
	String TAG="Level";
	
	/**
	 * Values must stay ascending for the scan in expToLevel to find the right level. Gaps grow to
	 * 18000 by index 100, and the last four gaps are far larger, up to 3019000.
	 */
	public static ArrayList<Integer> sCriteria = null;
	
	public Level()
	{
		sCriteria = new ArrayList<Integer>(105);
		
		sCriteria.add(0);
		sCriteria.add(10);
		sCriteria.add(20);
		sCriteria.add(50);
		sCriteria.add(150);
		sCriteria.add(250);
		sCriteria.add(400);
		sCriteria.add(700);
		sCriteria.add(1100);
		sCriteria.add(1600);
		sCriteria.add(2200);
		sCriteria.add(2900);
		sCriteria.add(3700);
		sCriteria.add(4600);
		sCriteria.add(5600);
		sCriteria.add(6800);
		sCriteria.add(8200);
		sCriteria.add(9800);
		sCriteria.add(11600);
		sCriteria.add(13600);
		sCriteria.add(15800);
		sCriteria.add(18200);
		sCriteria.add(20800);
		sCriteria.add(23600);
		sCriteria.add(26600);
		sCriteria.add(29800);
		sCriteria.add(33200);
		sCriteria.add(36800);
		sCriteria.add(40600);
		sCriteria.add(44600);
		sCriteria.add(48800);
		sCriteria.add(53200);
		sCriteria.add(57800);
		sCriteria.add(62600);
		sCriteria.add(67600);
		sCriteria.add(72800);
		sCriteria.add(78200);
		sCriteria.add(83800);
		sCriteria.add(89600);
		sCriteria.add(95600);
		sCriteria.add(101800);
		sCriteria.add(108200);
		sCriteria.add(114800);
		sCriteria.add(121600);
		sCriteria.add(128600);
		sCriteria.add(135800);
		sCriteria.add(143200);
		sCriteria.add(150800);
		sCriteria.add(158600);
		sCriteria.add(166600);
		sCriteria.add(174800);
		sCriteria.add(183200);
		sCriteria.add(191800);
		sCriteria.add(200600);
		sCriteria.add(209600);
		sCriteria.add(218800);
		sCriteria.add(228200);
		sCriteria.add(237800);
		sCriteria.add(247600);
		sCriteria.add(257600);
		sCriteria.add(267800);
		sCriteria.add(278200);
		sCriteria.add(288800);
		sCriteria.add(299600);
		sCriteria.add(310600);
		sCriteria.add(321800);
		sCriteria.add(333200);
		sCriteria.add(344800);
		sCriteria.add(356600);
		sCriteria.add(368600);
		sCriteria.add(380800);
		sCriteria.add(393200);
		sCriteria.add(405800);
		sCriteria.add(418600);
		sCriteria.add(431600);
		sCriteria.add(444800);
		sCriteria.add(458200);
		sCriteria.add(471800);
		sCriteria.add(485600);
		sCriteria.add(499600);
		sCriteria.add(513800);
		sCriteria.add(528200);
		sCriteria.add(542800);
		sCriteria.add(557600);
		sCriteria.add(572600);
		sCriteria.add(587800);
		sCriteria.add(603200);
		sCriteria.add(618800);
		sCriteria.add(634600);
		sCriteria.add(650600);
		sCriteria.add(666800);
		sCriteria.add(683200);
		sCriteria.add(699800);
		sCriteria.add(716600);
		sCriteria.add(733600);
		sCriteria.add(750800);
		sCriteria.add(768200);
		sCriteria.add(785800);
		sCriteria.add(803600);
		sCriteria.add(821600);
		sCriteria.add(939800);
		sCriteria.add(1458200);
		sCriteria.add(2476800);
		sCriteria.add(3995600);
		sCriteria.add(7014600);
	}
	
	/**
	 * level is an index from 0 to 104; outside that range get throws IndexOutOfBoundsException.
	 */
	public int getLevelExperience(int level)
	{
		return sCriteria.get(level).intValue();
	}
	
	/**
	 * Exactly 0 returns 1 at once. Otherwise the result is the first index whose threshold is at
	 * least exp: 15 passes 0 and 10 and stops at 20, giving 2, while exactly 10 gives 1. Any
	 * negative exp gives 0. Anything above 7014600 runs past the last entry and gets 105, one more
	 * than the top index.
	 */
	public int expToLevel(int exp)
	{
		int	level = 0;
		
		if (exp == 0)
		{
			return 1;
		}
		
		for (int i = 0 ; i < sCriteria.size() ; i++)
		{
			if (exp <= sCriteria.get(i).intValue())
			{
				level = i;
				break;
			}
			
			if (i == sCriteria.size() - 1)
			{
				level = 105;
			}
		}
		return level;
	}
}
