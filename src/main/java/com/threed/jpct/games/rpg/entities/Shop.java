/*
 * Marks a hut-based deployable as a shop and not a tavern; the name constructor allows other shop
 * models to use this class.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another deployable sub type...
 * 
 */
@IsDeployable
public class Shop extends Hut {

	public Shop() {
		super("shop");
	}
	
	public Shop(String modelName) {
		super(modelName);
	}
	
	public boolean isShop() {
		return true;
	}
	
	public boolean isTavern() {
		return false;		
	}
	
}
