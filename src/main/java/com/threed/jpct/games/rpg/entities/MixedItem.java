package com.threed.jpct.games.rpg.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass of item that is used whenever an item is combined out of other ones.
 * This does not mix effects...
 */
public class MixedItem extends Item {

	/**
	 * List of the parts
	 */
	private List<Item> parts = new ArrayList<Item>(4);

	/**
	 * CTOR
	 */
	public MixedItem(int id, int subId) {
		super(id, subId);
	}

	/**
	 * Adds a part
	 */
	public void addPart(Item item) {
		// Parts are kept in insertion order; duplicates and null are not rejected.
		parts.add(item);
	}

	/**
	 * Returns the parts
	 */
	public List<Item> getParts() {
		// Returns the live list, so changes by the caller alter this item's parts.
		return parts;
	}
	
	/**
	 * Removes all parts
	 */
	public void clearParts() {
		parts.clear();
	}
}
