/*
 * Configures a stump decoration that never fades, with a maximum distance of 5400 and a collision
 * distance of 1000.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class Stump extends Deployable {

	public Stump() {
		super("stump");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(1000f);
	}

}
