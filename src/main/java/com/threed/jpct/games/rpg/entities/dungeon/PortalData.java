package com.threed.jpct.games.rpg.entities.dungeon;

/**
 * A data object for storing portal data.
 */
public class PortalData {

	/**
	 * Position in the portal list.
	 */
	public int pos;

	/**
	 * Destination level of this portal.
	 */
	public int destination;

	/**
	 * X coordinate in the dungeon grid.
	 */
	public float x;

	/**
	 * Z coordinate in the dungeon grid.
	 */
	public float z;

	@Override
	public String toString() {
		return pos + "/" + destination + "/" + x + "/" + z;
	}
}
