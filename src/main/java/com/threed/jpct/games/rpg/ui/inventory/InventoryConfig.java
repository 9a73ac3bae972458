package com.threed.jpct.games.rpg.ui.inventory;

/**
 * A global configuration class for the inventory, holding some independent
 * values used by multiple parts of the inventory.
 */
public class InventoryConfig {

	/**
	 * The pixel size of an inventory item slot on the grid in x/y
	 */
	public static final int X_GRID = 72;
	public static final int Y_GRID = 72;
	
	/**
	 * Multiplier for all inventory pixel sizes. Positions are cast to int after scaling.
	 */
	public static float scale = 1;
	
	public static int transparency = 20;
}
