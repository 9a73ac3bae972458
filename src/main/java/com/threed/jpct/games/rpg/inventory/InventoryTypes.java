/*
 * Integer item type codes from 0 to 13, plus fixed groupings of them into gold, weapon, armor,
 * alchemy, other, quest, tradeable, droppable and usable sets. isGold compares an item's type with
 * GOLD. Each group getter builds a new array on every call, so a caller may change its copy
 * without affecting later calls.
 */
package com.threed.jpct.games.rpg.inventory;

import com.threed.jpct.games.rpg.entities.Item;

public class InventoryTypes {

	public static final int GOLD = 0;
	public static final int WEAPON = 1;
	public static final int POTION = 2;
	public static final int RING = 3;
	public static final int NECKLACE = 4;
	public static final int HELMET = 5;
	public static final int ARMOR = 6;
	public static final int SHOES = 7;
	public static final int TROUSERS = 8;
	public static final int QUEST = 9;
	public static final int PLANTS = 10;
	public static final int KEYS = 11;
	public static final int SHIELDS = 12;
	public static final int MISC = 13;

	public static boolean isGold(Item item) {
		return item.getType() == GOLD;
	}

	public static int[] getGoldTypes() {
		return new int[] { GOLD };
	}

	public static int[] getWeaponTypes() {
		return new int[] { WEAPON };
	}

	public static int[] getArmorTypes() {
		return new int[] { HELMET, ARMOR, SHOES, TROUSERS, SHIELDS };
	}

	public static int[] getAlchemyTypes() {
		return new int[] { POTION, PLANTS };
	}

	public static int[] getOtherTypes() {
		return new int[] { RING, NECKLACE, KEYS, MISC };
	}

	public static int[] getQuestTypes() {
		return new int[] { QUEST };
	}

	/**
	 * GOLD, QUEST, KEYS and MISC are left out, so only these ten codes count as tradeable.
	 */
	public static int[] getTradeableTypes() {
		return new int[] { WEAPON, HELMET, ARMOR, SHOES, TROUSERS,
				POTION, PLANTS, RING, NECKLACE, SHIELDS};
	}

	/**
	 * Only GOLD and QUEST are left out of the droppable set.
	 */
	public static int[] getDropableTypes() {
		return new int[] { WEAPON, HELMET, ARMOR, SHOES, TROUSERS,
				POTION, PLANTS, RING, NECKLACE, KEYS, SHIELDS, MISC};
	}

	public static int[] getUsableTypes() {
		return new int[] { WEAPON, POTION, PLANTS };
	}

}
