/*
 * Maps a packed color configuration to color triples for hair, trousers and shirt, for NPCs (type
 * 0) or monks (type 1).
 */
package com.threed.jpct.games.rpg.views;

import java.util.Arrays;

public class ColorTable {

	/**
	 * Every getColors and getDefaultColors call overwrites this array, so a caller that keeps the
	 * returned array sees the next call's rows.
	 */
	private static float[][] result = new float[3][];

	public static float[][] NPC_HAIR = { { 1f, 1f, 1f }, { 2f, 2f, 2f },
			{ 0.9f, 1.33f, 2.3f }, { .2f, .2f, .2f } };

	public static float[][] NPC_SHIRT = { { 1f, 1f, 1f }, { 1f, 1.5f, 1f },
			{ 0.2f, 0.3f, 0.4f }, { 0.2f, 0.5f, 1.2f } };

	public static float[][] NPC_TROUSERS = { { 1f, 1f, 1f }, { 1f, 2f, 1f },
			{ 1f, 1.33f, 1.8f }, { 2f, 2f, 2f } };

	public static float[][] MONK_HAIR = { { 1f, 1f, 1f }, { 2f, 2f, 2f },
			{ 0.55f, 0.23f, 0.23f }, { .7f, .7f, .7f } };

	public static float[][] MONK_SHIRT = { { 1f, 1f, 1f }, { 1f, 1.5f, 1f },
			{ 0.2f, 0.3f, 0.4f }, { 0.2f, 0.5f, 1.2f } };

	public static float[][] MONK_TROUSERS = { { 1f, 1f, 1f }, { 1f, 2f, 1f },
			{ 1f, 1.33f, 1.8f }, { 2f, 2f, 2f } };

	/**
	 * Gives the same rows as getColors(0, 0).
	 */
	public static float[][] getDefaultColors() {
		result[0] = NPC_HAIR[0];
		result[1] = NPC_TROUSERS[0];
		result[2] = NPC_SHIRT[0];
		return result;
	}

	/**
	 * Bits 0-1 pick the hair, 2-3 the trousers and 4-5 the shirt; higher bits are ignored. For
	 * example, cfg 38 (binary 100110) gives hair 2, trousers 1, shirt 2. Any other type throws.
	 */
	public static float[][] getColors(int cfg, int type) {
		if (type == 0) {
			result[0] = NPC_HAIR[cfg & 0x03];
			result[1] = NPC_TROUSERS[(cfg >> 2) & 0x03];
			result[2] = NPC_SHIRT[(cfg >> 4) & 0x03];
		} else if (type == 1) {
			result[0] = MONK_HAIR[cfg & 0x03];
			result[1] = MONK_TROUSERS[(cfg >> 2) & 0x03];
			result[2] = MONK_SHIRT[(cfg >> 4) & 0x03];
		} else {
			throw new RuntimeException("Unknown color type: " + type);
		}
		return result;
	}

	/**
	 * Prints four identity-hash values modulo 64, then the NPC colors for each of the 64 six-bit
	 * configurations.
	 */
	public static void main(String[] args) {
		System.out.println(System.identityHashCode("alpha") % 64);
		System.out.println(System.identityHashCode("bravo") % 64);
		System.out.println(System.identityHashCode("charlie") % 64);
		System.out.println(System.identityHashCode("deltaecho") % 64);

		for (int i = 0; i < 64; i++) {
			float[][] res = getColors(i, 0);
			System.out.println(i);
			System.out.println("Hair: " + Arrays.toString(res[0]));
			System.out.println("Shirt: " + Arrays.toString(res[2]));
			System.out.println("Trousers: " + Arrays.toString(res[1]));
		}
	}
}
