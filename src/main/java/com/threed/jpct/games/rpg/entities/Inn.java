/*
 * Hut variant on the "inn" model, flagged as a tavern rather than a shop.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class Inn extends Hut {

	public Inn() {
		super("inn");
	}

	public Inn(String name) {
		super(name);
	}

	@Override
	public boolean isShop() {
		return false;
	}

	@Override
	public boolean isTavern() {
		return true;
	}

}
