/*
 * Static registry of item blueprints keyed by an id and sub-id key. addItem stores a blueprint.
 * The getItem variants return a cloneItem copy rather than the stored blueprint, and they record
 * every requested key. getUnusedItems reports blueprints whose keys were never requested.
 */
package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.rpg.entities.Item;
import com.threed.jpct.games.rpg.entities.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemBlueprints {

	private static Map<Integer, Item> bluePrints = new HashMap<Integer, Item>();

	private static Set<Integer> usedItems = new HashSet<Integer>();

	/**
	 * Returns a shop item, setting the internal forSale flag.
	 */
	public static Item getShopItem(int id) {
		Item item = getItem(id, 0);
		item.setForSale(true);
		return item;
	}

	/**
	 * Checks if the factory contains a blueprint for a specific item.
	 */
	public static boolean hasItem(int id) {
		return bluePrints.containsKey(ItemData.getKey(id, 0));
	}

	/**
	 * Creates a specific item by it's number.
	 */
	public static Item getItem(int id) {
		return getItem(id, 0);
	}

	/**
	 * Creates a specific item by it's number.
	 */
	public static Item getItem(int id, int subId) {
		Integer key = ItemData.getKey(id, subId);
		// The key is recorded before the lookup, so it is marked as used even when no blueprint
		// exists and null is returned.
		usedItems.add(key);
		Item temp = bluePrints.get(key);
		if (temp == null) {
			Logger.log("No blueprint (out of " + bluePrints.size()
					+ ") found for item " + id + "/" + subId, Logger.ERROR);
			return null;
		} else {
			return temp.cloneItem();
		}
	}

	public static void addItem(Item item) {
		int id = item.getId();
		// A blueprint whose attributes carry a non-zero sub-id is stored under ItemData.getKey(id,
		// subId); all others are stored under the plain id. A later blueprint with the same key
		// replaces the earlier one.
		int key = (item.getAttributes() != null && item.getAttributes()
				.getSubId() != 0) ? ItemData.getKey(id, item.getAttributes()
				.getSubId()) : id;
		bluePrints.put(key, item);
	}

	public static List<Item> getUnusedItems() {
		List<Item> unused = new ArrayList<Item>();
		Set<Integer> add = new HashSet<Integer>(bluePrints.keySet());
		add.removeAll(usedItems);

		Set<Integer> check = new HashSet<Integer>();
		// Sub-id variants share an item id, so only the first clone per id is kept. HashSet
		// iteration order is unspecified, so which variant survives is not fixed.
		for (Integer key : add) {
			Item create = bluePrints.get(key).cloneItem();
			if (check.contains(create.getId()))
				continue;
			unused.add(create);
			check.add(create.getId());
		}

		return unused;
	}
	
	public static int getCount () {
		return bluePrints.size();
	}
}
