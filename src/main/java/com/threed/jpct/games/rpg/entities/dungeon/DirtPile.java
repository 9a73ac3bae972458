package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * An entity for dirt on the floors.
 */
public class DirtPile extends DungeonPart {

	/**
	 * Creates a new instance of a dirt pile.
	 */
	public DirtPile() {
		super("dirtpile");	
		// Unlike the default, fades and is drawn with transparency, and never blocks movement.
		setTransparency(40);
		setFadeable(true);
		setCollider(false);
	}
}
