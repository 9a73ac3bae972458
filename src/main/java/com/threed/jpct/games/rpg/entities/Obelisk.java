/*
 * Configures an obelisk decoration deployable that never fades, with a maximum distance of 5400
 * and a collision distance of 2500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class Obelisk extends Deployable {

	public Obelisk() {
		super("obelisk");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500f);
	}

}
