/*
 * Configures a tent decoration that never fades, with a maximum distance of 5400 and a collision
 * distance of 1500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class Tent extends Deployable {

	public Tent() {
		super("tent");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(1500f);
	}

}
