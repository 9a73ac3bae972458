/*
 * Configures a fading statue decoration with a maximum distance of 5400 and a collision distance
 * of 350.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class Statue extends Deployable {

	public Statue() {
		super("statue");
		setMaxDistance(5400);
		setTransparency(-1);
		setFadeable(true);
		setCollisionDistance(350f);
	}

}
