/*
 * Wall part on the "gate" model that is set to passable.
 */
package com.threed.jpct.games.rpg.entities;

public class Gate extends WallPart {

	public Gate() {
		super("gate");
		setPassable(true);
	}

}
