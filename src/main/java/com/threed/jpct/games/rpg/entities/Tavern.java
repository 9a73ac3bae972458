/*
 * Marks a house-based deployable as a tavern and not a shop. Its name constructor lets other
 * tavern models reuse the class.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another deployable sub type...
 * 
 */

@IsDeployable
public class Tavern extends House {
	
	public Tavern() {
		super("tavern");		
	}
	
	public Tavern(String modelName) {
		super(modelName);
	}
	
	public boolean isShop() {
		return false;
	}
	
	public boolean isTavern() {
		return true;		
	}
	
}
