/*
 * Configures an outhouse deployable that never fades, with a maximum distance of 5400 and a
 * collision distance of 1000.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class Outhouse extends Deployable {

	public Outhouse() {
		super("outhouse");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(1000f);
	}

}
