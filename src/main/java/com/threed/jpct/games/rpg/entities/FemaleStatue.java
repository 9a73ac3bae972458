/*
 * Decoration statue: opaque, fading, visible up to 5400, colliding within 350.
 */
package com.threed.jpct.games.rpg.entities;

@IsDecoration
public class FemaleStatue extends Deployable {

	public FemaleStatue() {
		super("femalestatue");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(true);
		setCollisionDistance(350);
	}

}
