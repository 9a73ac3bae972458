package com.threed.jpct.games.rpg.entities.dungeon;

import com.threed.jpct.SimpleVector;

/**
 * An entity for torches.
 */
public class Torch extends DungeonPart {

	private SimpleVector lightPosition = new SimpleVector();

	/**
	 * Creates a new instance of a torch.
	 */
	public Torch() {
		super("torch");		
		setCollider(false);		
	}

	/**
	 * Sets the position of the light source of this torch. Has to be set
	 * manually!
	 * 
	 * @param pos
	 *            position of source
	 */
	public void setLightPosition(SimpleVector pos) {
		// Copies the values into the own vector; the returned vector is still shared with callers.
		lightPosition.set(pos);		
	}

	/**
	 * Returns the position of the light source of this torch.
	 */
	public SimpleVector getLightPosition() {
		return lightPosition;
	}
}
