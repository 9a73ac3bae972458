/*
 * Configures a ruin deployable that never fades, with a maximum distance of 5500 and a collision
 * distance of 2500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
public class Ruin extends Deployable {

	public Ruin() {
		super("ruin");
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500f);
	}

}
