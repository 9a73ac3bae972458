package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for hallways.
 */
public class Hallway extends DungeonPart {

	/**
	 * Creates a new instance of a hallway.
	 */
	public Hallway() {
		super("hallway");		
	}
}
