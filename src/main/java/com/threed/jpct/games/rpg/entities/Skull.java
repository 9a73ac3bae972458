/*
 * Configures a skull decoration with zero collision distance that is not a collider, cannot be
 * picked and is passable.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * A skull...
 */
@IsDecoration
public class Skull extends Deployable {

	public Skull() {
		super("skull");
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(0f);
		setCollider(false);
		setPickable(false);
		setPassable(true);
	}

}
