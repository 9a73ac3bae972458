/*
 * Returns the item id of a plant carrying exactly one item, or 0 when its item list is null, empty
 * or holds several items.
 */
package com.threed.jpct.games.rpg.util;

import com.threed.jpct.games.rpg.entities.Entity;
import com.threed.jpct.games.rpg.entities.Item;

import java.util.List;

public class PlantUtils {
	
	/**
	 * Return the item id of a pickable plant
	 */
	public static int getItemId(Entity plant) {
		List<Item> items = plant.getItems();
		if (items != null) {
			if (items.size() == 1) {
				Item item = items.get(0);
				return item.getId();
			}
		}
		return 0;
	}
	
}
