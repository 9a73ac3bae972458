/*
 * Marks a deployable based on the small hut as a shop and not a tavern. It keeps all small hut
 * settings and lets other models be passed by name.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another deployable sub type...
 * 
 */
@IsDeployable
public class SmallShop extends SmallHut {
	
	public SmallShop() {
		super("smallshop");
	}
	
	public SmallShop(String modelName) {
		super(modelName);
	}
	
	public boolean isShop() {
		return true;
	}
	
	public boolean isTavern() {
		return false;		
	}
	
}
