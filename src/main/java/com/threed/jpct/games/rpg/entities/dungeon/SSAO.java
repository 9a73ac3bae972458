package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An ambient occlusion effect.
 */
public class SSAO extends DungeonPart {

	/**
	 * Creates a new instance of ambient occlusion.
	 */
	public SSAO() {
		super("ssao");
		setTransparency(25);				
		setFadeable(true);
		setCollider(false);
		// Shorter view range than the DungeonPart default of 1420.
		setMaxDistance(923);
	}
}
