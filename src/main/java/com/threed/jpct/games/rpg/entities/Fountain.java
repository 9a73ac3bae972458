/*
 * Deployable fountain: opaque, not fading, visible to 5400, colliding within 350.
 */
package com.threed.jpct.games.rpg.entities;

@IsDeployable
public class Fountain extends Deployable {

	public Fountain() {
		super("fountain");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(350);
	}

}
