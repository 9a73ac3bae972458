package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for doorways without doors.
 */
public class Doorway extends DungeonPart {

	/**
	 * Creates a doorway with the name "doorway".
	 */
	public Doorway() {
		// Uses every DungeonPart default, so it collides like the surrounding walls.
		super("doorway");		
	}
}
