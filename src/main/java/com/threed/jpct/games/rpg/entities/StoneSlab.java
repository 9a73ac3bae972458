/*
 * Configures a stone slab decoration that never fades, has zero collision distance, cannot be
 * picked and is passable, with a maximum distance of 5500.
 */
package com.threed.jpct.games.rpg.entities;

/**
 * Yet another decoration-style deployable.
 */
@IsDecoration
public class StoneSlab extends Deployable {

	public StoneSlab() {
		super("stoneslab");
		setMaxDistance(5500);
		setTransparency(-1);
		setFadeable(false);
		setCollisionDistance(0f);
		setPickable(false);
		setPassable(true);
	}

}
