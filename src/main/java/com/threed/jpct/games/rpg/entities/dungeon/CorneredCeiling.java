package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A ceiling that closes an inner edge.
 */
public class CorneredCeiling extends DungeonPart {

	/**
	 * Creates a new instance of the ceiling.
	 */
	public CorneredCeiling() {
		super("cornered_ceiling");
	}
	
	/**
	 * The three ceiling edge pieces all return the same 1.5 multiplier.
	 */
	@Override
	public float getAngleMul() {
		return 1.5f;
	}
}
