package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A single instance of a wall that closes a hallway at one side.
 */
public class DeadEnd extends DungeonPart {

	/**
	 * Creates a deadend symbol with the name "deadend".
	 */
	public DeadEnd() {		
		// Uses every DungeonPart default, so it collides like a wall.
		super("deadend");		
	}	
}
