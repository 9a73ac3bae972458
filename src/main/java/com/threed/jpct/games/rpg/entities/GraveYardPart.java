/*
 * Shared setup for graveyard pieces: range 5500, collision 2500, opaque, no fading.
 */
package com.threed.jpct.games.rpg.entities;

public abstract class GraveYardPart extends Deployable {
	
	public GraveYardPart(String name) {
		super(name);
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(2500);
	}

}
