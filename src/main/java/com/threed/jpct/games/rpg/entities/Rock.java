/*
 * Configures a fading rock entity with a maximum distance of 5400 and a collision distance of 350.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A simple decoration object
 * 
 */
public class Rock extends Entity {

	public Rock() {
		super("rock");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(true);
		setCollisionDistance(350f);
	}
	
}
