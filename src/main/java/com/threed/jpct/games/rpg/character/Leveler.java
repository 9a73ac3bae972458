/*
 * Raises the player's level by as many steps as the current experience allows, granting a skill
 * point and more max base health at each step. getXpForNextLevel reports the same threshold that
 * the loop tests.
 */
package com.threed.jpct.games.rpg.character;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.Player;

/**
 * Experience thresholds for levels 1 to 30; beyond that, each level needs 15000 more than the one
 * before.
 */
public class Leveler {
	
	private static int[] levels = new int[] {
		300, 600, 1000, 2500, 3700, 5000, 6500, 8000, 10000, 12000,
		14000, 16500, 19000, 22000, 25000, 28000, 32000, 36000, 40000, 45000,
		50000, 55000, 62000, 69000, 76000, 82500, 89500, 96000, 105000, 115000
	};
	
	
	/**
	 * Loops because one large experience gain can cross several thresholds, and returns whether
	 * any level was gained.
	 */
	public static boolean checkLevel(Player player) {
		
		boolean change = false;
		
		Attributes attr = player.getAttributes();
		
		while (true) {
			
			int req = 0;
			int level = attr.getLevel();
			if (level <= levels.length) {
				// Levels are 1-based, so level 1 needs levels[0], which is 300. Level 32 needs
				// 115000 + 2 * 15000 = 145000.
				req = levels[level-1];
			}
			else {
				req = levels[levels.length-1]+((level-levels.length)*15000);
			}
			if (attr.getExperience() < req) {
				break;
			}
			else {
				level = attr.getLevel()+1;
				attr.setLevel(level);
				attr.incSkillPoints();
				
				// Each level adds 12 plus 12% of constitution, truncated: constitution 50 gives 6
				// + 12 = 18.
				attr.increaseMaxBaseHealth((int) (attr.getConstitution() * 12 / 100f) + 12);
				Logger.log("Player level increased to level: "+level);
				change = true;
			}
		}
		
		return change;
		
	}
	
	public static int getXpForNextLevel(Player player) {
		int level = player.getAttributes().getLevel();
		if (level <= levels.length) {
			return levels[level-1];
		}
		else {
			return levels[levels.length-1]+((level-levels.length)*15000);
		}
	}
	
}
