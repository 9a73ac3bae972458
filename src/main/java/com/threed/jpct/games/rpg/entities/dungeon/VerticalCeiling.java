package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A ceiling that closes a vertical edge.
 */
public class VerticalCeiling extends DungeonPart {

	/**
	 * Creates a new instance of the ceiling.
	 */
	public VerticalCeiling() {
		super("vertical_ceiling");
	}
	
	@Override
	public float getAngleMul() {
		// The same 1.5 multiplier as the other ceiling edge pieces.
		return 1.5f;
	}
}
