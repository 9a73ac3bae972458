/*
 * Serves pseudo-random floats in [0, 1) from a 4000-entry table that is filled at class load and
 * read from a random starting index, wrapping at the end. Every twelfth call replaces one table
 * entry with a fresh value.
 */
package com.threed.jpct.games.rpg.util;

import java.util.Random;

public class Randomizer {
	
	private static float[] rnds = new float[4000];
	private static int cnt;
	private static Random rnd = new Random();
	private static int index;
	
	static {
		for (int i = 0; i < rnds.length; i++) {
			rnds[i] = (float) Math.random();
		}
		index = (int) (Math.random()*rnds.length);
	}
	
	public static int randomInt(int min, int max) {
		// The result is truncated toward zero, so max is normally excluded, e.g. min 2, max 5, r
		// 0.99 gives 4.
		int i = (int) ((max - min) * random() + min);
		return i;
	}
	
	public static float randomFloat(float min, float max) {
		float rnd = ((max - min) * random() + min);
		return rnd;
	}
	
	public static float random() {
		try {
			// cnt counts 0 to 11 before resetting, so a refresh happens on every twelfth call.
			if (cnt++ > 10) {
				rnds[index] = (float) Math.random();
				cnt = 0;
			}
			float rnd = rnds[index++];
			if (index >= rnds.length) {
				index = 0;
			}
			return rnd;
		}
		catch (Exception e) {
			return 0.5f;
		}
	}
	
	/**
	 * Draws from java.util.Random and bypasses the table.
	 */
	public static float getRealRandom() {
		return rnd.nextFloat(); 
	}

}
