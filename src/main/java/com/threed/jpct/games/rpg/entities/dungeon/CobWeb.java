package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A cobweb entity.
 */
public class CobWeb extends DungeonPart {

	/**
	 * Creates a new instance of a cobweb.
	 */
	public CobWeb() {		
		super("cobweb");
		// Drawn with transparency and left out of collisions, so the player can walk through the
		// web.
		setTransparency(100);
		setCollider(false);	
	}	
}
