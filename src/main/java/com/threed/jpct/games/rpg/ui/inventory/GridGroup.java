/*
 * Group that decides whether an item may be placed in it, based on the item's type and for-sale
 * flag. It also stores a default flag for callers to read.
 */
package com.threed.jpct.games.rpg.ui.inventory;

import com.threed.jpct.Logger;
import com.threed.jpct.games.gui.Group;
import com.threed.jpct.games.rpg.entities.Item;

import java.util.Arrays;

public class GridGroup extends Group {

	private int[] acceptableTypes;

	private boolean def = false;
	
	private boolean acceptsForSale = false;

	/**
	 * Passing no types gives an empty array, which makes accepts take every item.
	 */
	public GridGroup(int x, int y, int width, int height, int... acceptableTypes) {
		super(x, y, width, height);
		this.acceptableTypes = acceptableTypes;
	}
	
	/**
	 * Returns true if any of the given types is in the list, so an empty list gives false here,
	 * unlike accepts.
	 */
	public boolean acceptsType(int[] type) {
		for (int i : type) {
			for (int j : acceptableTypes) {
				if (j == i) {
					return true;
				}
			}			
		}
		return false;
	}

	public void setAcceptableTypes(int[] acceptableTypes) {
		this.acceptableTypes = acceptableTypes;
	}

	public boolean accepts(Item item) {
		// The open-list check comes before the for-sale check, so a grid with no type list takes
		// for-sale items too.
		if (acceptableTypes == null || acceptableTypes.length == 0) {
			return true;
		}
		
		if(!acceptsForSale && item.isForSale()) {
			Logger.log("Group doesn't accept items that are for sale!");
			return false;
		}

		// Example: with types [3, 5] an item of type 5 is accepted, while type 4 is logged and
		// refused.
		int type = item.getType();
		for (int i : acceptableTypes) {
			if (i == type) {
				return true;
			}
		}
		Logger.log("No accepted type found for " + item.getId() + "/" + item.getType() + "(" + Arrays.toString(acceptableTypes) + ")");
		return false;
	}

	public void setDefault(boolean b) {
		def = b;
	}
	
	public boolean isDefault() {
		return def;
	}

	public boolean isAcceptsForSale() {
		return acceptsForSale;
	}

	public void setAcceptsForSale(boolean acceptsForSale) {
		this.acceptsForSale = acceptsForSale;
	}
	
}
