package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for crystals.
 */
public class Crystal extends DungeonPart {

	/**
	 * Creates a new instance of a crystal.
	 */
	public Crystal() {
		super("crystal");						
		// Not fadeable and opaque (-1), but the player can pass through it.
		setFadeable(false);
		setCollider(false);		
		setTransparency(-1);
	}
}
