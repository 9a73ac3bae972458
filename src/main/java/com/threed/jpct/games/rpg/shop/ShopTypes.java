/*
 * Defines integer shop type codes and maps a shop type to the inventory item types that shop deals
 * in, taking the arrays from InventoryTypes.
 */
package com.threed.jpct.games.rpg.shop;

import com.threed.jpct.games.rpg.inventory.InventoryTypes;

public class ShopTypes {
	public static final int NONE = 0;
	public static final int WEAPONS = 1;
	public static final int ARMOR = 2;
	public static final int ALCHEMY = 3;
	public static final int MISC = 4;
	
	/**
	 * Maps a shop type to the corresponding item types.
	 */
	public static int[] getItemTypes(int no) {
		switch (no) {
		case ShopTypes.WEAPONS:
			return InventoryTypes.getWeaponTypes();
		case ShopTypes.ARMOR:
			return InventoryTypes.getArmorTypes();
		case ShopTypes.MISC:
			return InventoryTypes.getOtherTypes();
		case ShopTypes.ALCHEMY:
			return InventoryTypes.getAlchemyTypes();
		// A shop with no type gets an empty array rather than null; any code other than 0 to 4
		// throws.
		case ShopTypes.NONE:
			return new int[0];
		default:
			throw new RuntimeException("Unknown shop type: " + no);
		}
	}
}
