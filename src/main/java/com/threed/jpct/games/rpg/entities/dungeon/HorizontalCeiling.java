package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A horizontal ceiling part.
 */
public class HorizontalCeiling extends DungeonPart {

	/**
	 * Creates a new instance of the ceiling.
	 */
	public HorizontalCeiling() {
		super("horizontal_ceiling");
	}
	
	@Override
	public float getAngleMul() {
		return 1.5f;
	}
}
