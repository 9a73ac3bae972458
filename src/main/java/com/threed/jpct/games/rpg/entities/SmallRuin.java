/*
 * Configures a small ruin deployable that never fades, with a maximum distance of 5500 and a
 * collision distance of 2500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
public class SmallRuin extends Deployable {

	public SmallRuin() {
		super("smallruin");
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500f);
	}

}
