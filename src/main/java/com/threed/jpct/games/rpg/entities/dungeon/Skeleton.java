/*
 * A pickable dungeon part for skeletons, with collision checks switched off.
 */
package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for skeletons.
 */
public class Skeleton extends DungeonPart {

	public Skeleton() {
		super("skeleton");
		setTransparency(-1);
		setCollider(false);
		setPickable(true);
	}
}
