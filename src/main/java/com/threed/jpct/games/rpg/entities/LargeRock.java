/*
 * Deployable, non-fading rock on the "largerock" prototype, visible up to distance 5400.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A large rock
 */
@IsDeployable
public class LargeRock extends Deployable {

	public LargeRock () {
		super("largerock");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(350);
	}
}
