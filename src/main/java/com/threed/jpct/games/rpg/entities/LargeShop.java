/*
 * House on the "largeshop" prototype, or a given one, that reports itself as a shop, not a tavern.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A shop
 */
@IsDeployable
public class LargeShop extends House {
	
	public LargeShop() {
		super("largeshop");
	}
	
	public LargeShop(String prototype) {
		super(prototype);
	}
	
	public boolean isShop() {
		return true;
	}
	
	public boolean isTavern() {
		return false;
	}
}
