/*
 * Non-fading mountain visible up to distance 18000, with ignore-angle switched on.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A mountain
 */
public class Mountain extends Entity {

	public Mountain() {
		super("mountain");
		setMaxDistance(18000);
		setFadeable(false);
		setTransparency(-1);
		setIgnoreAngle(true);
	}
}
