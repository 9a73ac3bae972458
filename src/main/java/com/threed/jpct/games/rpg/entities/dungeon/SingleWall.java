package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A single wall, used in multiple contexts.
 */
public class SingleWall extends DungeonPart {

	/**
	 * Creates a new instance of a single wall.
	 */
	public SingleWall() {
		super("singlewall");
	}
}
