package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for an outer corner of the surrounding wall.
 */
public class Corner extends DungeonPart {

	/**
	 * Creates a new instance of the corner.
	 */
	public Corner() {
		// Keeps every DungeonPart default: opaque, not fadeable, 1420 units of view and collision
		// distance.
		super("corner");		
	}
}
