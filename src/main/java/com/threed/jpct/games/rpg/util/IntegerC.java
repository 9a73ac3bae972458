/*
 * Returns shared Integer objects for values -2000 through 1999 from a table filled once, and falls
 * back to ordinary autoboxing otherwise.
 */
package com.threed.jpct.games.rpg.util;

public class IntegerC {

	private final static int offset = 2000;
	private final static Integer[] CACHE = new Integer[2 * offset];

	static {
		for (int i = 0; i < CACHE.length; i++) {
			CACHE[i] = i - offset;
		}
	}

	public static Integer valueOf(int value) {
		if (value >= -offset && value <= offset - 1) {
			return CACHE[value + offset];
		} else {
			return value;
		}
	}

}
