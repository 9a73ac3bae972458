package com.threed.jpct.games.rpg.entities;

import java.util.Random;

/**
 * A type PODO thats used to store item data
 */
public class ItemData {

	/**
	 * This value is used to build a unique key out of id and sub-id.
	 */
	private static final int SUB_MULTIPLIER = 1000000;

	/**
	 * A random generator to create some random modifiers for the items
	 * instances.
	 */
	private static Random modRnd = new Random(4711);

	/**
	 * ID of this item
	 */
	public int id;

	/**
	 * If this is a mixed item, that's it's sub-id
	 */
	public int subId;

	/**
	 * The amount of this item
	 */
	public int count;

	/**
	 * A random modifier of this item
	 */
	public int modifier;

	/**
	 * CTOR
	 */
	public ItemData() {

	}

	/**
	 * CTOR
	 */
	public ItemData(int id, int subId, int count) {
		this.id = id;
		this.subId = subId;
		this.count = count;
		// The fixed seed makes the modifier sequence repeat on every run; values are 0 to 8.
		modifier = modRnd.nextInt(9);
	}

	/**
	 * Returns a key value for this object
	 */
	public int getKey() {
		// Example: id 42, subId 3 gives 3000042. Keys stay unique only while id is below 1000000,
		// and a subId above about 2147 overflows int.
		return (subId * SUB_MULTIPLIER) + id;
	}

	/**
	 * Static method to generate keys
	 */
	public static int getKey(int id, int subId) {
		return (subId * SUB_MULTIPLIER) + id;
	}

}
